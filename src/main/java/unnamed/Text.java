package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The value panel of a list row: one of its options is shown; left and right step through them.
 */
public class Text extends Widget {
    public String[] options;
    public int index;
    /**
     * The last index that updateText accepted; reset returns to it.
     */
    private int saved;
    public String text;
    public boolean focused;
    public int x;
    public int y;
    public int width;
    public int height;
    public int lineHeight;
    public int textHeight;

    public Text(String[] options, int index, Font font) {
        this.options = options;
        this.font = font;
        this.lineHeight = font.getHeight();
        this.textHeight = font.getHeight();
        this.index = index;
        updateText();
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * A negative index marks the value unset until reset brings back the last shown option.
     */
    public void setIndex(int index) {
        // Only stores the index; the shown text changes at the next updateText or reset.
        this.index = index;
    }

    public void reset() {
        index = saved;
        updateText();
    }

    /**
     * Wraps the index around the options and shows the chosen one.
     */
    public void updateText() {
        // Any negative index becomes the last option, and any index past the end becomes 0.
        if (index < 0)
            index = options.length - 1;
        else if (index >= options.length)
            index = 0;
        // Remembered so reset can bring back this option after setIndex.
        saved = index;
        text = options[index];
    }

    public void paint(Graphics g) {
        super.paint(g);
        g.setColor(focused ? 0xFF8F00 : 0x607B8B);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
