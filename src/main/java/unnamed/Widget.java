/*
 * Base UI element that turns input into listener commands: handleKey, run from update, maps key
 * code 99 to leftSoftKey, 98 to rightSoftKey and 8 to fireKey, and handlePointer maps the soft key
 * checks in Fonts the same way. dispatch forwards a command to the listener unless it is -1 or
 * force is set while enabled.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Widget {

    public void update() {
        handleKey();
    }

    public boolean visible = true;
    private boolean enabled = true;
    public int firstKey = 1;
    public int secondKey = 2;
    public int leftSoftKey = -2;
    public int rightSoftKey = -3;
    /**
     * Defaults to -2, the same command leftSoftKey sends.
     */
    private int fireKey = -2;
    public Font font;
    public boolean active = true;
    public ClickListener listener;

    public Widget () {
    }

    public void paint(Graphics graphics) {
        if (this.font != null)
            graphics.setFont(this.font);
    }

    public void onRelease() {
    }

    public void handlePointer() {
        if (Fonts.leftSoftPressed())
            dispatch(false, leftSoftKey);
        else if (Fonts.rightSoftPressed())
            dispatch(false, rightSoftKey);
    }

    /**
     * Within this class force is always false, so only a missing listener or command -1 stops
     * delivery.
     */
    public void dispatch(boolean force, int command) {
        if ((this.enabled) && (force))
            return;
        if (this.listener != null)
            if (command != -1)
            this.listener.onClick(this, command);
    }

    public final void handleKey() {
        int key = Engine.InputState.keyCode;
        // An inactive widget reads inactiveKeyCode instead of keyCode.
        if (!this.active)
            key = Engine.InputState.inactiveKeyCode;
        switch (key) {
            case 99:
                this.dispatch(false, this.leftSoftKey);
                break;

            case 98:
                this.dispatch(false, this.rightSoftKey);
                break;

            case 8:
                this.dispatch(false, this.fireKey);
                break;
        }
    }

    /**
     * Sets the four public keys to -1 so dispatch drops them; fireKey is left as it is.
     */
    public final void resetKeys() {
        this.secondKey = -1;
        this.firstKey = -1;
        this.rightSoftKey = -1;
        this.leftSoftKey = -1;
    }

    public boolean isPointerInside() {
        return false;
    }
}
