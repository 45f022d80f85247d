package unnamed;

public final class Collision {
    /** True when the boxes {x, y, w, h} overlap. */
    public static boolean intersects(int[] a, int[] b) {
        // The comparisons are strict, so boxes that only share an edge do not overlap. For
        // example, {0,0,10,10} and {10,0,5,5} do not overlap.
        return a[0] < b[0] + b[2] && b[0] < a[0] + a[2]
                && a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
    }
}
