/*
 * One RandomSource, created at class load, shared by every caller.
 */
package random;

public final class Randoms {
    public static final RandomSource DEFAULT = new RandomSource();

    private Randoms() {}
}
