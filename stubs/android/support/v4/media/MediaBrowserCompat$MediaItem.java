// Stand-in for the media-compat library's browsable media item (not served under this name).
package android.support.v4.media;

import android.media.browse.MediaBrowser;

public class MediaBrowserCompat$MediaItem {
    public final MediaDescriptionCompat description;
    public final int flags;

    public MediaBrowserCompat$MediaItem(MediaDescriptionCompat description, int flags) {
        this.description = description;
        this.flags = flags;
    }

    public MediaBrowser.MediaItem toPlatform() {
        return new MediaBrowser.MediaItem(description.toPlatform(), flags);
    }
}
