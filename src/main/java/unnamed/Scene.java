/*
 * Provides the shared machinery for game scenes: key normalisation, a state-entry sequence that
 * runs four abstract hooks, drawing helpers for the 240x320 screen (framed panels, digit strips,
 * item grids, wrapped and scrolling text), and the checks that advance script steps. Static
 * Vectors of int[] records keep per-map object state for NPC position and activity, merchant and
 * boss flags, barrier and item animation values, and cleared maps. Each setter first removes any
 * matching record and in most cases appends a fresh one. When the map is the current one, the
 * setter also pushes the same values into the live objects of game.menuScreen.world. Equipment
 * changes move stat bonuses between the player and the item tables and return replaced items to
 * the inventory. All scenes share the static game, graphics and script state, so these members act
 * on global game state rather than on one scene.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Abstract base for the game's scenes: shared drawing helpers (panels, digit strips,
 * item grids, scrolling text), dialog step checks, per-map object state records
 * and equipment handling.
 */
public abstract class Scene {
    /**
     * Shared by every scene. The helpers below reach the world, player, inventory and menu images
     * through game.menuScreen, so it must be set before any of them run.
     */
    public static GameView game;
    /**
     * Several helpers draw through this static context as well as through their Graphics
     * parameter, so both must refer to the same drawing target.
     */
    public static Graphics graphics;
    /**
     * Holds the translated code from setKeyCode. enter sets it to -99, which handlers treat as no
     * key.
     */
    public int keyCode;
    public int releasedKey;
    public int originX;
    public int originY;
    private int[] pixelBuffer;
    public byte state;
    public byte previousState;
    public int[][][] textPages;
    public int slot;
    public int page;
    /**
     * Row 0 maps each decimal digit to its glyph index for TextMeasurer. Other rows are glyph
     * strings that drawItemGrid draws as labels.
     */
    public static int[][] tips;
    public static int[][] npcTexts;
    public int timer;
    public int waitTicks;
    public int menuCursor;
    public int savedMenuCursor;
    public byte savedSystemMenuCursor;
    public int[] imageIds;
    public int[] previousImageIds;
    public int pointerX;
    public int pointerY;

    // The main story script; dialogId selects the bin/dialo{N} file loaded into mainScript.pages.
    public static Counter mainScript = new Counter();
    /**
     * Compared with each step's dialogId by the step checks. A change reloads mainScript.pages
     * through loadDialog.
     */
    public static byte dialogId = 0;
    public static int awaitedKey;
    /**
     * The map currently loaded. The state setters compare against it to decide whether live world
     * objects must be updated too.
     */
    public static int mapId = 0;
    /**
     * Tracks whether mapId has a record in clearedMaps, and is kept in step by setMapCleared.
     */
    public static boolean mapCleared;
    public static int entryX;
    public static int entryY;
    public static byte entrySide;
    public static byte nextMusicId;
    public static byte backgroundSpriteId;
    public static byte foregroundSpriteId;
    public static byte[] chestOpened;
    public static Sprite statusIconSprite;
    public static Sprite hurtEffectSprite;
    public static Sprite deathEffectSprite;
    /**
     * Records in these Vectors are int arrays with the map id at index 0 and, except in
     * clearedMaps, the object id at index 1. The layouts are given at each setter.
     */
    public static Vector barrierStates = new Vector();
    public static Vector item2States = new Vector();
    public static Vector bossStates = new Vector();
    public static Vector npcStates = new Vector();
    public static Vector clearedMaps = new Vector();
    public static Vector merchantStates = new Vector();
    public int cursor;
    public static int bonusTotal = 0;
    public int revealedLength;
    /**
     * Left-edge limit for drawScrollList: once the shifted text start falls below it, scrollOffset
     * wraps to 0.
     */
    public int scrollMin;
    public int scrollOffset;
    public int[] descriptionText;
    public int[] noticeText;

    /**
     * Sets the key code received from an input event. Translates the
     * negative key values -1..-5 into the digit key codes 50, 56, 52, 54, 53.
     * 
     * @param raw raw key code, or a negative key value.
     */
    public final void setKeyCode(int raw) {
        // Only these five negative codes are remapped, so -3 becomes 52 while any other value,
        // including other negatives, is stored unchanged.
        if (raw == -1)
            raw = 50;
        if (raw == -2)
            raw = 56;
        if (raw == -3)
            raw = 52;
        if (raw == -4)
            raw = 54;
        if (raw == -5)
            raw = 53;
        keyCode = raw;
    }

    public final void setReleasedKey(int key) {
        releasedKey = key;
    }

    public final void setPointer(int x, int y) {
        pointerX    = x;
        pointerY   = y;
    }

    /**
     * keyCode is set to -99 before the handlers run, so they see no pressed key while the scene
     * sets up for the new state. The first frame is then painted.
     */
    public final void enter(byte previousState, byte newState) {
        this.previousState = previousState;
        keyCode = -99;
        // The hooks run in a fixed order. prepareState and initState see the new state before its
        // assets load, and releaseStateAssets runs last, after loadStateAssets.
        prepareState(newState);
        initState(newState);
        loadStateAssets(newState);
        releaseStateAssets();
    }

    /** Loads /folder/id.png, or returns null if it can't be read. */
    public static Image loadImage(int id, String folder) {
        try {
            // For example, id 7 in folder "ui" loads "/ui/7.png". Only IOException is caught, so
            // callers must accept a null image when the resource can't be read.
            return Image.createImage("/" + folder + "/" + id + ".png");
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Loads each listed image that is not loaded yet.
     */
    public final void loadImages(Image[] dest, int[] array, String folderPath) {
        // Each value in array is both the file id and the index into dest, so dest must be longer
        // than the largest id. Slots that are already filled are skipped, so repeated calls load
        // nothing twice.
        for (int i = 0; i < array.length; i++)
            if (dest[array[i]] == null)
                dest[array[i]] = loadImage(array[i], folderPath);
    }

    /**
     * Entries of -1 are skipped. Every other value is an index into dest whose image reference is
     * dropped.
     */
    public static void releaseImages(Image[] dest, int[] array) {
        for (int i = 0; i < array.length; i++)
            if (array[i] != -1)
                dest[array[i]] = null;
    }

    public final void centerOrigin(int width, int height) {
        // Centers a box on the 240x320 screen. A 200x100 box gives originX 20 and originY 110. Odd
        // slack rounds down, so a box 201 wide gives 19.
        originX = ((240 - width) / 2);
        originY = ((320 - height) / 2);
    }

    public final void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    /**
     * Centers the box, draws a one-pixel outline in borderColor and fills the inside. It leaves
     * originX and originY at this box's corner.
     */
    private void drawFramedBox(int width, int height, int borderColor, int fillColor) {
        centerOrigin(width, height);
        graphics.setColor(borderColor);
        graphics.drawRect(originX, originY, width - 1, height - 1);
        graphics.setColor(fillColor);
        graphics.fillRect(originX + 1, originY + 1, width - 2, height - 2);

    }

    /**
     * Draw panel box (message window / info panel) with border color and fill.
     */
    public final void drawPanel(int width, int height, int borderColor,
                            int fillColor, int innerColor1,
                            int innerColor2, Image borderImg) {
        // The clip is reset to the full screen first so that earlier clipping can't cut the panel.
        graphics.setClip(0, 0, 240, 320);
        drawFramedBox(width, height, borderColor, fillColor);
        // The inner box is 4 pixels smaller and also centered, so it sits 2 pixels inside the
        // outer one. Afterwards the origin points at the inner box.
        drawFramedBox(width - 4, height - 4, innerColor1, innerColor2);
        // In the draws below, cx - 2 and cy - 2 recover the outer box's corner from the inner
        // origin.
        int cx = originX, cy = originY;
        if (borderImg != null) {
            // Four copies of borderImg dress the corners, each flush with the outer edge:
            // untransformed at top-left, transform 2 (mirror) at top-right, 3 (rotate 180) at
            // bottom-right and 1 (mirror plus rotate 180) at bottom-left.
            graphics.drawImage(borderImg, cx + (-2), cy + (-2), 20);
            graphics.drawRegion(borderImg, 0, 0, borderImg.getWidth(),
                    borderImg.getHeight(), 2, (cx + (-2)) + width - borderImg.getWidth(), cy + (-2), 20);
            graphics.drawRegion(borderImg, 0, 0, borderImg.getWidth(),
                    borderImg.getHeight(), 3, (cx + (-2)) + width - borderImg.getWidth(),
                    (cy + (-2)) + height - borderImg.getHeight(), 20);
            graphics.drawRegion(borderImg, 0, 0, borderImg.getWidth(),
                    borderImg.getHeight(), 1, cx + (-2), (cy + (-2)) + height - borderImg.getHeight(), 20);
        }
        // Restores the origin to the outer box, because the inner drawFramedBox moved it.
        centerOrigin(width, height);

    }

    /**
     * Fills the whole screen with a flat color and outlines it.
     */
    public final void fillRectColor(int destX, int destY, int color) {
        // Centering a 240x320 box puts the origin at 0,0.
        centerOrigin(240, 320);
        int cx = originX, cy = originY, rw = 239, rh = 320;
        // A 239x320 int buffer is allocated and filled on every call. drawRGB is called with
        // processAlpha true, so the top byte of color acts as alpha, and a partly transparent
        // color tints the screen instead of covering it.
        pixelBuffer = new int[rw * rh];
        for (int i = 0; i < pixelBuffer.length; i++)
            pixelBuffer[i] = color;
        graphics.drawRGB(pixelBuffer, 0, rw, cx, cy, rw, rh, true);
        // The outline uses whatever color graphics was last set to.
        graphics.drawRect(cx, cy, rw, rh);
    }

    /**
     * Draw a region of an image, starting at the left edge of the source, at a screen position.
     */
    public static void drawRegionAt(Graphics g, Image img, int x, int y, int w, int h, int transform, int dstX, int dstY, int anchor) {
        // Copies a w by h block from source row y, column 0, and places it at dstX, dstY with
        // anchor 20, which is top-left.
        g.drawRegion(img, 0, y, w, h, transform, dstX, dstY, 20);
    }

    public static int[] toDigits(int n) {
        // The length comes from the decimal string, and the digits are then filled from right to
        // left by repeated % 10 and / 10. For example, 305 gives {3, 0, 5} and 0 gives {0}.
        int[] digits = new int[new StringBuffer(String.valueOf(n)).toString().length()];
        for (int i = digits.length - 1; i >= 0; n /= 10, i--)
            digits[i] = n % 10;

        return digits;
    }

    public final int[] toGlyphIndices(int n) {
        // Each digit d becomes tips[0][d], so 42 yields {tips[0][4], tips[0][2]}, ready for
        // TextMeasurer.drawText. tips[0] needs entries for all ten digits.
        int[] digits = toDigits(n);
        for (int i = 0; i < digits.length; i++)
            digits[i] = tips[0][digits[i]];

        return digits;
    }

    public final void drawNumberText(Graphics g, int n, int x, int y, int color, int maxWidth) {
        g.setClip(0, 0, 240, 320);
        int[][] glyphs;
        (glyphs = new int[1][])[0] = toDigits(n);
        for (int i = 0; i < glyphs[0].length; i++)
            glyphs[0][i] = tips[0][glyphs[0][i]];

        // Anchor 3 centers the text both horizontally and vertically on x, y.
        TextMeasurer.getInstance().drawText(g, glyphs[0], x, y, color, 0, 3, 0);
    }

    /**
     * Draws a number from a strip image of ten digits. The digit at
     * (frameTick - hold) / 3 is drawn 6 pixels higher for two of every three ticks.
     * 
     * @param g      graphics context.
     * @param img    digit image.
     * @param n      value to render.
     * @param x      left position.
     * @param y      top position.
     * @param width  total width.
     * @param hold   tick the animation starts from.
     */
    public final void drawNumberImage(Graphics g, Image img, int n, int x, int y, int width, int hold) {
        // A missing strip draws nothing.
        if (img == null)
            return;
        int[] digits = toDigits(n);
        // The strip holds ten equal cells in digit order. An image 80 pixels wide gives 8-pixel
        // cells, and digit 3 is cut from x = 24.
        int digitWidth = img.getWidth() / 10;
        for (int i = 0; i < digits.length; i++) {
            // Only one digit bounces at a time. With damageShowTicks - hold = 4, the digit at
            // index 1 is chosen and raised 6 pixels because 4 % 3 = 1. At 5 it drops back, and at
            // 6 index 2 takes over. Anchor 17 centers each cell horizontally on its x.
            if ((Constants.damageShowTicks - hold) / 3 == i) {
                if ((Constants.damageShowTicks - hold) % 3 < 2)
                    g.drawRegion(img, digits[i] * digitWidth, 0, digitWidth, img.getHeight(), 0, (x + i * digitWidth), (y - 6), 17);
                else
                    g.drawRegion(img, digits[i] * digitWidth, 0, digitWidth, img.getHeight(), 0, (x + i * digitWidth), y, 17);
            } else {
                g.drawRegion(img, digits[i] * digitWidth, 0, digitWidth, img.getHeight(), 0, (x + i * digitWidth), y, 17);
            }
        }
    }

    /**
     * Draws the digits left to right from x with the caller's anchor. It returns the number of
     * digits drawn, or 0 when img is null.
     */
    public final int drawDigits(Graphics g, Image img, int n, int x, int y, int anchor) {
        if (img == null)
            return 0;
        int[] digits;
        int digitCount = (digits = toDigits(n)).length;
        int digitWidth = img.getWidth() / 10;
        for (int i = 0; i < digits.length; i++)
            g.drawRegion(img, digits[i] * digitWidth, 0, digitWidth, img.getHeight(), 0, (x + i * digitWidth), y, anchor);

        return digitCount;
    }

    /**
     * Here x is the right edge. With 8-pixel cells and three digits, the cells start at x - 24, x
     * - 16 and x - 8. It returns the digit count, or 0 when img is null.
     */
    public final int drawDigitsRight(Graphics g, Image img, int n, int x, int y, int leftPad) {
        if (img == null)
            return 0;
        int[] digits;
        int digitCount = (digits = toDigits(n)).length;
        int digitWidth = img.getWidth() / 10;
        for (int i = 0; i < digits.length; i++)
            g.drawRegion(img, digits[i] * digitWidth, 0, digitWidth, img.getHeight(), 0, (x - (digits.length - i) * digitWidth), y, 20);

        return digitCount;
    }

    /**
     * Keeps only the first maxLen entries of data and lays them out 240 pixels wide into textPages
     * slot 0. Nothing changes when maxLen exceeds data.length.
     */
    public final void setRevealedText(int[] data, int maxLen, int state_slot) {
        // Because a prefix is copied and rewrapped, each call with a larger maxLen shows more of
        // data, and maxLen equal to data.length wraps all of it.
        if (maxLen > data.length)
            return;
        int[] bounded = new int[maxLen];
        for (int i = 0; i < bounded.length; i++)
            bounded[i] = data[i];

        // textPages must already have a slot 0, for example from allocateTextPages.
        textPages[0] = TextMeasurer.getInstance().wrap(bounded, 240);
    }

    /**
     * Tests whether the current step of script is met, for opcodes -1 to 4 and 9. On success it
     * advances stepIndex (except for -1), clears the player's pendingAction and returns true.
     * Otherwise it returns false and leaves the step in place. stepIndex must point inside steps.
     */
    public final boolean checkDialogStep(Counter script) {
        // Only mainScript reloads dialog text. When the step names a different dialog file,
        // dialogId is updated and loadDialog replaces mainScript.pages before the step is tested.
        if (script == mainScript && script.steps[script.stepIndex].dialogId != dialogId) {
            dialogId = script.steps[script.stepIndex].dialogId;
            loadDialog();
        }
        switch (script.steps[script.stepIndex].opcode) {
            // Opcode -1 passes every time without advancing, so the script stays on this step.
            case -1:
                game.menuScreen.world.player.pendingAction = -1;
                return true;
            // Opcode 0 passes once the player is on the step's map.
            case 0:
                if (mapId == script.steps[script.stepIndex].mapId) {
                    script.stepIndex++;
                    game.menuScreen.world.player.pendingAction = -1;
                    return true;
                }
                break;
            case 1:
                // The player box is 24 wide and 16 tall, from x - 12 to x + 12 and from y - 16 to
                // y. It is tested against the rectangle held in value, amount, extra and extra2.
                if (mapId == script.steps[script.stepIndex].mapId && GameWorld.isOverlapping(script.steps[script.stepIndex].value, script.steps[script.stepIndex].amount, script.steps[script.stepIndex].extra, script.steps[script.stepIndex].extra2, game.menuScreen.world.player.x - 12, game.menuScreen.world.player.y - 16, 24, 16)) {
                    script.stepIndex++;
                    game.menuScreen.world.player.pendingAction = -1;
                    return true;
                }
                break;
            case 2: {
                // Passes when any one stack has the id in value and at least amount units.
                // Separate stacks of the same id are not added together.
                if (game.menuScreen.inventory.size() > 0) {
                    for (int i = 0; i < game.menuScreen.inventory.size(); i++) {
                        Item item = (Item) game.menuScreen.inventory.elementAt(i);
                        if (item.id == script.steps[script.stepIndex].value && item.count >= script.steps[script.stepIndex].amount) {
                            script.stepIndex++;
                            game.menuScreen.world.player.pendingAction = -1;
                            return true;
                        }
                    }
                }
                break;
            }
            case 3:
                // Coins are only compared here, not spent.
                if (game.menuScreen.world.player.coins >= script.steps[script.stepIndex].value) {
                    script.stepIndex++;
                    game.menuScreen.world.player.pendingAction = -1;
                    return true;
                }
                break;
            case 4: {
                if (bossStates.size() > 0) {
                    for (int i = 0; i < bossStates.size(); i++) {
                        int[] arr = (int[]) bossStates.elementAt(i);
                        // A door record passes when it is on the step's map, has the step's id and
                        // has its second flag (index 3) set. Those records come from setBossState.
                        if (arr[0] == script.steps[script.stepIndex].mapId && arr[1] == script.steps[script.stepIndex].value && arr[3] == 1) {
                            script.stepIndex++;
                            game.menuScreen.world.player.pendingAction = -1;
                            return true;
                        }
                    }

                }
                break;
            }
            case 9:
                // Kill tracking uses killCount -99 to mean not started, and the first check on
                // this step arms it with killCount 0 and the step's map and monster. With mapId 3
                // and amount 5, the step passes once five kills are counted while map 3 is loaded.
                // It then disarms again, so the next kill step starts from zero.
                if (mapId == script.steps[script.stepIndex].mapId && script.killCount >= script.steps[script.stepIndex].amount) {
                    script.killCount = -99;
                    script.mapId = -1;
                    script.targetMonsterId = -1;
                    script.stepIndex++;
                    game.menuScreen.world.player.pendingAction = -1;
                    return true;
                }
                if (script.killCount == -99) {
                    script.killCount = 0;
                    script.mapId = script.steps[script.stepIndex].mapId;
                    script.targetMonsterId = script.steps[script.stepIndex].value;
                    if (game.menuScreen.acceptedQuests.size() > 0) {
                        for (int i = 0; i < game.menuScreen.acceptedQuests.size(); i++) {
                            game.menuScreen.acceptedQuests.elementAt(i);
                        }
                    }
                }
                break;
            // Opcodes 5 to 8, and unknown opcodes, return false here. Opcodes 5 to 8 are handled
            // by checkNpcDialogStep.
            default:
                return false;
        }

        return false;
    }

    /**
     * Same contract as checkDialogStep, for opcodes 5 to 8. Each of these needs the step's map to
     * be current and the world's focusedNpc to have the step's id.
     */
    public final boolean checkNpcDialogStep(Counter script) {
        if (script == mainScript && script.steps[script.stepIndex].dialogId != dialogId)
        {
            dialogId = script.steps[script.stepIndex].dialogId;
            loadDialog();
        }
        // Every opcode handled here reads world.focusedNpc, so it must be set before this is
        // called.
        switch (script.steps[script.stepIndex].opcode) {
            case 5:
                if (mapId == script.steps[script.stepIndex].mapId && game.menuScreen.world.focusedNpc.id == script.steps[script.stepIndex].value) {
                    script.stepIndex++;
                    game.menuScreen.world.player.pendingAction = -1;
                    return true;
                }
                break;
            case 6: {
                // Unlike opcode 2, the item id is in amount and the required count in extra,
                // because value holds the NPC id.
                if (mapId == script.steps[script.stepIndex].mapId && game.menuScreen.world.focusedNpc.id == script.steps[script.stepIndex].value && game.menuScreen.inventory.size() > 0) {
                    for (int i = 0; i < game.menuScreen.inventory.size(); i++) {
                        Item item = (Item) game.menuScreen.inventory.elementAt(i);
                        if (item.id == script.steps[script.stepIndex].amount && item.count >= script.steps[script.stepIndex].extra) {
                            script.stepIndex++;
                            game.menuScreen.world.player.pendingAction = -1;
                            return true;
                        }
                    }

                }
                break;
            }
            case 7:
                if (mapId == script.steps[script.stepIndex].mapId && game.menuScreen.world.focusedNpc.id == script.steps[script.stepIndex].value && game.menuScreen.world.player.coins >= script.steps[script.stepIndex].amount) {
                    script.stepIndex++;
                    game.menuScreen.world.player.pendingAction = -1;
                    return true;
                }
                break;
            case 8:
                // Uses the player's kills total, not the script's killCount used by opcode 9.
                if (mapId == script.steps[script.stepIndex].mapId && game.menuScreen.world.focusedNpc.id == script.steps[script.stepIndex].value && game.menuScreen.world.player.kills >= script.steps[script.stepIndex].amount) {
                    script.stepIndex++;
                    game.menuScreen.world.player.pendingAction = -1;
                    return true;
                }
                break;
            // Opcodes outside 5 to 8 return false without testing anything.
            default:
                return false;
        }

        return false;
    }

    /**
     * Replaces textPages with i empty slots. setRevealedText and setTextPage need the slot they
     * write to already exist.
     */
    public final void allocateTextPages(int i) {
        textPages = new int[i][][];
    }

    /**
     * Draws one page of up to ten items as two rows of five 20x20 icons with a 28-pixel pitch, the
     * second row 23 pixels lower. Icons are cut from game.menuImages[14] at iconIndex * 20. For
     * the selected entry, page * 10 + slot, it also prints a value, a label and the item name
     * below the grid, chosen by mode.
     */
    public final void drawItemGrid(Graphics g, Vector items, int x, int y, int slot, int page, 
    		int row, int clipX, int clipY, int clipW, int clipH, int mode, int dstW, int dstH, Image cursorImg, int cellWidth, Image countDigitsImg) {
    	
        if (items.size() > 0) {
        	int i = 0;
            for (i = 0; i < items.size(); i++) {
                // Items outside the page are skipped, so page 1 covers indices 10 to 19.
                if (i >= page * 10 && i < (page + 1) * 10) {
                    // Each icon is clipped to the 133x46 grid window, which starts one pixel up
                    // and left of clipX, clipY.
                    g.setClip(clipX - 1, clipY - 1, 133, 46);
                    Item item = (Item) items.elementAt(i);
                    // i % 10 below 5 is the top row. The rest fall into the else branch and go to
                    // the bottom row at column i % 10 - 5.
                    if (i % 10 < 5) {
                        graphics.drawRegion(game.menuImages[14], Item.iconIndex[item.id] * 20, 0, 20, 20, 0, x + 28 * (i % 10), y, 20);
                        // In mode 1 the stack count is drawn over the icon, from countDigitsImg
                        // when present and otherwise as text.
                        if (mode == 1) {
                            if (countDigitsImg != null)
                                drawDigits(graphics, countDigitsImg, item.count, x + 28 * (i % 10), y, 20);
                            else
                                TextMeasurer.getInstance().drawText(graphics, toGlyphIndices(item.count), x + 28 * (i % 10), y, 16645881, 48128, 20, 1);

                        }
                    } else if (i % 10 < 10) {
                        graphics.drawRegion(game.menuImages[14], Item.iconIndex[item.id] * 20, 0, 20, 20, 0, x + 28 * ((i % 10) - 5), y + 23, 20);
                        if (mode == 1)
                            if (countDigitsImg != null)
                                drawDigits(graphics, countDigitsImg, item.count, x + 28 * ((i % 10) - 5), y + 23, 20);
                            else
                                TextMeasurer.getInstance().drawText(graphics, toGlyphIndices(item.count), x + 28 * ((i % 10) - 5), y + 23, 16645881, 48128, 20, 1);
                    }
                    g.setClip(0, 0, 240, 320);
                    // The info line for the selected item sits at y + 51. Mode 1 shows half of
                    // Item.price with tips[20], mode 0 the full price with tips[19], and mode 3
                    // the count with tips[37]. Other modes show only the name. A price of 120
                    // shows 60 in mode 1.
                    if (page * 10 + slot == i) {
                        if (mode == 1) {
                            TextMeasurer.getInstance().drawText(graphics, toGlyphIndices(Item.price[item.id] / 2), x + 85, y + 46 + 5, 16645881, 48128, 20, 1);
                            TextMeasurer.getInstance().drawText(graphics, tips[20], x + 70, y + 46 + 5, 16645881, 10119237, 17, 1);
                        } else if (mode == 0) {
                            TextMeasurer.getInstance().drawText(graphics, toGlyphIndices(Item.price[item.id]), x + 85, y + 46 + 5, 16645881, 48128, 20, 1);
                            TextMeasurer.getInstance().drawText(graphics, tips[19], x + 70, y + 46 + 5, 16645881, 10119237, 17, 1);
                        } else if (mode == 3) {
                            TextMeasurer.getInstance().drawText(graphics, toGlyphIndices(item.count), x + 85, y + 46 + 5, 16645881, 48128, 20, 1);
                            TextMeasurer.getInstance().drawText(graphics, tips[37], x + 70, y + 46 + 5, 16645881, 10119237, 17, 1);
                        }
                        TextMeasurer.getInstance().drawText(graphics, Item.names[item.id], x - 8, y + 46 + 5, 16645881, 12790000, 20, 1);
                    }
                }
            }

        }
        // The cursor is hidden while the menu is in state 98, and is otherwise drawn even when the
        // list is empty. Its cell follows the same layout: page 1, slot 7 is index 17, bottom row
        // column 2, drawn at x + 66, y + 33.
        if (game.menuScreen.state != 98)
            if ((page * 10 + slot) % 10 < 5)
                g.drawImage(cursorImg, x + 28 * ((page * 10 + slot) % 10) + 10, y + 10, 20);
            else if ((page * 10 + slot) % 10 < 10)
                g.drawImage(cursorImg, x + 28 * (((page * 10 + slot) % 10) - 5) + 10, y + 23 + 10, 20);
        g.setClip(0, 0, 240, 320);
    }

    public final void drawScrollList(Graphics g, int[] tiles, int x, int y, int l1, int padding, int l2) {
        // The window is 142 pixels wide and l2 tall, with its right edge at x + charWidth - 1, so
        // text that starts at x scrolls left into view.
        g.setClip(x - 142 + Constants.charWidth - 1, y - 1, 142, l2);
        // Each unit of scrollOffset moves the text 5 pixels to the left.
        TextMeasurer.getInstance().drawText(graphics, tiles, x - scrollOffset * 5, y, 16645881, 10119237, 20, 1);
        // Once the text start passes scrollMin the offset wraps to 0. With x 200 and scrollMin 50,
        // offset 31 puts the start at 45 and resets it.
        if (x - scrollOffset * 5 < scrollMin)
            scrollOffset = 0;
        g.setClip(0, 0, 240, 320);
    }

    public static void drawTileRows(Graphics g, int[][] lines, int dstX, int dstY, int page, int anchor, int src_x, int src_y, int src_w, int src_h, int rowsPerPage) {
        int y = dstY - page * rowsPerPage * Constants.lineHeight;
        // The clip is set before the empty check and is not reset here.
        g.setClip(src_x - 1, src_y - 1, src_w, src_h);
        if (lines.length <= 0)
            return;
        for (int i = 0; i < lines.length; i++)
            if (i >= page * rowsPerPage && i < (page + 1) * rowsPerPage)
                TextMeasurer.getInstance().drawText(graphics, lines[i], dstX, y + i * Constants.lineHeight, 16645881, 3160390, anchor, 1);

    }

    /**
     * Any exception while loading or building the sprite yields null, so callers must check the
     * result. The sprite starts on sequence 0 with loop mode 0.
     */
    public static Sprite loadSprite(String path, int id) {
        Sprite spr = null;
        try {
            Resource glueRes = ResourceLoader.load(path, false, id);
            spr = new Sprite(glueRes, 0, 0);
            spr.setSequence(0);
            spr.setLoopMode(0);
        } catch (Exception e) {

        }
        return spr;
    }

    public static void loadDialog() {
        // For example, dialogId 4 loads the table "bin/dialo4".
        mainScript.pages = TextMeasurer.getInstance().loadTextTable(("bin/dialo" + dialogId));
    }

    /**
     * npcStates holds one int[7] per NPC: mapId, id, active flag, x, y,
     * animation frame, phase. This call replaces x and y. It keeps the active flag,
     * frame and phase from an existing record. With no record it uses active 1, frame 0 and phase
     * -1.
     */
    public static void setNpcPosition(int mapId, int id, int x, int y) {
        int[] set;
        set = null;
        if (npcStates.size() > 0) {
            // Every matching record is removed, with i-- so the next element isn't skipped. If
            // duplicates exist, the last one supplies the kept values. The fresh record is
            // appended at the end, so list order changes.
            for (int i = 0; i < npcStates.size(); i++) {
                int[] _temp = (int[]) npcStates.elementAt(i);
                if (_temp[0] == mapId && _temp[1] == id) {
                    set = new int[3];
                    set[0] = _temp[2];
                    set[1] = _temp[5];
                    set[2] = _temp[6];
                    npcStates.removeElementAt(i);
                    i--;
                }
            }

            if (set == null) {
                set = new int[3];
                set[0] = 1;
                set[1] = 0;
                set[2] = -1;
            }
        } else {
            set = new int[3];
            set[0] = 1;
            set[1] = 0;
            set[2] = -1;
        }
        int[] add = new int[7];
        add[0] = mapId;
        add[1] = id;
        add[2] = set[0];
        add[3] = x;
        add[4] = y;
        add[5] = set[1];
        add[6] = set[2];
        // Live Hazard objects in world.npcs are updated only when this map is loaded. Each one
        // with this id gets the new position, with the stored phase as facing.
        if (Scene.mapId == mapId && game.menuScreen.world.npcs.size() > 0) {
            for (int i = 0; i < game.menuScreen.world.npcs.size(); i++) {
                Hazard tmp = (Hazard) game.menuScreen.world.npcs.elementAt(i);
                if (tmp.id == id) {
                    tmp.posX = x;
                    tmp.posY = y;
                    tmp.facing = (byte) add[6];
                }
            }
        }
        npcStates.addElement(add);
    }

    /**
     * Sets only the active flag of the npcStates record. A frame of -1 keeps the stored frame, or
     * uses 0 when no record exists. With no record, x and y come from Npc.defaultX
     * and defaultY for this id.
     */
    public static void setHazardActive(int mapId, int id, boolean active, int frame) {
        int[] set = null;
        if (npcStates.size() > 0) {
            for (int i = 0; i < npcStates.size(); i++) {
                int[] _temp = (int[]) npcStates.elementAt(i);
                if (_temp[0] == mapId && _temp[1] == id) {
                    set = new int[4];
                    set[0] = _temp[3];
                    set[1] = _temp[4];
                    if (frame == -1)
                        set[2] = _temp[5];
                    else
                        set[2] = frame;
                    set[3] = _temp[6];
                    npcStates.removeElementAt(i);
                    i--;
                }
            }

            if (set == null) {
                set = new int[4];
                // When no record exists, Npc.defaultX and defaultY must have an entry for this id.
                set[0] = Npc.defaultX[id];
                set[1] = Npc.defaultY[id];
                if (frame == -1)
                    set[2] = 0;
                else
                    set[2] = frame;
                set[3] = -1;
            }
        } else {
            set = new int[4];
            set[0] = Npc.defaultX[id];
            set[1] = Npc.defaultY[id];
            if (frame == -1)
                set[2] = 0;
            else
                set[2] = frame;
            set[3] = -1;
        }
        int[] add = new int[7];
        add[0] = mapId;
        add[1] = id;
        if (active)
            add[2] = 1;
        else
            add[2] = 0;
        add[3] = set[0];
        add[4] = set[1];
        add[5] = set[2];
        add[6] = set[3];
        // Live objects get the active flag, the phase as facing and the chosen frame on their
        // sprite.
        if (Scene.mapId == mapId && game.menuScreen.world.npcs.size() > 0) {
            for (int i = 0; i < game.menuScreen.world.npcs.size(); i++) {
                Hazard tmp = (Hazard) game.menuScreen.world.npcs.elementAt(i);
                if (tmp.id == id) {
                    tmp.active = active;
                    tmp.facing = (byte) add[6];
                    tmp.sprite.setFrame(add[5]);
                }
            }
        }
        npcStates.addElement(add);
    }

    /**
     * Sets the phase, and optionally the frame, of the npcStates record. A phase below -1 keeps
     * the stored phase (or -1 when new), while -1 itself is stored. A frame of -1 keeps the stored
     * frame. A new record starts active.
     */
    public static void setNpcFacing(int mapId, int id, byte phase, int frame) {
        int[] set = null;
        if (npcStates.size() > 0) {
            for (int i = 0; i < npcStates.size(); i++) {
                int[] _temp = (int[]) npcStates.elementAt(i);
                if (_temp[0] == mapId && _temp[1] == id) {
                    set = new int[5];
                    set[0] = _temp[3];
                    set[1] = _temp[4];
                    if (frame == -1)
                        set[2] = _temp[5];
                    else
                        set[2] = frame;
                    set[3] = _temp[2];
                    // a phase below -1 keeps the stored one
                    if (phase < -1)
                        set[4] = _temp[6];
                    else
                        set[4] = phase;
                    npcStates.removeElementAt(i);
                    i--;
                }
            }

            if (set == null) {
                set = new int[5];
                set[0] = Npc.defaultX[id];
                set[1] = Npc.defaultY[id];
                if (frame == -1)
                    set[2] = 0;
                else
                    set[2] = frame;
                set[3] = 1;
                if (phase < -1)
                    set[4] = -1;
                else
                    set[4] = phase;
            }
        } else {
            set = new int[5];
            set[0] = Npc.defaultX[id];
            set[1] = Npc.defaultY[id];
            if (frame == -1)
                set[2] = 0;
            else
                set[2] = frame;
            set[3] = 1;
            if (phase < -1)
                set[4] = -1;
            else
                set[4] = phase;
        }
        int[] add = new int[7];
        add[0] = mapId;
        add[1] = id;
        add[2] = set[3];
        add[3] = set[0];
        add[4] = set[1];
        add[5] = set[2];
        add[6] = set[4];
        if (Scene.mapId == mapId && game.menuScreen.world.npcs.size() > 0) {
            for (int i = 0; i < game.menuScreen.world.npcs.size(); i++) {
                Hazard tmp = (Hazard) game.menuScreen.world.npcs.elementAt(i);
                if (tmp.id == id) {
                    if (add[2] == 1)
                        tmp.active = true;
                    else
                        tmp.active = false;
                    tmp.facing = (byte) add[6];
                    // The live sprite frame changes only when a frame was given. For example,
                    // phase -2 with frame -1 writes the record back unchanged and only reapplies
                    // active and facing.
                    if (frame > -1)
                        tmp.sprite.setFrame(add[5]);
                }
            }
        }
        npcStates.addElement(add);
    }

    /**
     * merchantStates holds int[5] records: mapId, id, active, x, y. The position is kept from an
     * existing record, or taken from Mover.initialX and initialY for this id.
     */
    public static void setMerchantActive(int mapId, int id, boolean active) {
        int[] set = null;
        if (merchantStates.size() > 0) {
            for (int i = 0; i < merchantStates.size(); i++) {
                int[] _temp = (int[]) merchantStates.elementAt(i);
                if (_temp[0] == mapId && _temp[1] == id) {
                    set = new int[2];
                    set[0] = _temp[3];
                    set[1] = _temp[4];
                    merchantStates.removeElementAt(i);
                    i--;
                }
            }

            // With no record, the position comes from Chest.initialX and initialY for this id.
            if (set == null) {
                set = new int[2];
                set[0] = Chest.initialX[id];
                set[1] = Chest.initialY[id];
            }
        } else {
            set = new int[2];
            set[0] = Chest.initialX[id];
            set[1] = Chest.initialY[id];
        }
        int[] add = new int[5];
        add[0] = mapId;
        add[1] = id;
        if (active)
            add[2] = 1;
        else
            add[2] = 0;
        add[3] = set[0];
        add[4] = set[1];
        // Live merchants in world.merchants get only the active flag. Their position is not
        // touched.
        if (Scene.mapId == mapId && game.menuScreen.world.merchants.size() > 0) {
            for (int i = 0; i < game.menuScreen.world.merchants.size(); i++) {
                Mover tmp = (Mover) game.menuScreen.world.merchants.elementAt(i);
                if (tmp.id == id)
                    tmp.active = active;
            }
        }
        merchantStates.addElement(add);
    }

    /**
     * bossStates holds int[4] records: mapId, id, drawn, defeated. Any earlier record is always
     * removed first.
     */
    public static void setBossState(int mapId, int id, boolean drawn, boolean defeated) {
        // Removal runs first, so the list never holds two records for one boss.
        if (bossStates.size() > 0) {
            for (int i = 0; i < bossStates.size(); i++) {
                int[] _temp = (int[]) bossStates.elementAt(i);
                if (_temp[0] == mapId && _temp[1] == id) {
                    bossStates.removeElementAt(i);
                    i--;
                }
            }

        }
        int add[] = new int[4];
        add[0] = mapId;
        add[1] = id;
        if (drawn == true)
            add[2] = 1;
        else
            add[2] = 0;
        if (defeated == true)
            add[3] = 1;
        else
            add[3] = 0;
        // Live bosses are matched by monsterId and get both flags, even in the combination that is
        // not stored below.
        if (Scene.mapId == mapId && game.menuScreen.world.bosses.size() > 0) {
            for (int i = 0; i < game.menuScreen.world.bosses.size(); i++) {
                Boss tmp = (Boss) game.menuScreen.world.bosses.elementAt(i);
                if (tmp.monsterId == id) {
                    tmp.drawn = drawn;
                    tmp.defeated = defeated;
                }
            }
        }
        // The combination drawn true and defeated false is never stored. It leaves no record for this
        // boss, so opcode 4 treats it as not done.
        if (drawn == true && defeated == false)
            return;
        bossStates.addElement(add);
    }

    /**
     * barrierStates holds int[3] records: mapId, id, value. The value is also the animation frame for
     * live barriers with this id.
     */
    public static void setBarrierSequence(int mapId, int id, int value) {
        if (barrierStates.size() > 0) {
            for (int i = 0; i < barrierStates.size(); i++) {
                int[] _temp = (int[]) barrierStates.elementAt(i);
                if (_temp[0] == mapId && _temp[1] == id) {
                    barrierStates.removeElementAt(i);
                    i--;
                }
            }

        }
        int[] add = new int[3];
        add[0] = mapId;
        add[1] = id;
        add[2] = value;
        // Live barriers are matched by instanceId and receive value through setSequence on their
        // sprite.
        if (Scene.mapId == mapId && game.menuScreen.world.barriers.size() > 0) {
            for (int i = 0; i < game.menuScreen.world.barriers.size(); i++) {
                Barrier temp = (Barrier) game.menuScreen.world.barriers.elementAt(i);
                if (temp.instanceId == id)
                    temp.sprite.setSequence(value);
            }
        }
        barrierStates.addElement(add);
    }

    /**
     * item2States uses the same int[3] layout. The value becomes the animation frame of live world
     * items with this id.
     */
    public static void setItem2Frame(int mapId, int id, int value) {
        if (item2States.size() > 0) {
            for (int i = 0; i < item2States.size(); i++) {
                int[] _temp = (int[]) item2States.elementAt(i);
                if (_temp[0] == mapId && _temp[1] == id) {
                    item2States.removeElementAt(i);
                    i--;
                }
            }

        }
        int[] add = new int[3];
        add[0] = mapId;
        add[1] = id;
        add[2] = value;
        // Live items in world.items are matched by instanceId, and their animation frame is set to
        // value.
        if (Scene.mapId == mapId && game.menuScreen.world.items.size() > 0) {
            for (int i = 0; i < game.menuScreen.world.items.size(); i++) {
                Item2 temp = (Item2) game.menuScreen.world.items.elementAt(i);
                if (temp.instanceId == id)
                    temp.animation.setFrame(value);
            }
        }
        item2States.addElement(add);
    }

    /**
     * A map counts as cleared only while an int[1] record with its id is in clearedMaps. cleared == 1
     * adds the record and any other value removes it. mapCleared follows when the map is the current
     * one.
     */
    public static void setMapCleared(int mapId, int cleared) {
        if (clearedMaps.size() > 0) {
            for (int i = 0; i < clearedMaps.size(); i++) {
                int[] _temp = (int[]) clearedMaps.elementAt(i);
                if (_temp[0] == mapId) {
                    clearedMaps.removeElementAt(i);
                    i--;
                }
            }

        }
        int[] add = new int[1];
        // For example, setMapCleared(5, 1) leaves exactly one record {5}, and setMapCleared(5, 0)
        // removes it and adds nothing. mapCleared changes only when 5 is the current map.
        if (cleared == 1) {
            add[0] = mapId;
            clearedMaps.addElement(add);
            if (Scene.mapId == mapId)
                mapCleared = true;
        } else if (Scene.mapId == mapId)
            mapCleared = false;
    }

    /**
     * Returns the first Counter whose id matches, or null when none does or vec is empty.
     */
    public static Counter findDialogById(Vector vec, int id) {
        if (vec.size() > 0) {
            for (int i = 0; i < vec.size(); i++) {
                Counter temp = (Counter) vec.elementAt(i);
                if (temp.id == id)
                    return temp;
            }

            return null;
        }
        return null;
    }

    /**
     * findNpc, findBoss and findEnemy each scan the current world's list and return the first
     * object whose id field equals id, or null.
     */
    public static Hazard findNpc(byte id) {
        Hazard ret = null;
        if (game.menuScreen.world.npcs.size() > 0) {
            for (int i = 0; i < game.menuScreen.world.npcs.size(); i++) {
                Hazard temp = (Hazard) game.menuScreen.world.npcs.elementAt(i);
                if (temp.id == id)
                    return temp;
            }

            return ret;
        }
        return ret;
    }

    /**
     * Matches on monsterId.
     */
    public static Boss findBoss(byte id) {
        Boss ret = null;
        if (game.menuScreen.world.bosses.size() > 0) {
            for (int i = 0; i < game.menuScreen.world.bosses.size(); i++) {
                Boss temp = (Boss) game.menuScreen.world.bosses.elementAt(i);
                if (temp.monsterId == id)
                    return temp;
            }

            return ret;
        }
        return ret;
    }

    /**
     * Matches on typeId.
     */
    public static Enemy findEnemy(byte id) {
        Enemy ret = null;
        if (game.menuScreen.world.enemies.size() > 0) {
            for (int i = 0; i < game.menuScreen.world.enemies.size(); i++) {
                Enemy temp = (Enemy) game.menuScreen.world.enemies.elementAt(i);
                if (temp.typeId == id)
                    return temp;
            }

            return ret;
        }
        return ret;
    }

    /**
     * Adds the item's entry from each bonus table to the player's stats. removeItemStats subtracts
     * the same entries, so the pair cancels for one item id.
     */
    public static void addItemStats(Item item) {
        game.menuScreen.world.player.maxHp += Item.hpBonus[item.id];
        game.menuScreen.world.player.maxMp += Item.mpBonus[item.id];
        game.menuScreen.world.player.attack += Item.attackBonus[item.id];
        game.menuScreen.world.player.defense += Item.defenseBonus[item.id];
        game.menuScreen.world.player.speed += Item.speedBonus[item.id];
        game.menuScreen.world.player.magicAttack += Item.magicBonus[item.id];
        game.menuScreen.world.player.hitRate += Item.hitBonus[item.id];
        game.menuScreen.world.player.dodgeRate += Item.evasionBonus[item.id];
        game.menuScreen.world.player.critRate += Item.criticalBonus[item.id];
    }
    
    public static void removeItemStats(Item item) {
    	game.menuScreen.world.player.maxHp -= Item.hpBonus[item.id];
        // Current HP and MP are clamped to the lowered maximum. addItemStats never raises them
        // again, so a remove followed by an add can leave HP below its earlier value.
        if (game.menuScreen.world.player.hp > game.menuScreen.world.player.maxHp)
        	game.menuScreen.world.player.hp = game.menuScreen.world.player.maxHp;
        game.menuScreen.world.player.maxMp -= Item.mpBonus[item.id];
        if (game.menuScreen.world.player.mp > game.menuScreen.world.player.maxMp)
        	game.menuScreen.world.player.mp = game.menuScreen.world.player.maxMp;
        game.menuScreen.world.player.attack -= Item.attackBonus[item.id];
        game.menuScreen.world.player.defense -= Item.defenseBonus[item.id];
        game.menuScreen.world.player.speed -= Item.speedBonus[item.id];
        game.menuScreen.world.player.magicAttack -= Item.magicBonus[item.id];
        game.menuScreen.world.player.hitRate -= Item.hitBonus[item.id];
        game.menuScreen.world.player.dodgeRate -= Item.evasionBonus[item.id];
        game.menuScreen.world.player.critRate -= Item.criticalBonus[item.id];
    }

    /**
     * Puts the given item into its equipment slot. Whatever was in that slot is taken off.
     * @param mode 0 to equip the item; any other value only takes off the item in that slot.
     * @param item The item whose category selects the slot.
     */
    public final void equipItem(byte mode, Item item) {
    	// Categories 20 to 27 use the primary slot, 28 the secondary, 31 and 32 the tertiary, 29
    	// and 30 the quaternary, and 33 and 34 the quinary. Any other category changes nothing.
    	if(Item.category[item.id] >= 20 && Item.category[item.id] <= 27) {
    		// With an occupied slot, a fresh Item built from the stored id has its bonuses
    		// removed, and in mode 0 the new item is installed with its bonuses added. In every
    		// mode the old item goes back through menuScreen.addItem and a message of type 2 is
    		// queued for it.
    		if(game.menuScreen.world.player.primaryItemId != -1) {
        		Item oldItem = new Item(game.menuScreen.world.player.primaryItemId);
        		removeItemStats(oldItem);
        		if(mode == 0) {
        			game.menuScreen.world.player.primaryItem = item;
        			game.menuScreen.world.player.primaryItemId = item.id;
            		addItemStats(item);
        		}
        		game.menuScreen.addItem(oldItem);
        		game.menuScreen.addMessage(2, oldItem.id);
        		return;
        	} else if(mode == 0) {
        		game.menuScreen.world.player.primaryItem = item;
        		game.menuScreen.world.player.primaryItemId = item.id;
        		addItemStats(item);
        		return;
        	}
    	} else if(Item.category[item.id] ==  28) {
    		if(game.menuScreen.world.player.secondaryItemId != -1) {
        		Item oldItem = new Item(game.menuScreen.world.player.secondaryItemId);
        		removeItemStats(oldItem);
        		if(mode == 0) {
        			game.menuScreen.world.player.secondaryItem = item;
        			game.menuScreen.world.player.secondaryItemId = item.id;
            		addItemStats(item);
        		}
        		game.menuScreen.addItem(oldItem);
        		game.menuScreen.addMessage(2, oldItem.id);
        		return;
        	} else if(mode == 0) {
        		game.menuScreen.world.player.secondaryItem = item;
        		game.menuScreen.world.player.secondaryItemId = item.id;
        		addItemStats(item);
        		return;
        	}
    	} else if(Item.category[item.id] ==  31 || Item.category[item.id] == 32) {
    		if(game.menuScreen.world.player.tertiaryItemId != -1) {
        		Item oldItem = new Item(game.menuScreen.world.player.tertiaryItemId);
        		removeItemStats(oldItem);
        		if(mode == 0) {
        			game.menuScreen.world.player.tertiaryItem = item;
        			game.menuScreen.world.player.tertiaryItemId = item.id;
            		addItemStats(item);
        		}
        		game.menuScreen.addItem(oldItem);
        		game.menuScreen.addMessage(2, oldItem.id);
        		return;
        	} else if(mode == 0) {
        		game.menuScreen.world.player.tertiaryItem = item;
        		game.menuScreen.world.player.tertiaryItemId = item.id;
        		addItemStats(item);
        		return;
        	}
    	} else if(Item.category[item.id] == 29 || Item.category[item.id] == 30) {
    		if(game.menuScreen.world.player.quaternaryItemId != -1) {
        		Item oldItem = new Item(game.menuScreen.world.player.quaternaryItemId);
        		removeItemStats(oldItem);
        		if(mode == 0) {
        			game.menuScreen.world.player.quaternaryItem = item;
        			game.menuScreen.world.player.quaternaryItemId = item.id;
            		addItemStats(item);
        		}
        		game.menuScreen.addItem(oldItem);
        		game.menuScreen.addMessage(2, oldItem.id);
        		return;
        	} else if(mode == 0) {
        		game.menuScreen.world.player.quaternaryItem = item;
        		game.menuScreen.world.player.quaternaryItemId = item.id;
        		addItemStats(item);
        		return;
        	}
    	} else if(Item.category[item.id] == 33 || Item.category[item.id] == 34) {
    		// The quinary branch tests the empty case first but then applies the same steps as the
    		// other slots.
    		if(game.menuScreen.world.player.quinaryItemId == -1){
           	 	if(mode == 0) {
           	 		game.menuScreen.world.player.quinaryItem = item;
           	 		game.menuScreen.world.player.quinaryItemId = item.id;
	           		addItemStats(item);
           	 	}
           	 	return;
       		}
       		Item oldItem = new Item(game.menuScreen.world.player.quinaryItemId);
       		removeItemStats(oldItem);
       		if(mode == 0) {
       			game.menuScreen.world.player.quinaryItem = item;
       			game.menuScreen.world.player.quinaryItemId = item.id;
           		addItemStats(item);
       		}
       		game.menuScreen.addItem(oldItem);
       		game.menuScreen.addMessage(2, oldItem.id);
    	} else { 
            return;
        }
    }
    
    /**
     * Takes one unit from a stack, or removes the item from both gridItems and inventory when it is
     * the last one.
     */
    public static void removeItemAt(int selectedItemIndex) {
		// selectedItemIndex indexes gridItems, not inventory, and the same Item object is then
		// removed from both Vectors. A stack of 3 becomes 2 through consume(1), while a stack of 1
		// disappears from both lists.
		Item i = (Item) game.menuScreen.gridItems.elementAt(selectedItemIndex);
	    if(i.count > 1) {
	    	i.consume(1);
	    	return;
	    }
	    game.menuScreen.gridItems.removeElement(i);
	    game.menuScreen.inventory.removeElement(i);
	}
	
	/**
	 * Works like removeItemAt but takes the Item itself instead of a grid index.
	 */
	public static void removeItem(Item i) {
	    if(i.count > 1) {
	    	i.consume(1);
	    } else {
	    	game.menuScreen.gridItems.removeElement(i);
	    	game.menuScreen.inventory.removeElement(i);
	    }
	}

    /**
     * Lays src out 240 pixels wide into textPages slot dst_idx. textPages must already be
     * allocated large enough for that index.
     */
    public final void setTextPage(int[] src, int dst_idx, int src_len) {
            // Each call replaces whatever lines the slot held before.
            textPages[dst_idx] = TextMeasurer.getInstance().wrap(src, 240);  	
    }
    
    /**
     * enter runs prepareState, initState, loadStateAssets and releaseStateAssets in that order.
     * The remaining hooks are not called from this class.
     */
    public abstract void loadStateAssets(byte key);
    public abstract void releaseStateAssets();
    public abstract void prepareState(byte key);
    public abstract void initState(byte key);
    public abstract void onLeave();
    public abstract void tick();
    public abstract void draw();
    public abstract void handleKeyPress();
    public abstract void handleKeyRelease();
    public abstract void handlePointerPress();
    public abstract void handlePointerRelease();

}
