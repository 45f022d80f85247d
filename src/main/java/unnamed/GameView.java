/*
 * Sets up the game canvas and drives it. The constructor reads the item, NPC, business, business
 * background, monster, chest and skill tables from binary resources into static arrays on other
 * classes, then loads text tables and a shared sprite, configures the Navigator and enters the
 * main scene. After startGame, a separate thread ticks the current scene and asks for repaints at
 * a fixed frame time. Meanwhile paint and the key and pointer callbacks pass drawing and input to
 * that same scene inside a centred 240 by 320 area. A shared paused flag halts ticks and input,
 * shows a tip text, and stops or restarts MIDI music.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDletStateChangeException;

public final class GameView extends Canvas implements Runnable {


	/**
	 * Owning MIDlet, used only to shut the application down and to hand a page request to the
	 * platform.
	 */
	private GameMidlet midlet ;
	/**
	 * Identity of the thread allowed to run the game loop; run compares itself against this on
	 * every pass, so replacing or clearing it ends an older loop.
	 */
	private Thread gameThread;
	/**
	 * The single scene that receives every tick, draw, key and pointer event; swapping this
	 * reference is how the active screen changes.
	 */
	public Scene currentScene;
	
	/**
	 * Allocated empty in the constructor with 11, 60, 10 and 10 slots; nothing in this class fills
	 * them.
	 */
	public Image[] headImages, menuImages, numberImages, sharedImages;
	public MainScene mainScene;
	public LoadingScene loadingScene;
	public GameMenuScreen menuScreen;
	
	public MusicPlayer musicPlayer;
	/**
	 * Selects the MIDI resource playMusic opens, so musicId 3 loads "/music/3.mid".
	 */
	public byte musicId;
	/**
	 * musicEnabled gates both stopping music on pause and restarting it on resume, while skipMusic
	 * only blocks the restart.
	 */
	public boolean musicEnabled, skipMusic=false;
	public Region[] touchRegions;
	/**
	 * Set by pauseGame and cleared only in resumeGame; while true, ticks, scene drawing and input
	 * forwarding are all skipped.
	 */
	private boolean paused;
	

	/**
	 * The order of steps matters: the static data tables and the font must exist before the scenes
	 * and text tables are built, and the scenes must exist before enter is called on the main one.
	 */
	public GameView(GameMidlet midlet) {
		System.out.println("int = " + Integer.parseInt("01"));
		setFullScreenMode(true);
		paused = false;
		this.midlet = midlet ;
		// Published before any scene is constructed, so scene code can reach this view through the
		// static field from its first use.
		Scene.game = this;
		// The font is loaded before the tip and dialogue tables, which are read through the same
		// TextMeasurer instance.
		TextMeasurer.getInstance().loadFont("bin/font");
		headImages = new Image[11];
		numberImages = new Image[10];
		menuImages = new Image[60];
		sharedImages = new Image[10] ;

		// Each loader fills static arrays from one resource. A collection is requested after each
		// load so the finished stream and its buffers can be reclaimed before the next table is
		// read.
		loadItemData();
		System.gc();
		loadNpcData();
		System.gc();
		loadBusinessData();
		System.gc();
		loadBusinessBgData() ;
		System.gc();
		loadMonsterData() ;
		System.gc();
		loadBoxData() ;
		System.gc();
 	
		System.gc();
	
		loadSkillData() ;
		System.gc();

		// Music starts at id 0, the file "/music/0.mid", until other code changes musicId.
		musicId = 0;
		musicPlayer = new MusicPlayer();
		loadingScene = new LoadingScene();
		mainScene = new MainScene();
		menuScreen = new GameMenuScreen() ;

		// paint shows entry 41 of this table while paused, so it has to be loaded before the first
		// frame is drawn.
		Scene.tips = TextMeasurer.getInstance().loadTextTable("bin/tip") ;
		Scene.npcTexts = TextMeasurer.getInstance().loadTextTable("bin/dialo") ;
 	// The status icon sprite is static and shared, so it is loaded only when no earlier instance
 	// has set it.
 	if(Scene.statusIconSprite==null)
 		Scene.statusIconSprite = Scene.loadSprite("/other", 0);

		  Navigator.getInstance();
		  Screens.checkKey(10921 , "APP_ID" , "Zkwwg+C8tkS+z4AlOZ6Mb/laGBM=");
		  
		  Navigator.getInstance();
		  // soft-key codes: left -6, right -7
		  Navigator.leftSoftKey = -6;
		  Navigator.rightSoftKey = -7;
		  Screens.setSoftKeys(-6, -7);
		  
		  // The line height is taken from the default font so that Navigator text spacing follows
		  // the device font.
		  Navigator.getInstance().font = Font.getDefaultFont();
		  Navigator.getInstance().lineHeight = Navigator.getInstance().font.getHeight();
		  // The fixed 240 by 320 size matches the logical area that paint clips to and centres.
		  Navigator.getInstance().screenWidth = 240;
		  Navigator.getInstance().screenHeight = 320;
	        Navigator.getInstance().midlet = midlet;
	        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
	        
		// The main scene is entered once here, before the game thread starts, so the first tick
		// and paint already have a scene to call.
		currentScene = mainScene;
		currentScene.enter((byte)-1, (byte) 0x32);
	}

	/**
	 * Reads the skill table. It holds an int count, then one record per skill of 32 bytes plus 4
	 * per name int and 4 per description int. A record with a 2-int name and a 5-int description
	 * therefore takes 60 bytes.
	 */
	private void loadSkillData() {
		DataInputStream ds = null;
		InputStream in = null;	
		// Declared outside the try so the console dump below still runs; if reading fails before
		// the count is read, size stays 0 and nothing is printed.
		int size = 0 ;
		try {
			in = getClass().getResourceAsStream( "/bin/skill.bin" );
			ds = new DataInputStream( in );
			
			size = ds.readInt() ;
			Attributes.skillNames = new int[size][] ;
			
			Attributes.skillTypes = new byte[size] ;
			
			Attributes.skillValues = new int[size] ;
			Attributes.skillRanges = new int[size] ;
			
			Attributes.skillItemIds = new byte[size] ;
			
			Attributes.skillCooldowns = new int[size] ;
			Attributes.skillDurations = new int[size] ;
			Attributes.skillLevels = new byte[size] ;
			Attributes.skillTiers = new byte[size] ;
			Attributes.manaCosts = new int[size] ;
			Attributes.skillDescriptions = new int[size][] ;
 
			// The fields must be read in exactly the file's order, because the stream has no tags
			// or offsets; a misplaced read shifts every later value.
			for ( int i=0 ; i<size ; i++ ) {
				// Names and descriptions are stored as length-prefixed int arrays: a length of 3
				// is followed by 3 ints, 12 bytes in all.
				final int len0 = ds.readInt();
				Attributes.skillNames [i] = new int[len0] ;
				for ( int j=0 ; j<len0 ; j++ ) Attributes.skillNames [i][j] = ds.readInt();							
				
				Attributes.skillTypes[i] = ds.readByte();
				
				Attributes.skillValues[i] = ds.readInt();
				Attributes.skillRanges[i] = ds.readInt();
				
				Attributes.skillItemIds[i] = ds.readByte();
				
				Attributes.skillCooldowns[i] = ds.readInt();
				Attributes.skillDurations[i] = ds.readInt();
				Attributes.skillLevels[i] = ds.readByte();
				Attributes.skillTiers[i] = ds.readByte();
				Attributes.manaCosts[i] = ds.readInt();
				final int len1 = ds.readInt();
				Attributes.skillDescriptions [i] = new int[len1] ;
				for ( int j=0 ; j<len1 ; j++ ) Attributes.skillDescriptions[i][j] = ds.readInt();	
			}	//	the loop end
			// Both the wrapper and the underlying stream are closed, but only on success; an
			// IOException skips these calls.
			ds.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
			
		// 打印到控制台
		System.out.println();
		System.out.println( "技能信息数据如下:" );
		for ( int i=0 ; i<size ; i++ ) {
			System.out.println();
			System.out.print( Attributes.skillTypes[i] + " " );		
			System.out.print( Attributes.skillValues[i] + " " );
			System.out.print( Attributes.skillRanges[i] + " ");				
		
			System.out.print( Attributes.skillItemIds[i] + " " );
			System.out.print( Attributes.skillCooldowns[i] + " ");				
			System.out.print( Attributes.skillDurations[i] + " ");				
			System.out.print( Attributes.skillLevels[i] + " ");				
			System.out.print( Attributes.skillTiers[i] + " ");				
			System.out.print( Attributes.manaCosts[i] + " ");				
		}
		
		System.out.println();
		System.out.println( "转换后的技能名称数据!~" );			
		for ( int i=0 ; i<size ; i++ ) {
			System.out.println();
			for ( int j=0 ; j<Attributes.skillNames[i].length ; j++ ) System.out.print( Attributes.skillNames[i][j] + " " );	
		}

		System.out.println();
		System.out.println( "转换后的技能描述数据!~" );			
		for ( int i=0 ; i<size ; i++ ) {
			System.out.println();
			for ( int j=0 ; j<Attributes.skillDescriptions[i].length ; j++ ) System.out.print( Attributes.skillDescriptions[i][j] + " " );	
		}
		
		System.out.println( "技能信息输出完毕!~" );			
	}
	
	/**
	 * Reads the chest table: an int count, then one record of 21 bytes per chest, made of a byte
	 * sprite id and four pairs of an int item id and a byte count, with no length prefixes.
	 */
	private void loadBoxData() {
		DataInputStream ds = null;
		InputStream in = null;	
		int size = 0 ;
		try {
			in = getClass().getResourceAsStream( "/bin/box.bin" );
			ds = new DataInputStream( in );
			
			size = ds.readInt() ;
			Pickup.spriteIds = new byte[size] ;

			Pickup.itemId0 = new int[size] ;

			Pickup.count0 = new byte[size] ;

			Pickup.itemId1 = new int[size] ;

			Pickup.count1 = new byte[size] ;

			Pickup.itemId2 = new int[size] ;

			Pickup.count2 = new byte[size] ;

			Pickup.itemId3 = new int[size] ;
			Pickup.count3 = new byte[size] ;
		
			// Opened flags are sized to match the chest count and set to 0 for each loaded chest,
			// so every chest starts unopened.
			Scene.chestOpened = new byte[size] ;
			for ( int i=0 ; i<size ; i++ ) {
				Scene.chestOpened[i] = 0 ;
				Pickup.spriteIds[i] = ds.readByte();
				Pickup.itemId0[i] = ds.readInt();
				Pickup.count0[i] = ds.readByte();
				Pickup.itemId1[i] = ds.readInt();
				Pickup.count1[i] = ds.readByte();
				Pickup.itemId2[i] = ds.readInt();
				Pickup.count2[i] = ds.readByte();
				Pickup.itemId3[i] = ds.readInt();
				Pickup.count3[i] = ds.readByte();
						
			}	//	the loop end
			ds.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 打印到控制台
		System.out.println();
		System.out.println( "宝箱系统数据如下:" );
		for ( int i=0 ; i<size ; i++ ) {
			System.out.println();
			System.out.print( Pickup.spriteIds[i] + " " );		
			System.out.print( Pickup.itemId0[i] + " " );
			System.out.print( Pickup.count0[i] + " ");				
		
			System.out.print( Pickup.itemId1[i] + " " );
			System.out.print( Pickup.count1[i] + " ");				
			System.out.print( Pickup.itemId2[i] + " ");				
			System.out.print( Pickup.count2[i] + " ");				
			System.out.print( Pickup.itemId3[i] + " ");				
			System.out.print( Pickup.count3[i] + " ");				
		}
		System.out.println( "宝箱数据输出完毕!~" );			
	}
	
	/**
	 * Reads the monster table: an int count, then per monster a length-prefixed name, a byte
	 * sprite id, twelve ints of stats and rewards, and three drops of an int id and a byte chance.
	 * That comes to 68 bytes plus 4 per name int.
	 */
	private void loadMonsterData() {
		DataInputStream ds = null;
		InputStream in = null;	
		int size = 0 ;
		try {
			in = getClass().getResourceAsStream( "/bin/monster.bin" );
			ds = new DataInputStream( in );
			size = ds.readInt() ;

			Enemy.names = new int[size][] ;

			Enemy.spriteIds = new byte[size] ;

			Enemy.hp = new int[size] ;

			Enemy.attack = new int[size] ;

			Enemy.defense = new int[size] ;

			Enemy.speed = new int[size] ;

			Enemy.magicAttack = new int[size] ;

			Enemy.expReward = new int[size] ;

			Enemy.goldReward = new int[size] ;

			Enemy.magicDefense = new int[size] ;

			Enemy.hitRate = new int[size] ;

			Enemy.dodgeRate = new int[size] ;

			Enemy.critRate = new int[size] ;

			Enemy.mp = new int[size] ;

			Enemy.drop1Id = new int[size] ;

			Enemy.drop1Chance = new byte[size] ;

			Enemy.drop2Id = new int[size] ;

			Enemy.drop2Chance = new byte[size] ;


			Enemy.drop3Id = new int[size] ;

			Enemy.drop3Chance = new byte[size] ;


			// Stats are read in the order hp, attack, defense, speed, magic attack, exp, gold,
			// magic defense, hit, dodge, crit, mp, and this order has to match the file.
			for ( int i=0 ; i<size ; i++ ) {
				final int len0 = ds.readInt();
				Enemy.names [i] = new int[len0] ;
				for ( int j=0 ; j<len0 ; j++ ) Enemy.names [i][j] = ds.readInt();							
				
				Enemy.spriteIds[i] = ds.readByte();
				Enemy.hp[i] = ds.readInt();
				Enemy.attack[i] = ds.readInt();
				Enemy.defense[i] = ds.readInt();
				Enemy.speed[i] = ds.readInt();
				Enemy.magicAttack[i] = ds.readInt();
				Enemy.expReward[i] = ds.readInt();
				Enemy.goldReward[i] = ds.readInt();
				Enemy.magicDefense[i] = ds.readInt();
				Enemy.hitRate[i] = ds.readInt();
				Enemy.dodgeRate[i] = ds.readInt();
				Enemy.critRate[i] = ds.readInt();
				Enemy.mp[i] = ds.readInt();
				Enemy.drop1Id[i] = ds.readInt();
				Enemy.drop1Chance[i] = ds.readByte();
				Enemy.drop2Id[i] = ds.readInt();
				Enemy.drop2Chance[i] = ds.readByte();
				Enemy.drop3Id[i] = ds.readInt();
				Enemy.drop3Chance[i] = ds.readByte();
			
						
			}	//	the loop end
			ds.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 打印到控制台
		System.out.println();
		System.out.println( "怪物系统数据如下:" );
		for ( int i=0 ; i<size ; i++ ) {
			System.out.println();
			System.out.print( Enemy.spriteIds[i] + " " );		
			System.out.print( Enemy.hp[i] + " " );
			System.out.print( Enemy.attack[i] + " ");				
		
			System.out.print( Enemy.defense[i] + " " );
			System.out.print( Enemy.speed[i] + " ");				
			System.out.print( Enemy.magicAttack[i] + " ");				
		
			System.out.print( Enemy.expReward[i] + " " );
			System.out.print( Enemy.goldReward[i] + " ");				
			System.out.print( Enemy.magicDefense[i] + " ");				
			System.out.print( Enemy.hitRate[i] + " ");				

			System.out.print( Enemy.dodgeRate[i] + " " );
			System.out.print( Enemy.critRate[i] + " ");				
			System.out.print( Enemy.mp[i] + " ");				
			System.out.print( Enemy.drop1Id[i] + " ");				

			System.out.print( Enemy.drop1Chance[i] + " " );
			System.out.print( Enemy.drop2Id[i] + " ");				
			System.out.print( Enemy.drop2Chance[i] + " ");				
			System.out.print( Enemy.drop3Id[i] + " ");				

			System.out.print( Enemy.drop3Chance[i] + " ");				
		}
		System.out.println();
		System.out.println( "转换后的怪物名称数据!~" );			
		for ( int i=0 ; i<size ; i++ ) {
			System.out.println();
			for ( int j=0 ; j<Enemy.names[i].length ; j++ ) System.out.print( Enemy.names[i][j] + " " );	
		}
		
		System.out.println( "怪物数据输出完毕!~" );			
	}
	
	/**
	 * Reads a jagged int table: an int row count, then each row as an int length followed by that
	 * many ints. A row of length 0 yields an empty array, not null.
	 */
	private void loadBusinessBgData() {
		//	加载商人NPC插件数据
		DataInputStream ds = null;
		InputStream in = null;	
		int size = 0 ;
		try {
			in = getClass().getResourceAsStream( "/bin/businessbg.bin" );
			ds = new DataInputStream( in );

			size = ds.readInt() ;
			BusinessBackground.entries = new int[size][] ;
			 
			for ( int i=0 ; i<size ; i++ ) {
				final int len0 = ds.readInt();
				BusinessBackground.entries[i] = new int[len0] ;
				for ( int j=0 ; j<len0 ; j++ ) BusinessBackground.entries[i][j] = ds.readInt();							
				
			}
			ds.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		System.out.println();
		System.out.println( "商人NPC插件数据!~" );			
		for ( int i=0 ; i<size ; i++ ) {
			System.out.println();
			for ( int j=0 ; j<BusinessBackground.entries[i].length ; j++ ) System.out.print( BusinessBackground.entries[i][j] + " " );	
		}
		
		System.out.println( "商人NPC插件数据输出完毕!~" );			
	}
	
	/**
	 * Reads the business table: an int count, then per entry a length-prefixed name, a byte model,
	 * six ints forming three start and end pairs, and two bytes, for 31 bytes plus 4 per name int.
	 */
	private void loadBusinessData() {
		DataInputStream ds = null;
		InputStream in = null;	
		int size = 0 ;
		try {
			in = getClass().getResourceAsStream( "/bin/business.bin" );
			ds = new DataInputStream( in );
			size = ds.readInt() ;
			Chest.names = new int[size][] ;
			Chest.models = new byte[size] ;
			Chest.startA = new int[size] ;
			Chest.endA = new int[size] ;
			Chest.startB = new int[size] ;
			Chest.endB = new int[size] ;
			Chest.startC = new int[size] ;
			Chest.endC = new int[size] ;
			Chest.tableIndex = new byte[size] ;
			Chest.flagB = new byte[size] ;
			// These two arrays are allocated here but not read from the stream in this method, so
			// they hold 0 after it returns.
			Chest.initialX = new int[size] ;
			Chest.initialY = new int[size] ;
			
			for ( int i=0 ; i<size ; i++ ) {
				final int len0 = ds.readInt();
				Chest.names [i] = new int[len0] ;
				for ( int j=0 ; j<len0 ; j++ ) Chest.names [i][j] = ds.readInt();							
				
				Chest.models[i] = ds.readByte();
				Chest.startA[i] = ds.readInt();
				Chest.endA[i] = ds.readInt();
				Chest.startB[i] = ds.readInt();
				Chest.endB[i] = ds.readInt();
				Chest.startC[i] = ds.readInt();
				Chest.endC[i] = ds.readInt();
				Chest.tableIndex[i] = ds.readByte();
				Chest.flagB[i] = ds.readByte();
						
			}
			ds.close();
			in.close();
		} 
		catch ( IOException e) {
			e.printStackTrace();
		}

		// 打印到控制台
		System.out.println();
		System.out.println( "商人NPC系统数据如下:" );
		for ( int i=0 ; i<size ; i++ ) {
			System.out.println();
			System.out.print( Chest.models[i] + " " );		
			System.out.print( Chest.startA[i] + " " );
			System.out.print( Chest.endA[i] + " ");				
		
			System.out.print( Chest.startB[i] + " " );
			System.out.print( Chest.endB[i] + " ");				
			System.out.print( Chest.startC[i] + " ");				
			System.out.print( Chest.endC[i] + " ");				
			System.out.print( Chest.tableIndex[i] + " ");				
			System.out.print( Chest.flagB[i] + " ");				
		}
		
		System.out.println();
		System.out.println( "商人NPC数据!~" );			
		for ( int i=0 ; i<size ; i++ ) {
			System.out.println();
			for ( int j=0 ; j<Chest.names[i].length ; j++ ) System.out.print( Chest.names[i][j] + " " );	
		}
		
		System.out.println( "商人NPC数据输出完毕!~" );			
	}
	
	/**
	 * Reads the NPC table: an int count, then per NPC a length-prefixed name, a byte model and
	 * four ints for the default position and the first and last line. Unlike the other loaders, it
	 * prints nothing.
	 */
	private void loadNpcData() {
		DataInputStream ds = null;
		InputStream in = null;	
		try {
			in = getClass().getResourceAsStream( "/bin/npc.bin" );
			ds = new DataInputStream( in );
			final int size = ds.readInt() ;
			Npc.names = new int[size][] ;
			Npc.models = new byte[size] ;
			Npc.defaultX = new int[size] ;
			Npc.defaultY = new int[size] ;
			Npc.firstLine = new int[size] ;
			Npc.lastLine = new int[size] ;
			for ( int i=0 ; i<size ; i++ ) {
				final int len0 = ds.readInt();
				Npc.names [i] = new int[len0] ;
				for ( int j=0 ; j<len0 ; j++ ) Npc.names [i][j] = ds.readInt();							
				
				Npc.models[i] = ds.readByte();
				Npc.defaultX[i] = ds.readInt();
				Npc.defaultY[i] = ds.readInt();
				Npc.firstLine[i] = ds.readInt();
				Npc.lastLine[i] = ds.readInt();
			}	//	the loop end
			ds.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Reads the item table: an int count, then per item a length-prefixed name, two bytes, nine
	 * bonus ints, a one-byte boolean, a two-byte short price and a length-prefixed description.
	 * That is 49 bytes plus 4 for every name and description int.
	 */
	private void loadItemData() {
		DataInputStream ds = null;
		InputStream in = null;	
		try {
			in = getClass().getResourceAsStream( "/bin/item.bin" );
			ds = new DataInputStream( in );
			final int size = ds.readInt() ;
			Item.names = new int[size][] ;
			Item.category = new byte[size] ;
			Item.iconIndex = new byte[size] ;
			Item.hpBonus = new int[size] ;
			Item.mpBonus = new int[size] ;
			Item.attackBonus = new int[size] ;
			Item.defenseBonus = new int[size] ;
			Item.speedBonus = new int[size] ;
			Item.magicBonus = new int[size] ;
			Item.hitBonus = new int[size] ;
			Item.evasionBonus = new int[size] ;
			Item.criticalBonus = new int[size] ;
			Item.stackable = new boolean[size] ;
			Item.price = new short[size] ;
			Item.descriptions = new int[size][] ;
			for ( int i=0 ; i<size ; i++ ) {
				final int len0 = ds.readInt();
				Item.names [i] = new int[len0] ;
				for ( int j=0 ; j<len0 ; j++ ) Item.names [i][j] = ds.readInt();							
				Item.category[i] = ds.readByte();
				Item.iconIndex[i] = ds.readByte();
				Item.hpBonus[i] = ds.readInt();
				Item.mpBonus[i] = ds.readInt();
				Item.attackBonus[i] = ds.readInt();
				Item.defenseBonus[i] = ds.readInt();
				Item.speedBonus[i] = ds.readInt();
				Item.magicBonus[i] = ds.readInt();
				Item.hitBonus[i] = ds.readInt();
				Item.evasionBonus[i] = ds.readInt();
				Item.criticalBonus[i] = ds.readInt();
				Item.stackable[i] = ds.readBoolean() ;
				// Price is stored as a signed 16-bit value, so it ranges from -32768 to 32767.
				Item.price[i] = ds.readShort() ;
				final int len1 = ds.readInt();
				Item.descriptions [i] = new int[len1] ;
				for ( int j=0 ; j<len1 ; j++ ) Item.descriptions [i][j] = ds.readInt();							
			}	//	the loop end
			ds.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a fresh MIDI player for musicId after stopping the current one; it does not start
	 * playback, so startMusic must follow. The loop argument goes to setLoopCount, where -1 means
	 * repeat indefinitely.
	 */
	public final void playMusic( int loop ) {
		musicPlayer.stop();
		// The resource is looked up through the MusicPlayer class, so the path is taken as
		// absolute from the resource root.
		InputStream in = musicPlayer.getClass().getResourceAsStream( "/music/" + musicId + ".mid" );
		try {
			musicPlayer.player = Manager.createPlayer( in, "audio/midi" );
			// Realizing and then prefetching moves the player into the prefetched state, so a
			// later start has less setup left to do.
			musicPlayer.player.realize();
			musicPlayer.player.prefetch();
			musicPlayer.player.setLoopCount( loop );
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MediaException e) {
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed whether or not player creation succeeded.
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Uses the player made by the latest playMusic call; calling it before any playMusic has built
	 * a player leaves player unset.
	 */
	public final void startMusic() {
		try {
			musicPlayer.player.start();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the whole physical screen to black, then centres a 240 by 320 drawing area and clips
	 * to it before the scene draws.
	 */
	protected final void paint(Graphics g) {
		final int screenWidth = Constants.screenWidth, screenHeight = Constants.screenHeight ;
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// For a 360 by 640 screen the offset is (60, 160), which places the 240 by 320 area in the
		// middle.
		g.translate(Math.abs(screenWidth - 240) / 2, Math.abs(screenHeight - 320) / 2);
		g.setClip(0, 0, 240, 320);
		// Scenes draw through this static field, which is valid only for the duration of this
		// paint call and is cleared afterwards.
		Scene.graphics = g;
		if (!paused)
			currentScene.draw();
		else
			TextMeasurer.getInstance().drawText( g, Scene.tips[41], 120, 160, 0xfdfef9, 0x9a6845, Graphics.TOP | Graphics.HCENTER, 1 ) ;
		Scene.graphics = null;
	}
	
	/**
	 * While paused, a press only resumes the game, and the scene never sees that key.
	 */
	protected final void keyPressed(int key) {
		if (!paused) {
			currentScene.setKeyCode(key);
			currentScene.handleKeyPress();
		} else {
			resumeGame();
		}
	}
	
	/**
	 * Releases are dropped while paused, and the release of a key used to resume is forwarded only
	 * if it arrives after resumeGame cleared the flag.
	 */
	protected final void keyReleased(int key) {
		if (!paused) {
			currentScene.setReleasedKey(key);
			currentScene.handleKeyRelease();
		}
	}
	
	/**
	 * Pointer coordinates are shifted by the same centring offset used in paint, so the scene
	 * receives positions in the 240 by 320 space; a press at (70, 170) on a 360 by 640 screen
	 * becomes (10, 10).
	 */
	protected final void pointerPressed(int x, int y) {
		if (!paused) {
			final int xOffset = Math.abs(Constants.screenWidth - 240) / 2, yOffset = Math.abs(Constants.screenHeight - 320) / 2 ;
			currentScene.setPointer( x - xOffset, y - yOffset );
			currentScene.handlePointerPress();
		} else
			resumeGame();
	}
	
	protected final void pointerReleased(int x, int y) {
		if (!paused) {
			final int xOffset = Math.abs(Constants.screenWidth - 240) / 2, yOffset = Math.abs(Constants.screenHeight - 320) / 2 ;
			currentScene.handlePointerRelease();
		}
	}
 
	/**
	 * Game loop: each pass ticks the scene unless paused, requests a repaint, then sleeps for the
	 * rest of the frame time.
	 */
	public final void run() {
		final Thread thisThread = Thread.currentThread();
		// Runs only while this thread is still the current gameThread, so exitGame or a later
		// startGame ends it at the next check.
		while ( thisThread == gameThread ) 
		{
			long elapsed = System.currentTimeMillis();
			if (!paused)
				currentScene.tick();
			// A repaint is requested even while paused, so the pause text keeps being drawn.
			repaint();
			elapsed = System.currentTimeMillis() - elapsed;
			// When less than 10240 bytes are free, the loop sleeps an extra 10 ms, giving the
			// system time to reclaim memory.
			if (Runtime.getRuntime().freeMemory() < 10240L) {
				try {
					Thread.sleep(10L);
				} catch (Exception _ex) {
				}
			}
			try {
				// With a frame time of 50 ms and a tick that took 12 ms, the thread sleeps the
				// remaining 38 ms.
				if (elapsed < Constants.frameTime) { //  时间控制
					Thread.sleep(Constants.frameTime - elapsed );
					continue;
				}
				// A frame that already used up its time still sleeps 10 ms, so the loop always
				// yields between frames.
				Thread.sleep(10L);
			} catch (Exception _ex) {
			}
		}
	}

	/**
	 * Clearing gameThread stops the loop before the MIDlet is destroyed.
	 */
	public final void exitGame() {
		gameThread = null; // ends run's loop
		try {
			midlet.destroyApp(true);
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hands a fixed web address to the platform; any exception from the request is only printed.
	 */
	public final void openWebPage() {
		final String packageName = "http://games.example/gamecms/go/jpgd?cpId=CP_ID&contentId=CONTENT_ID";
		try {
			midlet.platformRequest( packageName );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the pause flag and stops music only if music is enabled; resuming happens later, on the
	 * next key or pointer press.
	 */
	public final void pauseGame() {
		System.out.println( "暂停游戏!~" );
		paused = true;
		if (musicEnabled )
			musicPlayer.stop();
	}

	/**
	 * Each call makes a new thread and makes it the current gameThread, so any earlier loop exits
	 * at its next check.
	 */
	public final void startGame() {
		System.out.println( "开始游戏!~" );
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * Resuming restarts the current track from its beginning with endless looping, because
	 * playMusic builds a new player instead of continuing the stopped one.
	 */
	private void resumeGame() {
		System.out.println( "继续游戏!~" );
		if (paused) {
			if (musicEnabled && !skipMusic) {
				playMusic(-1);
				startMusic();
			}
			paused = false;
		}
	}

	/**
	 * Called when the canvas is hidden; it pauses only if the game is not already paused.
	 */
	protected final void hideNotify() {
		if (!paused)
			pauseGame();
	}	
	
}
