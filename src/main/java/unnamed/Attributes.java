/*
 * Parallel static arrays, one entry per skill id; Enemy.hitsPlayer reads skillTypes and
 * skillValues to pick and size damage.
 */
package unnamed;

/** The skill table (/bin/skill.bin). */
public final class Attributes {
    public static int[][] skillNames;
    /** 0, 1 or 2: how skillValues turns into damage. */
    public static byte[] skillTypes;
    public static int[] skillValues;
    public static int[] skillRanges;
    public static byte[] skillItemIds;
    public static int[] skillCooldowns;
    public static int[] skillDurations;
    public static byte[] skillLevels;
    public static byte[] skillTiers;
    public static int[] manaCosts;
    public static int[][] skillDescriptions;
}
