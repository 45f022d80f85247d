package unnamed;
import java.util.Vector;

/**
 * Menu and dialog screen. update() routes the key held in keyCode by the current state, then
 * clears it to -99, so each key press is handled once.
 */
public final class GameMenuScreen extends Scene {
    public GameWorld game2;
    public Sprite mainMenu;
    public Sprite commandBar;
    private Sprite detailMenu;
    private Sprite banner;
    public Vector itemList = new Vector();
    public Vector inventoryItems = new Vector();
    private int scrollX;
    private int scrollY;
    private int mapWidth;
    private int mapHeight;
    private Dialog currentScript;
    public Vector dialogs = new Vector();

    // Key codes: -5/53 fire, 50/52/54/56 up/left/right/down, -6/-7 soft keys.
    public final void update() {
        // -99 means "no key pending". Every branch below reads keyCode, so a frame with no input
        // changes nothing.
        if (keyCode != -99) {
            menu: switch (state) {
                case 0:
                    dispatchAction();
                    break;
                case 5: {
                    GameMenuScreen sc = this;
                    if (keyCode == -5 || keyCode == 53) {
                        // Text paging: counter moves by two rows per press through
                        // tileCache[bannerX], and pendingKey is set to half of it. When the rows
                        // run out, bannerX moves on to the next page. After the last page the
                        // state closes.
                        if (sc.counter < sc.tileCache[sc.bannerX].length - 2) {
                            sc.counter += 2;
                            sc.pendingKey = sc.counter / 2;
                        } else if (sc.bannerX < sc.tileCache.length - 1) {
                            sc.bannerX++;
                            sc.counter = sc.pendingKey = 0;
                        } else {
                            // Closing the final page moves the script forward one step and frees
                            // the player before the state changes back.
                            sc.currentScript.step++;
                            sc.game2.player.inMotion = false;
                            sc.changeState(sc.state, (byte)1);
                        }
                    }
                    break;
                }
                case 7: {
                    GameMenuScreen sc = this;
                    // In this state the key must equal the code stored in Scene.tickCount. That
                    // code is cleared to -99 afterwards, so a second press does not dispatch
                    // again.
                    if (keyCode == Scene.tickCount) {
                        sc.dispatchAction();
                        Scene.tickCount = -99;
                    }
                    break;
                }
                case 19: {
                    Scene sc = this;
                    if (keyCode == -5 || keyCode == 53) {
                        if (sc.counter < sc.tileCache[sc.bannerX].length - 2) {
                            sc.counter += 2;
                            sc.pendingKey = sc.counter / 2;
                        } else if (sc.bannerX < sc.tileCache.length - 1) {
                            sc.bannerX++;
                            sc.counter = sc.pendingKey = 0;
                        } else {
                            sc.changeSceneState(sc.state, (byte)0);
                        }
                    }
                    break;
                }
                case 20: {
                    Scene sc = this;
                    if (keyCode == -5 || keyCode == 53) {
                        sc.changeSceneState(sc.state, (byte)0);
                    }
                    break;
                }
                case 21: {
                    GameMenuScreen sc = this;
                    if (keyCode == -5 || keyCode == 53) {
                        if (sc.counter < sc.tileCache[sc.bannerX].length - 2) {
                            sc.counter += 2;
                            sc.pendingKey = sc.counter / 2;
                        } else if (sc.bannerX < sc.tileCache.length - 1) {
                            sc.bannerX++;
                            sc.counter = sc.pendingKey = 0;
                        } else {
                            // The event is closed here. A remaining count at or below zero is set
                            // to -1, and done is set only once stage has passed 1. activeEvent
                            // must still be non-null at this point; it is cleared to null
                            // afterwards.
                            if (sc.game2.activeEvent.remaining <= 0) {
                                sc.game2.activeEvent.remaining = -1;
                            }
                            if (sc.game2.activeEvent.stage > 1) {
                                sc.game2.activeEvent.done = true;
                            }
                            sc.game2.activeEvent = null;
                            sc.changeState(sc.state, (byte)0);
                        }
                    }
                    break;
                }
                case 22: {
                    Scene sc = this;
                    if (keyCode == -5 || keyCode == 53) {
                        if (sc.counter < sc.tileCache[sc.bannerX].length - 2) {
                            sc.counter += 2;
                            sc.pendingKey = sc.counter / 2;
                        } else if (sc.bannerX < sc.tileCache.length - 1) {
                            sc.bannerX++;
                            sc.counter = sc.pendingKey = 0;
                        } else {
                            sc.changeSceneState(sc.state, (byte)24);
                        }
                    }
                    break;
                }
                case 23: {
                    GameMenuScreen sc = this;
                    if (keyCode == -5 || keyCode == 53) {
                        if (sc.counter < sc.tileCache[sc.bannerX].length - 2) {
                            sc.counter += 2;
                            sc.pendingKey = sc.counter / 2;
                        } else if (sc.bannerX < sc.tileCache.length - 1) {
                            sc.bannerX++;
                            sc.counter = sc.pendingKey = 0;
                        } else {
                            // The loot state is reset before focusedMover is cleared. The other
                            // order would throw on the null reference.
                            sc.game2.focusedMover.lootState = -1;
                            sc.game2.focusedMover = null;
                            sc.changeState(sc.state, (byte)0);
                        }
                    }
                    break;
                }
                case 24: {
                    GameMenuScreen sc = this;
                    if (keyCode == -7) {
                        // There is one page for the title plus one page per line in the chest's
                        // start..end range. For example, start 3 and end 5 give 5 - 3 + 2 = 4
                        // pages: the title and lines 0..2 after the offset.
                        sc.initTextPages(Chest.endIndex[sc.game2.focusedMover.chestId] - Chest.startIndex[sc.game2.focusedMover.chestId] + 2);
                        int offset;
                        // A negative textBase means the chest's lines start at the first entry of
                        // dialogLines. Otherwise they start at textOffset - textBase.
                        if (Chest.textBase[sc.game2.focusedMover.chestId] >= 0) {
                            offset = Chest.textOffset[sc.game2.focusedMover.chestId] - Chest.textBase[sc.game2.focusedMover.chestId];
                        } else {
                            offset = 0;
                        }
                        for (int page = 0; page < sc.tileCache.length; page++) {
                            if (page == 0) {
                                sc.setTextPage(Chest.titles[sc.game2.focusedMover.chestId], page, 240);
                            } else {
                                sc.setTextPage(sc.game2.focusedMover.dialogLines[page - 1 + offset], page, 240);
                            }
                        }
                        sc.changeState(sc.state, (byte)23);
                    } else if (keyCode == 50) {
                        // Only two banner options exist. Adding 1 or 3 and taking mod 2 both flip
                        // 0 and 1, so up and down have the same effect.
                        sc.bannerX = (sc.bannerX + 1) % 2;
                        sc.banner.setFrame(sc.bannerX);
                    } else if (keyCode == 56) {
                        sc.bannerX = (sc.bannerX + 3) % 2;
                        sc.banner.setFrame(sc.bannerX);
                    } else if (keyCode == -5 || keyCode == 53) {
                        if (sc.bannerX == 0) {
                            // buy
                            byte id = Chest.tableIndex[sc.game2.focusedMover.chestId];
                            GameMenuScreen sc2 = sc;

                            int k = ItemTable.entries[id].length;
                            sc2.itemList.removeAllElements();
                            for (int i = 0; i < k; i++) {
                                Item item = new Item(ItemTable.entries[id][i]);
                                sc2.itemList.addElement(item);
                            }
                            sc.commandBar.setFrame(4);
                            sc.changeState(sc.state, (byte)25);
                        } else if (sc.bannerX == 1) {
                            sc.commandBar.setFrame(5);
                            sc.filterByCategory((byte)5);
                            sc.changeState(sc.state, (byte)26);
                        }
                    }
                    break;
                }
                case 25: {
                    GameMenuScreen sc = this;
                    switch (keyCode) {
                        case -7:
                            // sceneCount is non-zero while a message is showing. In that time most
                            // keys are ignored, and fire only clears the message by setting
                            // sceneCount to 0.
                            if (sc.sceneCount == 0) {
                                sc.initTextPages(Chest.endIndex[sc.game2.focusedMover.chestId] - Chest.startIndex[sc.game2.focusedMover.chestId] + 2);
                                int offset;
                                if (Chest.textBase[sc.game2.focusedMover.chestId] >= 0) {
                                    offset = Chest.textOffset[sc.game2.focusedMover.chestId] - Chest.textBase[sc.game2.focusedMover.chestId];
                                } else {
                                    offset = 0;
                                }
                                for (int page = 0; page < sc.tileCache.length; page++) {
                                    if (page == 0) {
                                        sc.setTextPage(Chest.titles[sc.game2.focusedMover.chestId], page, 240);
                                    } else {
                                        sc.setTextPage(sc.game2.focusedMover.dialogLines[page - 1 + offset], page, 240);
                                    }
                                }
                                sc.changeState(sc.state, (byte)23);
                            }
                            break;
                        case -6:
                        case -5:
                        case 53:
                            if (sc.sceneCount == 0) {
                                // The selected index is pendingKey * 10 + counter: pages of ten
                                // entries in two rows of five. For example, page 1, slot 7 gives
                                // index 17.
                                Item item = (Item) sc.itemList.elementAt(sc.pendingKey * 10 + sc.counter);
                                // The purchase goes through only if gold covers the price.
                                // Otherwise message 16 is shown and the gold stays as it was.
                                if (sc.game2.player.gold >= Item.prices[item.id]) {
                                    sc.game2.player.gold -= Item.prices[item.id];
                                    sc.addItem(item);
                                    sc.message = Scene.digitFrames[15];
                                    sc.sceneCount = 10;
                                    break;
                                }
                                sc.message = Scene.digitFrames[16];
                                sc.sceneCount = 10;
                                break;
                            }
                            sc.sceneCount = 0;
                            break;
                        case 48:
                            // Key 0 sets gold to a fixed large value.
                            sc.game2.player.gold = 9999999;
                            break;
                        case 50:
                            if (sc.sceneCount == 0) {
                                // Up moves back five entries across the two rows. If the cursor is
                                // in the top row (counter under 5), it crosses to the page before.
                                // It does nothing on page 0, row 0.
                                if (sc.pendingKey > 0 || sc.counter >= 5) {
                                    if (sc.counter < 5) {
                                        sc.pendingKey--;
                                    }
                                    sc.counter = (sc.counter + 5) % 10;
                                }
                                sc.selectEntry(sc.itemList, sc.pendingKey * 10 + sc.counter);
                            }
                            break;
                        case 52:
                            if (sc.sceneCount == 0) {
                                // Left moves back one entry. Going left from slot 0 wraps to slot
                                // 9 of the page before. Nothing happens at index 0.
                                if (sc.counter > 0 || sc.counter == 0 && sc.pendingKey > 0) {
                                    if (sc.counter == 0) {
                                        sc.pendingKey--;
                                    }
                                    sc.counter = (sc.counter + 9) % 10;
                                }
                                sc.selectEntry(sc.itemList, sc.pendingKey * 10 + sc.counter);
                            }
                            break;
                        case 54:
                            if (sc.sceneCount == 0) {
                                // Right moves forward one entry, but never past the last one. From
                                // slot 9 it wraps to slot 0 of the next page.
                                if (sc.pendingKey * 10 + sc.counter < sc.itemList.size() - 1) {
                                    if (sc.counter == 9) {
                                        sc.pendingKey++;
                                    }
                                    sc.counter = (sc.counter + 11) % 10;
                                }
                                sc.selectEntry(sc.itemList, sc.pendingKey * 10 + sc.counter);
                            }
                            break;
                        case 56:
                            if (sc.sceneCount == 0) {
                                // Down moves forward five entries, but only if at least five more
                                // entries exist after the cursor. From the bottom row it crosses
                                // to the next page.
                                if (sc.pendingKey * 10 + sc.counter < sc.itemList.size() - 5) {
                                    if (sc.counter >= 5) {
                                        sc.pendingKey++;
                                    }
                                    sc.counter = (sc.counter + 15) % 10;
                                }
                                sc.selectEntry(sc.itemList, sc.pendingKey * 10 + sc.counter);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 26:
                    processSellInput();
                    break;
                case 27: {
                    GameMenuScreen sc = this;
                    switch (sc.keyCode) {
                    case -7:
                        sc.changeState(sc.state, (byte)0);
                        break;
                    case 50:        // up
                        // There are five menu options. Adding 4 or 6 and taking mod 5 moves up or
                        // down one with wraparound, for example 0 up gives 4.
                        sc.bannerX = (sc.bannerX + 4) % 5;
                        break;
                    case 56:        // down
                        sc.bannerX = (sc.bannerX + 6) % 5;
                        break;
                    case -5:
                    case 53:        // enter
                        // The chosen option is saved in rowHeight before bannerX is reused by the
                        // sub-screen.
                        sc.rowHeight = sc.bannerX;
                        // The menu sprite is loaded lazily the first time an option is entered,
                        // then reused.
                        if (sc.mainMenu == null) {
                            sc.mainMenu = Scene.loadSprite("/menu", 1);
                            sc.mainMenu.setPosition(120, 160);
                        }
                        if (sc.bannerX == 0) {
                            sc.mainMenu.setFrame(0);
                            sc.changeState(sc.state, (byte)28);
                        } else if (sc.bannerX == 1) {
                            sc.mainMenu.setFrame(1);
                            sc.changeState(sc.state, (byte)29);
                        } else if (sc.bannerX == 2) {
                            sc.mainMenu.setFrame(2);
                            sc.changeState(sc.state, (byte)30);
                        } else if (sc.bannerX == 3) {
                            sc.mainMenu.setFrame(3);
                            sc.changeState(sc.state, (byte)31);
                        } else if (sc.bannerX == 4) {
                            // The system option (4) resets layer and sceneCount, so the sub-menu
                            // starts with no message showing.
                            sc.layer = 0;
                            sc.sceneCount = 0;
                            sc.mainMenu.setFrame(4);
                            sc.changeState(sc.state, (byte)32);
                        }
                        break;
                    }
                    break;
                }
                case 28: {
                    Scene sc = this;
                    if (sc.keyCode == -7) {
                        sc.changeSceneState(sc.state, (byte)98);
                    }
                    break;
                }
                case 29: {
                    GameMenuScreen sc = this;
                    if (sc.keyCode == -7) {
                        sc.changeState(sc.state, (byte)98);
                    } else if (sc.keyCode == -6 || sc.keyCode == -5 || sc.keyCode == 53) {
                        if (sc.bannerX == 0) {
                            sc.filterByCategory((byte)0);
                        } else if (sc.bannerX == 1) {
                            sc.filterByCategory((byte)2);
                        } else if (sc.bannerX == 2) {
                            sc.filterByCategory((byte)1);
                        }
                        // sceneCount stores the equipment slot being edited (0, 1 or 2) for state
                        // 33, not a message timer. Note the column order: bannerX 1 maps to
                        // category 2 and the tertiary slot.
                        sc.sceneCount = sc.bannerX;
                        sc.commandBar.setFrame(10);
                        sc.changeState(sc.state, (byte)33);
                    } else if (sc.keyCode == 52 || sc.keyCode == 54) {
                        if (sc.keyCode == 52) {
                            sc.bannerX = (sc.bannerX + 2) % 3;
                        } else {
                            sc.bannerX = (sc.bannerX + 4) % 3;
                        }
                        // Old stat bonuses are cleared before the newly focused slot's item is
                        // shown. An empty slot then shows no bonus.
                        sc.statBonuses = null;
                        if (sc.bannerX == 0) {
                            if (sc.game2.player.primaryItem != null) {
                                sc.showInfo(Item.templates[sc.game2.player.primaryItem.id]);
                            }
                        } else if (sc.bannerX == 1) {
                            if (sc.game2.player.tertiaryItem != null) {
                                sc.showInfo(Item.templates[sc.game2.player.tertiaryItem.id]);
                            }
                        } else if (sc.bannerX == 2) {
                            if (sc.game2.player.secondaryItem != null) {
                                sc.showInfo(Item.templates[sc.game2.player.secondaryItem.id]);
                            }
                        }
                    }
                    break;
                }
                case 30: {
                    GameMenuScreen sc = this;
                    switch (keyCode) {
                        case -7:
                            if (sc.sceneCount == 0) {
                                sc.changeState(sc.state, (byte)98);
                            }
                            break menu;
                        case -5:
                        case 53:
                            // Use item: types 0..2 restore hp and mp, capped at their maximums.
                            // Types 11..19 apply their stats. Either way one of the item is
                            // removed.
                            if (sc.sceneCount == 0 && sc.inventoryItems.size() > 0) {
                                Item item = (Item) Scene.app.menuScreen.inventoryItems.elementAt(sc.pendingKey * 10 + sc.counter);
                                if (Item.types[item.id] >= 0 && Item.types[item.id] <= 2) {
                                    // If the last entry is being used up entirely, the cursor
                                    // first steps back one, so it stays on an entry that still
                                    // exists after removal.
                                    if (sc.pendingKey * 10 + sc.counter == sc.inventoryItems.size() - 1 && item.count == 1
                                            && (sc.counter > 0 || sc.counter == 0 && sc.pendingKey > 0)) {
                                        if (sc.counter == 0) {
                                            sc.pendingKey--;
                                        }
                                        sc.counter = (sc.counter + 9) % 10;
                                    }
                                    sc.game2.player.hp += Item.hpBonus[item.id];
                                    sc.game2.player.mp += Item.mpBonus[item.id];
                                    if (sc.game2.player.hp > sc.game2.player.maxHp) {
                                        sc.game2.player.hp = sc.game2.player.maxHp;
                                    }
                                    if (sc.game2.player.mp > sc.game2.player.maxMp) {
                                        sc.game2.player.mp = sc.game2.player.maxMp;
                                    }
                                    Scene.removeItem(item);
                                    // The count is read after removeItem. A count of 1 is taken to
                                    // mean the entry left the list, so the selection display is
                                    // refreshed.
                                    if (item.count == 1) {
                                        sc.selectEntry(sc.inventoryItems, sc.pendingKey * 10 + sc.counter);
                                    }
                                    sc.sceneCount = 10;
                                    sc.message = Scene.digitFrames[31];
                                } else if (Item.types[item.id] >= 11 && Item.types[item.id] <= 19) {
                                    if (sc.pendingKey * 10 + sc.counter == sc.inventoryItems.size() - 1 && item.count == 1
                                            && (sc.counter > 0 || sc.counter == 0 && sc.pendingKey > 0)) {
                                        if (sc.counter == 0) {
                                            sc.pendingKey--;
                                        }
                                        sc.counter = (sc.counter + 9) % 10;
                                    }
                                    Scene.addItemStats(item);
                                    Scene.removeItem(item);
                                    if (item.count == 1) {
                                        sc.selectEntry(sc.inventoryItems, sc.pendingKey * 10 + sc.counter);
                                    }
                                    sc.sceneCount = 10;
                                    sc.message = Scene.digitFrames[32];
                                }
                            }
                            break menu;
                        case 50:
                            if (sc.sceneCount == 0) {
                                if (sc.pendingKey > 0 || sc.counter >= 5) {
                                    if (sc.counter < 5) {
                                        sc.pendingKey--;
                                    }
                                    sc.counter = (sc.counter + 5) % 10;
                                }
                                sc.selectEntry(sc.inventoryItems, sc.pendingKey * 10 + sc.counter);
                            }
                            break menu;
                        case 52:
                            // Plain break means a move was made, and the shared selectEntry after
                            // the switch runs. break menu leaves without refreshing.
                            if (sc.sceneCount == 0 && (sc.counter > 0 || sc.counter == 0 && sc.pendingKey > 0)) {
                                if (sc.counter == 0) {
                                    sc.pendingKey--;
                                }
                                sc.counter = (sc.counter + 9) % 10;
                                break;
                            }
                            break menu;
                        case 54:
                            if (sc.sceneCount == 0 && sc.pendingKey * 10 + sc.counter < sc.inventoryItems.size() - 1) {
                                if (sc.counter == 9) {
                                    sc.pendingKey++;
                                }
                                sc.counter = (sc.counter + 11) % 10;
                                break;
                            }
                            break menu;
                        case 56:
                            if (sc.sceneCount == 0) {
                                if (sc.pendingKey * 10 + sc.counter < sc.inventoryItems.size() - 5) {
                                    if (sc.counter >= 5) {
                                        sc.pendingKey++;
                                    }
                                    sc.counter = (sc.counter + 15) % 10;
                                }
                                break;
                            }
                            break menu;
                        default:
                            break menu;
                    }
                    sc.selectEntry(sc.inventoryItems, sc.pendingKey * 10 + sc.counter);
                    break;
                }
                case 31: {
                    GameMenuScreen sc = this;
                    switch (sc.keyCode) {
                    case -7:
                        sc.changeState(sc.state, (byte)98);
                        break;
                    case 50:        // up
                        if (sc.dialogs.size() > 0) {
                            if (sc.bannerX > 0) {
                                sc.bannerX--;
                            }
                            // Index 0 is the active Scene.dialog. Indexes from 1 up map to
                            // dialogs[bannerX - 1]. This is why bannerX can reach dialogs.size().
                            if (sc.bannerX == 0) {
                                sc.showInfo(Scene.dialog.items[Scene.dialog.slots[Scene.dialog.step].itemId]);
                            } else {
                                Dialog entry = (Dialog) sc.dialogs.elementAt(sc.bannerX - 1);
                                sc.showInfo(entry.items[entry.slots[entry.step].itemId]);
                            }
                        }
                        break;
                    case 56:        // down
                        if (sc.dialogs.size() > 0) {
                            if (sc.bannerX < sc.dialogs.size()) {
                                sc.bannerX++;
                            }
                            if (sc.bannerX == 0) {
                                sc.showInfo(Scene.dialog.items[Scene.dialog.slots[Scene.dialog.step].itemId]);
                            } else {
                                Dialog entry = (Dialog) sc.dialogs.elementAt(sc.bannerX - 1);
                                sc.showInfo(entry.items[entry.slots[entry.step].itemId]);
                            }
                        }
                        break;
                    }
                    break;
                }
                case 32: {
                    GameMenuScreen sc = this;
                    System.out.println("sdfsf" + sc.bannerX);
                    switch (sc.keyCode) {
                        case 50:
                            if (sc.sceneCount == 0) {
                                // There are four save-menu options. Adding 3 or 5 and taking mod 4
                                // steps one with wraparound.
                                sc.bannerX = (sc.bannerX + 3) % 4;
                                sc.mainMenu.setFrame(sc.bannerX);
                            }
                            break;

                        case 53:
                        case -5:
                            if (sc.sceneCount == 0) {
                                // The option is saved in layer for the states that follow.
                                sc.layer = (byte)sc.bannerX;
                                if (sc.bannerX == 0) {
                                    // Loading needs an existing save. Without one, message 39 is
                                    // shown in place of the state change.
                                    if (SaveData.hasSave()) {
                                        sc.changeState(sc.state, (byte)38);
                                    } else {
                                        sc.message = Scene.digitFrames[39];
                                        sc.sceneCount = 10;
                                    }
                                } else if (sc.bannerX == 1) {
                                    sc.changeState(sc.state, (byte)35);
                                } else if (sc.bannerX == 2) {
                                    sc.changeState(sc.state, (byte)36);
                                } else if (sc.bannerX == 3) {
                                    sc.changeState(sc.state, (byte)44);
                                }
                            }
                            break;

                        case -7:
                            if (sc.sceneCount == 0) {
                                sc.changeState(sc.state, (byte)0);
                            }
                            break;
                        case 56:
                            if (sc.sceneCount == 0) {
                                sc.bannerX = (sc.bannerX + 5) % 4;
                                sc.mainMenu.setFrame(sc.bannerX);
                            }
                            break;
                    }
                    break;
                }
                case 33: {
                    GameMenuScreen sc = this;
                    GameMenuScreen sc2 = sc;
                    switch (keyCode) {
                    case -7: {
                        sc2.commandBar.setFrame(1);
                        sc2.changeState(sc2.state, (byte)29);
                        break;
                    }
                    case 53:
                    case -5: {
                        if (sc2.itemList.size() > 0) {
                            if (sc2.sceneCount == 0) {
                                // Equip: any item already in the chosen slot has its stats taken
                                // off and is returned to the inventory before the new one goes in.
                                // The id must be 0 or more for the swap to count.
                                if (sc2.game2.player.primaryItem != null && sc2.game2.player.primaryItemId >= 0) {
                                    Scene.removeItemStats(sc2.game2.player.primaryItem);
                                    sc2.addItem(sc2.game2.player.primaryItem);
                                    sc2.addVisibleItem(sc2.game2.player.primaryItem);
                                }
                            } else if (sc2.sceneCount == 1) {
                                if (sc2.game2.player.tertiaryItem != null && sc2.game2.player.tertiaryItemId >= 0) {
                                    Scene.removeItemStats(sc2.game2.player.tertiaryItem);
                                    sc2.addItem(sc2.game2.player.tertiaryItem);
                                    sc2.addVisibleItem(sc2.game2.player.tertiaryItem);
                                }
                            } else if (sc2.sceneCount == 2 && sc2.game2.player.secondaryItem != null && sc2.game2.player.secondaryItemId >= 0) {
                                Scene.removeItemStats(sc2.game2.player.secondaryItem);
                                sc2.addItem(sc2.game2.player.secondaryItem);
                                sc2.addVisibleItem(sc2.game2.player.secondaryItem);
                            }
                            // The item is read from itemList after the old item was added back.
                            // The cursor index therefore refers to the list as it was then.
                            Item select = (Item) sc2.itemList.elementAt(sc2.pendingKey * 10 + sc2.counter);
                            Scene.addItemStats(select);
                            if (sc2.sceneCount == 0) {
                                sc2.game2.player.primaryItem = select;
                                sc2.game2.player.primaryItemId = select.id;
                            } else if (sc2.sceneCount == 1) {
                                sc2.game2.player.tertiaryItem = select;
                                sc2.game2.player.tertiaryItemId = select.id;
                            } else if (sc2.sceneCount == 2) {
                                sc2.game2.player.secondaryItem = select;
                                sc2.game2.player.secondaryItemId = select.id;
                            }
                            Scene.removeItem(select);
                            // keep the cursor inside the shortened list
                            if (sc2.itemList.size() > 0 && sc2.pendingKey * 10 + sc2.counter >= sc2.itemList.size()) {
                                if (sc2.counter == 0) {
                                    sc2.pendingKey--;
                                }
                                sc2.counter = (sc2.counter + 9) % 10;
                            }
                            sc2.selectEntry(sc2.itemList, sc2.pendingKey * 10 + sc2.counter);
                        }
                        break;
                    }
                    case 50: {
                        if (sc2.pendingKey > 0 || sc2.counter >= 5) {
                            if (sc2.counter < 5) {
                                sc2.pendingKey--;
                            }
                            sc2.counter = (sc2.counter + 5) % 10;
                        }
                        sc2.selectEntry(sc2.itemList, sc2.pendingKey * 10 + sc2.counter);
                        break;
                    }
                    case 52: {
                        if (sc2.counter > 0 || sc2.counter == 0 && sc2.pendingKey > 0) {
                            if (sc2.counter == 0) {
                                sc2.pendingKey--;
                            }
                            sc2.counter = (sc2.counter + 9) % 10;
                        }
                        sc2.selectEntry(sc2.itemList, sc2.pendingKey * 10 + sc2.counter);
                        break;
                    }
                    case 54: {
                        if (sc2.pendingKey * 10 + sc2.counter < sc2.itemList.size() - 1) {
                            if (sc2.counter == 9) {
                                sc2.pendingKey++;
                            }
                            sc2.counter = (sc2.counter + 11) % 10;
                        }
                        sc2.selectEntry(sc2.itemList, sc2.pendingKey * 10 + sc2.counter);
                        break;
                    }
                    case 56: {
                        if (sc2.pendingKey * 10 + sc2.counter < sc2.itemList.size() - 5) {
                            if (sc2.counter >= 5) {
                                sc2.pendingKey++;
                            }
                            sc2.counter = (sc2.counter + 15) % 10;
                        }
                        sc2.selectEntry(sc2.itemList, sc2.pendingKey * 10 + sc2.counter);
                        break;
                    }
                    }
                    break;
                }
                case 34: {
                    GameMenuScreen w = this;
                    switch (w.keyCode) {
                        case -7:
                            w.mainMenu.setFrame(3);
                            w.changeState(w.state, (byte)32);
                            break;
                        case -6:
                            w.changeState(w.state, (byte)102);
                            break;
                    }
                    break;
                }
                case 35:
                    toggleMenu();
                    break;
                case 36:
                    scrollCursor();
                    break;
                case 37: {
                    GameMenuScreen w = this;
                    switch (w.keyCode) {
                        case -6: {
                            // This confirm fully restores hp and mp and then clears the saved
                            // game.
                            w.game2.player.hp = w.game2.player.maxHp;
                            w.game2.player.mp = w.game2.player.maxMp;
                            SaveData.clearSave();
                            w.message = Scene.digitFrames[38];
                            w.sceneCount = 10;
                            break;
                        }
                        case -7:
                            w.changeState(w.state, (byte)0);
                            break;
                    }
                    break;
                }
                case 38: {
                    GameMenuScreen w = this;
                    switch (w.keyCode) {
                        case -7:
                            w.mainMenu.setFrame(0);
                            w.changeState(w.state, (byte)32);
                            break;
                        case -6:
                            w.changeState(w.state, (byte)103);
                            break;
                    }
                    break;
                }
                case 40: {
                    GameMenuScreen w = this;
                    switch (w.keyCode) {
                        case 52: {
                            if (w.scrollX > 0) {
                                // The map view scrolls by 15 pixels per key. It is held within
                                // 0..mapWidth-240 and 0..mapHeight-320, the size of the view.
                                w.scrollX -= 15;
                                if (w.scrollX < 0) {
                                    w.scrollX = 0;
                                }
                            }
                            w.detailMenu.setPosition(-w.scrollX, -w.scrollY);
                            break;
                        }
                        case 54: {
                            if (w.scrollX < w.mapWidth - 240) {
                                w.scrollX += 15;
                                if (w.scrollX > w.mapWidth - 240) {
                                    w.scrollX = w.mapWidth - 240;
                                }
                            }
                            w.detailMenu.setPosition(-w.scrollX, -w.scrollY);
                            break;
                        }
                        case 50: {
                            if (w.scrollY > 0) {
                                w.scrollY -= 15;
                                if (w.scrollY < 0) {
                                    w.scrollY = 0;
                                }
                            }
                            w.detailMenu.setPosition(-w.scrollX, -w.scrollY);
                            break;
                        }
                        case 56: {
                            if (w.scrollY < w.mapHeight - 320) {
                                w.scrollY += 15;
                                if (w.scrollY > w.mapHeight - 320) {
                                    w.scrollY = w.mapHeight - 320;
                                }
                            }
                            w.detailMenu.setPosition(-w.scrollX, -w.scrollY);
                            break;
                        }
                        case -7:
                        case 48:
                            w.changeState(w.state, (byte)0);
                            break;
                    }
                    break;
                }
                case 44: {
                    Scene sc = this;
                    // Navigator takes raw keys until isReady reports that its entry is finished,
                    // then the screen moves to state 34.
                    Navigator nav = Navigator.getInstance();
                    int keyCode = sc.keyCode;

                    nav.navigate(keyCode);
                    if (Navigator.getInstance().isReady()) {
                        sc.changeSceneState(sc.state, (byte)34);
                    }
                    break;
                }
                case 98: {
                    GameMenuScreen sc = this;
                    switch (keyCode) {
                        case -7:
                            sc.changeState(sc.state, (byte)0);
                            break;
                        case 52: {
                            int frame2;
                            // The command bar cycles through frames 0..3 with wraparound. Frame 0
                            // shows no preview. Frames 1 to 3 preview equipment, the inventory and
                            // the active dialog item.
                            if ((frame2 = sc.commandBar.getFrame()) > 0) {
                                --frame2;
                                sc.commandBar.setFrame(frame2);
                            } else {
                                frame2 = 3;
                                sc.commandBar.setFrame(3);
                            }
                            if (frame2 != 0) {
                                if (frame2 == 1) {
                                    if (sc.game2.player.primaryItem != null) {
                                        sc.showInfo(Item.templates[sc.game2.player.primaryItem.id]);
                                    }
                                } else if (frame2 == 2) {
                                    // This index uses pages of 5, not the 10 used by the item
                                    // lists.
                                    sc.selectEntry(sc.inventoryItems, sc.pendingKey * 5 + sc.counter);
                                } else if (frame2 == 3 && Scene.dialog.slots[Scene.dialog.step].kind == 11) {
                                    sc.showInfo(Scene.dialog.items[Scene.dialog.slots[Scene.dialog.step].itemId]);
                                }
                            }
                            break;
                        }
                        case 53: {
                            int compareTo;
                            // Frames 1 to 3 open the matching sub-screen (29, 30, 31) with the bar
                            // index reset. Frame 0 does nothing.
                            if ((compareTo = sc.commandBar.getFrame()) != 0) {
                                if (compareTo == 1) {
                                    sc.commandBar.setIndex(0);
                                    sc.changeState(sc.state, (byte)29);
                                } else if (compareTo == 2) {
                                    sc.commandBar.setIndex(0);
                                    sc.changeState(sc.state, (byte)30);
                                } else if (compareTo == 3) {
                                    sc.commandBar.setIndex(0);
                                    sc.changeState(sc.state, (byte)31);
                                }
                            }
                            break;
                        }
                        case 54: {
                            int frame1;
                            if ((frame1 = sc.commandBar.getFrame()) < 3) {
                                ++frame1;
                                sc.commandBar.setFrame(frame1);
                            } else {
                                frame1 = 0;
                                sc.commandBar.setFrame(0);
                            }
                            if (frame1 != 0) {
                                if (frame1 == 1) {
                                    if (sc.game2.player.primaryItem != null) {
                                        sc.showInfo(Item.templates[sc.game2.player.primaryItem.id]);
                                    }
                                } else if (frame1 == 2) {
                                    sc.selectEntry(sc.inventoryItems, sc.pendingKey * 5 + sc.counter);
                                } else if (frame1 == 3 && Scene.dialog.slots[Scene.dialog.step].kind == 11) {
                                    sc.showInfo(Scene.dialog.items[Scene.dialog.slots[Scene.dialog.step].itemId]);
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
                case 99: {
                    GameMenuScreen sc = this;
                    switch (keyCode) {
                        case 48:
                            // Revive: hp and mp are restored and the player is stopped. If hidden,
                            // the player is shown again with the camera re-centred at the saved
                            // position. The mode follows Scene.direction, 1 or 2.
                            sc.game2.player.hp = sc.game2.player.maxHp;
                            sc.game2.player.mp = sc.game2.player.maxMp;
                            sc.game2.player.inMotion = false;
                            sc.game2.player.setAction((byte)0);
                            if (!sc.game2.player.visible) {
                                sc.game2.centerCameraOn(Scene.holdTimer, Scene.lastIndex);
                                sc.game2.player.visible = true;
                                if (Scene.direction == 1) {
                                    sc.game2.player.setMode(Constants.MODE_A);
                                } else if (Scene.direction == 2) {
                                    sc.game2.player.setMode(Constants.MODE_B);
                                }
                            }
                            sc.changeState(sc.state, (byte)0);
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // Cleared every frame, so a key is consumed even when no state handled it.
        keyCode = -99;
    }
}
