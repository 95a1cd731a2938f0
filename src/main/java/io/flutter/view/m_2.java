package io.flutter.view;

import android.app.Notification;
import android.app.NotificationChannel;
import android.bluetooth.BluetoothDevice;
import android.companion.AssociationRequest;
import android.companion.BluetoothDeviceFilter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import pipeline.FocusRequests;

/** Platform calls of API 26 and later, each kept in one place. */
public final class m_2 {
    /** The channel of the service's foreground notification. */
    public static final String CHANNEL_ID = "greeting_service";

    private m_2() {}

    public static Notification.Builder a(Context context) {
        return new Notification.Builder(context, CHANNEL_ID);
    }

    public static NotificationChannel b() {
        return new NotificationChannel(CHANNEL_ID, "Greeting Car", android.app.NotificationManager.IMPORTANCE_LOW);
    }

    public static AssociationRequest.Builder c() {
        return new AssociationRequest.Builder();
    }

    /** The pairing request asks for the one device that the filter names. */
    public static AssociationRequest.Builder d(AssociationRequest.Builder builder) {
        return builder.setSingleDevice(true);
    }

    public static BluetoothDeviceFilter.Builder g() {
        return new BluetoothDeviceFilter.Builder();
    }

    /** The variable font of the bubble's texts. */
    public static Typeface.Builder h(AssetManager assets) {
        return new Typeface.Builder(assets, "fonts/DejaVuSans.ttf");
    }

    public static AudioFocusRequest.Builder k() {
        return FocusRequests.builder(AudioManager.AUDIOFOCUS_GAIN);
    }

    public static void s(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static void u(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    public static int v(AudioManager audioManager, AudioFocusRequest request) {
        return audioManager.requestAudioFocus(request);
    }

    /** A receiver that other apps may send to (the ACC broadcasts of head units). */
    public static void x(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    /** A receiver for the system's own broadcasts only. */
    public static void C(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}
