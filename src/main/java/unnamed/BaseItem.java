/*
 * A positioned, sized text item built on Widget: it holds text, an optional font and a custom
 * color, draws the text at its top-left corner and tests whether a point or the current pointer
 * lies in its rectangle. paint goes through renderColored, which draws in the custom color unless
 * color still holds the 0x01ff01 marker, while BaseItem.render draws white; both end in drawText.
 * handlePointer reports a press inside the rectangle to the listener as command 1.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class BaseItem extends Widget {
    public final boolean isPointerInside() {
        return Draw.inRect(Engine.InputState.pointerX, Engine.InputState.pointerY, this.x, this.y, this.width, this.height);
    }

    // 0x01ff01 means no custom color
    public int color = 0x01ff01;
    public String text;
    public int x;
    public int y;
    public int width;
    public int height;
    public byte state = 0;
    public Dialog parent;

    /**
     * Only x is set; text stays null and width and height stay 0, so drawText draws nothing until
     * text is assigned.
     */
    public BaseItem () {
        this.x = 5;
    }

    public BaseItem(String text) {
        this.text = text;
    }
    
    public BaseItem(int color, String text, Font font) {
        this.color = color;
        this.font = font;
        this.text = text;
        // Size is measured once here; changing text or font later leaves width and height as they
        // were.
        this.width = font.stringWidth(this.text);
        this.height = font.getHeight();
    }

    public void render(Graphics graphics) {
        renderWhite(graphics);
    }

    public void renderColored(Graphics graphics) {
        if (this.color != 0x01ff01)
            graphics.setColor(this.color);
        drawText(graphics);
    }

    public void drawText(Graphics graphics) {
        if (this.font != null)
            graphics.setFont(this.font);
        if (this.text != null)
            graphics.drawString(this.text, this.x, this.y, 0);
    }

    public final void renderWhite(Graphics graphics){
        graphics.setColor(0x00ffffff);
        drawText(graphics);
    }
    
    public void paint(Graphics graphics) {
        renderColored(graphics);
    }

    public void fillRect(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(this.x, this.y, this.width, this.height);
    }

    public final boolean containsPoint(int px, int py) {
        return Draw.inRect(px, py, this.x, this.y, this.width, this.height);
    }

    public boolean isVisible() {
        return true;
    }

    public boolean isEnabled() {
        return true;
    }

    public void handlePointer() {
        if (Draw.inRect(Engine.InputState.pointerX, Engine.InputState.pointerY, this.x, this.y, this.width, this.height)) {
            System.out.println("**********baseItem has pressed*********************");
            if (this.listener != null)
                this.listener.onClick(this, 1);
        }
    }

    public void onRelease() {
    }
}
