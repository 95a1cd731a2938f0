package lambdas;

import android.content.Intent;
import android.os.Bundle;

import app.bubble.Clip;
import functions.ValueFunction;
import kotlin.Unit;

/**
 * A function with one captured value, chosen by kind: 2 puts the captured clip's id as "clip_id"
 * on an Intent, 3 maps a key of the captured Bundle to "key=value", and 4 puts the captured text as
 * "reason" on an Intent.
 */
public final class CapturedLambda implements ValueFunction {
    public final int kind;
    public final Object captured;

    public CapturedLambda(int kind, Object captured) {
        this.kind = kind;
        this.captured = captured;
    }

    @Override
    public Object apply(Object value) {
        switch (kind) {
            case 2:
                ((Intent) value).putExtra("clip_id", ((Clip) captured).id);
                return Unit.INSTANCE;
            case 3:
                return value + "=" + ((Bundle) captured).get((String) value);
            default:
                ((Intent) value).putExtra("reason", (String) captured);
                return Unit.INSTANCE;
        }
    }
}
