/*
 * Supplies a value on demand, chosen by kind. Kinds 0 and 1 fetch the audio system service from a
 * CarMediaService or a GreetingService. Any other kind decodes the theme's mark bitmap from the
 * look directory. Each get() call does the work again, so any caching is up to the holder.
 */
package app.bubble;

import android.media.AudioManager;

import com.renralio.car.CarMediaService;
import com.renralio.car.GreetingService;

import java.io.File;

import org.json.JSONObject;

import functions.ValueSupplier;

public final class LazyValueProvider implements ValueSupplier {
    public final int kind;
    public final Object source;

    public LazyValueProvider(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0: {
                CarMediaService carMediaService = (CarMediaService) this.source;
                Object audioManager = carMediaService.getSystemService("audio");
                return (AudioManager) audioManager;
            }
            case 1: {
                GreetingService greetingService = (GreetingService) this.source;
                Object audioManager = greetingService.getSystemService("audio");
                return (AudioManager) audioManager;
            }
            default: {
                LookTheme lookTheme = (LookTheme) this.source;
                File directory = lookTheme.lookDir;
                JSONObject json_object = lookTheme.look;
                String res_name;
                // The file name comes from the look JSON's "mark" key; a missing JSON or an empty
                // value falls back to "mark.png". optString returns "" for an absent key, so
                // {"mark":"logo.png"} reads lookDir/logo.png while {} reads lookDir/mark.png.
                if (json_object != null) {
                    res_name = json_object.optString("mark");
                    if (res_name != null) {
                        if (res_name.length() == 0) {
                            res_name = null;
                        }
                        if (res_name == null) {
                            res_name = "mark.png";
                        }
                    } else {
                        res_name = "mark.png";
                    }
                } else {
                    res_name = "mark.png";
                }
                return LookTheme.decodeBitmap(new File(directory, res_name));
            }
        }
    }
}
