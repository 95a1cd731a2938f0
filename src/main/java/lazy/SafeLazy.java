package lazy;

import functions.Loader;
import functions.ValueSupplier;

/** A value computed on the first get and then kept; the first computation is synchronized. */
public final class SafeLazy {
    private ValueSupplier supplier;
    private volatile Object value;
    private volatile boolean done;

    public SafeLazy(ValueSupplier supplier) {
        this.supplier = supplier;
    }

    public SafeLazy(Loader loader) {
        this((ValueSupplier) loader::load);
    }

    public Object get() {
        if (!done) {
            synchronized (this) {
                if (!done) {
                    value = supplier.get();
                    done = true;
                    supplier = null;
                }
            }
        }
        return value;
    }
}
