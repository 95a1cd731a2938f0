/*
 * Answers the end of playback by posting a PipelineTask to the service's handler 500 ms later.
 * Kind 0 targets a CarMediaService with task code 9; any other kind targets a GreetingService with
 * code 10. The task gets the player bound at construction, not the player passed to the callback.
 */
package app.bubble;

import android.app.Service;
import android.media.MediaPlayer;

import pipeline.PipelineTask;

import com.renralio.car.CarMediaService;
import com.renralio.car.GreetingService;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final int kind;
    public final Service service;
    public final MediaPlayer player;

    public PlaybackCompletionListener(Service service, MediaPlayer player, int kind) {
        this.kind = kind;
        this.service = service;
        this.player = player;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        switch (this.kind) {
            case 0: {
                CarMediaService carMediaService = (CarMediaService) this.service;
                carMediaService.mainHandler.postDelayed(new PipelineTask(9, carMediaService, this.player), 500L);
                break;
            }
            default: {
                GreetingService greetingService = (GreetingService) this.service;
                greetingService.handler.postDelayed(new PipelineTask(10, greetingService, this.player), 500L);
            }
        }
    }
}
