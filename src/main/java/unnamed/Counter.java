package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * A script: the main story (Scene.dialog, loaded from /bin/mission.bin) or a side mission
 * (/bin/otherMission<N>.bin). The runner in GameMenuScreen executes steps[stepIndex]: its
 * condition (opcode, checked by Scene.checkDialogStep / checkNpcDialogStep) and, once the
 * condition passes, the action of the step it leads to (type). The texts of a script are the
 * rows of pages (bin/dialo<dialogId> for the main story, bin/otherdialo<N> for a side mission),
 * glyph-index arrays that steps refer to by row number.
 *
 * Script file (DataInputStream, big-endian):
 *   int n
 *   n x { byte opcode; int mapId; int value; int amount; int extra; int extra2;
 *         byte type; byte mode; byte index; byte count;
 *         int target; int targetY; int valueA; int valueB;
 *         byte speed; byte dialogId; byte imageIndex }
 * opcode -1 = no condition (run the action now); 0..9 = condition, see Scene.checkDialogStep.
 * type = action, see the step switch of GameMenuScreen's state 1 (11 = quest objective, no action).
 */
public class Counter {

    public static class Step {
        public byte opcode;
        public int mapId;
        public int value;
        public int amount;
        public int extra;
        public int extra2;
        public byte type;
        public byte mode;
        public byte index;
        public byte count;
        public int target;
        public int targetY;
        public int valueA;
        public int valueB;
        public byte speed;
        public byte dialogId;
        public byte imageIndex;
    }

    public Step[] steps;
    public int stepIndex;
    public int[][] pages;
    public int id;
    /**
     * Sentinel starting values. load resets all three, so a new script never inherits them from
     * the previous one.
     */
    public int killCount = -99;
    public int mapId = -1;
    public int targetMonsterId = -1;

    public void load(String path) {
        try {
            // The reads must follow the file layout field by field, in order and width. One wrong
            // width shifts every later step.
            InputStream in = getClass().getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(in);
            // The step count comes first in the file and sizes the array.
            int n = dis.readInt();
            steps = new Step[n];
            for (int i = 0; i < n; i++) {
                Step s = new Step();
                s.opcode = dis.readByte();
                s.mapId = dis.readInt();
                s.value = dis.readInt();
                s.amount = dis.readInt();
                s.extra = dis.readInt();
                s.extra2 = dis.readInt();
                s.type = dis.readByte();
                s.mode = dis.readByte();
                s.index = dis.readByte();
                s.count = dis.readByte();
                s.target = dis.readInt();
                s.targetY = dis.readInt();
                s.valueA = dis.readInt();
                s.valueB = dis.readInt();
                s.speed = dis.readByte();
                s.dialogId = dis.readByte();
                s.imageIndex = dis.readByte();
                steps[i] = s;
            }
            dis.close();
        } catch (Exception e) {
            // On a read error steps may be left partly filled: entries after the last step read
            // stay null. If the count itself fails, the previous array stays.
            e.printStackTrace();
        }
        // These resets come after the try, so every load, even a failed one, restarts at the first
        // step.
        stepIndex = 0;
        killCount = -99;
        mapId = -1;
        targetMonsterId = -1;
    }

    public void loadMain() {
        // The main story. Side missions go through load with their own path.
        load("/bin/mission.bin");
    }
}
