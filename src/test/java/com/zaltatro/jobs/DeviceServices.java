package com.zaltatro.jobs;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host side of the services a device runs for the app: Robolectric starts none, so a bind to one
 * gets the binder of an instance made here, as the device would hand it over.
 */
public final class DeviceServices {

    private DeviceServices() {
    }

    /** The download library's service (dynamic resources: the filter package). */
    public static void downloader(Application app) {
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind)
                .create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(bind));
    }
}
