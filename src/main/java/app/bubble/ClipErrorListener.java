/*
 * Handles a MediaPlayer error by logging the clip id with the what and extra codes and releasing
 * the service's player. Returning true marks the error as handled, so MediaPlayer does not go on
 * to call its completion listener.
 */
package app.bubble;

import android.media.MediaPlayer;

import com.renralio.car.CarMediaService;

public final class ClipErrorListener implements MediaPlayer.OnErrorListener {
    public final CarMediaService service;
    public final Clip clip;

    public ClipErrorListener(CarMediaService carMediaService, Clip clip) {
        this.service = carMediaService;
        this.clip = clip;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        GreetingUtils.instance.log(this.service, "error", "Android Auto: lỗi phát clip " + this.clip.id + " (" + what + "/" + extra + ")");
        this.service.releasePlayer(null, false);
        return true;
    }
}
