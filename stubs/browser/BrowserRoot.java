// Stand-in for the media-compat library's browser root (not served under this name).
package browser;

import android.os.Bundle;

public class BrowserRoot {
    public final Bundle extras;

    public BrowserRoot(Bundle extras) {
        this.extras = extras;
    }

    public String getRootId() {
        return "root";
    }
}
