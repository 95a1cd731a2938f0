// Stand-in for the Flutter engine's method channel reply (not served under this name).
package channel;

public interface MethodResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
