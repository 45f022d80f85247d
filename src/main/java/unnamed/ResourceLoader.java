package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads sprite resources. load("/npc", false, 3) reads "/npc/3.spr"; loadVariant(..., 2) reads
 * "/npc/3_2.spr". A .spr file is big-endian (DataInputStream):
 *
 * <pre>
 * UTF    image        png file name in the same folder, e.g. "3.spr.png"
 * short  frameCount
 *   frameCount x { short rx, ry, rw, rh      image region
 *                  short ox, oy              region top-left from the anchor (bottom-centre)
 *                  byte  boxCount
 *                  boxCount x { short x, y, w, h }   from the anchor; box 0 body, box 1 attack }
 * short  sequenceCount
 *   sequenceCount x { short length; length x { short frame; byte ticks } }   ticks 0 = held
 * </pre>
 *
 * The frames are drawn facing left; a sprite set to direction 1 is mirrored about its anchor.
 */
public class ResourceLoader {

    public static Resource load(String folder, boolean flag, int id) {
        return read(folder, folder + "/" + id + ".spr");
    }

    public static Resource loadVariant(String folder, boolean flag, int id, int variant) {
        return read(folder, folder + "/" + id + "_" + variant + ".spr");
    }

    /**
     * Logs the path and returns null when any IOException occurs.
     */
    private static Resource read(String folder, String path) {
        Resource res = new Resource();
        res.name = path;
        try {
            InputStream in = ResourceLoader.class.getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(in);
            // The image name is resolved in the folder the .spr file came from, for example "/npc"
            // + "/" + "3.spr.png".
            res.image = Image.createImage(folder + "/" + dis.readUTF());
            // Counts are read as signed big-endian shorts.
            int n = dis.readShort();
            res.regionX = new short[n];
            res.regionY = new short[n];
            res.regionW = new short[n];
            res.regionH = new short[n];
            res.offsetX = new short[n];
            res.offsetY = new short[n];
            res.boxes = new short[n][];
            // Reads strictly in file order, so any layout change must change this sequence of
            // reads.
            for (int i = 0; i < n; i++) {
                res.regionX[i] = dis.readShort();
                res.regionY[i] = dis.readShort();
                res.regionW[i] = dis.readShort();
                res.regionH[i] = dis.readShort();
                res.offsetX[i] = dis.readShort();
                res.offsetY[i] = dis.readShort();
                // The box count is a byte and each box is 4 shorts, so 2 boxes read 8 shorts.
                res.boxes[i] = new short[dis.readByte() * 4];
                for (int j = 0; j < res.boxes[i].length; j++) {
                    res.boxes[i][j] = dis.readShort();
                }
            }
            n = dis.readShort();
            res.sequenceFrames = new short[n][];
            res.sequenceTimes = new byte[n][];
            for (int i = 0; i < n; i++) {
                int len = dis.readShort();
                res.sequenceFrames[i] = new short[len];
                res.sequenceTimes[i] = new byte[len];
                for (int j = 0; j < len; j++) {
                    res.sequenceFrames[i][j] = dis.readShort();
                    // Frame number and tick count alternate, so each sequence entry is 3 bytes.
                    res.sequenceTimes[i][j] = dis.readByte();
                }
            }
            dis.close();
        } catch (IOException e) {
            System.out.println("load " + path + " " + e);
            return null;
        }
        return res;
    }
}
