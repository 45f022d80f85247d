package unnamed;

/**
 * Fixed values shared by the game files: screen size, frame timing, text metrics, panel colours,
 * facing codes and movement steps.
 */
public final class Constants {
    public static final int screenWidth = 240;
    public static final int screenHeight = 320;
    /** Milliseconds per game frame. */
    public static final int frameTime = 80;

    /** Distance between two text lines. */
    public static final int lineHeight = 14;
    /** Left inset of a scrolling description: one glyph cell. */
    public static final int charWidth = 12;

    /** Fill colours of the confirm box drawn by drawPanel. */
    public static final int panelFillColor = 0x303946;
    public static final int panelInnerFillColor = 0x9A6845;

    /** Facing, also the side a map is entered from. */
    public static final byte FACE_LEFT = 0;
    /**
     * FACE_RIGHT mirrors sprites in Actor.setFacing; FACE_LEFT shows them unflipped.
     */
    public static final byte FACE_RIGHT = 1;

    /** Hero walking step per frame. */
    public static final int STEP = 4;
    /** Walking step of enemies, NPCs, platforms and the scripted camera. */
    public static final int SPEED = 2;
    public static final int KNOCKBACK = 6;
    public static final int AGGRO_RANGE = 48;
    /**
     * 20 seconds, which is 250 frames at 80 ms each.
     */
    public static final long RESPAWN_MS = 20000L;

    /** Frames a damage number stays on screen. */
    public static final int damageShowTicks = 12;
    public static final int idleTime = 10;
    public static final boolean godMode = false;
}
