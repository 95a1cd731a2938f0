package compat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.Service;
import android.companion.AssociationRequest;
import android.companion.BluetoothDeviceFilter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import pipeline.FocusRequests;

/** Platform calls of API 26 and later (the foreground start of API 34), each kept in one place. */
public final class PlatformCalls {
    /** The channel of the service's foreground notification. */
    public static final String CHANNEL_ID = "greeting_service";

    private PlatformCalls() {}

    public static Notification.Builder notificationBuilder(Context context) {
        return new Notification.Builder(context, CHANNEL_ID);
    }

    public static NotificationChannel notificationChannel() {
        return new NotificationChannel(CHANNEL_ID, "Greeting Car", android.app.NotificationManager.IMPORTANCE_LOW);
    }

    public static AssociationRequest.Builder associationRequestBuilder() {
        return new AssociationRequest.Builder();
    }

    /** The pairing request asks for the one device that the filter names. */
    public static AssociationRequest.Builder singleDevice(AssociationRequest.Builder builder) {
        return builder.setSingleDevice(true);
    }

    public static BluetoothDeviceFilter.Builder bluetoothFilterBuilder() {
        return new BluetoothDeviceFilter.Builder();
    }

    /** The variable font of the bubble's texts. */
    public static Typeface.Builder fontBuilder(AssetManager assets) {
        return new Typeface.Builder(assets, "fonts/DejaVuSans.ttf");
    }

    public static AudioFocusRequest.Builder focusGainBuilder() {
        return FocusRequests.builder(AudioManager.AUDIOFOCUS_GAIN);
    }

    public static void hideBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    public static int requestAudioFocus(AudioManager audioManager, AudioFocusRequest request) {
        return audioManager.requestAudioFocus(request);
    }

    /** A receiver that other apps may send to (the ACC broadcasts of head units). */
    public static void registerExportedReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    /** A receiver for the system's own broadcasts only. */
    public static void registerSystemReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void startMediaForeground(Service service, Notification notification) {
        service.startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    }
}
