// Stand-in for the media-compat library's browser root / metadata builder (not served under these names).
package android.support.v4.media;

import android.os.Bundle;

public class e_2 {
    public final Bundle a;

    public e_2(Bundle extras) {
        a = extras;
    }

    public e_2() {
        a = new Bundle();
    }

    public String rootId() {
        return "root";
    }

    public final void a(String key, String value) {
        a.putString(key, value);
    }
}
