package unnamed;
import java.util.Vector;

/**
 * Overlay menu screen: command panel, stat gauges, equipment slots,
 * inventory grid, title band and footer bar.
 */
public final class GameMenuScreen extends Scene {

	// Owner of the player whose stats and equipment are shown.
	public GameWorld world;

	public Panel mainMenu;

	// The command bar / footer list panel.
	public Panel commandBar;

	// Items listed in the inventory grid.
	public Vector inventoryItems = new Vector();

	// Height of the top band in rows of 32 pixels.
	public int bandRows = 0;

	// Dialogs listed below the active dialog in the slot panel.
	public Vector choices = new Vector();

	/** Fills the top bandRows * 32 pixels of the screen with black. */
	private void clearTopBand() {
		g.setColor(0x00000000);
		// Shifting by 5 multiplies by 32, so 3 rows give a 96-pixel band.
		g.fillRect(0, 0, 240, bandRows << 5);
	}

	/** Fills the screen from the top, all but bandRows * 32 pixels, with black. */
	private void clearBottomBand() {
		g.setColor(0x00000000);
		// This starts at y 0, not at the band edge: with bandRows 3 it covers the top 224 pixels
		// and leaves the bottom 96 unfilled.
		g.fillRect(0, 0, 240, 320 - (bandRows << 5));
	}

	// Draws the command bar and up to nine text lines starting at the scroll offset.
	public final void drawEntryList() {
		centerOrigin(176, 208);
		if (commandBar != null) {
			commandBar.paint(g);
			commandBar.paintOverlay();
			// The window always spans nine rows from the scroll offset sceneCount. The length
			// check skips rows past the end of tileCache[0], so a short list or a large offset
			// draws fewer lines.
			for (int j = sceneCount; j < sceneCount + 9; j++) {
				if (j < tileCache[0].length)
					TextMeasurer.getInstance().drawOutlinedText(g, tileCache[0][j], 120, originY + 47 + (j - sceneCount) * Constants.lineHeight, 16645881, 10119237, 17, 1);
			}
		}
	}

	// Paints the command bar.
	public final void drawMainPanel() {
		if (commandBar != null) {
			commandBar.paint(g);
			commandBar.paintOverlay();
		}
	}

	/** Paints the main menu panel. */
	private void drawTopPanel() {
		if (mainMenu != null) {
			mainMenu.paint(g);
			mainMenu.paintOverlay();
		}
	}

	// Dialog list, five entries per page, with a pointer at the selected
	// entry and the scrolling description below.
	private void drawSlotPanel() {
		centerOrigin(176, 208);
		if (commandBar != null) {
			commandBar.paint(g);
			if (state == 98) commandBar.paintOverlay();
			// On the first page the active dialog takes the top row, so only choices 0 to 3 fit
			// below it.
			if (bannerX < 5) {
				TextMeasurer.getInstance().drawOutlinedText(g, Scene.activeDialog.labels[Scene.activeDialog.frames[Scene.activeDialog.index].frameNumber], originX + 20, originY + 34, 16645881, 48128, 20, 1);
				if (choices.size() > 0) {
					for (int i = 0; i < choices.size(); i++) {
						if (i < 4) {
							Dialog marquee = (Dialog) choices.elementAt(i);
							TextMeasurer.getInstance().drawOutlinedText(g, marquee.labels[marquee.frames[marquee.index].frameNumber], originX + 20, originY + 34 + 25 + (i * 25), 16645881, 48128, 20, 1);
						}
					}
				}
			} else if (choices.size() > 0) {
				// Later pages hold five choices each. They start one index early because the first
				// page showed only four. For example, bannerX 7 gives page 1 and choices 4 to 8.
				int page = bannerX / 5;
				for (int i = page * 5 - 1; i < choices.size(); i++) {
					if (i < (page * 5 - 1) + 5) {
						Dialog marquee = (Dialog) choices.elementAt(i);
						TextMeasurer.getInstance().drawOutlinedText(g, marquee.labels[marquee.frames[marquee.index].frameNumber], originX + 20, originY + 34 + 25 * (i - (page * 5 - 1)), 16645881, 48128, 20, 1);
					}
				}
			}
			// The pointer is hidden while the stage is in state 98, the same state in which the
			// overlay is painted.
			if (Scene.game.stage.state != 98) {
				// The pointer row is bannerX modulo 5. Rows are 25 pixels apart from y 49, and the
				// 7-pixel lift lines the pointer up with the text.
				switch (bannerX % 5) {
				case 0: g.drawImage(Scene.game.images[19], originX + 138, originY + 49 - 7, 20); break;
				case 1: g.drawImage(Scene.game.images[19], originX + 138, originY + 74 - 7, 20); break;
				case 2: g.drawImage(Scene.game.images[19], originX + 138, originY + 99 - 7, 20); break;
				case 3: g.drawImage(Scene.game.images[19], originX + 138, originY + 124 - 7, 20); break;
				case 4: g.drawImage(Scene.game.images[19], originX + 138, originY + 149 - 7, 20); break;
				}
			}
			drawScrollList(g, statBonuses, originX + 160 - Constants.textInset, originY + 168, 20, 142, Constants.lineHeight + 2);
		}
	}

	// Stat gauges plus the three equipment slots, a pointer at the selected
	// slot, its item name and description, and the bonus points.
	private void drawEquipmentPanel() {
		centerOrigin(176, 208);
		if (commandBar != null) {
			commandBar.paint(g);
			if (state == 98) commandBar.paintOverlay();
			drawStatBars();
			// The slots sit 40 pixels apart at x 39, 79 and 119, in the order primary, tertiary,
			// secondary. An empty slot is left blank.
			if (world.player.primaryItem != null)
				g.drawRegion(Scene.game.images[14], 20 * Item.xOffsets[world.player.primaryItem.typeIndex], 0, 20, 20, 0, originX + 39, originY + 120, 20);
			if (world.player.tertiaryItem != null)
				g.drawRegion(Scene.game.images[14], 20 * Item.xOffsets[world.player.tertiaryItem.typeIndex], 0, 20, 20, 0, originX + 79, originY + 120, 20);
			if (world.player.secondaryItem != null)
				g.drawRegion(Scene.game.images[14], 20 * Item.xOffsets[world.player.secondaryItem.typeIndex], 0, 20, 20, 0, originX + 119, originY + 120, 20);
			if (Scene.game.stage.state != 98)
				g.drawImage(Scene.game.images[19], originX + 53 + bannerX * 40, originY + 135, 20);
			if (statBonuses != null) {
				// bannerX picks the slot in the same order as the icons above.
				if (bannerX == 0) TextMeasurer.getInstance().drawOutlinedText(g, Item.names[world.player.primaryItem.typeIndex], originX + 18, originY + 160, 16645881, 3160390, 20, 1);
				else if (bannerX == 1) TextMeasurer.getInstance().drawOutlinedText(g, Item.names[world.player.tertiaryItem.typeIndex], originX + 18, originY + 160, 16645881, 3160390, 20, 1);
				else if (bannerX == 2) TextMeasurer.getInstance().drawOutlinedText(g, Item.names[world.player.secondaryItem.typeIndex], originX + 18, originY + 160, 16645881, 3160390, 20, 1);
				drawScrollList(g, statBonuses, originX + 160 - Constants.textInset, originY + 177, 20, 142, Constants.lineHeight + 2);
			}
			drawDigits(g, Scene.game.images[7], world.player.bonusPoints, originX + 85, originY + 196, 20);
		}
	}

	/** Draws the player's name, score and the three stat gauges
	 *  (health, mana, energy) with their values. */
	private void drawStatBars() {
		TextMeasurer.getInstance().drawOutlinedText(g, world.player.frameTable, originX + 35, originY + 90, 16645881, 12790000, 17, 1);
		int[] scoreDigits = toDigits(world.player.score);
		// The number is centred on x 125 using 9 pixels per digit: 4 digits start 18 pixels to the
		// left.
		drawDigits(g, Scene.game.images[24], world.player.score, originX + 125 - scoreDigits.length * 9 / 2, originY + 38, 20);
		g.setColor(0x00d90f07);
		// Multiplying before dividing keeps precision in integer maths. Health 30 of 120 gives a
		// bar 16 pixels wide out of 65. maxHealth must not be zero.
		g.fillRect(originX + 91, originY + 63, ((world.player.health * 65) / world.player.maxHealth), 3);
		g.setColor(0x000b58dc);
		g.fillRect(originX + 91, originY + 79, ((world.player.mana * 65) / world.player.maxMana), 3);
		g.setColor(0x008605d8);
		// Energy above its maximum would overrun the gauge, so the bar is capped at its full 65
		// pixels.
		if (world.player.energy <= world.player.maxEnergy)
			g.fillRect(originX + 91, originY + 95, ((world.player.energy * 65) / world.player.maxEnergy), 3);
		else
			g.fillRect(originX + 91, originY + 95, 65, 3);
		drawDigits(g, Scene.game.images[7], world.player.maxHealth, originX + 127, originY + 54, 20);
		// The current value is right-aligned against x 122, and the maximum is left-aligned from x
		// 127, so the two read as "current / max".
		drawDigitsRight(g, Scene.game.images[7], world.player.health, originX + 122, originY + 54, 20);
		drawDigits(g, Scene.game.images[7], world.player.maxMana, originX + 127, originY + 70, 20);
		drawDigitsRight(g, Scene.game.images[7], world.player.mana, originX + 122, originY + 70, 20);
		drawDigits(g, Scene.game.images[7], world.player.maxEnergy, originX + 127, originY + 86, 20);
		drawDigitsRight(g, Scene.game.images[7], world.player.energy, originX + 122, originY + 86, 20);
	}

	// Stat gauges plus four numeric attributes.
	private void drawBottomStats() {
		centerOrigin(176, 208);
		if (commandBar != null) {
			commandBar.paint(g);
			if (state == 98) commandBar.paintOverlay();
			drawStatBars();
			drawDigits(g, Scene.game.images[7], world.player.strength, originX + 91, originY + 119, 20);
			drawDigits(g, Scene.game.images[7], world.player.agility, originX + 91, originY + 137, 20);
			drawDigits(g, Scene.game.images[7], world.player.vitality, originX + 91, originY + 155, 20);
			drawDigits(g, Scene.game.images[7], world.player.intellect, originX + 91, originY + 173, 20);
		}
	}

	// Title band with its label; shown only while sceneCount > 0.
	private void drawHeader() {
		// The header is drawn only while sceneCount is above zero.
		if (sceneCount > 0) {
			centerOrigin(240, 22);
			// Anchor 3 centres the image both ways on the 240 by 320 screen.
			g.drawImage(Scene.game.images[28], 120, 160, 3);
			TextMeasurer.getInstance().drawOutlinedText(g, statRates, 120, originY + 6, 16645881, 10119237, 17, 1);
		}
	}

	// Stat gauges plus the inventory grid, the selected item's description
	// and the bonus points.
	private void drawItemPanel() {
		centerOrigin(176, 208);
		if (commandBar != null) {
			commandBar.paint(g);
			if (state == 98) commandBar.paintOverlay();
			drawStatBars();
			drawItemGrid(g, inventoryItems, originX + 22, originY + 110, counter, pendingKey, 20, originX + 22, originY + 110, 133, 46, 3, 10, 23, Scene.game.images[19], 28, null);
			// The description list is shown only when the inventory holds at least one item.
			if (inventoryItems.size() > 0)
				drawScrollList(g, statBonuses, originX + 160 - Constants.textInset, originY + 177, 20, 142, Constants.lineHeight + 2);
			drawDigits(g, Scene.game.images[7], world.player.bonusPoints, originX + 85, originY + 196, 20);
		}
	}

	/** Draws the footer bar with its caption and the text rows of the current selection. */
	private void drawFooter() {
		// The footer caption bar is stacked directly above images[25], which is anchored to the
		// bottom edge.
		g.drawImage(Scene.game.images[26], 0, 320 - Scene.game.images[26].getHeight() - Scene.game.images[25].getHeight(), 20);
		TextMeasurer.getInstance().drawOutlinedText(g, tileCache[0][0], Scene.game.images[26].getWidth() / 2, 320 - Scene.game.images[26].getHeight() - Scene.game.images[25].getHeight() + 7, 16645881, 12790000, 17, 1);
		// The origin moves to the top of the bottom bar so that the text rows below are placed
		// relative to it.
		setOrigin(0, 320 - Scene.game.images[25].getHeight());
		g.drawImage(Scene.game.images[25], 0, 320 - Scene.game.images[25].getHeight(), 20);
		// bannerX selects which tileCache entry supplies the two rows of text.
		Scene.drawTileRows(g, tileCache[bannerX], originX + 6, originY + 8, pendingKey, 20, originX + 6, originY + 8, 228, Constants.lineHeight << 1, 2);
	}


}
