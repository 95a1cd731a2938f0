package compat;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

/** Typed intent extras of API 33 and later. */
public final class DeviceIntents {
    private DeviceIntents() {}

    public static BluetoothDevice getDevice(Intent intent) {
        return intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class);
    }
}
