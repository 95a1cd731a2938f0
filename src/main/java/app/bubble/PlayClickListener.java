/*
 * When the button is tapped, the menu is closed first, then the service is started with the play
 * action carrying the captured clip.
 */
package app.bubble;

import android.view.View;


import lambdas.CapturedLambda;

public final class PlayClickListener implements View.OnClickListener {
   public final BubbleManager manager;
   public final Clip clip;

   public PlayClickListener(BubbleManager manager, Clip clip) {
      this.manager = manager;
      this.clip = clip;
   }

   @Override
   public final void onClick(View view) {
      BubbleManager manager = this.manager;
      manager.removeMenu();
      GreetingUtils.startServiceWithAction(manager.service, "com.renralio.car.PLAY", new CapturedLambda(2, this.clip));
   }
}
