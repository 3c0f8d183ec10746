/*
 * Opens a file for raw PCM output in a Log folder on external storage when constructed, and
 * appends byte arrays to it until Close. Failures are printed and swallowed. If storage is missing
 * or the file cannot be created, the stream stays null and Write does nothing. Each new instance
 * opens the path without append mode, so earlier contents are replaced.
 */
package com.zaltatro.shortvideo.media.record.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileOperation {
    private String _SDCardPath = null;
    private String _LogFolderPath = "/Log/";
    private String _LogFilePath = null;
    private FileOutputStream _FileOutputStream = null;

    public FileOperation() {
        _SDCardPath = GetExternalStoragePath();
        if (null != _SDCardPath) {
            // The result is the storage root followed by /Log/AudioPlayback.pcm.
            _LogFilePath = _SDCardPath + _LogFolderPath + "AudioPlayback.pcm";
        }
        try {
            // When storage is unavailable the path is null, so building the File throws; the catch
            // below absorbs this and leaves the stream null.
            CreateFile(_LogFilePath);

            _FileOutputStream = new FileOutputStream(_LogFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Write(final byte[] p_Data) {
        try {
            if (null != _FileOutputStream) {
                _FileOutputStream.write(p_Data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Close() {
        if (null != _FileOutputStream) {
            try {
                _FileOutputStream.flush();
                _FileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Cleared even when close failed, so later Write and Close calls do nothing.
            _FileOutputStream = null;
        }
    }

    private String GetExternalStoragePath() {
        String _State = Environment.getExternalStorageState();
        // The storage must be both mounted and writable, otherwise null is returned.
        if (Environment.MEDIA_MOUNTED.equals(_State) // 判断sd卡是否存在
                && Environment.getExternalStorageDirectory().canWrite()) {
            return Environment.getExternalStorageDirectory().getPath();
        }

        return null;
    }

    private void CreateFile(String p_Path) throws IOException {
        File _LogFile = new File(p_Path);
        if (!_LogFile.exists()) {
            // Keeps everything before the last slash, which is the Log folder. Only that one level
            // is created, because mkdir does not create missing parents.
            String _FolderPath = p_Path.substring(0, p_Path.lastIndexOf("/"));
            IsFolderExists(_FolderPath);

            _LogFile.delete();
            _LogFile.createNewFile();
        }
    }

    private boolean IsFolderExists(String p_Folder) {
        File _File = new File(p_Folder);
        if (_File.exists() || _File.mkdir()) {
            return true;
        }
        return false;
    }
}
