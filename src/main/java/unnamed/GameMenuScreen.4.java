package unnamed;
import java.util.Vector;

/**
 * Menu and HUD overlay drawn over a GameWorld. The fixed numbers throughout assume a 240x320
 * canvas with centre (120, 160). Anchor 20 is top-left, 17 is top-centre and 3 is centre, as in
 * the MIDP Graphics constants.
 */
public final class GameMenuScreen extends Scene {
	public byte phase = 0;

	public GameWorld game2;

	private Sprite dialog2;
	public Sprite commandBar;
	private Sprite detailMenu;
	private Sprite dragSprite;
	private Sprite banner;
	public Vector messages = new Vector();
	public Vector itemList = new Vector();
	public Vector inventoryItems = new Vector();
	private int scrollX;
	private int scrollY;
	private int dragX;
	private int dragY;
	public int counter2 = 0;
	private Counter currentScript;
	private Vector effects = new Vector();
	
	/**
	 * Paint order matters: world buffer, HUD, message rows, phase overlay, dialog2, then the
	 * state-specific layer. Each later layer covers the earlier ones.
	 */
	public final void onEnter() {
		GameMenuScreen screen = this;
		if(game2 != null) {
			screen.game2.drawBuffer(graphics);
		}
		if(screen.game2.player.visible) {
			graphics.drawImage(game.images[9], 0, 0, 20);
			// The bar image is cropped to a width proportional to hp/maxHp. For example, hp 30,
			// maxHp 60 and a 100-pixel image draw 50 pixels. maxHp must be non-zero. Multiplying
			// before dividing keeps the integer result from collapsing to 0.
			drawRegionAt(graphics, game.images[10], 0, 0, screen.game2.player.hp * game.images[10].getWidth() / screen.game2.player.maxHp, game.images[10].getHeight(), 0, 44, 19, 20);
			// Same proportional crop for mp. maxMp must be non-zero.
			Scene.drawRegionAt(graphics, game.images[11], 0, 0, screen.game2.player.mp * game.images[11].getWidth() / screen.game2.player.maxMp, game.images[11].getHeight(), 0, 43, 31, 20);
			int[] digits = Scene.toDigits(screen.game2.player.score);
			// Centres the score on x = 44 at 9 pixels per digit. For example, 3 digits start at 44
			// - 13 = 31.
			screen.drawDigits(graphics, game.images[24], screen.game2.player.score, 44 - (digits.length * 9 / 2), 43, 20);
			// The bottom HUD is hidden in the full-screen text, footer and related states listed
			// here.
			if(screen.state != 5 && screen.state != 19 && screen.state != 21 && screen.state != 22 && screen.state != 23) {
				graphics.drawImage(game.images[8], 120, 320 - game.images[8].getHeight(), 17);
				// Overlays are drawn by progress thresholds. Below 139 both extra layers show,
				// below 179 only the second, and from 179 on neither.
				if(dialog.progress < 139) {
					graphics.drawImage(game.images[15], 120, 320 - game.images[15].getHeight(), 17);
				}
				if(dialog.progress < 179) {
					graphics.drawImage(game.images[16], 120, 320 - game.images[16].getHeight(), 17);
				}
				int index = 0;
				int count0 = 0;
				// Sums quantities of category-0 items. An empty list leaves the count at 0, so "0"
				// is drawn.
				if(screen.inventoryItems.size() > 0) {
					for(index = 0; index < screen.inventoryItems.size(); ++index) {
						Item item = (Item)game.stage.inventoryItems.elementAt(index);
						if(Item.categories[item.kind] == 0) {
							count0 += item.quantity;
						}
					}
				}
				screen.drawDigits(graphics, game.images[7], count0, 56, 300, 20);
				int count1 = 0;
				// Same tally for category-1 items, shown at x = 168.
				if(screen.inventoryItems.size() > 0) {
					for(index = 0; index < screen.inventoryItems.size(); ++index) {
						Item item = (Item)game.stage.inventoryItems.elementAt(index);
						if(Item.categories[item.kind] == 1) {
							count1 += item.quantity;
						}
					}
				}
				screen.drawDigits(graphics, game.images[7], count1, 168, 300, 20);
			}
		}
		if(screen.messages.size() > 0) {
			int index = 0;
			// Each message occupies a 15-pixel row starting at y = 66. For example, the third
			// message (index 2) sits at y = 96. message[0] selects the layout and message[1] is
			// its value.
			for(index = 0; index < screen.messages.size(); ++index) {
				int[] message = (int[]) screen.messages.elementAt(index);
				switch(message[0]) {
				case 0: {
					graphics.drawImage(game.images[3], 5, 66 + index * 15, 20);
					int drawnWidth = screen.drawDigits(graphics, game.images[7], message[1], 5 + game.images[3].getWidth(), 66 + index * 15 + 7, 20);
					// The trailing icon is offset by the drawDigits result times one tenth of the
					// digit strip width, which is the width of one glyph in a ten-glyph strip.
					graphics.drawImage(game.images[5], 5 + game.images[3].getWidth() + drawnWidth * game.images[7].getWidth() / 10, 66 + index * 15, 20);
					break;
				}
				case 1: {
					graphics.drawImage(game.images[3], 5, 66 + index * 15, 20);
					int drawnWidth = screen.drawDigits(graphics, game.images[7], message[1], 5 + game.images[3].getWidth(), 66 + index * 15 + 7, 20);
					graphics.drawImage(game.images[4], 5 + game.images[3].getWidth() + drawnWidth * game.images[7].getWidth() / 10, 66 + index * 15, 20);
					break;
				}
				case 2:
					graphics.drawImage(game.images[3], 5, 66 + index * 15, 20);
					// message[1] picks a 14-pixel-tall row from the strip. For example, value 2
					// reads y 28 to 42.
					Scene.drawRegionAt(graphics, game.images[6], 0, 14 * message[1], game.images[6].getWidth(), 14, 0, 5 + game.images[3].getWidth(), 66 + index * 15, 20);
					break;
				case 3:
					graphics.drawImage(game.images[12], 5, 66 + index * 15, 20);
					break;
				default:
					break;
				}
			}
		}
		// Screen transition overlay
		GameMenuScreen screen2 = screen;
		// phase 2 leaves a 160-pixel band visible in the middle. phase 3 covers the whole screen
		// in two halves.
		switch(screen2.phase) {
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
			// Opaque black minus 0x0F000000 per step, so alpha drops by 15 for each counter2 step.
			// For example, counter2 2 gives alpha 225. counter2 must stay at 17 or below, or the
			// alpha byte wraps.
			int color = -16777216 - 251658240 * screen2.counter2;
			screen2.fillRectColor(240, 320, color);
			break;
		default:
			break;
		}
		GameMenuScreen screen3 = screen;
		if(screen.dialog2 != null) {
			screen3.dialog2.paint(graphics);
			// Painted before update, so the sprite's advance shows on the next frame.
			screen3.dialog2.update();
		}
		switch(state) {
		case 0: 
			return;
		case 3: 
			GameMenuScreen screen4 = this;
			// type is read but only the tileCache text is drawn here.
			byte type = currentScript.steps[screen4.currentScript.currentStep].type;
			drawTileRows(graphics, screen4.tileCache[0], 5, 165, screen4.pendingKey, 20, 5, 165, 230, Constants.fontHeight << 3, 8);
			break;
		case 4: 
			GameMenuScreen screen5 = this;
			if(currentScript.steps[screen5.currentScript.currentStep].type == 1) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
				// Centres a 240x22 box so originX/originY frame the single text line.
				screen5.centerOrigin(240, 22);
				drawTileRows(graphics, screen5.tileCache[0], 120, 160, screen5.pendingKey, 3, screen5.originX + 5, screen5.originY + 5, 230, Constants.fontHeight, 1);
			} else {
				if(screen5.currentScript.steps[screen5.currentScript.currentStep].type == 0) {
					screen5.centerOrigin(240, 22);
					graphics.drawImage(game.images[28], 120, 160, 3);
					drawTileRows(graphics, screen5.tileCache[0], 120, 160, screen5.pendingKey, 3, screen5.originX + 6, screen5.originY + 6, 228, Constants.fontHeight, 1);
				}
			}
			break;
		case 5: 
			GameMenuScreen screen6 = this;
			// A negative step type skips the name plate and icon. The text box is still drawn.
			if(currentScript.steps[screen6.currentScript.currentStep].type >= 0) {
				graphics.drawImage(game.images[26], 0, 320 - game.images[26].getHeight() - game.images[25].getHeight(), 20);
				TextMeasurer.getInstance().drawText(graphics, screen6.tileCache[0][0], game.images[26].getWidth() / 2, 320 - game.images[26].getHeight() - game.images[25].getHeight() + 7, 16645881, 12790000, 17, 1);
				// imageIndex below 0 means the step has no icon. Otherwise the icon is
				// right-aligned and sits on the text box.
				if(screen6.currentScript.steps[screen6.currentScript.currentStep].imageIndex >= 0) {
					graphics.drawImage(Scene.game.icons[screen6.currentScript.steps[screen6.currentScript.currentStep].imageIndex], 240 - game.icons[screen6.currentScript.steps[screen6.currentScript.currentStep].imageIndex].getWidth(), 320 - game.images[25].getHeight() - game.icons[screen6.currentScript.steps[screen6.currentScript.currentStep].imageIndex].getHeight(), 20);
				}
			}
			screen6.setOrigin(0, 320 - game.images[25].getHeight());
			graphics.drawImage(game.images[25], 0, 320 - game.images[25].getHeight(), 20);
			drawTileRows(graphics, screen6.tileCache[screen6.bannerX], screen6.originX + 6, screen6.originY + 8, screen6.pendingKey, 20, screen6.originX + 6, screen6.originY + 8, 228, Constants.fontHeight << 1, 2);
			break;
		case 10: 
			GameMenuScreen screen7 = this;
			if(effects.size() > 0) {
				// Only the first queued effect is painted each frame.
				Renderable effect = (Sprite)screen7.effects.elementAt(0);
				effect.paint(graphics);
				effect.update();
			}
			break;
		case 11: 
		case 12: 
			GameMenuScreen screen8 = this;
			if(currentScript.steps[screen8.currentScript.currentStep].type == 0) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
			} else {
				if(screen8.currentScript.steps[screen8.currentScript.currentStep].type == 1) {
					graphics.setColor(0);
					// Letterbox bars grow 8 pixels per counter2 step from top and bottom. They
					// meet at counter2 20 (160 + 160).
					graphics.fillRect(0, 0, 240, screen8.counter2 << 3);
					graphics.fillRect(0, 320 - (screen8.counter2 << 3), 240, screen8.counter2 << 3);
				} else {
					if(screen8.currentScript.steps[screen8.currentScript.currentStep].type == 2) {
						graphics.setColor(0);
						// Twice as fast, 16 pixels per step, so they meet at counter2 10.
						graphics.fillRect(0, 0, 240, screen8.counter2 << 4);
						graphics.fillRect(0, 320 - (screen8.counter2 << 4), 240, screen8.counter2 << 4);
					} else {
						if(screen8.currentScript.steps[screen8.currentScript.currentStep].type == 3) {
							// Same alpha fade as phase 4, with 15 alpha per step.
							int color = -16777216 - 251658240 * screen8.counter2;
							screen8.fillRectColor(240, 320, color);
						}
					}
				}
			}
			break;
		case 19: 
			Scene screen9 = this;
			setOrigin(0, 320 - game.images[25].getHeight());
			graphics.drawImage(game.images[25], 0, 320 - game.images[25].getHeight(), 20);
			drawTileRows(graphics, screen9.tileCache[screen9.bannerX], screen9.originX + 6, screen9.originY + 8, screen9.pendingKey, 20, screen9.originX + 6, screen9.originY + 8, 228, Constants.fontHeight << 1, 2);
			break;
		case 20: 
			Scene screen10 = this;
			drawPanel(screen10.pendingKey + 10, screen10.counter * Constants.fontHeight + 10, 0, Constants.panelWidth, 0, Constants.panelHeight, game.frames[0]);
			TextMeasurer.getInstance().drawTextLines(graphics, screen10.tileCache[0], screen10.originX + 5, screen10.originY + 5, 16645881, 10119237, 20, 1);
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
			GameMenuScreen screen11 = this;
			if(banner != null) {
				screen11.banner.setPosition(120, 160);
				screen11.banner.paint(graphics);
				screen11.banner.update();
			}
			break;
		case 25: 
			GameMenuScreen screen12 = this;
			// The 176x208 panel is centred on screen. Item list, scroll list and kill count are
			// placed relative to its origin.
			centerOrigin(176, 208);
			if(screen12.commandBar != null) {
				screen12.commandBar.paint(graphics);
				screen12.commandBar.update();
				screen12.drawStatBars();
				// States 25, 26 and 33 differ only in the mode argument (0, 1, 3) and the optional
				// digit image passed to drawItemList.
				screen12.drawItemList(graphics, screen12.itemList, screen12.originX + 22, screen12.originY + 110, screen12.counter, screen12.pendingKey, 20, screen12.originX + 22, screen12.originY + 110, 133, 46, 0, 10, 23, game.images[19], 28, null);
				// The scroll labels are drawn only when there is at least one item.
				if(screen12.itemList.size() > 0) {
					screen12.drawScrollList(graphics, screen12.scrollLabels, screen12.originX + 160 - Constants.charWidth, screen12.originY + 177, 20, 142, Constants.fontHeight + 2);
				}
				screen12.drawDigits(graphics, game.images[7], screen12.game2.player.kills, screen12.originX + 85, screen12.originY + 196, 20);
			}
			drawHeader();
			break;
		case 26: 
			GameMenuScreen screen13 = this;
			centerOrigin(176, 208);
			if(screen13.commandBar != null) {
				screen13.commandBar.paint(graphics);
				screen13.commandBar.update();
				screen13.drawStatBars();
				screen13.drawItemList(graphics, screen13.itemList, screen13.originX + 22, screen13.originY + 110, screen13.counter, screen13.pendingKey, 20, screen13.originX + 22, screen13.originY + 110, 133, 46, 1, 10, 23, game.images[19], 28, game.images[7]);
				if(screen13.itemList.size() > 0) {
					screen13.drawScrollList(graphics, screen13.scrollLabels, screen13.originX + 160 - Constants.charWidth, screen13.originY + 177, 20, 142, Constants.fontHeight + 2);
				}
				screen13.drawDigits(graphics, game.images[7], screen13.game2.player.kills, screen13.originX + 85, screen13.originY + 196, 20);
			}
			drawHeader();
			break;
		case 27: 
			Scene screen14 = this;
			// Five 25-pixel rows are cut from one image and placed 35 pixels apart from y = 77.
			// The row matching bannerX sits at x 0 and the others are shifted 20 pixels left to
			// mark the selection.
			if(bannerX == 0) {
				graphics.drawRegion(game.images[15], 0, 0, game.images[15].getWidth(), 25, 0, 0, 77, 20);
			} else {
				graphics.drawRegion(game.images[15], 0, 0, game.images[15].getWidth(), 25, 0, -20, 77, 20);
			}
			if(screen14.bannerX == 1) {
				graphics.drawRegion(game.images[15], 0, 25, game.images[15].getWidth(), 25, 0, 0, 112, 20);
			} else {
				graphics.drawRegion(game.images[15], 0, 25, game.images[15].getWidth(), 25, 0, -20, 112, 20);
			}
			if(screen14.bannerX == 2) {
				graphics.drawRegion(game.images[15], 0, 50, game.images[15].getWidth(), 25, 0, 0, 147, 20);
			} else {
				graphics.drawRegion(game.images[15], 0, 50, game.images[15].getWidth(), 25, 0, -20, 147, 20);
			}
			if(screen14.bannerX == 3) {
				graphics.drawRegion(game.images[15], 0, 75, game.images[15].getWidth(), 25, 0, 0, 182, 20);
			} else {
				graphics.drawRegion(game.images[15], 0, 75, game.images[15].getWidth(), 25, 0, -20, 182, 20);
			}
			if(screen14.bannerX == 4) {
				graphics.drawRegion(game.images[15], 0, 100, game.images[15].getWidth(), 25, 0, 0, 217, 20);
			} else {
				graphics.drawRegion(game.images[15], 0, 100, game.images[15].getWidth(), 25, 0, -20, 217, 20);
			}
			break;
		case 28: 
			drawBottomStats();
			break;
		case 29: 
			drawEquipmentPanel();
			break;
		case 30: 
			drawItemPanel();
			drawHeader();
			break;
		case 31: 
			drawSlotPanel();
			break;
		case 32: 
			drawTopPanel();
			drawHeader();
			break;
		case 33: 
			GameMenuScreen screen15 = this;
			centerOrigin(176, 208);
			if(screen15.commandBar != null) {
				screen15.commandBar.paint(graphics);
				screen15.commandBar.update();
				screen15.drawStatBars();
				screen15.drawItemList(graphics, screen15.itemList, screen15.originX + 22, screen15.originY + 110, screen15.counter, screen15.pendingKey, 20, screen15.originX + 22, screen15.originY + 110, 133, 46, 3, 10, 23, game.images[19], 28, null);
				if(screen15.itemList.size() > 0) {
					screen15.drawScrollList(graphics, screen15.scrollLabels, screen15.originX + 160 - Constants.charWidth, screen15.originY + 177, 20, 142, Constants.fontHeight + 2);
				}
				screen15.drawDigits(graphics, game.images[7], screen15.game2.player.kills, screen15.originX + 85, screen15.originY + 196, 20);
			}
			break;
		case 34: 
			Scene screen16 = this;
			drawTopPanel();
			screen16.centerOrigin(240, 38);
			graphics.drawImage(game.images[27], 120, 160, 3);
			TextMeasurer.getInstance().drawText(graphics, digitFrames[30], 120, screen16.originY + 5, 16645881, 10119237, 17, 1);
			TextMeasurer.getInstance().drawText(graphics, digitFrames[1], 5, screen16.originY + 8 + Constants.fontHeight, 16645881, 10119237, 20, 1);
			TextMeasurer.getInstance().drawText(graphics, digitFrames[2], 240 - (Constants.fontHeight << 1), screen16.originY + 8 + Constants.fontHeight, 16645881, 10119237, 20, 1);
			break;
		case 35: 
			drawMainPanel();
			break;
		case 36: 
			drawEntryList();
			break;
		case 37: 
			Scene screen17 = this;
			centerOrigin(240, 38);
			graphics.drawImage(game.images[27], 120, 160, 3);
			TextMeasurer.getInstance().drawText(graphics, digitFrames[35], 120, screen17.originY + 5, 16645881, 10119237, 17, 1);
			TextMeasurer.getInstance().drawText(graphics, digitFrames[1], 5, screen17.originY + 8 + Constants.fontHeight, 16645881, 10119237, 20, 1);
			TextMeasurer.getInstance().drawText(graphics, digitFrames[2], 240 - (Constants.fontHeight << 1), screen17.originY + 8 + Constants.fontHeight, 16645881, 10119237, 20, 1);
			drawHeader();
			break;
		case 38: 
			Scene screen18 = this;
			drawTopPanel();
			screen18.centerOrigin(240, 38);
			graphics.drawImage(game.images[27], 120, 160, 3);
			TextMeasurer.getInstance().drawText(graphics, digitFrames[36], 120, screen18.originY + 5, 16645881, 10119237, 17, 1);
			TextMeasurer.getInstance().drawText(graphics, digitFrames[1], 5, screen18.originY + 8 + Constants.fontHeight, 16645881, 10119237, 20, 1);
			TextMeasurer.getInstance().drawText(graphics, digitFrames[2], 240 - (Constants.fontHeight << 1), screen18.originY + 8 + Constants.fontHeight, 16645881, 10119237, 20, 1);
			break;
		case 40: 
			GameMenuScreen screen19 = this;
			if(detailMenu != null) {
				screen19.detailMenu.paint(graphics);
				screen19.detailMenu.update();
				// The drag sprite follows dragX/dragY minus the scroll offset, so it stays fixed
				// to the scrolled content.
				screen19.dragSprite.setPosition(screen19.dragX - screen19.scrollX, screen19.dragY - screen19.scrollY);
				screen19.dragSprite.paint(graphics);
				screen19.dragSprite.update();
			}
			break;
		case 44: 
			PopupLayer.getInstance().paint(graphics);
			break;
		case 98: 
			GameMenuScreen screen20 = this;
			// Redraws the panel for the command bar's current selection. Indices outside 0 to 3
			// draw nothing.
			int selection = commandBar.getSelectedIndex();
			switch(selection) {
			case 0: 
				screen20.drawBottomStats();
				break;
			case 1: 
				screen20.drawEquipmentPanel();
				break;
			case 2: 
				screen20.drawItemPanel();
				break;
			case 3: 
				screen20.drawSlotPanel();
				break;
			default:
				break;
			}
			break;
		case 99: 
			Scene screen21 = this;
			graphics.setColor(0);
			// The wipe widens by 24 pixels per sceneCount step and covers the screen at 10.
			graphics.fillRect(0, 0, 240 * screen21.sceneCount / 10, 320);
			break;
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
	
}
