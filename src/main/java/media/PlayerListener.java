/*
 * Called with the new selection parameters whenever they change.
 */
package media;

import selection.SelectionParameters;

public interface PlayerListener {
    void onSelectionParametersChanged(SelectionParameters parameters);
}
