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


	private GameMidlet midlet ;
	private Thread gameThread;
	public Scene currentScene;
	
	public Image[] hudImages, tileImages, numberImages, iconImages;
	public MainScene mainScene;
	public LoadingScene battleScene;
	public GameMenuScreen shopScene;
	
	public MusicPlayer musicPlayer;
	public byte musicId;
	public boolean musicStarted, skipMusic=false;
	public Region[] sprites;
	private boolean paused;
	

	public GameView(GameMidlet midlet) {
		System.out.println("int = " + Integer.parseInt("01"));
		setFullScreenMode(true);
		paused = false;
		this.midlet = midlet ;
		Scene.game = this;
		TextMeasurer.getInstance().loadFont("bin/font");
		hudImages = new Image[11];
		numberImages = new Image[10];
		tileImages = new Image[60];
		iconImages = new Image[10] ;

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

		musicId = 0;
		musicPlayer = new MusicPlayer();
		battleScene = new LoadingScene();
		mainScene = new MainScene();
		shopScene = new GameMenuScreen() ;

		Scene.digitFrames = TextMeasurer.getInstance().loadImages("bin/tip") ;
		Scene.fontMap = TextMeasurer.getInstance().loadImages("bin/dialo") ;
 	if(Scene.heroSprite==null)
 		Scene.heroSprite = Scene.loadSprite("/other", 0);

		  Navigator.getInstance();
		  Screens.checkKey(10921 , "APP_ID" , "Zkwwg+C8tkS+z4AlOZ6Mb/laGBM=");
		  
		  Navigator.getInstance();
		  // soft-key codes: left -6, right -7
		  Navigator.leftSoftKey = -6;
		  Navigator.rightSoftKey = -7;
		  Screens.setOffset(-6, -7);
		  
		  Navigator.getInstance().font = Font.getDefaultFont();
		  Navigator.getInstance().lineHeight = Navigator.getInstance().font.getHeight();
		  Navigator.getInstance().screenWidth = 240;
		  Navigator.getInstance().screenHeight = 320;
	        Navigator.getInstance().midlet = midlet;
	        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
	        
		currentScene = mainScene;
		currentScene.enter((byte)-1, (byte) 0x32);
	}

	private void loadSkillData() {
		DataInputStream ds = null;
		InputStream in = null;	
		int size = 0 ;
		try {
			in = getClass().getResourceAsStream( "/bin/skill.bin" );
			ds = new DataInputStream( in );
			
			size = ds.readInt() ;
			Attributes.skillNames = new int[size][] ;
			
			Attributes.skillTypes = new byte[size] ;
			
			Attributes.skillValues = new int[size] ;
			Attributes.skillRanges = new int[size] ;
			
			Attributes.skillFlags = new byte[size] ;
			
			Attributes.skillCooldowns = new int[size] ;
			Attributes.skillDurations = new int[size] ;
			Attributes.skillLevels = new byte[size] ;
			Attributes.skillTiers = new byte[size] ;
			Attributes.skillCosts = new int[size] ;
			Attributes.skillDescriptions = new int[size][] ;
 
			for ( int i=0 ; i<size ; i++ ) {
				final int len0 = ds.readInt();
				Attributes.skillNames [i] = new int[len0] ;
				for ( int j=0 ; j<len0 ; j++ ) Attributes.skillNames [i][j] = ds.readInt();							
				
				Attributes.skillTypes[i] = ds.readByte();
				
				Attributes.skillValues[i] = ds.readInt();
				Attributes.skillRanges[i] = ds.readInt();
				
				Attributes.skillFlags[i] = ds.readByte();
				
				Attributes.skillCooldowns[i] = ds.readInt();
				Attributes.skillDurations[i] = ds.readInt();
				Attributes.skillLevels[i] = ds.readByte();
				Attributes.skillTiers[i] = ds.readByte();
				Attributes.skillCosts[i] = ds.readInt();
				final int len1 = ds.readInt();
				Attributes.skillDescriptions [i] = new int[len1] ;
				for ( int j=0 ; j<len1 ; j++ ) Attributes.skillDescriptions[i][j] = ds.readInt();	
			}	//	the loop end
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
		
			System.out.print( Attributes.skillFlags[i] + " " );
			System.out.print( Attributes.skillCooldowns[i] + " ");				
			System.out.print( Attributes.skillDurations[i] + " ");				
			System.out.print( Attributes.skillLevels[i] + " ");				
			System.out.print( Attributes.skillTiers[i] + " ");				
			System.out.print( Attributes.skillCosts[i] + " ");				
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
	
	private void loadBoxData() {
		DataInputStream ds = null;
		InputStream in = null;	
		int size = 0 ;
		try {
			in = getClass().getResourceAsStream( "/bin/box.bin" );
			ds = new DataInputStream( in );
			
			size = ds.readInt() ;
			Pickup.kind = new byte[size] ;

			Pickup.id = new int[size] ;

			Pickup.flag = new byte[size] ;

			Pickup.amount = new int[size] ;

			Pickup.tier = new byte[size] ;

			Pickup.price = new int[size] ;

			Pickup.rarity = new byte[size] ;

			Pickup.weight = new int[size] ;
			Pickup.level = new byte[size] ;
		
			Scene.boxStates = new byte[size] ;
			for ( int i=0 ; i<size ; i++ ) {
				Scene.boxStates[i] = 0 ;
				Pickup.kind[i] = ds.readByte();
				Pickup.id[i] = ds.readInt();
				Pickup.flag[i] = ds.readByte();
				Pickup.amount[i] = ds.readInt();
				Pickup.tier[i] = ds.readByte();
				Pickup.price[i] = ds.readInt();
				Pickup.rarity[i] = ds.readByte();
				Pickup.weight[i] = ds.readInt();
				Pickup.level[i] = ds.readByte();
						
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
			System.out.print( Pickup.kind[i] + " " );		
			System.out.print( Pickup.id[i] + " " );
			System.out.print( Pickup.flag[i] + " ");				
		
			System.out.print( Pickup.amount[i] + " " );
			System.out.print( Pickup.tier[i] + " ");				
			System.out.print( Pickup.price[i] + " ");				
			System.out.print( Pickup.rarity[i] + " ");				
			System.out.print( Pickup.weight[i] + " ");				
			System.out.print( Pickup.level[i] + " ");				
		}
		System.out.println( "宝箱数据输出完毕!~" );			
	}
	
	private void loadMonsterData() {
		DataInputStream ds = null;
		InputStream in = null;	
		int size = 0 ;
		try {
			in = getClass().getResourceAsStream( "/bin/monster.bin" );
			ds = new DataInputStream( in );
			size = ds.readInt() ;

			Enemy.nameIds = new int[size][] ;

			Enemy.type = new byte[size] ;

			Enemy.hp = new int[size] ;

			Enemy.attack = new int[size] ;

			Enemy.defense = new int[size] ;

			Enemy.speed = new int[size] ;

			Enemy.magic = new int[size] ;

			Enemy.exp = new int[size] ;

			Enemy.gold = new int[size] ;

			Enemy.rate = new int[size] ;

			Enemy.respawn = new int[size] ;

			Enemy.range = new int[size] ;

			Enemy.moveSpeed = new int[size] ;

			Enemy.mp = new int[size] ;

			Enemy.resist = new int[size] ;

			Enemy.flag = new byte[size] ;

			Enemy.immunity = new int[size] ;

			Enemy.tier = new byte[size] ;


			Enemy.reward = new int[size] ;

			Enemy.group = new byte[size] ;


			for ( int i=0 ; i<size ; i++ ) {
				final int len0 = ds.readInt();
				Enemy.nameIds [i] = new int[len0] ;
				for ( int j=0 ; j<len0 ; j++ ) Enemy.nameIds [i][j] = ds.readInt();							
				
				Enemy.type[i] = ds.readByte();
				Enemy.hp[i] = ds.readInt();
				Enemy.attack[i] = ds.readInt();
				Enemy.defense[i] = ds.readInt();
				Enemy.speed[i] = ds.readInt();
				Enemy.magic[i] = ds.readInt();
				Enemy.exp[i] = ds.readInt();
				Enemy.gold[i] = ds.readInt();
				Enemy.rate[i] = ds.readInt();
				Enemy.respawn[i] = ds.readInt();
				Enemy.range[i] = ds.readInt();
				Enemy.moveSpeed[i] = ds.readInt();
				Enemy.mp[i] = ds.readInt();
				Enemy.resist[i] = ds.readInt();
				Enemy.flag[i] = ds.readByte();
				Enemy.immunity[i] = ds.readInt();
				Enemy.tier[i] = ds.readByte();
				Enemy.reward[i] = ds.readInt();
				Enemy.group[i] = ds.readByte();
			
						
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
			System.out.print( Enemy.type[i] + " " );		
			System.out.print( Enemy.hp[i] + " " );
			System.out.print( Enemy.attack[i] + " ");				
		
			System.out.print( Enemy.defense[i] + " " );
			System.out.print( Enemy.speed[i] + " ");				
			System.out.print( Enemy.magic[i] + " ");				
		
			System.out.print( Enemy.exp[i] + " " );
			System.out.print( Enemy.gold[i] + " ");				
			System.out.print( Enemy.rate[i] + " ");				
			System.out.print( Enemy.respawn[i] + " ");				

			System.out.print( Enemy.range[i] + " " );
			System.out.print( Enemy.moveSpeed[i] + " ");				
			System.out.print( Enemy.mp[i] + " ");				
			System.out.print( Enemy.resist[i] + " ");				

			System.out.print( Enemy.flag[i] + " " );
			System.out.print( Enemy.immunity[i] + " ");				
			System.out.print( Enemy.tier[i] + " ");				
			System.out.print( Enemy.reward[i] + " ");				

			System.out.print( Enemy.group[i] + " ");				
		}
		System.out.println();
		System.out.println( "转换后的怪物名称数据!~" );			
		for ( int i=0 ; i<size ; i++ ) {
			System.out.println();
			for ( int j=0 ; j<Enemy.nameIds[i].length ; j++ ) System.out.print( Enemy.nameIds[i][j] + " " );	
		}
		
		System.out.println( "怪物数据输出完毕!~" );			
	}
	
	private void loadBusinessBgData() {
		//	加载商人NPC插件数据
		DataInputStream ds = null;
		InputStream in = null;	
		int size = 0 ;
		try {
			in = getClass().getResourceAsStream( "/bin/businessbg.bin" );
			ds = new DataInputStream( in );

			size = ds.readInt() ;
			BusinessBackground.backgroundData = new int[size][] ;
			 
			for ( int i=0 ; i<size ; i++ ) {
				final int len0 = ds.readInt();
				BusinessBackground.backgroundData[i] = new int[len0] ;
				for ( int j=0 ; j<len0 ; j++ ) BusinessBackground.backgroundData[i][j] = ds.readInt();							
				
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
			for ( int j=0 ; j<BusinessBackground.backgroundData[i].length ; j++ ) System.out.print( BusinessBackground.backgroundData[i][j] + " " );	
		}
		
		System.out.println( "商人NPC插件数据输出完毕!~" );			
	}
	
	private void loadBusinessData() {
		DataInputStream ds = null;
		InputStream in = null;	
		int size = 0 ;
		try {
			in = getClass().getResourceAsStream( "/bin/business.bin" );
			ds = new DataInputStream( in );
			size = ds.readInt() ;
			Chest.goods = new int[size][] ;
			Chest.kind = new byte[size] ;
			Chest.costA = new int[size] ;
			Chest.costB = new int[size] ;
			Chest.sellA = new int[size] ;
			Chest.sellB = new int[size] ;
			Chest.stock = new int[size] ;
			Chest.limit = new int[size] ;
			Chest.flagA = new byte[size] ;
			Chest.flagB = new byte[size] ;
			
			for ( int i=0 ; i<size ; i++ ) {
				final int len0 = ds.readInt();
				Chest.goods [i] = new int[len0] ;
				for ( int j=0 ; j<len0 ; j++ ) Chest.goods [i][j] = ds.readInt();							
				
				Chest.kind[i] = ds.readByte();
				Chest.costA[i] = ds.readInt();
				Chest.costB[i] = ds.readInt();
				Chest.sellA[i] = ds.readInt();
				Chest.sellB[i] = ds.readInt();
				Chest.stock[i] = ds.readInt();
				Chest.limit[i] = ds.readInt();
				Chest.flagA[i] = ds.readByte();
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
			System.out.print( Chest.kind[i] + " " );		
			System.out.print( Chest.costA[i] + " " );
			System.out.print( Chest.costB[i] + " ");				
		
			System.out.print( Chest.sellA[i] + " " );
			System.out.print( Chest.sellB[i] + " ");				
			System.out.print( Chest.stock[i] + " ");				
			System.out.print( Chest.limit[i] + " ");				
			System.out.print( Chest.flagA[i] + " ");				
			System.out.print( Chest.flagB[i] + " ");				
		}
		
		System.out.println();
		System.out.println( "商人NPC数据!~" );			
		for ( int i=0 ; i<size ; i++ ) {
			System.out.println();
			for ( int j=0 ; j<Chest.goods[i].length ; j++ ) System.out.print( Chest.goods[i][j] + " " );	
		}
		
		System.out.println( "商人NPC数据输出完毕!~" );			
	}
	
	private void loadNpcData() {
		DataInputStream ds = null;
		InputStream in = null;	
		try {
			in = getClass().getResourceAsStream( "/bin/npc.bin" );
			ds = new DataInputStream( in );
			final int size = ds.readInt() ;
			Npc.dialogIds = new int[size][] ;
			Npc.type = new byte[size] ;
			Npc.x = new int[size] ;
			Npc.y = new int[size] ;
			Npc.frame = new int[size] ;
			Npc.direction = new int[size] ;
			for ( int i=0 ; i<size ; i++ ) {
				final int len0 = ds.readInt();
				Npc.dialogIds [i] = new int[len0] ;
				for ( int j=0 ; j<len0 ; j++ ) Npc.dialogIds [i][j] = ds.readInt();							
				
				Npc.type[i] = ds.readByte();
				Npc.x[i] = ds.readInt();
				Npc.y[i] = ds.readInt();
				Npc.frame[i] = ds.readInt();
				Npc.direction[i] = ds.readInt();
			}	//	the loop end
			ds.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	private void loadItemData() {
		DataInputStream ds = null;
		InputStream in = null;	
		try {
			in = getClass().getResourceAsStream( "/bin/item.bin" );
			ds = new DataInputStream( in );
			final int size = ds.readInt() ;
			Item.effects = new int[size][] ;
			Item.category = new byte[size] ;
			Item.quality = new byte[size] ;
			Item.price = new int[size] ;
			Item.sellPrice = new int[size] ;
			Item.weight = new int[size] ;
			Item.level = new int[size] ;
			Item.durability = new int[size] ;
			Item.value = new int[size] ;
			Item.stackLimit = new int[size] ;
			Item.iconId = new int[size] ;
			Item.slot = new int[size] ;
			Item.stackable = new boolean[size] ;
			Item.sortKey = new short[size] ;
			Item.extras = new int[size][] ;
			for ( int i=0 ; i<size ; i++ ) {
				final int len0 = ds.readInt();
				Item.effects [i] = new int[len0] ;
				for ( int j=0 ; j<len0 ; j++ ) Item.effects [i][j] = ds.readInt();							
				Item.category[i] = ds.readByte();
				Item.quality[i] = ds.readByte();
				Item.price[i] = ds.readInt();
				Item.sellPrice[i] = ds.readInt();
				Item.weight[i] = ds.readInt();
				Item.level[i] = ds.readInt();
				Item.durability[i] = ds.readInt();
				Item.value[i] = ds.readInt();
				Item.stackLimit[i] = ds.readInt();
				Item.iconId[i] = ds.readInt();
				Item.slot[i] = ds.readInt();
				Item.stackable[i] = ds.readBoolean() ;
				Item.sortKey[i] = ds.readShort() ;
				final int len1 = ds.readInt();
				Item.extras [i] = new int[len1] ;
				for ( int j=0 ; j<len1 ; j++ ) Item.extras [i][j] = ds.readInt();							
			}	//	the loop end
			ds.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public final void playMusic( int loop ) {
		musicPlayer.stop();
		InputStream in = musicPlayer.getClass().getResourceAsStream( "/music/" + musicId + ".mid" );
		try {
			musicPlayer.player = Manager.createPlayer( in, "audio/midi" );
			musicPlayer.player.realize();
			musicPlayer.player.prefetch();
			musicPlayer.player.setLoopCount( loop );
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}
	
	public final void startMusic() {
		try {
			musicPlayer.player.start();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}
	
	protected final void paint(Graphics g) {
		final int screenWidth = Constants.screenWidth, screenHeight = Constants.screenHeight ;
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.translate(Math.abs(screenWidth - 240) / 2, Math.abs(screenHeight - 320) / 2);
		g.setClip(0, 0, 240, 320);
		Scene.graphics = g;
		if (!paused)
			currentScene.onEnter();
		else
			TextMeasurer.getInstance().drawImageBox( g, Scene.digitFrames[41], 120, 160, 0xfdfef9, 0x9a6845, Graphics.TOP | Graphics.HCENTER, 1 ) ;
		Scene.graphics = null;
	}
	
	protected final void keyPressed(int key) {
		if (!paused) {
			currentScene.setKeyCode(key);
			currentScene.update();
		} else {
			resumeGame();
		}
	}
	
	protected final void keyReleased(int key) {
		if (!paused) {
			currentScene.setSelection(key);
			currentScene.onResume();
		}
	}
	
	protected final void pointerPressed(int x, int y) {
		if (!paused) {
			final int xOffset = Math.abs(Constants.screenWidth - 240) / 2, yOffset = Math.abs(Constants.screenHeight - 320) / 2 ;
			currentScene.setViewSize( x - xOffset, y - yOffset );
			currentScene.onHide();
		} else
			resumeGame();
	}
	
	protected final void pointerReleased(int x, int y) {
		if (!paused) {
			final int xOffset = Math.abs(Constants.screenWidth - 240) / 2, yOffset = Math.abs(Constants.screenHeight - 320) / 2 ;
			currentScene.onShow();
		}
	}
 
	public final void run() {
		final Thread thisThread = Thread.currentThread();
		while ( thisThread == gameThread ) 
		{
			long opt = System.currentTimeMillis();
			if (!paused)
				currentScene.onExit();
			repaint();
			opt = System.currentTimeMillis() - opt;
			if (Runtime.getRuntime().freeMemory() < 10240L) {
				try {
					Thread.sleep(10L);
				} catch (Exception _ex) {
				}
			}
			try {
				if (opt < Constants.frameTime) { //  时间控制
					Thread.sleep(Constants.frameTime - opt );
					continue;
				}
				Thread.sleep(10L);
			} catch (Exception _ex) {
			}
		}
	}

	public final void exitGame() {
		try {
			midlet.destroyApp(true);
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
		}
	}
	
	public final void openWebPage() {
		final String packageName = "http://games.example/gamecms/go/jpgd?cpId=CP_ID&contentId=CONTENT_ID";
		try {
			midlet.platformRequest( packageName );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void pauseGame() {
		System.out.println( "暂停游戏!~" );
		paused = true;
		if (musicStarted )
			musicPlayer.stop();
	}

	public final void startGame() {
		System.out.println( "开始游戏!~" );
		gameThread = new Thread(this);
		gameThread.start();
	}

	private void resumeGame() {
		System.out.println( "继续游戏!~" );
		if (paused) {
			if (musicStarted && !skipMusic) {
				playMusic(-1);
				startMusic();
			}
			paused = false;
		}
	}

	protected final void hideNotify() {
		if (!paused)
			pauseGame();
	}	
	
}
