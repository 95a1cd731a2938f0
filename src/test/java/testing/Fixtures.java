package testing;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;

import channel.MethodResult;

/** Files the Dart side would write, the event log the app writes, and a reply that records itself. */
public final class Fixtures {
    private Fixtures() {}

    public static File greetingDir() {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "greeting");
        dir.mkdirs();
        return dir;
    }

    /** Writes filesDir/greeting/name (config.json, settings.json, look/look.json, clips/3.mp3 ...). */
    public static File write(String name, String text) throws Exception {
        File file = new File(greetingDir(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public static String eventLog() throws Exception {
        File file = new File(greetingDir(), "events.log");
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** A reply that keeps what it was given; answers counts how often it was answered. */
    public static final class Reply implements MethodResult {
        public Object value;
        public String errorCode;
        public String errorMessage;
        public boolean notImplemented;
        public int answers;

        @Override
        public void success(Object result) {
            value = result;
            answers++;
        }

        @Override
        public void error(String code, String message, Object details) {
            errorCode = code;
            errorMessage = message;
            answers++;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            answers++;
        }
    }
}
