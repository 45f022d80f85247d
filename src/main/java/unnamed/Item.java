package unnamed;

/**
 * The item table (/bin/item.bin, one entry per item id) and an item stack held by the player.
 * Categories: 0 hp potion, 1 mp potion, 0-2 usable, 11-19 permanent stat items, 20-27 weapon,
 * 28 armor, 29-30 helmet, 31-32 shield, 33-34 ring, 35 not sellable.
 */
public final class Item {
    public static int[][] names;
    public static byte[] category;
    /** Column in the 20-pixel icon strip. */
    public static byte[] iconIndex;
    /** Equipment bonuses; for usable items hpBonus and mpBonus are the amounts restored. */
    public static int[] hpBonus;
    public static int[] mpBonus;
    public static int[] attackBonus;
    public static int[] defenseBonus;
    public static int[] speedBonus;
    public static int[] magicBonus;
    public static int[] hitBonus;
    public static int[] evasionBonus;
    public static int[] criticalBonus;
    public static boolean[] stackable;
    /** Buy price. */
    public static short[] price;
    /** Scrolling description text. */
    public static int[][] descriptions;

    public int id;
    public int count;

    public Item(int id) {
        this.id = id;
        this.count = 1;
    }

    /**
     * Adds one; nothing here checks stackable or a maximum count.
     */
    public void stack() {
        count++;
    }

    /** Takes n from the stack; false once nothing is left. */
    public boolean consume(int n) {
        // The count can drop below zero: count 2 and consume(3) leaves -1 and returns false.
        count -= n;
        return count > 0;
    }
}
