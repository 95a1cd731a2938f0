/*
 * Each call gives the caller its own new SealedListBuilder.
 */
package collections;

public final class ListSupport {
    private ListSupport() {}

    public static SealedListBuilder builder() {
        return new SealedListBuilder();
    }
}
