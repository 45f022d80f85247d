package unnamed;
import java.util.Vector;

// Menu screens of the game: touch regions, per-screen setup and sprite loading
public final class GameMenuScreen extends BaseScreen {

    public byte menuPhase = 0;
    public GameWorld gameWorld;

    // UI assets
    public Sprite statusPanel;
    private Sprite statusTable;
    public Sprite mainMenu;
    public Sprite rightMenu;
    private Sprite mapPanel;
    private Sprite displayPanel;
    private Sprite footerPanel;

    public Vector commandList = new Vector();
    public Vector itemCommands = new Vector();
    public Vector categoryCommands = new Vector();

    // Map view scrolling/centering state
    private int mapScrollX;
    private int mapScrollY;
    private int mapCenterX;
    private int mapCenterY;
    private int mapPixelW;
    private int mapPixelH;

    public int menuFocus = 0;
    private 对话 dialogRef;
    private Vector commandHistory = new Vector();
    private Vector[] itemLists = new Vector[4];
    private Vector[] itemCounts = new Vector[4];
    private Vector activeItemList = new Vector();
    public Vector tempSkills = new Vector();
    public Vector equipmentSlots = new Vector();

    public GameMenuScreen() {
        // -99 marks that no menu state has been set yet.
        menuState = -99;
        keyState = 0;
        // The four item lists and their count lists are built in pairs; index i of one goes with
        // index i of the other.
        itemLists = new Vector[4];
        itemCounts = new Vector[4];
        for (int i = 0; i < 4; ++i) {
            itemLists[i] = new Vector();
            itemCounts[i] = new Vector();
        }
    }

    // Sets up the touch regions of the given screen
    public final void onKeyDown(byte keyAction) {
        switch (keyAction) {
            case 0:
                engine.regionArray = null;
                engine.regionArray = new Region[8];
                engine.regionArray[0] = new Region(0, 290, 40, 20);
                engine.regionArray[1] = new Region(200, 290, 40, 20);
                engine.regionArray[2] = new Region(0, 0, 80, 80);
                engine.regionArray[3] = new Region(80, 0, 80, 80);
                engine.regionArray[4] = new Region(160, 0, 80, 80);
                engine.regionArray[5] = new Region(0, 80, 120, 160);
                engine.regionArray[6] = new Region(120, 80, 120, 160);
                engine.regionArray[7] = new Region(66, 290, 22, 22);
                return;
            case 5:
                engine.regionArray = null;
                engine.regionArray = new Region[1];
                engine.regionArray[0] = new Region(0, 260, 240, 60);
                return;
            case 27:
                engine.regionArray = null;
                engine.regionArray = new Region[6];
                engine.regionArray[0] = new Region(200, 290, 40, 30);
                engine.regionArray[1] = new Region(0, 78, 60, 22);
                engine.regionArray[2] = new Region(0, 117, 78, 16);
                engine.regionArray[3] = new Region(0, 140, 78, 16);
                engine.regionArray[4] = new Region(0, 163, 78, 16);
                engine.regionArray[5] = new Region(0, 186, 78, 16);
                return;
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 38:
            case 98:
                engine.regionArray = null;
                engine.regionArray = new Region[2];
                engine.regionArray[0] = new Region(0, 290, 40, 30);
                engine.regionArray[1] = new Region(200, 290, 40, 30);
                return;
            case 40:
                engine.regionArray = null;
                engine.regionArray = new Region[1];
                engine.regionArray[0] = new Region(200, 290, 40, 30);
                return;
            case 44:
                engine.regionArray = null;
                engine.regionArray = new Region[2];
                engine.regionArray[0] = new Region(0, 290, 40, 20);
                engine.regionArray[1] = new Region(200, 290, 40, 20);
                break;
            default:
                break;
        }
    }

    // Resets the state of the given screen when it is entered
    public final void onKeyUp(byte commandId) {
        // The touch regions are set up before the state is reset, so every screen handled here
        // also gets its regions from onKeyDown.
        this.onKeyDown(commandId);
        switch (commandId) {
            case 0:
                this.cursor = 0;
                this.column = 0;
                this.row = 0;
                if (engine.needsRebuild) {
                    engine.rebuild();
                }
                return;
            case 3:
            case 4:
            case 21:
            case 22:
            case 23:
                this.cursor = 1;
                this.column = 0;
                this.row = 0;
                return;
            case 5:
            case 19:
                this.cursor = 1;
                this.column = 0;
                this.row = 0;
                return;
            case 11:
                return;
            case 20:
                // Row holds the widest line of the text
                this.column = this.cachedWorkingTexts[0].length;
                this.row = 0;
                for (int i = 0; i < this.cachedWorkingTexts[0].length; ++i) {
                    if (TextMeasurer.get().measure(this.cachedWorkingTexts[0][i]) > this.row) {
                        this.row = TextMeasurer.get().measure(this.cachedWorkingTexts[0][i]);
                    }
                }
                this.cursor = 25;
                return;
            case 24:
                this.cursor = 0;
                return;
            case 25:
                this.displayCount = 0;
                this.cursor = 0;
                this.column = 0;
                this.row = 0;
                this.keyState = 0;
                // Row and column are both 0 here, so this always selects the first entry; the 5
                // matches a grid five entries wide.
                selectItem(this.itemCommands, this.row * 5 + this.column);
                return;
            case 26:
                this.displayCount = 0;
                this.cursor = 0;
                this.column = 0;
                this.row = 0;
                this.keyState = 0;
                // Same as above, but with a grid four entries wide, shown as row << 2.
                selectItem(this.itemCommands, (this.row << 2) + this.column);
                return;
            case 27:
                this.cursor = returnCursor;
                return;
            case 29:
                this.cursor = 0;
                this.keyState = 0;
                this.descriptionText = null;
                if (gameWorld.player.splitItem != null) {
                    setWorkingItems(Item.NAME[gameWorld.player.splitItem.itemId]);
                }
                return;
            case 30:
                this.keyState = 0;
                this.cursor = 0;
                this.column = 0;
                this.row = 0;
                this.displayCount = 0;
                selectItem(this.categoryCommands, this.row * 5 + this.column);
                return;
            case 31:
                this.cursor = 0;
                // Only a dialog node whose progressPercent is 11 swaps its tag text into the
                // description.
                if (queryDialog.advanceCount[queryDialog.currentNodeIndex].progressPercent == 11) {
                    setWorkingItems(queryDialog.tagArray[queryDialog.advanceCount[queryDialog.currentNodeIndex].selectIndex]);
                }
                return;
            case 32:
                this.cursor = resumeCursor;
                this.keyState = 0;
                return;
            case 33:
                this.keyState = 0;
                this.cursor = 0;
                this.column = 0;
                this.row = 0;
                selectItem(this.itemCommands, this.row * 5 + this.column);
                return;
            case 34:
                this.displayCount = 0;
                return;
            case 35:
                // Frame 7 of the right menu is used while the engine waits for a rebuild, frame 6
                // otherwise.
                if (!engine.needsRebuild) {
                    rightMenu.setFrame(6);
                    return;
                }
                rightMenu.setFrame(7);
                return;
            case 36:
                this.displayCount = 0;
                prepareText(1);
                this.cachedWorkingTexts[0] = TextMeasurer.get().wrap(textStrings[44], 150);
                rightMenu.setFrame(8);
                return;
            case 37:
                switchMode((byte) 0);
                // Cases that break, not return, fall through to the displayCount reset at the end
                // of the method.
                break;
            case 40: {
                // Map screen: center the view on the current location, kept inside the map
                this.displayCount = 0;
                mapPanel.setPosition(0, 0);
                int[] mapRect = mapPanel.getFrameRect(0);
                mapPixelW = mapRect[2];
                mapPixelH = mapRect[3];
                // Frame 0 of the map sprite gives the whole map size, and frame mapLocation + 1
                // gives the rectangle of the current area, so area frames are numbered from 1.
                int[] areaRect = mapPanel.getFrameRect(mapLocation + 1);
                mapCenterX = areaRect[0] + areaRect[2] / 2;
                mapCenterY = areaRect[1] + areaRect[3] / 2;
                // Centre the 240x320 view on the area: e.g. an area centre at (300, 400) gives
                // scroll (180, 240) before clamping to the map size.
                int scrollX = mapCenterX - 120;
                int scrollY = mapCenterY - 160;
                // The low clamp runs first, so a map narrower than 240 pixels ends at scroll 0 and
                // shows the left edge, never a negative scroll from the high clamp.
                if (scrollX < 0) {
                    scrollX = 0;
                } else if (scrollX > mapPixelW - 240) {
                    scrollX = mapPixelW - 240;
                }
                if (scrollY < 0) {
                    scrollY = 0;
                } else if (scrollY > mapPixelH - 320) {
                    scrollY = mapPixelH - 320;
                }
                mapScrollX = scrollX;
                mapScrollY = scrollY;
                mapPanel.setPosition(-mapScrollX, -mapScrollY);
                return;
            }
            case 44:
                LevelManager.get().enterLevel(levelIndex + 1);
                return;
            case 98:
                rightMenu.resetFrame(0);
                this.keyState = 0;
                this.cursor = 0;
                this.column = 0;
                this.row = 0;
                break;
            case 99:
            case 100:
                this.menuFocus = 17;
                // Each equipped slot is marked empty with -1; its item info is removed first, and
                // then the slot index and item reference are cleared together so the two stay in
                // step.
                this.setLevel((byte) 1);
                // Clear equipped items
                gameWorld.player.status = 0;
                if (gameWorld.player.splitIndex != -1) {
                    removeItemInfo(gameWorld.player.splitItem);
                    gameWorld.player.splitIndex = -1;
                    gameWorld.player.splitItem = null;
                }

                if (gameWorld.player.cooldownRate != -1) {
                    removeItemInfo(gameWorld.player.cooldownItem);
                    gameWorld.player.cooldownRate = -1;
                    gameWorld.player.cooldownItem = null;
                }

                if (gameWorld.player.attackRate != -1) {
                    removeItemInfo(gameWorld.player.attackItem);
                    gameWorld.player.attackRate = -1;
                    gameWorld.player.attackItem = null;
                }

                if (gameWorld.player.absorb != -1) {
                    removeItemInfo(gameWorld.player.absorbItem);
                    gameWorld.player.absorb = -1;
                    gameWorld.player.absorbItem = null;
                }

                if (gameWorld.player.critBonus != -1) {
                    removeItemInfo(gameWorld.player.critItem);
                    gameWorld.player.critBonus = -1;
                    gameWorld.player.critItem = null;
                }
                break;
            case 101:
                menuPhase = 0;
                this.menuFocus = 0;
                this.cursor = 0;
                this.column = 0;
                this.row = 0;
                if (engine.needsRebuild) {
                    engine.rebuild();
                }
                return;
            case 102:
                this.menuFocus = 0;
                // Same unequip sequence as for screens 99 and 100, but menuFocus goes to 0 and
                // this case returns on its own.
                this.setLevel((byte) 1);
                gameWorld.player.status = 0;
                if (gameWorld.player.splitIndex != -1) {
                    removeItemInfo(gameWorld.player.splitItem);
                    gameWorld.player.splitIndex = -1;
                    gameWorld.player.splitItem = null;
                }

                if (gameWorld.player.cooldownRate != -1) {
                    removeItemInfo(gameWorld.player.cooldownItem);
                    gameWorld.player.cooldownRate = -1;
                    gameWorld.player.cooldownItem = null;
                }

                if (gameWorld.player.attackRate != -1) {
                    removeItemInfo(gameWorld.player.attackItem);
                    gameWorld.player.attackRate = -1;
                    gameWorld.player.attackItem = null;
                }

                if (gameWorld.player.absorb != -1) {
                    removeItemInfo(gameWorld.player.absorbItem);
                    gameWorld.player.absorb = -1;
                    gameWorld.player.absorbItem = null;
                }

                if (gameWorld.player.critBonus != -1) {
                    removeItemInfo(gameWorld.player.critItem);
                    gameWorld.player.critBonus = -1;
                    gameWorld.player.critItem = null;
                }

                this.displayCount = 0;
                return;
            case 103:
                this.menuFocus = 0;
                return;
            case 104:
                this.menuFocus = 0;
                this.cursor = 0;
                this.column = 0;
                this.row = 0;
                if (engine.needsRebuild) {
                    engine.rebuild();
                }
                return;
            default:
                return;
        }

        this.displayCount = 0;
    }

    // Select an item entry and show its description
    private void selectItem(Vector items, int idx) {
        // An empty list leaves the last description and scroll state in place; a non-empty list
        // still needs idx to be below its size.
        if (items.size() > 0) {
            Item it = (Item) items.elementAt(idx);
            this.descriptionText = Item.NAME[it.itemId];
            int textLen = TextMeasurer.get().measure(this.descriptionText);
            // Scroll room for the description text: 240 less the bar height, the text length and a
            // fixed 176; a negative result means the text is longer than the room it has.
            this.scrollLimit = 240 - Metrics.barHeight - textLen - 176;
            this.scrollOffset = 0;
        }
    }

    private void setWorkingItems(int[] items) {
        this.descriptionText = items;
        int textLen = TextMeasurer.get().measure(this.descriptionText);
        this.scrollLimit = 240 - Metrics.barHeight - textLen - 176;
        this.scrollOffset = 0;
    }

    // Loads the assets of the screen being entered
    public final void onKeyRepeat(byte keyAction) {
        // Without a previous screen there is nothing to release, so the old id list is dropped;
        // otherwise the current ids become the list that paint checks against the new ones.
        if (this.previousStage == -1) {
            this.spriteIds = null;
        } else {
            this.spriteOffsets = null;
            this.spriteOffsets = this.spriteIds;
        }

        switch (keyAction) {
            case 0:
            case 101:
            case 104:
                displayPanel = null;
                mainMenu = null;
                rightMenu = null;
                mapPanel = null;
                footerPanel = null;
                spriteIds = new int[1];
                // Screens 0, 101 and 104 drop the menu sprites and reload the shared images; the
                // pet, effect and status sprites are loaded once and kept.
                loadImages(engine.textImages, spriteIds, "often");

                if (petSprite == null) {
                    petSprite = BaseScreen.loadSprite("/other", 100);
                }

                if (effectSprite == null) {
                    effectSprite = BaseScreen.loadSprite("/other", 95);
                }

                if (statusPanel == null) {
                    statusPanel = BaseScreen.loadSprite("/other", 98);
                }
                break;
            case 5:
                // A negative selectIndex means the dialog node has no head image, so none is
                // loaded.
                if (dialogRef.advanceCount[dialogRef.currentNodeIndex].selectIndex >= 0) {
                    this.spriteIds = new int[]{dialogRef.advanceCount[dialogRef.currentNodeIndex].selectIndex};
                    loadImages(engine.hudImages, this.spriteIds, "head");
                }
                break;
            case 24:
                if (footerPanel == null) {
                    footerPanel = BaseScreen.loadSprite("/menu", 5);
                }
                footerPanel.setFrame(0);
                break;
            case 40:
                if (displayPanel == null) {
                    displayPanel = BaseScreen.loadSprite("/menu", 4);
                }
                // Uses the centre and scroll kept by the map screen setup, so the marker sits over
                // the area only if that setup ran before this load.
                displayPanel.setPosition(mapCenterX - mapScrollX, mapCenterY - mapScrollY);
                break;
            default:
                break;
        }
        // The stage is set last, so the switch above still runs while the old stage is in place.
        this.stage = keyAction;
    }

    // Releases the images of the screen that was left
    public final void paint() {
        // Drop the ids still used by the new screen from the old list
        if (this.previousStage == -1) {
            this.spriteOffsets = null;
        } else if (this.spriteOffsets != null) {
            for (int i = 0; i < this.spriteOffsets.length; ++i) {
                // Needs spriteIds to be non-null whenever spriteOffsets is, as onKeyRepeat sets
                // them up.
                for (int j = 0; j < this.spriteIds.length; ++j) {
                    if (this.spriteOffsets[i] == this.spriteIds[j]) {
                        this.spriteOffsets[i] = -1;
                        break;
                    }
                }
            }
        }

        switch (this.previousStage) {
            case 0:
                // Leaving screen 0 releases nothing.
                return;
            case 5:
                // Leaving the dialog screen clears every head image slot.
                for (int i = 0; i < engine.hudImages.length; ++i) {
                    engine.hudImages[i] = null;
                }
                break;
            default:
                break;
        }
    }
}
