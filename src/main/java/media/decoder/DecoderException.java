/*
 * Unchecked, so callers need not declare decoder failures.
 */
package media.decoder;

/** A decoder failure. */
public class DecoderException extends RuntimeException {
    public DecoderException(String message) {
        super(message);
    }
}
