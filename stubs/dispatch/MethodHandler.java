// Stand-in for the Flutter engine's method call handler (not served under this name).
package dispatch;

public interface MethodHandler {
    void onCall(MethodCall call, channel.MethodResult result) throws Exception;
}
