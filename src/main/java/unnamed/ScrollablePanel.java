/*
 * A Dialog that fills its bounds with a solid color before painting its items. It treats key codes
 * 2 and 5 as one step back or forward of its index, calling refresh and reporting each step to its
 * listener. It reads keyCode when active and inactiveKeyCode otherwise, and showScreen does
 * nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ScrollablePanel
  extends Dialog {
  public final void showScreen() {}
  
  protected final void updateSelection()
  {
    if (focusedItem != null) {
      // The focused item updates on every call, before any key is checked.
      focusedItem.update();
    }
    
    int key = Engine.inputState.inactiveKeyCode;
    
    if (active) {
      key = Engine.inputState.keyCode;
    }
    
    if (key == 2 || key == 5) {
      if (key == 2) {
        index -= 1;
      } else {
        index += 1;
      }
      refresh();
      // The listener runs after refresh and receives the new index as its command.
      listener.onClick(this, index);
    }
  }
  

  public final void paint(Graphics g)
  {
    g.setColor(0x59A9DE);
    g.fillRect(x, y, width, height);
    
    super.paint(g);
  }
}
