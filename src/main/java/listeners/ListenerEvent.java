package listeners;

/** An event handed to each listener in turn. */
public interface ListenerEvent {
    void accept(Object listener);
}
