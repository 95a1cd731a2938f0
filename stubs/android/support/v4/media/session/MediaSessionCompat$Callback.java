// Stand-in for the media-compat library's session callback (not served under this name).
package android.support.v4.media.session;

public abstract class MediaSessionCompat$Callback {
    public MediaSessionCompat$Callback() {
    }

    public void onPause() {
    }

    public void onPlay() {
    }

    public void onPlayFromMediaId(String mediaId) {
    }

    public void onPlayFromSearch(String query) {
    }

    public void onSeekTo(long position) {
    }

    public void onSkipToNext() {
    }

    public void onSkipToPrevious() {
    }

    public void onStop() {
    }
}
