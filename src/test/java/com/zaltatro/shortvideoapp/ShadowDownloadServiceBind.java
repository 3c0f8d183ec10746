package com.zaltatro.shortvideoapp;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.liulishuo.filedownloader.message.MessageSnapshotFlow;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Host adaptation for the download library's service (FileDownloader, which fetches the dynamic
 * resources): on a device a bind starts its FileDownloadService (in the app's ":filedownloader"
 * process) and hands its binder to the binding side; the host starts no service on a bind. So the
 * service the library binds to is created here with the host's service controller and its binder
 * given to that bind, as the system would. The host has one process where the device has two, so
 * the message flow the service claims in its own process stays the app's. Named in
 * robolectric.properties.
 */
@Implements(className = "com.liulishuo.filedownloader.services.BaseFileServiceUIGuard", isInAndroidSdk = false)
public class ShadowDownloadServiceBind {

    @RealObject
    private Object guard;

    @Implementation
    protected void bindStartByContext(final Context context, final Runnable connected) {
        // The library binds from its launcher thread; the host makes services on the main thread
        // only, and the binding side hears of the service there anyway.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> bindStartByContext(context, connected));
            return;
        }
        Class<? extends Service> type = reflector(Guard.class, guard).getServiceClass();
        Intent intent = new Intent(context, type);
        // The service takes the process's message flow for its side of the IPC; here both sides
        // share one process, so the app's side keeps receiving what the service reports.
        MessageSnapshotFlow flow = MessageSnapshotFlow.getImpl();
        MessageSnapshotFlow.MessageReceiver app = ReflectionHelpers.getField(flow, "receiver");
        Service service = Robolectric.buildService(type, intent).create().get();
        flow.setReceiver(app);
        // The service checks the free space before it writes; the host's storage reports none.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        shadowOf((Application) context.getApplicationContext())
                .setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        reflector(Guard.class, guard).bindStartByContext(context, connected);
    }

    @ForType(className = "com.liulishuo.filedownloader.services.BaseFileServiceUIGuard")
    interface Guard {
        @Accessor("serviceClass")
        Class<? extends Service> getServiceClass();

        @Direct
        void bindStartByContext(Context context, Runnable connected);
    }
}
