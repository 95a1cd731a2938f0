// Stand-in for the Flutter engine's method call handler (not served under this name).
package dispatch;

public interface MethodHandler {
    void onCall(android.support.v4.media.session.s_2 call, channel.MethodResult result) throws Exception;
}
