/*
 * A drawable map zone with an animated sprite: it keeps the zone rectangle, an anchor at the
 * middle of its bottom edge, and destination, dialog, music and step fields. The sprite is placed
 * at the anchor minus the camera when built and again on every paintAt, which also advances its
 * animation.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Portal implements Drawable {	
	
	public short left;
	public short top;
	public short width;
	public short height;
	private short posX;
	private short posY;
	
	public Sprite sprite;
	
	
	public boolean active = true;
	public int[][] messages;
	
	public int targetMapId;
	public int dialogId;
	
	public int targetX;
	public int targetY;
    
    public byte entryFacing;
    public byte musicId;
    public byte backgroundId;
    public byte foregroundId;
    
    public short id;
	public byte resourceId;
	public int altUnlockStep;
	public int altTargetMapId;
	public int requiredStep;
	
    /**
     * resourceId picks the resource and animation its sequence; posX is mid-width and posY the
     * bottom edge.
     */
    public Portal(short id, byte animation, short left, short top, short w,
        short h, byte resourceId) {
        this.id = id;
        this.left = left;
        this.top = top;
        this.width = w;
        this.height = h;
        this.posX = (short)(left + w / 2);
        // E.g. top 100 and h 32 give posY 132, and left 100 with w 40 gives posX 120.
        this.posY = ((short)(top + h));
        this.resourceId = resourceId;
	    // A load error is caught and printed, leaving sprite null.
	    try{
	    	Resource resource = ResourceLoader.load("/other", false, resourceId);
	    	this.sprite = new Sprite(resource, 0, 0);
	    	this.sprite.setSequence(animation);
	    	this.sprite.setFrame(0);
	    	this.sprite.setPosition(this.posX - Scene.game.menuScreen.world.cameraX,
	                                      this.posY - Scene.game.menuScreen.world.cameraY);
	    }catch(Exception e){
	    	System.out.println("传送门加载资源出错...");
	    }	    
    }
    
    
    /**
     * Builds the sprite from a template instead of loading it; resourceId keeps its default 0.
     */
    public Portal(Sprite s, short id, byte animation, short left, short top, short w,
	        short h) {
	        this.id = id;
	        this.left = left;
	        this.top = top;
	        this.width = w;
	        this.height = h;
	        this.posX = (short)(left + w / 2);
	        this.posY = ((short)(top + h));
	  
	        this.sprite = new Sprite(s);
	        this.sprite.setFrame(0);
	        this.sprite.setSequence(animation);
	        this.sprite.setPosition(this.posX - Scene.game.menuScreen.world.cameraX,
	                this.posY - Scene.game.menuScreen.world.cameraY);
    }

    /**
     * Returns the anchor rather than left; getY likewise gives the bottom edge rather than top.
     */
    public final int getX() {
        return posX;
    }

    public final int getY() {
        return posY;
    }

    /**
     * Recomputes the screen position from the given camera offsets on each call and advances one
     * frame per paint.
     */
    public final void paintAt(Graphics graphics, int cameraX, int cameraY) {
    	Graphics target = graphics;
    	Portal portal = this;
    	int viewX = cameraX;
    	int viewY = cameraY;
        portal.sprite.setPosition((int)(portal.posX
                - viewX), (int)(portal.posY - viewY));
        portal.sprite.paint(target);
        portal.sprite.nextFrame();
    }

}
