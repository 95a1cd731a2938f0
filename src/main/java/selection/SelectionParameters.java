package selection;

/** The parameters that track selection runs with. */
public final class SelectionParameters {
}
