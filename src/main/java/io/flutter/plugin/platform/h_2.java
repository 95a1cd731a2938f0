package io.flutter.plugin.platform;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/** Platform calls of API 34 and later. */
public final class h_2 {
    private h_2() {}

    public static void o(Service service, Notification notification) {
        service.startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    }
}
