package pipeline;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.renralio.car.CarMediaService;

/**
 * An audio focus change of CarMediaService. A transient loss pauses and resumes on the next gain; a
 * permanent loss pauses for good and gives the focus up; a gain resumes only what a loss paused.
 */
public final class FocusChangeTask implements Runnable {
    public final int change;
    public final CarMediaService service;

    public FocusChangeTask(int change, CarMediaService service) {
        this.change = change;
        this.service = service;
    }

    @Override
    public void run() {
        MediaPlayer player = service.mediaPlayer;
        if (change == AudioManager.AUDIOFOCUS_GAIN) {
            // playOnFocus is still set only when a transient loss paused the clip.
            if (player != null && service.playOnFocus && service.prepared && !player.isPlaying()) {
                service.startPlayback(player);
            }
        } else if (change == AudioManager.AUDIOFOCUS_LOSS) {
            service.stopPlayback(false);
            if (service.audioFocusRequest != null) {
                FocusRequests.abandon((AudioManager) service.audioManagerHolder.get(), service.audioFocusRequest);
            }
            service.audioFocusRequest = null;
        } else if (change < 0) {
            boolean resume = service.playOnFocus;
            service.stopPlayback(false);
            service.playOnFocus = resume;
        }
    }
}
