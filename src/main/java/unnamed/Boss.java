/*
 * A boss enemy on the map: it loads its body sprite and, for ranged behaviors, an attack
 * animation, then takes its stats from the Enemy tables indexed by monsterId and stands at the
 * centre of its spawn rectangle. The behavior code picks both the sprite variant and whether an
 * attack animation exists, and the state field doubles as the body sprite's sequence index.
 * hitsPlayer checks contact with the player and applies damage from a normal attack or a skill,
 * and applyDamage lowers hp and queues a floating number. paintAt draws the body, status icon,
 * hurt and death effects, health bar and queued numbers, and marks the boss defeated when the
 * death effect ends.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Boss extends Actor implements Drawable {
	
	
  public short monsterId; // 该boss对应的怪物id，根据id设置boss一般数值
  /**
   * Resource index and sequence number for the attack animation; the first constructor loads the
   * resource from projectileType, the second only uses projectileFrame.
   */
  public byte projectileType;
  public byte projectileFrame;
  
  /**
   * Set by paintAt once the death effect finishes; after that paintAt draws nothing.
   */
  public boolean defeated = false;
  public boolean drawn = true;
  public boolean chasing = false;

  public byte behavior;
  public int idleCount;
  public int targetX;
  public int targetY;
  
  /**
   * Box 1 of the body sprite; elements 2 and 3 are its width and height and size the health bar.
   */
  public int[] hitBox;
  private int barWidth;
  private int barHeight;

  private short left;
  private short top;
  public short width;
  public short height;
  public byte state;
  public Sprite attackAnim;//专门用于远程攻击怪物的攻击位图显示
  public Sprite hurtEffect;
  public Sprite deathEffect;
  public int[] skills;
  
  /**
   * Each entry is an int[4]: damage, paint ticks left, 1 for a critical hit else 0, and a
   * horizontal lane from 0 to 2.
   */
  private Vector damageNumbers = new Vector();

  /**
   * Behaviors 1, 3, 5, 6 and 7 get an attack animation. The body sprite is the base resource for
   * other behaviors, variant 1 for behaviors 4 and 5, variant 2 for 6 and variant 3 for 7. Load
   * errors are caught and printed, and initStats then runs either way.
   */
  public Boss(short monsterId, byte behavior, short left, short top, short width,
           short height, byte projectileType, byte projectileFrame) {
      this.monsterId = monsterId;
      this.behavior = behavior;
      this.behavior = behavior;
      this.projectileType = projectileType;
      this.projectileFrame = projectileFrame;
      this.left = left;
      this.top = top;
      this.width = width;
      this.height = height;
      if (this.behavior == 1 || this.behavior == 3 || this.behavior == 5 || this.behavior == 6 || this.behavior == 7) {
    	  System.out.println("加载远程怪物攻击动画..." + this.projectileType + "//" + this.projectileFrame);
    	  try{
	          this.attackAnim = new Sprite(ResourceLoader.load("/other", false, this.projectileType), 0, 0);
	          this.attackAnim.setSequence((int)this.projectileFrame);
	          this.attackAnim.setFrame(0);
    	  }catch(Exception e){
    		  System.out.println("远程怪物攻击动画加载资源出错...");
    	  }
      }

      // Each boss gets its own Sprite instance built from the shared status icon sprite.
      this.statusSprite = new Sprite(Scene.statusIconSprite);

        byte spriteId = Enemy.spriteIds[this.monsterId];
	    try{
	    	Resource res = null;
	    	if (this.behavior != 6 && this.behavior != 7) {
	            if (this.behavior == 4 || this.behavior == 5) {
	                res = ResourceLoader.loadVariant("/npc", false, spriteId, 1);
	            } 
	            else {
	    	    	res = ResourceLoader.load("/npc", false, spriteId);
	            }
	       	}
	    	else {
	    		if(this.behavior == 6)
	    			res = ResourceLoader.loadVariant("/npc", false, spriteId, 2);
	    		else
	    			res = ResourceLoader.loadVariant("/npc", false, spriteId, 3); 
	    	}
	    	this.sprite = new Sprite(res, 0, 0);
	    	// x and y are not yet set at this point; initStats repositions the sprite relative to
	    	// the camera.
	    	this.sprite.setPosition((int)this.x,(int) this.y);
	    	this.setFacing(Constants.FACE_LEFT);
	    	
	    	// Box 0 gives the body size, with width at index 2 and height at index 3.
	    	int[] rect = this.sprite.getBox(0);
	    	this.bodyWidth = rect[2];
	    	this.bodyHeight = rect[3];
	    	
	        // Only behavior 1 sets the attack animation's direction, here 0 to match the left
	        // facing set above.
	        if (this.behavior == 1)
	            this.attackAnim.setDirection((byte) 0);
	        // State 0 selects sequence 0, and the frame is then reset to the first one.
	        this.setState((byte) 0);
	        this.sprite.setFrame(0);
	    }catch(Exception e){
	    	System.out.println("怪物加载资源出错...");
	    }
	    
        this.initStats();
  }
  
  /**
   * Any state passed in must be a valid sequence index of the body sprite.
   */
  public final void setState(byte state) {
      this.state = state;
      this.sprite.setSequence((int)state);
  }

  /**
   * Builds the body and attack animation as new Sprites from already loaded templates instead of
   * loading resources, with the same behavior rule for the attack animation; no sprite variant is
   * chosen here.
   */
  public Boss(Sprite s, Sprite attackTemplate, short monsterId, byte behavior, short left, short top, short width,
          short height, byte projectileType, byte projectileFrame) {
      this.monsterId = monsterId;
      this.behavior = behavior;
      this.behavior = behavior;
      this.projectileType = projectileType;
      this.projectileFrame = projectileFrame;
      this.left = left;
      this.top = top;
      this.width = width;
      this.height = height;
      if (this.behavior == 1 || this.behavior == 3 || this.behavior == 5 || this.behavior == 6 || this.behavior == 7) {
          System.out.println("加载远程怪物攻击动画...");
          this.attackAnim = new Sprite(attackTemplate);
          this.attackAnim.setSequence((int)this.projectileFrame);
          this.attackAnim.setFrame(0);
      }
      this.statusSprite = new Sprite(Scene.statusIconSprite);

		this.sprite = new Sprite(s);
		s.setPosition((int)this.x,(int) this.y);
		this.setFacing(Constants.FACE_LEFT);
		int[] rect = s.getBox(0);
		this.bodyWidth = rect[2];
		this.bodyHeight = rect[3];
		if (behavior == 1)
		    this.attackAnim.setDirection((byte) 0);
		this.setState((byte) 0);
		this.sprite.setFrame(0);
      this.initStats();
  }
  
  /**
   * Needs a loaded body sprite. Box 1 sets the health bar and frame size, the sprite is placed at
   * world position minus camera, every stat and reward is copied from the Enemy tables at
   * monsterId, and the boss turns toward the player.
   */
  private void initStats() {
    System.out.println("BOSS>>>>>>>>>>>" + this.sprite.getSequence() + "//" + this.sprite.getFrame());
    this.hitBox = sprite.getBox(1);
    this.barWidth = hitBox[2];
    this.barHeight = hitBox[3];
    // frameHeight later places the status icon above the boss and the hurt effect at mid-height.
    frameWidth = this.barWidth;
    frameHeight = this.barHeight;
    
    // Center of the spawn rectangle, e.g. left 100 and width 40 gives x 120.
    this.x = (short)(this.left + this.width / 2);
    this.y = (short)(this.top + this.height / 2);
    this.sprite.setPosition((int)(x - Scene.game.menuScreen.world.cameraX), (int)(y - Scene.game.menuScreen.world.cameraY));
    // hp starts equal to maxHp, so the health bar starts full.
    this.maxHp = Enemy.hp[this.monsterId];
    this.hp = Enemy.hp[this.monsterId];
    this.maxMp = Enemy.mp[this.monsterId];
    this.mp = Enemy.mp[this.monsterId];
    this.attack = Enemy.attack[this.monsterId];
    this.defense = Enemy.defense[this.monsterId];
    this.magicAttack = Enemy.magicAttack[this.monsterId];
    this.magicDefense = Enemy.magicDefense[this.monsterId];
    this.hitRate = Enemy.hitRate[this.monsterId];
    this.dodgeRate = Enemy.dodgeRate[this.monsterId];
    this.critRate = Enemy.critRate[this.monsterId];
    this.speed = Enemy.speed[this.monsterId];
    this.expReward = Enemy.expReward[this.monsterId];
    this.goldReward = Enemy.goldReward[this.monsterId];
    // faceTarget relies on facing already being set, which both constructors do before calling
    // initStats.
    this.faceTarget(Scene.game.menuScreen.world.player.sprite);
  }

  /**
   * Returns false with no effect when the body sprite does not collide with the player's or the
   * player is in state 6, 7 or 27. Otherwise it sends the player action 18 if the player is in
   * state 18, or action 4 unless the player is already in state 4, then applies the damage and
   * returns true.
   */
  public final boolean hitsPlayer() {
    if (!this.sprite.collides(Scene.game.menuScreen.world.player.sprite, 0, 1) || Scene.game.menuScreen.world.player.state == 6 || Scene.game.menuScreen.world.player.state == 7
    		|| Scene.game.menuScreen.world.player.state == 27)
      return false;
    if (Scene.game.menuScreen.world.player.state == 18) {
      Scene.game.menuScreen.world.dispatchAction((byte) 18, Scene.game.menuScreen.world.player);
    }
    else if (Scene.game.menuScreen.world.player.state != 4) {
      Scene.game.menuScreen.world.dispatchAction((byte) 4, Scene.game.menuScreen.world.player);
    }
    // The critical roll is made for every hit, but only the normal attack passes it to the damage
    // formula; for a skill it only changes how the number is shown.
    boolean critical = Combat.isCritical(this, Scene.game.menuScreen.world.player);
    int damage = 0;
    // State 2 is a normal attack. State 7 uses the skill in skills[0]; an unknown skill type or
    // any other state deals 0 but still reports a hit.
    if (this.state == 2) {
      damage = Combat.damage(critical, this, Scene.game.menuScreen.world.player);
    } else if (this.state == 7) {
      // skills must hold at least one entry whenever the boss is in state 7.
      if (Attributes.skillTypes[this.skills[0]] == 0) {
        damage = Combat.attackDamage(Attributes.skillValues[this.skills[0]], this, Scene.game.menuScreen.world.player);
      } else if (Attributes.skillTypes[this.skills[0]] == 1) {
        damage = Combat.magicDamage(Attributes.skillValues[this.skills[0]], this, Scene.game.menuScreen.world.player);
      } else if (Attributes.skillTypes[this.skills[0]] == 2) {
        damage = Combat.fixedDamage(Attributes.skillValues[this.skills[0]], this, Scene.game.menuScreen.world.player);
      }
    }
    Scene.game.menuScreen.world.player.applyDamage(damage, critical);
    return true;
  }

  /**
   * Turns only when the target is strictly on the other side; equal x keeps the current facing.
   * For behavior 1 the attack animation direction follows, 1 for right and 0 for left.
   */
  public final void faceTarget(Sprite p) {
	  if (facing == Constants.FACE_LEFT) {
	      if (p.getX() > sprite.getX()) {
	          setFacing(Constants.FACE_RIGHT);
	          if (behavior == 1)
	              attackAnim.setDirection((byte) 1);
	      }
	  } else if (facing == Constants.FACE_RIGHT && p.getX() < sprite.getX()) {
	      setFacing(Constants.FACE_LEFT);
	      if (behavior == 1)
	          attackAnim.setDirection((byte) 0);
	  }
  }
  
  /**
   * hp is clamped at 0 but defeated is not set here; that happens when the death effect finishes
   * in paintAt.
   */
  public final void applyDamage(int damage, boolean isCrit) {
    this.hp = this.hp - damage;
    if (this.hp < 0) this.hp = 0;
    int[] entry = new int[4];
    entry[0] = damage;
    // The entry is drawn for this many paint calls.
    entry[1] = Constants.damageShowTicks;
    if (isCrit)	//判断是否暴击
        entry[2] = 1;	//暴击
    else
        entry[2] = 0;
    // The lane cycles from the newest queued entry, so after lane 2 the next is 0; an empty queue
    // restarts at 0.
    if (this.damageNumbers.size() > 0)
    entry[3] = (((int[])this.damageNumbers.elementAt(this.damageNumbers.size() - 1))[3] + 1) % 3;
    else
    entry[3] = 0;
    this.damageNumbers.addElement(entry);
  }

public final int getX() {
	return this.x;
}

public final int getY() {
	return this.y;
}

/**
 * Positions are world coordinates minus the given offsets, and every call advances each drawn
 * animation by one frame, so animation speed follows the paint rate. A defeated or hidden boss
 * draws nothing, and its damage numbers stop counting down.
 */
public final void paintAt(Graphics g, int offsetX, int offsetY) {
	Graphics target = g;
	int viewY = offsetY;
	int viewX = offsetX;
    if (this.defeated || !this.drawn)
		return;
    
    this.sprite.setPosition((int)(this.x - viewX), (int)(this.y - viewY));
    this.sprite.paint(target);
    this.sprite.nextFrame();
    
    if (this.statusEffect >= 0) {
    	// The sequence is set only when the effect changes, not on every paint.
    	if (this.statusSprite.getSequence() != this.statusEffect)
    		this.statusSprite.setSequence((int)this.statusEffect);
    		
    		// The icon sits frameHeight above the boss position.
    		this.statusSprite.setPosition((int)(this.x - viewX), (int)(this.y - viewY - this.frameHeight));
    		this.statusSprite.paint(target);
    		this.statusSprite.nextFrame();
    }
    
    if (this.hurtEffect != null) {
    	this.hurtEffect.setPosition((int)(this.x - viewX),(int)(this.y - this.frameHeight / 2 - viewY));
        this.hurtEffect.paint(target);
        this.hurtEffect.nextFrame();
        // A finished hurt effect is dropped and no longer drawn.
        if (this.hurtEffect.isDone())
            this.hurtEffect = null;
    }
    
    if (this.deathEffect != null) {
    	this.deathEffect.setPosition((int)(this.x - viewX), (int)(this.y - viewY));
    	this.deathEffect.paint(target);
    	this.deathEffect.nextFrame();
    	// Once the death effect ends the boss is marked defeated, and later calls return at the
    	// top.
    	if (this.deathEffect.isDone()) {
    		this.deathEffect = null;
    		this.defeated = true;
    	}
    }
    
    int dy = offsetY;
    int dx = offsetX;
    Graphics graphics = g;
    // The health bar shows only while damage numbers are queued. Its fill is hp * barWidth /
    // maxHp, e.g. hp 50 of 200 with barWidth 40 fills 10 pixels, and it sits barHeight plus 5
    // pixels above the boss position.
    if (this.damageNumbers.size() > 0) {
        // health bar
        graphics.setColor(0xff0000);
        graphics.fillRect(this.x - dx - this.barWidth / 2, this.y - dy - this.barHeight - 5, this.hp * this.barWidth / this.maxHp, 4);
        graphics.setColor(0);
        graphics.drawRect(this.x - dx - this.barWidth / 2, this.y - dy - this.barHeight - 5, this.barWidth, 4);
    	// i advances only when an entry is kept; removing one shifts the next into slot i.
    	for (int i = 0; i < this.damageNumbers.size();) {
            int[] entry;
            if ((entry = (int[]) this.damageNumbers.elementAt(i))[1] > 0) {
                // Normal hits use menuImages[0] and critical ones menuImages[1]; lane 0 is
                // centred, lane 1 is 15 pixels left and lane 2 15 pixels right. The number sits
                // barHeight + 55 - ticks * 7 above the boss, so 5 ticks gives barHeight + 20 and 1
                // tick barHeight + 48, and it rises as ticks fall.
                if (entry[2] == 0) {
                    if (Scene.game.menuImages[0] != null) {
                        if (entry[3] == 0)
                        Scene.game.menuScreen.drawNumberImage(graphics, Scene.game.menuImages[0], entry[0], (int)(this.x - dx), (int)((this.y - dy) - this.barHeight - 55 + entry[1] * 7), 17, entry[1]);
                        else if (entry[3] == 1)
                        Scene.game.menuScreen.drawNumberImage(graphics, Scene.game.menuImages[0], entry[0], (int)((this.x - dx) - 15), (int)((this.y - dy) - this.barHeight - 55 + entry[1] * 7), 17, entry[1]);
                        else
                        Scene.game.menuScreen.drawNumberImage(graphics, Scene.game.menuImages[0], entry[0], (int)((this.x - dx) + 15), (int)((this.y - dy) - this.barHeight - 55 + entry[1] * 7), 17, entry[1]);
                    }
                } else if (Scene.game.menuImages[1] != null) {
                    if (entry[3] == 0)
                    Scene.game.menuScreen.drawNumberImage(graphics, Scene.game.menuImages[1], entry[0], (int)(this.x - dx), (int)((this.y - dy) - this.barHeight - 55 + entry[1] * 7), 17, entry[1]);
                    else if (entry[3] == 1)
                    Scene.game.menuScreen.drawNumberImage(graphics, Scene.game.menuImages[1], entry[0], (int)((this.x - dx) - 15), (int)((this.y - dy) - this.barHeight - 55 + entry[1] * 7), 17, entry[1]);
                    else
                    Scene.game.menuScreen.drawNumberImage(graphics, Scene.game.menuImages[1], entry[0], (int)((this.x - dx) + 15), (int)((this.y - dy) - this.barHeight - 55 + entry[1] * 7), 17, entry[1]);
                }
                // Ticks count down even when the number image is missing, so an entry still
                // expires.
                entry[1]--;
                i++;
            } else {
                this.damageNumbers.removeElementAt(i);
            }
        }
    }
}

}
