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
    public static GameView game;
    public static Graphics graphics;
    public int keyCode;
    public int selection;
    public int originX;
    public int originY;
    private int[] pixelBuffer;
    public byte state;
    public byte stage;
    public int[][][] tileCache;
    public int counter;
    public int pendingKey;
    public static int[][] digitFrames;
    public static int[][] fontMap;
    public int sceneCount;
    public int bannerOffset;
    public int bannerX;
    public int rowHeight;
    public byte layer;
    public int[] spriteIds;
    public int[] spriteOffsets;
    public int viewWidth;
    public int viewHeight;

    // Active dialog Counter; dialogId selects the bin/dialo{N} file loaded into dialog.pages.
    public static Counter dialog = new Counter();
    public static byte dialogId = 0;
    public static int tickCount;
    public static int mapId = 0;
    public static boolean isActive;
    public static int holdTimer;
    public static int lastIndex;
    public static byte direction;
    public static byte pose;
    public static byte facing;
    public static byte level;
    public static byte[] buffer;
    public static Sprite heroSprite;
    public static Sprite petSprite;
    public static Sprite effectSprite;
    public static Vector varValues = new Vector();
    public static Vector flagValues = new Vector();
    public static Vector doorStates = new Vector();
    public static Vector itemStates = new Vector();
    public static Vector activeMaps = new Vector();
    public static Vector chestStates = new Vector();
    public int cursor;
    public static int bonusTotal = 0;
    public int prevScroll;
    public int scrollMin;
    public int scrollOffset;
    public int[] statBonuses;
    public int[] statRates;

    /**
     * Sets the key code received from an input event. Translates the
     * negative key values -1..-5 into the digit key codes 50, 56, 52, 54, 53.
     * 
     * @param raw raw key code, or a negative key value.
     */
    public final void setKeyCode(int raw) {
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

    public final void setSelection(int sel) {
        selection = sel;
    }

    public final void setViewSize(int width, int height) {
        viewWidth    = width;
        viewHeight   = height;
    }

    /**
     * keyCode is set to -99 before the handlers run, so they see no pressed key while the scene
     * sets up for this stage. The first frame is then painted.
     */
    public final void enter(byte index, byte selSlot) {
        stage = index;
        keyCode = -99;
        onKeyDown(selSlot);
        onKeyUp(selSlot);
        onKeyRepeat(selSlot);
        paint();
    }

    /** Loads /folder/id.png, or returns null if it can't be read. */
    public static Image loadImage(int id, String folder) {
        try {
            return Image.createImage("/" + folder + "/" + id + ".png");
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Loads each listed image that is not loaded yet.
     */
    public final void loadImages(Image[] dest, int[] array, String folderPath) {
        // Entries already loaded are skipped, so repeated calls only read missing files. A file
        // that can't be read stays null.
        for (int i = 0; i < array.length; i++)
            if (dest[array[i]] == null)
                dest[array[i]] = loadImage(array[i], folderPath);
    }

    /**
     * Entries of -1 are placeholders and are skipped.
     */
    public static void releaseImages(Image[] dest, int[] array) {
        for (int i = 0; i < array.length; i++)
            if (array[i] != -1)
                dest[array[i]] = null;
    }

    /**
     * Centres a box on the 240 by 320 screen. A width of 200 gives originX 20.
     */
    public final void centerOrigin(int width, int height) {
        originX = ((240 - width) / 2);
        originY = ((320 - height) / 2);
    }

    public final void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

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
        // The panel is drawn twice, the inner box 4 pixels smaller, which leaves a 2-pixel outer
        // band. Corner images sit 2 pixels outside the inner origin.
        graphics.setClip(0, 0, 240, 320);
        drawFramedBox(width, height, borderColor, fillColor);
        drawFramedBox(width - 4, height - 4, innerColor1, innerColor2);
        int cx = originX, cy = originY;
        if (borderImg != null) {
            graphics.drawImage(borderImg, cx + (-2), cy + (-2), 20);
            // Transforms 2, 3 and 1 are the mirror, 180-degree and mirrored-180 variants, so one
            // corner image serves all four corners.
            graphics.drawRegion(borderImg, 0, 0, borderImg.getWidth(),
                    borderImg.getHeight(), 2, (cx + (-2)) + width - borderImg.getWidth(), cy + (-2), 20);
            graphics.drawRegion(borderImg, 0, 0, borderImg.getWidth(),
                    borderImg.getHeight(), 3, (cx + (-2)) + width - borderImg.getWidth(),
                    (cy + (-2)) + height - borderImg.getHeight(), 20);
            graphics.drawRegion(borderImg, 0, 0, borderImg.getWidth(),
                    borderImg.getHeight(), 1, cx + (-2), (cy + (-2)) + height - borderImg.getHeight(), 20);
        }
        // originX and originY are reset to the outer box, since the inner draw left them offset by
        // 2.
        centerOrigin(width, height);

    }

    /**
     * Fills the whole screen with a flat color and outlines it.
     */
    public final void fillRectColor(int destX, int destY, int color) {
        centerOrigin(240, 320);
        int cx = originX, cy = originY, rw = 239, rh = 320;
        // A new 239 by 320 buffer is filled on every call. drawRGB runs with alpha on, so the
        // color's alpha byte matters.
        pixelBuffer = new int[rw * rh];
        for (int i = 0; i < pixelBuffer.length; i++)
            pixelBuffer[i] = color;
        graphics.drawRGB(pixelBuffer, 0, rw, cx, cy, rw, rh, true);
        graphics.drawRect(cx, cy, rw, rh);
    }

    /**
     * Draw a region of an image, starting at the left edge of the source, at a screen position.
     */
    public static void drawRegionAt(Graphics g, Image img, int x, int y, int w, int h, int frame, int dstX, int dstY, int anchor) {
        g.drawRegion(img, 0, y, w, h, frame, dstX, dstY, 20);
    }

    /**
     * Splits n into decimal digits, most significant first. 407 gives {4, 0, 7}, and 0 gives {0}.
     */
    public static int[] toDigits(int n) {
        int[] digits = new int[new StringBuffer(String.valueOf(n)).toString().length()];
        for (int i = digits.length - 1; i >= 0; n /= 10, i--)
            digits[i] = n % 10;

        return digits;
    }

    public final int[] toGlyphIndices(int n) {
        int[] digits = toDigits(n);
        for (int i = 0; i < digits.length; i++)
            digits[i] = digitFrames[0][digits[i]];

        return digits;
    }

    public final void drawNumberText(Graphics g, int n, int x, int y, int fontId, int maxWidth) {
        g.setClip(0, 0, 240, 320);
        int[][] glyphs;
        (glyphs = new int[1][])[0] = toDigits(n);
        for (int i = 0; i < glyphs[0].length; i++)
            glyphs[0][i] = digitFrames[0][glyphs[0][i]];

        TextMeasurer.getInstance().drawText(g, glyphs[0], x, y, fontId, 0, 3, 0);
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
        if (img == null)
            return;
        int[] digits = toDigits(n);
        // The strip holds digits 0 to 9 side by side, so each one is a tenth of the image width.
        int digitWidth = img.getWidth() / 10;
        for (int i = 0; i < digits.length; i++) {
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
     * Draws the digits left to right from x and returns how many digits were drawn, not their
     * width in pixels. With no image it draws nothing and returns 0.
     */
    public final int drawDigits(Graphics g, Image img, int n, int x, int y, int anchor) {
        if (img == null)
            return 0;
        int[] digits;
        int width = (digits = toDigits(n)).length;
        int digitWidth = img.getWidth() / 10;
        for (int i = 0; i < digits.length; i++)
            g.drawRegion(img, digits[i] * digitWidth, 0, digitWidth, img.getHeight(), 0, (x + i * digitWidth), y, anchor);

        return width;
    }

    /**
     * Right-aligned version: the last digit ends at x. With 3 digits of 8 pixels, the first starts
     * at x - 24. Returns the digit count.
     */
    public final int drawDigitsRight(Graphics g, Image img, int n, int x, int y, int leftPad) {
        if (img == null)
            return 0;
        int[] digits;
        int width = (digits = toDigits(n)).length;
        int digitWidth = img.getWidth() / 10;
        for (int i = 0; i < digits.length; i++)
            g.drawRegion(img, digits[i] * digitWidth, 0, digitWidth, img.getHeight(), 0, (x - (digits.length - i) * digitWidth), y, 20);

        return width;
    }

    /**
     * Keeps only the first maxLen entries of data and lays them out 240 pixels wide into tileCache
     * slot 0. Nothing changes when maxLen exceeds data.length.
     */
    public final void setFrameData(int[] data, int maxLen, int state_slot) {
        if (maxLen > data.length)
            return;
        int[] bounded = new int[maxLen];
        for (int i = 0; i < bounded.length; i++)
            bounded[i] = data[i];

        tileCache[0] = TextMeasurer.getInstance().wrap(bounded, 240);
    }

    public final boolean checkDialogStep(Counter dlg) {
        // Only the shared dialog switches text files. When the current step names another
        // dialogId, the matching bin/dialo file is loaded before the step is checked, so pages
        // always match the step being run.
        if (dlg == dialog && dlg.steps[dlg.stepIndex].dialogId != dialogId) {
            dialogId = dlg.steps[dlg.stepIndex].dialogId;
            loadDialog();
        }
        // Each case below checks one condition. On success it advances stepIndex, clears the
        // player's pendingAction and returns true. On failure it leaves the step unchanged and
        // returns false.
        switch (dlg.steps[dlg.stepIndex].opcode) {
            // Opcode -1 reports success without advancing stepIndex, so the dialog stays on this
            // step.
            case -1:
                game.shopScene.world.player.pendingAction = -1;
                return true;
            case 0:
                if (mapId == dlg.steps[dlg.stepIndex].mapId) {
                    dlg.stepIndex++;
                    game.shopScene.world.player.pendingAction = -1;
                    return true;
                }
                break;
            case 1:
                // The player's hit box is 24 by 16 pixels, centred on posX and ending at posY. For
                // posX 100 and posY 80 it spans x 88 to 112 and y 64 to 80. The step passes when
                // that box overlaps the step's rectangle on its map.
                if (mapId == dlg.steps[dlg.stepIndex].mapId && GameWorld.isOverlapping(dlg.steps[dlg.stepIndex].value, dlg.steps[dlg.stepIndex].amount, dlg.steps[dlg.stepIndex].extra, dlg.steps[dlg.stepIndex].extra2, game.shopScene.world.player.x - 12, game.shopScene.world.player.y - 16, 24, 16)) {
                    dlg.stepIndex++;
                    game.shopScene.world.player.pendingAction = -1;
                    return true;
                }
                break;
            case 2: {
                if (game.shopScene.inventory.size() > 0) {
                    for (int i = 0; i < game.shopScene.inventory.size(); i++) {
                        Item item = (Item) game.shopScene.inventory.elementAt(i);
                        // Any single inventory stack holding at least the required count passes.
                        // Counts from separate stacks of the same id are not added together.
                        if (item.id == dlg.steps[dlg.stepIndex].value && item.count >= dlg.steps[dlg.stepIndex].amount) {
                            dlg.stepIndex++;
                            game.shopScene.world.player.pendingAction = -1;
                            return true;
                        }
                    }
                }
                break;
            }
            case 3:
                if (game.shopScene.world.player.coins >= dlg.steps[dlg.stepIndex].value) {
                    dlg.stepIndex++;
                    game.shopScene.world.player.pendingAction = -1;
                    return true;
                }
                break;
            case 4: {
                if (doorStates.size() > 0) {
                    for (int i = 0; i < doorStates.size(); i++) {
                        int[] arr = (int[]) doorStates.elementAt(i);
                        // A door record passes when it is on the step's map, has the step's id and
                        // has its second flag (index 3) set. Those records come from setDoorState.
                        if (arr[0] == dlg.steps[dlg.stepIndex].mapId && arr[1] == dlg.steps[dlg.stepIndex].value && arr[3] == 1) {
                            dlg.stepIndex++;
                            game.shopScene.world.player.pendingAction = -1;
                            return true;
                        }
                    }

                }
                break;
            }
            case 9:
                // waitState -99 means the wait is not armed. Once the waited value reaches the
                // step's amount on the right map, the wait fields go back to their unarmed values
                // (-99 and -1) and the step advances.
                if (mapId == dlg.steps[dlg.stepIndex].mapId && dlg.count >= dlg.steps[dlg.stepIndex].amount) {
                    dlg.count = -99;
                    dlg.mapId = -1;
                    dlg.targetType = -1;
                    dlg.stepIndex++;
                    game.shopScene.world.player.pendingAction = -1;
                    return true;
                }
                // The first check after arming sets waitState to 0 and records the id and target
                // count the wait is watching.
                if (dlg.count == -99) {
                    dlg.count = 0;
                    dlg.mapId = dlg.steps[dlg.stepIndex].mapId;
                    dlg.targetType = dlg.steps[dlg.stepIndex].value;
                    if (game.shopScene.dialogs.size() > 0) {
                        for (int i = 0; i < game.shopScene.dialogs.size(); i++) {
                            game.shopScene.dialogs.elementAt(i);
                        }
                    }
                }
                break;
            default:
                return false;
        }

        return false;
    }

    /**
     * Same contract as checkDialogStep, for opcodes 5 to 8. Each of these needs the step's map to
     * be current and the world's focusedNpc to have the step's id.
     */
    public final boolean checkPlayerDialogStep(Counter dlg) {
        if (dlg == dialog && dlg.steps[dlg.stepIndex].dialogId != dialogId)
        {
            dialogId = dlg.steps[dlg.stepIndex].dialogId;
            loadDialog();
        }
        switch (dlg.steps[dlg.stepIndex].opcode) {
            case 5:
                if (mapId == dlg.steps[dlg.stepIndex].mapId && game.shopScene.world.focusedNpc.id == dlg.steps[dlg.stepIndex].value) {
                    dlg.stepIndex++;
                    game.shopScene.world.player.pendingAction = -1;
                    return true;
                }
                break;
            case 6: {
                if (mapId == dlg.steps[dlg.stepIndex].mapId && game.shopScene.world.focusedNpc.id == dlg.steps[dlg.stepIndex].value && game.shopScene.inventory.size() > 0) {
                    for (int i = 0; i < game.shopScene.inventory.size(); i++) {
                        Item item = (Item) game.shopScene.inventory.elementAt(i);
                        // For opcode 6, amount holds the item id and extra holds the required
                        // count. In opcode 2 those roles sit in value and amount.
                        if (item.id == dlg.steps[dlg.stepIndex].amount && item.count >= dlg.steps[dlg.stepIndex].extra) {
                            dlg.stepIndex++;
                            game.shopScene.world.player.pendingAction = -1;
                            return true;
                        }
                    }

                }
                break;
            }
            case 7:
                if (mapId == dlg.steps[dlg.stepIndex].mapId && game.shopScene.world.focusedNpc.id == dlg.steps[dlg.stepIndex].value && game.shopScene.world.player.coins >= dlg.steps[dlg.stepIndex].amount) {
                    dlg.stepIndex++;
                    game.shopScene.world.player.pendingAction = -1;
                    return true;
                }
                break;
            case 8:
                if (mapId == dlg.steps[dlg.stepIndex].mapId && game.shopScene.world.focusedNpc.id == dlg.steps[dlg.stepIndex].value && game.shopScene.world.player.kills >= dlg.steps[dlg.stepIndex].amount) {
                    dlg.stepIndex++;
                    game.shopScene.world.player.pendingAction = -1;
                    return true;
                }
                break;
            default:
                return false;
        }

        return false;
    }

    public final void allocateTileCache(int i) {
        tileCache = new int[i][][];
    }

    /**
     * Shows up to 10 items per page in two rows of five cells, each cell 28 pixels wide, with the
     * second row 23 pixels lower. Item 13 on page 1 is slot 3 in the top row, drawn at x + 84.
     * Item 17 is slot 7 in the bottom row, at x + 56 and y + 23.
     */
    public final void drawItemGrid(Graphics g, Vector vec, int x, int y, int j, int page, 
    		int row, int clipX, int clipY, int clipW, int clipH, int mode, int dstW, int dstH, Image pixbuf, int wight, Image pixbuf2) {
    	
        if (vec.size() > 0) {
        	int i = 0;
            for (i = 0; i < vec.size(); i++) {
                if (i >= page * 10 && i < (page + 1) * 10) {
                    g.setClip(clipX - 1, clipY - 1, 133, 46);
                    Item item = (Item) vec.elementAt(i);
                    if (i % 10 < 5) {
                        graphics.drawRegion(game.tileImages[14], Item.iconIndex[item.id] * 20, 0, 20, 20, 0, x + 28 * (i % 10), y, 20);
                        if (mode == 1) {
                            if (pixbuf2 != null)
                                drawDigits(graphics, pixbuf2, item.count, x + 28 * (i % 10), y, 20);
                            else
                                TextMeasurer.getInstance().drawText(graphics, toGlyphIndices(item.count), x + 28 * (i % 10), y, 16645881, 48128, 20, 1);

                        }
                    } else if (i % 10 < 10) {
                        graphics.drawRegion(game.tileImages[14], Item.iconIndex[item.id] * 20, 0, 20, 20, 0, x + 28 * ((i % 10) - 5), y + 23, 20);
                        if (mode == 1)
                            if (pixbuf2 != null)
                                drawDigits(graphics, pixbuf2, item.count, x + 28 * ((i % 10) - 5), y + 23, 20);
                            else
                                TextMeasurer.getInstance().drawText(graphics, toGlyphIndices(item.count), x + 28 * ((i % 10) - 5), y + 23, 16645881, 48128, 20, 1);
                    }
                    g.setClip(0, 0, 240, 320);
                    // Only the selected slot (page * 10 + j) shows its name and a value. Mode 1
                    // shows half the price, mode 0 the full price and mode 3 the count.
                    if (page * 10 + j == i) {
                        if (mode == 1) {
                            TextMeasurer.getInstance().drawText(graphics, toGlyphIndices(Item.price[item.id] / 2), x + 85, y + 46 + 5, 16645881, 48128, 20, 1);
                            TextMeasurer.getInstance().drawText(graphics, digitFrames[20], x + 70, y + 46 + 5, 16645881, 10119237, 17, 1);
                        } else if (mode == 0) {
                            TextMeasurer.getInstance().drawText(graphics, toGlyphIndices(Item.price[item.id]), x + 85, y + 46 + 5, 16645881, 48128, 20, 1);
                            TextMeasurer.getInstance().drawText(graphics, digitFrames[19], x + 70, y + 46 + 5, 16645881, 10119237, 17, 1);
                        } else if (mode == 3) {
                            TextMeasurer.getInstance().drawText(graphics, toGlyphIndices(item.count), x + 85, y + 46 + 5, 16645881, 48128, 20, 1);
                            TextMeasurer.getInstance().drawText(graphics, digitFrames[37], x + 70, y + 46 + 5, 16645881, 10119237, 17, 1);
                        }
                        TextMeasurer.getInstance().drawText(graphics, Item.names[item.id], x - 8, y + 46 + 5, 16645881, 12790000, 20, 1);
                    }
                }
            }

        }
        // The cursor image sits 10 pixels into the selected cell. It is hidden while the shop
        // state is 98.
        if (game.shopScene.state != 98)
            if ((page * 10 + j) % 10 < 5)
                g.drawImage(pixbuf, x + 28 * ((page * 10 + j) % 10) + 10, y + 10, 20);
            else if ((page * 10 + j) % 10 < 10)
                g.drawImage(pixbuf, x + 28 * (((page * 10 + j) % 10) - 5) + 10, y + 23 + 10, 20);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * The text moves 5 pixels left for each step of scrollOffset. Once its left edge passes
     * scrollMin, scrollOffset goes back to 0 so the text starts over.
     */
    public final void drawScrollList(Graphics g, int[] tiles, int x, int y, int l1, int padding, int l2) {
        g.setClip(x - 142 + Constants.charWidth - 1, y - 1, 142, l2);
        TextMeasurer.getInstance().drawText(graphics, tiles, x - scrollOffset * 5, y, 16645881, 10119237, 20, 1);
        if (x - scrollOffset * 5 < scrollMin)
            scrollOffset = 0;
        g.setClip(0, 0, 240, 320);
    }

    public static void drawTileRows(Graphics g, int[][] source, int dstX, int dstY, int maxRows, int frameDur, int src_x, int src_y, int src_w, int src_h, int speed) {
        int y = dstY - maxRows * speed * Constants.lineHeight;
        g.setClip(src_x - 1, src_y - 1, src_w, src_h);
        if (source.length <= 0)
            return;
        for (int i = 0; i < source.length; i++)
            if (i >= maxRows * speed && i < (maxRows + 1) * speed)
                TextMeasurer.getInstance().drawText(graphics, source[i], dstX, y + i * Constants.lineHeight, 16645881, 3160390, frameDur, 1);

    }

    /**
     * Returns null when the resource can't be loaded, or when any exception is thrown while
     * setting the sprite up.
     */
    public static Sprite loadSprite(String path, int priority) {
        Sprite spr = null;
        try {
            Resource glueRes = ResourceLoader.load(path, false, priority);
            spr = new Sprite(glueRes, 0, 0);
            spr.setSequence(0);
            spr.setLoopMode(0);
        } catch (Exception e) {

        }
        return spr;
    }

    /**
     * Lays out the whole bin/dialo file for the current dialogId into the shared dialog's pages.
     */
    public static void loadDialog() {
        dialog.pages = TextMeasurer.getInstance().loadTextTable(("bin/dialo" + dialogId));
    }

    /**
     * itemStates holds one int[7] per map object: mapId, id, active flag, valueA, valueB,
     * animation frame, phase. This call replaces valueA and valueB. It keeps the active flag,
     * frame and phase from an existing record. With no record it uses active 1, frame 0 and phase
     * -1.
     */
    public static void setQuestState(int mapId, int id, int state, int chance) {
        int[] set;
        set = null;
        if (itemStates.size() > 0) {
            for (int i = 0; i < itemStates.size(); i++) {
                int[] _temp = (int[]) itemStates.elementAt(i);
                if (_temp[0] == mapId && _temp[1] == id) {
                    set = new int[3];
                    set[0] = _temp[2];
                    set[1] = _temp[5];
                    set[2] = _temp[6];
                    // Every matching record is removed, and i is stepped back so the element that
                    // shifted into slot i is still checked. Afterwards exactly one record per
                    // mapId and id remains.
                    itemStates.removeElementAt(i);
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
        add[3] = state;
        add[4] = chance;
        add[5] = set[1];
        add[6] = set[2];
        // Objects already spawned on the current map are updated at once. Objects on other maps
        // pick the record up when their map is built.
        if (Scene.mapId == mapId && game.shopScene.world.npcs.size() > 0) {
            for (int i = 0; i < game.shopScene.world.npcs.size(); i++) {
                Hazard tmp = (Hazard) game.shopScene.world.npcs.elementAt(i);
                if (tmp.id == id) {
                    tmp.posX = state;
                    tmp.posY = chance;
                    tmp.facing = (byte) add[6];
                }
            }
        }
        itemStates.addElement(add);
    }

    /**
     * Sets only the active flag of the itemStates record. A frame of -1 keeps the stored frame, or
     * uses 0 when no record exists. With no record, valueA and valueB come from Npc.defaultA
     * and defaultB for this id.
     */
    public static void setHazardActive(int mapId, int id, boolean active, int frame) {
        int[] set = null;
        if (itemStates.size() > 0) {
            for (int i = 0; i < itemStates.size(); i++) {
                int[] _temp = (int[]) itemStates.elementAt(i);
                if (_temp[0] == mapId && _temp[1] == id) {
                    set = new int[4];
                    set[0] = _temp[3];
                    set[1] = _temp[4];
                    if (frame == -1)
                        set[2] = _temp[5];
                    else
                        set[2] = frame;
                    set[3] = _temp[6];
                    itemStates.removeElementAt(i);
                    i--;
                }
            }

            if (set == null) {
                set = new int[4];
                set[0] = Npc.defaultA[id];
                set[1] = Npc.defaultB[id];
                if (frame == -1)
                    set[2] = 0;
                else
                    set[2] = frame;
                set[3] = -1;
            }
        } else {
            set = new int[4];
            set[0] = Npc.defaultA[id];
            set[1] = Npc.defaultB[id];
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
        if (Scene.mapId == mapId && game.shopScene.world.npcs.size() > 0) {
            for (int i = 0; i < game.shopScene.world.npcs.size(); i++) {
                Hazard tmp = (Hazard) game.shopScene.world.npcs.elementAt(i);
                if (tmp.id == id) {
                    tmp.active = active;
                    tmp.facing = (byte) add[6];
                    tmp.sprite.setFrame(add[5]);
                }
            }
        }
        itemStates.addElement(add);
    }

    /**
     * Sets the phase, and optionally the frame, of the itemStates record. A phase below -1 keeps
     * the stored phase (or -1 when new), while -1 itself is stored. A frame of -1 keeps the stored
     * frame. A new record starts active.
     */
    public static void setHazardPhase(int mapId, int id, byte phase, int frame) {
        int[] set = null;
        if (itemStates.size() > 0) {
            for (int i = 0; i < itemStates.size(); i++) {
                int[] _temp = (int[]) itemStates.elementAt(i);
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
                    itemStates.removeElementAt(i);
                    i--;
                }
            }

            if (set == null) {
                set = new int[5];
                set[0] = Npc.defaultA[id];
                set[1] = Npc.defaultB[id];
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
            set[0] = Npc.defaultA[id];
            set[1] = Npc.defaultB[id];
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
        if (Scene.mapId == mapId && game.shopScene.world.npcs.size() > 0) {
            for (int i = 0; i < game.shopScene.world.npcs.size(); i++) {
                Hazard tmp = (Hazard) game.shopScene.world.npcs.elementAt(i);
                if (tmp.id == id) {
                    if (add[2] == 1)
                        tmp.active = true;
                    else
                        tmp.active = false;
                    tmp.facing = (byte) add[6];
                    // A live animation is only moved when a frame was given. A frame of -1 leaves
                    // it where it is.
                    if (frame > -1)
                        tmp.sprite.setFrame(add[5]);
                }
            }
        }
        itemStates.addElement(add);
    }

    /**
     * chestStates holds int[5] records: mapId, id, flag, x, y. The position is kept from an
     * existing record, or taken from Mover.initialX and initialY for this id.
     */
    public static void setSwitchState(int mapId, int id, boolean flag) {
        int[] set = null;
        if (chestStates.size() > 0) {
            for (int i = 0; i < chestStates.size(); i++) {
                int[] _temp = (int[]) chestStates.elementAt(i);
                if (_temp[0] == mapId && _temp[1] == id) {
                    set = new int[2];
                    set[0] = _temp[3];
                    set[1] = _temp[4];
                    chestStates.removeElementAt(i);
                    i--;
                }
            }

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
        if (flag)
            add[2] = 1;
        else
            add[2] = 0;
        add[3] = set[0];
        add[4] = set[1];
        if (Scene.mapId == mapId && game.shopScene.world.merchants.size() > 0) {
            for (int i = 0; i < game.shopScene.world.merchants.size(); i++) {
                Mover tmp = (Mover) game.shopScene.world.merchants.elementAt(i);
                if (tmp.id == id)
                    tmp.active = flag;
            }
        }
        chestStates.addElement(add);
    }

    /**
     * doorStates holds int[4] records: mapId, id, flag, flag2. Any earlier record is always
     * removed first.
     */
    public static void setDoorState(int mapId, int id, boolean flag, boolean flag2) {
        if (doorStates.size() > 0) {
            for (int i = 0; i < doorStates.size(); i++) {
                int[] _temp = (int[]) doorStates.elementAt(i);
                if (_temp[0] == mapId && _temp[1] == id) {
                    doorStates.removeElementAt(i);
                    i--;
                }
            }

        }
        int add[] = new int[4];
        add[0] = mapId;
        add[1] = id;
        if (flag == true)
            add[2] = 1;
        else
            add[2] = 0;
        if (flag2 == true)
            add[3] = 1;
        else
            add[3] = 0;
        if (Scene.mapId == mapId && game.shopScene.world.bosses.size() > 0) {
            for (int i = 0; i < game.shopScene.world.bosses.size(); i++) {
                Boss tmp = (Boss) game.shopScene.world.bosses.elementAt(i);
                if (tmp.monsterId == id) {
                    tmp.drawn = flag;
                    tmp.defeated = flag2;
                }
            }
        }
        // The combination flag true and flag2 false is never stored. It leaves no record for this
        // door, so opcode 4 treats it as not done.
        if (flag == true && flag2 == false)
            return;
        doorStates.addElement(add);
    }

    /**
     * varValues holds int[3] records: mapId, id, value. The value is also the animation frame for
     * live barriers with this id.
     */
    public static void setVarValue(int mapId, int id, int value) {
        if (varValues.size() > 0) {
            for (int i = 0; i < varValues.size(); i++) {
                int[] _temp = (int[]) varValues.elementAt(i);
                if (_temp[0] == mapId && _temp[1] == id) {
                    varValues.removeElementAt(i);
                    i--;
                }
            }

        }
        int[] add = new int[3];
        add[0] = mapId;
        add[1] = id;
        add[2] = value;
        if (Scene.mapId == mapId && game.shopScene.world.barriers.size() > 0) {
            for (int i = 0; i < game.shopScene.world.barriers.size(); i++) {
                Barrier temp = (Barrier) game.shopScene.world.barriers.elementAt(i);
                if (temp.instanceId == id)
                    temp.sprite.setSequence(value);
            }
        }
        varValues.addElement(add);
    }

    /**
     * flagValues uses the same int[3] layout. The value becomes the animation frame of live world
     * items with this id.
     */
    public static void setFlagValue(int mapId, int id, int value) {
        if (flagValues.size() > 0) {
            for (int i = 0; i < flagValues.size(); i++) {
                int[] _temp = (int[]) flagValues.elementAt(i);
                if (_temp[0] == mapId && _temp[1] == id) {
                    flagValues.removeElementAt(i);
                    i--;
                }
            }

        }
        int[] add = new int[3];
        add[0] = mapId;
        add[1] = id;
        add[2] = value;
        if (Scene.mapId == mapId && game.shopScene.world.items.size() > 0) {
            for (int i = 0; i < game.shopScene.world.items.size(); i++) {
                Item2 temp = (Item2) game.shopScene.world.items.elementAt(i);
                if (temp.instanceId == id)
                    temp.animation.setFrame(value);
            }
        }
        flagValues.addElement(add);
    }

    /**
     * A map counts as active only while an int[1] record with its id is in activeMaps. A key of 1
     * adds the record and any other key removes it. isActive follows when the map is the current
     * one.
     */
    public static void setActiveMap(int mapId, int key) {
        if (activeMaps.size() > 0) {
            for (int i = 0; i < activeMaps.size(); i++) {
                int[] _temp = (int[]) activeMaps.elementAt(i);
                if (_temp[0] == mapId) {
                    activeMaps.removeElementAt(i);
                    i--;
                }
            }

        }
        int[] add = new int[1];
        if (key == 1) {
            add[0] = mapId;
            activeMaps.addElement(add);
            if (Scene.mapId == mapId)
                isActive = true;
        } else if (Scene.mapId == mapId)
            isActive = false;
    }

    /**
     * Returns the first Counter with this id, or null when there is none or the list is empty.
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
     * Returns the first live hazard with this id on the current map, or null.
     */
    public static Hazard findNpc(byte id) {
        Hazard ret = null;
        if (game.shopScene.world.npcs.size() > 0) {
            for (int i = 0; i < game.shopScene.world.npcs.size(); i++) {
                Hazard temp = (Hazard) game.shopScene.world.npcs.elementAt(i);
                if (temp.id == id)
                    return temp;
            }

            return ret;
        }
        return ret;
    }

    public static Boss findDoor(byte id) {
        Boss ret = null;
        if (game.shopScene.world.bosses.size() > 0) {
            for (int i = 0; i < game.shopScene.world.bosses.size(); i++) {
                Boss temp = (Boss) game.shopScene.world.bosses.elementAt(i);
                if (temp.monsterId == id)
                    return temp;
            }

            return ret;
        }
        return ret;
    }

    public static Enemy findBuilding(byte id) {
        Enemy ret = null;
        if (game.shopScene.world.enemies.size() > 0) {
            for (int i = 0; i < game.shopScene.world.enemies.size(); i++) {
                Enemy temp = (Enemy) game.shopScene.world.enemies.elementAt(i);
                if (temp.typeId == id)
                    return temp;
            }

            return ret;
        }
        return ret;
    }

    public static void addItemStats(Item item) {
        game.shopScene.world.player.maxHp += Item.hpBonus[item.id];
        game.shopScene.world.player.maxMp += Item.mpBonus[item.id];
        game.shopScene.world.player.attack += Item.attackBonus[item.id];
        game.shopScene.world.player.defense += Item.defenseBonus[item.id];
        game.shopScene.world.player.speed += Item.speedBonus[item.id];
        game.shopScene.world.player.magicAttack += Item.magicBonus[item.id];
        game.shopScene.world.player.hitRate += Item.luckBonus[item.id];
        game.shopScene.world.player.dodgeRate += Item.evasionBonus[item.id];
        game.shopScene.world.player.critRate += Item.criticalBonus[item.id];
    }
    
    /**
     * Caps hp and mp at the lowered maxima, so losing a bonus never leaves current values above
     * the cap.
     */
    public static void removeItemStats(Item item) {
    	game.shopScene.world.player.maxHp -= Item.hpBonus[item.id];
        if (game.shopScene.world.player.hp > game.shopScene.world.player.maxHp)
        	game.shopScene.world.player.hp = game.shopScene.world.player.maxHp;
        game.shopScene.world.player.maxMp -= Item.mpBonus[item.id];
        if (game.shopScene.world.player.mp > game.shopScene.world.player.maxMp)
        	game.shopScene.world.player.mp = game.shopScene.world.player.maxMp;
        game.shopScene.world.player.attack -= Item.attackBonus[item.id];
        game.shopScene.world.player.defense -= Item.defenseBonus[item.id];
        game.shopScene.world.player.speed -= Item.speedBonus[item.id];
        game.shopScene.world.player.magicAttack -= Item.magicBonus[item.id];
        game.shopScene.world.player.hitRate -= Item.luckBonus[item.id];
        game.shopScene.world.player.dodgeRate -= Item.evasionBonus[item.id];
        game.shopScene.world.player.critRate -= Item.criticalBonus[item.id];
    }

    /**
     * Puts the given item into its equipment slot. Whatever was in that slot is taken off.
     * @param mode 0 to equip the item; any other value only takes off the item in that slot.
     * @param item The item whose category selects the slot.
     */
    public final void equipItem(byte mode, Item item) {
    	// Slots by category: 20 to 27 weapon, 28 armor, 29 and 30 helmet, 31 and 32 shield, 33 and
    	// 34 ring. Any other category changes nothing.
    	if(Item.category[item.id] >= 20 && Item.category[item.id] <= 27) {
    		if(game.shopScene.world.player.primaryItemId != -1) {
        		Item oldItem = new Item(game.shopScene.world.player.primaryItemId);
        		// The old item's bonuses are taken off before the new ones are added, so the stats
        		// never carry two items for one slot. In mode 0 the new item is set before the old
        		// one is handed to unequip.
        		removeItemStats(oldItem);
        		if(mode == 0) {
        			game.shopScene.world.player.primaryItem = item;
        			game.shopScene.world.player.primaryItemId = item.id;
            		addItemStats(item);
        		}
        		game.shopScene.addItem(oldItem);
        		game.shopScene.addHistory(2, oldItem.id);
        		return;
        	} else if(mode == 0) {
        		game.shopScene.world.player.primaryItem = item;
        		game.shopScene.world.player.primaryItemId = item.id;
        		addItemStats(item);
        		return;
        	}
    	} else if(Item.category[item.id] ==  28) {
    		if(game.shopScene.world.player.secondaryItemId != -1) {
        		Item oldItem = new Item(game.shopScene.world.player.secondaryItemId);
        		removeItemStats(oldItem);
        		if(mode == 0) {
        			game.shopScene.world.player.secondaryItem = item;
        			game.shopScene.world.player.secondaryItemId = item.id;
            		addItemStats(item);
        		}
        		game.shopScene.addItem(oldItem);
        		game.shopScene.addHistory(2, oldItem.id);
        		return;
        	} else if(mode == 0) {
        		game.shopScene.world.player.secondaryItem = item;
        		game.shopScene.world.player.secondaryItemId = item.id;
        		addItemStats(item);
        		return;
        	}
    	} else if(Item.category[item.id] ==  31 || Item.category[item.id] == 32) {
    		if(game.shopScene.world.player.tertiaryItemId != -1) {
        		Item oldItem = new Item(game.shopScene.world.player.tertiaryItemId);
        		removeItemStats(oldItem);
        		if(mode == 0) {
        			game.shopScene.world.player.tertiaryItem = item;
        			game.shopScene.world.player.tertiaryItemId = item.id;
            		addItemStats(item);
        		}
        		game.shopScene.addItem(oldItem);
        		game.shopScene.addHistory(2, oldItem.id);
        		return;
        	} else if(mode == 0) {
        		game.shopScene.world.player.tertiaryItem = item;
        		game.shopScene.world.player.tertiaryItemId = item.id;
        		addItemStats(item);
        		return;
        	}
    	} else if(Item.category[item.id] == 29 || Item.category[item.id] == 30) {
    		if(game.shopScene.world.player.quaternaryItemId != -1) {
        		Item oldItem = new Item(game.shopScene.world.player.quaternaryItemId);
        		removeItemStats(oldItem);
        		if(mode == 0) {
        			game.shopScene.world.player.quaternaryItem = item;
        			game.shopScene.world.player.quaternaryItemId = item.id;
            		addItemStats(item);
        		}
        		game.shopScene.addItem(oldItem);
        		game.shopScene.addHistory(2, oldItem.id);
        		return;
        	} else if(mode == 0) {
        		game.shopScene.world.player.quaternaryItem = item;
        		game.shopScene.world.player.quaternaryItemId = item.id;
        		addItemStats(item);
        		return;
        	}
    	} else if(Item.category[item.id] == 33 || Item.category[item.id] == 34) {
    		if(game.shopScene.world.player.quinaryItemId == -1){
           	 	if(mode == 0) {
           	 		game.shopScene.world.player.quinaryItem = item;
           	 		game.shopScene.world.player.quinaryItemId = item.id;
	           		addItemStats(item);
           	 	}
           	 	return;
       		}
       		Item oldItem = new Item(game.shopScene.world.player.quinaryItemId);
       		removeItemStats(oldItem);
       		if(mode == 0) {
       			game.shopScene.world.player.quinaryItem = item;
       			game.shopScene.world.player.quinaryItemId = item.id;
           		addItemStats(item);
       		}
       		game.shopScene.addItem(oldItem);
       		game.shopScene.addHistory(2, oldItem.id);
    	} else { 
            return;
        }
    }
    
    /**
     * Takes one unit from a stack, or removes the item from both bagSlots and inventory when it is
     * the last one.
     */
    public static void removeItemAt(int selectedItemIndex) {
		Item i = (Item) game.shopScene.bagSlots.elementAt(selectedItemIndex);
	    if(i.count > 1) {
	    	i.consume(1);
	    	return;
	    }
	    game.shopScene.bagSlots.removeElement(i);
	    game.shopScene.inventory.removeElement(i);
	}
	
	public static void removeItem(Item i) {
	    if(i.count > 1) {
	    	i.consume(1);
	    } else {
	    	game.shopScene.bagSlots.removeElement(i);
	    	game.shopScene.inventory.removeElement(i);
	    }
	}

    /**
     * Lays src out 240 pixels wide into tileCache slot dst_idx. tileCache must already be
     * allocated large enough for that index.
     */
    public final void setFrame(int[] src, int dst_idx, int src_len) {
            tileCache[dst_idx] = TextMeasurer.getInstance().wrap(src, 240);  	
    }
    
    public abstract void onKeyRepeat(byte key);
    public abstract void paint();
    public abstract void onKeyDown(byte key);
    public abstract void onKeyUp(byte key);
    public abstract void onPause();
    public abstract void onExit();
    public abstract void onEnter();
    public abstract void update();
    public abstract void onResume();
    public abstract void onHide();
    public abstract void onShow();

}
