package unnamed;

/**
 * The SDK's one input state. Engine.InputState.x and Engine.inputState.x name the same static
 * fields: keyCode is this frame's key in widget codes (1 up, 2 left, 5 right, 6 down, 8 fire,
 * 99 left soft key, 98 right soft key), inactiveKeyCode the key that inactive widgets read,
 * pointerX/pointerY the last pointer press, screenWidth/screenHeight the SDK screen size.
 */
public final class Engine {

    public static class InputState {
        public static int keyCode;
        public static int inactiveKeyCode;
        public static int pointerX;
        public static int pointerY;
        public static short screenWidth;
        public static short screenHeight;
    }

    /**
     * This instance only allows the Engine.inputState.x spelling. All its fields are static, so
     * every instance shares them.
     */
    public static InputState inputState = new InputState();
}
