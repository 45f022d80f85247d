package unnamed;

/** The NPC table (/bin/npc.bin), indexed by the id of a Hazard. */
public final class Npc {
    public static int[][] names;
    /** Sprite model; NPCs with the same model share an animation. */
    public static byte[] models;
    /** Default position, used when no state record exists. */
    public static int[] defaultX;
    public static int[] defaultY;
    /** First and last bin/dialo line of this NPC's talk. */
    public static int[] firstLine;
    public static int[] lastLine;
}
