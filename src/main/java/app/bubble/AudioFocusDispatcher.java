/*
 * Routes an audio focus change to one of three receivers, chosen by the kind code given at
 * construction. Kind 0 posts every change to a CarMediaService's main handler. Kind 1 posts a task
 * to a GreetingService's handler only when focus is lost. Any other kind calls a FocusCallback
 * directly on the calling thread.
 */
package app.bubble;

import pipeline.FocusChangeTask;
import pipeline.ServiceTask;

import android.media.AudioManager;
import android.os.Handler;

import audio.FocusCallback;

import com.renralio.car.CarMediaService;
import com.renralio.car.GreetingService;

public final class AudioFocusDispatcher implements AudioManager.OnAudioFocusChangeListener {
    public final int kind;
    public final Object target;

    public AudioFocusDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0: {
                CarMediaService carMediaService = (CarMediaService) target;
                carMediaService.mainHandler.post(new FocusChangeTask(focusChange, carMediaService));
                break;
            }
            case 1: {
                GreetingService greetingService = (GreetingService) target;
                // -1 and -2 are AudioManager's permanent and transient focus loss; ducking and
                // gains are ignored here.
                if (focusChange == -2 || focusChange == -1) {
                    Handler handler = greetingService.handler;
                    handler.post(new ServiceTask(10, greetingService));
                }
                break;
            }
            default: {
                // Any kind other than 0 and 1 lands here, so the target must be a FocusCallback or
                // the cast throws ClassCastException.
                FocusCallback focusCallback = (FocusCallback) target;
                // Only a permanent loss calls onLost, but every change, including gains, is
                // logged.
                if (focusChange == -1) focusCallback.onLost();
                focusCallback.log("onAudioFocusChanged", focusChange);
            }
        }
    }
}
