package unnamed;

/** One tileset entry of a map: the /jianzhu image id and its MIDP transform (0-7). */
public final class TileRef {
    public int imageId;
    public int transform;

    /**
     * Both values are stored as given; the 0-7 range is not checked here.
     */
    public TileRef(int imageId, int transform) {
        this.imageId = imageId;
        this.transform = transform;
    }
}
