package wake;

import com.renralio.car.GreetingService;

/** Runs GreetingService's wake check, then again every 15 s while the service lives. */
public final class WakeCheckTask implements Runnable {
    public final int kind;
    public final GreetingService service;

    public WakeCheckTask(int kind, GreetingService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void run() {
        service.checkWakeAfterSleep(null);
        service.handler.postDelayed(this, 15_000);
    }
}
