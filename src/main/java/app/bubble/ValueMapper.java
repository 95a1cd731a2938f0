/*
 * One function type whose behavior is chosen by kind: 0 converts any value to a string, 1 and 2
 * pull an int from a Clip, 3 does nothing, and any other kind fills in a launch Intent.
 */
package app.bubble;

import android.content.Intent;

import functions.ValueFunction;
import kotlin.Unit;

public final class ValueMapper implements ValueFunction {
    public final int kind;

    public ValueMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                return String.valueOf(obj);
            case 1:
                Clip clip = (Clip) obj;
                // getClass() is called only for the NullPointerException it throws on a null
                // argument.
                clip.getClass();
                // Position of the slot within ClipStore.bootModes, or -1 when the slot is absent.
                return ClipStore.bootModes.indexOf(clip.slot);
            case 2:
                Clip clip2 = (Clip) obj;
                clip2.getClass();
                return clip2.sortOrder;
            case 3:
                ((Intent) obj).getClass();
                return Unit.INSTANCE;
            default:
                // Any kind above 3, or a negative one, marks the Intent with a reason and force
                // set to true, then returns Unit.
                Intent launch = (Intent) obj;
                launch.getClass();
                launch.putExtra("reason", "b\u1ea5m Th\u1eed ch\u00e0o trong App");
                launch.putExtra("force", true);
                return Unit.INSTANCE;
        }
    }
}
