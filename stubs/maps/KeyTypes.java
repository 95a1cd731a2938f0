// Stand-in for the media-compat library's metadata key-type table (not served under this name).
package maps;

import java.util.HashMap;

public final class KeyTypes extends HashMap {
    public KeyTypes() {
    }
}
