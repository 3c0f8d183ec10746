/*
 * Gives subclasses a SQLiteOpenHelper whose database file sits in a "database" folder inside the
 * app's internal files directory, opened with the class's VERSION constant.
 */
package com.zaltatro.svplayer.videocache.sourcestorage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

public abstract class BaseMsgDbHelper extends SQLiteOpenHelper {

    public static final int VERSION = 1;
    public static final String DB_NAME = "db.db";

    public BaseMsgDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory
            , int version) {
        super(context, getMyDatabaseName(context, name), null, VERSION);
    }

    /**
     * Builds the full path as <filesDir>/database/ plus the name, creating that folder first so
     * SQLite can create the file inside it; for example the name "db.db" becomes
     * <filesDir>/database/db.db.
     */
    private static String getMyDatabaseName(Context context, String dbName) {
        boolean isSdcardEnable = false;
        String sdStatus = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdStatus)) {
            isSdcardEnable = true;
        }

        String path = context.getFilesDir().getPath() + "/database/";

        File dbp = new File(path);
        if (!dbp.exists()) {
            dbp.mkdirs();
        }
        return path + dbName;
    }
}
