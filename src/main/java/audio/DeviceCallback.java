/*
 * Gets audio device changes from the platform. For each output device (sink) that was added or
 * removed, it writes one log line under the "audio" tag through the service it holds.
 */
package audio;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

import app.bubble.DeviceInfo;
import app.bubble.GreetingUtils;

import com.renralio.car.GreetingService;

/** Logs each audio output that appears or goes away. */
public final class DeviceCallback extends AudioDeviceCallback {
    public final int kind;
    public final GreetingService service;

    public DeviceCallback(int kind, GreetingService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void onAudioDevicesAdded(AudioDeviceInfo[] devices) {
        log("Thêm ngõ ra âm thanh: ", devices);
    }

    @Override
    public void onAudioDevicesRemoved(AudioDeviceInfo[] devices) {
        log("Mất ngõ ra âm thanh: ", devices);
    }

    private void log(String prefix, AudioDeviceInfo[] devices) {
        for (AudioDeviceInfo device : devices) {
            // Input devices such as microphones are skipped, and an empty array logs nothing.
            if (device.isSink()) {
                GreetingUtils.instance.log(service, "audio", prefix + DeviceInfo.describeAudioDevice(device));
            }
        }
    }
}
