package unnamed;

/** The merchants' goods (/bin/businessbg.bin): one list of item ids per row. */
public final class BusinessBackground {
    /**
     * Indexed by Chest.tableIndex. Each row is one merchant's list of item ids.
     */
    public static int[][] entries;
}
