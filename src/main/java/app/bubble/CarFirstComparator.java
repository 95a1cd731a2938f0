/*
 * Sorts maps on a two-level rank taken from their car entry. Equal ranks return 0, so a stable
 * sort keeps those entries in their existing order.
 */
package app.bubble;

import java.util.Comparator;
import java.util.Map;

import checks.ObjectUtils;

// Orders entries whose "car" value is true before all others.
public final class CarFirstComparator implements Comparator {
   @Override
   public final int compare(Object first, Object second) {
      Object firstCar = ((Map)first).get("car");
      Boolean isCar = Boolean.TRUE;
      // Rank 0 goes to a true car value and 1 to anything else, including false or a missing key.
      // Ascending order puts cars first; for example, ranks 0 and 1 compare as -1.
      Integer firstRank = !ObjectUtils.equal(firstCar, isCar) ? 1 : 0;
      Integer secondRank = !ObjectUtils.equal(((Map)second).get("car"), isCar) ? 1 : 0;
      if(firstRank == secondRank) {
         return 0;
      }
      return ((Comparable)firstRank).compareTo((Object)secondRank);
   }
}
