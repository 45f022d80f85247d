/*
 * Lays out and draws a list row with an icon at the left and a Text panel to its right, both
 * centred vertically in the row. The row height is the taller of the icon height and the panel
 * line height, plus verticalPadding above and below. It is recomputed whenever either part is set.
 * setIcon must run before setPanel, because the panel's x position comes from the icon width.
 * Drawing, release and pointer handling are passed on to the panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconMenuItem
  extends BaseItem
{
  public Image icon;
  public Text panel;
  public int iconX = 9;
  public int iconGap = 9;
  public int textGap = 4;
  public int verticalPadding = 3;
  public boolean highlighted;
  
  public IconMenuItem() {}
  
  public IconMenuItem(int y, int width) {
    this.y = y;
    this.width = width;
  }
  
  public final void setIcon(Image icon) {
    this.icon = icon;
    layoutHeight();
  }
  
  public final void setPanel(Text panel) {
    this.panel = panel;
    layoutHeight();
    
    // Example: iconX 9, a 20-pixel icon and iconGap 9 put the text at x 38, and a row width of 200
    // leaves 200 - 38 - 4 = 158 for the panel.
    int textX = iconX + icon.getWidth() + iconGap;
    this.panel.setHeight(height);
    this.panel.setBounds(textX, y + (height - this.panel.textHeight >> 1), width - textX - textGap, height);
  }
  
  private void layoutHeight() {
    int textHeight = 0;
    
    if (panel != null) {
      textHeight = panel.lineHeight;
    }
    
    int iconHeight = 0;
    
    if (icon != null) {
      iconHeight = icon.getHeight();
    }
    
    // Example: line height 12 and icon height 16 give a row height of 16 + 3 + 3 = 22.
    if (textHeight > iconHeight) {
      height = (textHeight + verticalPadding + verticalPadding);
    } else {
      height = (iconHeight + verticalPadding + verticalPadding);
    }
  }
  
  public final void drawText(Graphics g) {
    if (highlighted) {
      // The highlight is the icon rectangle grown by 2 pixels on every side, filled first so the
      // base item and the icon are drawn over it.
      Draw.fillBox(g, 10000536, iconX - 2, y + (height - icon.getHeight() >> 1) - 2, icon.getWidth() + 4, icon.getHeight() + 4);
    }
    
    super.drawText(g);
    g.drawImage(icon, iconX, y + (height - icon.getHeight() >> 1), 0);
    
    // The panel y is recomputed on every draw, so a changed row y or text height shows up without
    // calling setPanel again.
    panel.y = (y + (height - panel.textHeight >> 1));
    panel.paint(g);
  }
  
  public final void onRelease() {
    panel.onRelease();
  }
  
  public final void handlePointer() {
    if (panel != null) {
      panel.handlePointer();
    }
  }
}
