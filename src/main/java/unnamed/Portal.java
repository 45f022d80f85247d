package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Portal implements Drawable {	
	
	public short left;
	public short top;
	public short width;
	public short height;
	private short centerX;
	private short centerY;
	
	public Sprite sprite;
	
	
	public boolean active = true;
	public int[][] arr;
	
	public int offsetX;
	public int offsetY;
	
	public int spriteWidth;
	public int spriteHeight;
    
    public byte layer;
    public byte flipX;
    public byte flipY;
    public byte loopMode;
    
    public short id;
	public byte direction;
	public int row;
	public int col;
	public int anchorIndex;
	
    /**
     * gameSequence picks both the resource and, through direction, the animation; centerX is
     * mid-width and centerY the bottom edge.
     */
    public Portal(short id, byte direction, short left, short top, short w,
        short h, byte gameSequence) {
        this.id = id;
        this.left = left;
        this.top = top;
        this.width = w;
        this.height = h;
        this.centerX = (short)(left + w / 2);
        this.centerY = ((short)(top + h));
        this.direction = gameSequence;
        byte resourceId = this.direction; 
        byte animation = direction;
        Portal portal = this;
	    // A load failure is only logged and leaves sprite null, so paintAt would then throw.
	    try{
	    	Resource resource = ResourceLoader.load("/other", false, resourceId);
	    	portal.sprite = new Sprite(resource, 0, 0);
	    	portal.sprite.setSequence((int)animation);
	    	portal.sprite.setFrame(0);
	    	portal.sprite.setPosition((int)(portal.centerX - Scene.game.menuScreen.world.cameraX),
	                                      (int)(portal.centerY - Scene.game.menuScreen.world.cameraY));
	    }catch(Exception e){
	    	System.out.println("传送门加载资源出错...");
	    }	    
    }
    
    
    /**
     * Copies the given sprite so each portal keeps its own frame and position.
     */
    public Portal(Sprite s, short id, byte direction, short left, short top, short w,
	        short h) {
	        this.id = id;
	        this.left = left;
	        this.top = top;
	        this.width = w;
	        this.height = h;
	        this.centerX = (short)(left + w / 2);
	        this.centerY = ((short)(top + h));
	  
	        this.sprite = new Sprite(s);
	        this.sprite.setFrame(0);
	        this.sprite.setSequence((int)direction);
	        this.sprite.setPosition((int)(this.centerX - Scene.game.menuScreen.world.cameraX),
	                (int)(this.centerY - Scene.game.menuScreen.world.cameraY));
    }

    public final int getX() {
        return centerX;
    }

    public final int getY() {
        return centerY;
    }

    /**
     * Converts world to screen position by subtracting the camera, then advances the animation
     * once per paint.
     */
    public final void paintAt(Graphics graphics, int cameraX, int cameraY) {
    	Graphics target = graphics;
    	Portal portal = this;
    	int viewX = cameraX;
    	int viewY = cameraY;
        portal.sprite.setPosition((int)(portal.centerX
                - viewX), (int)(portal.centerY - viewY));
        portal.sprite.paint(target);
        portal.sprite.nextFrame();
    }

}
