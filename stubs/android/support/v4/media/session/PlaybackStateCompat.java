// Stand-in for the media-compat library's playback state (not served under this name).
package android.support.v4.media.session;

import android.media.session.PlaybackState;
import android.os.Bundle;
import java.util.List;

public class PlaybackStateCompat {
    public final int state;
    public final long position;
    public final long bufferedPosition;
    public final float speed;
    public final long actions;
    public final int errorCode;
    public final CharSequence errorMessage;
    public final long updateTime;
    public final List customActions;
    public final long activeItemId;
    public final Bundle extras;

    public PlaybackStateCompat(int state, long position, long bufferedPosition, float speed, long actions,
            int errorCode, CharSequence errorMessage, long updateTime, List customActions, long activeItemId,
            Bundle extras) {
        this.state = state;
        this.position = position;
        this.bufferedPosition = bufferedPosition;
        this.speed = speed;
        this.actions = actions;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.updateTime = updateTime;
        this.customActions = customActions;
        this.activeItemId = activeItemId;
        this.extras = extras;
    }

    public PlaybackState toPlatform() {
        // Custom actions are left out of the platform state, whereas the library adds each of
        // them.
        return new PlaybackState.Builder()
                .setState(state, position, speed, updateTime)
                .setBufferedPosition(bufferedPosition)
                .setActions(actions)
                .setErrorMessage(errorMessage)
                .setActiveQueueItemId(activeItemId)
                .setExtras(extras)
                .build();
    }
}
