/*
 * Closes the bubble menu when a touch lands outside it and consumes that event. Any other touch
 * returns false, so the view handles it normally.
 */
package app.bubble;

import android.view.MotionEvent;
import android.view.View;

public final class PressTouchListener implements View.OnTouchListener {
   public final BubbleManager manager;

   public PressTouchListener(BubbleManager manager) {
      this.manager = manager;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      // ACTION_OUTSIDE closes the menu
      if(event.getAction() == 4) {
         this.manager.removeMenu();
         return true;
      } else {
         return false;
      }
   }
}
