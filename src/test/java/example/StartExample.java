package example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import channel.MethodResult;
import com.renralio.car.MainActivity;

/**
 * Starts the app as the host does and plays the Dart side's part: calls "info" and "status" on the
 * channels that MainActivity registered, and prints the replies.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.deliver("com.renralio.car/device", "info", null, new Printer("info"));
        activity.deliver("com.renralio.car/app", "status", null, new Printer("status"));
    }

    static final class Printer implements MethodResult {
        final String method;

        Printer(String method) {
            this.method = method;
        }

        public void success(Object result) {
            System.out.println(method + " -> " + result);
        }

        public void error(String code, String message, Object details) {
            System.out.println(method + " -> error " + code + ": " + message);
        }

        public void notImplemented() {
            System.out.println(method + " -> not implemented");
        }
    }
}
