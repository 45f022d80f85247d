package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An animated sprite over a shared Resource (frames, boxes, sequences; file layout in
 * ResourceLoader). The position is the screen point of the anchor, the bottom-centre of the
 * figure. Boxes are given from the anchor and returned in screen coordinates.
 *
 * Loop mode 0 repeats the sequence; -1 plays it once and stays on its last frame. nextFrame advances
 * one tick; a frame shows for its tick count (getFrameTime runs 1..ticks on each frame; 0 ticks
 * holds the frame). isDone turns true when the sequence has run to its end (in either mode)
 * and stays true until the next setSequence or setFrame.
 */
public class Sprite {
    /**
     * Copies share this object; the copy constructor does not duplicate it.
     */
    public Resource res;
    private int x;
    private int y;
    private int sequence;
    private int frame;
    private int frameTime;
    private int loopMode;
    private boolean done;
    /**
     * A value of 1 mirrors the figure horizontally; any other value draws it as stored.
     */
    private byte direction;

    public Sprite(Resource res, int x, int y) {
        this.res = res;
        this.x = x;
        this.y = y;
    }

    public Sprite(Sprite s) {
        this.res = s.res;
        this.x = s.x;
        this.y = s.y;
        this.sequence = s.sequence;
        this.frame = s.frame;
        this.frameTime = s.frameTime;
        this.loopMode = s.loopMode;
        this.done = s.done;
        this.direction = s.direction;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
        this.frame = 0;
        this.frameTime = 0;
        this.done = false;
    }

    public int getSequence() {
        return this.sequence;
    }

    public void setFrame(int frame) {
        this.frame = frame;
        this.frameTime = 0;
        this.done = false;
    }

    public int getFrame() {
        return this.frame;
    }

    public int getFrameCount() {
        return this.res.sequenceFrames[this.sequence].length;
    }

    public int getFrameTime() {
        return this.frameTime;
    }

    public void setLoopMode(int loopMode) {
        this.loopMode = loopMode;
    }

    public boolean isDone() {
        return this.done;
    }

    /**
     * Any loop mode other than 0 plays the sequence once.
     */
    public void nextFrame() {
        step(this.loopMode != 0);
    }

    /**
     * Plays once whatever the loop mode.
     */
    public void updateOnce() {
        step(true);
    }

    /**
     * With 3 ticks, a later frame starts at frameTime 1 and shows for 3 calls (1, 2, 3, then
     * advance). The first frame after setSequence starts at 0 and shows for 4.
     */
    private void step(boolean once) {
        int ticks = this.res.sequenceTimes[this.sequence][this.frame];
        // A frame with 0 ticks never advances; frameTime just keeps counting.
        if (ticks == 0 || this.frameTime < ticks) {
            this.frameTime++;
            return;
        }
        if (this.frame < getFrameCount() - 1) {
            this.frame++;
            this.frameTime = 1;
        } else if (!once) {
            this.frame = 0;
            this.frameTime = 1;
            this.done = true;
        } else {
            // In once mode the last frame stays, and done is set again on each later call.
            this.done = true;
        }
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    private int currentFrame() {
        return this.res.sequenceFrames[this.sequence][this.frame];
    }

    public int getWidth() {
        return this.res.regionW[currentFrame()];
    }

    public int getHeight() {
        return this.res.regionH[currentFrame()];
    }

    public int getBoxCount() {
        return this.res.boxes[currentFrame()].length / 4;
    }

    /**
     * Returns null when the current frame has fewer than i + 1 boxes.
     */
    public int[] getBox(int i) {
        short[] b = this.res.boxes[currentFrame()];
        if (i * 4 >= b.length) {
            return null;
        }
        int bx = b[i * 4];
        int w = b[i * 4 + 2];
        // Mirroring flips the box about the anchor: bx = 2, w = 6 becomes -8, covering -8..-2.
        if (this.direction == 1) {
            bx = -bx - w;
        }
        return new int[] { this.x + bx, this.y + b[i * 4 + 1], w, b[i * 4 + 3] };
    }

    /**
     * Needs box 0 on the current frame, since getBox returns null otherwise.
     */
    public int getBodyCenterX() {
        int[] body = getBox(0);
        return body[0] + body[2] / 2;
    }

    public int getBodyCenterY() {
        int[] body = getBox(0);
        return body[1] + body[3] / 2;
    }

    public boolean collides(Sprite other, int otherBox, int myBox) {
        int[] a = other.getBox(otherBox);
        int[] b = getBox(myBox);
        if (a == null || b == null) {
            return false;
        }
        // The comparisons are strict, so boxes that only touch at an edge do not collide.
        return a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
    }

    public String getName() {
        return this.res.name;
    }

    public void paint(Graphics g) {
        int f = currentFrame();
        int w = this.res.regionW[f];
        int ox = this.res.offsetX[f];
        int transform = 0;
        if (this.direction == 1) {
            // Same flip as getBox, so the image and its boxes stay aligned when mirrored.
            ox = -ox - w;
            transform = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
        }
        g.drawRegion(this.res.image, this.res.regionX[f], this.res.regionY[f], w, this.res.regionH[f], transform,
                this.x + ox, this.y + this.res.offsetY[f], Graphics.TOP | Graphics.LEFT);
    }
}
