// Stand-in for the media-compat library's logging helper (not served under this name).
package logging;

import android.util.Log;

public class Logger {
    public static void warn(String message) {
        Log.w("MediaBrowserCompat", message);
    }

    public static void error(String message) {
        Log.e("MediaBrowserCompat", message);
    }
}
