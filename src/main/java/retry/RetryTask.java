package retry;

import app.bubble.ClipStore;

import com.renralio.car.GreetingService;

/** Plays a clip once more after a failed start, this time without another retry. */
public final class RetryTask implements Runnable {
    public final GreetingService service;
    public final int clipId;
    public final String reason;
    public final int kind;

    public RetryTask(GreetingService service, int clipId, String reason, int kind) {
        this.service = service;
        this.clipId = clipId;
        this.reason = reason;
        this.kind = kind;
    }

    @Override
    public void run() {
        service.playClip(new ClipStore(service), clipId, reason, false);
    }
}
