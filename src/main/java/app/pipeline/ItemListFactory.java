/*
 * Holds one set of selection parameters and hands it both to player listeners, when used as a
 * listener event, and to each track entry it builds for a track set.
 */
package app.pipeline;

import collections.ListSupport;
import collections.SealedList;
import collections.SealedListBuilder;
import listeners.ListenerEvent;
import media.PlayerListener;
import media.TrackSet;
import selection.SelectionParameters;
import selection.TrackInfo;
import selection.TrackInfoFactory;

public final class ItemListFactory implements ListenerEvent, TrackInfoFactory {
   public final SelectionParameters context;

   public ItemListFactory(SelectionParameters context) {
      this.context = context;
   }

   /**
    * Casts the item to PlayerListener, so any other object type fails with a ClassCastException.
    */
   @Override
   public void accept(Object item) {
      ((PlayerListener) item).onSelectionParametersChanged(this.context);
   }

   @Override
   public SealedList createItems(int mediaIndex, TrackSet tracks, int[] formatSupports) {
      SealedListBuilder items = ListSupport.builder();

      // One entry per track of the set, paired with that track's format support.
      for(int i = 0; i < tracks.trackCount; ++i) {
         // formatSupports must hold at least trackCount entries; a shorter array throws
         // ArrayIndexOutOfBoundsException.
         int formatSupport = formatSupports[i];
         items.add(new TrackInfo(mediaIndex, tracks, i, this.context, formatSupport));
      }

      return items.build();
   }
}
