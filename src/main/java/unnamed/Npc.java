package unnamed;

/** The NPC table (/bin/npc.bin), indexed by the id of a Hazard. */
public final class Npc {
    public static int[][] names;
    /** Sprite model; NPCs with the same model share an animation. */
    public static byte[] models;
    /** Default position, used when no state record exists. */
    public static int[] defaultA;
    public static int[] defaultB;
    /** First and last bin/dialo line of this NPC's talk. */
    public static int[] frameStart;
    public static int[] frameEnd;
}
