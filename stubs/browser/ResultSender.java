// Stand-in for the media-compat library's browser result wrapper (not served under this name).
package browser;

import android.media.browse.MediaBrowser;
import android.service.media.MediaBrowserService;
import android.support.v4.media.MediaBrowserCompat$MediaItem;
import java.util.ArrayList;
import java.util.List;

public class ResultSender {
    public final MediaBrowserService.Result<List<MediaBrowser.MediaItem>> result;

    public ResultSender(MediaBrowserService.Result<List<MediaBrowser.MediaItem>> result) {
        this.result = result;
    }

    public void sendResult(List items) {
        if (items == null) {
            result.sendResult(null);
            return;
        }
        List<MediaBrowser.MediaItem> converted = new ArrayList<>();
        for (Object item : items) {
            converted.add(((MediaBrowserCompat$MediaItem) item).toPlatform());
        }
        result.sendResult(converted);
    }
}
