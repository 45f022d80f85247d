/*
 * A filled, selectable item: paint draws a 0xd5d5d5 background through renderColored when not
 * selected, or the 5876190 fill through fillRect and render when selected, ignoring the color
 * argument, then the text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class HighlightItem extends BaseItem {
	
	public boolean selected;

	public void renderColored(Graphics g) {
		//draw the background;
			g.setColor(0xd5d5d5);
		g.fillRect(this.x, this.y, this.width, this.height);
		
		//draw the text;
		drawText(g);
	}
	
	public void render(Graphics g) {
			g.setColor(5876190);
		g.fillRect(this.x, this.y, this.width, this.height);
		
		drawText(g);
	}
	
	public void fillRect(Graphics g, int color) {
		g.setColor(5876190);
		g.fillRect(this.x, this.y, this.width, this.height);
	}
	
	public final void paint(Graphics g) {

		if(this.selected) {
			fillRect(g, this.color);
			render(g);
			drawText(g);
			return;
		}

        renderColored(g);
        drawText(g);
	}

}
