/*
 * Handles taps on menu items by closing the bubble menu; any action other than 0 also brings up
 * the main activity.
 */
package app.bubble;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.renralio.car.MainActivity;

public final class RouteClickListener implements View.OnClickListener {
   public final int action;
   public final BubbleManager manager;

   public RouteClickListener(BubbleManager manager, int action) {
      this.action = action;
      this.manager = manager;
   }

   @Override
   public final void onClick(View view) {
      switch(this.action) {
      case 0:
         this.manager.removeMenu();
         return;
      default:
         BubbleManager manager = this.manager;
         manager.removeMenu();
         // A service is not an activity, so the new-task flag is needed to start one from it.
         // Clear-top and single-top reuse an existing main activity instead of stacking another.
         Context context = manager.service;
         // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP
         Intent intent = (new Intent(context, MainActivity.class)).addFlags(268566528);
         context.startActivity(intent);
      }
   }
}
