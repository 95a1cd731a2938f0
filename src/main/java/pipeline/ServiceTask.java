package pipeline;

import com.renralio.car.GreetingService;

/** Kind 10: GreetingService lost audio focus, so its clip stops. */
public final class ServiceTask implements Runnable {
    public final int kind;
    public final GreetingService service;

    public ServiceTask(int kind, GreetingService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void run() {
        service.stopPlayback("mất audio focus");
    }
}
