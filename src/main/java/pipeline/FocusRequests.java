/*
 * Holds the API 26 audio focus calls. abandon needs the same AudioFocusRequest that asked for
 * focus, and it returns AudioManager's result code.
 */
package pipeline;

import android.media.AudioFocusRequest;
import android.media.AudioManager;

/** Audio focus requests of API 26 and later. */
public final class FocusRequests {
    private FocusRequests() {}

    public static AudioFocusRequest.Builder builder(int focusGain) {
        return new AudioFocusRequest.Builder(focusGain);
    }

    public static int abandon(AudioManager audioManager, AudioFocusRequest request) {
        return audioManager.abandonAudioFocusRequest(request);
    }
}
