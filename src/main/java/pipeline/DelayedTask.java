package pipeline;

import android.media.MediaPlayer;

import app.bubble.Clip;
import app.bubble.ClipStore;
import app.bubble.GreetSettings;
import app.bubble.GreetingUtils;

import com.renralio.car.GreetingService;

/**
 * A delayed step of GreetingService. Kind 3 is the pending greet: it plays the clip, with one retry
 * on failure. Kind 2 starts the player once the silence pad has played.
 */
public final class DelayedTask implements Runnable {
    public final GreetingService service;
    public final Object first;
    public final Object second;
    public final int kind;

    public DelayedTask(GreetingService service, Object first, Object second, int kind) {
        this.service = service;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 3) {
            service.pendingGreet = null;
            service.playClip(new ClipStore(service), ((Clip) first).id, (String) second, true);
            return;
        }
        service.pendingStop = null;
        MediaPlayer player = (MediaPlayer) first;
        // A player that was stopped or replaced during the pad is not started.
        if (service.player == player) {
            GreetingUtils.setPlaybackSpeed(player, ((GreetSettings) second).speed);
        }
        service.releaseTrack();
    }
}
