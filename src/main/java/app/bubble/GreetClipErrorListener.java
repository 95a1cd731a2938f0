/*
 * Handles MediaPlayer errors for one clip played by GreetingService. It logs the clip index with
 * the what and extra codes, then stops the service's playback. It returns true to mark the error
 * as handled, so the player does not also call its completion listener.
 */
package app.bubble;

import android.media.MediaPlayer;

import com.renralio.car.GreetingService;

public final class GreetClipErrorListener implements MediaPlayer.OnErrorListener {
      public final int clipIndex;
      public final GreetingService service;

      public GreetClipErrorListener(GreetingService greetingService, int clipIndex) {
            this.service = greetingService;
            this.clipIndex = clipIndex;
      }

      @Override
      public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            String message = "Lỗi phát clip " + this.clipIndex + " (" + what + "/" + extra + ")";
            GreetingUtils greetingUtils = GreetingUtils.instance;
            GreetingService greetingService = this.service;
            greetingUtils.log(greetingService, "error", message);
            greetingService.stopPlayback(null);
            return true;
      }
}
