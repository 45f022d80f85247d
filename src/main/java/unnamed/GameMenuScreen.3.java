package unnamed;
import java.util.Vector;

public final class GameMenuScreen extends Scene {
    public byte phase = 0;
    public GameWorld game2;
    private Sprite dialog2;
    public Sprite mainMenu;
    public Sprite commandBar;
    private Sprite detailMenu;
    private Sprite dragSprite;
    public Vector messages = new Vector();
    public Vector itemList = new Vector();
    public Vector inventoryItems = new Vector();
    private Dialog currentScript;
    public Vector choices = new Vector();
    public Vector extraSlots = new Vector();

    public final void scrollCursor() {
        switch (keyCode) {
            case -7:
                this.sceneCount = 0;
                this.mainMenu.setFrame(2);
                this.changeState(this.state, (byte) 32);
                return;
            // Select/5 scroll down and only return early when a step was actually taken; otherwise
            // the key falls through like down/8.
            case -5:
            case 53:
                // This stops scrolling when nine rows remain, so a full window stays visible at
                // the bottom of the list.
                if (this.sceneCount < this.rows[0].length - 9) {
                    ++this.sceneCount;
                    return;
                }
                break;
            case -2:
            case 56:
                if (this.sceneCount < this.rows[0].length - 9) {
                    ++this.sceneCount;
                }
                break;
            case -1:
            case 50:
                if (this.sceneCount > 0) {
                    --this.sceneCount;
                }
                break;
        }
    }

    public final void toggleMenu() {
        switch (keyCode) {
            case -7:
                this.mainMenu.setFrame(1);
                this.changeState(this.state, (byte) 32);
                return;
            case -6:
                // The soft key toggles music: turning it on restarts playback and shows frame 7,
                // turning it off stops the player and shows frame 6. The inner check is always
                // true right after the assignment.
                if (!Scene.game.musicStarted) {
                    Scene.game.musicStarted = true;
                    if (Scene.game.musicStarted) {
                        Scene.game.playMusic(-1);
                        Scene.game.startMusic();
                    }
                    this.commandBar.setFrame(7);
                    return;
                }
                Scene.game.musicStarted = false;
                Scene.game.musicPlayer.stop();
                this.commandBar.setFrame(6);
                return;
            // Select/5 toggles music exactly like the soft key above.
            case -5:
            case 53:
                if (!Scene.game.musicStarted) {
                    Scene.game.musicStarted = true;
                    if (Scene.game.musicStarted) {
                        Scene.game.playMusic(-1);
                        Scene.game.startMusic();
                    }
                    this.commandBar.setFrame(7);
                    return;
                }
                Scene.game.musicStarted = false;
                Scene.game.musicPlayer.stop();
                this.commandBar.setFrame(6);
                break;
        }
    }

    /**
     * This resets all shared scene and progress state back to a new-game baseline. Dialog is
     * reloaded at step 0 before the main scene resets, and the loaded sprites are dropped so they
     * are loaded again on the next use.
     */
    public final void resetState() {
        Scene.dialogId = 0;
        Scene.dialog.step = 0;
        Scene.loadDialog();
        Scene.game.mainScene.reset();
        Scene.mapId = 0;
        Scene.holdTimer = 0;
        Scene.lastIndex = 0;
        Scene.direction = 1;
        Scene.pose = 1;
        Scene.facing = 0;
        Scene.level = 0;
        Scene.bonusTotal = 1;
        this.phase = 0;
        this.messages.removeAllElements();
        this.itemList.removeAllElements();
        this.inventoryItems.removeAllElements();
        Scene.varValues.removeAllElements();
        Scene.flagValues.removeAllElements();
        Scene.doorStates.removeAllElements();
        Scene.itemStates.removeAllElements();
        Scene.chestStates.removeAllElements();
        this.choices.removeAllElements();
        this.extraSlots.removeAllElements();
        Scene.activeMaps.removeAllElements();
        // buffer holds per-pickup opened flags (see the pickup branch), so clearing it makes every
        // pickup openable again.
        for (int i = 0; i < Scene.buffer.length; ++i) {
            Scene.buffer[i] = 0;
        }
        this.dialog2 = null;
        this.detailMenu = null;
        this.mainMenu = null;
        this.dragSprite = null;
    }

    /**
     * This rebuilds itemList from inventoryItems for one tab. Tab 0 takes categories 20..27
     * inclusive, and tab 5 takes every category except 35. Tabs 2..4 pick a different category
     * depending on whether classType is 0. Any other tab leaves the list empty.
     */
    private void filterByCategory(byte tab) {
        this.itemList.removeAllElements();
        for (int i = 0; i < this.inventoryItems.size(); ++i) {
            Item item = (Item) this.inventoryItems.elementAt(i);
            switch (tab) {
                case 0:
                    if (Item.categories[item.itemId] < 20 || Item.categories[item.itemId] > 27) break;
                    this.itemList.addElement(item);
                    break;
                case 1:
                    if (Item.categories[item.itemId] != 28) break;
                    this.itemList.addElement(item);
                    break;
                case 2:
                    if (this.game2.player.classType == 0) {
                        if (Item.categories[item.itemId] != 31) break;
                        this.itemList.addElement(item);
                        break;
                    }
                    if (Item.categories[item.itemId] != 32) break;
                    this.itemList.addElement(item);
                    break;
                case 3:
                    if (this.game2.player.classType == 0) {
                        if (Item.categories[item.itemId] != 29) break;
                        this.itemList.addElement(item);
                        break;
                    }
                    if (Item.categories[item.itemId] != 30) break;
                    this.itemList.addElement(item);
                    break;
                case 4:
                    if (this.game2.player.classType == 0) {
                        if (Item.categories[item.itemId] != 33) break;
                        this.itemList.addElement(item);
                        break;
                    }
                    if (Item.categories[item.itemId] != 34) break;
                    this.itemList.addElement(item);
                    break;
                case 5:
                    if (Item.categories[item.itemId] == 35) break;
                    this.itemList.addElement(item);
                    break;
                default:
                    break;
            }
        }
    }

    private void handleGridInput() {
        switch (keyCode) {
            case -7:
                if (this.sceneCount != 0) break;
                // The row count is the span between startC and endC plus two: one row for the base
                // id and one per item in that span.
                this.reserveRows(Mover.endC[this.game2.focusedMover.typeIndex] - Mover.startC[this.game2.focusedMover.typeIndex] + 2);
                // The item offset is only used when the type has an A range (startA >= 0);
                // otherwise indexing starts at 0.
                int offset = Mover.startA[this.game2.focusedMover.typeIndex] >= 0 ? Mover.endA[this.game2.focusedMover.typeIndex] - Mover.startA[this.game2.focusedMover.typeIndex] : 0;
                for (int i = 0; i < this.rows.length; ++i) {
                    if (i == 0) {
                        // Row 0 always holds the type's base id, and the rows after it map to
                        // itemIds shifted back by one.
                        this.setVarValue(Mover.baseIds[this.game2.focusedMover.typeIndex], i, 240);
                        continue;
                    }
                    this.setVarValue(this.game2.focusedMover.itemIds[i - 1 + offset], i, 240);
                }
                this.changeState(this.state, (byte) 23);
                break;
            case 50:
                if (this.sceneCount != 0) break;
                // On the first page's top row (selection 0, counter < 5) there is no row above, so
                // the cursor stays where it is.
                if (this.selection > 0 || this.counter >= 5) {
                    if (this.counter < 5) {
                        --this.selection;
                    }
                    // Pressing 50 moves the cursor up one row of a 10-wide page laid out as two
                    // rows of five. From the bottom row (counter 5..9) it only drops to counter-5
                    // on the same page; from the top row it goes to the previous page's bottom
                    // row. For example, selection 1, counter 2 becomes selection 0, counter 7.
                    this.counter = (this.counter + 5) % 10;
                }
                this.selectEntry(this.itemList, this.selection * 10 + this.counter);
                break;
            case 52:
                if (this.sceneCount != 0) break;
                // This is a no-op at the very first entry (selection 0, counter 0).
                if (this.counter > 0 || this.counter == 0 && this.selection > 0) {
                    if (this.counter == 0) {
                        --this.selection;
                    }
                    // Adding 9 mod 10 steps one slot left. Counter 0 wraps to 9 on the previous
                    // page, which is why selection is lowered first. For example, selection 2,
                    // counter 0 becomes selection 1, counter 9.
                    this.counter = (this.counter + 9) % 10;
                }
                this.selectEntry(this.itemList, this.selection * 10 + this.counter);
                break;
            case 53:
                // A nonzero sceneCount here means the sell result message from the last press is
                // still showing, so this press only dismisses it.
                if (this.sceneCount != 0) {
                    this.sceneCount = 0;
                    break;
                }
                if (this.itemList.size() > 0) {
                    Item sold = (Item) this.itemList.elementAt(this.selection * 10 + this.counter);
                    // Selling pays a fifth of the sell value, using integer division. For example,
                    // a sell value of 49 pays 9 coins.
                    this.game2.player.coins += Item.sellValues[sold.itemId] / 5;
                    Scene.removeItemAt(this.selection * 10 + this.counter);
                    if (this.itemList.size() > 0 && sold.consumable == 1) {
                        // If the sold entry was the last one and is now gone, the cursor steps
                        // back one slot so it does not index past the end of the shrunken list.
                        if (this.selection * 10 + this.counter == this.itemList.size() && (this.counter > 0 || this.counter == 0 && this.selection > 0)) {
                            if (this.counter == 0) {
                                --this.selection;
                            }
                            this.counter = (this.counter + 9) % 10;
                        }
                        this.selectEntry(this.itemList, this.selection * 10 + this.counter);
                    }
                    // digitFrames[17] is shown after a sale and digitFrames[18] when there was
                    // nothing to sell. Setting sceneCount to 10 keeps the message up and blocks
                    // cursor keys until it is dismissed.
                    this.statRates = Scene.digitFrames[17];
                    this.sceneCount = 10;
                    break;
                }
                this.statRates = Scene.digitFrames[18];
                this.sceneCount = 10;
                break;
            case 54:
                if (this.sceneCount != 0) break;
                // The cursor only advances while a later entry exists, so the flat index
                // selection*10+counter stays below itemList.size().
                if (this.selection * 10 + this.counter < this.itemList.size() - 1) {
                    if (this.counter == 9) {
                        ++this.selection;
                    }
                    // Adding 11 mod 10 steps one slot right. Counter 9 wraps to 0 on the next
                    // page, which is why selection is raised first.
                    this.counter = (this.counter + 11) % 10;
                }
                this.selectEntry(this.itemList, this.selection * 10 + this.counter);
                break;
            case 56:
                if (this.sceneCount != 0) break;
                // Moving down requires at least five more entries after the cursor; otherwise the
                // cursor stays put.
                if (this.selection * 10 + this.counter < this.itemList.size() - 5) {
                    if (this.counter >= 5) {
                        ++this.selection;
                    }
                    // Adding 15 mod 10 moves down one row of five. From the bottom row it wraps to
                    // the next page's top row. For example, selection 0, counter 7 becomes
                    // selection 1, counter 2.
                    this.counter = (this.counter + 15) % 10;
                }
                this.selectEntry(this.itemList, this.selection * 10 + this.counter);
        }
    }

    /**
     * An item with an id already held is stacked onto the existing entry and the new object is
     * discarded, so inventoryItems holds at most one entry per itemId.
     */
    public final void addItem(Item item) {
        if (this.inventoryItems.size() > 0) {
            for (int i = 0; i < this.inventoryItems.size(); ++i) {
                Item item2 = (Item) this.inventoryItems.elementAt(i);
                if (item2.itemId != item.itemId) continue;
                item2.stack();
                return;
            }
        }
        this.inventoryItems.addElement(item);
    }

    /**
     * Only the first entry for each itemId is kept in itemList; duplicates are ignored.
     */
    private void addVisibleItem(Item item) {
        if (this.itemList.size() > 0) {
            for (int i = 0; i < this.itemList.size(); ++i) {
                Item item2 = (Item) this.itemList.elementAt(i);
                if (item2.itemId != item.itemId) continue;
                return;
            }
        }
        this.itemList.addElement(item);
    }

    /**
     * This consumes count from the first entry with a matching id and removes that entry when
     * consume returns false. An id that is not held does nothing.
     */
    private void removeItem(int itemId, byte count) {
        if (this.inventoryItems.size() > 0) {
            for (int i = 0; i < this.inventoryItems.size(); ++i) {
                Item item = (Item) this.inventoryItems.elementAt(i);
                if (item.itemId != itemId) continue;
                if (!item.consume(count)) {
                    this.inventoryItems.removeElementAt(i);
                }
                return;
            }
        }
    }

    /**
     * levels is the target level, not an increment. Every per-level growth stat is multiplied by
     * the difference, for example 3 → 5 adds each growth twice. hp and energy are refilled to the
     * new maxima after those maxima are raised.
     */
    private void advanceLevel(byte levels) {
        byte b;
        b = (byte) (levels - this.game2.player.currentLevel);
        this.game2.player.stepIndex = 0;
        this.game2.player.levelInfo = Combat.levelInfoFor(levels);
        this.game2.player.currentLevel = levels;
        this.game2.player.maxHp += this.game2.player.rage * b;
        this.game2.player.hp = this.game2.player.maxHp;
        this.game2.player.maxEnergy += this.game2.player.moveSpeed * b;
        this.game2.player.energy = this.game2.player.maxEnergy;
        this.game2.player.maxHpBonus += this.game2.player.maxHpGrowth * b;
        this.game2.player.attackBonus += this.game2.player.attackPower * b;
        this.game2.player.defenseBonus += this.game2.player.defense * b;
        this.game2.player.speedBonus += this.game2.player.speed * b;
        this.game2.player.levelBonus += this.game2.player.level * b;
        this.game2.player.experienceBonus += this.game2.player.experience * b;
        this.game2.player.goldBonus += this.game2.player.gold * b;
    }

    /**
     * This keeps the five most recent {type, id} pairs, dropping the oldest when full.
     */
    public final void addHistory(int type, int itemId) {
        int[] pair = new int[]{type, itemId};
        if (this.messages.size() < 5) {
            this.messages.addElement(pair);
            return;
        }
        this.messages.removeElementAt(0);
        this.messages.addElement(pair);
    }

    private void dispatchAction() {
        if (this.phase == 0) {
            switch (keyCode) {
                case -7:
                    this.menuIndex = 0;
                    this.sceneCount = 0;
                    if (this.mainMenu == null) {
                        this.mainMenu = Scene.loadSprite("/menu", 1);
                        this.mainMenu.setPosition(120, 160);
                    }
                    if (this.commandBar == null) {
                        this.commandBar = Scene.loadSprite("/menu", 0);
                        this.commandBar.setPosition(120, 160);
                    }
                    this.mainMenu.setFrame(0);
                    this.changeState(this.state, (byte) 32);
                    return;
                case -6:
                    this.commandIndex = 0;
                    if (this.commandBar == null) {
                        this.commandBar = Scene.loadSprite("/menu", 0);
                        this.commandBar.setPosition(120, 160);
                    }
                    this.commandBar.setFrame(0);
                    this.changeState(this.state, (byte) 98);
                    return;
                case 48:
                    if (this.detailMenu == null) {
                        this.detailMenu = Scene.loadSprite("/menu", 3);
                        this.detailMenu.setPosition(0, 0);
                    }
                    this.changeState(this.state, (byte) 40);
                    break;
                case 35:
                    // Energy is only restored when it is below max. At most one category-1 item is
                    // used per press.
                    if (this.game2.player.energy < this.game2.player.maxEnergy && this.inventoryItems.size() > 0) {
                        for (int i = 0; i < this.inventoryItems.size(); ++i) {
                            Item potion = (Item) Scene.game.shopScene.inventoryItems.elementAt(i);
                            if (Item.categories[potion.itemId] != 1) continue;
                            int restored = Item.energyValues[potion.itemId];
                            this.game2.player.energy += Item.energyValues[potion.itemId];
                            if (this.game2.player.energy > this.game2.player.maxEnergy) {
                                // The amount reported to setEffect is trimmed to what was actually
                                // gained once capped at max. For example, energy 90/100 with a
                                // 30-point item reports 10.
                                restored = restored - (this.game2.player.energy - this.game2.player.maxEnergy);
                                this.game2.player.energy = this.game2.player.maxEnergy;
                            }
                            this.game2.player.setEffect(restored, (byte) 1);
                            Scene.consumeItem(potion);
                            return;
                        }
                    }
                    break;
                case 42:
                    if (this.game2.player.hp < this.game2.player.maxHp && this.inventoryItems.size() > 0) {
                        for (int i = 0; i < this.inventoryItems.size(); ++i) {
                            Item potion = (Item) Scene.game.shopScene.inventoryItems.elementAt(i);
                            if (Item.categories[potion.itemId] != 0) continue;
                            int hpAdded = Item.hpValues[potion.itemId];
                            this.game2.player.hp += Item.hpValues[potion.itemId];
                            if (this.game2.player.hp > this.game2.player.maxHp) {
                                // The heal amount is trimmed the same way as energy, so setEffect
                                // shows only the hp actually restored.
                                hpAdded = hpAdded - (this.game2.player.hp - this.game2.player.maxHp);
                                this.game2.player.hp = this.game2.player.maxHp;
                            }
                            this.game2.player.setEffect(hpAdded, (byte) 0);
                            Scene.consumeItem(potion);
                            return;
                        }
                    }
                    break;
                case 57:
                    // Skill 27 is offered only once dialog progress reaches step 179. Before that
                    // the key does nothing.
                    if (Scene.dialog.step >= 179) {
                        if (this.game2.player.canUseSkill((byte) 27)) {
                            this.switchScreen((byte) 27);
                            return;
                        }
                        this.addHistory(3, 0);
                        this.pendingMessage = 1;
                        return;
                    }
                    break;
                case 49:
                    if (this.game2.player.canUseSkill((byte) 10)) {
                        this.switchScreen((byte) 10);
                        return;
                    }
                    this.addHistory(3, 0);
                    this.pendingMessage = 1;
                    return;
                case 51:
                    if (this.game2.player.canUseSkill((byte) 11)) {
                        this.switchScreen((byte) 11);
                        return;
                    }
                    this.addHistory(3, 0);
                    this.pendingMessage = 1;
                    return;
                case 55:
                    // Skill 12 is gated on dialog step 139.
                    if (Scene.dialog.step >= 139) {
                        if (this.game2.player.canUseSkill((byte) 12)) {
                            this.switchScreen((byte) 12);
                            return;
                        }
                        this.addHistory(3, 0);
                        this.pendingMessage = 1;
                        return;
                    }
                    break;
                case 52:
                case -3:
                    this.switchScreen((byte) 1);
                    return;
                case 54:
                case -4:
                    this.switchScreen((byte) 15);
                    return;
                case 50:
                case -1:
                    this.switchScreen((byte) 25);
                    return;
                case 56:
                case -2:
                    this.switchScreen((byte) 26);
                    return;
                case 53:
                case -5:
                    if (this.game2.focusedHazard != null) {
                        // A pending script takes priority over the hazard's item list. The main
                        // dialog is checked first, then extraSlots, then choices, and the first
                        // match wins.
                        if (this.checkPlayerDialogStep(Scene.dialog)) {
                            this.currentScript = Scene.dialog;
                            this.changeState(this.state, (byte) 1);
                            return;
                        }
                        if (this.extraSlots.size() > 0) {
                            for (int i = 0; i < this.extraSlots.size(); ++i) {
                                Dialog script = (Dialog) this.extraSlots.elementAt(i);
                                if (!this.checkPlayerDialogStep(script)) {
                                    continue;
                                }
                                this.currentScript = script;
                                this.changeState(this.state, (byte) 1);
                                return;
                            }
                        }
                        if (this.choices.size() > 0) {
                            for (int i = 0; i < this.choices.size(); ++i) {
                                Dialog script = (Dialog) this.choices.elementAt(i);
                                if (!this.checkPlayerDialogStep(script)) {
                                    continue;
                                }
                                this.currentScript = script;
                                this.changeState(this.state, (byte) 1);
                                return;
                            }
                        }
                        this.reserveRows(this.game2.focusedHazard.endSlot - this.game2.focusedHazard.startSlot + 2);
                        for (int i = 0; i < this.rows.length; ++i) {
                            if (i == 0) {
                                this.setVarValue(Hazard.baseIds[this.game2.focusedHazard.typeIndex], i, 240);
                                continue;
                            }
                            // Item indexes are relative to the type's baseOffset, so startSlot is
                            // shifted by it before rows after row 0 are filled.
                            int offset = this.game2.focusedHazard.startSlot - Hazard.baseOffset[this.game2.focusedHazard.typeIndex];
                            this.setVarValue(this.game2.focusedHazard.itemIds[offset + i - 1], i, 240);
                        }
                        // pendingCode is only replaced when it is 0, so an existing code is kept.
                        if (this.game2.focusedHazard.pendingCode == 0) {
                            this.game2.focusedHazard.pendingCode = -2;
                        }
                        this.game2.focusedHazard.ready = false;
                        // Hazard type 14 opens state 37 instead of the usual 21.
                        if (this.game2.focusedHazard.typeIndex == 14) {
                            this.changeState(this.state, (byte) 37);
                            return;
                        }
                        this.changeState(this.state, (byte) 21);
                        return;
                    } else {
                        if (this.game2.focusedMover != null) {
                            if (this.commandBar == null) {
                                this.commandBar = Scene.loadSprite("/menu", 0);
                                this.commandBar.setPosition(120, 160);
                            }
                            this.game2.focusedMover.pendingState = -2;
                            // A negative startB means the mover has no B range, so it goes
                            // straight to state 24 without filling rows.
                            if (Mover.startB[this.game2.focusedMover.typeIndex] >= 0) {
                                this.reserveRows(Mover.endB[this.game2.focusedMover.typeIndex] - Mover.startB[this.game2.focusedMover.typeIndex] + 2);
                                for (int i = 0; i < this.rows.length; ++i) {
                                    if (i == 0) {
                                        this.setVarValue(Mover.baseIds[this.game2.focusedMover.typeIndex], i, 240);
                                        continue;
                                    }
                                    int offset = Mover.startB[this.game2.focusedMover.typeIndex] - Mover.startA[this.game2.focusedMover.typeIndex];
                                    this.setVarValue(this.game2.focusedMover.itemIds[offset + i - 1], i, 240);
                                }
                                this.changeState(this.state, (byte) 22);
                                return;
                            }
                            this.changeState(this.state, (byte) 24);
                            return;
                        }
                        // A pickup opens only once. The opened flag and buffer[pickupIndex] are
                        // both set so the pickup stays open after the buffer is saved or restored.
                        if (this.game2.focusedPickup != null && !this.game2.focusedPickup.opened && this.game2.player.blocked == 0) {
                            this.game2.focusedPickup.opened = true;
                            this.game2.focusedPickup.drawable.setFrame(this.game2.focusedPickup.openFrame + 1);
                            this.game2.focusedPickup.drawable.setLoopCount(-1);
                            Scene.buffer[this.game2.focusedPickup.pickupIndex] = 1;
                            Pickup pickup = this.game2.focusedPickup;
                            GameMenuScreen screen = this;
                            this.reserveRows(1);
                            // Each of the four reward slots counts only when its id is
                            // non-negative, so v ranges from 0 to 4.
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
                            screen.rows[0] = new int[v][];
                            // an item id of 9999 stands for a gold reward of count * 100
                            for (int i = 0; i < v; ++i) {
                                if (i == 0) {
                                    if (Pickup.itemId0[pickup.pickupIndex] != 9999) {
                                        screen.addHistory(2, Pickup.itemId0[pickup.pickupIndex]);
                                        for (int n = 0; n < Pickup.count0[pickup.pickupIndex]; ++n) {
                                            screen.addItem(new Item(Pickup.itemId0[pickup.pickupIndex]));
                                        }
                                        continue;
                                    }
                                    // A gold reward is added to coins directly as well as through
                                    // addGoldItem, and it is logged with history type 1; item
                                    // rewards use type 2.
                                    screen.addGoldItem(Pickup.count0[pickup.pickupIndex] * 100);
                                    Object emptySlot = null;
                                    screen.game2.player.coins += Pickup.count0[pickup.pickupIndex] * 100;
                                    screen.addHistory(1, Pickup.count0[pickup.pickupIndex] * 100);
                                    continue;
                                }
                                if (i == 1) {
                                    if (Pickup.itemId1[pickup.pickupIndex] != 9999) {
                                        screen.addHistory(2, Pickup.itemId1[pickup.pickupIndex]);
                                        for (int n = 0; n < Pickup.count1[pickup.pickupIndex]; ++n) {
                                            screen.addItem(new Item(Pickup.itemId1[pickup.pickupIndex]));
                                        }
                                        continue;
                                    }
                                    screen.addGoldItem(Pickup.count1[pickup.pickupIndex] * 100);
                                    Object emptySlot = null;
                                    screen.game2.player.coins += Pickup.count1[pickup.pickupIndex] * 100;
                                    screen.addHistory(1, Pickup.count1[pickup.pickupIndex] * 100);
                                    continue;
                                }
                                if (i == 2) {
                                    if (Pickup.itemId2[pickup.pickupIndex] != 9999) {
                                        screen.addHistory(2, Pickup.itemId2[pickup.pickupIndex]);
                                        for (int n = 0; n < Pickup.count2[pickup.pickupIndex]; ++n) {
                                            screen.addItem(new Item(Pickup.itemId2[pickup.pickupIndex]));
                                        }
                                        continue;
                                    }
                                    screen.addGoldItem(Pickup.count2[pickup.pickupIndex] * 100);
                                    Object emptySlot = null;
                                    screen.game2.player.coins += Pickup.count2[pickup.pickupIndex] * 100;
                                    screen.addHistory(1, Pickup.count2[pickup.pickupIndex] * 100);
                                    continue;
                                }
                                if (i != 3) continue;
                                if (Pickup.itemId3[pickup.pickupIndex] != 9999) {
                                    screen.addHistory(2, Pickup.itemId3[pickup.pickupIndex]);
                                    for (int n = 0; n < Pickup.count3[pickup.pickupIndex]; ++n) {
                                        screen.addItem(new Item(Pickup.itemId3[pickup.pickupIndex]));
                                    }
                                    continue;
                                }
                                screen.addGoldItem(Pickup.count3[pickup.pickupIndex] * 100);
                                Object emptySlot = null;
                                screen.game2.player.coins += Pickup.count3[pickup.pickupIndex] * 100;
                                screen.addHistory(1, Pickup.count3[pickup.pickupIndex] * 100);
                            }
                            return;
                        }
                        this.switchScreen((byte) 9);
                    }
                    return;
            }
        }
    }

    private void switchScreen(byte subscreen) {
        this.game2.performAction(subscreen, this.game2.player);
    }

    public final void onResume() {
        // -99 marks that no key is pending. A skill type set in state 0 is cleared only when a key
        // was recorded before this resume.
        if (this.lastKey != -99) {
            switch (this.state) {
                case 0:
                    this.game2.player.skillType = -1;
                    break;
            }
        }
        this.lastKey = -99;
    }
}
