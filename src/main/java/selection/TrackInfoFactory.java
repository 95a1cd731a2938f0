/*
 * Builds a SealedList of items for one track set.
 */
package selection;

import collections.SealedList;
import media.TrackSet;

public interface TrackInfoFactory {
    SealedList createItems(int mediaIndex, TrackSet tracks, int[] formatSupports);
}
