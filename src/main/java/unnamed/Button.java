/*
 * A clickable labelled box on top of HighlightItem. drawText and fillRect do nothing here, so
 * HighlightItem.paint draws a selected button through render and an unselected one through
 * renderColored. style picks the colors, and available switches text and fill to grey tones.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Button extends HighlightItem {
    public boolean available = true;
    public byte style = 0;
    
    /**
     * Width is text width plus 24 and height font height plus 4; e.g. text 40 wide with font
     * height 16 gives 64 by 20.
     */
    public Button(String text, Font font) {
        this.text = text;
        this.font = font;
        int textWidth = this.font.stringWidth(this.text);
        int fontHeight = this.font.getHeight();
        this.height = fontHeight + 4;
        this.width = textWidth + 24;
    }

    /**
     * Same button with a tighter width of text width plus 8, e.g. 48 for text 40 wide instead of
     * 64.
     */
    public static Button create(String text, Font font) {
        int textWidth = font.stringWidth(text);
        Button button = new Button(text, font);
        button.width = (textWidth + 2 + 2 + 4);
        return button;
    }
    
    public Button(String text, Font font, int width) {
        this(text, font);
        this.width = width;
    }

    /**
     * Selected look: a blue fill, or grey when not available, with black text for styles 0 and 1
     * and white for style 2; any other style only sets the font.
     */
    public final void render(Graphics graphics) {
        if (this.font != null)
            graphics.setFont(this.font);
        switch (this.style) {
            case 0:
            case 1:
                if(this.available)
                	graphics.setColor(0x3296d4);
                else
                	graphics.setColor(0x969696);
                graphics.fillRect(this.x, this.y, this.width, this.height);
                if(this.available)
                	graphics.setColor(0x0);
                else
                    graphics.setColor(0x607b8b);
                // Centres the text on the middle of the box, e.g. x 10 and width 64 give 42.
                Draw.drawCenteredString(graphics, this.text, this.x + (this.width >> 1), this.y + (this.height >> 1));
                return;

            case 2:
            	if(this.available)
                	graphics.setColor(0x3296d4);
                else
                	graphics.setColor(0x969696);
                graphics.fillRect(this.x, this.y, this.width, this.height);
                if(this.available)
                	graphics.setColor(0xffffff);
                else
                    graphics.setColor(0x607b8b);

                Draw.drawCenteredString(graphics, this.text, this.x + (this.width >> 1), this.y + (this.height >> 1));
                break;
            default:
                break;
        }
    }

    /**
     * Left empty so the extra drawText calls in HighlightItem.paint add nothing.
     */
    public final void drawText(Graphics g) {
    }

    /**
     * Styles 0 and 2 draw a light panel; style 1 draws only the text, orange when available.
     */
    public final void renderColored(Graphics g) {
        if (font != null)
            g.setFont(font);
        switch (this.style) {
            case 0:
            case 2:
            	g.setColor(0xc1d5e0);
                g.fillRect(this.x, this.y, this.width, this.height);
                if(this.available)
                	g.setColor(0x0);
                else
                	g.setColor(0x607b8b);
                Draw.drawCenteredString(g, this.text, this.x + (this.width >> 1), this.y + (this.height >> 1));
                return;
            case 1:
            	if(this.available)
            		g.setColor(0xff8f00);
                else
                	g.setColor(0x607b8b);
                Draw.drawCenteredString(g, this.text, this.x + (this.width >> 1), this.y + (this.height >>1));
               	break; 
            default:
        }
    }

 
    public final void fillRect(Graphics g, int color) {
    }

    /**
     * A press inside the box reaches the listener as command 1; available is not checked.
     */
    public final void handlePointer() {
        if (Draw.inRect(Engine.InputState.pointerX, Engine.InputState.pointerY, 
                   this.x, this.y, this.width, this.height)) {
            System.out.println("**********button has pressed*********************");
            if (this.listener != null)
                this.listener.onClick(this, 1);
        }
    }

}
