/*
 * Relays companion-device pairing events into the host activity. A pending association or a found
 * device launches the system's intent sender for result under request code 103, and a created
 * association is only logged. Any failure, including a failed launch, is logged and then answers
 * false to the caller waiting in the activity's pending callbacks under that same code.
 */
package app.bubble;

import android.companion.AssociationInfo;
import android.companion.CompanionDeviceManager;
import android.content.Intent;
import android.content.IntentSender;

import com.renralio.car.MainActivity;

import channel.MethodResult;

public final class AssociationCallback extends CompanionDeviceManager.Callback {
   public final MainActivity activity;

   public AssociationCallback(MainActivity activity) {
      this.activity = activity;
   }

   public final void onAssociationCreated(AssociationInfo info) {
      // Throws on a null info before anything is logged.
      info.getClass();
      String message = "Đã ghép App với xe " + info.getDeviceMacAddress();
      GreetingUtils.instance.log(this.activity, "info", message);
   }

   public final void onAssociationPending(IntentSender sender) {
      sender.getClass();

      try {
         MainActivity activity = this.activity;
         activity.startIntentSenderForResult(sender, 103, (Intent)null, 0, 0, 0);
         return;
      } catch (Exception e) {
         this.onFailure(e.getMessage());
      }
   }

   public final void onDeviceFound(IntentSender sender) {
      sender.getClass();

      try {
         MainActivity activity = this.activity;
         activity.startIntentSenderForResult(sender, 103, (Intent)null, 0, 0, 0);
         return;
      } catch (Exception e) {
         this.onFailure(e.getMessage());
      }
   }

   public final void onFailure(CharSequence error) {
      String message = "Không ghép được với xe: " + error;
      GreetingUtils.instance.log(this.activity, "error", message);
      // Removing the entry rather than reading it means a second failure finds nothing, so the
      // same caller is never answered twice.
      MethodResult pending = (MethodResult)this.activity.pendingCallbacks.remove(Integer.valueOf(103));
      if(pending != null) {
         pending.success(Boolean.valueOf(false));
      }
   }
}
