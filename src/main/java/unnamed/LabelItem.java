/*
 * Draws a text label centred in a column that runs from a small left margin (clipWidth / 50 + 2)
 * to half of the owner screen's clip width. When the label is its parent's selected item, it gets
 * a blue box with white text if the parent is focused, or a white box with black text if not.
 * Every other label draws only black text.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class LabelItem
        extends BaseItem {
    private Screen owner;

    LabelItem(Screen owner, String text, Font font) {
        super(0, text, font);
        this.owner = owner;
    }

    public final void drawText(Graphics g) {
        if (parent.getSelectedItem() == this) {
            if (parent.focused) {
                g.setColor(0x3296D4);
                g.fillRect((this.owner.clipWidth / 50) + 2, y + 1, this.width, this.height - 1);
                g.setColor(0xFFFFFF);
                // Anchor 17 is HCENTER | TOP, so x is the column centre; e.g. clipWidth 240 gives
                // a left edge of 6 and a centre of 6 + (120 - 4 - 2) / 2 = 63.
                g.drawString(this.text, ((this.owner.clipWidth / 50) + 2 + (this.owner.clipWidth / 2 - (this.owner.clipWidth / 50) - 2) / 2), y + (this.height - g.getFont().getHeight() >> 1), 17);
                // Returning here skips the black drawString below, which would otherwise paint
                // over the white text.
                return;
            } else {
                g.setColor(0xFFFFFF);
                g.fillRect((this.owner.clipWidth / 50) + 2, y + 1, this.width, this.height - 1);
            }
        }
        g.setColor(0);
        g.drawString(this.text, ((this.owner.clipWidth / 50) + 2 + (this.owner.clipWidth / 2 - (this.owner.clipWidth / 50) - 2) / 2), y + (this.height - g.getFont().getHeight() >> 1), 17);
    }

    public final void fillRect(Graphics g, int color) {
    }
}
