/*
 * Saves the whole game into one record of the record store "save" and reads it back, and tells the
 * title whether such a record exists. save gathers state from the static Scene fields, the menu
 * screen's quest and inventory vectors, the player Hero and the music flag, serialises it with a
 * DataOutputStream in a fixed order, and then writes the bytes as a single record. load reads the
 * same fields back in the same order, so both methods must change together. The helpers write and
 * read the shared pieces: mission counters and vectors of int arrays.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The save game: one record in the record store "save". It keeps what a new game resets: the map
 * and the entry point (the player's position when saving), story progress, the Scene record
 * vectors, the hero's stats, equipment and inventory, money and the music setting.
 * save() is called at a save point (menu state 37), load() while loading a game (state 103), after
 * resetState() and with the world and its player already built.
 */
public final class SaveData {

    /**
     * Only one record is ever kept here: save adds a record only while the store is empty and
     * overwrites it after that.
     */
    private static final String STORE = "save";

    /**
     * Opening with create set to false throws when the store does not exist, so a missing store
     * and an empty store both return false.
     */
    public static boolean hasSave() {
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE, false);
            boolean found = rs.getNumRecords() > 0;
            rs.closeRecordStore();
            return found;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The whole image is built in memory first, so the record store is only touched after every
     * field has been written.
     */
    public static void save() {
        try {
            GameMenuScreen menu = Scene.game.menuScreen;
            Hero hero = menu.world.player;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);

            out.writeInt(Scene.mapId);
            // The hero's current position is saved; load puts it into Scene.entryX and entryY
            // rather than back onto the hero.
            out.writeInt(hero.x);
            out.writeInt(hero.y);
            // writeByte keeps only the low 8 bits and readByte sign-extends, so this field and the
            // three below must stay in -128..127; a value of 200 would read back as -56.
            out.writeByte(Scene.entrySide);
            out.writeByte(Scene.nextMusicId);
            out.writeByte(Scene.backgroundSpriteId);
            out.writeByte(Scene.foregroundSpriteId);

            out.writeByte(Scene.dialogId);
            writeScript(out, Scene.mainScript);
            out.writeInt(Scene.bonusTotal);

            // Each vector is written as a count followed by length-prefixed int arrays (see
            // writeRecords), and load reads the six vectors in this same order.
            writeRecords(out, Scene.barrierStates);
            writeRecords(out, Scene.item2States);
            writeRecords(out, Scene.bossStates);
            writeRecords(out, Scene.npcStates);
            writeRecords(out, Scene.merchantStates);
            writeRecords(out, Scene.clearedMaps);
            // The length comes first so that load can allocate the array before readFully fills
            // it.
            out.writeInt(Scene.chestOpened.length);
            out.write(Scene.chestOpened);

            // Only the five counters of each quest are stored; readMissions reloads the rest of
            // each mission from its resource files.
            out.writeInt(menu.acceptedQuests.size());
            for (int i = 0; i < menu.acceptedQuests.size(); i++) {
                writeScript(out, (Counter) menu.acceptedQuests.elementAt(i));
            }
            out.writeInt(menu.offeredQuests.size());
            for (int i = 0; i < menu.offeredQuests.size(); i++) {
                writeScript(out, (Counter) menu.offeredQuests.elementAt(i));
            }

            // Each item is stored as an id and count pair; load rebuilds the Item from its id.
            out.writeInt(menu.inventory.size());
            for (int i = 0; i < menu.inventory.size(); i++) {
                Item item = (Item) menu.inventory.elementAt(i);
                out.writeInt(item.id);
                out.writeInt(item.count);
            }

            out.writeByte(hero.classType);
            out.writeByte(hero.currentLevel);
            out.writeInt(hero.expToNextLevel);
            out.writeInt(hero.expEarned);
            out.writeInt(hero.coins);
            out.writeInt(hero.kills);
            out.writeInt(hero.hp);
            out.writeInt(hero.maxHp);
            out.writeInt(hero.mp);
            out.writeInt(hero.maxMp);
            out.writeInt(hero.attack);
            out.writeInt(hero.defense);
            out.writeInt(hero.speed);
            out.writeInt(hero.magicAttack);
            out.writeInt(hero.hitRate);
            out.writeInt(hero.dodgeRate);
            out.writeInt(hero.critRate);
            // A negative slot id marks an empty slot; load turns it into a null item.
            out.writeInt(hero.primaryItemId);
            out.writeInt(hero.secondaryItemId);
            out.writeInt(hero.tertiaryItemId);
            out.writeInt(hero.quaternaryItemId);
            out.writeInt(hero.quinaryItemId);

            out.writeBoolean(Scene.game.musicEnabled);
            // Closing flushes the data stream, so toByteArray below sees every byte.
            out.close();

            byte[] data = bytes.toByteArray();
            // Create is true here, so the first save makes the store; later saves overwrite the
            // record returned by firstRecord.
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(firstRecord(rs), data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            // Any failure is printed and swallowed, and the caller is not told that nothing was
            // saved.
            e.printStackTrace();
        }
    }

    /**
     * Needs a store that holds a record, and a hero and menu that already exist. An exception
     * stops the read at that point, and the fields read before it keep their new values.
     */
    public static void load() {
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE, false);
            byte[] data = rs.getRecord(firstRecord(rs));
            // The store is closed before parsing because all the bytes are already in memory.
            rs.closeRecordStore();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            GameMenuScreen menu = Scene.game.menuScreen;
            Hero hero = menu.world.player;

            Scene.mapId = in.readInt();
            Scene.entryX = in.readInt();
            Scene.entryY = in.readInt();
            Scene.entrySide = in.readByte();
            Scene.nextMusicId = in.readByte();
            Scene.backgroundSpriteId = in.readByte();
            Scene.foregroundSpriteId = in.readByte();

            // dialogId is read before loadMain and loadDialog run. The saved script counters are
            // applied after those calls, so the saved values are the ones left in place.
            Scene.dialogId = in.readByte();
            Scene.mainScript.loadMain();
            Scene.loadDialog();
            readScript(in, Scene.mainScript);
            Scene.bonusTotal = in.readInt();

            readRecords(in, Scene.barrierStates);
            readRecords(in, Scene.item2States);
            readRecords(in, Scene.bossStates);
            readRecords(in, Scene.npcStates);
            readRecords(in, Scene.merchantStates);
            readRecords(in, Scene.clearedMaps);
            // The saved length sizes a new array, which replaces the current one.
            Scene.chestOpened = new byte[in.readInt()];
            in.readFully(Scene.chestOpened);

            readMissions(in, menu.acceptedQuests);
            readMissions(in, menu.offeredQuests);

            // The old inventory is cleared first, so the loaded items replace it instead of adding
            // to it.
            menu.inventory.removeAllElements();
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                Item item = new Item(in.readInt());
                item.count = in.readInt();
                menu.inventory.addElement(item);
            }

            hero.classType = in.readByte();
            hero.currentLevel = in.readByte();
            hero.expToNextLevel = in.readInt();
            hero.expEarned = in.readInt();
            hero.coins = in.readInt();
            hero.kills = in.readInt();
            hero.hp = in.readInt();
            hero.maxHp = in.readInt();
            hero.mp = in.readInt();
            hero.maxMp = in.readInt();
            hero.attack = in.readInt();
            hero.defense = in.readInt();
            hero.speed = in.readInt();
            hero.magicAttack = in.readInt();
            hero.hitRate = in.readInt();
            hero.dodgeRate = in.readInt();
            hero.critRate = in.readInt();
            hero.primaryItemId = in.readInt();
            // A negative id means the slot is empty; otherwise a fresh Item is built from the
            // saved id.
            hero.primaryItem = hero.primaryItemId < 0 ? null : new Item(hero.primaryItemId);
            hero.secondaryItemId = in.readInt();
            hero.secondaryItem = hero.secondaryItemId < 0 ? null : new Item(hero.secondaryItemId);
            hero.tertiaryItemId = in.readInt();
            hero.tertiaryItem = hero.tertiaryItemId < 0 ? null : new Item(hero.tertiaryItemId);
            hero.quaternaryItemId = in.readInt();
            hero.quaternaryItem = hero.quaternaryItemId < 0 ? null : new Item(hero.quaternaryItemId);
            hero.quinaryItemId = in.readInt();
            hero.quinaryItem = hero.quinaryItemId < 0 ? null : new Item(hero.quinaryItemId);

            Scene.game.musicEnabled = in.readBoolean();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the first id of an unordered enumeration, which is the only record the store holds. On
     * an empty store nextRecordId throws, and the caller's catch handles it.
     */
    private static int firstRecord(RecordStore rs) throws Exception {
        return rs.enumerateRecords(null, null, false).nextRecordId();
    }

    /**
     * Writes five ints, 20 bytes, in the same order that readScript reads them back.
     */
    private static void writeScript(DataOutputStream out, Counter script) throws Exception {
        out.writeInt(script.id);
        out.writeInt(script.stepIndex);
        out.writeInt(script.killCount);
        out.writeInt(script.mapId);
        out.writeInt(script.targetMonsterId);
    }

    private static void readScript(DataInputStream in, Counter script) throws Exception {
        script.id = in.readInt();
        script.stepIndex = in.readInt();
        script.killCount = in.readInt();
        script.mapId = in.readInt();
        script.targetMonsterId = in.readInt();
    }

    /**
     * For each saved quest, a temporary Counter takes the five saved ints. A fresh Counter is then
     * loaded from that quest's files and given the saved values. For id 4, it reads
     * /bin/otherMission4.bin and the text table bin/otherdialo4.
     */
    private static void readMissions(DataInputStream in, Vector list) throws Exception {
        list.removeAllElements();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            Counter saved = new Counter();
            readScript(in, saved);
            Counter mission = new Counter();
            mission.load("/bin/otherMission" + saved.id + ".bin");
            mission.pages = TextMeasurer.getInstance().loadTextTable("bin/otherdialo" + saved.id);
            mission.id = saved.id;
            mission.stepIndex = saved.stepIndex;
            mission.killCount = saved.killCount;
            mission.mapId = saved.mapId;
            mission.targetMonsterId = saved.targetMonsterId;
            list.addElement(mission);
        }
    }

    /**
     * Layout: int count, then for each record an int length and its ints. The records {3,7} and {}
     * become 2, 2, 3, 7, 0, which is five ints or 20 bytes.
     */
    private static void writeRecords(DataOutputStream out, Vector records) throws Exception {
        out.writeInt(records.size());
        for (int i = 0; i < records.size(); i++) {
            int[] record = (int[]) records.elementAt(i);
            out.writeInt(record.length);
            for (int j = 0; j < record.length; j++) {
                out.writeInt(record[j]);
            }
        }
    }

    /**
     * Clears the vector first, so the loaded records replace the current ones.
     */
    private static void readRecords(DataInputStream in, Vector records) throws Exception {
        records.removeAllElements();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            int[] record = new int[in.readInt()];
            for (int j = 0; j < record.length; j++) {
                record[j] = in.readInt();
            }
            records.addElement(record);
        }
    }
}
