package unnamed;

/** One object placed on a map: its spawn type, table id, box and the three map properties. */
public final class ObjectDef {
    public short id;
    public short x;
    public short y;
    public short width;
    public short height;
    public byte type;
    public byte level;
    public byte param;
    public byte subParam;

    /**
     * Only holds values. For type 4, level, param and subParam are the start sequence, instance id
     * and effect sequence.
     */
    public ObjectDef(short id, short x, short y, short width, short height, byte type,
            byte level, byte param, byte subParam) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.type = type;
        this.level = level;
        this.param = param;
        this.subParam = subParam;
    }
}
