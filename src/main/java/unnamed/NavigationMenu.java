/*
 * A Dialog whose selected row may be an IconMenuItem or a ListRow that holds a Text panel. update
 * unfocuses the current row's panel, lets Dialog.update move the selection, then focuses the new
 * row's panel and steps its index on key codes 2 and 5. Rows of any other kind skip Dialog.update,
 * and only key codes 6 and 1 move the index. showScreen and hideScreen set the selected panel's
 * index to -1 first. paintItem draws plain rows with a divider under every row but the last, or
 * uses the focused and colored styles otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NavigationMenu extends Dialog {
    public final void update() {
        BaseItem item;
        if ((item = getSelectedItem()) instanceof IconMenuItem) {
            IconMenuItem icon;
            if ((icon = (IconMenuItem) getSelectedItem()) != null) {
                icon.panel.focused = false;
                // A negative panel index marks a row that was left unset by unsetSelectedValue, so it is
                // reset before focus moves.
                if (icon.panel.index < 0) {
                    icon.panel.reset();
                }
            }
            // Dialog's update runs between the unfocus and focus steps, so focus follows whatever
            // row it selects.
            super.update();
            BaseItem target;
            IconMenuItem targetIcon;
            if ((target = getSelectedItem()) instanceof IconMenuItem
                    && (targetIcon = (IconMenuItem) target) != null) {
                targetIcon.panel.focused = true;
                // The same key code that Dialog.update saw is applied to the panel too, so a key 2
                // or 5 press reaches both.
                if (Engine.inputState.keyCode == 2) {
                    targetIcon.panel.index--;
                    targetIcon.panel.updateText();
                } else if (Engine.inputState.keyCode == 5) {
                    targetIcon.panel.index++;
                    targetIcon.panel.updateText();
                }
            }
        } else if (item instanceof ListRow) {
            ListRow row;
            if ((row = (ListRow) getSelectedItem()) != null) {
                row.panel.focused = false;
                if (row.panel.index < 0) {
                    row.panel.reset();
                }
            }
            super.update();
            BaseItem target;
            ListRow targetRow;
            if ((target = getSelectedItem()) instanceof ListRow
                    && (targetRow = (ListRow) target) != null) {
                targetRow.panel.focused = true;
                if (Engine.inputState.keyCode == 2) {
                    targetRow.panel.index--;
                    targetRow.panel.updateText();
                } else if (Engine.inputState.keyCode == 5) {
                    targetRow.panel.index++;
                    targetRow.panel.updateText();
                }
            }
        } else {
            // Rows without a panel never reach Dialog.update; key 6 moves to the next index and
            // key 1 to the previous.
            if (Engine.inputState.keyCode == 6) {
                setIndex(index + 1);
            } else if (Engine.inputState.keyCode == 1) {
                setIndex(index - 1);
            }

        }
    }

    public final void showScreen() {
        // Show and hide both leave the selected panel at -1, so the next update resets that row
        // whichever of the two ran last.
        unsetSelectedValue();
        super.showScreen();
    }

    public final void hideScreen() {
        unsetSelectedValue();
        super.hideScreen();
    }

    private void unsetSelectedValue() {
        BaseItem item;
        if ((item = getSelectedItem()) == null) {
            return;

        }
        if (item instanceof ListRow) {
            ((ListRow) item).panel.setIndex(-1);
        } else if (item instanceof IconMenuItem) {
            ((IconMenuItem) item).panel.setIndex(-1);
        }
    }

    public final void paintItem(BaseItem item, Graphics g) {
        g.setFont(this.itemFont);
        if (plainRows) {
            if (focusedItem == item) {
                item.renderWhite(g);
            } else {
                item.drawText(g);
            }
            BaseItem target = item;
            Dialog self;
            int isLast;
            // This block finds the item's position in items by identity. isLast is 1 only when
            // that position is the final one; an empty list, a missing item or any other position
            // gives 0.
            search: {
                int count;
                if ((count = (self = this).items.size()) != 0) {
                    Dialog dialog = self;
                    int itemCount = self.items.size();
                    int idx = 0;
                    while (true) {
                        int foundIndex;
                        if (idx >= itemCount) {
                            foundIndex = -1;
                        } else {
                            if (target != dialog.items.elementAt(idx)) {
                                idx++;
                                continue;
                            }
                            foundIndex = idx;
                        }
                        if (foundIndex == count - 1) {
                            isLast = 1;
                            break search;
                        }
                        break;
                    }
                }

                isLast = 0;
            }
            // The divider runs across the bottom of the row and is skipped for the last row. The
            // previous color is restored so later drawing keeps it.
            if (isLast == 0) {
                int color = g.getColor();
                g.setColor(0xC1D5E0);
                g.drawLine(this.leftX, item.y + item.height, this.width, item.y + item.height);
                g.setColor(color);
            }

        } else if (focusedItem == item) {
            item.render(g);
        } else {
            item.renderColored(g);
        }
    }
}
