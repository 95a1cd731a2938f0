/*
 * Checks that the factory builds one track-info item per track in the set. Each item carries the
 * media index, the track set, its own track index, the shared selection parameters and that
 * track's format-support value. A second test checks that accept hands those same parameters to a
 * listener.
 */
package app.pipeline;

import static org.junit.Assert.*;

import java.util.List;
import media.PlayerListener;
import media.TrackSet;
import org.junit.Test;
import selection.SelectionParameters;
import selection.TrackInfo;

public class ItemListFactoryTest {
    final SelectionParameters parameters = new SelectionParameters();
    final ItemListFactory factory = new ItemListFactory(parameters);

    @Test
    public void createItemsGivesOneTrackInfoPerTrack() {
        TrackSet tracks = new TrackSet(3);
        // The support array holds four values but the set has only three tracks, so the factory
        // sizes its output by the track count: the trailing 2 produces no item.
        List items = factory.createItems(7, tracks, new int[] {4, 3, 0, 2});
        assertEquals(3, items.size());
        for (int i = 0; i < 3; i++) {
            TrackInfo info = (TrackInfo) items.get(i);
            assertEquals(7, info.mediaIndex);
            assertSame(tracks, info.tracks);
            assertEquals(i, info.trackIndex);
            assertSame(parameters, info.parameters);
            // Each item takes the support value at its own track index, for example track 1 gets
            // 3.
            assertEquals(new int[] {4, 3, 0}[i], info.formatSupport);
        }
        // Zero tracks with an empty support array gives an empty list rather than an error.
        assertTrue(factory.createItems(0, new TrackSet(0), new int[0]).isEmpty());
    }

    @Test
    public void acceptHandsParametersToListener() {
        SelectionParameters[] seen = new SelectionParameters[1];
        factory.accept((PlayerListener) p -> seen[0] = p);
        assertSame(parameters, seen[0]);
    }
}
