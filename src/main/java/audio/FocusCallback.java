package audio;

/** Told of audio focus changes by AudioFocusDispatcher. */
public interface FocusCallback {
    void onLost();

    void log(String event, int focusChange);
}
