package random;

import java.util.Random;

/** A source of random numbers. */
public final class RandomSource {
    private final Random random = new Random();

    public Random impl() {
        return random;
    }
}
