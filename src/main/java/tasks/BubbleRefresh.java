package tasks;

import app.bubble.BubbleManager;

/** While a clip plays, redraws the bubble so that its progress ring moves, and comes again. */
public final class BubbleRefresh implements Runnable {
    public final int kind;
    public final BubbleManager manager;

    public BubbleRefresh(int kind, BubbleManager manager) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public void run() {
        if (!manager.animating) return;
        if (manager.bubbleView != null) manager.bubbleView.invalidate();
        manager.handler.postDelayed(this, 200);
    }
}
