package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A list row with a label in its left half and a value panel in its right half.
 */
public class ListRow extends BaseItem {
    public Text panel;

    public ListRow(int color, String text, Font font, Text panel, int width) {
        super(color, text, font);
        this.panel = panel;
        this.width = width;
    }

    public void drawText(Graphics g) {
        super.drawText(g);
        // The panel starts at the row's midpoint and is placed again on every draw: x 10, width
        // 200 gives panel.x 110.
        panel.x = x + (width >> 1);
        panel.y = y;
        panel.paint(g);
    }
}
