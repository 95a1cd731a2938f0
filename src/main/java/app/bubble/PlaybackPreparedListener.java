/*
 * Completes the preparation of a CarMediaService player. A callback for a player the service no
 * longer holds is ignored; otherwise the service is marked prepared. If the service wants
 * playback, an optional silent pre-roll plays first and a DelayedPlayerStop is posted to run after
 * it, or the speed is set at once without a pre-roll. Either way the service then reports a new
 * playback state.
 */
package app.bubble;

import android.media.MediaPlayer;

import com.renralio.car.CarMediaService;

public final class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {
    public final CarMediaService service;
    public final MediaPlayer player;
    public final GreetSettings settings;

    public PlaybackPreparedListener(CarMediaService carMediaService, MediaPlayer mediaPlayer, GreetSettings greetSettings) {
        this.service = carMediaService;
        this.player = mediaPlayer;
        this.settings = greetSettings;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        // A late callback from a player the service has already replaced must not mark the current
        // player as prepared.
        if (this.service.mediaPlayer != this.player) return;
        this.service.prepared = true;
        // Without playOnFocus the player is only marked prepared, and the state is reported as 2
        // instead of 3.
        if (this.service.playOnFocus) {
            int preRollMs = this.settings.preRollMs;
            float speed = this.settings.speed;
            if (preRollMs > 0) {
                CarMediaService carMediaService = this.service;
                // The silent track and the posted task are stored on the service as audioTrack and
                // progressTask, and the task is posted after the same preRollMs delay that the
                // silence lasts.
                carMediaService.audioTrack = GreetingUtils.playSilence(carMediaService, CarMediaService.MEDIA_ATTRIBUTES, preRollMs);
                carMediaService.progressTask = new DelayedPlayerStop(carMediaService, this.player, speed);
                carMediaService.mainHandler.postDelayed(carMediaService.progressTask, preRollMs);
            } else {
                // With no pre-roll, only the speed is set here; nothing in this method starts the
                // player itself.
                GreetingUtils.setPlaybackSpeed(this.player, speed);
            }
            this.service.updatePlaybackState(3);
        } else {
            this.service.updatePlaybackState(2);
        }
    }
}
