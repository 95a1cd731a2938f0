package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renralio.car.CarMediaService;

/** Pauses the car's clip when audio is about to come out of the speaker (headset or car unplugged). */
public final class NoisyReceiver extends BroadcastReceiver {
    public final int kind;
    public final CarMediaService service;

    public NoisyReceiver(int kind, CarMediaService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction())) {
            service.stopPlayback(false);
        }
    }
}
