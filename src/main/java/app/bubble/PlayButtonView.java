/*
 * Paints the bubble's round button in layers, reading size, margin, colours, icons and the
 * animating flag from the shared BubbleManager. While animating, an accent pie sweeps clockwise
 * from the top in step with the service's playback position; otherwise a flat ring colour shows.
 * An inner tile disc then covers all but a 3 dp ring, and a tinted icon, or a small dot when no
 * icon exists, is drawn in the centre.
 */
package app.bubble;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.view.View;

import com.renralio.car.GreetingService;

import ranges.RangeUtils;

public final class PlayButtonView extends View {
   public final BubbleManager manager;
   public final Paint fillPaint = new Paint(1);
   public final Paint shadowPaint = new Paint(1);
   public final RectF arcBounds = new RectF();

   public PlayButtonView(BubbleManager manager, GreetingService service) {
      super(service);
      this.manager = manager;
      // Layer type 1 is software rendering, which the shadow layer drawn in onDraw relies on.
      this.setLayerType(1, (Paint)null);
      this.setContentDescription("Greeting Car");
   }

   @Override
   public final void onDraw(Canvas canvas) {
      canvas.getClass();
      float centerX = (float)this.getWidth() / 2.0F;
      float centerY = (float)this.getHeight() / 2.0F;
      BubbleManager manager = this.manager;
      float radius = (float)manager.bubbleSize / 2.0F;
      float ringWidth = manager.dpToPx(3);
      int tileColor = manager.theme.colorOf("tile");
      Paint shadow = this.shadowPaint;
      shadow.setColor(tileColor);
      float margin = manager.margin;
      // translucent black shadow
      shadow.setShadowLayer(0.9F * margin, 0.0F, margin * 0.35F, -1946157056);
      // Drawn one pixel inside the radius, so the tile disc drawn next hides its edge and only the
      // blurred shadow shows.
      canvas.drawCircle(centerX, centerY, radius - 1.0F, shadow);
      Paint fill = this.fillPaint;
      fill.setStyle(Paint.Style.FILL);
      fill.setColorFilter(null);
      fill.setColor(manager.theme.colorOf("tile"));
      canvas.drawCircle(centerX, centerY, radius, fill);
      if(manager.animating) {
         fill.setColor(manager.theme.colorOf("line12"));
         canvas.drawCircle(centerX, centerY, radius, fill);
         fill.setColor(manager.theme.colorOf("accent"));
         RectF bounds = this.arcBounds;
         bounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
         GreetingService service = manager.service;
         // playback progress as a fraction of the clip duration
         float progress;
         try {
            MediaPlayer player = service.player;
            if(player != null && player.getDuration() > 0) {
               // For a 10000 ms clip at 2500 ms this gives 0.25, which becomes a 90 degree sweep.
               progress = (float)player.getCurrentPosition() / (float)player.getDuration();
            } else {
               progress = 0.0F;
            }
         } catch (Exception e) {
            progress = 0.0F;
         }

         canvas.drawArc(bounds, -90.0F, 360.0F * RangeUtils.clamp(progress, 0.0F, 1.0F), true, fill);
      } else {
         fill.setColor(manager.theme.colorOf("a55"));
         canvas.drawCircle(centerX, centerY, radius, fill);
      }

      fill.setColor(manager.theme.colorOf("tile"));
      canvas.drawCircle(centerX, centerY, radius - ringWidth, fill);
      Bitmap icon = manager.theme.iconBitmap(manager.animating ? "ui_stop" : "ui_campaign");
      if(icon != null) {
         float halfIcon = (float)manager.dpToPx(30) / 2.0F;
         // SRC_IN keeps the icon's shape but paints it in the accent colour; the filter is cleared
         // again at the next draw.
         fill.setColorFilter(new PorterDuffColorFilter(manager.theme.colorOf("accent"), PorterDuff.Mode.SRC_IN));
         canvas.drawBitmap(icon, null, new RectF(centerX - halfIcon, centerY - halfIcon, centerX + halfIcon, centerY + halfIcon), fill);
      } else {
         fill.setColor(manager.theme.colorOf("accent"));
         canvas.drawCircle(centerX, centerY, (float)manager.dpToPx(7), fill);
      }
   }
}
