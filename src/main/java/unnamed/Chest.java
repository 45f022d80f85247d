package unnamed;

/** The merchant table (/bin/business.bin), indexed by the id of a Mover. */
public final class Chest {
    public static int[][] names;
    /** Sprite model; merchants with the same model share an animation. */
    public static byte[] models;
    /** bin/dialo line ranges: A and B are copied into the mover's lines, C is the farewell. */
    public static int[] startA;
    /**
     * Every column of this table is indexed by the same mover id, so each array needs one entry
     * per merchant.
     */
    public static int[] endA;
    public static int[] startB;
    public static int[] endB;
    public static int[] startC;
    public static int[] endC;
    /** Row of BusinessBackground.entries this merchant sells. */
    public static byte[] tableIndex;
    public static byte[] flagB;
    /** Position kept in a merchant's state record; no table column sets it, so it stays 0. */
    public static int[] initialX;
    public static int[] initialY;
}
