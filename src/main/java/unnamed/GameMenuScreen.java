/*
 * Runs the in-game screen as a state machine keyed by a byte. tick() updates the world and
 * executes script steps. The key and pointer handlers move cursors and switch states through
 * enter(). draw() paints the world buffer, HUD, message rows, cover effects and then a layer
 * chosen by the current state. State 1 reads the current step of currentScript and either acts at
 * once and re-enters state 1, or hands off to a wait state that advances stepIndex and returns to
 * state 1 when its condition is met. The fields menuCursor, slot, page and timer are shared by
 * every state, with a different meaning in each.
 */
package unnamed;
import java.util.Vector;

/**
 * Menu screens of the game: touch regions, per-screen setup and sprite loading.
 *
 * Menu and dialog this. handleKeyPress() routes the key held in keyCode by the current state,
 * then clears it to -99, so each key press is handled once.
 *
 * Menu and HUD overlay drawn over a GameWorld. The fixed numbers throughout assume a 240x320
 * canvas with centre (120, 160). Anchor 20 is top-left, 17 is top-centre and 3 is centre, as in
 * the MIDP Graphics constants.
 *
 * Overlay menu screen: command panel, stat gauges, equipment slots,
 * inventory grid, title band and footer bar.
 */
public final class GameMenuScreen extends Scene {

    /**
     * Selects the black cover that draw() paints over the world and HUD. 0 means no cover, 1 fills
     * the screen, 2 leaves a middle band, 3 paints two halves, and 4 paints a translucent fill
     * whose alpha comes from fadeStep. Script step type 23 sets it through state 11. Step type 24,
     * states 101 and resetState put it back to 0. handlePlayKeys ignores every key while it is
     * non-zero.
     */
    public byte coverMode = 0;
    /**
     * The world drawn beneath this overlay. Nearly every state reads world.player directly, and
     * draw() dereferences world.player even after its own null check, so the world must be
     * assigned before the first tick, draw or key event reaches this screen.
     */
    public GameWorld world;

    // UI assets
    public Sprite impactSprite;
    /**
     * Script step type 1 loads this sprite and state 2 waits until its animation reports done.
     * Step type 6 and resetState clear it. While it is non-null, draw() paints it above the cover
     * and advances it one frame on every draw.
     */
    private Sprite overlaySprite;
    /**
     * Loaded lazily from "/menu" set 1 and centred at (120, 160). In the system menu (state 32)
     * its frame equals menuCursor. The option picker of state 27 sets frames 0 to 4 to match the
     * option chosen, so the frame always tracks the highlighted entry.
     */
    public Sprite mainMenu;
    /**
     * Loaded from "/menu" set 0. In state 98 its frame, 0 to 3, is the active tab, and draw()
     * reads it back to choose the panel. Other states set other frames: 4 and 5 for shop buy and
     * sell, 6 and 7 for sound off and on, 8 for help, and 10 and 1 for the equip flow.
     */
    public Sprite menuPanel;
    /**
     * Loaded from "/menu" set 3 on key 48 during play. In initState, box 0 gives the full map size
     * and box mapId + 1 gives the current area.
     */
    private Sprite mapSprite;
    /**
     * Loaded from "/menu" set 4 and repositioned on every draw at the marker position minus the
     * scroll, so it stays on the area it points at.
     */
    private Sprite mapMarker;
    /**
     * Loaded from "/menu" set 5 for the merchant choice in state 24. Its frame is menuCursor, 0
     * for buy and 1 for sell.
     */
    private Sprite banner;

    /**
     * Queue of two-int arrays {type, value} shown as HUD rows. addMessage keeps at most five, and
     * tick drops the oldest every 20 ticks of messageTimer. Type 1 carries a coin amount, type 2
     * an item id that picks an icon row, and type 3 a fixed failure image.
     */
    public Vector messages = new Vector();
    /**
     * The list shown by the grid screens 25, 26 and 33. It holds shop stock built from a table, or
     * a filtered subset of inventory built by filterByCategory. In the filtered case it holds the
     * same Item objects as inventory, so stack counts read the same in both lists.
     */
    public Vector gridItems = new Vector();
    /**
     * Items the player owns. addItem stacks onto an existing entry with the same id, so items
     * added through it appear once per id. The HUD counts the stacks of categories 0 and 1 for the
     * potion keys.
     */
    public Vector inventory = new Vector();

    // Map view scrolling/centering state
    private int scrollX;
    /**
     * scrollX and scrollY are the map-view top-left in map pixels. initState and the arrow keys of
     * state 40 keep scrollX in [0, mapWidth - 240] and scrollY in [0, mapHeight - 320]. The map
     * sprite is drawn at the negated values. markerX and markerY are the centre of the current
     * area's box in map pixels.
     */
    private int scrollY;
    private int markerX;
    private int markerY;
    /**
     * Full map size taken from box 0 of mapSprite each time state 40 is entered. Both clamps in
     * that state depend on it.
     */
    private int mapWidth;
    private int mapHeight;

    /**
     * Shared step counter for covers and transitions. In state 11 and 12 it sizes letterbox bars
     * or the alpha of coverMode 4. States 101 to 104 use it as the band height in units of 32
     * pixels, and state 99 counts it down from 17. Each user presets it before entering the state
     * that moves it.
     */
    public int fadeStep = 0;
    /**
     * Counts 0 to 200 in tick to pace the expiry of HUD messages. Writing 1 restarts that cycle
     * after new messages arrive. States 25, 26, 29, 30 and 33 also cycle it through 0 to 3.
     */
    public int messageTimer;
    /**
     * The script being executed by state 1 and its wait states. It is chosen in tick state 0 or by
     * the fire key from Scene.mainScript, acceptedQuests or offeredQuests, and it is set to null
     * when a side script ends with step type 99.
     */
    private Counter currentScript;
    /**
     * Scratch list of the actors a script step acts on: npcs, a boss, enemies or barriers. Step
     * types 9, 16, 17, 20 and 25 rebuild it, and wait states 6, 9 and 10 read it, so it must not
     * be changed between those two points.
     */
    private Vector scriptActors = new Vector();
    /**
     * Four mover pools for step types 34 and 33: index 0 holds the player, 1 npcs, 2 bosses and 3
     * enemies. Step type 34 appends to them, step type 33 turns each mover toward its target, and
     * state 42 moves them and removes each one that arrives.
     */
    private Vector[] queuedMovers = new Vector[4];
    /**
     * Parallel to queuedMovers. Each entry is {targetX, targetY, axisOrder, speed}, taken from a
     * step's target, targetY, count and speed. axisOrder 0 moves along x first and 1 moves along y
     * first.
     */
    private Vector[] moveParams = new Vector[4];
    /**
     * Holds at most the one effect sprite loaded by step type 25. draw() paints only element 0 in
     * state 10, and that state ends the step once the sprite is done.
     */
    private Vector effects = new Vector();
    /**
     * Side scripts the player has taken on. Step type 29 moves a script here from offeredQuests,
     * and step types 96 and 99 remove it. The quest panel lists them after the main script, so
     * panel row r shows acceptedQuests[r - 1].
     */
    public Vector acceptedQuests = new Vector();
    /**
     * Side scripts loaded by step type 27 and not yet accepted. tick state 0 and the fire key both
     * check them for a step that can run.
     */
    public Vector offeredQuests = new Vector();

    /**
     * The pools are allocated again here, and each of the four indexes gets its own Vector, so no
     * two pools share a list.
     */
    public GameMenuScreen() {
        // -99 is the no-key sentinel that handleKeyPress tests and restores.
        keyCode = -99;
        messageTimer = 0;
        queuedMovers = new Vector[4];
        moveParams = new Vector[4];
        for (int i = 0; i < 4; ++i) {
            queuedMovers[i] = new Vector();
            moveParams[i] = new Vector();
        }
    }

    // Sets up the touch regions of the given screen
    public final void prepareState(byte newState) {
        // Each listed state replaces game.touchRegions with a new array. States not listed keep
        // whatever array was set before. handlePointerPress reads only the regions listed for the
        // state it is in, so the indexes here and there must stay in step.
        switch (newState) {
            case 0:
                game.touchRegions = null;
                game.touchRegions = new Region[8];
                // Regions 0 and 1 are the 40x20 boxes in the bottom-left and bottom-right corners.
                // In state 0 handlePointerPress turns them into soft keys -6 (tab screen) and -7
                // (system menu). Regions 2 to 7 split the rest of the screen into tiles, but the
                // pointer handler checks only 0 and 1.
                game.touchRegions[0] = new Region(0, 290, 40, 20);
                game.touchRegions[1] = new Region(200, 290, 40, 20);
                game.touchRegions[2] = new Region(0, 0, 80, 80);
                game.touchRegions[3] = new Region(80, 0, 80, 80);
                game.touchRegions[4] = new Region(160, 0, 80, 80);
                game.touchRegions[5] = new Region(0, 80, 120, 160);
                game.touchRegions[6] = new Region(120, 80, 120, 160);
                game.touchRegions[7] = new Region(66, 290, 22, 22);
                return;
            case 5:
                game.touchRegions = null;
                game.touchRegions = new Region[1];
                // A 240x60 strip covering the bottom 60 pixels, where the dialog box sits. A tap
                // there is sent as fire key 53, which pages the dialog.
                game.touchRegions[0] = new Region(0, 260, 240, 60);
                return;
            case 27:
                game.touchRegions = null;
                game.touchRegions = new Region[6];
                // Region 0 is the bottom-right corner, 40x30, sent as key -7 to leave the option
                // picker. Regions 1 to 5 are rows on the left edge, 23 pixels apart from y 117,
                // and handlePointerPress does not check them.
                game.touchRegions[0] = new Region(200, 290, 40, 30);
                game.touchRegions[1] = new Region(0, 78, 60, 22);
                game.touchRegions[2] = new Region(0, 117, 78, 16);
                game.touchRegions[3] = new Region(0, 140, 78, 16);
                game.touchRegions[4] = new Region(0, 163, 78, 16);
                game.touchRegions[5] = new Region(0, 186, 78, 16);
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
                game.touchRegions = null;
                game.touchRegions = new Region[2];
                // The same two bottom corners, 40x30, serve every panel and confirm screen listed
                // above. Left is sent as -6 and right as -7.
                game.touchRegions[0] = new Region(0, 290, 40, 30);
                game.touchRegions[1] = new Region(200, 290, 40, 30);
                return;
            case 40:
                game.touchRegions = null;
                game.touchRegions = new Region[1];
                // The map view needs only the bottom-right corner, which is sent as -7 to leave
                // the map.
                game.touchRegions[0] = new Region(200, 290, 40, 30);
                return;
            case 44:
                game.touchRegions = null;
                // Navigator screen: the two soft-key corners, 20 pixels tall as in play.
                game.touchRegions = new Region[2];
                game.touchRegions[0] = new Region(0, 290, 40, 20);
                game.touchRegions[1] = new Region(200, 290, 40, 20);
                break;
            default:
                break;
        }
    }

    // Resets the state of the given screen when it is entered
    public final void initState(byte newState) {
        // The touch regions are set up before the state is reset, so every screen handled here
        // also gets its regions from prepareState.
        this.prepareState(newState);
        // Most cases return directly and so skip the timer reset at the end of the method. Only
        // states 37, 98, 99 and 100 leave by break and reach it.
        switch (newState) {
            case 0:
                // menuCursor, slot and page are zeroed so that the next menu opened from play
                // starts at its first entry.
                this.menuCursor = 0;
                this.slot = 0;
                this.page = 0;
                // Music is restarted only when the player has it enabled, matching the toggle in
                // handleSoundKeys.
                if (game.musicEnabled) {
                    game.startMusic();
                }
                return;
            case 3:
            case 4:
            case 21:
            case 22:
            case 23:
                // The text states start menuCursor at 1 because textPages[0] holds the speaker
                // name, which drawFooter and state 5 draw as a caption, while the body pages start
                // at index 1. In states 3 and 4 it doubles as the tick counter, so state 4 counts
                // 1 to 15 before it ends.
                this.menuCursor = 1;
                this.slot = 0;
                this.page = 0;
                return;
            case 5:
            case 19:
                // The same start point serves the script dialog (5) and plain text (19), so paging
                // begins on the first body page with slot and page at row 0.
                this.menuCursor = 1;
                this.slot = 0;
                this.page = 0;
                return;
            case 11:
                // State 11 keeps every field as set by the script step type that led here, for
                // example fadeStep preset by step type 23.
                return;
            case 20:
                // Row holds the widest line of the text
                this.slot = this.textPages[0].length;
                this.page = 0;
                // page ends as the widest measured line. For lines measuring 80, 130 and 95
                // pixels, page is 130 and slot is 3, so draw() sizes the panel 140 wide and 3 line
                // heights plus 10 tall.
                for (int i = 0; i < this.textPages[0].length; ++i) {
                    if (TextMeasurer.getInstance().measure(this.textPages[0][i]) > this.page) {
                        this.page = TextMeasurer.getInstance().measure(this.textPages[0][i]);
                    }
                }
                // In state 20, menuCursor is a countdown: tick lowers it by one per tick and
                // returns to state 0 at 0, so the box stays up for 25 ticks unless fire closes it
                // first.
                this.menuCursor = 25;
                return;
            case 24:
                // The merchant choice starts on option 0, buy, matching banner frame 0 set by
                // loadStateAssets.
                this.menuCursor = 0;
                return;
            case 25:
                // timer is cleared so no buy or sell notice is showing and the cursor keys work at
                // once. With page and slot at 0, the index passed here is 0 whichever page
                // multiplier is used.
                this.timer = 0;
                this.menuCursor = 0;
                this.slot = 0;
                this.page = 0;
                this.messageTimer = 0;
                // Shows the description of the first stock item at entry. showItemDescription does
                // nothing when the list is empty.
                showItemDescription(this.gridItems, this.page * 5 + this.slot);
                return;
            case 26:
                this.timer = 0;
                this.menuCursor = 0;
                this.slot = 0;
                this.page = 0;
                this.messageTimer = 0;
                // The shift form, (page << 2) + slot, also gives 0 here because both are zero.
                showItemDescription(this.gridItems, (this.page << 2) + this.slot);
                return;
            case 27:
                // Returns to the option chosen before the sub-screen, because the fire handler of
                // state 27 saves menuCursor in savedMenuCursor before it changes state.
                this.menuCursor = savedMenuCursor;
                return;
            case 29:
                this.menuCursor = 0;
                this.messageTimer = 0;
                // The description is cleared first, so an empty primary slot leaves nothing to
                // draw. drawEquipmentPanel draws the item name only while descriptionText is
                // non-null.
                this.descriptionText = null;
                if (world.player.primaryItem != null) {
                    showDescription(Item.descriptions[world.player.primaryItem.id]);
                }
                return;
            case 30:
                this.messageTimer = 0;
                this.menuCursor = 0;
                this.slot = 0;
                this.page = 0;
                this.timer = 0;
                showItemDescription(this.inventory, this.page * 5 + this.slot);
                return;
            case 31:
                this.menuCursor = 0;
                // Only a main-script step of type 11 supplies a quest text page, through its
                // imageIndex. For any other step the previous description stays in place.
                if (mainScript.steps[mainScript.stepIndex].type == 11) {
                    showDescription(mainScript.pages[mainScript.steps[mainScript.stepIndex].imageIndex]);
                }
                return;
            case 32:
                // Restores the highlighted system option when coming back from a sub-screen. It is
                // set on fire in state 32, and set to 0 when the menu is opened from play.
                this.menuCursor = savedSystemMenuCursor;
                this.messageTimer = 0;
                return;
            case 33:
                this.messageTimer = 0;
                this.menuCursor = 0;
                this.slot = 0;
                this.page = 0;
                showItemDescription(this.gridItems, this.page * 5 + this.slot);
                return;
            case 34:
                this.timer = 0;
                return;
            case 35:
                // Frame 6 of the panel shows music off and frame 7 shows music on. handleSoundKeys
                // flips between the same two frames.
                if (!game.musicEnabled) {
                    menuPanel.setFrame(6);
                    return;
                }
                menuPanel.setFrame(7);
                return;
            case 36:
                this.timer = 0;
                // In the help screen timer is the first visible line, so it starts at the top of
                // the wrapped text.
                allocateTextPages(1);
                // tips[44] is wrapped to 150 pixels, which is narrower than the 176-pixel panel
                // that drawHelpText centres on the screen.
                this.textPages[0] = TextMeasurer.getInstance().wrap(tips[44], 150);
                menuPanel.setFrame(8);
                return;
            case 37:
                // Dispatches player action 0 on entering the save point. The break then falls
                // through to the timer reset at the end, so no notice is showing.
                doPlayerAction((byte) 0);
                break;
            case 40: {
                // Map screen: center the view on the current location, kept inside the map
                this.timer = 0;
                // The sprite is reset to the origin before the boxes are read, so the box
                // coordinates come back in map space and not shifted by an earlier scroll.
                mapSprite.setPosition(0, 0);
                int[] mapRect = mapSprite.getBox(0);
                mapWidth = mapRect[2];
                mapHeight = mapRect[3];
                // Box 0 is the whole map, so area boxes start at index 1 and the area for mapId is
                // box mapId + 1.
                int[] areaRect = mapSprite.getBox(mapId + 1);
                markerX = areaRect[0] + areaRect[2] / 2;
                markerY = areaRect[1] + areaRect[3] / 2;
                // Example: on a 480x400 map with the marker at (300, 100), scrollX is 180, which
                // is within 480 - 240, and scrollY is -60, which the low clamp raises to 0.
                int scrollX = markerX - 120;
                int scrollY = markerY - 160;
                // The low clamp runs last, so a map narrower than 240 pixels ends at scroll 0 and
                // shows the left edge, never a negative scroll from the high clamp.
                if (scrollX > mapWidth - 240) {
                    scrollX = mapWidth - 240;
                }
                if (scrollX < 0) {
                    scrollX = 0;
                }
                if (scrollY > mapHeight - 320) {
                    scrollY = mapHeight - 320;
                }
                if (scrollY < 0) {
                    scrollY = 0;
                }
                this.scrollX = scrollX;
                this.scrollY = scrollY;
                // Drawing the map at the negated scroll puts the chosen area near the screen
                // centre whenever the clamps allow it.
                mapSprite.setPosition(-scrollX, -scrollY);
                return;
            }
            case 44:
                // The Navigator starts at level bonusTotal + 1. resetState sets bonusTotal to 1,
                // so a new game starts it at level 2, and step type 98 raises it.
                Navigator.getInstance().enterLevel(bonusTotal + 1);
                return;
            case 98:
                // The tab screen always opens on tab 0, the status panel, and draw() reads this
                // frame to choose the panel.
                menuPanel.setFrame(0);
                this.messageTimer = 0;
                this.menuCursor = 0;
                this.slot = 0;
                this.page = 0;
                break;
            case 99:
            case 100:
                // Death and ending: fadeStep 17 is the countdown that tick state 99 spends, while
                // timer, cleared at the end of this method, rises by one per tick. The wipe in
                // draw() is 240 * timer / 10 pixels wide, so it covers the screen after 10 ticks
                // and the switch comes after 17.
                this.fadeStep = 17;
                // Passing level 1 gives levelsGained = 1 - currentLevel, which is zero or
                // negative. For example, from level 4 with hpPerLevel 20, maxHp drops by 60 and
                // every stat loses what its level-ups added. hp and mp are then refilled to the
                // new maxima.
                this.advanceLevel((byte) 1);
                // Clear equipped items
                world.player.status = 0;
                if (world.player.primaryItemId != -1) {
                    removeItemStats(world.player.primaryItem);
                    world.player.primaryItemId = -1;
                    world.player.primaryItem = null;
                }

                if (world.player.secondaryItemId != -1) {
                    removeItemStats(world.player.secondaryItem);
                    world.player.secondaryItemId = -1;
                    world.player.secondaryItem = null;
                }

                if (world.player.tertiaryItemId != -1) {
                    removeItemStats(world.player.tertiaryItem);
                    world.player.tertiaryItemId = -1;
                    world.player.tertiaryItem = null;
                }

                if (world.player.quaternaryItemId != -1) {
                    removeItemStats(world.player.quaternaryItem);
                    world.player.quaternaryItemId = -1;
                    world.player.quaternaryItem = null;
                }

                if (world.player.quinaryItemId != -1) {
                    removeItemStats(world.player.quinaryItem);
                    world.player.quinaryItemId = -1;
                    world.player.quinaryItem = null;
                }
                break;
            case 101:
                // Entering play from the title: no cover, and fadeStep starts at 0 for the band
                // that tick state 101 shrinks over 17 ticks before state 0.
                coverMode = 0;
                this.fadeStep = 0;
                this.menuCursor = 0;
                this.slot = 0;
                this.page = 0;
                if (game.musicEnabled) {
                    game.startMusic();
                }
                return;
            case 102:
                // The same level-1 reset and unequip as states 99 and 100, but fadeStep starts at
                // 0 because tick state 102 counts up to 12 before it switches screens.
                this.fadeStep = 0;
                this.advanceLevel((byte) 1);
                world.player.status = 0;
                if (world.player.primaryItemId != -1) {
                    removeItemStats(world.player.primaryItem);
                    world.player.primaryItemId = -1;
                    world.player.primaryItem = null;
                }

                if (world.player.secondaryItemId != -1) {
                    removeItemStats(world.player.secondaryItem);
                    world.player.secondaryItemId = -1;
                    world.player.secondaryItem = null;
                }

                if (world.player.tertiaryItemId != -1) {
                    removeItemStats(world.player.tertiaryItem);
                    world.player.tertiaryItemId = -1;
                    world.player.tertiaryItem = null;
                }

                if (world.player.quaternaryItemId != -1) {
                    removeItemStats(world.player.quaternaryItem);
                    world.player.quaternaryItemId = -1;
                    world.player.quaternaryItem = null;
                }

                if (world.player.quinaryItemId != -1) {
                    removeItemStats(world.player.quinaryItem);
                    world.player.quinaryItemId = -1;
                    world.player.quinaryItem = null;
                }

                // timer is cleared here because this case returns and does not reach the reset at
                // the end of the method.
                this.timer = 0;
                return;
            case 103:
                // Load path: fadeStep counts up in tick state 103, which resets the game and loads
                // the save when it reaches 10.
                this.fadeStep = 0;
                return;
            case 104:
                // Arrival on a new map after step type 3 or a loaded save: cursors reset, music
                // restarted if enabled, and the band revealed by tick state 104.
                this.fadeStep = 0;
                this.menuCursor = 0;
                this.slot = 0;
                this.page = 0;
                if (game.musicEnabled) {
                    game.startMusic();
                }
                return;
            default:
                return;
        }

        // Reached only from the cases that break, after their own setup.
        this.timer = 0;
    }

    // Select an item entry and show its description
    private void showItemDescription(Vector items, int idx) {
        // Nothing is changed for an empty list. For a non-empty list idx must be below its size,
        // because elementAt throws otherwise.
        if (items.size() > 0) {
            Item it = (Item) items.elementAt(idx);
            this.descriptionText = Item.descriptions[it.id];
            int textLen = TextMeasurer.getInstance().measure(this.descriptionText);
            // scrollMin = 64 - charWidth - textLen. For example, with charWidth 12 and a 300-pixel
            // text it is -248, so the scroll range grows with the text width.
            this.scrollMin = 240 - Constants.charWidth - textLen - 176;
            // scrollOffset is reset so the text starts again from its first position. The ticking
            // states add one to it per tick.
            this.scrollOffset = 0;
        }
    }

    /**
     * Same as showItemDescription but takes the text directly, for equipped items and quest pages
     * that are not in a list.
     */
    private void showDescription(int[] text) {
        this.descriptionText = text;
        int textLen = TextMeasurer.getInstance().measure(this.descriptionText);
        this.scrollMin = 240 - Constants.charWidth - textLen - 176;
        this.scrollOffset = 0;
    }

    // Loads the assets of the screen being entered
    public final void loadStateAssets(byte newState) {
        // previousState -1 marks the first entry, with no earlier screen whose images could be
        // kept.
        if (this.previousState == -1) {
            this.imageIds = null;
        } else {
            this.previousImageIds = null;
            // The outgoing list is kept in previousImageIds so releaseStateAssets can compare it
            // with the list the new state loads.
            this.previousImageIds = this.imageIds;
        }

        switch (newState) {
            // Play states drop the menu sprites so their images can be collected, and load image
            // id 0 (the single slot of a new int[1]) from the "often" set into game.sharedImages.
            case 0:
            case 101:
            case 104:
                mapMarker = null;
                mainMenu = null;
                menuPanel = null;
                mapSprite = null;
                banner = null;
                imageIds = new int[1];
                loadImages(game.sharedImages, imageIds, "often");

                // The three effect sprites are loaded only once and then kept across menu visits.
                // onLeave clears only impactSprite of the three.
                if (hurtEffectSprite == null) {
                    hurtEffectSprite = Scene.loadSprite("/other", 100);
                }

                if (deathEffectSprite == null) {
                    deathEffectSprite = Scene.loadSprite("/other", 95);
                }

                if (impactSprite == null) {
                    impactSprite = Scene.loadSprite("/other", 98);
                }
                break;
            case 5:
                // A negative portrait index loads nothing and leaves imageIds unchanged. The old
                // list then matches itself, and releaseStateAssets treats every id as still in
                // use.
                if (currentScript.steps[currentScript.stepIndex].imageIndex >= 0) {
                    this.imageIds = new int[]{currentScript.steps[currentScript.stepIndex].imageIndex};
                    loadImages(game.headImages, this.imageIds, "head");
                }
                break;
            case 24:
                // Loaded only once. Frame 0 highlights buy, matching the menuCursor 0 that
                // initState sets.
                if (banner == null) {
                    banner = Scene.loadSprite("/menu", 5);
                }
                banner.setFrame(0);
                break;
            case 40:
                if (mapMarker == null) {
                    mapMarker = Scene.loadSprite("/menu", 4);
                }
                // Uses the scroll computed by initState. draw() repositions the marker from the
                // same fields on every frame anyway.
                mapMarker.setPosition(markerX - scrollX, markerY - scrollY);
                break;
            default:
                break;
        }
        // The state is recorded only after the assets are in place, so a draw that reads state
        // finds its sprites loaded.
        this.state = newState;
    }

    // Releases the images of the screen that was left
    public final void releaseStateAssets() {
        // Drop the ids still used by the new screen from the old list
        if (this.previousState == -1) {
            // With no previous state there is nothing to release.
            this.previousImageIds = null;
        } else if (this.previousImageIds != null) {
            // Each old id that the new state also uses is overwritten with -1. For example, old
            // {0, 3} and new {3} become old {0, -1}, leaving only 0 as a candidate to drop.
            for (int i = 0; i < this.previousImageIds.length; ++i) {
                // Needs imageIds to be non-null whenever previousImageIds is, as loadStateAssets sets
                // them up.
                for (int j = 0; j < this.imageIds.length; ++j) {
                    if (this.previousImageIds[i] == this.imageIds[j]) {
                        this.previousImageIds[i] = -1;
                        break;
                    }
                }
            }
        }

        // Release work is chosen by the state that was left: play keeps everything, and the dialog
        // state drops its portraits.
        switch (this.previousState) {
            case 0:
                return;
            case 5:
                // Every slot of game.headImages is nulled, not only the portrait that was shown,
                // so the next dialog reloads its own.
                for (int i = 0; i < game.headImages.length; ++i) {
                    game.headImages[i] = null;
                }
                break;
            default:
                break;
        }
    }


    // Key codes: -5/53 fire, 50/52/54/56 up/left/right/down, -6/-7 soft keys.
    public final void handleKeyPress() {
        // Nothing happens while keyCode holds the -99 sentinel, but the reset at the end of the
        // method still runs.
        if (keyCode != -99) {
            // The label lets the inner switch of state 30 use break menu to skip the description
            // refresh that follows that inner switch.
            menu: switch (state) {
                case 0:
                    // Play input goes through handlePlayKeys, which ignores every key while a
                    // cover is up.
                    handlePlayKeys();
                    break;
                case 5: {
                    if (keyCode == -5 || keyCode == 53) {
                        // Text paging: counter moves by two rows per press through
                        // textPages[menuCursor], and page is set to half of it. When the rows
                        // run out, menuCursor moves on to the next page. After the last page the
                        // state closes.
                        if (this.slot < this.textPages[this.menuCursor].length - 2) {
                            this.slot += 2;
                            this.page = this.slot / 2;
                        } else if (this.menuCursor < this.textPages.length - 1) {
                            this.menuCursor++;
                            this.slot = this.page = 0;
                        } else {
                            // The script step that opened this dialog is completed here. The
                            // player, paused by step type 5, is released, and state 1 runs the
                            // next step.
                            this.currentScript.stepIndex++;
                            this.world.player.paused = false;
                            this.enter(this.state, (byte)1);
                        }
                    }
                    break;
                }
                case 7: {
                    // In this state the key must equal the code stored in Scene.awaitedKey. That
                    // code is cleared to -99 afterwards, so a second press does not dispatch
                    // again.
                    if (keyCode == Scene.awaitedKey) {
                        this.handlePlayKeys();
                        Scene.awaitedKey = -99;
                    }
                    break;
                }
                case 19: {
                    if (keyCode == -5 || keyCode == 53) {
                        // Plain text pages use the same two-row paging as the dialog, but the last
                        // page returns to play instead of advancing a script.
                        if (this.slot < this.textPages[this.menuCursor].length - 2) {
                            this.slot += 2;
                            this.page = this.slot / 2;
                        } else if (this.menuCursor < this.textPages.length - 1) {
                            this.menuCursor++;
                            this.slot = this.page = 0;
                        } else {
                            this.enter(this.state, (byte)0);
                        }
                    }
                    break;
                }
                case 20: {
                    if (keyCode == -5 || keyCode == 53) {
                        // A fire press closes the auto-closing box early, without waiting for the
                        // countdown in tick state 20.
                        this.enter(this.state, (byte)0);
                    }
                    break;
                }
                case 21: {
                    if (keyCode == -5 || keyCode == 53) {
                        if (this.slot < this.textPages[this.menuCursor].length - 2) {
                            this.slot += 2;
                            this.page = this.slot / 2;
                        } else if (this.menuCursor < this.textPages.length - 1) {
                            this.menuCursor++;
                            this.slot = this.page = 0;
                        } else {
                            // promptFrame was set to -2 when the talk started. Any value of 0 or
                            // below becomes -1, and a positive value is kept.
                            if (this.world.focusedNpc.promptFrame <= 0) {
                                this.world.focusedNpc.promptFrame = -1;
                            }
                            // Movement stopped by the fire handler when the talk started resumes
                            // only for npcs whose moveMode is above 1.
                            if (this.world.focusedNpc.moveMode > 1) {
                                this.world.focusedNpc.moving = true;
                            }
                            // The focus is cleared so the next fire press in play does not reopen
                            // this npc's talk straight away.
                            this.world.focusedNpc = null;
                            this.enter(this.state, (byte)0);
                        }
                    }
                    break;
                }
                case 22: {
                    if (keyCode == -5 || keyCode == 53) {
                        if (this.slot < this.textPages[this.menuCursor].length - 2) {
                            this.slot += 2;
                            this.page = this.slot / 2;
                        } else if (this.menuCursor < this.textPages.length - 1) {
                            this.menuCursor++;
                            this.slot = this.page = 0;
                        } else {
                            // After the greeting pages the merchant choice screen follows.
                            this.enter(this.state, (byte)24);
                        }
                    }
                    break;
                }
                case 23: {
                    if (keyCode == -5 || keyCode == 53) {
                        if (this.slot < this.textPages[this.menuCursor].length - 2) {
                            this.slot += 2;
                            this.page = this.slot / 2;
                        } else if (this.menuCursor < this.textPages.length - 1) {
                            this.menuCursor++;
                            this.slot = this.page = 0;
                        } else {
                            // The loot state is reset before focusedMerchant is cleared. The other
                            // order would throw on the null reference.
                            this.world.focusedMerchant.promptFrame = -1;
                            this.world.focusedMerchant = null;
                            this.enter(this.state, (byte)0);
                        }
                    }
                    break;
                }
                case 24: {
                    if (keyCode == -7) {
                        // Farewell pages: one name page plus endC - startC + 1 text rows. For
                        // example, with startC 5 and endC 6 three pages are allocated. With startA
                        // 0 and endA 2 the offset is 2, so page 1 reads textRows[2] and page 2
                        // reads textRows[3].
                        this.allocateTextPages(Chest.endC[this.world.focusedMerchant.id] - Chest.startC[this.world.focusedMerchant.id] + 2);
                        int offset;
                        if (Chest.startA[this.world.focusedMerchant.id] >= 0) {
                            offset = Chest.endA[this.world.focusedMerchant.id] - Chest.startA[this.world.focusedMerchant.id];
                        } else {
                            offset = 0;
                        }
                        for (int page = 0; page < this.textPages.length; page++) {
                            if (page == 0) {
                                this.setTextPage(Chest.names[this.world.focusedMerchant.id], page, 240);
                            } else {
                                this.setTextPage(this.world.focusedMerchant.textRows[page - 1 + offset], page, 240);
                            }
                        }
                        this.enter(this.state, (byte)23);
                    } else if (keyCode == 50) {
                        // With two options both keys toggle: (c + 1) % 2 and (c + 3) % 2 both turn
                        // 0 into 1 and 1 into 0.
                        this.menuCursor = (this.menuCursor + 1) % 2;
                        this.banner.setFrame(this.menuCursor);
                    } else if (keyCode == 56) {
                        this.menuCursor = (this.menuCursor + 3) % 2;
                        this.banner.setFrame(this.menuCursor);
                    } else if (keyCode == -5 || keyCode == 53) {
                        if (this.menuCursor == 0) {
                            // buy
                            byte id = Chest.tableIndex[this.world.focusedMerchant.id];

                            int k = BusinessBackground.entries[id].length;
                            this.gridItems.removeAllElements();
                            for (int i = 0; i < k; i++) {
                                Item item = new Item(BusinessBackground.entries[id][i]);
                                this.gridItems.addElement(item);
                            }
                            // Panel frame 4 is the buy layout. State 25 then draws gridItems
                            // without counts.
                            this.menuPanel.setFrame(4);
                            this.enter(this.state, (byte)25);
                        } else if (this.menuCursor == 1) {
                            // Sell shows every owned item except category 35, shares the inventory
                            // objects, and uses panel frame 5.
                            this.menuPanel.setFrame(5);
                            this.filterByCategory((byte)5);
                            this.enter(this.state, (byte)26);
                        }
                    }
                    break;
                }
                case 25: {
                    switch (keyCode) {
                        case -7:
                            // timer is non-zero while a message is showing. In that time most
                            // keys are ignored, and fire only clears the message by setting
                            // timer to 0.
                            if (this.timer == 0) {
                                this.allocateTextPages(Chest.endC[this.world.focusedMerchant.id] - Chest.startC[this.world.focusedMerchant.id] + 2);
                                int offset;
                                if (Chest.startA[this.world.focusedMerchant.id] >= 0) {
                                    offset = Chest.endA[this.world.focusedMerchant.id] - Chest.startA[this.world.focusedMerchant.id];
                                } else {
                                    offset = 0;
                                }
                                for (int page = 0; page < this.textPages.length; page++) {
                                    if (page == 0) {
                                        this.setTextPage(Chest.names[this.world.focusedMerchant.id], page, 240);
                                    } else {
                                        this.setTextPage(this.world.focusedMerchant.textRows[page - 1 + offset], page, 240);
                                    }
                                }
                                this.enter(this.state, (byte)23);
                            }
                            break;
                        case -6:
                        case -5:
                        case 53:
                            if (this.timer == 0) {
                                // The selected index is page * 10 + slot: pages of ten
                                // entries in two rows of five. For example, page 1, slot 7 gives
                                // index 17.
                                Item item = (Item) this.gridItems.elementAt(this.page * 10 + this.slot);
                                // On success the item object itself goes to addItem, which either
                                // stacks it onto an owned item of the same id or appends this grid
                                // object to inventory. tips[15] reports the purchase and tips[16]
                                // a shortfall, each shown for 10 ticks.
                                if (this.world.player.coins >= Item.price[item.id]) {
                                    this.world.player.coins -= Item.price[item.id];
                                    this.addItem(item);
                                    this.noticeText = Scene.tips[15];
                                    this.timer = 10;
                                    break;
                                }
                                this.noticeText = Scene.tips[16];
                                this.timer = 10;
                                break;
                            }
                            this.timer = 0;
                            break;
                        case 48:
                            this.world.player.coins = 9999999;
                            break;
                        case 50:
                            if (this.timer == 0) {
                                // Up moves five back, across the two rows of five. It is blocked
                                // only on the top row of page 0. Example: page 1, slot 2 (index
                                // 12) becomes page 0, slot 7 (index 7).
                                if (this.page > 0 || this.slot >= 5) {
                                    if (this.slot < 5) {
                                        this.page--;
                                    }
                                    this.slot = (this.slot + 5) % 10;
                                }
                                this.showItemDescription(this.gridItems, this.page * 10 + this.slot);
                            }
                            break;
                        case 52:
                            if (this.timer == 0) {
                                // Left moves one back, and slot 0 wraps to slot 9 of the previous
                                // page. Example: page 1, slot 0 (index 10) becomes page 0, slot 9.
                                if (this.slot > 0 || this.slot == 0 && this.page > 0) {
                                    if (this.slot == 0) {
                                        this.page--;
                                    }
                                    this.slot = (this.slot + 9) % 10;
                                }
                                this.showItemDescription(this.gridItems, this.page * 10 + this.slot);
                            }
                            break;
                        case 54:
                            if (this.timer == 0) {
                                // Right moves one forward unless the cursor is on the last item.
                                // Slot 9 rolls to slot 0 of the next page, since (9 + 11) % 10 is
                                // 0.
                                if (this.page * 10 + this.slot < this.gridItems.size() - 1) {
                                    if (this.slot == 9) {
                                        this.page++;
                                    }
                                    this.slot = (this.slot + 11) % 10;
                                }
                                this.showItemDescription(this.gridItems, this.page * 10 + this.slot);
                            }
                            break;
                        case 56:
                            if (this.timer == 0) {
                                // Down needs at least five more items. Example: with 12 items,
                                // index 6 (6 < 7) goes to page 1, slot 1, which is index 11. Index
                                // 7 does not move.
                                if (this.page * 10 + this.slot < this.gridItems.size() - 5) {
                                    if (this.slot >= 5) {
                                        this.page++;
                                    }
                                    this.slot = (this.slot + 15) % 10;
                                }
                                this.showItemDescription(this.gridItems, this.page * 10 + this.slot);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 26:
                    // Selling shares the cursor rules of buying but has its own handler because a
                    // sale changes the list.
                    handleSellKeys();
                    break;
                case 27: {
                    switch (this.keyCode) {
                    case -7:
                        this.enter(this.state, (byte)0);
                        break;
                    case 50:        // up
                        // (c + 4) % 5 is one up with 0 wrapping to 4. The down key's (c + 6) % 5
                        // is one down with 4 wrapping to 0.
                        this.menuCursor = (this.menuCursor + 4) % 5;
                        break;
                    case 56:        // down
                        this.menuCursor = (this.menuCursor + 6) % 5;
                        break;
                    case -5:
                    case 53:        // enter
                        // The chosen option is saved in savedMenuCursor before menuCursor is reused by the
                        // sub-this.
                        this.savedMenuCursor = this.menuCursor;
                        // The main menu sprite may not exist yet when the picker was reached
                        // without opening the system menu, so it is loaded here.
                        if (this.mainMenu == null) {
                            this.mainMenu = Scene.loadSprite("/menu", 1);
                            this.mainMenu.setPosition(120, 160);
                        }
                        // Option and frame numbers match: 0 status (28), 1 equipment (29), 2 items
                        // (30), 3 quests (31), 4 system (32).
                        if (this.menuCursor == 0) {
                            this.mainMenu.setFrame(0);
                            this.enter(this.state, (byte)28);
                        } else if (this.menuCursor == 1) {
                            this.mainMenu.setFrame(1);
                            this.enter(this.state, (byte)29);
                        } else if (this.menuCursor == 2) {
                            this.mainMenu.setFrame(2);
                            this.enter(this.state, (byte)30);
                        } else if (this.menuCursor == 3) {
                            this.mainMenu.setFrame(3);
                            this.enter(this.state, (byte)31);
                        } else if (this.menuCursor == 4) {
                            // The system option (4) resets savedSystemMenuCursor and timer, so the sub-menu
                            // starts with no message showing.
                            this.savedSystemMenuCursor = 0;
                            this.timer = 0;
                            this.mainMenu.setFrame(4);
                            this.enter(this.state, (byte)32);
                        }
                        break;
                    }
                    break;
                }
                case 28: {
                    if (this.keyCode == -7) {
                        // Back from every full panel returns to the tab screen, where initState
                        // resets the panel frame to 0.
                        this.enter(this.state, (byte)98);
                    }
                    break;
                }
                case 29: {
                    if (this.keyCode == -7) {
                        this.enter(this.state, (byte)98);
                    } else if (this.keyCode == -6 || this.keyCode == -5 || this.keyCode == 53) {
                        if (this.menuCursor == 0) {
                            // Column 0 lists categories 20 to 27, column 1 the class-dependent set
                            // of filter 2 (31 or 32), and column 2 category 28.
                            this.filterByCategory((byte)0);
                        } else if (this.menuCursor == 1) {
                            this.filterByCategory((byte)2);
                        } else if (this.menuCursor == 2) {
                            this.filterByCategory((byte)1);
                        }
                        // timer stores the equipment slot being edited (0, 1 or 2) for state
                        // 33, not a message timer. Note the column order: menuCursor 1 maps to
                        // category 2 and the tertiary slot.
                        this.timer = this.menuCursor;
                        this.menuPanel.setFrame(10);
                        this.enter(this.state, (byte)33);
                    } else if (this.keyCode == 52 || this.keyCode == 54) {
                        if (this.keyCode == 52) {
                            // (c + 2) % 3 steps left and (c + 4) % 3 steps right, wrapping within
                            // the three slots.
                            this.menuCursor = (this.menuCursor + 2) % 3;
                        } else {
                            this.menuCursor = (this.menuCursor + 4) % 3;
                        }
                        // Cleared first, so a slot with no item shows no name or description,
                        // since drawEquipmentPanel checks this field.
                        this.descriptionText = null;
                        if (this.menuCursor == 0) {
                            if (this.world.player.primaryItem != null) {
                                this.showDescription(Item.descriptions[this.world.player.primaryItem.id]);
                            }
                        } else if (this.menuCursor == 1) {
                            if (this.world.player.tertiaryItem != null) {
                                this.showDescription(Item.descriptions[this.world.player.tertiaryItem.id]);
                            }
                        } else if (this.menuCursor == 2) {
                            if (this.world.player.secondaryItem != null) {
                                this.showDescription(Item.descriptions[this.world.player.secondaryItem.id]);
                            }
                        }
                    }
                    break;
                }
                case 30: {
                    switch (keyCode) {
                        case -7:
                            // Leaving is refused while a use notice is showing, so the notice
                            // cannot carry over to the tab screen.
                            if (this.timer == 0) {
                                this.enter(this.state, (byte)98);
                            }
                            break menu;
                        case -5:
                        case 53:
                            if (this.timer == 0 && this.inventory.size() > 0) {
                                Item item = (Item) Scene.game.menuScreen.inventory.elementAt(this.page * 10 + this.slot);
                                // Categories 0 to 2 restore hp and mp, each capped at its maximum.
                                // Categories 11 to 19 add lasting stats through addItemStats.
                                // Items of any other category do nothing here.
                                if (Item.category[item.id] >= 0 && Item.category[item.id] <= 2) {
                                    // Before the last unit of the last entry is used, the cursor
                                    // steps back one place so it does not point past the shortened
                                    // list. Example: 11 items with the cursor on index 10 and
                                    // count 1 gives page 0, slot 9. A single remaining item keeps
                                    // index 0.
                                    if (this.page * 10 + this.slot == this.inventory.size() - 1 && item.count == 1
                                            && (this.slot > 0 || this.slot == 0 && this.page > 0)) {
                                        if (this.slot == 0) {
                                            this.page--;
                                        }
                                        this.slot = (this.slot + 9) % 10;
                                    }
                                    // The bonuses are added before the caps, so a 50-point potion
                                    // at 80/100 hp lands at 100.
                                    this.world.player.hp += Item.hpBonus[item.id];
                                    this.world.player.mp += Item.mpBonus[item.id];
                                    if (this.world.player.hp > this.world.player.maxHp) {
                                        this.world.player.hp = this.world.player.maxHp;
                                    }
                                    if (this.world.player.mp > this.world.player.maxMp) {
                                        this.world.player.mp = this.world.player.maxMp;
                                    }
                                    Scene.removeItem(item);
                                    // The description is refreshed only when count reads 1, the
                                    // case in which the cursor may have moved above.
                                    if (item.count == 1) {
                                        this.showItemDescription(this.inventory, this.page * 10 + this.slot);
                                    }
                                    // timer 10 keeps tips[31] up and blocks every key of this
                                    // state. tick state 30 lowers it by one per tick, so the
                                    // notice lasts 10 ticks.
                                    this.timer = 10;
                                    this.noticeText = Scene.tips[31];
                                } else if (Item.category[item.id] >= 11 && Item.category[item.id] <= 19) {
                                    if (this.page * 10 + this.slot == this.inventory.size() - 1 && item.count == 1
                                            && (this.slot > 0 || this.slot == 0 && this.page > 0)) {
                                        if (this.slot == 0) {
                                            this.page--;
                                        }
                                        this.slot = (this.slot + 9) % 10;
                                    }
                                    // Stats are applied before the unit is removed, while the item
                                    // still describes what is consumed.
                                    Scene.addItemStats(item);
                                    Scene.removeItem(item);
                                    if (item.count == 1) {
                                        this.showItemDescription(this.inventory, this.page * 10 + this.slot);
                                    }
                                    this.timer = 10;
                                    this.noticeText = Scene.tips[32];
                                }
                            }
                            break menu;
                        case 50:
                            if (this.timer == 0) {
                                // Up uses the same two-row step as the shop. It refreshes the
                                // description itself and so leaves with break menu.
                                if (this.page > 0 || this.slot >= 5) {
                                    if (this.slot < 5) {
                                        this.page--;
                                    }
                                    this.slot = (this.slot + 5) % 10;
                                }
                                this.showItemDescription(this.inventory, this.page * 10 + this.slot);
                            }
                            break menu;
                        case 52:
                            // The plain break in cases 52, 54 and 56 reaches the shared refresh
                            // after the inner switch. When the move is blocked they leave with
                            // break menu and skip it.
                            if (this.timer == 0 && (this.slot > 0 || this.slot == 0 && this.page > 0)) {
                                if (this.slot == 0) {
                                    this.page--;
                                }
                                this.slot = (this.slot + 9) % 10;
                                break;
                            }
                            break menu;
                        case 54:
                            // Right is blocked on the last item, and slot 9 rolls over to the next
                            // page.
                            if (this.timer == 0 && this.page * 10 + this.slot < this.inventory.size() - 1) {
                                if (this.slot == 9) {
                                    this.page++;
                                }
                                this.slot = (this.slot + 11) % 10;
                                break;
                            }
                            break menu;
                        case 56:
                            if (this.timer == 0) {
                                // Down needs at least five items after the cursor.
                                if (this.page * 10 + this.slot < this.inventory.size() - 5) {
                                    if (this.slot >= 5) {
                                        this.page++;
                                    }
                                    this.slot = (this.slot + 15) % 10;
                                }
                                break;
                            }
                            break menu;
                        default:
                            break menu;
                    }
                    // Reached only through the plain break of the left, right and down cases,
                    // after the cursor has moved.
                    this.showItemDescription(this.inventory, this.page * 10 + this.slot);
                    break;
                }
                case 31: {
                    switch (this.keyCode) {
                    case -7:
                        this.enter(this.state, (byte)98);
                        break;
                    case 50:        // up
                        // With no accepted quests neither key moves, since row 0 (the main script)
                        // is the only row.
                        if (this.acceptedQuests.size() > 0) {
                            if (this.menuCursor > 0) {
                                this.menuCursor--;
                            }
                            // Index 0 is the active Scene.dialog. Indexes from 1 up map to
                            // acceptedQuests[menuCursor - 1]. This is why menuCursor can reach acceptedQuests.size().
                            if (this.menuCursor == 0) {
                                // Row 0 always shows the main script's current page.
                                this.showDescription(Scene.mainScript.pages[Scene.mainScript.steps[Scene.mainScript.stepIndex].imageIndex]);
                            } else {
                                Counter entry = (Counter) this.acceptedQuests.elementAt(this.menuCursor - 1);
                                this.showDescription(entry.pages[entry.steps[entry.stepIndex].imageIndex]);
                            }
                        }
                        break;
                    case 56:        // down
                        if (this.acceptedQuests.size() > 0) {
                            // The cursor goes up to acceptedQuests.size(), because rows start at 1
                            // for quests.
                            if (this.menuCursor < this.acceptedQuests.size()) {
                                this.menuCursor++;
                            }
                            if (this.menuCursor == 0) {
                                this.showDescription(Scene.mainScript.pages[Scene.mainScript.steps[Scene.mainScript.stepIndex].imageIndex]);
                            } else {
                                Counter entry = (Counter) this.acceptedQuests.elementAt(this.menuCursor - 1);
                                this.showDescription(entry.pages[entry.steps[entry.stepIndex].imageIndex]);
                            }
                        }
                        break;
                    }
                    break;
                }
                case 32: {
                    System.out.println("sdfsf" + this.menuCursor);
                    switch (this.keyCode) {
                        case 50:
                            if (this.timer == 0) {
                                // (c + 3) % 4 moves up with 0 wrapping to 3. The down key's (c +
                                // 5) % 4 moves down with 3 wrapping to 0. The sprite frame follows
                                // the cursor so the highlight is drawn from the frame.
                                this.menuCursor = (this.menuCursor + 3) % 4;
                                this.mainMenu.setFrame(this.menuCursor);
                            }
                            break;

                        case 53:
                        case -5:
                            if (this.timer == 0) {
                                // Saved so that initState 32 can restore the highlight when the
                                // sub-screen returns.
                                this.savedSystemMenuCursor = (byte)this.menuCursor;
                                if (this.menuCursor == 0) {
                                    // Loading needs an existing save. Without one, tips[39] shows
                                    // for 10 ticks, counted down in tick state 32, and the keys
                                    // are blocked meanwhile.
                                    if (SaveData.hasSave()) {
                                        this.enter(this.state, (byte)38);
                                    } else {
                                        this.noticeText = Scene.tips[39];
                                        this.timer = 10;
                                    }
                                } else if (this.menuCursor == 1) {
                                    this.enter(this.state, (byte)35);
                                } else if (this.menuCursor == 2) {
                                    this.enter(this.state, (byte)36);
                                } else if (this.menuCursor == 3) {
                                    this.enter(this.state, (byte)44);
                                }
                            }
                            break;

                        case -7:
                            if (this.timer == 0) {
                                this.enter(this.state, (byte)0);
                            }
                            break;
                        case 56:
                            if (this.timer == 0) {
                                this.menuCursor = (this.menuCursor + 5) % 4;
                                this.mainMenu.setFrame(this.menuCursor);
                            }
                            break;
                    }
                    break;
                }
                case 33: {
                    switch (keyCode) {
                    case -7: {
                        // Frame 1 is the equipment layout, set before going back so the panel
                        // drawn matches state 29.
                        this.menuPanel.setFrame(1);
                        this.enter(this.state, (byte)29);
                        break;
                    }
                    case 53:
                    case -5: {
                        // timer holds the slot set by state 29: 0 primary, 1 tertiary, 2
                        // secondary. The old item's bonuses are removed and the item returns to
                        // inventory and the grid before the chosen item's bonuses are added.
                        // addGridItem skips an id already listed.
                        if (this.gridItems.size() > 0) {
                            if (this.timer == 0) {
                                if (this.world.player.primaryItem != null && this.world.player.primaryItemId >= 0) {
                                    Scene.removeItemStats(this.world.player.primaryItem);
                                    this.addItem(this.world.player.primaryItem);
                                    this.addGridItem(this.world.player.primaryItem);
                                }
                            } else if (this.timer == 1) {
                                if (this.world.player.tertiaryItem != null && this.world.player.tertiaryItemId >= 0) {
                                    Scene.removeItemStats(this.world.player.tertiaryItem);
                                    this.addItem(this.world.player.tertiaryItem);
                                    this.addGridItem(this.world.player.tertiaryItem);
                                }
                            } else if (this.timer == 2 && this.world.player.secondaryItem != null && this.world.player.secondaryItemId >= 0) {
                                Scene.removeItemStats(this.world.player.secondaryItem);
                                this.addItem(this.world.player.secondaryItem);
                                this.addGridItem(this.world.player.secondaryItem);
                            }
                            // The chosen item is read only after the old item was added back, so a
                            // swap can put the old item in the grid next to it.
                            Item select = (Item) this.gridItems.elementAt(this.page * 10 + this.slot);
                            Scene.addItemStats(select);
                            if (this.timer == 0) {
                                this.world.player.primaryItem = select;
                                this.world.player.primaryItemId = select.id;
                            } else if (this.timer == 1) {
                                this.world.player.tertiaryItem = select;
                                this.world.player.tertiaryItemId = select.id;
                            } else if (this.timer == 2) {
                                this.world.player.secondaryItem = select;
                                this.world.player.secondaryItemId = select.id;
                            }
                            // The chosen item leaves the owned items. The cursor check that
                            // follows compares against the size of gridItems.
                            Scene.removeItem(select);
                            // keep the cursor inside the shortened list
                            if (this.gridItems.size() > 0 && this.page * 10 + this.slot >= this.gridItems.size()) {
                                if (this.slot == 0) {
                                    this.page--;
                                }
                                this.slot = (this.slot + 9) % 10;
                            }
                            this.showItemDescription(this.gridItems, this.page * 10 + this.slot);
                        }
                        break;
                    }
                    case 50: {
                        // Equip grid movement matches the shop rules, but it has no timer gate
                        // because timer holds the slot here.
                        if (this.page > 0 || this.slot >= 5) {
                            if (this.slot < 5) {
                                this.page--;
                            }
                            this.slot = (this.slot + 5) % 10;
                        }
                        this.showItemDescription(this.gridItems, this.page * 10 + this.slot);
                        break;
                    }
                    case 52: {
                        if (this.slot > 0 || this.slot == 0 && this.page > 0) {
                            if (this.slot == 0) {
                                this.page--;
                            }
                            this.slot = (this.slot + 9) % 10;
                        }
                        this.showItemDescription(this.gridItems, this.page * 10 + this.slot);
                        break;
                    }
                    case 54: {
                        if (this.page * 10 + this.slot < this.gridItems.size() - 1) {
                            if (this.slot == 9) {
                                this.page++;
                            }
                            this.slot = (this.slot + 11) % 10;
                        }
                        this.showItemDescription(this.gridItems, this.page * 10 + this.slot);
                        break;
                    }
                    case 56: {
                        if (this.page * 10 + this.slot < this.gridItems.size() - 5) {
                            if (this.slot >= 5) {
                                this.page++;
                            }
                            this.slot = (this.slot + 15) % 10;
                        }
                        this.showItemDescription(this.gridItems, this.page * 10 + this.slot);
                        break;
                    }
                    }
                    break;
                }
                case 34: {
                    switch (this.keyCode) {
                        case -7:
                            // Cancel shows frame 3 again, the system option that opened this
                            // confirmation, and returns to the system menu.
                            this.mainMenu.setFrame(3);
                            this.enter(this.state, (byte)32);
                            break;
                        case -6:
                            // Confirm goes to state 102, which drops the player to level 1 and
                            // empties the equip slots before switching screens.
                            this.enter(this.state, (byte)102);
                            break;
                    }
                    break;
                }
                case 35:
                    handleSoundKeys();
                    break;
                case 36:
                    handleHelpKeys();
                    break;
                case 37: {
                    switch (this.keyCode) {
                        case -6: {
                            // Saving at this point refills hp and mp first, so the saved state has
                            // full bars. tick state 37 counts timer down from 10 and returns to
                            // play when it reaches 2.
                            this.world.player.hp = this.world.player.maxHp;
                            this.world.player.mp = this.world.player.maxMp;
                            SaveData.save();
                            this.noticeText = Scene.tips[38];
                            this.timer = 10;
                            break;
                        }
                        case -7:
                            this.enter(this.state, (byte)0);
                            break;
                    }
                    break;
                }
                case 38: {
                    switch (this.keyCode) {
                        case -7:
                            // Frame 0 matches the load option, so the system menu shows the entry
                            // that led here.
                            this.mainMenu.setFrame(0);
                            this.enter(this.state, (byte)32);
                            break;
                        case -6:
                            // Confirm enters state 103, which resets the game and reads the save
                            // partway through its band animation.
                            this.enter(this.state, (byte)103);
                            break;
                    }
                    break;
                }
                case 40: {
                    switch (this.keyCode) {
                        case 52: {
                            // 15 pixels per press, with the clamp stopping at the edge. Example:
                            // scrollX 10 becomes -5 and then 0.
                            if (this.scrollX > 0) {
                                this.scrollX -= 15;
                                if (this.scrollX < 0) {
                                    this.scrollX = 0;
                                }
                            }
                            this.mapSprite.setPosition(-this.scrollX, -this.scrollY);
                            break;
                        }
                        case 54: {
                            // For a map no wider than 240 pixels the guard fails, so the view
                            // never moves right.
                            if (this.scrollX < this.mapWidth - 240) {
                                this.scrollX += 15;
                                if (this.scrollX > this.mapWidth - 240) {
                                    this.scrollX = this.mapWidth - 240;
                                }
                            }
                            this.mapSprite.setPosition(-this.scrollX, -this.scrollY);
                            break;
                        }
                        case 50: {
                            if (this.scrollY > 0) {
                                this.scrollY -= 15;
                                if (this.scrollY < 0) {
                                    this.scrollY = 0;
                                }
                            }
                            this.mapSprite.setPosition(-this.scrollX, -this.scrollY);
                            break;
                        }
                        case 56: {
                            // The same rule vertically: maps up to 320 pixels tall never scroll
                            // down.
                            if (this.scrollY < this.mapHeight - 320) {
                                this.scrollY += 15;
                                if (this.scrollY > this.mapHeight - 320) {
                                    this.scrollY = this.mapHeight - 320;
                                }
                            }
                            this.mapSprite.setPosition(-this.scrollX, -this.scrollY);
                            break;
                        }
                        case -7:
                        case 48:
                            // Key 48 opens the map in play and closes it here, as does the right
                            // soft key.
                            this.enter(this.state, (byte)0);
                            break;
                    }
                    break;
                }
                case 44: {
                    // Every key is passed to the Navigator. Once it reports ready, the
                    // confirmation screen 34 follows.
                    Navigator nav = Navigator.getInstance();
                    int keyCode = this.keyCode;

                    nav.navigate(keyCode);
                    if (Navigator.getInstance().isReady()) {
                        this.enter(this.state, (byte)34);
                    }
                    break;
                }
                case 98: {
                    switch (keyCode) {
                        case -7:
                            this.enter(this.state, (byte)0);
                            break;
                        case 52: {
                            int tab;
                            // Left cycles through tabs 3, 2, 1 and 0, with 0 wrapping to 3. Each
                            // tab then prepares the description its panel scrolls.
                            if ((tab = this.menuPanel.getFrame()) > 0) {
                                --tab;
                                this.menuPanel.setFrame(tab);
                            } else {
                                tab = 3;
                                this.menuPanel.setFrame(3);
                            }
                            // Tab 0 (status) has no description. Tab 1 shows the primary item, tab
                            // 2 the inventory item under the cursor, and tab 3 the main-script
                            // page when the step type is 11.
                            if (tab != 0) {
                                if (tab == 1) {
                                    this.descriptionText = null;
                                    if (this.world.player.primaryItem != null) {
                                        this.showDescription(Item.descriptions[this.world.player.primaryItem.id]);
                                    }
                                } else if (tab == 2) {
                                    // Uses page * 5 + slot, which is 0 after initState zeroed
                                    // both.
                                    this.showItemDescription(this.inventory, this.page * 5 + this.slot);
                                } else if (tab == 3 && Scene.mainScript.steps[Scene.mainScript.stepIndex].type == 11) {
                                    this.showDescription(Scene.mainScript.pages[Scene.mainScript.steps[Scene.mainScript.stepIndex].imageIndex]);
                                }
                            }
                            break;
                        }
                        case 53: {
                            int tab;
                            // Only key 53 opens a tab's full screen. Tab 0 has none, and the frame
                            // is reset to 0 first.
                            if ((tab = this.menuPanel.getFrame()) != 0) {
                                if (tab == 1) {
                                    this.menuPanel.setFrame(0);
                                    this.enter(this.state, (byte)29);
                                } else if (tab == 2) {
                                    this.menuPanel.setFrame(0);
                                    this.enter(this.state, (byte)30);
                                } else if (tab == 3) {
                                    this.menuPanel.setFrame(0);
                                    this.enter(this.state, (byte)31);
                                }
                            }
                            break;
                        }
                        case 54: {
                            int tab;
                            // Right cycles through tabs 0 to 3, with 3 wrapping to 0, and
                            // refreshes the description in the same way.
                            if ((tab = this.menuPanel.getFrame()) < 3) {
                                ++tab;
                                this.menuPanel.setFrame(tab);
                            } else {
                                tab = 0;
                                this.menuPanel.setFrame(0);
                            }
                            if (tab != 0) {
                                if (tab == 1) {
                                    this.descriptionText = null;
                                    if (this.world.player.primaryItem != null) {
                                        this.showDescription(Item.descriptions[this.world.player.primaryItem.id]);
                                    }
                                } else if (tab == 2) {
                                    this.showItemDescription(this.inventory, this.page * 5 + this.slot);
                                } else if (tab == 3 && Scene.mainScript.steps[Scene.mainScript.stepIndex].type == 11) {
                                    this.showDescription(Scene.mainScript.pages[Scene.mainScript.steps[Scene.mainScript.stepIndex].imageIndex]);
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
                case 99: {
                    switch (keyCode) {
                        case 48:
                            // Key 48 revives in place: full bars, unpaused, idle state, and back
                            // to play.
                            this.world.player.hp = this.world.player.maxHp;
                            this.world.player.mp = this.world.player.maxMp;
                            this.world.player.paused = false;
                            this.world.player.setState((byte)0);
                            // A hidden player is shown again at the map entry point. The camera is
                            // centred there and the player faces left for entrySide 1 or right for
                            // entrySide 2.
                            if (!this.world.player.visible) {
                                this.world.centerCameraOn(Scene.entryX, Scene.entryY);
                                this.world.player.visible = true;
                                if (Scene.entrySide == 1) {
                                    this.world.player.setFacing(Constants.FACE_LEFT);
                                } else if (Scene.entrySide == 2) {
                                    this.world.player.setFacing(Constants.FACE_RIGHT);
                                }
                            }
                            this.enter(this.state, (byte)0);
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // Cleared even when no case acted, so a key that the current state ignores is dropped and
        // not handled later.
        keyCode = -99;
    }


    public final void handleHelpKeys() {
        switch (keyCode) {
            case -7:
                this.timer = 0;
                this.mainMenu.setFrame(2);
                this.enter(this.state, (byte) 32);
                return;
            case -5:
            case 53:
                // Fire scrolls like the down key. The text must have more than nine lines for
                // either to move.
                if (this.timer < this.textPages[0].length - 9) {
                    ++this.timer;
                    return;
                }
                break;
            case -2:
            case 56:
                if (this.timer < this.textPages[0].length - 9) {
                    ++this.timer;
                }
                break;
            case -1:
            case 50:
                // Up stops at the first line.
                if (this.timer > 0) {
                    --this.timer;
                }
                break;
        }
    }

    /**
     * The soft key and fire toggle music in the same way. Turning it on restarts playback and
     * shows panel frame 7, and turning it off stops musicPlayer and shows frame 6.
     */
    public final void handleSoundKeys() {
        switch (keyCode) {
            case -7:
                this.mainMenu.setFrame(1);
                this.enter(this.state, (byte) 32);
                return;
            case -6:
                // The flag is set before playback starts, so a later return to play, which checks
                // the flag, also restarts music.
                if (!Scene.game.musicEnabled) {
                    Scene.game.musicEnabled = true;
                    if (Scene.game.musicEnabled) {
                        Scene.game.playMusic(-1);
                        Scene.game.startMusic();
                    }
                    this.menuPanel.setFrame(7);
                    return;
                }
                Scene.game.musicEnabled = false;
                Scene.game.musicPlayer.stop();
                this.menuPanel.setFrame(6);
                return;
            case -5:
            case 53:
                if (!Scene.game.musicEnabled) {
                    Scene.game.musicEnabled = true;
                    if (Scene.game.musicEnabled) {
                        Scene.game.playMusic(-1);
                        Scene.game.startMusic();
                    }
                    this.menuPanel.setFrame(7);
                    return;
                }
                Scene.game.musicEnabled = false;
                Scene.game.musicPlayer.stop();
                this.menuPanel.setFrame(6);
                break;
        }
    }

    /**
     * Returns all progress to new-game values and empties every list of progress and inventory.
     * Sprites are dropped so they reload. State 103 calls it just before SaveData.load, so the
     * load fills empty containers.
     */
    public final void resetState() {
        // Dialog 0 and main-script step 0 are set before loadDialog, which reloads the dialog for
        // id 0.
        Scene.dialogId = 0;
        Scene.mainScript.stepIndex = 0;
        Scene.loadDialog();
        Scene.game.mainScene.reset();
        Scene.mapId = 0;
        Scene.entryX = 0;
        Scene.entryY = 0;
        Scene.entrySide = 1;
        Scene.nextMusicId = 1;
        Scene.backgroundSpriteId = 0;
        Scene.foregroundSpriteId = 0;
        Scene.bonusTotal = 1;
        this.coverMode = 0;
        // Inventory and quest lists are emptied here as well as the shared Scene state records, so
        // nothing from the old session mixes with the loaded save.
        this.messages.removeAllElements();
        this.gridItems.removeAllElements();
        this.inventory.removeAllElements();
        Scene.barrierStates.removeAllElements();
        Scene.item2States.removeAllElements();
        Scene.bossStates.removeAllElements();
        Scene.npcStates.removeAllElements();
        Scene.merchantStates.removeAllElements();
        this.acceptedQuests.removeAllElements();
        this.offeredQuests.removeAllElements();
        Scene.clearedMaps.removeAllElements();
        // Every chest goes back to unopened. The flags are the ones the fire handler sets to 1.
        for (int i = 0; i < Scene.chestOpened.length; ++i) {
            Scene.chestOpened[i] = 0;
        }
        // The sprites are nulled so the next visit reloads them on demand.
        this.overlaySprite = null;
        this.mapSprite = null;
        this.mainMenu = null;
        this.mapMarker = null;
    }

    /**
     * Rebuilds gridItems from inventory, keeping the same objects. Filter 0 keeps categories 20 to
     * 27 and filter 1 keeps category 28. Filters 2, 3 and 4 depend on class: classType 0 keeps 31,
     * 29 or 33, and any other class keeps 32, 30 or 34. Filter 5 keeps everything except 35. Any
     * other filter leaves the grid empty.
     */
    private void filterByCategory(byte tab) {
        this.gridItems.removeAllElements();
        for (int i = 0; i < this.inventory.size(); ++i) {
            Item item = (Item) this.inventory.elementAt(i);
            switch (tab) {
                case 0:
                    if (Item.category[item.id] < 20 || Item.category[item.id] > 27) break;
                    this.gridItems.addElement(item);
                    break;
                case 1:
                    if (Item.category[item.id] != 28) break;
                    this.gridItems.addElement(item);
                    break;
                case 2:
                    // Class 0 and the other classes use different categories for the same
                    // equipment column.
                    if (this.world.player.classType == 0) {
                        if (Item.category[item.id] != 31) break;
                        this.gridItems.addElement(item);
                        break;
                    }
                    if (Item.category[item.id] != 32) break;
                    this.gridItems.addElement(item);
                    break;
                case 3:
                    if (this.world.player.classType == 0) {
                        if (Item.category[item.id] != 29) break;
                        this.gridItems.addElement(item);
                        break;
                    }
                    if (Item.category[item.id] != 30) break;
                    this.gridItems.addElement(item);
                    break;
                case 4:
                    if (this.world.player.classType == 0) {
                        if (Item.category[item.id] != 33) break;
                        this.gridItems.addElement(item);
                        break;
                    }
                    if (Item.category[item.id] != 34) break;
                    this.gridItems.addElement(item);
                    break;
                // The sell filter excludes only category 35, so those items can never be sold.
                case 5:
                    if (Item.category[item.id] == 35) break;
                    this.gridItems.addElement(item);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sell screen input. Only key 53 sells, the cursor keys move the grid cursor, and -7 leaves
     * through the merchant's farewell pages. Every branch except the sale waits while a notice is
     * showing.
     */
    private void handleSellKeys() {
        switch (keyCode) {
            // Farewell pages are built the same way as in states 24 and 25.
            case -7:
                if (this.timer != 0) break;
                this.allocateTextPages(Chest.endC[this.world.focusedMerchant.id] - Chest.startC[this.world.focusedMerchant.id] + 2);
                int offset = Chest.startA[this.world.focusedMerchant.id] >= 0 ? Chest.endA[this.world.focusedMerchant.id] - Chest.startA[this.world.focusedMerchant.id] : 0;
                for (int i = 0; i < this.textPages.length; ++i) {
                    if (i == 0) {
                        this.setTextPage(Chest.names[this.world.focusedMerchant.id], i, 240);
                        continue;
                    }
                    this.setTextPage(this.world.focusedMerchant.textRows[i - 1 + offset], i, 240);
                }
                this.enter(this.state, (byte) 23);
                break;
            case 50:
                if (this.timer != 0) break;
                if (this.page > 0 || this.slot >= 5) {
                    if (this.slot < 5) {
                        --this.page;
                    }
                    this.slot = (this.slot + 5) % 10;
                }
                this.showItemDescription(this.gridItems, this.page * 10 + this.slot);
                break;
            case 52:
                if (this.timer != 0) break;
                if (this.slot > 0 || this.slot == 0 && this.page > 0) {
                    if (this.slot == 0) {
                        --this.page;
                    }
                    this.slot = (this.slot + 9) % 10;
                }
                this.showItemDescription(this.gridItems, this.page * 10 + this.slot);
                break;
            case 53:
                // A nonzero timer here means the sell result message from the last press is
                // still showing, so this press only dismisses it.
                if (this.timer != 0) {
                    this.timer = 0;
                    break;
                }
                // Empty list: no sale, tips[18] is shown instead.
                if (this.gridItems.size() > 0) {
                    Item sold = (Item) this.gridItems.elementAt(this.page * 10 + this.slot);
                    // A sale pays a fifth of the price, rounded down. A price of 99 pays 19.
                    this.world.player.coins += Item.price[sold.id] / 5;
                    Scene.removeItemAt(this.page * 10 + this.slot);
                    // Only when the last unit went does the cursor need a check. Example: 11
                    // entries with index 10 sold leaves 10 entries, index 10 equals the size, and
                    // the cursor moves back to page 0, slot 9.
                    if (this.gridItems.size() > 0 && sold.count == 1) {
                        if (this.page * 10 + this.slot == this.gridItems.size() && (this.slot > 0 || this.slot == 0 && this.page > 0)) {
                            if (this.slot == 0) {
                                --this.page;
                            }
                            this.slot = (this.slot + 9) % 10;
                        }
                        this.showItemDescription(this.gridItems, this.page * 10 + this.slot);
                    }
                    // tips[17] is shown after a sale and tips[18] when there was
                    // nothing to sell. Setting timer to 10 keeps the message up and blocks
                    // cursor keys until it is dismissed.
                    this.noticeText = Scene.tips[17];
                    this.timer = 10;
                    break;
                }
                this.noticeText = Scene.tips[18];
                this.timer = 10;
                break;
            case 54:
                if (this.timer != 0) break;
                if (this.page * 10 + this.slot < this.gridItems.size() - 1) {
                    if (this.slot == 9) {
                        ++this.page;
                    }
                    this.slot = (this.slot + 11) % 10;
                }
                this.showItemDescription(this.gridItems, this.page * 10 + this.slot);
                break;
            case 56:
                if (this.timer != 0) break;
                if (this.page * 10 + this.slot < this.gridItems.size() - 5) {
                    if (this.slot >= 5) {
                        ++this.page;
                    }
                    this.slot = (this.slot + 15) % 10;
                }
                this.showItemDescription(this.gridItems, this.page * 10 + this.slot);
        }
    }

    /**
     * A linear search by id. The first match is stacked and the method returns. Otherwise the
     * given object itself is appended, so later adds of the same id stack onto that object.
     */
    public final void addItem(Item item) {
        if (this.inventory.size() > 0) {
            for (int i = 0; i < this.inventory.size(); ++i) {
                Item item2 = (Item) this.inventory.elementAt(i);
                if (item2.id != item.id) continue;
                item2.stack();
                return;
            }
        }
        this.inventory.addElement(item);
    }

    /**
     * Unlike addItem this never stacks: an id already listed is ignored, so the grid holds one
     * entry per id.
     */
    private void addGridItem(Item item) {
        if (this.gridItems.size() > 0) {
            for (int i = 0; i < this.gridItems.size(); ++i) {
                Item item2 = (Item) this.gridItems.elementAt(i);
                if (item2.id != item.id) continue;
                return;
            }
        }
        this.gridItems.addElement(item);
    }

    /**
     * Only the first entry with the id is touched. When consume reports that nothing is left, the
     * entry is removed. An id that is not owned changes nothing.
     */
    private void removeItem(int id, byte count) {
        if (this.inventory.size() > 0) {
            for (int i = 0; i < this.inventory.size(); ++i) {
                Item item = (Item) this.inventory.elementAt(i);
                if (item.id != id) continue;
                // consume returning false is the signal to drop the entry.
                if (!item.consume(count)) {
                    this.inventory.removeElementAt(i);
                }
                return;
            }
        }
    }

    /**
     * Sets the player to targetLevel and adds each per-level gain times the level difference.
     * Experience restarts at 0 toward Combat.expForLevel(targetLevel), and hp and mp are refilled
     * to the new maxima.
     */
    final void advanceLevel(byte targetLevel) {
        byte levelsGained;
        // Example: from level 3 to 5 with hpPerLevel 20 gives levelsGained 2 and maxHp + 40. A
        // lower target gives a negative difference that takes the gains back.
        levelsGained = (byte) (targetLevel - this.world.player.currentLevel);
        this.world.player.expEarned = 0;
        this.world.player.expToNextLevel = Combat.expForLevel(targetLevel);
        this.world.player.currentLevel = targetLevel;
        this.world.player.maxHp += this.world.player.hpPerLevel * levelsGained;
        this.world.player.hp = this.world.player.maxHp;
        this.world.player.maxMp += this.world.player.mpPerLevel * levelsGained;
        this.world.player.mp = this.world.player.maxMp;
        this.world.player.attack += this.world.player.attackPerLevel * levelsGained;
        this.world.player.defense += this.world.player.defensePerLevel * levelsGained;
        this.world.player.speed += this.world.player.speedPerLevel * levelsGained;
        this.world.player.magicAttack += this.world.player.magicAttackPerLevel * levelsGained;
        this.world.player.hitRate += this.world.player.hitRatePerLevel * levelsGained;
        this.world.player.dodgeRate += this.world.player.dodgeRatePerLevel * levelsGained;
        this.world.player.critRate += this.world.player.critRatePerLevel * levelsGained;
    }

    /**
     * Keeps the five newest messages. A sixth add drops the oldest before appending, so the rows
     * always show the latest five.
     */
    public final void addMessage(int type, int value) {
        int[] pair = new int[]{type, value};
        if (this.messages.size() < 5) {
            this.messages.addElement(pair);
            return;
        }
        this.messages.removeElementAt(0);
        this.messages.addElement(pair);
    }

    /**
     * Play-state input. The soft keys open menus, 48 opens the map, 35 and 42 use potions, the
     * number keys cast skills, the arrows dispatch movement actions and fire interacts. Fire
     * tries, in turn, a dialog, a merchant, a chest, and otherwise action 9.
     */
    private void handlePlayKeys() {
        // No key is handled while any cover is up, so input cannot start menus during transitions.
        if (this.coverMode == 0) {
            switch (keyCode) {
                case -7:
                    // The system menu opens on its first option, with no notice. Both sprites are
                    // loaded because state 32 draws mainMenu and its sub-screens draw menuPanel.
                    this.savedSystemMenuCursor = 0;
                    this.timer = 0;
                    if (this.mainMenu == null) {
                        this.mainMenu = Scene.loadSprite("/menu", 1);
                        this.mainMenu.setPosition(120, 160);
                    }
                    if (this.menuPanel == null) {
                        this.menuPanel = Scene.loadSprite("/menu", 0);
                        this.menuPanel.setPosition(120, 160);
                    }
                    this.mainMenu.setFrame(0);
                    this.enter(this.state, (byte) 32);
                    return;
                case -6:
                    // The tab screen opens on tab 0, and the equipment picker cursor is reset as
                    // well.
                    this.savedMenuCursor = 0;
                    if (this.menuPanel == null) {
                        this.menuPanel = Scene.loadSprite("/menu", 0);
                        this.menuPanel.setPosition(120, 160);
                    }
                    this.menuPanel.setFrame(0);
                    this.enter(this.state, (byte) 98);
                    return;
                case 48:
                    // Loaded once at the origin. initState 40 then positions it from the current
                    // area.
                    if (this.mapSprite == null) {
                        this.mapSprite = Scene.loadSprite("/menu", 3);
                        this.mapSprite.setPosition(0, 0);
                    }
                    this.enter(this.state, (byte) 40);
                    break;
                case 35:
                    // Uses the first potion of category 1 found. restored is what was actually
                    // gained: at 90/100 mp a 30-point potion gives 120, which is capped to 100, so
                    // restored is 10 and that value goes to setEffect.
                    if (this.world.player.mp < this.world.player.maxMp && this.inventory.size() > 0) {
                        for (int i = 0; i < this.inventory.size(); ++i) {
                            Item potion = (Item) Scene.game.menuScreen.inventory.elementAt(i);
                            if (Item.category[potion.id] != 1) continue;
                            int restored = Item.mpBonus[potion.id];
                            this.world.player.mp += Item.mpBonus[potion.id];
                            if (this.world.player.mp > this.world.player.maxMp) {
                                restored = restored - (this.world.player.mp - this.world.player.maxMp);
                                this.world.player.mp = this.world.player.maxMp;
                            }
                            this.world.player.setEffect(restored, (byte) 1);
                            Scene.removeItem(potion);
                            return;
                        }
                    }
                    break;
                case 42:
                    // The same rule for hp with category 0 potions: only the first found is used
                    // and only the gain up to maxHp is reported.
                    if (this.world.player.hp < this.world.player.maxHp && this.inventory.size() > 0) {
                        for (int i = 0; i < this.inventory.size(); ++i) {
                            Item potion = (Item) Scene.game.menuScreen.inventory.elementAt(i);
                            if (Item.category[potion.id] != 0) continue;
                            int hpAdded = Item.hpBonus[potion.id];
                            this.world.player.hp += Item.hpBonus[potion.id];
                            if (this.world.player.hp > this.world.player.maxHp) {
                                hpAdded = hpAdded - (this.world.player.hp - this.world.player.maxHp);
                                this.world.player.hp = this.world.player.maxHp;
                            }
                            this.world.player.setEffect(hpAdded, (byte) 0);
                            Scene.removeItem(potion);
                            return;
                        }
                    }
                    break;
                case 57:
                    // Skill 27 is unlocked only from main-script step 179. draw() shows an extra
                    // bar image below the same step.
                    if (Scene.mainScript.stepIndex >= 179) {
                        if (this.world.player.canUseSkill((byte) 27)) {
                            this.doPlayerAction((byte) 27);
                            return;
                        }
                        // Failure queues message type 3 and restarts the message cycle, so it
                        // stays about 19 ticks.
                        this.addMessage(3, 0);
                        this.messageTimer = 1;
                        return;
                    }
                    break;
                case 49:
                    // Skills 10 and 11 have no script gate and only need canUseSkill.
                    if (this.world.player.canUseSkill((byte) 10)) {
                        this.doPlayerAction((byte) 10);
                        return;
                    }
                    this.addMessage(3, 0);
                    this.messageTimer = 1;
                    return;
                case 51:
                    if (this.world.player.canUseSkill((byte) 11)) {
                        this.doPlayerAction((byte) 11);
                        return;
                    }
                    this.addMessage(3, 0);
                    this.messageTimer = 1;
                    return;
                case 55:
                    // Skill 12 unlocks from main-script step 139, the same threshold at which
                    // draw() stops drawing the other bar overlay.
                    if (Scene.mainScript.stepIndex >= 139) {
                        if (this.world.player.canUseSkill((byte) 12)) {
                            this.doPlayerAction((byte) 12);
                            return;
                        }
                        this.addMessage(3, 0);
                        this.messageTimer = 1;
                        return;
                    }
                    break;
                // Movement keys map to actions: left 1, right 15, up 25, down 26. Script state 6
                // dispatches the same 1 and 15 when it walks the player left or right.
                case 52:
                case -3:
                    this.doPlayerAction((byte) 1);
                    return;
                case 54:
                case -4:
                    this.doPlayerAction((byte) 15);
                    return;
                case 50:
                case -1:
                    this.doPlayerAction((byte) 25);
                    return;
                case 56:
                case -2:
                    this.doPlayerAction((byte) 26);
                    return;
                case 53:
                case -5:
                    // A dialog has priority: the main script, then offered quests, then accepted
                    // quests, each tried only if checkNpcDialogStep accepts its current step for
                    // this npc.
                    if (this.world.focusedNpc != null) {
                        if (this.checkNpcDialogStep(Scene.mainScript)) {
                            this.currentScript = Scene.mainScript;
                            this.enter(this.state, (byte) 1);
                            return;
                        }
                        // Offered quests are checked before accepted ones here, while tick state 0
                        // checks accepted ones first.
                        if (this.offeredQuests.size() > 0) {
                            for (int i = 0; i < this.offeredQuests.size(); ++i) {
                                Counter script = (Counter) this.offeredQuests.elementAt(i);
                                if (!this.checkNpcDialogStep(script)) {
                                    continue;
                                }
                                this.currentScript = script;
                                this.enter(this.state, (byte) 1);
                                return;
                            }
                        }
                        if (this.acceptedQuests.size() > 0) {
                            for (int i = 0; i < this.acceptedQuests.size(); ++i) {
                                Counter script = (Counter) this.acceptedQuests.elementAt(i);
                                if (!this.checkNpcDialogStep(script)) {
                                    continue;
                                }
                                this.currentScript = script;
                                this.enter(this.state, (byte) 1);
                                return;
                            }
                        }
                        // Default talk: a name page plus lastLine - firstLine + 1 text pages.
                        this.allocateTextPages(Npc.lastLine[this.world.focusedNpc.id] - Npc.firstLine[this.world.focusedNpc.id] + 2);
                        for (int i = 0; i < this.textPages.length; ++i) {
                            if (i == 0) {
                                this.setTextPage(Npc.names[this.world.focusedNpc.id], i, 240);
                                continue;
                            }
                            // The offset is firstLine minus itself, which is always 0, so page i
                            // reads textRows[i - 1].
                            int offset = Npc.firstLine[this.world.focusedNpc.id] - Npc.firstLine[this.world.focusedNpc.id];
                            this.setTextPage(this.world.focusedNpc.textRows[offset + i - 1], i, 240);
                        }
                        // promptFrame -2 marks an npc being talked to. State 21 turns it to -1
                        // when the talk ends.
                        if (this.world.focusedNpc.promptFrame == 0) {
                            this.world.focusedNpc.promptFrame = -2;
                        }
                        this.world.focusedNpc.moving = false;
                        // Npc 14 opens the save point (state 37) instead of the text pages built
                        // above.
                        if (this.world.focusedNpc.id == 14) {
                            this.enter(this.state, (byte) 37);
                            return;
                        }
                        this.enter(this.state, (byte) 21);
                        return;
                    } else {
                        // Merchant: the menu panel is loaded now because the shop grids that
                        // follow draw it.
                        if (this.world.focusedMerchant != null) {
                            if (this.menuPanel == null) {
                                this.menuPanel = Scene.loadSprite("/menu", 0);
                                this.menuPanel.setPosition(120, 160);
                            }
                            this.world.focusedMerchant.promptFrame = -2;
                            // A merchant with a greeting section B shows it first (state 22, then
                            // 24). One without goes straight to the choice.
                            if (Chest.startB[this.world.focusedMerchant.id] >= 0) {
                                this.allocateTextPages(Chest.endB[this.world.focusedMerchant.id] - Chest.startB[this.world.focusedMerchant.id] + 2);
                                for (int i = 0; i < this.textPages.length; ++i) {
                                    if (i == 0) {
                                        this.setTextPage(Chest.names[this.world.focusedMerchant.id], i, 240);
                                        continue;
                                    }
                                    // B rows are read relative to startA. Example: startA 2 and
                                    // startB 5 give offset 3, so page 1 reads textRows[3].
                                    int offset = Chest.startB[this.world.focusedMerchant.id] - Chest.startA[this.world.focusedMerchant.id];
                                    this.setTextPage(this.world.focusedMerchant.textRows[offset + i - 1], i, 240);
                                }
                                this.enter(this.state, (byte) 22);
                                return;
                            }
                            this.enter(this.state, (byte) 24);
                            return;
                        }
                        // A chest opens only once and only while the player is in state 0.
                        if (this.world.focusedChest != null && !this.world.focusedChest.opened && this.world.player.state == 0) {
                            this.world.focusedChest.opened = true;
                            this.world.focusedChest.sprite.setSequence(this.world.focusedChest.closedSequence + 1);
                            this.world.focusedChest.sprite.setLoopMode(-1);
                            // Recording the open flag by pickupIndex keeps the chest open across
                            // visits until resetState clears it.
                            Scene.chestOpened[this.world.focusedChest.pickupIndex] = 1;
                            Pickup pickup = this.world.focusedChest;
                            this.allocateTextPages(1);
                            // v counts the non-negative reward ids. The loop then reads slots 0 to
                            // v - 1, so reward slots must be filled from slot 0 with no gaps.
                            int v = 0;
                            if (Pickup.itemId0[pickup.pickupIndex] >= 0) {
                                ++v;
                            }
                            if (Pickup.itemId1[pickup.pickupIndex] >= 0) {
                                ++v;
                            }
                            if (Pickup.itemId2[pickup.pickupIndex] >= 0) {
                                ++v;
                            }
                            if (Pickup.itemId3[pickup.pickupIndex] >= 0) {
                                ++v;
                            }
                            this.textPages[0] = new int[v][];
                            // an item id of 9999 stands for a gold reward of count * 100
                            for (int i = 0; i < v; ++i) {
                                if (i == 0) {
                                    // An item reward queues one type 2 message and adds count new
                                    // Items, which stack on one another through addItem.
                                    if (Pickup.itemId0[pickup.pickupIndex] != 9999) {
                                        this.addMessage(2, Pickup.itemId0[pickup.pickupIndex]);
                                        for (int n = 0; n < Pickup.count0[pickup.pickupIndex]; ++n) {
                                            this.addItem(new Item(Pickup.itemId0[pickup.pickupIndex]));
                                        }
                                        continue;
                                    }
                                    Object emptySlot = null;
                                    // Id 9999 pays coins: a count of 3 gives 300 coins and a type
                                    // 1 message showing 300.
                                    this.world.player.coins += Pickup.count0[pickup.pickupIndex] * 100;
                                    this.addMessage(1, Pickup.count0[pickup.pickupIndex] * 100);
                                    continue;
                                }
                                if (i == 1) {
                                    if (Pickup.itemId1[pickup.pickupIndex] != 9999) {
                                        this.addMessage(2, Pickup.itemId1[pickup.pickupIndex]);
                                        for (int n = 0; n < Pickup.count1[pickup.pickupIndex]; ++n) {
                                            this.addItem(new Item(Pickup.itemId1[pickup.pickupIndex]));
                                        }
                                        continue;
                                    }
                                    Object emptySlot = null;
                                    this.world.player.coins += Pickup.count1[pickup.pickupIndex] * 100;
                                    this.addMessage(1, Pickup.count1[pickup.pickupIndex] * 100);
                                    continue;
                                }
                                if (i == 2) {
                                    if (Pickup.itemId2[pickup.pickupIndex] != 9999) {
                                        this.addMessage(2, Pickup.itemId2[pickup.pickupIndex]);
                                        for (int n = 0; n < Pickup.count2[pickup.pickupIndex]; ++n) {
                                            this.addItem(new Item(Pickup.itemId2[pickup.pickupIndex]));
                                        }
                                        continue;
                                    }
                                    Object emptySlot = null;
                                    this.world.player.coins += Pickup.count2[pickup.pickupIndex] * 100;
                                    this.addMessage(1, Pickup.count2[pickup.pickupIndex] * 100);
                                    continue;
                                }
                                if (i != 3) continue;
                                if (Pickup.itemId3[pickup.pickupIndex] != 9999) {
                                    this.addMessage(2, Pickup.itemId3[pickup.pickupIndex]);
                                    for (int n = 0; n < Pickup.count3[pickup.pickupIndex]; ++n) {
                                        this.addItem(new Item(Pickup.itemId3[pickup.pickupIndex]));
                                    }
                                    continue;
                                }
                                Object emptySlot = null;
                                this.world.player.coins += Pickup.count3[pickup.pickupIndex] * 100;
                                this.addMessage(1, Pickup.count3[pickup.pickupIndex] * 100);
                            }
                            return;
                        }
                        // With no npc, merchant or unopened chest in focus, fire dispatches action
                        // 9.
                        this.doPlayerAction((byte) 9);
                    }
                    return;
            }
        }
    }

    /**
     * Every player action goes through the world's dispatcher, so the player is handled the same
     * way as when the world acts on it.
     */
    private void doPlayerAction(byte action) {
        this.world.dispatchAction(action, this.world.player);
    }

    /**
     * releasedKey uses the same -99 sentinel as keyCode. In play any release sets heldKey to -1,
     * and other states ignore releases.
     */
    public final void handleKeyRelease() {
        if (this.releasedKey != -99) {
            switch (this.state) {
                case 0:
                    this.world.player.heldKey = -1;
                    break;
            }
        }
        this.releasedKey = -99;
    }

	
	/**
	 * Paint order matters: world buffer, HUD, message rows, phase overlay, overlaySprite, then the
	 * state-specific layer. Each later layer covers the earlier ones.
	 */
	public final void draw() {
		// The world buffer is the bottom layer, and every later layer paints over it.
		if(world != null) {
			this.world.drawBuffer(graphics);
		}
		// The HUD is drawn only while the player is visible, so scripted scenes that hide the
		// player also hide the bars.
		if(this.world.player.visible) {
			graphics.drawImage(game.menuImages[9], 0, 0, 20);
			// The bar is cut to hp / maxHp of the image width. With an 80-pixel image and 30/120
			// hp, 20 pixels are drawn.
			drawRegionAt(graphics, game.menuImages[10], 0, 0, this.world.player.hp * game.menuImages[10].getWidth() / this.world.player.maxHp, game.menuImages[10].getHeight(), 0, 44, 19, 20);
			Scene.drawRegionAt(graphics, game.menuImages[11], 0, 0, this.world.player.mp * game.menuImages[11].getWidth() / this.world.player.maxMp, game.menuImages[11].getHeight(), 0, 43, 31, 20);
			int[] digits = Scene.toDigits(this.world.player.coins);
			// Centres the coin digits on x 44 at 9 pixels each. Four digits start at 44 - 18 = 26.
			this.drawDigits(graphics, game.menuImages[24], this.world.player.coins, 44 - (digits.length * 9 / 2), 43, 20);
			// The bottom bar is left out in the dialog states, whose boxes occupy the bottom of
			// the screen.
			if(this.state != 5 && this.state != 19 && this.state != 21 && this.state != 22 && this.state != 23) {
				graphics.drawImage(game.menuImages[8], 120, 320 - game.menuImages[8].getHeight(), 17);
				// These overlays are drawn only below the step thresholds that gate keys 55 and
				// 57.
				if(mainScript.stepIndex < 139) {
					graphics.drawImage(game.menuImages[15], 120, 320 - game.menuImages[15].getHeight(), 17);
				}
				if(mainScript.stepIndex < 179) {
					graphics.drawImage(game.menuImages[16], 120, 320 - game.menuImages[16].getHeight(), 17);
				}
				// Sums the stack counts of categories 0 and 1, the potion kinds used by keys 42
				// and 35, and prints them at x 56 and 168.
				int index = 0;
				int count0 = 0;
				if(this.inventory.size() > 0) {
					for(index = 0; index < this.inventory.size(); ++index) {
						Item item = (Item)game.menuScreen.inventory.elementAt(index);
						if(Item.category[item.id] == 0) {
							count0 += item.count;
						}
					}
				}
				this.drawDigits(graphics, game.menuImages[7], count0, 56, 300, 20);
				int count1 = 0;
				if(this.inventory.size() > 0) {
					for(index = 0; index < this.inventory.size(); ++index) {
						Item item = (Item)game.menuScreen.inventory.elementAt(index);
						if(Item.category[item.id] == 1) {
							count1 += item.count;
						}
					}
				}
				this.drawDigits(graphics, game.menuImages[7], count1, 168, 300, 20);
			}
		}
		// Rows are 15 pixels apart from y 66. The oldest message is at the top, since addMessage
		// appends and drops from the front.
		if(this.messages.size() > 0) {
			int index = 0;
			for(index = 0; index < this.messages.size(); ++index) {
				int[] message = (int[]) this.messages.elementAt(index);
				switch(message[0]) {
				case 0: {
					graphics.drawImage(game.menuImages[3], 5, 66 + index * 15, 20);
					// The suffix image is placed after the digits. The digit strip holds ten
					// glyphs, so the returned digit count times a tenth of the strip width is the
					// drawn width. Example: an 80-pixel strip and 3 digits give 24 pixels.
					int drawnWidth = this.drawDigits(graphics, game.menuImages[7], message[1], 5 + game.menuImages[3].getWidth(), 66 + index * 15 + 7, 20);
					graphics.drawImage(game.menuImages[5], 5 + game.menuImages[3].getWidth() + drawnWidth * game.menuImages[7].getWidth() / 10, 66 + index * 15, 20);
					break;
				}
				case 1: {
					graphics.drawImage(game.menuImages[3], 5, 66 + index * 15, 20);
					int drawnWidth = this.drawDigits(graphics, game.menuImages[7], message[1], 5 + game.menuImages[3].getWidth(), 66 + index * 15 + 7, 20);
					graphics.drawImage(game.menuImages[4], 5 + game.menuImages[3].getWidth() + drawnWidth * game.menuImages[7].getWidth() / 10, 66 + index * 15, 20);
					break;
				}
				case 2:
					graphics.drawImage(game.menuImages[3], 5, 66 + index * 15, 20);
					// The item id selects a 14-pixel row of the icon strip: id 4 is cut from y 56.
					Scene.drawRegionAt(graphics, game.menuImages[6], 0, 14 * message[1], game.menuImages[6].getWidth(), 14, 0, 5 + game.menuImages[3].getWidth(), 66 + index * 15, 20);
					break;
				case 3:
					// Type 3, the skill failure, is a fixed image with no value.
					graphics.drawImage(game.menuImages[12], 5, 66 + index * 15, 20);
					break;
				default:
					break;
				}
			}
		}
		// Screen transition overlay
		// phase 2 leaves a 160-pixel band visible in the middle. phase 3 covers the whole screen
		// in two halves.
		switch(this.coverMode) {
		case 1:
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);
			break;
		case 2:
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 80);
			graphics.fillRect(0, 240, 240, 80);
			break;
		case 3:
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 160);
			graphics.fillRect(0, 160, 240, 160);
			break;
		case 4:
			// Opaque black minus 0x0F000000 per step, so alpha drops by 15 for each fadeStep step.
			// For example, fadeStep 2 gives alpha 225. fadeStep must stay at 17 or below, or the
			// alpha byte wraps.
			int color = -16777216 - 251658240 * this.fadeStep;
			this.fillRectColor(240, 320, color);
			break;
		default:
			break;
		}
		// Painted above the cover and advanced one frame per draw. State 2 waits on isDone, so the
		// overlay's length in frames sets how long the step lasts.
		if(this.overlaySprite != null) {
			this.overlaySprite.paint(graphics);
			this.overlaySprite.nextFrame();
		}
		// The state layer is painted last. State 0 adds nothing to the HUD.
		switch(state) {
		case 0: 
			return;
		case 3: 
			// type is read but only the textPages text is drawn here.
			byte type = currentScript.steps[this.currentScript.stepIndex].mode;
			drawTileRows(graphics, this.textPages[0], 5, 165, this.page, 20, 5, 165, 230, Constants.lineHeight << 3, 8);
			break;
		case 4: 
			// Mode 1 blacks out the world and centres the text. Mode 0 draws it over image 28.
			// Other modes draw nothing in this state.
			if(currentScript.steps[this.currentScript.stepIndex].mode == 1) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
				this.centerOrigin(240, 22);
				drawTileRows(graphics, this.textPages[0], 120, 160, this.page, 3, this.originX + 5, this.originY + 5, 230, Constants.lineHeight, 1);
			} else {
				if(this.currentScript.steps[this.currentScript.stepIndex].mode == 0) {
					this.centerOrigin(240, 22);
					graphics.drawImage(game.menuImages[28], 120, 160, 3);
					drawTileRows(graphics, this.textPages[0], 120, 160, this.page, 3, this.originX + 6, this.originY + 6, 228, Constants.lineHeight, 1);
				}
			}
			break;
		case 5: 
			// A negative mode hides the name plate and portrait, which matches step type 5 filling
			// only page 1 in that case.
			if(currentScript.steps[this.currentScript.stepIndex].mode >= 0) {
				graphics.drawImage(game.menuImages[26], 0, 320 - game.menuImages[26].getHeight() - game.menuImages[25].getHeight(), 20);
				TextMeasurer.getInstance().drawText(graphics, this.textPages[0][0], game.menuImages[26].getWidth() / 2, 320 - game.menuImages[26].getHeight() - game.menuImages[25].getHeight() + 7, 16645881, 12790000, 17, 1);
				if(this.currentScript.steps[this.currentScript.stepIndex].imageIndex >= 0) {
					// The portrait is right-aligned and sits directly above the dialog box: its x
					// is 240 minus its width and its bottom meets the box top.
					graphics.drawImage(Scene.game.headImages[this.currentScript.steps[this.currentScript.stepIndex].imageIndex], 240 - game.headImages[this.currentScript.steps[this.currentScript.stepIndex].imageIndex].getWidth(), 320 - game.menuImages[25].getHeight() - game.headImages[this.currentScript.steps[this.currentScript.stepIndex].imageIndex].getHeight(), 20);
				}
			}
			// The origin is the top of the dialog box, and the text is inset 6 and 8 pixels from
			// it.
			this.setOrigin(0, 320 - game.menuImages[25].getHeight());
			graphics.drawImage(game.menuImages[25], 0, 320 - game.menuImages[25].getHeight(), 20);
			drawTileRows(graphics, this.textPages[this.menuCursor], this.originX + 6, this.originY + 8, this.page, 20, this.originX + 6, this.originY + 8, 228, Constants.lineHeight << 1, 2);
			break;
		case 10: 
			// Only the first effect is shown, and step type 25 adds at most one.
			if(effects.size() > 0) {
				Sprite effect = (Sprite)this.effects.elementAt(0);
				effect.paint(graphics);
				effect.nextFrame();
			}
			break;
		case 11: 
		case 12: 
			// Each step mode draws its own cover: mode 0 full black, modes 1 and 2 bars at 8 and
			// 16 pixels per step, mode 3 a translucent fill.
			if(currentScript.steps[this.currentScript.stepIndex].mode == 0) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
			} else {
				if(this.currentScript.steps[this.currentScript.stepIndex].mode == 1) {
					graphics.setColor(0);
					// Letterbox bars grow 8 pixels per fadeStep step from top and bottom. They
					// meet at fadeStep 20 (160 + 160).
					graphics.fillRect(0, 0, 240, this.fadeStep << 3);
					graphics.fillRect(0, 320 - (this.fadeStep << 3), 240, this.fadeStep << 3);
				} else {
					if(this.currentScript.steps[this.currentScript.stepIndex].mode == 2) {
						graphics.setColor(0);
						// Twice as fast, 16 pixels per step, so they meet at fadeStep 10.
						graphics.fillRect(0, 0, 240, this.fadeStep << 4);
						graphics.fillRect(0, 320 - (this.fadeStep << 4), 240, this.fadeStep << 4);
					} else {
						if(this.currentScript.steps[this.currentScript.stepIndex].mode == 3) {
							int color = -16777216 - 251658240 * this.fadeStep;
							this.fillRectColor(240, 320, color);
						}
					}
				}
			}
			break;
		case 19: 
			setOrigin(0, 320 - game.menuImages[25].getHeight());
			graphics.drawImage(game.menuImages[25], 0, 320 - game.menuImages[25].getHeight(), 20);
			drawTileRows(graphics, this.textPages[this.menuCursor], this.originX + 6, this.originY + 8, this.page, 20, this.originX + 6, this.originY + 8, 228, Constants.lineHeight << 1, 2);
			break;
		case 20: 
			// The panel is sized from initState 20: widest line plus 10 wide, line count times
			// lineHeight plus 10 tall.
			drawPanel(this.page + 10, this.slot * Constants.lineHeight + 10, 0, Constants.panelFillColor, 0, Constants.panelInnerFillColor, game.sharedImages[0]);
			TextMeasurer.getInstance().drawTextLines(graphics, this.textPages[0], this.originX + 5, this.originY + 5, 16645881, 10119237, 20, 1);
			break;
		case 21: 
			drawFooter();
			break;
		case 22: 
			drawFooter();
			break;
		case 23: 
			drawFooter();
			break;
		case 24: 
			// Re-centred every frame so the choice banner stays at the screen centre.
			if(banner != null) {
				this.banner.setPosition(120, 160);
				this.banner.paint(graphics);
				this.banner.nextFrame();
			}
			break;
		case 25: 
			// The 176x208 panel is centred on this. Item list, scroll list and kill count are
			// placed relative to its origin.
			centerOrigin(176, 208);
			if(this.menuPanel != null) {
				this.menuPanel.paint(graphics);
				this.menuPanel.nextFrame();
				this.drawStatBars();
				// The buy grid passes null as the last argument. The sell grid below passes the
				// digit strip instead.
				this.drawItemGrid(graphics, this.gridItems, this.originX + 22, this.originY + 110, this.slot, this.page, 20, this.originX + 22, this.originY + 110, 133, 46, 0, 10, 23, game.menuImages[19], 28, null);
				if(this.gridItems.size() > 0) {
					this.drawScrollList(graphics, this.descriptionText, this.originX + 160 - Constants.charWidth, this.originY + 177, 20, 142, Constants.lineHeight + 2);
				}
				this.drawDigits(graphics, game.menuImages[7], this.world.player.kills, this.originX + 85, this.originY + 196, 20);
			}
			drawNotice();
			break;
		case 26: 
			centerOrigin(176, 208);
			if(this.menuPanel != null) {
				this.menuPanel.paint(graphics);
				this.menuPanel.nextFrame();
				this.drawStatBars();
				// The same layout as buying. The digit strip is the only extra argument, and the
				// fourth-to-last argument differs.
				this.drawItemGrid(graphics, this.gridItems, this.originX + 22, this.originY + 110, this.slot, this.page, 20, this.originX + 22, this.originY + 110, 133, 46, 1, 10, 23, game.menuImages[19], 28, game.menuImages[7]);
				if(this.gridItems.size() > 0) {
					this.drawScrollList(graphics, this.descriptionText, this.originX + 160 - Constants.charWidth, this.originY + 177, 20, 142, Constants.lineHeight + 2);
				}
				this.drawDigits(graphics, game.menuImages[7], this.world.player.kills, this.originX + 85, this.originY + 196, 20);
			}
			drawNotice();
			break;
		case 27: 
			// Five 25-pixel rows are cut from one image and placed 35 pixels apart from y = 77.
			// The row matching menuCursor sits at x 0 and the others are shifted 20 pixels left to
			// mark the selection.
			if(menuCursor == 0) {
				graphics.drawRegion(game.menuImages[15], 0, 0, game.menuImages[15].getWidth(), 25, 0, 0, 77, 20);
			} else {
				graphics.drawRegion(game.menuImages[15], 0, 0, game.menuImages[15].getWidth(), 25, 0, -20, 77, 20);
			}
			if(this.menuCursor == 1) {
				graphics.drawRegion(game.menuImages[15], 0, 25, game.menuImages[15].getWidth(), 25, 0, 0, 112, 20);
			} else {
				graphics.drawRegion(game.menuImages[15], 0, 25, game.menuImages[15].getWidth(), 25, 0, -20, 112, 20);
			}
			if(this.menuCursor == 2) {
				graphics.drawRegion(game.menuImages[15], 0, 50, game.menuImages[15].getWidth(), 25, 0, 0, 147, 20);
			} else {
				graphics.drawRegion(game.menuImages[15], 0, 50, game.menuImages[15].getWidth(), 25, 0, -20, 147, 20);
			}
			if(this.menuCursor == 3) {
				graphics.drawRegion(game.menuImages[15], 0, 75, game.menuImages[15].getWidth(), 25, 0, 0, 182, 20);
			} else {
				graphics.drawRegion(game.menuImages[15], 0, 75, game.menuImages[15].getWidth(), 25, 0, -20, 182, 20);
			}
			if(this.menuCursor == 4) {
				graphics.drawRegion(game.menuImages[15], 0, 100, game.menuImages[15].getWidth(), 25, 0, 0, 217, 20);
			} else {
				graphics.drawRegion(game.menuImages[15], 0, 100, game.menuImages[15].getWidth(), 25, 0, -20, 217, 20);
			}
			break;
		case 28: 
			drawStatusPanel();
			break;
		case 29: 
			drawEquipmentPanel();
			break;
		case 30: 
			drawItemPanel();
			drawNotice();
			break;
		case 31: 
			drawQuestPanel();
			break;
		case 32: 
			drawMainMenu();
			drawNotice();
			break;
		case 33: 
			centerOrigin(176, 208);
			if(this.menuPanel != null) {
				this.menuPanel.paint(graphics);
				this.menuPanel.nextFrame();
				this.drawStatBars();
				// The equip grid uses the same layout as the shop grids. No notice is drawn here
				// because timer holds the slot.
				this.drawItemGrid(graphics, this.gridItems, this.originX + 22, this.originY + 110, this.slot, this.page, 20, this.originX + 22, this.originY + 110, 133, 46, 3, 10, 23, game.menuImages[19], 28, null);
				if(this.gridItems.size() > 0) {
					this.drawScrollList(graphics, this.descriptionText, this.originX + 160 - Constants.charWidth, this.originY + 177, 20, 142, Constants.lineHeight + 2);
				}
				this.drawDigits(graphics, game.menuImages[7], this.world.player.kills, this.originX + 85, this.originY + 196, 20);
			}
			break;
		case 34: 
			drawMainMenu();
			// The confirmation is drawn on top of the system menu so the menu stays visible behind
			// it.
			this.centerOrigin(240, 38);
			graphics.drawImage(game.menuImages[27], 120, 160, 3);
			TextMeasurer.getInstance().drawText(graphics, tips[30], 120, this.originY + 5, 16645881, 10119237, 17, 1);
			TextMeasurer.getInstance().drawText(graphics, tips[1], 5, this.originY + 8 + Constants.lineHeight, 16645881, 10119237, 20, 1);
			TextMeasurer.getInstance().drawText(graphics, tips[2], 240 - (Constants.lineHeight << 1), this.originY + 8 + Constants.lineHeight, 16645881, 10119237, 20, 1);
			break;
		case 35: 
			drawMenuPanel();
			break;
		case 36: 
			drawHelpText();
			break;
		case 37: 
			// The save-point prompt has no menu behind it, and its notice shows the save result.
			centerOrigin(240, 38);
			graphics.drawImage(game.menuImages[27], 120, 160, 3);
			TextMeasurer.getInstance().drawText(graphics, tips[35], 120, this.originY + 5, 16645881, 10119237, 17, 1);
			TextMeasurer.getInstance().drawText(graphics, tips[1], 5, this.originY + 8 + Constants.lineHeight, 16645881, 10119237, 20, 1);
			TextMeasurer.getInstance().drawText(graphics, tips[2], 240 - (Constants.lineHeight << 1), this.originY + 8 + Constants.lineHeight, 16645881, 10119237, 20, 1);
			drawNotice();
			break;
		case 38: 
			drawMainMenu();
			this.centerOrigin(240, 38);
			graphics.drawImage(game.menuImages[27], 120, 160, 3);
			TextMeasurer.getInstance().drawText(graphics, tips[36], 120, this.originY + 5, 16645881, 10119237, 17, 1);
			TextMeasurer.getInstance().drawText(graphics, tips[1], 5, this.originY + 8 + Constants.lineHeight, 16645881, 10119237, 20, 1);
			TextMeasurer.getInstance().drawText(graphics, tips[2], 240 - (Constants.lineHeight << 1), this.originY + 8 + Constants.lineHeight, 16645881, 10119237, 20, 1);
			break;
		case 40: 
			if(mapSprite != null) {
				this.mapSprite.paint(graphics);
				this.mapSprite.nextFrame();
				// The map marker follows markerX/markerY minus the scroll offset, so it stays fixed
				// to the scrolled content.
				this.mapMarker.setPosition(this.markerX - this.scrollX, this.markerY - this.scrollY);
				this.mapMarker.paint(graphics);
				this.mapMarker.nextFrame();
			}
			break;
		case 44: 
			Navigator.getInstance().paint(graphics);
			break;
		case 98: 
			// The tab screen reuses the full panels. The panel frame selects which one, and those
			// panels hide the pointer and animate only here.
			int tab = menuPanel.getFrame();
			switch(tab) {
			case 0: 
				this.drawStatusPanel();
				break;
			case 1: 
				this.drawEquipmentPanel();
				break;
			case 2: 
				this.drawItemPanel();
				break;
			case 3: 
				this.drawQuestPanel();
				break;
			default:
				break;
			}
			break;
		case 99: 
			graphics.setColor(0);
			// The wipe widens by 24 pixels per timer step and covers the screen at 10.
			graphics.fillRect(0, 0, 240 * this.timer / 10, 320);
			break;
		// States 101 and 104 reveal the screen with a band that shrinks. States 102 and 103 cover
		// it with a band that grows.
		case 101: 
			clearBottomBand();
			break;
		case 102: 
			clearTopBand();
			break;
		case 103: 
			clearTopBand();
			break;
		case 104: 
			clearBottomBand();
			break;
		default:
			break;
		}
	}
	


	/** Fills the top bandRows * 32 pixels of the screen with black. */
	private void clearTopBand() {
		// Height is fadeStep * 32: 160 pixels at 5 and the full screen at 10, reached before
		// states 102 and 103 switch at 12.
		graphics.setColor(0x00000000);
		graphics.fillRect(0, 0, 240, fadeStep << 5);
	}

	/** Fills the screen from the top, all but bandRows * 32 pixels, with black. */
	private void clearBottomBand() {
		// Height is 320 - fadeStep * 32: the full screen at 0 and nothing left at 10, as states
		// 101 and 104 count up.
		graphics.setColor(0x00000000);
		graphics.fillRect(0, 0, 240, 320 - (fadeStep << 5));
	}

	// Draws the command bar and up to nine text lines starting at the scroll offset.
	public final void drawHelpText() {
		// Lines are centred at x 120 and start 47 pixels below the panel top, one lineHeight
		// apart.
		centerOrigin(176, 208);
		if (menuPanel != null) {
			menuPanel.paint(graphics);
			menuPanel.nextFrame();
			// The window always spans nine rows from the scroll offset timer. The length
			// check skips rows past the end of textPages[0], so a short list or a large offset
			// draws fewer lines.
			for (int j = timer; j < timer + 9; j++) {
				if (j < textPages[0].length)
					TextMeasurer.getInstance().drawText(graphics, textPages[0][j], 120, originY + 47 + (j - timer) * Constants.lineHeight, 16645881, 10119237, 17, 1);
			}
		}
	}

	// Paints the command bar.
	public final void drawMenuPanel() {
		// Used by the sound screen, where the frame alone shows the setting.
		if (menuPanel != null) {
			menuPanel.paint(graphics);
			menuPanel.nextFrame();
		}
	}

	/** Paints the main menu panel. */
	private void drawMainMenu() {
		// Draws nothing until the sprite has been loaded by the play keys or the option picker.
		if (mainMenu != null) {
			mainMenu.paint(graphics);
			mainMenu.nextFrame();
		}
	}

	// Dialog list, five entries per page, with a pointer at the selected
	// entry and the scrolling description below.
	private void drawQuestPanel() {
		// Panel rows are 25 pixels apart from y originY + 34. The first page shows the main script
		// and up to four accepted quests. Later pages show five quests each.
		centerOrigin(176, 208);
		if (menuPanel != null) {
			menuPanel.paint(graphics);
			// The panel animates only inside the tab screen. In state 31 it stays on its current
			// frame.
			if (state == 98) menuPanel.nextFrame();
			if (menuCursor < 5) {
				TextMeasurer.getInstance().drawText(graphics, Scene.mainScript.pages[Scene.mainScript.steps[Scene.mainScript.stepIndex].imageIndex], originX + 20, originY + 34, 16645881, 48128, 20, 1);
				if (acceptedQuests.size() > 0) {
					for (int i = 0; i < acceptedQuests.size(); i++) {
						if (i < 4) {
							Counter quest = (Counter) acceptedQuests.elementAt(i);
							// Quest i is drawn on row i + 1, below the main-script row.
							TextMeasurer.getInstance().drawText(graphics, quest.pages[quest.steps[quest.stepIndex].imageIndex], originX + 20, originY + 34 + 25 + (i * 25), 16645881, 48128, 20, 1);
						}
					}
				}
			} else if (acceptedQuests.size() > 0) {
				// Later pages hold five choices each. They start one index early because the first
				// page showed only four. For example, menuCursor 7 gives page 1 and choices 4 to 8.
				int page = menuCursor / 5;
				for (int i = page * 5 - 1; i < acceptedQuests.size(); i++) {
					if (i < (page * 5 - 1) + 5) {
						Counter quest = (Counter) acceptedQuests.elementAt(i);
						TextMeasurer.getInstance().drawText(graphics, quest.pages[quest.steps[quest.stepIndex].imageIndex], originX + 20, originY + 34 + 25 * (i - (page * 5 - 1)), 16645881, 48128, 20, 1);
					}
				}
			}
			if (Scene.game.menuScreen.state != 98) {
				// The pointer row is menuCursor modulo 5. Rows are 25 pixels apart from y 49, and the
				// 7-pixel lift lines the pointer up with the text.
				switch (menuCursor % 5) {
				case 0: graphics.drawImage(Scene.game.menuImages[19], originX + 138, originY + 49 - 7, 20); break;
				case 1: graphics.drawImage(Scene.game.menuImages[19], originX + 138, originY + 74 - 7, 20); break;
				case 2: graphics.drawImage(Scene.game.menuImages[19], originX + 138, originY + 99 - 7, 20); break;
				case 3: graphics.drawImage(Scene.game.menuImages[19], originX + 138, originY + 124 - 7, 20); break;
				case 4: graphics.drawImage(Scene.game.menuImages[19], originX + 138, originY + 149 - 7, 20); break;
				}
			}
			// The description sits higher than in the other panels, at y originY + 168, below the
			// five list rows.
			drawScrollList(graphics, descriptionText, originX + 160 - Constants.charWidth, originY + 168, 20, 142, Constants.lineHeight + 2);
		}
	}

	// Stat gauges plus the three equipment slots, a pointer at the selected
	// slot, its item name and description, and the bonus points.
	private void drawEquipmentPanel() {
		// Three equip slots are drawn 40 pixels apart at x 39, 79 and 119, in the order primary,
		// tertiary, secondary.
		centerOrigin(176, 208);
		if (menuPanel != null) {
			menuPanel.paint(graphics);
			if (state == 98) menuPanel.nextFrame();
			drawStatBars();
			// Icons are 20x20 cells of image 14, with column iconIndex, so index 3 is cut from x
			// 60.
			if (world.player.primaryItem != null)
				graphics.drawRegion(Scene.game.menuImages[14], 20 * Item.iconIndex[world.player.primaryItem.id], 0, 20, 20, 0, originX + 39, originY + 120, 20);
			if (world.player.tertiaryItem != null)
				graphics.drawRegion(Scene.game.menuImages[14], 20 * Item.iconIndex[world.player.tertiaryItem.id], 0, 20, 20, 0, originX + 79, originY + 120, 20);
			if (world.player.secondaryItem != null)
				graphics.drawRegion(Scene.game.menuImages[14], 20 * Item.iconIndex[world.player.secondaryItem.id], 0, 20, 20, 0, originX + 119, originY + 120, 20);
			// The pointer follows menuCursor in 40-pixel steps and is hidden in the tab overview.
			if (Scene.game.menuScreen.state != 98)
				graphics.drawImage(Scene.game.menuImages[19], originX + 53 + menuCursor * 40, originY + 135, 20);
			if (descriptionText != null) {
				// menuCursor picks the slot in the same order as the icons above.
				if (menuCursor == 0) TextMeasurer.getInstance().drawText(graphics, Item.names[world.player.primaryItem.id], originX + 18, originY + 160, 16645881, 3160390, 20, 1);
				else if (menuCursor == 1) TextMeasurer.getInstance().drawText(graphics, Item.names[world.player.tertiaryItem.id], originX + 18, originY + 160, 16645881, 3160390, 20, 1);
				else if (menuCursor == 2) TextMeasurer.getInstance().drawText(graphics, Item.names[world.player.secondaryItem.id], originX + 18, originY + 160, 16645881, 3160390, 20, 1);
				drawScrollList(graphics, descriptionText, originX + 160 - Constants.charWidth, originY + 177, 20, 142, Constants.lineHeight + 2);
			}
			// The kill count is drawn in every panel at the same spot below the description.
			drawDigits(graphics, Scene.game.menuImages[7], world.player.kills, originX + 85, originY + 196, 20);
		}
	}

	/** Draws the player's name, score and the three stat gauges
	 *  (health, mana, energy) with their values. */
	private void drawStatBars() {
		// The name is textRows[0] of the player and the coins are centred on x originX + 125.
		TextMeasurer.getInstance().drawText(graphics, world.player.textRows[0], originX + 35, originY + 90, 16645881, 12790000, 17, 1);
		int[] scoreDigits = toDigits(world.player.coins);
		drawDigits(graphics, Scene.game.menuImages[24], world.player.coins, originX + 125 - scoreDigits.length * 9 / 2, originY + 38, 20);
		graphics.setColor(0x00d90f07);
		// Bars are 65 pixels at full. With hp 45/90 the bar is 32 pixels, since 2925 / 90 is
		// rounded down.
		graphics.fillRect(originX + 91, originY + 63, ((world.player.hp * 65) / world.player.maxHp), 3);
		graphics.setColor(0x000b58dc);
		graphics.fillRect(originX + 91, originY + 79, ((world.player.mp * 65) / world.player.maxMp), 3);
		graphics.setColor(0x008605d8);
		// The experience bar is capped at full once earned exceeds the amount needed.
		if (world.player.expEarned <= world.player.expToNextLevel)
			graphics.fillRect(originX + 91, originY + 95, ((world.player.expEarned * 65) / world.player.expToNextLevel), 3);
		else
			graphics.fillRect(originX + 91, originY + 95, 65, 3);
		// Each maximum starts at x + 127 and each current value ends at x + 122, so the pair reads
		// as current then maximum around a gap.
		drawDigits(graphics, Scene.game.menuImages[7], world.player.maxHp, originX + 127, originY + 54, 20);
		drawDigitsRight(graphics, Scene.game.menuImages[7], world.player.hp, originX + 122, originY + 54, 20);
		drawDigits(graphics, Scene.game.menuImages[7], world.player.maxMp, originX + 127, originY + 70, 20);
		drawDigitsRight(graphics, Scene.game.menuImages[7], world.player.mp, originX + 122, originY + 70, 20);
		drawDigits(graphics, Scene.game.menuImages[7], world.player.expToNextLevel, originX + 127, originY + 86, 20);
		drawDigitsRight(graphics, Scene.game.menuImages[7], world.player.expEarned, originX + 122, originY + 86, 20);
	}

	// Stat gauges plus four numeric attributes.
	private void drawStatusPanel() {
		centerOrigin(176, 208);
		if (menuPanel != null) {
			menuPanel.paint(graphics);
			if (state == 98) menuPanel.nextFrame();
			drawStatBars();
			// Attack, defense, speed and magic attack are drawn in rows 18 pixels apart from y
			// originY + 119.
			drawDigits(graphics, Scene.game.menuImages[7], world.player.attack, originX + 91, originY + 119, 20);
			drawDigits(graphics, Scene.game.menuImages[7], world.player.defense, originX + 91, originY + 137, 20);
			drawDigits(graphics, Scene.game.menuImages[7], world.player.speed, originX + 91, originY + 155, 20);
			drawDigits(graphics, Scene.game.menuImages[7], world.player.magicAttack, originX + 91, originY + 173, 20);
		}
	}

	// Title band with its label; shown only while timer > 0.
	private void drawNotice() {
		// The header is drawn only while timer is above zero.
		if (timer > 0) {
			centerOrigin(240, 22);
			// Anchor 3 centres the image both ways on the 240 by 320 this.
			graphics.drawImage(Scene.game.menuImages[28], 120, 160, 3);
			// noticeText is set together with timer by the handler that reported the result.
			TextMeasurer.getInstance().drawText(graphics, noticeText, 120, originY + 6, 16645881, 10119237, 17, 1);
		}
	}

	// Stat gauges plus the inventory grid, the selected item's description
	// and the bonus points.
	private void drawItemPanel() {
		centerOrigin(176, 208);
		if (menuPanel != null) {
			menuPanel.paint(graphics);
			if (state == 98) menuPanel.nextFrame();
			drawStatBars();
			// The items panel shows the whole inventory, not a filtered grid, so cursor indexes
			// match inventory positions.
			drawItemGrid(graphics, inventory, originX + 22, originY + 110, slot, page, 20, originX + 22, originY + 110, 133, 46, 3, 10, 23, Scene.game.menuImages[19], 28, null);
			if (inventory.size() > 0)
				drawScrollList(graphics, descriptionText, originX + 160 - Constants.charWidth, originY + 177, 20, 142, Constants.lineHeight + 2);
			drawDigits(graphics, Scene.game.menuImages[7], world.player.kills, originX + 85, originY + 196, 20);
		}
	}

	/** Draws the footer bar with its caption and the text rows of the current selection. */
	private void drawFooter() {
		// The name plate sits directly above the dialog box and its caption is centred on it.
		graphics.drawImage(Scene.game.menuImages[26], 0, 320 - Scene.game.menuImages[26].getHeight() - Scene.game.menuImages[25].getHeight(), 20);
		TextMeasurer.getInstance().drawText(graphics, textPages[0][0], Scene.game.menuImages[26].getWidth() / 2, 320 - Scene.game.menuImages[26].getHeight() - Scene.game.menuImages[25].getHeight() + 7, 16645881, 12790000, 17, 1);
		setOrigin(0, 320 - Scene.game.menuImages[25].getHeight());
		graphics.drawImage(Scene.game.menuImages[25], 0, 320 - Scene.game.menuImages[25].getHeight(), 20);
		// menuCursor selects which textPages entry supplies the two rows of text.
		Scene.drawTileRows(graphics, textPages[menuCursor], originX + 6, originY + 8, page, 20, originX + 6, originY + 8, 228, Constants.lineHeight << 1, 2);
	}




    /**
     * Each tick runs the message expiry first, then the work of the current state. Script states
     * usually end by advancing stepIndex and re-entering state 1.
     */
    public final void tick() {
        // messageTimer runs from 0 to 200 and then wraps to 0. On every 20th tick the oldest message
        // is dropped, so a queue of three messages is empty about 60 ticks after the last one was
        // added.
        if (this.messageTimer < 200) {
            ++this.messageTimer;
            if (this.messageTimer % 20 == 0 && this.messages.size() > 0) {
                this.messages.removeElementAt(0);
            }
        } else {
            // At 200 the counter goes back to 0 without removing a message.
            this.messageTimer = 0;
        }

        // States with no case return at once. Only states 37 and 104 reach the enter(state, 0) at
        // the end.
        switch (this.state) {
            case 0: {
                // The world updates first, then a script step that can run takes over. The main
                // script is checked first, then accepted quests, then offered quests.
                this.world.updateWorld();
                if (checkDialogStep(Scene.mainScript)) {
                    this.currentScript = Scene.mainScript;
                    enter(this.state, (byte) 1);
                    return;
                }
                boolean found;
                search: {
                    // The block ends with found set to true on the first script whose step can
                    // run, or false after all are checked.
                    if (this.acceptedQuests.size() > 0) {
                        for (int i = 0; i < this.acceptedQuests.size(); ++i) {
                            Counter script = (Counter) this.acceptedQuests.elementAt(i);
                            if (this.checkDialogStep(script)) {
                                this.currentScript = null;
                                this.currentScript = script;
                                found = true;
                                break search;
                            }
                        }
                    }
                    if (this.offeredQuests.size() > 0) {
                        for (int i = 0; i < this.offeredQuests.size(); ++i) {
                            Counter script = (Counter) this.offeredQuests.elementAt(i);
                            if (this.checkDialogStep(script)) {
                                this.currentScript = null;
                                this.currentScript = script;
                                found = true;
                                break search;
                            }
                        }
                    }
                    found = false;
                }
                if (found) {
                    enter(this.state, (byte) 1);
                    return;
                }
                return;
            }
            case 1:
                if (this.checkDialogStep(this.currentScript)) {
                    // Only the main script switches dialog tables, and only when the step's
                    // dialogId differs, so the table is not reloaded on every step.
                    if (this.currentScript == Scene.mainScript && this.currentScript.steps[this.currentScript.stepIndex].dialogId != Scene.dialogId) {
                        Scene.dialogId = this.currentScript.steps[this.currentScript.stepIndex].dialogId;
                        Scene.loadDialog();
                    }

                    Counter script = this.currentScript;
                    System.out.println("当前地图ID" + Scene.mapId);
                    System.out.println("脚本ID" + script.stepIndex);
                    System.out.println("脚本类型" + script.steps[script.stepIndex].type);
                    // Types with no case here, and modes that only break, leave stepIndex as it
                    // is, so the same step is evaluated again on the next tick.
                    switch (script.steps[script.stepIndex].type) {
                        case 0:
                            // For a shake, mode is the strength. effectTicks 15 is the number of frames
                            // that state 13 counts down before the shake fields are cleared.
                            this.world.screenEffect = script.steps[script.stepIndex].mode;
                            this.world.effectTicks = 15;
                            this.enter(this.state, (byte) 13);
                            return;
                        case 1:
                            this.overlaySprite = null;
                            this.overlaySprite = Scene.loadSprite("/other", script.steps[script.stepIndex].mode);
                            // A position of (-1, -1) means the screen centre.
                            if (script.steps[script.stepIndex].target == -1 && script.steps[script.stepIndex].targetY == -1) {
                                this.overlaySprite.setPosition(120, 160);
                            } else {
                                this.overlaySprite.setPosition(script.steps[script.stepIndex].target, script.steps[script.stepIndex].targetY);
                            }

                            // The sequence to play comes from the step's index field. A positive
                            // count also sets loop mode -1.
                            this.overlaySprite.setSequence((int) script.steps[script.stepIndex].index);
                            if (script.steps[script.stepIndex].count > 0) {
                                this.overlaySprite.setLoopMode(-1);
                            }

                            this.enter(this.state, (byte) 2);
                            return;
                        case 2:
                            this.allocateTextPages(1);
                            // Modes 0 and 1 set up the text the same way. index 0 shows it whole
                            // and any other index starts the line-by-line reveal.
                            if (script.steps[script.stepIndex].mode == 1) {
                                if (script.steps[script.stepIndex].index == 0) {
                                    this.setTextPage(script.pages[script.steps[script.stepIndex].target], 0, 240);
                                } else {
                                    // revealedLength must start at 1 here, because state 3 keeps
                                    // incrementing it until it passes length + 10. A set of 5
                                    // lines therefore scrolls for ticks 1 to 15, ending with 10
                                    // extra ticks after the last line.
                                    this.revealedLength = 1;
                                    this.setRevealedText(script.pages[script.steps[script.stepIndex].target], this.revealedLength, 240);
                                }
                            } else if (script.steps[script.stepIndex].mode == 0) {
                                if (script.steps[script.stepIndex].index == 0) {
                                    this.setTextPage(script.pages[script.steps[script.stepIndex].target], 0, 240);
                                } else {
                                    this.revealedLength = 1;
                                    this.setRevealedText(script.pages[script.steps[script.stepIndex].target], this.revealedLength, 240);
                                }
                            }

                            this.enter(this.state, (byte) 3);
                            return;
                        case 3:
                            // Map change: target is the map, targetY and valueA the entry point,
                            // mode the entry side, index the music, and count and speed the
                            // background and foreground sprite ids.
                            Scene.mapId = script.steps[script.stepIndex].target;
                            Scene.entryX = script.steps[script.stepIndex].targetY;
                            Scene.entryY = script.steps[script.stepIndex].valueA;
                            Scene.entrySide = script.steps[script.stepIndex].mode;
                            Scene.nextMusicId = script.steps[script.stepIndex].index;
                            Scene.backgroundSpriteId = script.steps[script.stepIndex].count;
                            Scene.foregroundSpriteId = script.steps[script.stepIndex].speed;
                            this.world.updateWorld();
                            // stepIndex moves past this step before switching screens, so the
                            // script resumes at the next step on the new map.
                            script.stepIndex++;
                            // The same pair of arguments (3, 104) is used after loading a save in
                            // state 103.
                            game.loadingScene.switchScreen(game.menuScreen, (byte) 3, (byte) 104);
                            return;
                        case 4:
                            // One page for the timed text of state 4, which ends after its
                            // countdown.
                            this.allocateTextPages(1);
                            this.setTextPage(script.pages[script.steps[script.stepIndex].target], 0, 240);
                            this.enter(this.state, (byte) 4);
                            return;
                        case 5:
                            // A non-negative mode fills every textPages slot. Slot 0 takes a
                            // portrait whose source table is chosen by mode, and every other slot
                            // takes the script's frame set. A negative mode fills only slot 1.
                            if (script.steps[script.stepIndex].mode >= 0) {
                                this.allocateTextPages(2);

                                for (int i = 0; i < this.textPages.length; ++i) {
                                    if (i == 0) {
                                        if (script.steps[script.stepIndex].mode == 0) {
                                            this.setTextPage(this.world.player.textRows[script.steps[script.stepIndex].index], i, 240);
                                        } else if (script.steps[script.stepIndex].mode == 1) {
                                            this.setTextPage(Npc.names[script.steps[script.stepIndex].index], i, 240);
                                        } else if (script.steps[script.stepIndex].mode == 2) {
                                            this.setTextPage(Chest.names[script.steps[script.stepIndex].index], i, 240);
                                        } else if (script.steps[script.stepIndex].mode == 3) {
                                            this.setTextPage(Enemy.names[script.steps[script.stepIndex].index], i, 240);
                                        } else if (script.steps[script.stepIndex].mode == 4) {
                                            this.setTextPage(Enemy.names[script.steps[script.stepIndex].index], i, 240);
                                        }
                                    } else {
                                        this.setTextPage(script.pages[script.steps[script.stepIndex].target], i, 240);
                                    }
                                }
                            } else {
                                this.allocateTextPages(2);
                                this.setTextPage(script.pages[script.steps[script.stepIndex].target], 1, 240);
                            }

                            // The world is updated once, then the player is paused until the
                            // dialog's last page unpauses it.
                            this.world.updateWorld();
                            this.world.player.paused = true;
                            this.enter(this.state, (byte) 5);
                            return;
                        case 6:
                            // Clearing the overlay ends a picture started by step type 1.
                            this.overlaySprite = null;
                            script.stepIndex++;
                            this.enter(this.state, (byte) 1);
                            return;
                        case 7:
                            // Mode 0 affects the player only when count is 0. Modes 1 to 3 switch
                            // a hazard, merchant or boss on through the Scene helpers.
                            if (script.steps[script.stepIndex].mode == 0) {
                                if (script.steps[script.stepIndex].count == 0) {
                                    this.world.player.visible = true;
                                }
                            } else if (script.steps[script.stepIndex].mode == 1) {
                                Scene.setHazardActive(script.steps[script.stepIndex].index, script.steps[script.stepIndex].count, true, -1);
                            } else if (script.steps[script.stepIndex].mode == 2) {
                                Scene.setMerchantActive(script.steps[script.stepIndex].index, script.steps[script.stepIndex].count, true);
                            } else if (script.steps[script.stepIndex].mode == 3) {
                                Scene.setBossState(script.steps[script.stepIndex].index, script.steps[script.stepIndex].count, true, false);
                            }

                            this.world.updateWorld();
                            script.stepIndex++;
                            this.enter(this.state, (byte) 1);
                            return;
                        case 8:
                            if (script.steps[script.stepIndex].mode == 0) {
                                if (script.steps[script.stepIndex].count == 0) {
                                    this.world.player.visible = false;
                                }
                            } else if (script.steps[script.stepIndex].mode == 1) {
                                Scene.setHazardActive(script.steps[script.stepIndex].index, script.steps[script.stepIndex].count, false, -1);
                            } else if (script.steps[script.stepIndex].mode == 2) {
                                Scene.setMerchantActive(script.steps[script.stepIndex].index, script.steps[script.stepIndex].count, false);
                            } else if (script.steps[script.stepIndex].mode == 3) {
                                Scene.setBossState(script.steps[script.stepIndex].index, script.steps[script.stepIndex].count, false, false);
                            }

                            this.world.updateWorld();
                            script.stepIndex++;
                            this.enter(this.state, (byte) 1);
                            return;
                        case 9:
                            // Only the actors are turned here, toward target. State 6 does the
                            // actual walking, and for modes 1, 3 and 4 it reads the actors that
                            // were collected into scriptActors.
                            if (script.steps[script.stepIndex].mode == 0) {
                                // The player is turned by dispatching the walk action for that
                                // side, 15 for right or 1 for left, and state 6 then moves it.
                                if (script.steps[script.stepIndex].index == 0) {
                                    if (this.world.player.x < script.steps[script.stepIndex].target) {
                                        this.world.player.setFacing(Constants.FACE_RIGHT);
                                        this.doPlayerAction((byte) 15);
                                    } else {
                                        this.world.player.setFacing(Constants.FACE_LEFT);
                                        this.doPlayerAction((byte) 1);
                                    }
                                }
                            } else if (script.steps[script.stepIndex].mode == 1) {
                                // scriptActors is reused as scratch storage by several step types.
                                // It must be rebuilt here because the wait state that follows
                                // reads it.
                                this.scriptActors.removeAllElements();
                                if (game.menuScreen.world.npcs.size() > 0) {
                                    for (int i = 0; i < game.menuScreen.world.npcs.size(); ++i) {
                                        Hazard npc = (Hazard) game.menuScreen.world.npcs.elementAt(i);
                                        if (npc.id == script.steps[script.stepIndex].index && npc.active) {
                                            this.scriptActors.addElement(npc);
                                        }
                                    }
                                }

                                if (this.scriptActors.size() > 0) {
                                    for (int i = 0; i < this.scriptActors.size(); ++i) {
                                        Hazard npc = (Hazard) this.scriptActors.elementAt(i);
                                        if (npc.posX < script.steps[script.stepIndex].target) {
                                            npc.sprite.setDirection((byte) 1);
                                            npc.facing = Constants.FACE_RIGHT;
                                            npc.sprite.setFrame(1);
                                            npc.sprite.setLoopMode(0);
                                        } else {
                                            npc.sprite.setDirection((byte) 0);
                                            npc.facing = Constants.FACE_LEFT;
                                            npc.sprite.setFrame(1);
                                            npc.sprite.setLoopMode(0);
                                        }
                                    }
                                }
                            } else if (script.steps[script.stepIndex].mode != 2) {
                                if (script.steps[script.stepIndex].mode == 3) {
                                    this.scriptActors.removeAllElements();
                                    // A single boss is looked up by id, and state 6 moves only
                                    // element 0 in this mode.
                                    this.scriptActors.addElement(Scene.findBoss(script.steps[script.stepIndex].index));
                                    if (this.scriptActors.size() > 0) {
                                        Actor actor = (Boss) this.scriptActors.elementAt(0);
                                        if (actor.x < script.steps[script.stepIndex].target) {
                                            actor.sprite.setDirection((byte) 1);
                                            actor.facing = Constants.FACE_RIGHT;
                                            actor.sprite.setFrame(1);
                                            actor.sprite.setLoopMode(0);
                                        } else {
                                            actor.sprite.setDirection((byte) 0);
                                            actor.facing = Constants.FACE_LEFT;
                                            actor.sprite.setFrame(1);
                                            actor.sprite.setLoopMode(0);
                                        }
                                    }
                                } else if (script.steps[script.stepIndex].mode == 4) {
                                    this.scriptActors.removeAllElements();
                                    if (game.menuScreen.world.enemies.size() > 0) {
                                        for (int i = 0; i < game.menuScreen.world.enemies.size(); ++i) {
                                            Enemy enemy = (Enemy) game.menuScreen.world.enemies.elementAt(i);
                                            if (enemy.groupId == script.steps[script.stepIndex].index && !enemy.dead && !Scene.mapCleared) {
                                                this.scriptActors.addElement(enemy);
                                            }
                                        }
                                    }

                                    if (this.scriptActors.size() > 0) {
                                        for (int i = 0; i < this.scriptActors.size(); ++i) {
                                            Actor actor = (Enemy) this.scriptActors.elementAt(i);
                                            if (actor.x < script.steps[script.stepIndex].target) {
                                                actor.sprite.setDirection((byte) 1);
                                                actor.facing = Constants.FACE_RIGHT;
                                                actor.sprite.setFrame(1);
                                                actor.sprite.setLoopMode(0);
                                            } else {
                                                actor.sprite.setDirection((byte) 0);
                                                actor.facing = Constants.FACE_LEFT;
                                                actor.sprite.setFrame(1);
                                                actor.sprite.setLoopMode(0);
                                            }
                                        }
                                    }
                                }
                            }

                            this.enter(this.state, (byte) 6);
                            return;
                        case 10: {
                            byte mode = script.steps[script.stepIndex].mode;
                            // -99 stays if the mode has no mapping. The mapped codes are the digit
                            // keys 48 to 57, the soft keys -6 and -7, and 42 and 35.
                            int key = -99;
                            switch (mode) {
                                case 0:
                                    key = 48;
                                    break;
                                case 1:
                                    key = 49;
                                    break;
                                case 2:
                                    key = 50;
                                    break;
                                case 3:
                                    key = 51;
                                    break;
                                case 4:
                                    key = 52;
                                    break;
                                case 5:
                                    key = 53;
                                    break;
                                case 6:
                                    key = 54;
                                    break;
                                case 7:
                                    key = 55;
                                    break;
                                case 8:
                                    key = 56;
                                    break;
                                case 9:
                                    key = 57;
                                    break;
                                case 10:
                                    key = -6;
                                    break;
                                case 11:
                                    key = -7;
                                    break;
                                case 12:
                                    key = 42;
                                    break;
                                case 13:
                                    key = 35;
                                    break;
                                default:
                                    break;
                            }

                            Scene.awaitedKey = key;
                            // With index 0 the key is applied at once through handlePlayKeys, and
                            // then every key field is reset to -99. State 7 finishes only when
                            // Scene.awaitedKey is back at -99, so for any other index something
                            // else must clear it.
                            if (script.steps[script.stepIndex].index == 0) {
                                this.keyCode = Scene.awaitedKey;
                                // The player is set to idle unless in state 24, so the action that
                                // handlePlayKeys dispatches starts from rest.
                                if (this.world.player.state != 24) {
                                    this.world.player.state = 0;
                                }

                                this.handlePlayKeys();
                                this.keyCode = -99;
                                this.world.player.heldKey = -1;
                                Scene.awaitedKey = -99;
                                this.world.updateWorld();
                            }

                            this.enter(this.state, (byte) 7);
                            return;
                        }
                        case 12:
                            // Barrier and npc placement act at once and pass straight to the next
                            // step.
                            Scene.setBarrierSequence(script.steps[script.stepIndex].mode, script.steps[script.stepIndex].index, script.steps[script.stepIndex].count);
                            script.stepIndex++;
                            this.enter(this.state, (byte) 1);
                            return;
                        case 13:
                            Scene.setNpcPosition(script.steps[script.stepIndex].mode, script.steps[script.stepIndex].index, script.steps[script.stepIndex].target, script.steps[script.stepIndex].targetY);
                            script.stepIndex++;
                            this.enter(this.state, (byte) 1);
                            return;
                        case 14:
                            script.stepIndex++;
                            this.enter(this.state, (byte) 1);
                            return;
                        case 15:
                            if (script.steps[script.stepIndex].mode == 0) {
                                // Mode 0 places the camera one pixel short of the target, so state
                                // 8 snaps it onto the target in its first tick.
                                this.world.cameraX = script.steps[script.stepIndex].target - 1;
                                this.world.cameraY = script.steps[script.stepIndex].targetY - 1;
                                this.enter(this.state, (byte) 8);
                                return;
                            }

                            // Mode 1 pans from the current camera toward the target at 2 * SPEED
                            // per tick.
                            if (script.steps[script.stepIndex].mode == 1) {
                                this.enter(this.state, (byte) 8);
                                return;
                            }
                            break;
                        case 16:
                            if (script.steps[script.stepIndex].mode == 0) {
                                // The target is computed from the actor's clamped camera position
                                // and written into the step itself, so the stored step keeps this
                                // value.
                                if (script.steps[script.stepIndex].index == 0) {
                                    int[] camera = this.world.getClampedCamera(this.world.player.x, this.world.player.y);
                                    // getClampedCamera returns {x, y}, which replace the step's
                                    // target and targetY.
                                    script.steps[script.stepIndex].target = camera[0];
                                    script.steps[script.stepIndex].targetY = camera[1];
                                }
                            } else if (script.steps[script.stepIndex].mode == 1) {
                                this.scriptActors.removeAllElements();
                                this.scriptActors.addElement(Scene.findNpc(script.steps[script.stepIndex].index));
                                if (this.scriptActors.size() > 0) {
                                    Hazard npc = (Hazard) this.scriptActors.elementAt(0);
                                    int[] camera = this.world.getClampedCamera(npc.posX, npc.posY);
                                    script.steps[script.stepIndex].target = camera[0];
                                    script.steps[script.stepIndex].targetY = camera[1];
                                }
                            } else if (script.steps[script.stepIndex].mode != 2) {
                                if (script.steps[script.stepIndex].mode == 3) {
                                    this.scriptActors.removeAllElements();
                                    this.scriptActors.addElement(Scene.findBoss(script.steps[script.stepIndex].index));
                                    if (this.scriptActors.size() > 0) {
                                        Actor actor = (Boss) this.scriptActors.elementAt(0);
                                        int[] camera = this.world.getClampedCamera(actor.x, actor.y);
                                        script.steps[script.stepIndex].target = camera[0];
                                        script.steps[script.stepIndex].targetY = camera[1];
                                        System.out.println("BOSS坐标为:" + script.steps[script.stepIndex].target + "//" + script.steps[script.stepIndex].targetY);
                                    } else {
                                        System.out.println("没有找到这个BOSS");
                                    }
                                } else if (script.steps[script.stepIndex].mode == 4) {
                                    this.scriptActors.removeAllElements();
                                    this.scriptActors.addElement(Scene.findEnemy(script.steps[script.stepIndex].index));
                                    if (this.scriptActors.size() > 0) {
                                        Actor actor = (Enemy) this.scriptActors.elementAt(0);
                                        int[] camera = this.world.getClampedCamera(actor.x, actor.y);
                                        script.steps[script.stepIndex].target = camera[0];
                                        script.steps[script.stepIndex].targetY = camera[1];
                                    }
                                }
                            }

                            // A count of 0 jumps the camera to the target and a count of 1 pans to
                            // it. Both end in state 8, which advances the step once the camera
                            // arrives.
                            if (script.steps[script.stepIndex].count == 0) {
                                this.world.cameraX = script.steps[script.stepIndex].target;
                                this.world.cameraY = script.steps[script.stepIndex].targetY;
                                this.enter(this.state, (byte) 8);
                                return;
                            }

                            if (script.steps[script.stepIndex].count == 1) {
                                this.enter(this.state, (byte) 8);
                                return;
                            }
                            break;
                        case 17:
                            // The setSequence calls pick an animation to play. A count of 0 resets
                            // the actor to its default pose with no looping, and any other count
                            // plays that frame index with looping. Every mode except 6 and 7 then
                            // waits in state 9.
                            if (script.steps[script.stepIndex].mode == 0) {
                                if (script.steps[script.stepIndex].index == 0) {
                                    if (script.steps[script.stepIndex].count == 0) {
                                        // Action 0 puts the player back to its default pose before
                                        // the loop mode is cleared.
                                        this.world.dispatchAction((byte) 0, this.world.player);
                                        this.world.player.sprite.setLoopMode(0);
                                    } else {
                                        this.world.player.sprite.setSequence((int) script.steps[script.stepIndex].count);
                                        this.world.player.sprite.setLoopMode(-1);
                                    }
                                }
                            } else if (script.steps[script.stepIndex].mode == 1) {
                                this.scriptActors.removeAllElements();
                                if (game.menuScreen.world.npcs.size() > 0) {
                                    for (int i = 0; i < game.menuScreen.world.npcs.size(); ++i) {
                                        Hazard npc = (Hazard) game.menuScreen.world.npcs.elementAt(i);
                                        if (npc.id == script.steps[script.stepIndex].index && npc.active) {
                                            this.scriptActors.addElement(npc);
                                        }
                                    }
                                }

                                if (this.scriptActors.size() > 0) {
                                    for (int i = 0; i < this.scriptActors.size(); ++i) {
                                        Hazard npc = (Hazard) this.scriptActors.elementAt(i);
                                        if (script.steps[script.stepIndex].count == 0) {
                                            npc.sprite.setFrame(0);
                                            npc.sprite.setLoopMode(0);
                                        } else {
                                            npc.sprite.setSequence((int) script.steps[script.stepIndex].count);
                                            npc.sprite.setLoopMode(-1);
                                        }
                                    }
                                }
                            } else if (script.steps[script.stepIndex].mode != 2) {
                                if (script.steps[script.stepIndex].mode == 3) {
                                    this.scriptActors.removeAllElements();
                                    if (game.menuScreen.world.npcs.size() > 0) {
                                        for (int i = 0; i < game.menuScreen.world.npcs.size(); ++i) {
                                            Hazard npc = (Hazard) game.menuScreen.world.npcs.elementAt(i);
                                            if (npc.id == script.steps[script.stepIndex].index) {
                                                this.scriptActors.addElement(npc);
                                            }
                                        }
                                    }

                                    if (this.scriptActors.size() > 0) {
                                        for (int i = 0; i < this.scriptActors.size(); ++i) {
                                            Boss boss = (Boss) this.scriptActors.elementAt(i);
                                            if (script.steps[script.stepIndex].count == 0) {
                                                boss.idleCount = 1;
                                                boss.setState((byte) 0);
                                                boss.sprite.setLoopMode(0);
                                            } else {
                                                boss.sprite.setSequence((int) script.steps[script.stepIndex].count);
                                                boss.sprite.setLoopMode(-1);
                                            }
                                        }
                                    }
                                } else if (script.steps[script.stepIndex].mode == 4) {
                                    this.scriptActors.removeAllElements();
                                    if (game.menuScreen.world.enemies.size() > 0) {
                                        for (int i = 0; i < game.menuScreen.world.enemies.size(); ++i) {
                                            Enemy enemy = (Enemy) game.menuScreen.world.enemies.elementAt(i);
                                            if (enemy.groupId == script.steps[script.stepIndex].index && !enemy.dead && !Scene.mapCleared) {
                                                this.scriptActors.addElement(enemy);
                                            }
                                        }
                                    }

                                    if (this.scriptActors.size() > 0) {
                                        for (int i = 0; i < this.scriptActors.size(); ++i) {
                                            Enemy enemy = (Enemy) this.scriptActors.elementAt(i);
                                            if (script.steps[script.stepIndex].count == 0) {
                                                enemy.idleCount = 1;
                                                enemy.setState((byte) 0);
                                                enemy.sprite.setLoopMode(0);
                                            } else {
                                                enemy.sprite.setSequence((int) script.steps[script.stepIndex].count);
                                                enemy.sprite.setLoopMode(-1);
                                            }
                                        }
                                    }
                                } else if (script.steps[script.stepIndex].mode == 5) {
                                    this.scriptActors.removeAllElements();
                                    if (game.menuScreen.world.barriers.size() > 0) {
                                        for (int i = 0; i < game.menuScreen.world.barriers.size(); ++i) {
                                            Barrier barrier = (Barrier) game.menuScreen.world.barriers.elementAt(i);
                                            if (barrier.typeId == script.steps[script.stepIndex].index) {
                                                this.scriptActors.addElement(barrier);
                                            }
                                        }
                                    }

                                    if (this.scriptActors.size() > 0) {
                                        for (int i = 0; i < this.scriptActors.size(); ++i) {
                                            Barrier barrier = (Barrier) this.scriptActors.elementAt(i);
                                            barrier.sprite.setSequence((int) script.steps[script.stepIndex].count);
                                            barrier.sprite.setLoopMode(-1);
                                        }
                                    }
                                } else {
                                    if (script.steps[script.stepIndex].mode == 6) {
                                        this.scriptActors.removeAllElements();
                                        if (game.menuScreen.world.npcs.size() > 0) {
                                            for (int i = 0; i < game.menuScreen.world.npcs.size(); ++i) {
                                                Hazard npc = (Hazard) game.menuScreen.world.npcs.elementAt(i);
                                                if (npc.id == script.steps[script.stepIndex].index && npc.active) {
                                                    this.scriptActors.addElement(npc);
                                                }
                                            }
                                        }

                                        // The active flag for this npc is recorded on the current
                                        // map, so mode 6 takes effect at once and does not wait in
                                        // state 9.
                                        Scene.setHazardActive(Scene.mapId, script.steps[script.stepIndex].index, true, script.steps[script.stepIndex].count);
                                        if (this.scriptActors.size() > 0) {
                                            for (int i = 0; i < this.scriptActors.size(); ++i) {
                                                Hazard npc = (Hazard) this.scriptActors.elementAt(i);
                                                if (script.steps[script.stepIndex].count == 0) {
                                                    npc.sprite.setFrame(0);
                                                    npc.sprite.setLoopMode(0);
                                                } else {
                                                    npc.sprite.setSequence((int) script.steps[script.stepIndex].count);
                                                    npc.sprite.setLoopMode(-1);
                                                }
                                            }
                                        }

                                        this.world.updateWorld();
                                        script.stepIndex++;
                                        this.enter(this.state, (byte) 1);
                                        return;
                                    }

                                    if (script.steps[script.stepIndex].mode == 7) {
                                        this.scriptActors.removeAllElements();
                                        this.scriptActors.addElement(Scene.findBoss(script.steps[script.stepIndex].index));
                                        if (this.scriptActors.size() > 0) {
                                            Boss boss = (Boss) this.scriptActors.elementAt(0);
                                            if (script.steps[script.stepIndex].count == 0) {
                                                boss.idleCount = 1;
                                                boss.setState((byte) 0);
                                                boss.sprite.setLoopMode(0);
                                            } else {
                                                boss.sprite.setSequence((int) script.steps[script.stepIndex].count);
                                                boss.sprite.setLoopMode(-1);
                                            }
                                        }

                                        this.world.updateWorld();
                                        script.stepIndex++;
                                        this.enter(this.state, (byte) 1);
                                        return;
                                    }
                                }
                            }

                            this.enter(this.state, (byte) 9);
                            return;
                        case 18:
                            // Four reward pairs: (target, mode), (targetY, index), (valueA,
                            // count), (valueB, speed). A negative id skips its pair.
                            if (script.steps[script.stepIndex].target >= 0) {
                                if (script.steps[script.stepIndex].target != 9999) {
                                    Item item = new Item(script.steps[script.stepIndex].target);
                                    // The same Item is added mode times. The first add appends it
                                    // or stacks on an owned item, and each later add stacks again.
                                    // Only one message is queued however many are added.
                                    for (int i = 0; i < script.steps[script.stepIndex].mode; ++i) {
                                        this.addItem(item);
                                    }

                                    this.addMessage(2, item.id);
                                } else {
                                    // Only the first pair treats 9999 as coins: a mode of 4 pays
                                    // 400.
                                    this.addMessage(1, script.steps[script.stepIndex].mode * 100);
                                    this.world.player.coins += script.steps[script.stepIndex].mode * 100;
                                }
                            }

                            // The other three pairs always create items, with no coin case.
                            if (script.steps[script.stepIndex].targetY >= 0) {
                                Item item = new Item(script.steps[script.stepIndex].targetY);
                                for (int i = 0; i < script.steps[script.stepIndex].index; ++i) {
                                    this.addItem(item);
                                }

                                this.addMessage(2, item.id);
                            }

                            if (script.steps[script.stepIndex].valueA >= 0) {
                                Item item = new Item(script.steps[script.stepIndex].valueA);
                                for (int i = 0; i < script.steps[script.stepIndex].count; ++i) {
                                    this.addItem(item);
                                }

                                this.addMessage(2, item.id);
                            }

                            if (script.steps[script.stepIndex].valueB >= 0) {
                                Item item = new Item(script.steps[script.stepIndex].valueB);
                                for (int i = 0; i < script.steps[script.stepIndex].speed; ++i) {
                                    this.addItem(item);
                                }

                                this.addMessage(2, item.id);
                            }

                            // Setting messageTimer to 1 restarts the message cycle, so the reward
                            // messages just added stay up for about 19 ticks before the first one
                            // is dropped.
                            this.messageTimer = 1;
                            script.stepIndex++;
                            this.enter(this.state, (byte) 1);
                            return;
                        case 19:
                            // Each non-negative id is equipped into slot mode, so later pairs
                            // replace earlier ones when they share the slot.
                            if (script.steps[script.stepIndex].target >= 0) {
                                Item item = new Item(script.steps[script.stepIndex].target);
                                this.equipItem(script.steps[script.stepIndex].mode, item);
                            }

                            if (script.steps[script.stepIndex].targetY >= 0) {
                                Item item = new Item(script.steps[script.stepIndex].targetY);
                                this.equipItem(script.steps[script.stepIndex].mode, item);
                            }

                            if (script.steps[script.stepIndex].valueA >= 0) {
                                Item item = new Item(script.steps[script.stepIndex].valueA);
                                this.equipItem(script.steps[script.stepIndex].mode, item);
                            }

                            if (script.steps[script.stepIndex].valueB >= 0) {
                                Item item = new Item(script.steps[script.stepIndex].valueB);
                                this.equipItem(script.steps[script.stepIndex].mode, item);
                            }

                            this.messageTimer = 1;
                            script.stepIndex++;
                            this.enter(this.state, (byte) 1);
                            return;
                        case 20:
                            // count 2 faces right and any other value faces left, for every mode.
                            if (script.steps[script.stepIndex].mode == 0) {
                                if (script.steps[script.stepIndex].index == 0) {
                                    if (script.steps[script.stepIndex].count == 2) {
                                        this.world.player.setFacing(Constants.FACE_RIGHT);
                                        this.doPlayerAction((byte) 0);
                                    } else {
                                        this.world.player.setFacing(Constants.FACE_LEFT);
                                        this.doPlayerAction((byte) 0);
                                    }
                                }
                            } else if (script.steps[script.stepIndex].mode == 1) {
                                this.scriptActors.removeAllElements();
                                if (game.menuScreen.world.npcs.size() > 0) {
                                    for (int i = 0; i < game.menuScreen.world.npcs.size(); ++i) {
                                        Hazard npc = (Hazard) game.menuScreen.world.npcs.elementAt(i);
                                        if (npc.id == script.steps[script.stepIndex].index) {
                                            this.scriptActors.addElement(npc);
                                        }
                                    }
                                }

                                if (this.scriptActors.size() > 0) {
                                    for (int i = 0; i < this.scriptActors.size(); ++i) {
                                        Hazard npc = (Hazard) this.scriptActors.elementAt(i);
                                        if (script.steps[script.stepIndex].count == 2) {
                                            npc.sprite.setDirection((byte) 1);
                                            npc.facing = Constants.FACE_RIGHT;
                                        } else {
                                            npc.sprite.setDirection((byte) 0);
                                            npc.facing = Constants.FACE_LEFT;
                                        }
                                    }
                                }
                            } else if (script.steps[script.stepIndex].mode != 2) {
                                if (script.steps[script.stepIndex].mode == 3) {
                                    this.scriptActors.removeAllElements();
                                    this.scriptActors.addElement(Scene.findBoss(script.steps[script.stepIndex].index));
                                    if (this.scriptActors.size() > 0) {
                                        Boss boss = (Boss) this.scriptActors.elementAt(0);
                                        if (script.steps[script.stepIndex].count == 2) {
                                            boss.sprite.setDirection((byte) 1);
                                            boss.facing = Constants.FACE_RIGHT;
                                            boss.idleCount = 1;
                                            boss.setState((byte) 0);
                                        } else {
                                            boss.sprite.setDirection((byte) 0);
                                            boss.facing = Constants.FACE_LEFT;
                                            boss.idleCount = 1;
                                            boss.setState((byte) 0);
                                        }
                                    }
                                } else if (script.steps[script.stepIndex].mode == 4) {
                                    this.scriptActors.removeAllElements();
                                    if (game.menuScreen.world.enemies.size() > 0) {
                                        for (int i = 0; i < game.menuScreen.world.enemies.size(); ++i) {
                                            Enemy enemy = (Enemy) game.menuScreen.world.enemies.elementAt(i);
                                            if (enemy.groupId == script.steps[script.stepIndex].index && !enemy.dead && !Scene.mapCleared) {
                                                this.scriptActors.addElement(enemy);
                                            }
                                        }
                                    }

                                    if (this.scriptActors.size() > 0) {
                                        for (int i = 0; i < this.scriptActors.size(); ++i) {
                                            Enemy enemy = (Enemy) this.scriptActors.elementAt(i);
                                            if (script.steps[script.stepIndex].count == 2) {
                                                enemy.sprite.setDirection((byte) 1);
                                                enemy.facing = Constants.FACE_RIGHT;
                                                enemy.idleCount = 1;
                                                enemy.setState((byte) 0);
                                            } else {
                                                enemy.sprite.setDirection((byte) 0);
                                                enemy.facing = Constants.FACE_LEFT;
                                                enemy.idleCount = 1;
                                                enemy.setState((byte) 0);
                                            }
                                        }
                                    }
                                }
                            }

                            this.world.updateWorld();
                            script.stepIndex++;
                            this.enter(this.state, (byte) 1);
                            return;
                        case 21:
                            // The coin cost is mode * 100 and is floored at 0. An item cost
                            // removes mode units of the target id.
                            if (script.steps[script.stepIndex].target == 9999) {
                                this.world.player.coins -= script.steps[script.stepIndex].mode * 100;
                                if (this.world.player.coins < 0) {
                                    this.world.player.coins = 0;
                                }
                            } else {
                                this.removeItem(script.steps[script.stepIndex].target, script.steps[script.stepIndex].mode);
                            }

                            script.stepIndex++;
                            this.enter(this.state, (byte) 1);
                            return;
                        case 22:
                            // mode is the target level, so raising or lowering the level both go
                            // through advanceLevel.
                            this.advanceLevel(script.steps[script.stepIndex].mode);
                            script.stepIndex++;
                            this.enter(this.state, (byte) 1);
                            return;
                        case 23:
                            // fadeStep is preset for the fade that state 11 runs. Mode 3 counts
                            // down, so it starts at 17. The other modes count up to 10 from 0.
                            this.fadeStep = 0;
                            if (this.currentScript.steps[this.currentScript.stepIndex].mode == 3) {
                                this.fadeStep = 17;
                            }

                            this.enter(this.state, (byte) 11);
                            return;
                        case 24:
                            // fadeStep is preset for state 12. Modes 1 and 2 count down from 10,
                            // and mode 3 counts up from 0 to 17.
                            this.fadeStep = 10;
                            if (this.currentScript.steps[this.currentScript.stepIndex].mode == 3) {
                                this.fadeStep = 0;
                            }

                            this.coverMode = 0;
                            this.enter(this.state, (byte) 12);
                            return;
                        case 25:
                            // Teleports one actor to (targetY, valueA) in world coordinates. Npcs,
                            // bosses and enemies also get their sprite placed relative to the
                            // camera.
                            if (script.steps[script.stepIndex].mode == 0) {
                                if (script.steps[script.stepIndex].target == 0) {
                                    if (script.steps[script.stepIndex].index >= 0) {
                                        this.world.player.sprite.setSequence((int) script.steps[script.stepIndex].index);
                                    }

                                    this.world.player.setPosition(script.steps[script.stepIndex].targetY, script.steps[script.stepIndex].valueA);
                                }
                            } else if (script.steps[script.stepIndex].mode == 1) {
                                this.scriptActors.removeAllElements();
                                if (game.menuScreen.world.npcs.size() > 0) {
                                    for (int i = 0; i < game.menuScreen.world.npcs.size(); ++i) {
                                        Hazard npc = (Hazard) game.menuScreen.world.npcs.elementAt(i);
                                        if (npc.id == script.steps[script.stepIndex].target) {
                                            this.scriptActors.addElement(npc);
                                        }
                                    }
                                }

                                if (this.scriptActors.size() > 0) {
                                    for (int i = 0; i < this.scriptActors.size(); ++i) {
                                        Hazard npc = (Hazard) this.scriptActors.elementAt(i);
                                        if (script.steps[script.stepIndex].index >= 0) {
                                            npc.sprite.setSequence((int) script.steps[script.stepIndex].index);
                                        }

                                        npc.posX = (short) script.steps[script.stepIndex].targetY;
                                        npc.posY = (short) script.steps[script.stepIndex].valueA;
                                        npc.sprite.setPosition(npc.posX - this.world.cameraX, npc.posY - this.world.cameraY);
                                    }
                                }
                            } else if (script.steps[script.stepIndex].mode != 2) {
                                if (script.steps[script.stepIndex].mode == 3) {
                                    this.scriptActors.removeAllElements();
                                    this.scriptActors.addElement(Scene.findBoss((byte) script.steps[script.stepIndex].target));
                                    if (this.scriptActors.size() > 0) {
                                        Actor actor = (Boss) this.scriptActors.elementAt(0);
                                        if (script.steps[script.stepIndex].index >= 0) {
                                            actor.sprite.setSequence((int) script.steps[script.stepIndex].index);
                                        }

                                        actor.x = (short) script.steps[script.stepIndex].targetY;
                                        actor.y = (short) script.steps[script.stepIndex].valueA;
                                        actor.sprite.setPosition(actor.x - this.world.cameraX, actor.y - this.world.cameraY);
                                    }
                                } else if (script.steps[script.stepIndex].mode == 4) {
                                    this.scriptActors.removeAllElements();
                                    this.scriptActors.addElement(Scene.findEnemy((byte) script.steps[script.stepIndex].target));
                                    if (this.scriptActors.size() > 0) {
                                        Actor actor = (Enemy) this.scriptActors.elementAt(0);
                                        if (script.steps[script.stepIndex].index >= 0) {
                                            actor.sprite.setSequence((int) script.steps[script.stepIndex].index);
                                        }

                                        actor.x = (short) script.steps[script.stepIndex].targetY;
                                        actor.y = (short) script.steps[script.stepIndex].valueA;
                                        actor.sprite.setPosition(actor.x - this.world.cameraX, actor.y - this.world.cameraY);
                                    }
                                }
                            }

                            // When count is non-negative, the effect sprite is loaded from
                            // "/other" set speed at the same point, and state 10 waits for it.
                            this.effects.removeAllElements();
                            if (script.steps[script.stepIndex].count >= 0) {
                                Sprite effect = Scene.loadSprite("/other", script.steps[script.stepIndex].speed);
                                effect.setPosition(script.steps[script.stepIndex].targetY, script.steps[script.stepIndex].valueA);
                                this.effects.addElement(effect);
                            }

                            this.enter(this.state, (byte) 10);
                            return;
                        case 26:
                            if (script.steps[script.stepIndex].mode == 0) {
                                // index -1 sets hp and -2 sets mp, each capped at its maximum.
                                // Indexes 0 to 8 add target to one stat with no cap.
                                if (script.steps[script.stepIndex].index < 0) {
                                    if (script.steps[script.stepIndex].index == -1) {
                                        this.world.player.hp = script.steps[script.stepIndex].target;
                                        if (this.world.player.hp > this.world.player.maxHp) {
                                            this.world.player.hp = this.world.player.maxHp;
                                        }
                                    } else if (script.steps[script.stepIndex].index == -2) {
                                        this.world.player.mp = script.steps[script.stepIndex].target;
                                        if (this.world.player.mp > this.world.player.maxMp) {
                                            this.world.player.mp = this.world.player.maxMp;
                                        }
                                    }
                                } else {
                                    switch (script.steps[script.stepIndex].index) {
                                        case 0:
                                            this.world.player.maxHp += script.steps[script.stepIndex].target;
                                            break;
                                        case 1:
                                            this.world.player.maxMp += script.steps[script.stepIndex].target;
                                            break;
                                        case 2:
                                            this.world.player.attack += script.steps[script.stepIndex].target;
                                            break;
                                        case 3:
                                            this.world.player.defense += script.steps[script.stepIndex].target;
                                            break;
                                        case 4:
                                            this.world.player.speed += script.steps[script.stepIndex].target;
                                            break;
                                        case 5:
                                            this.world.player.magicAttack += script.steps[script.stepIndex].target;
                                            break;
                                        case 6:
                                            this.world.player.hitRate += script.steps[script.stepIndex].target;
                                            break;
                                        case 7:
                                            this.world.player.dodgeRate += script.steps[script.stepIndex].target;
                                            break;
                                        case 8:
                                            this.world.player.critRate += script.steps[script.stepIndex].target;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }

                            script.stepIndex++;
                            this.enter(this.state, (byte) 1);
                            return;
                        case 27: {
                            Counter mission = new Counter();
                            // The quest's steps and text are loaded from resources named by mode,
                            // and mode also becomes its id for step type 96.
                            mission.load("/bin/otherMission" + script.steps[script.stepIndex].mode + ".bin");
                            mission.stepIndex = 0;
                            mission.id = script.steps[script.stepIndex].mode;
                            mission.pages = TextMeasurer.getInstance().loadTextTable("bin/otherdialo" + script.steps[script.stepIndex].mode);
                            // A new quest goes to offeredQuests. Step type 29 later moves it to
                            // acceptedQuests.
                            this.offeredQuests.addElement(mission);
                            script.stepIndex++;
                            this.enter(this.state, (byte) 1);
                            return;
                        }
                        case 28:
                            if (script.steps[script.stepIndex].mode == 0) {
                                if (script.steps[script.stepIndex].count == 0) {
                                    // Mode 0 changes the player's animation speed and, when target
                                    // is non-negative, its sequence.
                                    this.world.player.animSpeed = script.steps[script.stepIndex].speed;
                                    if (script.steps[script.stepIndex].target >= 0) {
                                        this.world.player.sprite.setSequence(script.steps[script.stepIndex].target);
                                    }
                                }
                            } else if (script.steps[script.stepIndex].mode == 1) {
                                Scene.setNpcPosition(script.steps[script.stepIndex].index, script.steps[script.stepIndex].count, script.steps[script.stepIndex].speed, script.steps[script.stepIndex].target);
                            } else if (script.steps[script.stepIndex].mode != 2 && script.steps[script.stepIndex].mode == 3) {
                                this.scriptActors.removeAllElements();
                                this.scriptActors.addElement(Scene.findBoss(script.steps[script.stepIndex].count));
                                if (this.scriptActors.size() > 0) {
                                    Actor actor = (Boss) this.scriptActors.elementAt(0);
                                    actor.animSpeed = script.steps[script.stepIndex].speed;
                                    if (script.steps[script.stepIndex].target >= 0) {
                                        actor.sprite.setSequence(script.steps[script.stepIndex].target);
                                    }
                                }
                            }

                            this.world.updateWorld();
                            script.stepIndex++;
                            this.enter(this.state, (byte) 1);
                            return;
                        case 29:
                            // The accepting script moves itself from offered to accepted.
                            this.acceptedQuests.addElement(script);
                            this.offeredQuests.removeElement(script);
                            script.stepIndex++;
                            this.enter(this.state, (byte) 1);
                            return;
                        case 30:
                            Scene.setItem2Frame(script.steps[script.stepIndex].mode, script.steps[script.stepIndex].index, script.steps[script.stepIndex].count);
                            script.stepIndex++;
                            this.enter(this.state, (byte) 1);
                            return;
                        case 31:
                            // setMapCleared records the clear. When the flag is set, every living
                            // enemy is killed at once.
                            Scene.setMapCleared(script.steps[script.stepIndex].mode, script.steps[script.stepIndex].index);
                            if (Scene.mapCleared && game.menuScreen.world.enemies.size() > 0) {
                                for (int i = 0; i < game.menuScreen.world.enemies.size(); ++i) {
                                    Enemy enemy = (Enemy) game.menuScreen.world.enemies.elementAt(i);
                                    if (!enemy.dead) {
                                        // Damage equal to the enemy's own hp empties it. The hurt
                                        // effect is dropped so only the death effect plays.
                                        enemy.applyDamage(((Actor) enemy).hp, true);
                                        enemy.hurtEffect = null;
                                        if (enemy.deathEffect == null) {
                                            enemy.deathEffect = new Sprite(Scene.deathEffectSprite);
                                            enemy.deathEffect.setFrame(0);
                                            enemy.deathEffect.setLoopMode(-1);
                                            enemy.deathEffect.setPosition(enemy.sprite.getFrame(), enemy.sprite.getFrameCount());
                                        }

                                        enemy.setState((byte) 6);
                                    }
                                }
                            }

                            script.stepIndex++;
                            this.enter(this.state, (byte) 1);
                            return;
                        case 32:
                            if (script.steps[script.stepIndex].mode == 0) {
                                Enemy template;
                                Enemy enemy;
                                // An enemy of the same kind already loaded lends its sprite and
                                // attack animation. Otherwise a new enemy loads its own.
                                if ((template = LoadingScene.findMatchingEnemy(script.steps[script.stepIndex].count, script.steps[script.stepIndex].speed)) != null) {
                                    enemy = new Enemy(template.sprite, template.attackAnim, script.steps[script.stepIndex].count, script.steps[script.stepIndex].speed, (short) script.steps[script.stepIndex].valueA, (short) script.steps[script.stepIndex].valueB, (short) 0, (short) 0, (byte) script.steps[script.stepIndex].target, (byte) script.steps[script.stepIndex].targetY);
                                } else {
                                    enemy = new Enemy(script.steps[script.stepIndex].count, script.steps[script.stepIndex].speed, (short) script.steps[script.stepIndex].valueA, (short) script.steps[script.stepIndex].valueB, (short) 0, (short) 0, (byte) script.steps[script.stepIndex].target, (byte) script.steps[script.stepIndex].targetY);
                                }

                                // Only behaviors 2 to 7 load skills.
                                if (enemy.behavior == 2 || enemy.behavior == 3 || enemy.behavior == 4 || enemy.behavior == 5 || enemy.behavior == 6 || enemy.behavior == 7) {
                                    game.loadingScene.loadEnemySkills(enemy);
                                }

                                // index 1 faces left and index 2 faces right. Other values keep
                                // the facing set by the constructor.
                                if (script.steps[script.stepIndex].index == 1) {
                                    enemy.setFacing(Constants.FACE_LEFT);
                                } else if (script.steps[script.stepIndex].index == 2) {
                                    enemy.setFacing(Constants.FACE_RIGHT);
                                }

                                this.world.enemies.addElement(enemy);
                            } else if (script.steps[script.stepIndex].mode == 1) {
                                Boss template;
                                Boss boss;
                                if ((template = LoadingScene.findMatchingBoss((short) script.steps[script.stepIndex].count, script.steps[script.stepIndex].speed)) != null) {
                                    boss = new Boss(template.sprite, template.attackAnim, script.steps[script.stepIndex].count, script.steps[script.stepIndex].speed, (short) script.steps[script.stepIndex].valueA, (short) script.steps[script.stepIndex].valueB, (short) 0, (short) 0, (byte) script.steps[script.stepIndex].target, (byte) script.steps[script.stepIndex].targetY);
                                } else {
                                    boss = new Boss(script.steps[script.stepIndex].count, script.steps[script.stepIndex].speed, (short) script.steps[script.stepIndex].valueA, (short) script.steps[script.stepIndex].valueB, (short) 0, (short) 0, (byte) script.steps[script.stepIndex].target, (byte) script.steps[script.stepIndex].targetY);
                                }

                                game.loadingScene.loadBossSkills(boss);
                                if (script.steps[script.stepIndex].index == 1) {
                                    boss.setFacing(Constants.FACE_LEFT);
                                } else if (script.steps[script.stepIndex].index == 2) {
                                    boss.setFacing(Constants.FACE_RIGHT);
                                }

                                this.world.bosses.addElement(boss);
                            } else if (script.steps[script.stepIndex].mode == 2) {
                                // The dialog text table is loaded for each spawned npc so its
                                // lines can be copied in.
                                int[][] layers = TextMeasurer.getInstance().loadTextTable("bin/dialo");
                                Hazard template;
                                Hazard npc;
                                if ((template = LoadingScene.findMatchingHazard((short) script.steps[script.stepIndex].count)) != null) {
                                    npc = new Hazard(template.sprite, script.steps[script.stepIndex].count, script.steps[script.stepIndex].speed, (short) script.steps[script.stepIndex].valueA, (short) script.steps[script.stepIndex].valueB, (short) 0, (short) 0);
                                } else {
                                    npc = new Hazard(script.steps[script.stepIndex].count, script.steps[script.stepIndex].speed, (short) script.steps[script.stepIndex].valueA, (short) script.steps[script.stepIndex].valueB, (short) 0, (short) 0);
                                }

                                LoadingScene.applyState(npc);
                                LoadingScene.copyDialogLines(npc, layers);
                                game.menuScreen.world.npcs.addElement(npc);
                            }

                            script.stepIndex++;
                            this.enter(this.state, (byte) 1);
                            return;
                        case 33:
                            // queuedMovers[i] and moveParams[i] are parallel lists. Entry j of one
                            // belongs to entry j of the other, so they must always be added to and
                            // removed from at the same index.
                            for (int i = 0; i < 4; ++i) {
                                // Only turning happens here. State 42 moves the movers and ends
                                // the step.
                                if (this.queuedMovers[i].size() > 0) {
                                    for (int j = 0; j < this.queuedMovers[i].size(); ++j) {
                                        int[] params = (int[]) this.moveParams[i].elementAt(j);
                                        if (i == 0) {
                                            Actor hero = this.world.player;
                                            if (params[2] == 0) {
                                                if (hero.x < params[0]) {
                                                    hero.state = 0;
                                                    hero.setFacing(Constants.FACE_RIGHT);
                                                    hero.sprite.setFrame(1);
                                                } else if (hero.x > params[0]) {
                                                    hero.state = 0;
                                                    hero.setFacing(Constants.FACE_LEFT);
                                                    hero.sprite.setFrame(1);
                                                }
                                            } else if (params[2] == 1) {
                                                if (hero.y < params[1]) {
                                                    hero.state = 0;
                                                    hero.sprite.setFrame(1);
                                                } else if (hero.y > params[1]) {
                                                    hero.state = 0;
                                                    hero.sprite.setFrame(1);
                                                }
                                            }
                                        } else if (i == 1) {
                                            Hazard npc = (Hazard) this.queuedMovers[i].elementAt(j);
                                            if (npc.posX < params[0] && npc.facing != Constants.FACE_RIGHT) {
                                                npc.sprite.setDirection((byte) 1);
                                                npc.facing = Constants.FACE_RIGHT;
                                            } else if (npc.posX > params[0] && npc.facing != Constants.FACE_LEFT) {
                                                npc.sprite.setDirection((byte) 0);
                                                npc.facing = Constants.FACE_LEFT;
                                            }

                                            npc.sprite.setFrame(1);
                                        } else {
                                            // a queued boss (pool 2) or enemy (pool 3)
                                            Actor actor = (Actor) this.queuedMovers[i].elementAt(j);
                                            if (actor.x < params[0]) {
                                                actor.setFacing(Constants.FACE_RIGHT);
                                            } else if (actor.x > params[0]) {
                                                actor.setFacing(Constants.FACE_LEFT);
                                            }

                                            actor.sprite.setFrame(1);
                                        }
                                    }
                                }
                            }

                            this.enter(this.state, (byte) 42);
                            return;
                        case 34: {
                            // One params array is shared by every mover this step queues. State 42
                            // only reads it.
                            int[] params = new int[4];
                            params[0] = script.steps[script.stepIndex].target;
                            params[1] = script.steps[script.stepIndex].targetY;
                            params[2] = script.steps[script.stepIndex].count;
                            params[3] = script.steps[script.stepIndex].speed;
                            // mode picks the pool: 0 the player (index must be 0), 1 active npcs
                            // with that id, 2 a boss, and 3 living enemies of the group.
                            if (script.steps[script.stepIndex].mode == 0) {
                                if (script.steps[script.stepIndex].index == 0) {
                                    this.queuedMovers[0].addElement(this.world.player);
                                    this.moveParams[0].addElement(params);
                                }
                            } else if (script.steps[script.stepIndex].mode == 1) {
                                if (game.menuScreen.world.npcs.size() > 0) {
                                    for (int i = 0; i < game.menuScreen.world.npcs.size(); ++i) {
                                        Hazard npc = (Hazard) game.menuScreen.world.npcs.elementAt(i);
                                        if (npc.id == script.steps[script.stepIndex].index && npc.active) {
                                            this.queuedMovers[1].addElement(npc);
                                            this.moveParams[1].addElement(params);
                                        }
                                    }
                                }
                            } else if (script.steps[script.stepIndex].mode == 2) {
                                // The boss is looked up by index and queued as a single mover.
                                this.queuedMovers[2].addElement(Scene.findBoss(script.steps[script.stepIndex].index));
                                this.moveParams[2].addElement(params);
                            } else if (script.steps[script.stepIndex].mode == 3) {
                                this.scriptActors.removeAllElements();
                                if (game.menuScreen.world.enemies.size() > 0) {
                                    for (int i = 0; i < game.menuScreen.world.enemies.size(); ++i) {
                                        Enemy enemy = (Enemy) game.menuScreen.world.enemies.elementAt(i);
                                        if (enemy.groupId == script.steps[script.stepIndex].index && !enemy.dead && !Scene.mapCleared) {
                                            this.queuedMovers[3].addElement(enemy);
                                            this.moveParams[3].addElement(params);
                                        }
                                    }
                                }
                            }

                            script.stepIndex++;
                            this.enter(this.state, (byte) 1);
                            return;
                        }
                        case 35:
                            // mode is the wait in ticks. State 41 counts it down and renders the
                            // world each tick.
                            this.waitTicks = script.steps[script.stepIndex].mode;
                            this.enter(this.state, (byte) 41);
                            return;
                        case 95:
                            // Mode 0 clears every shot list. Mode 1 marks each living enemy dead
                            // at the current time.
                            if (script.steps[script.stepIndex].mode == 0) {
                                this.world.enemyShots.removeAllElements();
                                this.world.enemySkillShots.removeAllElements();
                                this.world.heroShots.removeAllElements();
                                this.world.expiredHits.removeAllElements();
                            } else if (script.steps[script.stepIndex].mode == 1 && game.menuScreen.world.enemies.size() > 0) {
                                for (int i = 0; i < game.menuScreen.world.enemies.size(); ++i) {
                                    Enemy enemy = (Enemy) game.menuScreen.world.enemies.elementAt(i);
                                    if (!enemy.dead) {
                                        enemy.dead = true;
                                        enemy.deathTime = System.currentTimeMillis();
                                    }
                                }
                            }

                            script.stepIndex++;
                            this.enter(this.state, (byte) 1);
                            return;
                        case 96: {
                            Counter choice;
                            // The quest with the mode's id is removed from whichever list holds
                            // it. In every case the step ends.
                            if ((choice = Scene.findDialogById(this.acceptedQuests, script.steps[script.stepIndex].mode)) != null) {
                                this.acceptedQuests.removeElement(choice);
                                script.stepIndex++;
                                this.enter(this.state, (byte) 1);
                                return;
                            }

                            Counter extra;
                            if ((extra = Scene.findDialogById(this.offeredQuests, script.steps[script.stepIndex].mode)) != null) {
                                this.offeredQuests.removeElement(extra);
                                script.stepIndex++;
                                this.enter(this.state, (byte) 1);
                                return;
                            }

                            script.stepIndex++;
                            this.enter(this.state, (byte) 1);
                            return;
                        }
                        case 97:
                            // A jump target outside the step array restarts the script at step 0.
                            if (script.steps[script.stepIndex].target >= 0 && script.steps[script.stepIndex].target <= script.steps.length - 1) {
                                script.stepIndex = script.steps[script.stepIndex].target;
                            } else {
                                script.stepIndex = 0;
                            }

                            this.enter(this.state, (byte) 1);
                            return;
                        case 98:
                            // Raises the Navigator start level, since state 44 enters level
                            // bonusTotal + 1.
                            Scene.bonusTotal += script.steps[script.stepIndex].target;
                            script.stepIndex++;
                            this.enter(this.state, (byte) 1);
                            return;
                        case 99:
                            // A side script ends itself: it is removed from whichever list holds
                            // it, and play resumes with no current script. The main script instead
                            // goes to state 100.
                            if (script != Scene.mainScript) {
                                boolean accepted = false;
                                if (game.menuScreen.acceptedQuests.size() > 0) {
                                    for (int i = 0; i < game.menuScreen.acceptedQuests.size(); ++i) {
                                        if ((Counter) game.menuScreen.acceptedQuests.elementAt(i) == script) {
                                            accepted = true;
                                            break;
                                        }
                                    }
                                }

                                if (accepted) {
                                    this.acceptedQuests.removeElement(script);
                                } else {
                                    this.offeredQuests.removeElement(script);
                                }

                                this.currentScript = null;
                                this.enter(this.state, (byte) 0);
                                return;
                            }

                            this.enter(this.state, (byte) 100);
                            return;
                        case 100:
                            System.out.println("到达计费点!~");
                            System.out.println("请求激活!~");
                            this.enter(this.state, (byte) 45);
                            break;
                        default:
                            break;
                    }
                    // Every handled type returns before this point. Only unhandled ones or
                    // breaking modes reach it.
                    return;
                }
                break;
            case 2:
                // The step ends when the overlay's animation is done.
                if (this.overlaySprite.isDone()) {
                    this.currentScript.stepIndex++;
                    this.enter(this.state, (byte) 1);
                    return;
                }
                return;
            case 3:
                // This keeps scrolling until revealedLength passes the line count by 10. That gives 10
                // extra ticks after the last line before the step ends.
                if (this.revealedLength < this.currentScript.pages[this.currentScript.steps[this.currentScript.stepIndex].target].length + 10) {
                    ++this.revealedLength;
                    this.setRevealedText(this.currentScript.pages[this.currentScript.steps[this.currentScript.stepIndex].target], this.revealedLength, 240);
                    return;
                }
                this.currentScript.stepIndex++;
                this.enter(this.state, (byte) 1);
                return;
            case 4:
                // This waits 15 ticks, measured on menuCursor, before the step ends.
                if (this.menuCursor < 15) {
                    ++this.menuCursor;
                    return;
                }
                this.currentScript.stepIndex++;
                this.enter(this.state, (byte) 1);
                return;
            case 6:
                // Mode 0 walks the player: turn and start walking toward target x, then step y by
                // SPEED. Both coordinates are clamped so they land exactly on the target.
                if (this.currentScript.steps[this.currentScript.stepIndex].mode == 0) {
                    if (this.world.player.state != 15 && this.world.player.state != 1) {
                        if (this.world.player.x < this.currentScript.steps[this.currentScript.stepIndex].target) {
                            if (this.world.player.state != 15) {
                                this.world.player.state = 0;
                                this.world.player.setFacing(Constants.FACE_RIGHT);
                                this.doPlayerAction((byte) 15);
                            }
                        } else if (this.world.player.x > this.currentScript.steps[this.currentScript.stepIndex].target && this.world.player.state != 1) {
                            this.world.player.state = 0;
                            this.world.player.setFacing(Constants.FACE_LEFT);
                            this.doPlayerAction((byte) 1);
                        }
                    }

                    // x changes only in walk state 1 or 15, and each move is clamped to the
                    // target.
                    if (this.world.player.state == 1) {
                        if (this.world.player.x < this.currentScript.steps[this.currentScript.stepIndex].target) {
                            this.world.player.x += Constants.SPEED;
                            if (this.world.player.x > this.currentScript.steps[this.currentScript.stepIndex].target) {
                                this.world.player.x = this.currentScript.steps[this.currentScript.stepIndex].target;
                            }
                        }
                    } else if (this.world.player.state == 15 && this.world.player.x >= this.currentScript.steps[this.currentScript.stepIndex].target) {
                        this.world.player.x -= Constants.SPEED;
                        if (this.world.player.x < this.currentScript.steps[this.currentScript.stepIndex].target) {
                            this.world.player.x = this.currentScript.steps[this.currentScript.stepIndex].target;
                        }
                    }

                    if (this.world.player.y > this.currentScript.steps[this.currentScript.stepIndex].targetY) {
                        this.world.player.y -= Constants.SPEED;
                        if (this.world.player.y < this.currentScript.steps[this.currentScript.stepIndex].targetY) {
                            this.world.player.y = this.currentScript.steps[this.currentScript.stepIndex].targetY;
                        }
                    } else if (this.world.player.y < this.currentScript.steps[this.currentScript.stepIndex].targetY) {
                        this.world.player.y += Constants.SPEED;
                        if (this.world.player.y > this.currentScript.steps[this.currentScript.stepIndex].targetY) {
                            this.world.player.y = this.currentScript.steps[this.currentScript.stepIndex].targetY;
                        }
                    }

                    // Action 0 is dispatched at the target, then the script continues.
                    if (this.world.player.x == this.currentScript.steps[this.currentScript.stepIndex].target && this.world.player.y == this.currentScript.steps[this.currentScript.stepIndex].targetY) {
                        this.world.dispatchAction((byte) 0, this.world.player);
                        this.currentScript.stepIndex++;
                        this.enter(this.state, (byte) 1);
                    }
                } else if (this.currentScript.steps[this.currentScript.stepIndex].mode == 1) {
                    // Npcs move STEP per tick in their facing direction, as set by step type 9.
                    // The step ends when the last npc in the list reaches the target.
                    if (this.scriptActors.size() > 0) {
                        for (int i = 0; i < this.scriptActors.size(); ++i) {
                            Hazard npc = (Hazard) this.scriptActors.elementAt(i);
                            if (npc.facing == Constants.FACE_LEFT) {
                                npc.posX -= Constants.STEP;
                                if (npc.posX < this.currentScript.steps[this.currentScript.stepIndex].target) {
                                    npc.posX = (short) this.currentScript.steps[this.currentScript.stepIndex].target;
                                }
                            } else if (npc.facing == Constants.FACE_RIGHT) {
                                npc.posX += Constants.STEP;
                                if (npc.posX > this.currentScript.steps[this.currentScript.stepIndex].target) {
                                    npc.posX = (short) this.currentScript.steps[this.currentScript.stepIndex].target;
                                }
                            }

                            if (npc.posY > this.currentScript.steps[this.currentScript.stepIndex].targetY) {
                                npc.posY -= Constants.SPEED;
                                if (npc.posY < this.currentScript.steps[this.currentScript.stepIndex].targetY) {
                                    npc.posY = (short) this.currentScript.steps[this.currentScript.stepIndex].targetY;
                                }
                            } else if (npc.posY < this.currentScript.steps[this.currentScript.stepIndex].targetY) {
                                npc.posY += Constants.SPEED;
                                if (npc.posY > this.currentScript.steps[this.currentScript.stepIndex].targetY) {
                                    npc.posY = (short) this.currentScript.steps[this.currentScript.stepIndex].targetY;
                                }
                            }

                            if (i == this.scriptActors.size() - 1 && npc.posX == this.currentScript.steps[this.currentScript.stepIndex].target && npc.posY == this.currentScript.steps[this.currentScript.stepIndex].targetY) {
                                npc.sprite.setFrame(0);
                                this.currentScript.stepIndex++;
                                this.enter(this.state, (byte) 1);
                            }
                        }
                    }
                } else if (this.currentScript.steps[this.currentScript.stepIndex].mode != 2) {
                    if (this.currentScript.steps[this.currentScript.stepIndex].mode == 3) {
                        if (this.scriptActors.size() > 0) {
                            // For a boss or an enemy only element 0 moves, along x only, and it is
                            // set idle when it arrives.
                            Boss boss = (Boss) this.scriptActors.elementAt(0);
                            if (boss.facing == Constants.FACE_LEFT) {
                                boss.x -= Constants.STEP;
                                if (boss.x < this.currentScript.steps[this.currentScript.stepIndex].target) {
                                    boss.x = (short) this.currentScript.steps[this.currentScript.stepIndex].target;
                                }

                                if (boss.x <= this.currentScript.steps[this.currentScript.stepIndex].target) {
                                    boss.idleCount = 1;
                                    boss.setState((byte) 0);
                                    this.currentScript.stepIndex++;
                                    this.enter(this.state, (byte) 1);
                                }
                            } else if (boss.facing == Constants.FACE_RIGHT) {
                                boss.x += Constants.STEP;
                                if (boss.x > this.currentScript.steps[this.currentScript.stepIndex].target) {
                                    boss.x = (short) this.currentScript.steps[this.currentScript.stepIndex].target;
                                }

                                if (boss.x >= this.currentScript.steps[this.currentScript.stepIndex].target) {
                                    boss.idleCount = 1;
                                    boss.setState((byte) 0);
                                    this.currentScript.stepIndex++;
                                    this.enter(this.state, (byte) 1);
                                }
                            }
                        }
                    } else if (this.currentScript.steps[this.currentScript.stepIndex].mode == 4 && this.scriptActors.size() > 0) {
                        Enemy enemy = (Enemy) this.scriptActors.elementAt(0);
                        if (enemy.facing == Constants.FACE_LEFT) {
                            enemy.x -= Constants.STEP;
                            if (enemy.x < this.currentScript.steps[this.currentScript.stepIndex].target) {
                                enemy.x = (short) this.currentScript.steps[this.currentScript.stepIndex].target;
                            }

                            if (enemy.x <= this.currentScript.steps[this.currentScript.stepIndex].target) {
                                enemy.idleCount = 1;
                                enemy.setState((byte) 0);
                                this.currentScript.stepIndex++;
                                this.enter(this.state, (byte) 1);
                            }
                        } else if (enemy.facing == Constants.FACE_RIGHT) {
                            enemy.x += Constants.STEP;
                            if (enemy.x > this.currentScript.steps[this.currentScript.stepIndex].target) {
                                enemy.x = (short) this.currentScript.steps[this.currentScript.stepIndex].target;
                            }

                            if (enemy.x >= this.currentScript.steps[this.currentScript.stepIndex].target) {
                                enemy.idleCount = 1;
                                enemy.setState((byte) 0);
                                this.currentScript.stepIndex++;
                                this.enter(this.state, (byte) 1);
                            }
                        }
                    }
                }

                // The world updates every tick of the walk, including the tick on which the step
                // ends.
                this.world.updateWorld();
                return;
            case 7:
                this.world.updateWorld();
                if (Scene.awaitedKey == -99) {
                    this.currentScript.stepIndex++;
                    this.enter(this.state, (byte) 1);
                    return;
                }
                return;
            case 8:
                // A negative target leaves that axis alone. Each axis moves 2 * SPEED per tick and
                // is clamped. Example: with SPEED 4, from 0 to 20 gives 8, 16, 20.
                if (this.currentScript.steps[this.currentScript.stepIndex].target >= 0) {
                    if (this.world.cameraX < this.currentScript.steps[this.currentScript.stepIndex].target) {
                        this.world.cameraX += Constants.SPEED << 1;
                        if (this.world.cameraX > this.currentScript.steps[this.currentScript.stepIndex].target) {
                            this.world.cameraX = this.currentScript.steps[this.currentScript.stepIndex].target;
                        }
                    } else {
                        this.world.cameraX -= Constants.SPEED << 1;
                        if (this.world.cameraX < this.currentScript.steps[this.currentScript.stepIndex].target) {
                            this.world.cameraX = this.currentScript.steps[this.currentScript.stepIndex].target;
                        }
                    }
                }

                if (this.currentScript.steps[this.currentScript.stepIndex].targetY >= 0) {
                    if (this.world.cameraY < this.currentScript.steps[this.currentScript.stepIndex].targetY) {
                        this.world.cameraY += Constants.SPEED << 1;
                        if (this.world.cameraY > this.currentScript.steps[this.currentScript.stepIndex].targetY) {
                            this.world.cameraY = this.currentScript.steps[this.currentScript.stepIndex].targetY;
                        }
                    } else {
                        this.world.cameraY -= Constants.SPEED << 1;
                        if (this.world.cameraY < this.currentScript.steps[this.currentScript.stepIndex].targetY) {
                            this.world.cameraY = this.currentScript.steps[this.currentScript.stepIndex].targetY;
                        }
                    }
                }

                // The world is re-rendered each tick so the pan is visible.
                this.world.render(this.world.backGraphics);
                // With both axes set the step waits until both match.
                if (this.currentScript.steps[this.currentScript.stepIndex].targetY >= 0 && this.currentScript.steps[this.currentScript.stepIndex].target >= 0) {
                    if (this.world.cameraX == this.currentScript.steps[this.currentScript.stepIndex].target && this.world.cameraY == this.currentScript.steps[this.currentScript.stepIndex].targetY) {
                        this.currentScript.stepIndex++;
                        this.enter(this.state, (byte) 1);
                        return;
                    }
                    return;
                }

                // With one axis left alone, the step ends as soon as either coordinate matches its
                // target.
                if (this.world.cameraX != this.currentScript.steps[this.currentScript.stepIndex].target && this.world.cameraY != this.currentScript.steps[this.currentScript.stepIndex].targetY) {
                    return;
                }

                this.currentScript.stepIndex++;
                this.enter(this.state, (byte) 1);
                return;
            case 9:
                // A sprite whose 200x200 box above the actor does not overlap the 240x320 view is
                // advanced here. The step ends when the animation is done.
                if (this.currentScript.steps[this.currentScript.stepIndex].mode == 0) {
                    if (!GameWorld.isOverlapping(this.world.player.getX() - 100, this.world.player.getY() - 200, 200, 200, this.world.cameraX, this.world.cameraY, 240, 320)) {
                        this.world.player.sprite.nextFrame();
                    }

                    if (this.world.player.sprite.isDone()) {
                        this.currentScript.stepIndex++;
                        this.enter(this.state, (byte) 1);
                    }
                } else if (this.currentScript.steps[this.currentScript.stepIndex].mode == 1) {
                    if (this.scriptActors.size() > 0) {
                        Hazard npc = (Hazard) this.scriptActors.elementAt(0);
                        if (!GameWorld.isOverlapping(npc.posX - 100, npc.posY - 200, 200, 200, this.world.cameraX, this.world.cameraY, 240, 320)) {
                            npc.sprite.nextFrame();
                        }

                        if (npc.sprite.isDone()) {
                            npc.sprite.setFrame(0);
                            this.currentScript.stepIndex++;
                            this.enter(this.state, (byte) 1);
                        }
                    }
                } else if (this.currentScript.steps[this.currentScript.stepIndex].mode != 2) {
                    if (this.currentScript.steps[this.currentScript.stepIndex].mode == 3) {
                        if (this.scriptActors.size() > 0) {
                            Actor actor = (Boss) this.scriptActors.elementAt(0);
                            if (!GameWorld.isOverlapping(actor.x - 100, actor.y - 200, 200, 200, this.world.cameraX, this.world.cameraY, 240, 320)) {
                                actor.sprite.nextFrame();
                            }

                            if (actor.sprite.isDone()) {
                                this.currentScript.stepIndex++;
                                this.enter(this.state, (byte) 1);
                            }
                        }
                    } else if (this.currentScript.steps[this.currentScript.stepIndex].mode == 4) {
                        if (this.scriptActors.size() > 0) {
                            Actor actor = (Enemy) this.scriptActors.elementAt(0);
                            if (!GameWorld.isOverlapping(actor.x - 100, actor.y - 200, 200, 200, this.world.cameraX, this.world.cameraY, 240, 320)) {
                                actor.sprite.nextFrame();
                            }

                            if (actor.sprite.isDone()) {
                                this.currentScript.stepIndex++;
                                this.enter(this.state, (byte) 1);
                            }
                        }
                    } else if (this.currentScript.steps[this.currentScript.stepIndex].mode == 5 && this.scriptActors.size() > 0) {
                        Barrier barrier = (Barrier) this.scriptActors.elementAt(0);
                        if (!GameWorld.isOverlapping(barrier.posX - 100, barrier.posY - 200, 200, 200, this.world.cameraX, this.world.cameraY, 240, 320)) {
                            barrier.sprite.nextFrame();
                        }

                        if (barrier.sprite.isDone()) {
                            this.currentScript.stepIndex++;
                            this.enter(this.state, (byte) 1);
                        }
                    }
                }

                // The world is rendered and not updated, so the animation plays while everything
                // else stands still.
                this.world.render(this.world.backGraphics);
                return;
            case 10: {
                // A player animation ends the step once it is done and no effect remains. A hidden
                // player ends it at once.
                if (this.currentScript.steps[this.currentScript.stepIndex].mode == 0) {
                    if (this.currentScript.steps[this.currentScript.stepIndex].target == 0 && this.currentScript.steps[this.currentScript.stepIndex].index >= 0) {
                        if (!GameWorld.isOverlapping(this.world.player.getX() - 100, this.world.player.getY() - 200, 200, 200, this.world.cameraX, this.world.cameraY, 240, 320)) {
                            this.world.player.sprite.nextFrame();
                        }

                        if (this.world.player.visible) {
                            System.out.println(">>>" + this.world.player.sprite.getName());
                            if (this.world.player.sprite.isDone()) {
                                this.world.dispatchAction((byte) 0, this.world.player);
                                // Both conditions must hold: the actor is done and no effect
                                // sprite is still pending.
                                if (this.effects.size() == 0) {
                                    this.currentScript.stepIndex++;
                                    this.enter(this.state, (byte) 1);
                                }
                            }
                        } else {
                            this.currentScript.stepIndex++;
                            this.enter(this.state, (byte) 1);
                        }
                    }
                } else if (this.currentScript.steps[this.currentScript.stepIndex].mode == 1) {
                    if (this.scriptActors.size() > 0) {
                        for (int i = 0; i < this.scriptActors.size(); ++i) {
                            Hazard npc = (Hazard) this.scriptActors.elementAt(i);
                            // Inactive npcs are advanced every tick, whether on screen or not.
                            if (npc.active) {
                                if (this.currentScript.steps[this.currentScript.stepIndex].index >= 0) {
                                    if (!GameWorld.isOverlapping(npc.posX - 100, npc.posY - 200, 200, 200, this.world.cameraX, this.world.cameraY, 240, 320)) {
                                        npc.sprite.nextFrame();
                                    }
                                }
                            } else {
                                npc.sprite.nextFrame();
                            }

                            if (npc.sprite.isDone()) {
                                npc.sprite.setFrame(0);
                                if (this.effects.size() == 0) {
                                    this.currentScript.stepIndex++;
                                    this.enter(this.state, (byte) 1);
                                }
                            }
                        }
                    }
                } else if (this.currentScript.steps[this.currentScript.stepIndex].mode != 2) {
                    if (this.currentScript.steps[this.currentScript.stepIndex].mode == 3) {
                        if (this.scriptActors.size() > 0) {
                            Boss boss = (Boss) this.scriptActors.elementAt(0);
                            // A boss not yet drawn ends the step at once.
                            if (boss.drawn) {
                                if (this.currentScript.steps[this.currentScript.stepIndex].index >= 0) {
                                    if (!GameWorld.isOverlapping(boss.x - 100, boss.y - 200, 200, 200, this.world.cameraX, this.world.cameraY, 240, 320)) {
                                        boss.sprite.nextFrame();
                                    }

                                    if (boss.sprite.isDone()) {
                                        boss.idleCount = 1;
                                        boss.setState((byte) 0);
                                        if (this.effects.size() == 0) {
                                            this.currentScript.stepIndex++;
                                            this.enter(this.state, (byte) 1);
                                        }
                                    }
                                }
                            } else {
                                this.currentScript.stepIndex++;
                                this.enter(this.state, (byte) 1);
                            }
                        }
                    } else if (this.currentScript.steps[this.currentScript.stepIndex].mode == 4) {
                        // The enemy is looked up again on every tick, by target.
                        this.scriptActors.removeAllElements();
                        this.scriptActors.addElement(Scene.findEnemy((byte) this.currentScript.steps[this.currentScript.stepIndex].target));
                        if (this.scriptActors.size() > 0) {
                            Enemy enemy = (Enemy) this.scriptActors.elementAt(0);
                            if (this.currentScript.steps[this.currentScript.stepIndex].index >= 0) {
                                if (!GameWorld.isOverlapping(enemy.x - 100, enemy.y - 200, 200, 200, this.world.cameraX, this.world.cameraY, 240, 320)) {
                                    enemy.sprite.nextFrame();
                                }

                                if (enemy.sprite.isDone()) {
                                    enemy.idleCount = 1;
                                    enemy.setState((byte) 0);
                                    if (this.effects.size() == 0) {
                                        this.currentScript.stepIndex++;
                                        this.enter(this.state, (byte) 1);
                                    }
                                }
                            }
                        }
                    }
                }

                Sprite effect;
                // A pending effect that finishes ends the step on its own, even while an actor is
                // still animating.
                if (this.currentScript.steps[this.currentScript.stepIndex].count >= 0 && this.effects.size() > 0 && (effect = (Sprite) this.effects.elementAt(0)).isDone()) {
                    this.effects.removeAllElements();
                    this.currentScript.stepIndex++;
                    this.enter(this.state, (byte) 1);
                }

                this.world.render(this.world.backGraphics);
                return;
            }
            case 11:
                if (this.currentScript.steps[this.currentScript.stepIndex].mode == 0) {
                    // Each mode sets a different coverMode. Modes 1 and 2 wait for fadeStep to reach
                    // 10, and mode 3 waits for it to fall to 0.
                    ++this.currentScript.stepIndex;
                    this.coverMode = 1;
                    this.enter(this.state, (byte) 1);
                    return;
                }
                if (this.currentScript.steps[this.currentScript.stepIndex].mode == 1) {
                    if (this.fadeStep < 10) {
                        ++this.fadeStep;
                        return;
                    }
                    ++this.currentScript.stepIndex;
                    this.coverMode = 2;
                    this.enter(this.state, (byte) 1);
                    return;
                }
                if (this.currentScript.steps[this.currentScript.stepIndex].mode == 2) {
                    if (this.fadeStep < 10) {
                        ++this.fadeStep;
                        return;
                    }
                    ++this.currentScript.stepIndex;
                    this.coverMode = 3;
                    this.enter(this.state, (byte) 1);
                    return;
                }
                if (this.currentScript.steps[this.currentScript.stepIndex].mode == 3) {
                    if (this.fadeStep > 0) {
                        --this.fadeStep;
                        return;
                    }
                    ++this.currentScript.stepIndex;
                    this.coverMode = 4;
                    this.enter(this.state, (byte) 1);
                    return;
                }
                return;
            case 12:
                if (this.currentScript.steps[this.currentScript.stepIndex].mode == 0) {
                    ++this.currentScript.stepIndex;
                    this.enter(this.state, (byte) 1);
                    return;
                }
                if (this.currentScript.steps[this.currentScript.stepIndex].mode == 1) {
                    if (this.fadeStep > 0) {
                        --this.fadeStep;
                        return;
                    }
                    ++this.currentScript.stepIndex;
                    this.enter(this.state, (byte) 1);
                    return;
                }
                if (this.currentScript.steps[this.currentScript.stepIndex].mode == 2) {
                    if (this.fadeStep > 0) {
                        --this.fadeStep;
                        return;
                    }
                    ++this.currentScript.stepIndex;
                    this.enter(this.state, (byte) 1);
                    return;
                }
                if (this.currentScript.steps[this.currentScript.stepIndex].mode == 3) {
                    if (this.fadeStep < 17) {
                        ++this.fadeStep;
                        return;
                    }
                    ++this.currentScript.stepIndex;
                    this.enter(this.state, (byte) 1);
                    return;
                }
                return;
            case 13:
                // The world keeps updating while the shake runs. effectTicks counts down to 0
                // before the shake fields are cleared.
                this.world.updateWorld();
                if (this.world.effectTicks > 0) {
                    --this.world.effectTicks;
                    return;
                }
                this.world.screenEffect = 0;
                this.world.shakeOffset = 0;
                this.world.shakeCount = 0;
                ++this.currentScript.stepIndex;
                this.enter(this.state, (byte) 1);
                return;
            case 19:
                return;
            case 20:
                // menuCursor counts back down to 0, and then the screen returns to state 0.
                if (this.menuCursor > 0) {
                    --this.menuCursor;
                    return;
                }
                this.enter(this.state, (byte) 0);
                return;
            case 21:
            case 22:
            case 23:
            case 24:
                // These states only re-render the world so the dialog or choice box is drawn over
                // a still scene.
                if (this.world != null) {
                    this.world.render(this.world.backGraphics);
                    return;
                }
                return;
            case 25:
            case 26:
            case 30:
                // The notice countdown and the scrolling description both advance here.
                if (this.timer > 0) {
                    --this.timer;
                }
                ++this.scrollOffset;
                // messageTimer cycles 0 to 3 in these states, and the top of tick also adds one.
                // The value never reaches 20, so HUD messages do not expire while these screens
                // are open.
                if (this.messageTimer < 3) {
                    ++this.messageTimer;
                    return;
                }
                this.messageTimer = 0;
                return;
            // The equipment screen scrolls its description but keeps timer as the slot.
            case 29:
                ++this.scrollOffset;
                if (this.messageTimer < 3) {
                    ++this.messageTimer;
                    return;
                }
                this.messageTimer = 0;
                return;
            case 31:
                // The quest panel only scrolls its description.
                ++this.scrollOffset;
                return;
            case 32:
                // Counts down the system menu's notice, the no-save message.
                if (this.timer > 0) {
                    --this.timer;
                    return;
                }
                return;
            case 33:
                ++this.scrollOffset;
                if (this.messageTimer < 3) {
                    ++this.messageTimer;
                    return;
                }
                this.messageTimer = 0;
                return;
            case 37:
                if (this.timer > 0) {
                    --this.timer;
                    // Reaching 2 leaves the switch, and enter(state, 0) then returns the
                    // screen to state 0.
                    if (this.timer == 2) {
                        break;
                    }
                }
                return;
            case 40:
                // timer cycles 0 to 100 while the map is open.
                if (this.timer < 100) {
                    ++this.timer;
                    return;
                }
                this.timer = 0;
                return;
            case 41:
                // The wait counts down while the world is re-rendered each tick, and the step ends
                // at 0.
                if (this.waitTicks > 0) {
                    --this.waitTicks;
                } else {
                    this.currentScript.stepIndex++;
                    this.enter(this.state, (byte) 1);
                }
                this.world.render(this.world.backGraphics);
                return;
            case 42:
                // Pools are processed in turn. Pool 0 holds the player, pool 1 npcs, and pools 2
                // and 3 bosses and enemies.
                for (int i = 0; i < 4; ++i) {
                    if (this.queuedMovers[i].size() > 0) {
                        for (int j = 0; j < this.queuedMovers[i].size(); ++j) {
                            if (i == 0) {
                                int[] params = (int[]) this.moveParams[i].elementAt(j);
                                Hero hero = (Hero) this.queuedMovers[i].elementAt(j);
                                // Axis order 0 moves x first and only then y. Example: speed 6
                                // from x 0 to 20 gives 6, 12, 18, then 24 clamped to 20.
                                if (params[2] == 0) {
                                    if (hero.x < params[0]) {
                                        hero.x += params[3];
                                        if (hero.x > params[0]) {
                                            hero.setState((byte) 0);
                                            hero.x = params[0];
                                        }
                                    } else if (hero.x >= params[0]) {
                                        hero.x -= params[3];
                                        if (hero.x < params[0]) {
                                            hero.setState((byte) 0);
                                            hero.x = params[0];
                                        }
                                    }

                                    if (hero.x == params[0]) {
                                        if (hero.y > params[1]) {
                                            hero.y -= params[3];
                                            if (hero.y < params[1]) {
                                                hero.setState((byte) 0);
                                                hero.y = params[1];
                                            }
                                        } else if (hero.y < params[1]) {
                                            hero.y += params[3];
                                            if (hero.y > params[1]) {
                                                hero.setState((byte) 0);
                                                hero.y = params[1];
                                            }
                                        }
                                    }
                                } else if (params[2] == 1) {
                                    if (hero.y > params[1]) {
                                        hero.y -= params[3];
                                        if (hero.y < params[1]) {
                                            hero.setState((byte) 0);
                                            hero.y = params[1];
                                        }
                                    } else if (hero.y < params[1]) {
                                        hero.y += params[3];
                                        if (hero.y > params[1]) {
                                            hero.setState((byte) 0);
                                            hero.y = params[1];
                                        }
                                    }

                                    if (hero.y == params[1]) {
                                        if (hero.x < params[0]) {
                                            hero.x += params[3];
                                            if (hero.x > params[0]) {
                                                hero.setState((byte) 0);
                                                hero.x = params[0];
                                            }
                                        } else if (hero.x >= params[0]) {
                                            hero.x -= params[3];
                                            if (hero.x < params[0]) {
                                                hero.setState((byte) 0);
                                                hero.x = params[0];
                                            }
                                        }
                                    }
                                }

                                // These fields belong to the type 33 step, whose stepIndex has not
                                // advanced yet. Mode 1 with index 0 keeps the camera on the player
                                // as it walks.
                                if (this.currentScript.steps[this.currentScript.stepIndex].mode == 1 && this.currentScript.steps[this.currentScript.stepIndex].index == 0) {
                                    int[] camera = this.world.getClampedCamera(hero.x, hero.y);
                                    this.world.cameraX = camera[0];
                                    this.world.cameraY = camera[1];
                                }

                                // Arrived movers leave both parallel lists at the same index, and
                                // j is decremented so the next mover is not skipped.
                                if (hero.x == params[0] && hero.y == params[1]) {
                                    hero.setState((byte) 0);
                                    this.moveParams[i].removeElementAt(j);
                                    this.queuedMovers[i].removeElementAt(j);
                                    j--;
                                }
                            } else if (i == 1) {
                                int[] params = (int[]) this.moveParams[i].elementAt(j);
                                Hazard npc = (Hazard) this.queuedMovers[i].elementAt(j);
                                if (params[2] == 0) {
                                    if (npc.facing == Constants.FACE_LEFT) {
                                        npc.posX -= params[3];
                                        if (npc.posX < params[0]) {
                                            npc.posX = (short) params[0];
                                        }
                                    } else if (npc.facing == Constants.FACE_RIGHT) {
                                        npc.posX += params[3];
                                        if (npc.posX > params[0]) {
                                            npc.posX = (short) params[0];
                                        }
                                    }

                                    if (npc.posX == params[0]) {
                                        if (npc.posY > params[1]) {
                                            npc.posY -= params[3];
                                            if (npc.posY < params[1]) {
                                                npc.posY = (short) params[1];
                                            }
                                        } else if (npc.posY < params[1]) {
                                            npc.posY += params[3];
                                            if (npc.posY > params[1]) {
                                                npc.posY = (short) params[1];
                                            }
                                        }
                                    }
                                } else if (params[2] == 1) {
                                    if (npc.posY > params[1]) {
                                        npc.posY -= params[3];
                                        if (npc.posY < params[1]) {
                                            npc.posY = (short) params[1];
                                        }
                                    } else if (npc.posY < params[1]) {
                                        npc.posY += params[3];
                                        if (npc.posY > params[1]) {
                                            npc.posY = (short) params[1];
                                        }
                                    }

                                    if (npc.posY == params[1]) {
                                        if (npc.facing == Constants.FACE_LEFT) {
                                            npc.posX -= params[3];
                                            if (npc.posX < params[0]) {
                                                npc.posX = (short) params[0];
                                            }
                                        } else if (npc.facing == Constants.FACE_RIGHT) {
                                            npc.posX += params[3];
                                            if (npc.posX > params[0]) {
                                                npc.posX = (short) params[0];
                                            }
                                        }
                                    }
                                }

                                // Mode 1 with index 1 follows the npc whose id equals the step's
                                // count.
                                if (this.currentScript.steps[this.currentScript.stepIndex].mode == 1 && this.currentScript.steps[this.currentScript.stepIndex].index == 1
                                        && npc.id == this.currentScript.steps[this.currentScript.stepIndex].count) {
                                    int[] camera = this.world.getClampedCamera(npc.posX, npc.posY);
                                    this.world.cameraX = camera[0];
                                    this.world.cameraY = camera[1];
                                }

                                if (npc.posX == params[0] && npc.posY == params[1]) {
                                    npc.sprite.setFrame(0);
                                    this.queuedMovers[i].removeElementAt(j);
                                    this.moveParams[i].removeElementAt(j);
                                    j--;
                                }
                            } else {
                                // A queued boss (pool 2) or enemy (pool 3) walks the same way:
                                // the primary axis first, then the other one.
                                int[] params = (int[]) this.moveParams[i].elementAt(j);
                                Actor actor = (Actor) this.queuedMovers[i].elementAt(j);
                                // A boss or enemy moves on x while x comes first or y has arrived,
                                // and on y while y comes first or x has arrived. Math.min and
                                // Math.max stop it exactly on the target.
                                if (params[2] == 0 || actor.y == params[1]) {
                                    if (actor.x < params[0]) {
                                        actor.x = Math.min(actor.x + params[3], params[0]);
                                    } else if (actor.x > params[0]) {
                                        actor.x = Math.max(actor.x - params[3], params[0]);
                                    }
                                }

                                if (params[2] == 1 || actor.x == params[0]) {
                                    if (actor.y < params[1]) {
                                        actor.y = Math.min(actor.y + params[3], params[1]);
                                    } else if (actor.y > params[1]) {
                                        actor.y = Math.max(actor.y - params[3], params[1]);
                                    }
                                }

                                if (actor.x == params[0] && actor.y == params[1]) {
                                    actor.setState((byte) 0);
                                    this.queuedMovers[i].removeElementAt(j);
                                    this.moveParams[i].removeElementAt(j);
                                    j--;
                                }
                            }
                        }
                    }
                }

                // all movers have arrived: clear the pools and continue the script
                if (this.queuedMovers[0].size() == 0 && this.queuedMovers[1].size() == 0 && this.queuedMovers[2].size() == 0 && this.queuedMovers[3].size() == 0) {
                    this.queuedMovers[0].removeAllElements();
                    this.queuedMovers[1].removeAllElements();
                    this.queuedMovers[2].removeAllElements();
                    this.queuedMovers[3].removeAllElements();
                    this.moveParams[0].removeAllElements();
                    this.moveParams[1].removeAllElements();
                    this.moveParams[2].removeAllElements();
                    this.moveParams[3].removeAllElements();
                    this.currentScript.stepIndex++;
                    this.enter(this.state, (byte) 1);
                }

                this.world.render(this.world.backGraphics);
                return;
            case 98:
                ++this.scrollOffset;
                return;
            case 99:
                this.world.updateWorld();
                // Each tick lowers fadeStep and raises timer, which widens the wipe. After 17
                // ticks the screen switches.
                if (this.fadeStep > 0) {
                    --this.fadeStep;
                    // the death wipe (onEnter) widens with each tick
                    ++this.timer;
                    return;
                }
                // The same arguments (2, 1) are used by states 100 and 102.
                game.loadingScene.switchScreen(this, (byte) 2, (byte) 1);
                return;
            case 100:
                // The main script is rewound after the switch call.
                game.loadingScene.switchScreen(this, (byte) 2, (byte) 1);
                Scene.mainScript.stepIndex = 0;
                return;
            case 101:
                // The band shrinks for 17 ticks while the world is re-rendered, then play resumes.
                if (this.fadeStep < 17) {
                    ++this.fadeStep;
                    if (this.world != null) {
                        this.world.render(this.world.backGraphics);
                        return;
                    }
                    return;
                }
                this.enter(this.state, (byte) 0);
                return;
            case 102:
                // The covering band grows for 12 ticks before the switch, so the screen is fully
                // black by tick 10.
                if (this.fadeStep < 12) {
                    ++this.fadeStep;
                    return;
                }
                game.loadingScene.switchScreen(this, (byte) 2, (byte) 1);
                return;
            case 103:
                if (this.fadeStep < 12) {
                    ++this.fadeStep;
                    // At tick 10 the state is reset and the save is read. The switch comes once
                    // the tick reaches 12.
                    if (this.fadeStep == 10) {
                        this.resetState();
                        SaveData.load();
                        return;
                    }
                    return;
                }
                // coverMode and fadeStep are reset before the switch, so the next screen starts with
                // no fade in progress.
                game.menuScreen.coverMode = 0;
                game.menuScreen.fadeStep = 0;
                game.loadingScene.switchScreen(this, (byte) 3, (byte) 104);
                return;
            case 104:
                // Like state 101, but it runs for 12 ticks and then reaches the enter(state, 0) at
                // the end.
                if (this.fadeStep < 12) {
                    ++this.fadeStep;
                    if (this.world != null) {
                        this.world.render(this.world.backGraphics);
                        return;
                    }
                    return;
                }
                break;
            default:
                return;
        }
        // Reached from state 37 when timer hits 2 and from state 104 when its band is done.
        this.enter(this.state, (byte) 0);
    }

    /**
     * Leaving the screen returns it to state 0, drops every menu and shared image, and clears the
     * focused chest, npc and merchant so no interaction resumes on return.
     */
    public final void onLeave() {
        this.state = 0;
        for (int i = 0; i < game.menuImages.length; ++i) {
            game.menuImages[i] = null;
        }

        for (int i = 0; i < game.sharedImages.length; ++i) {
            game.sharedImages[i] = null;
        }

        this.mapMarker = null;
        this.mainMenu = null;
        this.impactSprite = null;
        // The held key is cleared so the player does not keep moving after the switch.
        this.world.player.heldKey = -1;
        this.world.focusedChest = null;
        this.world.focusedNpc = null;
        this.world.focusedMerchant = null;
    }

    public final void handlePointerPress() {
        // A tap is handled only inside the 240 by 320 this. It is turned into a soft-key code
        // and sent through update().
        if (this.pointerX >= 0 && this.pointerY >= 0) {
            if (this.pointerX <= 240 && this.pointerY <= 320) {
                switch (this.state) {
                    case 0:
                        // In play the two bottom corners act as the soft keys -6 (tab screen) and
                        // -7 (system menu).
                        if (game.touchRegions[0].containsPoint(this.pointerX, this.pointerY)) {
                            this.keyCode = -6;
                            this.handleKeyPress();
                            break;
                        }
                        if (game.touchRegions[1].containsPoint(this.pointerX, this.pointerY)) {
                            this.keyCode = -7;
                            this.handleKeyPress();
                        }
                        break;
                    case 5:
                        if (game.touchRegions[0].containsPoint(this.pointerX, this.pointerY)) {
                            this.keyCode = 53;
                            this.handleKeyPress();
                        }
                        break;
                    case 27:
                        if (game.touchRegions[0].containsPoint(this.pointerX, this.pointerY)) {
                            this.keyCode = -7;
                            this.handleKeyPress();
                        }
                        break;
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
                        if (game.touchRegions[0].containsPoint(this.pointerX, this.pointerY)) {
                            this.keyCode = -6;
                            this.handleKeyPress();
                            break;
                        }
                        if (game.touchRegions[1].containsPoint(this.pointerX, this.pointerY)) {
                            this.keyCode = -7;
                            this.handleKeyPress();
                        }
                        break;
                    case 40:
                        if (game.touchRegions[0].containsPoint(this.pointerX, this.pointerY)) {
                            this.keyCode = -7;
                            this.handleKeyPress();
                        }
                        break;
                    case 44:
                        if (game.touchRegions[0].containsPoint(this.pointerX, this.pointerY)) {
                            this.keyCode = -6;
                            this.handleKeyPress();
                            break;
                        }
                        if (game.touchRegions[1].containsPoint(this.pointerX, this.pointerY)) {
                            this.keyCode = -7;
                            this.handleKeyPress();
                        }
                        break;
                    default:
                        break;
                }

                // The pointer is reset only after a tap inside the screen. A tap outside keeps its
                // coordinates.
                this.pointerX = -1;
                this.pointerY = -1;
                return;
            }
            return;
        }
    }

    /**
     * A pointer release is treated as the release of key 53, which in play clears the held key.
     */
    public final void handlePointerRelease() {
        this.releasedKey = 53;
        this.handleKeyRelease();
    }
}
