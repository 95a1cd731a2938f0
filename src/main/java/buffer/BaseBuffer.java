package buffer;

/** A buffer with flags. */
public abstract class BaseBuffer {
    public int flags;
}
