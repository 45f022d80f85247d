package unnamed;

import java.util.Random;

public final class RandomUtil {
    private static final Random random = new Random();

    /** Returns a number from 0 to n - 1. */
    public static int nextInt(int n) {
        // The shift drops the sign bit so the remainder is never negative. n must be above 0.
        return (random.nextInt() >>> 1) % n;
    }
}
