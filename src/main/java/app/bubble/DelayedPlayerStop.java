/*
 * Runnable that clears the service's pending progressTask, then releases the audio track and
 * reports playback state 3. Before that, it applies the stored volume through
 * GreetingUtils.setPlaybackSpeed, but only if the service still holds the same MediaPlayer.
 */
package app.bubble;

import android.media.MediaPlayer;

import com.renralio.car.CarMediaService;

public final class DelayedPlayerStop implements Runnable {

    public DelayedPlayerStop(CarMediaService carMediaService, MediaPlayer mediaPlayer, float volume) {
        this.service = carMediaService;
        this.player = mediaPlayer;
        this.volume = volume;
    }

    @Override
    public final void run() {
        CarMediaService carMediaService = this.service;
        carMediaService.progressTask = null;
        // The identity check keeps a stale runnable from touching a player that has since been
        // replaced; the release and state update still run either way.
        if (carMediaService.mediaPlayer == this.player) {
            GreetingUtils.setPlaybackSpeed(this.player, this.volume);
        }
        carMediaService.releaseAudioTrack();
        carMediaService.updatePlaybackState(3);
    }

    public final CarMediaService service;
    public final MediaPlayer player;
    public final float volume;
}
