// Stand-in for the Flutter host activity and its method channels (engine not served).
package host;

import channel.MethodResult;
import dispatch.MethodCall;
import dispatch.MethodHandler;
import java.util.HashMap;
import java.util.Map;

public class HostActivity extends android.app.Activity {
    public final Map<String, MethodHandler> channels = new HashMap<>();

    public final void setMethodCallHandler(String channel, MethodHandler handler) {
        if (handler == null) {
            channels.remove(channel);
        } else {
            channels.put(channel, handler);
        }
    }

    public final void deliver(String channel, String method, Object arguments, MethodResult result) {
        MethodHandler handler = channels.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onCall(new MethodCall(method, arguments), result);
        } catch (Exception e) {
            // Details are null here; Flutter's channel sends the exception's stack trace as
            // details.
            result.error("error", e.getMessage(), null);
        }
    }
}
