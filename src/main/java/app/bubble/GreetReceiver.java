/*
 * Routes broadcasts to GreetingService, with kind choosing the role. Kind 0 handles screen and
 * unlock events and treats any other action as an ACC signal that triggers a greeting. Every other
 * kind logs changes in USB connection state. Screen off and screen on share state through the
 * service's lastCheck field, and the USB path drops repeats through its lastReason field.
 */
package app.bubble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.renralio.car.GreetingService;

import java.util.ArrayList;

import collections.CollectionUtils;

public final class GreetReceiver extends BroadcastReceiver {
    public final int kind;
    public final GreetingService service;

    public GreetReceiver(GreetingService greetingService, int kind) {
        this.kind = kind;
        this.service = greetingService;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0:
                context.getClass();
                intent.getClass();
                String action = intent.getAction();
                if (action != null) {
                    // A fresh ClipStore rereads both JSON files, so each event sees the current
                    // repeat guard; repeatGuardMin 5 gives 300000 ms.
                    ClipStore clipStore = new ClipStore(this.service);
                    long repeatGuardMs = clipStore.settings().repeatGuardMin * 60000L;
                    int iHashCode = action.hashCode();
                    GreetingService greetingService = this.service;
                    GreetingUtils greetingUtils = GreetingUtils.instance;
                    // The hash selects a candidate case and equals confirms it; any other action,
                    // or a hash match with a different string, breaks out to the ACC handling
                    // below.
                    switch (iHashCode) {
                        case -2128145023:
                            if (action.equals("android.intent.action.SCREEN_OFF")) {
                                // Records when the screen went off; elapsedRealtime keeps counting
                                // through deep sleep, so SCREEN_ON measures the real dark time.
                                greetingService.lastCheck = Long.valueOf(SystemClock.elapsedRealtime());
                                greetingUtils.log(greetingService, "broadcast", "Tắt màn hình");
                                return;
                            }
                            break;
                        case -1454123155:
                            if (action.equals("android.intent.action.SCREEN_ON")) {
                                Number number = greetingService.lastCheck;
                                Long lValueOf = number != null ? Long.valueOf(SystemClock.elapsedRealtime() - number.longValue()) : null;
                                // Cleared so a second SCREEN_ON without a SCREEN_OFF in between
                                // neither logs a duration nor greets.
                                greetingService.lastCheck = null;
                                StringBuilder sb = new StringBuilder("Bật màn hình");
                                if (lValueOf != null) {
                                    StringBuilder sb2 = new StringBuilder(" (đã tắt ");
                                    sb2.append(lValueOf.longValue() / 1000);
                                    sb2.append("s)");
                                    sb.append(sb2.toString());
                                }
                                String string = sb.toString();
                                greetingUtils.log(greetingService, "broadcast", string);
                                // Greets only when the screen stayed off at least the guard: with
                                // a 5-minute guard, 299 s off does nothing and 300 s greets. A
                                // screen-on with no recorded screen-off never greets, and the wake
                                // check runs either way.
                                if (lValueOf != null && lValueOf.longValue() >= repeatGuardMs) {
                                    greetingService.greet(clipStore, "bật màn hình sau ".concat(GreetingUtils.formatDuration(lValueOf.longValue())), false);
                                }
                                greetingService.checkWakeAfterSleep(clipStore);
                                return;
                            }
                            break;
                        case 823795052:
                            if (action.equals("android.intent.action.USER_PRESENT")) {
                                greetingUtils.log(greetingService, "broadcast", "Mở khoá màn hình");
                                greetingService.checkWakeAfterSleep(clipStore);
                                return;
                            }
                            break;
                        default:
                            break;
                    }
                    // Any other action is treated as an ACC signal
                    greetingUtils.log(greetingService, "broadcast", action + " " + GreetingUtils.formatExtras(intent) + " (receiver động)");
                    greetingService.greet(clipStore, "ACC: ".concat(action), false);
                }
                return;
            default:
                context.getClass();
                intent.getClass();
                // Builds a label from the boolean extras connected and configured: both true gives
                // connected+configured, and neither gives disconnected.
                Iterable iterableListOf = CollectionUtils.listOf(new String[]{"connected", "configured"});
                ArrayList arrayList = new ArrayList();
                for (Object obj2 : iterableListOf) {
                    if (intent.getBooleanExtra((String) obj2, false)) {
                        arrayList.add(obj2);
                    }
                }
                String strJoin = CollectionUtils.join(arrayList.isEmpty() ? CollectionUtils.listOfOne("disconnected") : arrayList, "+", null, null, null, 62);
                // A broadcast with the same label as the last one is dropped unlogged; only a
                // change updates lastReason and is logged.
                if (strJoin.equals(this.service.lastReason)) {
                    return;
                }
                this.service.lastReason = strJoin;
                GreetingUtils greetingUtils2 = GreetingUtils.instance;
                StringBuilder sb4 = new StringBuilder("USB: ");
                sb4.append(strJoin);
                sb4.append(" ");
                String strDescribeExtras = GreetingUtils.formatExtras(intent);
                GreetingService greetingService3 = this.service;
                sb4.append(strDescribeExtras);
                greetingUtils2.log(greetingService3, "broadcast", sb4.toString());
                return;
        }
    }
}
