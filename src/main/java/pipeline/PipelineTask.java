package pipeline;

import android.media.MediaPlayer;

import com.renralio.car.CarMediaService;
import com.renralio.car.GreetingService;

/**
 * The end of a clip: kind 9 for CarMediaService, 10 for GreetingService. Only the player that
 * finished is stopped, so a clip started since then plays on.
 */
public final class PipelineTask implements Runnable {
    public final int kind;
    public final Object service;
    public final MediaPlayer player;

    public PipelineTask(int kind, Object service, MediaPlayer player) {
        this.kind = kind;
        this.service = service;
        this.player = player;
    }

    @Override
    public void run() {
        if (kind == 9) {
            CarMediaService car = (CarMediaService) service;
            if (car.mediaPlayer == player) car.releasePlayer("hết clip", false);
            return;
        }
        GreetingService greeting = (GreetingService) service;
        if (greeting.player == player) greeting.stopPlayback("hết clip");
    }
}
