package media.decoder;

/** Holds the format read alongside a buffer. */
public final class FormatHolder {
}
