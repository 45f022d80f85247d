package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The SDK list: rows (BaseItem) in list-local coordinates, one of them selected. Up and down
 * move the selection, fire and the soft keys go to the listener.
 */
public class Dialog extends Widget {
    public Vector items = new Vector();
    public int index;
    public BaseItem focusedItem;
    /** true: plain rows with separator lines; false: rows drawn as buttons */
    public boolean plainRows;
    public boolean focused;
    public int x;
    public int y;
    public int width;
    public int height;
    public int contentHeight;
    public int leftX;
    public Font itemFont;

    public void addItem(BaseItem item) {
        item.parent = this;
        items.addElement(item);
    }

    public BaseItem getSelectedItem() {
        // Returns null for an empty list or an index outside the rows.
        if (index < 0 || index >= items.size())
            return null;
        return (BaseItem) items.elementAt(index);
    }

    public void setIndex(int index) {
        this.index = index;
        refresh();
    }

    /**
     * Clamps the index to the rows and moves the highlight to the selected row.
     */
    public void refresh() {
        // The order matters. On an empty list the first test sets index to -1 and the second
        // returns it to 0, so index is never negative. focusedItem is then null.
        if (index >= items.size())
            index = items.size() - 1;
        if (index < 0)
            index = 0;
        focusedItem = getSelectedItem();
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void update() {
        updateSelection();
        handleKey();
    }

    protected void updateSelection() {
        int key = Engine.InputState.keyCode;
        // An inactive list still moves, but only on inactiveKeyCode.
        if (!active)
            key = Engine.InputState.inactiveKeyCode;
        // 1 is up and 6 is down. setIndex clamps, so the selection stops at the ends and does not
        // wrap.
        if (key == 1)
            setIndex(index - 1);
        else if (key == 6)
            setIndex(index + 1);
    }

    public void showScreen() {
        focused = true;
    }

    public void hideScreen() {
        focused = false;
    }

    /**
     * Paints the rows translated to the list's position.
     */
    public void paint(Graphics g) {
        super.paint(g);
        // Rows use list-local coordinates. The translate is undone afterwards, so the caller's
        // origin is unchanged.
        g.translate(x, y);
        for (int i = 0; i < items.size(); i++)
            paintItem((BaseItem) items.elementAt(i), g);
        g.translate(-x, -y);
    }

    public void paintItem(BaseItem item, Graphics g) {
        if (focusedItem == item)
            item.render(g);
        else
            item.renderColored(g);
    }
}
