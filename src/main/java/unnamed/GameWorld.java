/*
 * Holds one loaded map and everything on it, and advances it one frame at a time. loadMap reads a
 * map resource into a collision grid, placed tile layers and object definitions, and creates an
 * off-screen back buffer. buildAnimatedTiles turns the third placed layer into depth-sorted
 * drawables; it reads tileImages, and render reads its result, so it has to run between the two.
 * Each updateWorld call advances the hero's state (entered through dispatchAction), moves
 * projectiles, checks portals, NPCs, merchants, chests, items, enemies, bosses and platforms,
 * applies enemy shot damage and MP regen, and then renders into backGraphics for drawBuffer to
 * show. Positions are kept in map pixels, and cameraX/cameraY are subtracted wherever a sprite is
 * placed or a box is tested.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameWorld
{
 /**
  * Indexed [row][column]. loadMap fills every cell with -1 and then overwrites it from a grid
  * block. The checks here treat 1 as solid (isBlocked, hitsWall, hitsCeiling, collideWithTiles)
  * and 2 as a floor the hero lands on and can drop through (collideWithTiles, dispatchAction 24);
  * any other value is open space.
  */
 private byte[][] collisionMap;

 /**
  * Indexed [row][column]; holds tile indices from the first grid block, but only when the map
  * declares more than one grid layer. Otherwise every cell keeps the -1 that loadMap writes first.
  */
 private short[][] tileLayer;

 /**
  * Map x of the screen's left edge. clampCamera and centerCameraOn set it from a point 120 pixels
  * right of it, clamped at 0 on the left and at mapPixelWidth minus the screen width on the right.
  */
 public int cameraX;

 /**
  * Map y of the screen's top edge, set like cameraX from a point 213 pixels below it and clamped
  * at 0 and at mapPixelHeight minus the screen height.
  */
 public int cameraY;

 /**
  * mapCols times the tile width, set in loadMap; movement code uses it to keep actors inside the
  * map horizontally.
  */
 public int mapPixelWidth;

 /**
  * mapRows times the tile height, set in loadMap.
  */
 public int mapPixelHeight;

 /**
  * The hero. Most methods read this field directly rather than taking a parameter, so it has to be
  * set before updateWorld or render runs.
  */
 public Hero player;

 /**
  * Object records from the map's -4 block, built by readObjectDefs; stays null for a map without
  * that block.
  */
 public ObjectDef[] objectDefs;

 // entity collections
 public Vector enemies;
 /**
  * Boss entries; updateWorld skips a boss once its defeated flag is set, and attackAll skips it
  * while defeated or in state 6.
  */
 public Vector bosses;

 public Vector platforms;          // moving platforms
 public Vector portals;             // map exits

 /**
  * Pickup entries. A solid one blocks movement in isBlocked while its area is in view, and an
  * unopened one the hero touches becomes focusedChest.
  */
 public Vector chests;
 /**
  * Barrier entries; a solid one in view blocks isBlocked and hitsWall.
  */
 public Vector barriers;
 /**
  * Hazard entries. An active one blocks movement in isBlocked and can become focusedNpc when the
  * hero touches it.
  */
 public Vector npcs;
 /**
  * Mover entries. An active one blocks movement in isBlocked and can become focusedMerchant.
  */
 public Vector merchants;
 /**
  * Item2 entries; each is updated in updateWorld only while its area overlaps the view.
  */
 public Vector items;

 // nearby entity refs (updated each frame)
 public Hazard focusedNpc;
 /**
  * Set while the hero touches an active merchant, stage state is 0 and no NPC is focused; cleared
  * when the merchant turns inactive or the hero moves off.
  */
 public Mover focusedMerchant;
 /**
  * Rewritten on every updateWorld call: the first unopened in-view chest whose box meets the
  * hero's box 0, or null.
  */
 public Pickup focusedChest;

 /**
  * Enemy and boss projectiles. updateWorld moves them, drops them once they are more than 40
  * pixels outside the view, and removes each one that hits the hero.
  */
 public Vector enemyShots;
 /**
  * Enemy skill projectiles. They are not moved or removed on contact here; each deals damage on
  * every frame it overlaps the hero and is dropped only when its animation finishes.
  */
 public Vector enemySkillShots;

 // buffered graphics
 private Image backBuffer;
 /**
  * Drawing target for the back buffer; updateWorld renders every frame into it, and loadMap
  * replaces both buffer and graphics.
  */
 public Graphics backGraphics;

 /**
  * Lives only during loadMap. Layer records store 1-based tile ids, so id n reads tileRefs[n - 1];
  * the array is set to null once loading ends.
  */
 private TileRef[] tileRefs;

 // render-order layers: back → mid → [entities] → front
 public short[][] backLayer;
 /**
  * Like backLayer, each row is [x, bottom y, image id, transform]. render draws it before the
  * entities and takes the tile's top as y minus the drawn height.
  */
 public short[][] midLayer;
 /**
  * Same row layout; buildAnimatedTiles turns these rows into AnimatedTile objects, so they are
  * depth-sorted with the entities instead of drawn as a flat layer.
  */
 public short[][] animatedLayer;
 /**
  * Same row layout for the fourth placed layer; render draws it after all entities, so these tiles
  * cover the hero and enemies.
  */
 public short[][] frontLayer;
 /**
  * Filled from the fifth placed-layer block, with the same four leading values per row.
  */
 private short[][] overlayLayer;
 /**
  * Filled from the sixth placed-layer block, with the same four leading values per row.
  */
 private short[][] topLayer;

 // precomputed tile draw data
 private AnimatedTile[] animatedTiles;

 /**
  * Indexed by the image id stored in each layer row; render and buildAnimatedTiles read
  * tileImages[row[2]], so an image has to be present for every id a layer uses.
  */
 public Image[] tileImages;

 /**
  * Hero projectiles. updateWorld moves them and drops one when its point leaves the view;
  * attackAll removes one when it strikes an enemy.
  */
 public Vector heroShots;
 /**
  * Hit effects that stay where they are; updateWorld drops one when its animation ends, and
  * attackAll removes one when it strikes an enemy.
  */
 public Vector expiredHits;

 // parallax background/foreground
 public static Sprite background;
 /**
  * Static; render draws it last, at the fixed screen position (120, 0), and advances its frame
  * once per render.
  */
 public static Sprite foreground;

 /**
  * render reads it modulo 3 for screen effects 3, 4 and 5.
  */
 public int effectTicks = 0;

 /**
  * Read by render after the mid layer: 1 fills black, 2 fills red, 3 alternates red and black, 4
  * alternates white and black, 5 shakes tiles. The fills cover the back and mid tiles, while
  * entities and the front layer are drawn over them. Attack states 10, 11, 12 and 27 reset it to 0
  * when their animation ends.
  */
 public byte screenEffect;

 /**
  * Added to the screen x of every back, mid and front tile; screen effect 5 cycles it, and the
  * attack states reset it to 0.
  */
 public int shakeOffset = 0;

 /**
  * Reset to 0 together with screenEffect when an attack animation ends.
  */
 public int shakeCount = 0;

 // mp regen
 public long lastRegenTime = 0;

 // temp vector for attack-all hit list
 private Vector hitTargets;

 /**
  * Incremented at the start of each updateWorld call.
  */
 private int frameCount;
 /**
  * Map width in tiles; grid loops and bounds checks use it as the exclusive upper column index.
  */
 private int mapCols;
 /**
  * Map height in tiles; the exclusive upper row index.
  */
 private int mapRows;
 /**
  * Tile width in pixels, read as a signed byte in loadMap; pixel x divided by it gives the column.
  */
 private int tileWidth;
 /**
  * Tile height in pixels; pixel y divided by it gives the row, and landing code sets the hero's y
  * to row × tileHeight − 1.
  */
 public int tileHeight;

 /**
  * Counts -6 grid blocks in a map that declares more than one grid layer: the first block fills
  * tileLayer, the second collisionMap. loadMap resets it to 0.
  */
 private byte gridBlocksRead;

 /**
  * Only creates the empty collections; map data, camera and buffers arrive with loadMap.
  */
 public GameWorld()
 {
 this.enemies = new Vector();
 this.bosses = new Vector();
 this.platforms = new Vector();
 this.portals = new Vector();
 this.chests = new Vector();
 this.barriers = new Vector();
 this.npcs = new Vector();
 this.merchants = new Vector();
 this.items = new Vector();
 this.enemyShots = new Vector();
 this.enemySkillShots = new Vector();
 this.heroShots = new Vector();
 this.expiredHits = new Vector();
 this.hitTargets = new Vector();

 frameCount = 0;
 }

 /**
  * Reads /map/<mapId>.map in order: a version int, an optional tileset section that builds
  * tileRefs, then a map section with size, tile size and a stream of tagged blocks ending at tag
  * 0. Every read error is caught and printed, and the back buffer is recreated even when loading
  * stops part way.
  */
 public final void loadMap(int mapId)
 {
 this.gridBlocksRead = 0;

 try
 {
  // getResourceAsStream returns null for a missing resource; the first read below then throws, and
  // the catch at the end handles it like any other read error.
  final InputStream in = this.getClass().getResourceAsStream(new StringBuffer("/map/")
  .append(mapId).append(".map").toString());

  final DataInputStream dataIn = new DataInputStream(in);

  // tile references
  final Vector tileRefList = new Vector(10);

  // version
  dataIn.readInt();

  // tileset
  final String tilesetTag = dataIn.readUTF();

  // The tag is compared without case. tileRefs is built only in this branch, and the placed-layer
  // blocks below look up tile ids in it.
  if (tilesetTag.equalsIgnoreCase("tileset"))
  {
   // One byte after the tag is read and not kept.
   dataIn.readByte();

   // 绘图集列表
   for (int i = 0; i < 2; i++)
   {
    // Two tileset groups follow; each starts with a name that is skipped, then a short count of
    // tile entries.
    dataIn.readUTF();

    // tile count
    short tileCount = dataIn.readShort();

    // 逐个绘图集读取
    for (int j = 0; j < tileCount; j++)
    {
     // Each tile entry is a short that is skipped, an image file name and an int transform.
     dataIn.readShort();

     // file name
     String fileName = dataIn.readUTF();

     // extract tileset id from filename (digits before '.')
     StringBuffer imageIdDigits = new StringBuffer();
     // The image id is the run of characters before the first '.', so a name like "12.png" gives
     // 12 and a name without a dot uses the whole string; anything that is not a number throws
     // NumberFormatException, which ends the load.
     int k = 0;

     while ((k < fileName.length()) && (fileName.charAt(k) != '.'))
     {
      imageIdDigits.append(fileName.charAt(k));

      k++;
     }

     // The parsed id is later used as an index into tileImages.
     int imageId = Integer.parseInt(imageIdDigits.toString());

     // The transform is kept with the id; render draws a tile plainly when it is 0 and through
     // Scene.drawRegionAt otherwise.
     int transform = dataIn.readInt();

     // cache tile reference
     tileRefList.addElement(new TileRef(imageId, transform));
    }
   }

   // resolve tile refs into array
   tileRefs = new TileRef[tileRefList.size()];

   // Copies the list into an array so the layer blocks can look up refs by index.
   for (int idx = 0; idx < tileRefList.size(); idx++)
   {
    tileRefs[idx] = (TileRef)tileRefList.elementAt(idx);
   }
  }

  // map
  final String mapTag = dataIn.readUTF();

  // The map section holds the grid size, tile size, layer count and then the tagged blocks.
  if (mapTag.equalsIgnoreCase("map"))
  {
   // dimensions
   mapCols = dataIn.readInt();
   mapRows = dataIn.readInt();

   // tile size
   int tileW = dataIn.readByte();
   int tileH = dataIn.readByte();
   tileWidth = tileW;
   tileHeight = tileH;

   // pixel dimensions
   this.mapPixelWidth = (mapCols * tileW);
   this.mapPixelHeight = (mapRows * tileH);

   // layer count
   byte gridLayerCount = dataIn.readByte();

   // Two further bytes are read and not kept.
   dataIn.readByte();
   dataIn.readByte();

   // Prefilled with -1 so cells that no block writes keep a known value.
   this.tileLayer = new short[mapRows][mapCols];

   for (int j = 0; j < mapRows; j++)
   {
    for (int i2 = 0; i2 < mapCols; i2++)
    {
     this.tileLayer[j][i2] = -1;
    }
   }

   // Prefilled with -1, a value that is neither solid (1) nor floor (2), so cells not written by a
   // block count as open space in every check.
   this.collisionMap = new byte[mapRows][mapCols];

   for (int j = 0; j < mapRows; j++)
   {
    for (int i2 = 0; i2 < mapCols; i2++)
    {
     this.collisionMap[j][i2] = -1;
    }
   }

   // Counts the -5 blocks read so far: 1 back, 2 mid, 3 animated, 4 front, 5 overlay, 6 top; it
   // advances after each layer.
   byte placedLayerIndex = 1;

   // data stream — layer data + object data
   byte tagByte;

   // Reads block tags until a 0 byte: -6 is a full grid of shorts, -5 a placed tile layer, -4 the
   // object list.
   while ((tagByte = dataIn.readByte()) != 0)
   {
    if (tagByte == -6)
    {
     // With more than one grid layer the first grid block is tile indices and the second
     // collision; a single-layer map has only a collision grid.
     if (gridLayerCount > 1)
     {
      gridBlocksRead++;

      if (gridBlocksRead == 1)
      {
       // ground/terrain tiles as indices
       for (int j = 0; j < mapRows; j++)
       {
        for (int i2 = 0; i2 < mapCols; i2++)
        {
         this.tileLayer[j][i2] = dataIn.readShort();
        }
       }
      }
      else if (gridBlocksRead == 2)
      {
       // collision data
       for (int j = 0; j < mapRows; j++)
       {
        for (int i2 = 0; i2 < mapCols; i2++)
        {
         // Each value is stored as a short in the file and only its low byte is kept.
         this.collisionMap[j][i2] = (byte)dataIn.readShort();
        }
       }
      }
     }
     else
     {
      // single layer: collision data only
      for (int j = 0; j < mapRows; j++)
      {
       for (int i2 = 0; i2 < mapCols; i2++)
       {
        // Single-layer maps put their one grid straight into collisionMap.
        this.collisionMap[j][i2] = (byte)dataIn.readShort();
       }
      }
     }
    }
    else if (tagByte == -5)
    {
     // placed tile layers, one per placedLayerIndex value
     final int tileCount = dataIn.readInt();

     // Each placed-layer block is an int record count followed by records of x, y and a 1-based
     // tile id.
     if (placedLayerIndex == 1)
     {
      backLayer = new short[tileCount][];

      for (int tile = 0; tile < tileCount; tile++)
      {
       backLayer[tile] = new short[4];

       backLayer[tile][0] = dataIn.readShort();
       backLayer[tile][1] = dataIn.readShort();

       // read tile ref
       int tid = dataIn.readShort();
       // A tile id of 0 would read index -1 and throw, ending the load through the catch.
       TileRef ref = tileRefs[tid - 1];

       // The image id and transform are copied into the row here, so render works without
       // tileRefs, which is released after loading.
       backLayer[tile][2] = (short)ref.imageId;
       backLayer[tile][3] = (short)ref.transform;
      }

      placedLayerIndex++;
     }
     else if (placedLayerIndex == 2)
     {
      midLayer = new short[tileCount][];

      for (int tile = 0; tile < tileCount; tile++)
      {
       midLayer[tile] = new short[4];

       midLayer[tile][0] = dataIn.readShort();
       midLayer[tile][1] = dataIn.readShort();

       int tid = dataIn.readShort();
       TileRef ref = tileRefs[tid - 1];

       midLayer[tile][2] = (short)ref.imageId;
       midLayer[tile][3] = (short)ref.transform;
      }

      placedLayerIndex++;
     }
     else if (placedLayerIndex == 3)
     {
      animatedLayer = new short[tileCount][];

      for (int tile = 0; tile < tileCount; tile++)
      {
       animatedLayer[tile] = new short[4];

       animatedLayer[tile][0] = dataIn.readShort();
       animatedLayer[tile][1] = dataIn.readShort();

       int tid = dataIn.readShort();

       TileRef ref = tileRefs[tid - 1];

       animatedLayer[tile][2] = (short)ref.imageId;
       animatedLayer[tile][3] = (short)ref.transform;
      }

      placedLayerIndex++;
     }
     else if (placedLayerIndex == 4)
     {
      frontLayer = new short[tileCount][];

      for (int tile = 0; tile < tileCount; tile++)
      {
       frontLayer[tile] = new short[8];

       frontLayer[tile][0] = dataIn.readShort();
       frontLayer[tile][1] = dataIn.readShort();

       int tid = dataIn.readShort();

       TileRef ref = tileRefs[tid - 1];

       frontLayer[tile][2] = (short)ref.imageId;
       frontLayer[tile][3] = (short)ref.transform;
      }

      placedLayerIndex++;
     }
     else if (placedLayerIndex == 5)
     {
      overlayLayer = new short[tileCount][];

      for (int tile = 0; tile < tileCount; tile++)
      {
       overlayLayer[tile] = new short[4];

       overlayLayer[tile][0] = dataIn.readShort();
       overlayLayer[tile][1] = dataIn.readShort();

       int tid = dataIn.readShort();
       TileRef ref = tileRefs[tid - 1];

       overlayLayer[tile][2] = (short)ref.imageId;
       overlayLayer[tile][3] = (short)ref.transform;
      }

      placedLayerIndex++;
     }
     else if (placedLayerIndex == 6)
     {
      topLayer = new short[tileCount][];

      for (int tile = 0; tile < tileCount; tile++)
      {
       topLayer[tile] = new short[4];

       topLayer[tile][0] = dataIn.readShort();
       topLayer[tile][1] = dataIn.readShort();

       int tid = dataIn.readShort();
       TileRef ref = tileRefs[tid - 1];

       topLayer[tile][2] = (short)ref.imageId;
       topLayer[tile][3] = (short)ref.transform;
      }

      placedLayerIndex++;
     }
    }
    else if (tagByte == -4)
    {
     // One boolean before the object list is read and not kept.
     dataIn.readBoolean();
     // readObjectDefs consumes the whole object block; any parse failure in it propagates to the
     // catch below.
     this.objectDefs = readObjectDefs(dataIn);
    }
   }

   // Streams are closed only on a successful read; on an exception they are left to the catch
   // path.
   dataIn.close();
   in.close();
  }
 }
 catch (Exception ex)
 {
  // Any read or parse error lands here; fields filled before the failure keep their values and
  // loading does not resume.
  ex.printStackTrace();
 }

 // release resolved refs to free memory
 tileRefs = null;

 this.backBuffer = null;
 this.backGraphics = null;

 // A fresh screen-sized back buffer is made on every loadMap, replacing the previous one.
 this.backBuffer = Image.createImage(Constants.screenWidth, Constants.screenHeight);

 this.backBuffer.getWidth();
 this.backBuffer.getHeight();

 this.backGraphics = this.backBuffer.getGraphics();

 // Clears the new buffer to black so nothing is shown before the first render.
 this.backGraphics.setColor(0x000000);
 this.backGraphics.fillRect(0, 0, Constants.screenWidth, Constants.screenHeight);
 }

 /**
  * Builds one AnimatedTile per animatedLayer row, with a depth value for render's depth sort. For
  * transforms 0 to 3 the depth is the row's y plus the image height; for 4 to 7 it adds the image
  * width, matching render, which swaps width and height for those transforms. Example: y 200 with
  * a 32-pixel-tall image under transform 0 gives depth 232.
  */
 public final void buildAnimatedTiles()
 {
 // An empty layer still gets a zero-length array, because render adds animatedTiles.length into
 // the draw-list size.
 if (animatedLayer.length > 0)
 {
  this.animatedTiles = null;
  this.animatedTiles = new AnimatedTile[this.animatedLayer.length];

  // keeps its value across entries with an unknown transform
  short depthY = 0;

  for (int i = 0; i < this.animatedLayer.length; i++)
  {
   switch (animatedLayer[i][3])
   {
    case 0:
     depthY = (short)(animatedLayer[i][1]
     + (tileImages[animatedLayer[i][2]]).getHeight());
     break;

    case 1:
     depthY = (short)(animatedLayer[i][1]
     + (tileImages[animatedLayer[i][2]]).getHeight());
     break;

    case 2:
     depthY = (short)(animatedLayer[i][1]
     + (tileImages[animatedLayer[i][2]]).getHeight());
     break;

    case 3:
     depthY = (short)(animatedLayer[i][1]
     + (tileImages[animatedLayer[i][2]]).getHeight());
     break;

    case 4:
     depthY = (short)(animatedLayer[i][1]
     + (tileImages[animatedLayer[i][2]]).getWidth());
     break;

    case 5:
     depthY = (short)(animatedLayer[i][1]
     + (tileImages[animatedLayer[i][2]]).getWidth());
     break;

    case 6:
     depthY = (short)(animatedLayer[i][1]
     + (tileImages[animatedLayer[i][2]]).getWidth());
     break;

    case 7:
     depthY = (short)(animatedLayer[i][1]
     + (tileImages[animatedLayer[i][2]]).getWidth());
     break;

    default:
    break;
   }

   // Each AnimatedTile takes x, y, transform, the depth computed above and the image for the row's
   // id.
   this.animatedTiles[i] = new AnimatedTile(
    animatedLayer[i][0],
    animatedLayer[i][1],
    animatedLayer[i][3],
    depthY,
    tileImages[animatedLayer[i][2]]);
  }
 }
 else
 {
  this.animatedTiles = null;
  this.animatedTiles = new AnimatedTile[0];
 }
 }

 /**
  * Each object record is: index short, x, y, width, height, type byte, an int, then four
  * name/value string pairs. Only the values are kept. The first value must parse into a short, and
  * the other three into bytes.
  */
 private static ObjectDef[] readObjectDefs(DataInputStream in) throws IOException
 {
 int count;

 // The record count comes first; a negative count makes the array allocation throw.
 final ObjectDef[] results = new ObjectDef[count = in.readInt()];

 for (int i = 0; i < count; i++)
 {
  // object index
  in.readShort();

  // Position and size are read as shorts and passed on unchanged.
  short posX = in.readShort();
  short posY = in.readShort();
  short sizeX = in.readShort();
  short sizeY = in.readShort();

  // spawn type
  byte type = in.readByte();

  // An int after the type is read and not kept.
  in.readInt();

  // 1st property name (unused)
  in.readUTF();

  // 1st property
  String prop1 = in.readUTF();
  // 2nd property name (unused)
  in.readUTF();

  // 2nd property
  String prop2 = in.readUTF();
  // 3rd property name (unused)
  in.readUTF();

  // 3rd property
  String prop3 = in.readUTF();
  // 4th property name (unused)
  in.readUTF();

  // 4th property
  String prop4 = in.readUTF();

  // The numeric values are parsed as int and then narrowed, so "300" read as a byte becomes 44; a
  // non-numeric value throws NumberFormatException out of this method.
  short id = (short)Integer.parseInt(prop1);
  byte level = (byte)Integer.parseInt(prop2);
  byte param = (byte)Integer.parseInt(prop3);
  byte subParam = (byte)Integer.parseInt(prop4);

  // assign to object array
  results[i] = new ObjectDef(id,
    posX, posY, sizeX, sizeY,
    type,
    level, param, subParam);
 }

 return results;
 }

 /**
  * Applies an action code to the hero. paused is cleared first, even for codes with no case (19 to
  * 23 and anything else), which change nothing more. Most codes simply call setState; the special
  * cases are 1 and 15 (turn only while in state 24), 2 (stand up from 24, or leave platforms and
  * jump), and 24 (enter 24 from standing or walking, or drop down when already in it).
  */
 public final void dispatchAction(byte action, final Hero target)
 {
 target.paused = false;

 switch (action)
 {
 case 0:
  target.setState(action);
  break;

 case 1:
  // While in state 24 a left press only turns the hero to face left; it does not start walking.
  if (target.state == 24)
  {
   if (target.facing == Constants.FACE_RIGHT)
   {
    target.setFacing(Constants.FACE_LEFT);
   }
  }
  else
  {
   target.setState(action);
  }
  break;

 case 2:
  // Pressing 2 in state 24 stands the hero back up instead of jumping.
  if (target.state == 24)
  {
   target.setState((byte)0);
   break;
  }

  // Releases every platform before the jump, so none keeps carrying the hero; then falls into case
  // 18's setState.
  clearGroundFlags();
  // falls through

 case 18:
  target.setState(action);
  break;

 case 3:
  target.setState(action);
  break;

 case 4:
  target.setState(action);
  break;

 case 5:
  target.setState(action);
  break;

 case 6:
  target.setState(action);
  break;

 case 7:
  target.setState(action);
  break;

 case 8:
  target.setState(action);
  break;

 case 9:
  target.setState(action);
  break;

 case 10:
  target.setState(action);
  break;

 case 11:
  target.setState(action);
  break;

 case 12:
  target.setState(action);
  break;

 case 13:
  target.setState(action);
  break;

 case 14:
  target.setState(action);
  break;

 case 15:
  // Mirror of case 1: in state 24 a right press only turns the hero to face right.
  if (target.state == 24)
  {
   if (target.facing == Constants.FACE_LEFT)
   {
    target.setFacing(Constants.FACE_RIGHT);
   }
  }
  else
  {
   target.setState(action);
  }
  break;

 case 16:
  target.setState(action);
  break;

 case 17:
  target.setState(action);
  break;

 case 24:
  // Code 24 is entered only from standing (0) or walking left or right (1, 15); from other states
  // it is ignored.
  if (target.state == 0 || target.state == 1 || target.state == 15)
  {
   target.setState(action);
  }
  else if (target.state == 24)
  {
   // The drop itself works on the player field, not on target.
   if (player.state == 24)
   {
    final int px = player.x;
    // ny is the row just below the feet. Example: y 95 with 16-pixel tiles gives ny 6.
    final int ny = (player.y + 1) / tileHeight;
    // The foot span is 24 pixels centred on x. Example: x 100 with 16-pixel tiles gives left 88
    // and columns 5 to 7.
    final int left = px - 12;
    int nxStart = left / tileWidth;

    int nxEnd = (left + 24) / tileWidth;

    // Only the right end is clamped; a negative start column is skipped by the bounds test in the
    // loops.
    if (nxEnd > mapCols - 1)
    {
     nxEnd = mapCols - 1;
    }

    // A solid tile anywhere under the span cancels the drop through tiles; only a platform drop
    // can still happen then.
    boolean clear = true;

    for (int nx = nxStart; nx <= nxEnd; nx++)
    {
     // solid tile below blocks the drop
     if (nx >= 0 && nx < mapCols && ny >= 0 && ny < mapRows && collisionMap[ny][nx] == 1)
     {
      clear = false;
     }
    }

    if (clear)
    {
     for (int nx = nxStart; nx <= nxEnd; nx++)
     {
      // A column outside the map ends the method without any change.
      if (nx < 0 || nx >= mapCols || ny < 0 || ny >= mapRows)
      {
       return;
      }

      // drop through a one-way tile
      if (collisionMap[ny][nx] == 2)
      {
       // The hero's y moves to the bottom edge of row ny, below the one-way tile. Example: ny 6
       // with 16-pixel tiles gives y 112.
       player.y = ny * tileHeight + tileHeight;

       player.animState = 2;

       player.sprite.setSequence(player.animState);
       player.lastFrame = -1;

       // The middle frame of the jump sequence is the same frame the descent branches of
       // updateWorld use.
       player.sprite.setFrame(player.sprite.getFrameCount() / 2 - 1);

       player.paused = false;

       // Starting jumpStep at jumpStepCount - 1 with jumpPhase 1 starts the fall from the top of the arc
       // table, so the hero descends at once.
       player.jumpStep = player.jumpStepCount - 1;
       player.jumpPhase = 1;

       // State is set directly, not through setState, so the fall keeps the sequence and frame
       // chosen above.
       player.state = 2;

       return;
      }
     }
    }

    // onPlatform marks standing on a platform (see collideWithTiles). A hero on a platform drops by
    // one tile instead, and the sprite is moved at the same time.
    if (player.onPlatform)
    {
     player.onPlatform = false;

     // The hero moves down one full tile, below the platform's top.
     player.y += tileHeight;

     // The sprite follows at once because later box tests in the same frame read its position.
     player.sprite.setPosition(player.x - cameraX, player.y - cameraY);

     player.animState = 2;

     player.sprite.setSequence(player.animState);
     player.lastFrame = -1;

     player.sprite.setFrame(player.sprite.getFrameCount() / 2 - 1);

     player.paused = false;

     player.jumpStep = player.jumpStepCount - 1;
     player.jumpPhase = 1;

     player.state = 2;
    }
   }
  }
  break;

 case 25:
  target.setState(action);
  break;

 case 26:
  target.setState(action);
  break;

 case 27:
  target.setState(action);
  break;

 default:
  break;
 }
 }

 /**
  * Runs one frame. It advances the hero's current state, moves and prunes projectiles, handles
  * portals, NPC and merchant focus, chests, items, enemies, bosses and platforms, applies enemy
  * shot damage, regenerates MP, and renders into the back buffer. The order matters: focus and hit
  * tests each set the hero sprite's position first, because sprite boxes are in screen
  * coordinates.
  */
 public final void updateWorld()
 {
 frameCount++;

 Hero hero = this.player;

 // The labelled block lets the arc branches stop the whole state update at once, while still
 // reaching the jumpStep clamp.
 stateUpdate:
 {
 if (hero.visible)
 {
  switch (hero.state)
  {
  case 1:
  // Walking left (state 1) lasts only while key 4 is held. On release the hero stands, and if his
  // current position is blocked he is pushed back right by one step.
  if (hero.heldKey != 4)
  {
   dispatchAction((byte)0, hero);

   if (isBlocked(hero))
   { hero.x += Constants.STEP; }
   break;
  }

  // Steps left and undoes the step when blocked; landOnPlatforms lets a platform pick him up while
  // walking, and the camera follows.
  hero.x -= Constants.STEP;

  if (isBlocked(hero))
  { hero.x += Constants.STEP; }

  landOnPlatforms();
  clampCamera(hero.x, hero.y);
  break;

  // State 4 is the hurt reaction. When its animation ends, savedState decides where the hero goes
  // back to; until then only a hero hurt in the air keeps moving, along the arc code below.
  case 4:
  if (hero.sprite.isDone())
  {
   // Attack, skill, crouch and knockback states, and standing, all end the hurt reaction by
   // standing.
   if (hero.savedState == 10 || hero.savedState == 11 || hero.savedState == 12
   || hero.savedState == 27 || hero.savedState == 24 || hero.savedState == 0
   || hero.savedState == 6)
   {
    dispatchAction((byte)0, hero);
    break;
   }

   if (hero.savedState == 9)
   {
    // The combo attack (9) resumes only while key 5 is still held, on animation 10; otherwise the
    // hero stands.
    if (hero.heldKey == 5)
    {
     hero.animState = 10;

     hero.sprite.setSequence(hero.animState);
     hero.lastFrame = -1;

     hero.state = hero.savedState;
     break;
    }

    dispatchAction((byte)0, hero);
    break;
   }

   // Hurt during states 16 or 23: the hero goes back to prevState on the jump's middle frame, with
   // jumpStep at the top of the table.
   if ((hero.savedState == 16) || (hero.savedState == 23))
   {
    hero.animState = 2;

    hero.sprite.setSequence(hero.animState);
    hero.lastFrame = -1;

    hero.sprite.setFrame(hero.sprite.getFrameCount() / 2 - 1);

    hero.paused = false;

    hero.jumpStep = hero.jumpStepCount - 1;

    hero.state = hero.prevState;
    break;
   }

   // Walking states resume only if one of the four direction keys is still held; otherwise the
   // hero stands.
   if (hero.savedState == 1 || hero.savedState == 15
   || hero.savedState == 25 || hero.savedState == 26)
   {
    if (hero.heldKey == 4 || hero.heldKey == 6
    || hero.heldKey == 2 || hero.heldKey == 8)
    {
     dispatchAction(hero.savedState, hero);
     break;
    }

    dispatchAction((byte)0, hero);
    break;
   }

   // Airborne states resume on the middle frame with jumpStep at the top of the table; jumpPhase
   // is left as it was.
   if (hero.savedState == 2 || hero.savedState == 13 || hero.savedState == 14
   || hero.savedState == 20 || hero.savedState == 21 || hero.savedState == 22)
   {
    hero.animState = 2;

    hero.sprite.setSequence(hero.animState);
    hero.lastFrame = -1;

    hero.sprite.setFrame(hero.sprite.getFrameCount() / 2 - 1);

    hero.paused = false;

    hero.jumpStep = hero.jumpStepCount - 1;

    hero.state = hero.savedState;
   }
   break;
  }

  // While the hurt animation plays, only the airborne saved states move on; every other state
  // waits.
  if (hero.savedState != 2 && hero.savedState != 13 && hero.savedState != 14
  && hero.savedState != 20 && hero.savedState != 21 && hero.savedState != 22
  && hero.savedState != 16 && hero.savedState != 23)
  {
   break;
  }

  // A hero hurt in mid-air also sinks by STEP each frame, on top of the arc movement below.
  hero.y += Constants.STEP;

  // prevState picks the arc: 20 or 2 straight up and down, 21 or 13 towards the left, 22 or 14
  // towards the right. jumpPhase 0 is the rise and 1 the fall.
  if ((hero.prevState == 20) || (hero.prevState == 2))
  {
   // straight up/down
   if (hero.jumpPhase == 0)
   {
    // If the hurt animation ends during the rise, the hero returns to prevState on the middle
    // frame and the rest of the state update is skipped.
    if (hero.sprite.isDone())
    {
     hero.animState = 2;

     hero.sprite.setSequence(hero.animState);

     hero.sprite.setFrame(hero.sprite.getFrameCount() / 2 - 1);

     hero.paused = false;
     hero.jumpPhase = 0;

     hero.state = hero.prevState;
     break stateUpdate;
    }

    // jumpYSteps is indexed by jumpStep, so jumpStep must stay below the table length. It is clamped
    // to at least 0 after the switch.
    if (hero.jumpStep < hero.jumpStepCount)
    {
     hero.y -= Hero.jumpYSteps[hero.jumpStep];

     // A ceiling hit undoes the rise. hitsCeiling also sets jumpPhase to 1 and jumpStep to jumpStepCount -
     // 2, which starts the descent.
     if (hitsCeiling())
     { hero.y += Hero.jumpYSteps[hero.jumpStep]; }

     clampCamera(hero.x, hero.y);

     // The rise walks the table upward. Example: with jumpStepCount 6, steps 0 to 5 are used, then
     // the else branch sets jumpStep back to 5 and switches to the fall.
     hero.jumpStep++;
    }
    else
    {
     hero.paused = false;
     hero.jumpStep--;

     hero.jumpPhase = 1;
    }
   }
   else
   {
    // Ending during the fall shows the last frame of the sequence instead of the middle one.
    if (hero.sprite.isDone())
    {
     hero.animState = 2;

     hero.sprite.setSequence(hero.animState);

     hero.sprite.setFrame(hero.sprite.getFrameCount() - 1);

     hero.paused = false;
     hero.jumpPhase = 1;

     hero.state = hero.prevState;
     break stateUpdate;
    }

    // The fall walks the same table back down, so the descent mirrors the rise.
    if (hero.jumpStep > 0)
    {
     hero.y += Hero.jumpYSteps[hero.jumpStep];

     // collideWithTiles may land the hero here and change his state before the camera is moved.
     collideWithTiles();
     clampCamera(hero.x, hero.y);

     hero.jumpStep--;
    }
    else
    {
     // Once the table has been used up, the fall keeps going at jumpYSteps[0] per frame until
     // collideWithTiles lands the hero.
     hero.y += Hero.jumpYSteps[0];

     collideWithTiles();
     clampCamera(hero.x, hero.y);
    }
   }
  }
  else if ((hero.prevState == 21) || (hero.prevState == 13))
  {
   // towards the left
   if (hero.jumpPhase == 0)
   {
    if (hero.sprite.isDone())
    {
     hero.animState = 2;

     hero.sprite.setSequence(hero.animState);

     hero.sprite.setFrame(hero.sprite.getFrameCount() / 2 - 1);

     hero.paused = false;
     hero.jumpPhase = 0;

     hero.state = hero.prevState;
     break stateUpdate;
    }

    if (hero.jumpStep < hero.jumpStepCount)
    {
     hero.y -= Hero.jumpYSteps[hero.jumpStep];

     if (hitsCeiling())
     { hero.y += Hero.jumpYSteps[hero.jumpStep]; }

     // The sideways arcs also use jumpXSteps for horizontal travel. A wall (hitsWall) undoes only the
     // horizontal part, so the hero slides down the wall.
     hero.x -= Hero.jumpXSteps[hero.jumpStep];

     if (hitsWall())
     { hero.x += Hero.jumpXSteps[hero.jumpStep]; }

     clampCamera(hero.x, hero.y);

     hero.jumpStep++;
    }
    else
    {
     hero.paused = false;
     hero.jumpStep--;

     hero.jumpPhase = 1;
    }
   }
   else
   {
    if (hero.sprite.isDone())
    {
     hero.animState = 2;

     hero.sprite.setSequence(hero.animState);

     hero.sprite.setFrame(hero.sprite.getFrameCount() - 1);

     hero.paused = false;
     hero.jumpPhase = 1;

     hero.state = hero.prevState;
     break stateUpdate;
    }

    if (hero.jumpStep > 0)
    {
     hero.y += Hero.jumpYSteps[hero.jumpStep];

     // The sideways fall also runs the ceiling test, undoing the vertical step when the head box
     // is blocked.
     if (hitsCeiling())
     { hero.y -= Hero.jumpYSteps[hero.jumpStep]; }

     hero.x -= Hero.jumpXSteps[hero.jumpStep];

     if (hitsWall())
     { hero.x += Hero.jumpXSteps[hero.jumpStep]; }

     collideWithTiles();
     clampCamera(hero.x, hero.y);

     hero.jumpStep--;
    }
    else
    {
     hero.y += Hero.jumpYSteps[0];

     if (hitsCeiling())
     { hero.y -= Hero.jumpYSteps[0]; }

     // The horizontal part is undone on its own when hitsWall reports contact, so a wall stops
     // only sideways travel.
     hero.x -= Hero.jumpXSteps[0];

     if (hitsWall())
     { hero.x += Hero.jumpXSteps[0]; }

     collideWithTiles();
     clampCamera(hero.x, hero.y);
    }
   }
  }
  else if ((hero.prevState == 22) || (hero.prevState == 14))
  {
   // towards the right
   if (hero.jumpPhase == 0)
   {
    // Mirror of the leftward arc with the horizontal steps added instead of subtracted.
    if (hero.sprite.isDone())
    {
     hero.animState = 2;

     hero.sprite.setSequence(hero.animState);

     hero.sprite.setFrame(hero.sprite.getFrameCount() / 2 - 1);

     hero.paused = false;
     hero.jumpPhase = 0;

     hero.state = hero.prevState;
     break stateUpdate;
    }

    if (hero.jumpStep < hero.jumpStepCount)
    {
     hero.y -= Hero.jumpYSteps[hero.jumpStep];

     if (hitsCeiling())
     { hero.y += Hero.jumpYSteps[hero.jumpStep]; }

     hero.x += Hero.jumpXSteps[hero.jumpStep];

     if (hitsWall())
     { hero.x -= Hero.jumpXSteps[hero.jumpStep]; }

     clampCamera(hero.x, hero.y);

     hero.jumpStep++;
    }
    else
    {
     hero.paused = false;
     hero.jumpStep--;

     hero.jumpPhase = 1;
    }
   }
   else
   {
    if (hero.sprite.isDone())
    {
     hero.animState = 2;

     hero.sprite.setSequence(hero.animState);

     hero.sprite.setFrame(hero.sprite.getFrameCount() - 1);

     hero.paused = false;
     hero.jumpPhase = 1;

     hero.state = hero.prevState;
     break stateUpdate;
    }

    if (hero.jumpStep > 0)
    {
     hero.y += Hero.jumpYSteps[hero.jumpStep];

     if (hitsCeiling())
     { hero.y -= Hero.jumpYSteps[hero.jumpStep]; }

     hero.x += Hero.jumpXSteps[hero.jumpStep];

     if (hitsWall())
     { hero.x -= Hero.jumpXSteps[hero.jumpStep]; }

     collideWithTiles();
     clampCamera(hero.x, hero.y);

     hero.jumpStep--;
    }
    else
    {
     hero.y += Hero.jumpYSteps[0];

     if (hitsCeiling())
     { hero.y -= Hero.jumpYSteps[0]; }

     hero.x += Hero.jumpXSteps[0];

     if (hitsWall())
     { hero.x -= Hero.jumpXSteps[0]; }

     collideWithTiles();
     clampCamera(hero.x, hero.y);
    }
   }
  }
  break;

  case 6:
  // State 6 is a knockback: the hero slides 3 × STEP per frame in pushDirection, is clamped to
  // bodyWidth from the map edge, and the slide is undone when blocked. Enemies and bosses with
  // behaviour 4 set pushDirection before sending action 6.
  if (hero.pushDirection == Constants.FACE_LEFT)
  {
   hero.x -= Constants.STEP * 3;

   if (hero.x < hero.bodyWidth)
   {
    hero.x = hero.bodyWidth;
   }

   if (isBlocked(hero))
   { hero.x += Constants.STEP * 3; }
  }
  else if (hero.pushDirection == Constants.FACE_RIGHT)
  {
   hero.x += Constants.STEP * 3;

   if (hero.x > this.mapPixelWidth - hero.bodyWidth)
   {
    hero.x = this.mapPixelWidth - hero.bodyWidth;
   }

   if (isBlocked(hero))
   { hero.x -= Constants.STEP * 3; }
  }

  this.clampCamera(hero.x, hero.y);

  // The knockback lasts exactly as long as its animation, then the hero stands.
  if (hero.sprite.isDone())
  {
   dispatchAction((byte)0, hero);
  }
  break;

  case 7:
  if (hero.sprite.isDone())
  {
   hero.paused = true;

   // Action 7 is terminal here. When its animation ends the hero is locked and the stage is moved
   // to state 99 once; the guard stops setBossState from being called again on later frames.
   if (Scene.game.menuScreen.state != 99)
   {
    Scene.game.menuScreen.enter(Scene.game.menuScreen.state, (byte)99);
   }
  }
  break;

  case 9:
  {
   // comboWindow counts down every frame of the basic attack; while it is above 0 a finished
   // animation moves on to the next combo animation instead of standing.
   if (hero.comboWindow > 0)
   {
    hero.comboWindow--;
   }

   // With key 5 released, the combo continues only inside the window; with it held, every finished
   // animation continues the combo.
   if (hero.heldKey != 5)
   {
    if (hero.sprite.isDone())
    {
     if (hero.comboWindow > 0)
     {
      hero.updateAnimation();
     }
     else
     {
      dispatchAction((byte)0, hero);
     }
    }
   }
   else if (hero.sprite.isDone())
   {
    hero.updateAnimation();
   }

   // A normal attack: damage comes from the hero's attack box, and hitTargets is refilled.
   attackAll((byte)-1);

   // A second box on the current frame is treated as the attacking frames, during which the hero
   // lunges.
   int boxCount = hero.sprite.getBoxCount();

   if (hero.animState != 10 && hero.animState != 11)
   {
    // Animation 12 lunges 5 pixels per frame; animations 10 and 11 creep 1 pixel. Each move is
    // undone when blocked.
    if (hero.animState == 12 && boxCount > 1)
    {
     if (hero.facing == Constants.FACE_LEFT)
     {
      hero.x -= 5;

      if (isBlocked(hero))
      { hero.x += 5; }
     }
     else if (hero.facing == Constants.FACE_RIGHT)
     {
      hero.x += 5;

      if (isBlocked(hero))
      { hero.x -= 5; }
     }
    }
   }
   else if (boxCount > 1)
   {
    if (hero.facing == Constants.FACE_LEFT)
    {
     hero.x--;

     if (isBlocked(hero))
     { hero.x++; }
    }
    else if (hero.facing == Constants.FACE_RIGHT)
    {
     hero.x++;

     if (isBlocked(hero))
     { hero.x--; }
    }
   }

   clampCamera(hero.x, hero.y);

   // hitTargets holds the survivors of this frame's attackAll call.
   if (hitTargets.size() > 0)
   {
    for (int i = 0; i < hitTargets.size(); i++)
    {
     final Actor actor = (Actor)hitTargets.elementAt(i);

     // The frame also sets how each struck actor reacts: hitReaction 1 for frames 10 and 11, hitReaction 2
     // for frame 12.
     if (hero.animState != 10 && hero.animState != 11)
     {
      if (hero.animState == 12)
      {
       actor.hitReaction = 2;
      }
     }
     else
     {
      actor.hitReaction = 1;
     }
    }
   }
  }
  break;

  case 10:
  {
   // Skill slot 0. The hero lunges 10 pixels per frame only on frames 8 to 10, and every survivor
   // gets hitReaction 3, the strong knockback in updateEnemy.
   attackAll((byte)0);

   // Finishing a skill also clears the screen effect and the shake so they do not outlast it.
   if (hero.sprite.isDone())
   {
    screenEffect = 0;
    shakeOffset = 0;
    shakeCount = 0;
    dispatchAction((byte)0, hero);
   }

   if ((hero.sprite.getFrame() > 7) && (hero.sprite.getFrame() < 11))
   {
    if (hero.facing == Constants.FACE_LEFT)
    {
     hero.x -= 10;

     if (isBlocked(hero))
     { hero.x += 10; }
    }
    else if (hero.facing == Constants.FACE_RIGHT)
    {
     hero.x += 10;

     if (isBlocked(hero))
     { hero.x -= 10; }
    }
   }

   clampCamera(hero.x, hero.y);

   if (hitTargets.size() > 0)
   {
    for (int i = 0; i < hitTargets.size(); i++)
    {
     final Actor actor = (Actor)hitTargets.elementAt(i);

     actor.hitReaction = 3;
    }
   }
  }
  break;

  case 11:
  {
   // Skill slot 1. The hero dashes 15 pixels per frame for the whole animation, undone when
   // blocked, and survivors get hitReaction 0, which updateEnemy's knockback does not move.
   attackAll((byte)1);

   if (hero.sprite.isDone())
   {
    screenEffect = 0;
    shakeOffset = 0;
    shakeCount = 0;
    dispatchAction((byte)0, hero);
   }

   if (hero.facing == Constants.FACE_LEFT)
   {
    hero.x -= 15;

    if (isBlocked(hero))
    { hero.x += 15; }
   }
   else if (hero.facing == Constants.FACE_RIGHT)
   {
    hero.x += 15;

    if (isBlocked(hero))
    { hero.x -= 15; }
   }

   clampCamera(hero.x, hero.y);

   if (hitTargets.size() > 0)
   {
    for (int i = 0; i < hitTargets.size(); i++)
    {
     final Actor actor = (Actor)hitTargets.elementAt(i);

     actor.hitReaction = 0;
    }
   }
  }
  break;

  case 12:
  // Skill slot 2: no movement and no hitReaction change.
  attackAll((byte)2);

  if (hero.sprite.isDone())
  {
   screenEffect = 0;
   shakeOffset = 0;
   shakeCount = 0;
   dispatchAction((byte)0, hero);
  }
  break;

  case 15:
  // Walking right (state 15) mirrors walking left: it lasts while key 6 is held and pushes back
  // left on release if blocked.
  if (hero.heldKey != 6)
  {
   dispatchAction((byte)0, hero);

   if (isBlocked(hero))
   { hero.x -= Constants.STEP; }
   break;
  }

  hero.x += Constants.STEP;

  if (isBlocked(hero))
  { hero.x -= Constants.STEP; }

  landOnPlatforms();
  clampCamera(hero.x, hero.y);
  break;

  case 25:
  // Walking up (state 25) lasts while key 2 is held; up and down steps use the same blocked test
  // as sideways ones.
  if (hero.heldKey != 2)
  {
   dispatchAction((byte)0, hero);

   if (isBlocked(hero))
   { hero.y += Constants.STEP; }
   break;
  }

  hero.y -= Constants.STEP;

  if (isBlocked(hero))
  { hero.y += Constants.STEP; }

  landOnPlatforms();
  clampCamera(hero.x, hero.y);
  break;

  case 26:
  // Walking down (state 26) lasts while key 8 is held.
  if (hero.heldKey != 8)
  {
   dispatchAction((byte)0, hero);

   if (isBlocked(hero))
   { hero.y -= Constants.STEP; }
   break;
  }

  hero.y += Constants.STEP;

  if (isBlocked(hero))
  { hero.y -= Constants.STEP; }

  landOnPlatforms();
  clampCamera(hero.x, hero.y);
  break;

  case 27:
  // Action 27 is skill slot 3, the slot Hero.canUseSkill and setState(27) use.
  attackAll((byte)3);

  if (hero.sprite.isDone())
  {
   screenEffect = 0;
   shakeOffset = 0;
   shakeCount = 0;
   dispatchAction((byte)0, hero);
  }
  break;

  default:
  break;
  }
 }

 // The arc branches can decrement jumpStep below 0. Clamping keeps the next jumpYSteps lookup in
 // range.
 if (hero.jumpStep < 0)
 {
  hero.jumpStep = 0;
 }
 }

 if (this.heroShots.size() > 0)
 {
  for (int i = 0; i < this.heroShots.size(); i++)
  {
   final Projectile hit = (Projectile)this.heroShots.elementAt(i);

   // Each shot moves itself before the view test.
   hit.update();

   // Active hit effects are dropped once their point leaves the 240×320 view. `i--` revisits the
   // index that shifted down after the removal.
   if (((hit.x - cameraX) < 0)
   || ((hit.x - cameraX) > Constants.screenWidth)
   || ((hit.y - cameraY) < 0)
   || ((hit.y - cameraY) > Constants.screenHeight))
   {
    this.heroShots.removeElementAt(i);

    i--;
   }
  }
 }

 // Expired hits do not move; they stay until their animation finishes.
 if (this.expiredHits.size() > 0)
 {
  for (int i = 0; i < this.expiredHits.size(); i++)
  {
   final Projectile item = (Projectile)this.expiredHits.elementAt(i);

   if (item.sprite.isDone())
   {
    this.expiredHits.removeElementAt(i);

    i--;
   }
  }
 }

 // Enemy shots are kept while within 40 pixels outside the view, measured in screen coordinates: x
 // from -40 to 280 and y from -40 to 360.
 if (this.enemyShots.size() > 0)
 {
  for (int i = 0; i < this.enemyShots.size(); i++)
  {
   final Projectile shot = (Projectile)this.enemyShots.elementAt(i);

   shot.update();

   if (((shot.x - cameraX) < -40)
   || ((shot.x - cameraX) > 280)
   || ((shot.y - cameraY) < -40)
   || ((shot.y - cameraY) > 360))
   {
    this.enemyShots.removeElementAt(i);

    i--;
   }
  }
 }

 // Skill shots are not moved here; they disappear only when their animation ends.
 if (this.enemySkillShots.size() > 0)
 {
  for (int i = 0; i < this.enemySkillShots.size(); i++)
  {
   final Projectile eshot = (Projectile)this.enemySkillShots.elementAt(i);

   if (eshot.sprite.isDone())
   {
    this.enemySkillShots.removeElementAt(i);

    i--;
   }
  }
 }

 // Portals are edge triggered: active turns false once the hero touches a portal, and true again
 // on a frame when he does not, so standing on one warps only once. A touching portal also ends
 // the loop for this frame.
 if (this.portals.size() > 0)
 {
  for (int i = 0; i < this.portals.size(); i++)
  {
   final Portal portal = (Portal)this.portals.elementAt(i);

   if (isOverlapping(portal.left, portal.top,
    portal.width, portal.height,
    cameraX, cameraY,
    Constants.screenWidth, Constants.screenHeight))
   {
    // The hero sprite is placed first because sprite boxes are read in screen coordinates.
    player.sprite.setPosition(player.x - cameraX,
      player.y - cameraY);

    final int[] playerFrame = player.sprite.getBox(0);
    final int[] portalBox = portal.sprite.getBox(0);

    boolean overlap = false;

    // A frame without box 0 on either sprite never triggers the portal.
    if ((playerFrame != null)
    && (portalBox != null))
    {
     if (Collision.intersects(playerFrame, portalBox))
     {
      overlap = true;
     }
    }

    if (overlap)
    {
     // A dead hero does not warp, but the portal is still disarmed below.
     if (player.hp > 0)
     {
      if (portal.active)
      {
       boolean warpBlocked = false;

       // altUnlockStep takes precedence: once the story step reaches it, the alternate map is
       // used. Otherwise requiredStep gates the warp. Example: requiredStep 5 with stepIndex 3
       // shows the portal's first message and keeps the hero on this map.
       if (portal.altUnlockStep >= 0 && Scene.mainScript.stepIndex >= portal.altUnlockStep)
       {
        Scene.mapId = portal.altTargetMapId;
       }
       else if (portal.requiredStep >= 0)
       {
        if (Scene.mainScript.stepIndex < portal.requiredStep)
        {
         // Two text pages are allocated and the message goes on page 1 before stage state 19 is
         // entered.
         Scene.game.menuScreen.allocateTextPages(2);

         Scene.game.menuScreen.setTextPage(portal.messages[0], 1, 240);

         Scene.game.menuScreen.enter(Scene.game.menuScreen.state, (byte)19);

         warpBlocked = true;
        }
        else
        {
         Scene.mapId = portal.targetMapId;
        }
       }
       else
       {
        Scene.mapId = portal.targetMapId;
       }

       if (!warpBlocked)
       {
        // The entry position, side, music and parallax sprites for the next map are stored in
        // Scene before the switch to the loading screen.
        Scene.entryX = portal.targetX;
        Scene.entryY = portal.targetY;
        Scene.entrySide = portal.entryFacing;
        Scene.nextMusicId = portal.musicId;
        Scene.backgroundSpriteId = portal.backgroundId;
        Scene.foregroundSpriteId = portal.foregroundId;

        Scene.game.loadingScene.switchScreen(Scene.game.menuScreen, (byte)3, (byte)0);
       }
      }

      portal.active = false;
      break;
     }
    }
    else
    {
     portal.active = true;
    }
   }
  }
 }

 // An NPC that turned inactive loses focus before the loop, so a new one can take it this frame.
 if ((this.focusedNpc != null)
 && (this.focusedNpc.active == false))
 {
  this.focusedNpc = null;
 }

 if (this.npcs.size() > 0)
 {
  for (int i = 0; i < this.npcs.size(); i++)
  {
   final Hazard npc = (Hazard)this.npcs.elementAt(i);

   // Only active NPCs whose area overlaps the view move, take focus or show prompts.
   if (npc.active && isOverlapping(npc.areaX, npc.areaY,
   npc.areaW, npc.areaH,
   cameraX, cameraY,
   Constants.screenWidth, Constants.screenHeight))
   {
    // Only NPCs with moveMode above 1 patrol between minX and maxX. They reverse at each end
    // and flip between frames 0 and 1.
    if ((npc.moveMode > 1)
    && (npc.moveMode > 1)
    && (npc.moving))
    {
     // The patrol reverses only when at or past an end while still heading towards it; it also
     // switches to sequence 1 when turning right and to 0 when turning left.
     if (npc.posX <= npc.minX
     && npc.facing == Constants.FACE_LEFT
     ) {
     npc.sprite.setSequence(1);

     npc.facing = Constants.FACE_RIGHT;
     } else if (npc.posX >= npc.maxX && npc.facing == Constants.FACE_RIGHT) {
      npc.sprite.setSequence(0);

      npc.facing = Constants.FACE_LEFT;
     }

     if (npc.facing == Constants.FACE_LEFT) {
       // Each step is SPEED pixels, clamped to minX or maxX so the NPC never passes an end.
       npc.posX -= Constants.SPEED;

       if (npc.posX < npc.minX) {
         npc.posX = npc.minX;
       }
     } else if (npc.facing == Constants.FACE_RIGHT) {
       npc.posX += Constants.SPEED;

       if (npc.posX > npc.maxX) {
         npc.posX = npc.maxX;
       }
     }
    }

    player.sprite.setPosition(player.x - cameraX,
      player.y - cameraY);

    // The hero box is frameWidth wide, centred on the sprite x and standing on the sprite y, with
    // the sprite anchored at the feet.
    int[] playerFrame = new int[4];
    playerFrame[0] = player.sprite.getX() - player.frameWidth / 2;
    playerFrame[1] = player.sprite.getY() - player.frameHeight;
    playerFrame[2] = player.frameWidth;
    playerFrame[3] = player.frameHeight;

    int[] npcBox = new int[4];
    // The NPC box is built the same way from boxWidth and boxHeight.
    npcBox[0] = npc.sprite.getX() - (npc.boxWidth) / 2;
    npcBox[1] = npc.sprite.getY() - npc.boxHeight;
    npcBox[2] = npc.boxWidth;
    npcBox[3] = npc.boxHeight;

    boolean overlap = Collision.intersects(npcBox, playerFrame);

    if ((overlap) && (this.player.visible))
    {
     // NPCs and merchants exclude each other as focus: an NPC is taken only while no merchant is
     // focused, and only while stage state is 0. Otherwise a prompt that is already showing (frame
     // 0) is hidden again (-1).
     if (((Scene.game.menuScreen.state) == 0)
     && (this.focusedMerchant == null))
     {
      if (this.focusedNpc == null)
      {
       this.focusedNpc = npc;

       // NPC id 14 takes focus but never shows a prompt; other NPCs show prompt frame 0 only if it
       // was hidden (-1).
       if ((npc.id != 14)
       && (npc.promptFrame == -1))
       {
        npc.promptFrame = 0;
        npc.promptSprite.setFrame(npc.promptFrame);
       }
      }
      else if (this.focusedNpc.active == false)
      {
       this.focusedNpc = npc;

       if ((npc.id != 14)
       && (npc.promptFrame == -1))
       {
        npc.promptFrame = 0;
        npc.promptSprite.setFrame(npc.promptFrame);
       }
      }
     }
     else if (npc.promptFrame == 0)
     {
      npc.promptFrame = -1;
     }
    }
    else
    {
     // Leaving the NPC drops its focus and hides its prompt.
     if (this.focusedNpc == npc)
     {
      this.focusedNpc = null;
     }

     if (npc.promptFrame == 0)
     {
      npc.promptFrame = -1;
     }
    }
   }
  }
 }

 // Same rule as for NPCs: an inactive merchant loses focus before the loop.
 if ((this.focusedMerchant != null)
 && (this.focusedMerchant.active == false))
 {
  this.focusedMerchant = null;
 }

 if (this.merchants.size() > 0)
 {
  for (int i = 0; i < this.merchants.size(); i++)
  {
   final Mover merchant = (Mover)this.merchants.elementAt(i);

   if (merchant.active && isOverlapping(merchant.areaX, merchant.areaY,
   merchant.areaW, merchant.areaH, cameraX, cameraY,
   Constants.screenWidth, Constants.screenHeight))
   {
    this.player.sprite.setPosition(this.player.x - cameraX,
      this.player.y - cameraY);

    int[] playerFrame = new int[4];
    playerFrame[0] = this.player.sprite.getX() - player.frameWidth / 2;
    playerFrame[1] = this.player.sprite.getY() - player.frameHeight;
    playerFrame[2] = player.frameWidth;
    playerFrame[3] = player.frameHeight;

    int[] merchantBox = new int[4];
    // The merchant's hitBox is in map coordinates, so the camera is subtracted to match the hero's
    // screen box.
    merchantBox[0] = merchant.hitBox[0] - cameraX;
    merchantBox[1] = merchant.hitBox[1] - cameraY;
    merchantBox[2] = merchant.hitBox[2];
    merchantBox[3] = merchant.hitBox[3];

    boolean overlap = Collision.intersects(merchantBox,
     playerFrame);

    if (overlap && (this.player.visible))
    {
     if (((Scene.game.menuScreen.state) == 0)
     && (this.focusedNpc == null))
     {
      // A merchant is focused on every frame of contact while no NPC is focused and stage state is
      // 0.
      this.focusedMerchant = merchant;

      if (merchant.promptFrame == -1)
      {
       merchant.promptFrame = 0;
       merchant.promptSprite.setFrame(merchant.promptFrame);
      }
     }
     else if (merchant.promptFrame == 0)
     {
      merchant.promptFrame = -1;
     }
    }
    else {
     // Moving off the merchant drops its focus and hides its prompt.
     if (this.focusedMerchant == merchant) {
      this.focusedMerchant = null;
     }

     if (merchant.promptFrame == 0)
     {
      merchant.promptFrame = -1;
     }
    }
   }
  }
 }

 Pickup nearChest = null;

 // Opened chests are skipped; the first in-view unopened chest the hero touches wins and ends the
 // search.
 for (int pickupIndex = 0;
  (this.chests.size() > 0)
  && (pickupIndex < this.chests.size());
  pickupIndex++)
 {
  final Pickup chest = (Pickup)this.chests.elementAt(pickupIndex);

  if (chest.opened == false)
  {
   if (isOverlapping(chest.areaX,
    chest.areaY, chest.areaW,
    chest.areaH, cameraX, cameraY,
    Constants.screenWidth, Constants.screenHeight) == false) { continue; }

   player.sprite.setPosition(player.x -
    cameraX, player.y - cameraY);

   int[] playerFrame = player.sprite.getBox(0);
   int[] chestBox = new int[4];
   // Unlike the NPC box, the chest box is centred on the sprite in both x and y.
   chestBox[0] = chest.sprite.getX()
    - (chest.boxWidth / 2);

   chestBox[1] = chest.sprite.getY()
    - (chest.boxHeight / 2);

   chestBox[2] = chest.boxWidth;
   chestBox[3] = chest.boxHeight;

   boolean overlap = Collision.intersects(chestBox,
     playerFrame);

   if (overlap)
   {
    nearChest = chest;
    break;
   }
  }
 }

 this.focusedChest = nearChest;

 if (this.items.size() > 0)
 {
  for (int i = 0; i < this.items.size(); i++)
  {
   // Items update themselves with the world and the hero sprite, but only while their area
   // overlaps the view.
   final Item2 vItem = (Item2)this.items.elementAt(i);

   if (isOverlapping(vItem.areaX, vItem.areaY, vItem.areaW, vItem.areaH, cameraX,
   cameraY, Constants.screenWidth, Constants.screenHeight))
   {
    vItem.update(this, this.player.sprite);
   }
  }
 }

 // Only living enemies whose watch area is in view can become engaged. Once engaged, an enemy
 // stays engaged until it respawns and acts even after its area leaves the view.
 if (this.enemies.size() > 0)
 {
  for (int i = 0; i < this.enemies.size(); i++)
  {
   final Enemy enemy = (Enemy)this.enemies.elementAt(i);

   if (enemy.dead == false)
   {
    if (isOverlapping(enemy.areaX,
    enemy.areaY, enemy.areaW, enemy.areaH,
    cameraX, cameraY,
    Constants.screenWidth, Constants.screenHeight))
    {
     // player box against the enemy's watch area, or close enough
     int[] playerBox = new int[4];
     // The hero box is 24 × 16 pixels directly above his feet, in screen coordinates.
     playerBox[0] = player.x - 12 - cameraX;
     playerBox[1] = player.y - 16 - cameraY;
     playerBox[2] = 24;
     playerBox[3] = 16;

     int[] areaBox = new int[4];
     areaBox[0] = enemy.areaX - cameraX;
     areaBox[1] = enemy.areaY - cameraY;
     areaBox[2] = enemy.areaW;
     areaBox[3] = enemy.areaH;

     int playerCenterX = playerBox[0] + playerBox[2] / 2;
     int playerCenterY = playerBox[1] + playerBox[3] / 2;
     int areaCenterX = areaBox[0] + areaBox[2] / 2;
     int areaCenterY = areaBox[1] + areaBox[3] / 2;

     // An enemy engages if this box overlaps its watch area, or if it is within 120 pixels
     // horizontally or within AGGRO_RANGE vertically; either axis is enough. The overlap test
     // compares centre distances with half the summed sizes, inclusive, so touching edges count.
     if ((Math.abs(playerCenterX - areaCenterX) <= (playerBox[2] + areaBox[2]) / 2
     && Math.abs(playerCenterY - areaCenterY) <= (playerBox[3] + areaBox[3]) / 2)
     || Math.abs(player.x - enemy.x) < 120
     || Math.abs(player.y - enemy.y) < Constants.AGGRO_RANGE)
     {
      enemy.engaged = true;
     }

     // An enemy that has not engaged runs its passive behaviour instead.
     if (enemy.engaged == false) { enemy.updatePassive(this); }
    }

    if (enemy.engaged)
    {
     // While the hero is dying (state 7), engaged enemies act passively instead of attacking.
     if (player.state != 7)
     {
      updateEnemy(enemy, this.player.sprite);
     }
     else
     {
      enemy.updatePassive(this);
     }
    }
   }
   else if (System.currentTimeMillis() - enemy.deathTime
    >= Constants.RESPAWN_MS && !Scene.mapCleared)
   {
    enemy.setState((byte)0);
    enemy.idleCount = 5;

    enemy.dead = false;
    enemy.engaged = false;

    enemy.respawn();
   }
  }
 }

 if (this.bosses.size() > 0)
 {
  for (int i = 0; i < this.bosses.size(); i++)
  {
   final Boss boss = (Boss)this.bosses.elementAt(i);

   if (boss.defeated == false)
   {
    // A boss starts chasing once its rectangle overlaps the view; the flag is never cleared here.
    if (isOverlapping(boss.x, boss.y, boss.width, boss.height, cameraX,
    cameraY, Constants.screenWidth, Constants.screenHeight))
    {
     boss.chasing = true;
    }

    // Chasing bosses act only while the hero is not dying.
    if (boss.chasing && player.state != 7)
    { updateBoss(boss, this.player.sprite); }
   }
  }
 }

 if (this.platforms.size() > 0)
 {
  for (int i = 0; i < this.platforms.size(); i++)
  {
   final MovingPlatform platform = (MovingPlatform)this.platforms.elementAt(i);

   // Platforms move only while in view.
   if (isOverlapping(platform.x, platform.y, platform.width, platform.height, cameraX,
   cameraY, Constants.screenWidth, Constants.screenHeight))
   {
    platform.update(this.player, this);
   }
  }
 }

 // A hero in knockback (6), dying (7) or using skill 3 (27) takes no shot damage this frame.
 if ((Scene.game.menuScreen.world.player.state != 6)
 && (Scene.game.menuScreen.world.player.state != 7)
 && (Scene.game.menuScreen.world.player.state != 27))
 {
  if (this.enemyShots.size() > 0)
  {
   int i = 0;

   // Index advances only when no hit occurs, because a hitting shot is removed and the next
   // element shifts into slot i. A hit that kills the hero (state 7) ends the loop: a dying hero
   // takes no shot damage, and the shots behind it are let be.
   while ((i < this.enemyShots.size()) && (this.player.state != 7))
   {
    final Projectile shot = (Projectile)this.enemyShots.elementAt(i);

    if (shot.sprite.collides(this.player.sprite, 0, 0))
    {
     // A hit starts the hurt reaction unless the hero is already in it, then deals the shot's
     // stored damage.
     if (this.player.state != 4)
     {
      this.dispatchAction(((byte)4), this.player);
     }
     this.player.applyDamage(shot.damage, shot.critical);
     this.enemyShots.removeElementAt(i);
     continue;
    }

    i++;
   }
  }

  // Skill shots stay after a hit, so an overlapping skill shot deals damage again on every frame.
  if (this.enemySkillShots.size() > 0)
  {
   for (int i = 0; i < this.enemySkillShots.size(); i++)
   {
    final Projectile shot = (Projectile)this.enemySkillShots.elementAt(i);

    if (((Scene.game.menuScreen.world.player.state != 6)
    && (Scene.game.menuScreen.world.player.state != 7))
    && (Scene.game.menuScreen.world.player.state != 27)
    && shot.sprite.collides(this.player.sprite, 0, 0))
    {
     if (this.player.state != 4)
     {
      this.dispatchAction(((byte)4), this.player);
     }
     this.player.applyDamage(shot.damage, shot.critical);
    }
   }
  }
 }

 long currentTime = System.currentTimeMillis();

 if (this.lastRegenTime != 0L)
 {
  // Every 5000 ms MP rises by mpRegen, capped at maxMp. Example: mp 95, maxMp 100 and mpRegen 10
  // give 100. The timer restarts even when MP is already full.
  if ((currentTime - this.lastRegenTime) >= 5000L)
  {
   if (this.player.mp < this.player.maxMp)
   {
    this.player.mp += this.player.mpRegen;

    if (this.player.mp > this.player.maxMp)
    { this.player.mp = this.player.maxMp; }
   }
   this.lastRegenTime = System.currentTimeMillis();
  }
 }
 else
 {
  this.lastRegenTime = System.currentTimeMillis();
 }

 // The frame is drawn into the back buffer; drawBuffer puts it on screen.
 this.render(backGraphics);
 }

 /**
  * Runs one frame of an engaged enemy's state machine. States: 0 idle, 1 walk to a target point, 2
  * basic attack, 3 and 4 hit reactions, 6 dying, 7 skill, 10 chase. behavior picks melee (0, 2, 4)
  * or ranged (1, 3, 5, 6, 7) handling. Paths that end with return skip the sprite repositioning at
  * the end of the method.
  */
 private void updateEnemy(final Enemy enemy, final Sprite target)
 {
 final int px = this.player.x;
 final int py = this.player.y;

 switch (enemy.state)
 {
 case 0:
  // Idle repeats its animation idleCount more times, then starts the chase.
  if (enemy.sprite.isDone())
  {
   enemy.faceTarget(target);

   if (enemy.idleCount > 0)
   {
    enemy.idleCount--;
    enemy.setState((byte)0);
    break;
   }

   // setState(1) is called and state is then overwritten with 10, so what setState(1) set up stays
   // while the chase case runs.
   enemy.setState((byte)1);
   enemy.state = 10;
  }
  break;

 case 1:
  enemy.faceTarget(target);

  // Each axis steps SPEED towards the target without overshooting; a blocked step is undone and
  // the enemy idles for one more cycle.
  if (enemy.x < enemy.targetX)
  {
   enemy.x += Constants.SPEED;

   if (enemy.x > enemy.targetX)
   {
    enemy.x = enemy.targetX;
   }

   if (isBlocked(enemy))
   {
    enemy.x -= Constants.SPEED;
    enemy.idleCount = 1;
    enemy.setState((byte)0);
   }
  }
  else if (enemy.x > enemy.targetX)
  {
   enemy.x -= Constants.SPEED;

   if (enemy.x < enemy.targetX)
   {
    enemy.x = enemy.targetX;
   }

   if (isBlocked(enemy))
   {
    enemy.x += Constants.SPEED;
    enemy.idleCount = 1;
    enemy.setState((byte)0);
   }
  }

  if (enemy.y < enemy.targetY)
  {
   enemy.y += Constants.SPEED;

   if (enemy.y > enemy.targetY)
   {
    enemy.y = enemy.targetY;
   }

   if (isBlocked(enemy))
   {
    enemy.y -= Constants.SPEED;
    enemy.idleCount = 1;
    enemy.setState((byte)0);
   }
  }
  else if (enemy.y > enemy.targetY)
  {
   enemy.y -= Constants.SPEED;

   if (enemy.y < enemy.targetY)
   {
    enemy.y = enemy.targetY;
   }

   if (isBlocked(enemy))
   {
    enemy.y += Constants.SPEED;
    enemy.idleCount = 1;
    enemy.setState((byte)0);
   }
  }

  // Coming within its own body size of a map edge also sends the enemy back to idle.
  if (enemy.x <= enemy.bodyWidth || enemy.x >= mapPixelWidth - enemy.bodyWidth
  || enemy.y <= enemy.bodyHeight || enemy.y >= mapPixelHeight - enemy.bodyHeight)
  {
   enemy.idleCount = 1;
   enemy.setState((byte)0);
  }

  // Reaching the target exactly ends the walk with one idle cycle.
  if (enemy.x == enemy.targetX && enemy.y == enemy.targetY)
  {
   enemy.idleCount = 1;
   enemy.setState((byte)0);
  }
  break;

 case 2:
  // Melee behaviours: once the attack animation ends, a roll of 1 or 5 idles, 2 or 10 attacks
  // again, and anything else walks to a random point.
  if (enemy.behavior == 0 || enemy.behavior == 2 || enemy.behavior == 4
  || enemy.behavior == 6 || enemy.behavior == 7)
  {
   if (enemy.sprite.isDone())
   {
    enemy.faceTarget(target);

    int pick = Combat.roll(10);

    if (pick != 1 && pick != 5)
    {
     if (pick != 2 && pick != 10)
     {
      // The offset is (roll(50) − 25) doubled. Example: a roll of 40 gives 30 pixels.
      enemy.targetX = enemy.x + ((Combat.roll(50) - 25) << 1);
      enemy.targetY = enemy.y + ((Combat.roll(50) - 25) << 1);
      enemy.setState((byte)1);
     }
     else
     {
      enemy.setState((byte)2);
     }
    }
    else
    {
     enemy.idleCount = 1;
     enemy.setState((byte)0);
    }
   }

   // Contact with the hero is tested on every frame of the attack; its result is not used here.
   enemy.hitsPlayer();
   break;
  }

  if (enemy.behavior != 1 && enemy.behavior != 3 && enemy.behavior != 5)
  {
   break;
  }

  // Ranged behaviours 1, 3 and 5 fire on a frame that has a second box, when getFrameTime is 1, so
  // one animation frame fires at most one shot. The shot starts at the horizontal centre of box 1,
  // converted to map x, at the enemy's y.
  if (enemy.sprite.getBoxCount() > 1 && enemy.sprite.getFrameTime() == 1)
  {
   int[] box = enemy.sprite.getBox(1);
   int shotX = box[0] + cameraX + box[2] / 2;
   Projectile shot = null;

   if (enemy.facing == Constants.FACE_LEFT)
   {
    shot = new Projectile(enemy.projectileType, enemy.facing, shotX, enemy.y, enemy.projectileFrame);
   }
   else if (enemy.facing == Constants.FACE_RIGHT)
   {
    shot = new Projectile(enemy.projectileType, enemy.facing, shotX, enemy.y, enemy.projectileFrame);
   }

   // Damage and the critical flag are fixed when the shot is made, not when it lands.
   boolean crit = Combat.isCritical(enemy, Scene.game.menuScreen.world.player);
   shot.damage = Combat.damage(crit, enemy, Scene.game.menuScreen.world.player);
   shot.critical = crit;
   // Ordinary enemy shots go into enemyShots, the list that updateWorld tests against the
   // hero and removes on contact.
   enemyShots.addElement(shot);
  }

  if (enemy.sprite.isDone())
  {
   enemy.faceTarget(target);

   int pick = Combat.roll(10);

   if (pick != 1 && pick != 5)
   {
    if (pick != 2 && pick != 10)
    {
     enemy.targetX = enemy.x + ((Combat.roll(50) - 25) << 1);
     enemy.targetY = enemy.y + ((Combat.roll(50) - 25) << 1);
     enemy.setState((byte)1);
    }
    else
    {
     enemy.setState((byte)2);
    }
   }
   else
   {
    enemy.idleCount = 1;
    enemy.setState((byte)0);
   }
  }
  break;

 case 3:
  // After a hit reaction, one roll of 3 in three attacks again; otherwise the enemy walks to a
  // point within about ±120 pixels in x and ±50 in y.
  if (enemy.sprite.isDone())
  {
   if (Combat.roll(3) == 1)
   {
    enemy.setState((byte)2);
    break;
   }

   enemy.targetX = enemy.x + (Combat.roll(240) - 120);
   enemy.targetY = enemy.y + (Combat.roll(100) - 50);
   enemy.setState((byte)1);
  }
  break;

 // hitReaction from the hero's attack decides the knockback. Modes 3 and 4 push the enemy 2 × KNOCKBACK
 // away from the hero's centre, modes 1 and 2 push it 1 × KNOCKBACK, and other modes do not move
 // it.
 case 4:
  // knocked back by the player's attack
  if (enemy.hitReaction != 1 && enemy.hitReaction != 2)
  {
   if (enemy.hitReaction == 3)
   {
    if (enemy.x < this.player.getX())
    {
     enemy.x -= Constants.KNOCKBACK << 1;

     if (isBlocked(enemy))
     { enemy.x += Constants.KNOCKBACK << 1; }
    }
    else
    {
     enemy.x += Constants.KNOCKBACK << 1;

     if (isBlocked(enemy))
     { enemy.x -= Constants.KNOCKBACK << 1; }
    }
   }
   else if (enemy.hitReaction == 4)
   {
    if (enemy.x < this.player.getX())
    {
     enemy.x -= Constants.KNOCKBACK << 1;

     if (isBlocked(enemy))
     { enemy.x += Constants.KNOCKBACK << 1; }
    }
    else
    {
     enemy.x += Constants.KNOCKBACK << 1;

     if (isBlocked(enemy))
     { enemy.x -= Constants.KNOCKBACK << 1; }
    }
   }
  }
  else
  {
   // hitReaction 1 and 2 share this single KNOCKBACK push. The hero's x decides the direction, so
   // an enemy exactly at his x is pushed right.
   if (enemy.getX() < this.player.getX())
   {
    enemy.x -= Constants.KNOCKBACK;

    if (isBlocked(enemy))
    { enemy.x += Constants.KNOCKBACK; }
   }
   else
   {
    enemy.x += Constants.KNOCKBACK;

    if (isBlocked(enemy))
    { enemy.x -= Constants.KNOCKBACK; }
   }
  }

  // The reaction ends like state 3, with a third of the rolls attacking back.
  if (enemy.sprite.isDone())
  {
   if (Combat.roll(3) == 1)
   {
    enemy.setState((byte)2);
    break;
   }

   enemy.targetX = enemy.x + (Combat.roll(240) - 120);
   enemy.targetY = enemy.y + (Combat.roll(100) - 50);
   enemy.setState((byte)1);
  }
  break;

 case 6:
  // The dead flag and death time are set once the death animation ends; updateWorld then waits
  // RESPAWN_MS before respawning.
  if (enemy.sprite.isDone())
  {
   enemy.dead = true;
   enemy.deathTime = System.currentTimeMillis();
  }
  break;

 case 7:
  // Behaviour 2 uses its skill like a melee attack: it rerolls when the animation ends and tests
  // contact on every frame.
  if (enemy.behavior == 2)
  {
   if (enemy.sprite.isDone())
   {
    enemy.faceTarget(target);

    int pick = Combat.roll(10);

    if (pick != 1 && pick != 5)
    {
     if (pick != 2 && pick != 10)
     {
      enemy.targetX = enemy.x + ((Combat.roll(50) - 25) << 1);
      enemy.targetY = enemy.y + ((Combat.roll(50) - 25) << 1);
      enemy.setState((byte)1);
     }
     else
     {
      enemy.setState((byte)2);
     }
    }
    else
    {
     enemy.idleCount = 1;
     enemy.setState((byte)0);
    }
   }

   enemy.hitsPlayer();
   break;
  }

  // Behaviour 4 charges at twice SPEED while the frame has a second box; contact knocks the hero
  // back along the enemy's facing unless he is already in knockback.
  if (enemy.behavior == 4)
  {
   // charge forward
   if (enemy.sprite.getBoxCount() > 1)
   {
    if (enemy.facing == Constants.FACE_LEFT)
    {
     enemy.x -= Constants.SPEED << 1;

     if (isBlocked(enemy))
     { enemy.x += Constants.SPEED << 1; }
    }
    else if (enemy.facing == Constants.FACE_RIGHT)
    {
     enemy.x += Constants.SPEED << 1;

     if (isBlocked(enemy))
     { enemy.x -= Constants.SPEED << 1; }
    }
   }

   if (enemy.sprite.isDone())
   {
    enemy.faceTarget(target);

    int pick = Combat.roll(10);

    if (pick != 1 && pick != 5)
    {
     if (pick != 2 && pick != 10)
     {
      enemy.targetX = enemy.x + ((Combat.roll(50) - 25) << 1);
      enemy.targetY = enemy.y + ((Combat.roll(50) - 25) << 1);
      enemy.setState((byte)1);
     }
     else
     {
      enemy.setState((byte)2);
     }
    }
    else
    {
     enemy.idleCount = 1;
     enemy.setState((byte)0);
    }
   }

   if (enemy.hitsPlayer() && Scene.game.menuScreen.world.player.state != 6)
   {
    this.player.pushDirection = enemy.facing;
    Scene.game.menuScreen.world.dispatchAction((byte)6, Scene.game.menuScreen.world.player);
   }
   break;
  }

  // Behaviours 5 and 7 fire skill shots into enemySkillShots, using projectileFrame + 1;
  // behaviours 3 and 6 go on to the block below; others stop here.
  if (enemy.behavior != 3 && enemy.behavior != 6)
  {
   if (enemy.behavior != 5 && enemy.behavior != 7)
   {
    break;
   }

   if (enemy.sprite.getBoxCount() > 1 && enemy.sprite.getFrameTime() == 1)
   {
    int[] box = enemy.sprite.getBox(1);
    int shotX = box[0] + cameraX + box[2] / 2;
    Projectile shot = null;

    if (enemy.facing == Constants.FACE_LEFT)
    {
     shot = new Projectile(enemy.projectileType, enemy.facing, shotX, enemy.y, (byte)(enemy.projectileFrame + 1));
    }
    else if (enemy.facing == Constants.FACE_RIGHT)
    {
     shot = new Projectile(enemy.projectileType, enemy.facing, shotX, enemy.y, (byte)(enemy.projectileFrame + 1));
    }

    boolean crit = Combat.isCritical(enemy, Scene.game.menuScreen.world.player);
    int damage = 0;

    if (enemy.state == 2)
    {
     damage = Combat.damage(crit, enemy, Scene.game.menuScreen.world.player);
    }
    else if (enemy.state == 7)
    {
     // The skill in slot 0 picks the formula: type 0 attack-based, 1 magic, 2 fixed; any other
     // type leaves the damage at 0.
     if (Attributes.skillTypes[enemy.skills[0]] == 0)
     {
      damage = Combat.attackDamage(Attributes.skillValues[enemy.skills[0]], enemy, Scene.game.menuScreen.world.player);
     }
     else if (Attributes.skillTypes[enemy.skills[0]] == 1)
     {
      damage = Combat.magicDamage(Attributes.skillValues[enemy.skills[0]], enemy, Scene.game.menuScreen.world.player);
     }
     else if (Attributes.skillTypes[enemy.skills[0]] == 2)
     {
      damage = Combat.fixedDamage(Attributes.skillValues[enemy.skills[0]], enemy, Scene.game.menuScreen.world.player);
     }
    }

    shot.damage = damage;
    shot.critical = crit;
    // Skill shots of behaviours 5 and 7 go to enemySkillShots, which are not removed on contact.
    enemySkillShots.addElement(shot);
   }

   if (enemy.sprite.isDone())
   {
    enemy.faceTarget(target);

    int pick = Combat.roll(10);

    if (pick != 1 && pick != 5)
    {
     if (pick != 2 && pick != 10)
     {
      enemy.targetX = enemy.x + ((Combat.roll(50) - 25) << 1);
      enemy.targetY = enemy.y + ((Combat.roll(50) - 25) << 1);
      enemy.setState((byte)1);
     }
     else
     {
      enemy.setState((byte)2);
     }
    }
    else
    {
     enemy.idleCount = 1;
     enemy.setState((byte)0);
    }
   }
   break;
  }

  // Behaviours 3 and 6 fire ordinary shots into enemyShots, with projectileFrame unchanged.
  if (enemy.sprite.getBoxCount() > 1 && enemy.sprite.getFrameTime() == 1)
  {
   int[] box = enemy.sprite.getBox(1);
   int shotX = box[0] + cameraX + box[2] / 2;
   Projectile shot = null;

   if (enemy.facing == Constants.FACE_LEFT)
   {
    shot = new Projectile(enemy.projectileType, enemy.facing, shotX, enemy.y, enemy.projectileFrame);
   }
   else if (enemy.facing == Constants.FACE_RIGHT)
   {
    shot = new Projectile(enemy.projectileType, enemy.facing, shotX, enemy.y, enemy.projectileFrame);
   }

   boolean crit = Combat.isCritical(enemy, Scene.game.menuScreen.world.player);
   int damage = 0;

   if (enemy.state == 2)
   {
    damage = Combat.damage(crit, enemy, Scene.game.menuScreen.world.player);
   }
   else if (enemy.state == 7)
   {
    if (Attributes.skillTypes[enemy.skills[0]] == 0)
    {
     damage = Combat.attackDamage(Attributes.skillValues[enemy.skills[0]], enemy, Scene.game.menuScreen.world.player);
    }
    else if (Attributes.skillTypes[enemy.skills[0]] == 1)
    {
     damage = Combat.magicDamage(Attributes.skillValues[enemy.skills[0]], enemy, Scene.game.menuScreen.world.player);
    }
    else if (Attributes.skillTypes[enemy.skills[0]] == 2)
    {
     damage = Combat.fixedDamage(Attributes.skillValues[enemy.skills[0]], enemy, Scene.game.menuScreen.world.player);
    }
   }

   shot.damage = damage;
   shot.critical = crit;
   enemyShots.addElement(shot);
  }

  if (enemy.sprite.isDone())
  {
   enemy.faceTarget(target);

   int pick = Combat.roll(10);

   if (pick != 1 && pick != 5)
   {
    if (pick != 2 && pick != 10)
    {
     enemy.targetX = enemy.x + ((Combat.roll(50) - 25) << 1);
     enemy.targetY = enemy.y + ((Combat.roll(50) - 25) << 1);
     enemy.setState((byte)1);
    }
    else
    {
     enemy.setState((byte)2);
    }
   }
   else
   {
    enemy.idleCount = 1;
    enemy.setState((byte)0);
   }
  }
  break;

 case 10:
  // Melee behaviours (0, 2, 4) skip to the approach code below; ranged ones keep their distance
  // here, and unknown behaviours do nothing.
  if (enemy.behavior != 0 && enemy.behavior != 2 && enemy.behavior != 4)
  {
   if (enemy.behavior != 1 && enemy.behavior != 3 && enemy.behavior != 5
   && enemy.behavior != 6 && enemy.behavior != 7)
   {
    break;
   }

   // ranged: keep distance and line up vertically
   enemy.faceTarget(target);

   // An enemy whose sprite is off-screen by more than its width gets a walk target about 120
   // pixels from the hero on that side; the rest of the chase still runs this frame.
   if (enemy.sprite.getX() < 0 - enemy.bodyWidth)
   {
    enemy.targetX = this.player.x - 120 + (enemy.bodyWidth << 1);
    enemy.targetY = enemy.y;
    enemy.setState((byte)1);
   }
   else if (enemy.sprite.getX() > Constants.screenWidth + enemy.bodyWidth)
   {
    enemy.targetX = this.player.x + 120 - (enemy.bodyWidth << 1);
    enemy.targetY = enemy.y;
    enemy.setState((byte)1);
   }

   // Gap is the two body widths added. A ranged enemy closer than that backs away to it. Example:
   // body widths 10 and 8 give 18, so an enemy at px − 10 moves left, never past px − 18.
   if (enemy.x < px)
   {
    if (enemy.x > px - enemy.bodyWidth - this.player.bodyWidth)
    {
     enemy.x -= Constants.SPEED;

     if (enemy.x < px - enemy.bodyWidth - this.player.bodyWidth)
     {
      enemy.x = px - enemy.bodyWidth - this.player.bodyWidth;
     }

     // When blocked, the step is undone and the enemy walks 20 to 30 pixels up or down instead;
     // the return skips the sprite update at the end of the method.
     if (isBlocked(enemy))
     {
      enemy.x += Constants.SPEED;
      enemy.targetX = enemy.x;

      if (Combat.roll(2) == 1)
      {
       enemy.targetY = enemy.y + Combat.randomRange(30, 20);
      }
      else
      {
       enemy.targetY = enemy.y - Combat.randomRange(30, 20);
      }

      enemy.setState((byte)1);
      return;
     }
    }
   }
   else if (enemy.x > px && enemy.x < px + enemy.bodyWidth + this.player.bodyWidth)
   {
    enemy.x += Constants.SPEED;

    if (enemy.x > px + enemy.bodyWidth + this.player.bodyWidth)
    {
     enemy.x = px + enemy.bodyWidth + this.player.bodyWidth;
    }

    if (isBlocked(enemy))
    {
     enemy.x -= Constants.SPEED;
     enemy.targetX = enemy.x;

     if (Combat.roll(2) == 1)
     {
      enemy.targetY = enemy.y + Combat.randomRange(30, 20);
     }
     else
     {
      enemy.targetY = enemy.y - Combat.randomRange(30, 20);
     }

     enemy.setState((byte)1);
     return;
    }
   }

   // The enemy also lines up with the hero's y, one SPEED step per frame without overshooting.
   if (enemy.y < py)
   {
    enemy.y += Constants.SPEED;

    if (enemy.y > py)
    {
     enemy.y = py;
    }

    if (isBlocked(enemy))
    {
     enemy.y -= Constants.SPEED;
     enemy.targetY = enemy.y;

     if (Combat.roll(2) == 1)
     {
      enemy.targetX = enemy.x + Combat.randomRange(30, 20);
     }
     else
     {
      enemy.targetX = enemy.x - Combat.randomRange(30, 20);
     }

     enemy.setState((byte)1);
     return;
    }
   }
   else if (enemy.y > py)
   {
    enemy.y -= Constants.SPEED;

    if (enemy.y < py)
    {
     enemy.y = py;
    }

    if (isBlocked(enemy))
    {
     enemy.y += Constants.SPEED;
     enemy.targetY = enemy.y;

     if (Combat.roll(2) == 1)
     {
      enemy.targetX = enemy.x + Combat.randomRange(30, 20);
     }
     else
     {
      enemy.targetX = enemy.x - Combat.randomRange(30, 20);
     }

     enemy.setState((byte)1);
     return;
    }
   }

   // An attack starts only once the enemy is level with the hero (y equal). Behaviour 1 always
   // uses the basic attack. For 3 and 5, rolls up to 30 and from 51 to 70 attack, the rest use the
   // skill. For 6 and 7 distance decides instead: basic within the gap, skill beyond it.
   if (enemy.facing == Constants.FACE_LEFT)
   {
    if (enemy.y == py)
    {
     if (enemy.behavior == 1)
     {
      enemy.setState((byte)2);
      break;
     }

     int pick = Combat.roll(100);

     if (pick <= 30)
     {
      if ((enemy.behavior != 6 && enemy.behavior != 7)
      || Math.abs(enemy.x - this.player.x) <= enemy.bodyWidth + this.player.bodyWidth)
      {
       enemy.setState((byte)2);
       break;
      }

      enemy.setState((byte)7);
      return;
     }

     if (pick <= 50)
     {
      if ((enemy.behavior != 6 && enemy.behavior != 7)
      || Math.abs(enemy.x - this.player.x) > enemy.bodyWidth + this.player.bodyWidth)
      {
       enemy.setState((byte)7);
       break;
      }

      enemy.setState((byte)2);
      return;
     }

     if (pick <= 70)
     {
      if ((enemy.behavior != 6 && enemy.behavior != 7)
      || Math.abs(enemy.x - this.player.x) <= enemy.bodyWidth + this.player.bodyWidth)
      {
       enemy.setState((byte)2);
       break;
      }

      enemy.setState((byte)7);
      return;
     }

     if ((enemy.behavior != 6 && enemy.behavior != 7)
     || Math.abs(enemy.x - this.player.x) > enemy.bodyWidth + this.player.bodyWidth)
     {
      enemy.setState((byte)7);
      break;
     }

     enemy.setState((byte)2);
     return;
    }
    break;
   }

   if (enemy.y == py)
   {
    if (enemy.behavior == 1)
    {
     enemy.setState((byte)2);
     break;
    }

    int pick = Combat.roll(100);

    if (pick <= 30)
    {
     if ((enemy.behavior != 6 && enemy.behavior != 7)
     || Math.abs(enemy.x - this.player.x) <= enemy.bodyWidth + this.player.bodyWidth)
     {
      enemy.setState((byte)2);
      break;
     }

     enemy.setState((byte)7);
     return;
    }

    if (pick <= 50)
    {
     if ((enemy.behavior != 6 && enemy.behavior != 7)
     || Math.abs(enemy.x - this.player.x) > enemy.bodyWidth + this.player.bodyWidth)
     {
      enemy.setState((byte)7);
      break;
     }

     enemy.setState((byte)2);
     return;
    }

    if (pick <= 70)
    {
     if ((enemy.behavior != 6 && enemy.behavior != 7)
     || Math.abs(enemy.x - this.player.x) <= enemy.bodyWidth + this.player.bodyWidth)
     {
      enemy.setState((byte)2);
      break;
     }

     enemy.setState((byte)7);
     return;
    }

    if ((enemy.behavior != 6 && enemy.behavior != 7)
    || Math.abs(enemy.x - this.player.x) > enemy.bodyWidth + this.player.bodyWidth)
    {
     enemy.setState((byte)7);
     break;
    }

    enemy.setState((byte)2);
    return;
   }
   break;
  }

  // melee: close in on the player
  enemy.faceTarget(target);

  // A melee enemy approaches to exactly the gap and backs off when closer, but does not back off
  // past the gap from the left map edge.
  if (enemy.x < px)
  {
   if (enemy.x < px - enemy.bodyWidth - this.player.bodyWidth)
   {
    enemy.x += Constants.SPEED;

    if (enemy.x > px - enemy.bodyWidth - this.player.bodyWidth)
    {
     enemy.x = px - enemy.bodyWidth - this.player.bodyWidth;
    }

    if (isBlocked(enemy))
    {
     enemy.x -= Constants.SPEED;
     enemy.targetX = enemy.x;

     if (Combat.roll(2) == 1)
     {
      enemy.targetY = enemy.y + Combat.randomRange(30, 20);
     }
     else
     {
      enemy.targetY = enemy.y - Combat.randomRange(30, 20);
     }

     enemy.setState((byte)1);
     return;
    }
   }
   else if (enemy.x > px - enemy.bodyWidth - this.player.bodyWidth
   && enemy.x > enemy.bodyWidth + this.player.bodyWidth)
   {
    enemy.x -= Constants.SPEED;

    if (enemy.x < px - enemy.bodyWidth - this.player.bodyWidth)
    {
     enemy.x = px - enemy.bodyWidth - this.player.bodyWidth;
    }

    if (isBlocked(enemy))
    {
     enemy.x += Constants.SPEED;
     enemy.targetX = enemy.x;

     if (Combat.roll(2) == 1)
     {
      enemy.targetY = enemy.y + Combat.randomRange(30, 20);
     }
     else
     {
      enemy.targetY = enemy.y - Combat.randomRange(30, 20);
     }

     enemy.setState((byte)1);
     return;
    }
   }
  }
  else if (enemy.x > px)
  {
   if (enemy.x > px + enemy.bodyWidth + this.player.bodyWidth)
   {
    enemy.x -= Constants.SPEED;

    if (enemy.x < px + enemy.bodyWidth + this.player.bodyWidth)
    {
     enemy.x = px + enemy.bodyWidth + this.player.bodyWidth;
    }

    if (isBlocked(enemy))
    {
     enemy.x += Constants.SPEED;
     enemy.targetX = enemy.x;

     if (Combat.roll(2) == 1)
     {
      enemy.targetY = enemy.y + Combat.randomRange(30, 20);
     }
     else
     {
      enemy.targetY = enemy.y - Combat.randomRange(30, 20);
     }

     enemy.setState((byte)1);
     return;
    }
   }
   else if (enemy.x < px + enemy.bodyWidth + this.player.bodyWidth
   && enemy.x < mapPixelWidth - enemy.bodyWidth - this.player.bodyWidth)
   {
    // On the hero's right side the back-off stops at the gap from the right map edge.
    enemy.x += Constants.SPEED;

    if (enemy.x > px + enemy.bodyWidth + this.player.bodyWidth)
    {
     enemy.x = px + enemy.bodyWidth + this.player.bodyWidth;
    }

    if (isBlocked(enemy))
    {
     enemy.x -= Constants.SPEED;
     enemy.targetX = enemy.x;

     if (Combat.roll(2) == 1)
     {
      enemy.targetY = enemy.y + Combat.randomRange(30, 20);
     }
     else
     {
      enemy.targetY = enemy.y - Combat.randomRange(30, 20);
     }

     enemy.setState((byte)1);
     return;
    }
   }
  }

  // Vertical alignment for melee enemies works the same way as for ranged ones.
  if (enemy.y < py)
  {
   enemy.y += Constants.SPEED;

   if (enemy.y > py)
   {
    enemy.y = py;
   }

   if (isBlocked(enemy))
   {
    enemy.y -= Constants.SPEED;
    enemy.targetY = enemy.y;

    if (Combat.roll(2) == 1)
    {
     enemy.targetX = enemy.x + Combat.randomRange(30, 20);
    }
    else
    {
     enemy.targetX = enemy.x - Combat.randomRange(30, 20);
    }

    enemy.setState((byte)1);
    return;
   }
  }
  else if (enemy.y > py)
  {
   enemy.y -= Constants.SPEED;

   if (enemy.y < py)
   {
    enemy.y = py;
   }

   if (isBlocked(enemy))
   {
    enemy.y += Constants.SPEED;
    enemy.targetY = enemy.y;

    if (Combat.roll(2) == 1)
    {
     enemy.targetX = enemy.x + Combat.randomRange(30, 20);
    }
    else
    {
     enemy.targetX = enemy.x - Combat.randomRange(30, 20);
    }

    enemy.setState((byte)1);
    return;
   }
  }

  // A melee enemy facing left attacks once it is within the gap and level with the hero; behaviour
  // 0 always uses the basic attack, others split roughly half basic and half skill by the same
  // roll bands.
  if (enemy.facing == Constants.FACE_LEFT)
  {
   if (enemy.x <= px + enemy.bodyWidth + this.player.bodyWidth && enemy.y == py)
   {
    if (enemy.behavior == 0)
    {
     enemy.setState((byte)2);
     break;
    }

    int pick = Combat.roll(100);

    if (pick <= 30)
    {
     enemy.setState((byte)2);
     break;
    }

    if (pick <= 50)
    {
     enemy.setState((byte)7);
     break;
    }

    if (pick <= 70)
    {
     enemy.setState((byte)2);
     break;
    }

    enemy.setState((byte)7);
   }
   break;
  }

  // Facing right, the gap is measured on the hero's left.
  if (enemy.x >= px - enemy.bodyWidth - this.player.bodyWidth && enemy.y == py)
  {
   if (enemy.behavior == 0)
   {
    enemy.setState((byte)2);
    break;
   }

   int pick = Combat.roll(100);

   if (pick <= 30)
   {
    enemy.setState((byte)2);
    break;
   }

   if (pick <= 50)
   {
    enemy.setState((byte)7);
    break;
   }

   if (pick <= 70)
   {
    enemy.setState((byte)2);
    break;
   }

   enemy.setState((byte)7);
  }
  break;

 default:
  break;
 }

 // The sprite follows the enemy in screen coordinates unless it is dead.
 if (!enemy.dead)
 {
  enemy.sprite.setPosition(enemy.x - cameraX, enemy.y - cameraY);
 }
 }

 /**
  * Runs one frame of a chasing boss, with the same state numbers as updateEnemy but a few
  * different rules. States 3 and 4 share the hit-reaction reroll, state 6 records the defeat
  * through Scene.setBossState, ranged bosses keep twice the enemy gap, and there is no behaviour-1
  * shortcut. Blocked chase steps use break, and no sprite repositioning follows the switch here.
  */
 private void updateBoss(final Boss boss, final Sprite target)
 {
 final int px = this.player.x;
 final int py = this.player.y;

 switch (boss.state)
 {
 case 0:
  if (boss.sprite.isDone())
  {
   boss.faceTarget(target);

   if (boss.idleCount > 0)
   {
    boss.idleCount--;
    boss.setState((byte)0);
    break;
   }

   boss.setState((byte)1);
   boss.state = 10;
  }
  break;

 case 1:
  boss.faceTarget(target);

  if (boss.x < boss.targetX)
  {
   boss.x += Constants.SPEED;

   if (boss.x > boss.targetX)
   {
    boss.x = boss.targetX;
   }

   if (isBlocked(boss))
   {
    boss.x -= Constants.SPEED;
    boss.idleCount = 1;
    boss.setState((byte)0);
   }
  }
  else if (boss.x > boss.targetX)
  {
   boss.x -= Constants.SPEED;

   if (boss.x < boss.targetX)
   {
    boss.x = boss.targetX;
   }

   if (isBlocked(boss))
   {
    boss.x += Constants.SPEED;
    boss.idleCount = 1;
    boss.setState((byte)0);
   }
  }

  if (boss.y < boss.targetY)
  {
   boss.y += Constants.SPEED;

   if (boss.y > boss.targetY)
   {
    boss.y = boss.targetY;
   }

   if (isBlocked(boss))
   {
    boss.y -= Constants.SPEED;
    boss.idleCount = 1;
    boss.setState((byte)0);
   }
  }
  else if (boss.y > boss.targetY)
  {
   boss.y -= Constants.SPEED;

   if (boss.y < boss.targetY)
   {
    boss.y = boss.targetY;
   }

   if (isBlocked(boss))
   {
    boss.y += Constants.SPEED;
    boss.idleCount = 1;
    boss.setState((byte)0);
   }
  }

  if (boss.x <= boss.bodyWidth || boss.x >= mapPixelWidth - boss.bodyWidth
  || boss.y <= boss.bodyHeight || boss.y >= mapPixelHeight - boss.bodyHeight)
  {
   boss.idleCount = 1;
   boss.setState((byte)0);
  }

  if (boss.x == boss.targetX && boss.y == boss.targetY)
  {
   boss.idleCount = 1;
   boss.setState((byte)0);
  }
  break;

 case 2:
  if (boss.behavior == 0 || boss.behavior == 2 || boss.behavior == 4
  || boss.behavior == 6 || boss.behavior == 7)
  {
   if (boss.sprite.isDone())
   {
    boss.faceTarget(target);

    int pick = Combat.roll(10);

    if (pick != 1 && pick != 5)
    {
     if (pick != 2 && pick != 10)
     {
      boss.targetX = boss.x + ((Combat.roll(50) - 25) << 1);
      boss.targetY = boss.y + ((Combat.roll(50) - 25) << 1);
      boss.setState((byte)1);
     }
     else
     {
      boss.setState((byte)2);
     }
    }
    else
    {
     boss.idleCount = 1;
     boss.setState((byte)0);
    }
   }

   boss.hitsPlayer();
   break;
  }

  if (boss.behavior != 1 && boss.behavior != 3 && boss.behavior != 5)
  {
   break;
  }

  if (boss.sprite.getBoxCount() > 1 && boss.sprite.getFrameTime() == 1)
  {
   int[] box = boss.sprite.getBox(1);
   int shotX = box[0] + cameraX + box[2] / 2;
   Projectile shot = null;

   if (boss.facing == Constants.FACE_LEFT)
   {
    shot = new Projectile(boss.projectileType, boss.facing, shotX, boss.y, boss.projectileFrame);
   }
   else if (boss.facing == Constants.FACE_RIGHT)
   {
    shot = new Projectile(boss.projectileType, boss.facing, shotX, boss.y, boss.projectileFrame);
   }

   boolean crit = Combat.isCritical(boss, Scene.game.menuScreen.world.player);
   shot.damage = Combat.damage(crit, boss, Scene.game.menuScreen.world.player);
   shot.critical = crit;
   enemyShots.addElement(shot);
  }

  if (boss.sprite.isDone())
  {
   boss.faceTarget(target);

   int pick = Combat.roll(10);

   if (pick != 1 && pick != 5)
   {
    if (pick != 2 && pick != 10)
    {
     boss.targetX = boss.x + ((Combat.roll(50) - 25) << 1);
     boss.targetY = boss.y + ((Combat.roll(50) - 25) << 1);
     boss.setState((byte)1);
    }
    else
    {
     boss.setState((byte)2);
    }
   }
   else
   {
    boss.idleCount = 1;
    boss.setState((byte)0);
   }
  }
  break;

 case 3:
 case 4:
  if (boss.sprite.isDone())
  {
   if (Combat.roll(3) == 1)
   {
    boss.setState((byte)2);
    break;
   }

   boss.targetX = boss.x + (Combat.roll(240) - 120);
   boss.targetY = boss.y + (Combat.roll(100) - 50);
   boss.setState((byte)1);
  }
  break;

 case 6:
  if (boss.sprite.isDone())
  {
   // Once the death animation ends the defeat is recorded with the boss's map and monster id; this
   // repeats on every later frame while the boss stays in state 6.
   Scene.setBossState(Scene.mapId, boss.monsterId, true, true);
  }
  break;

 case 7:
  // Behaviours 0 and 2 only reroll and test contact; 4 charges; 5 and 7 fire skill shots; 1, 3 and
  // 6 fire ordinary shots into enemyShots.
  if (boss.behavior != 0 && boss.behavior != 2)
  {
   if (boss.behavior == 4)
   {
    // charge forward
    if (boss.sprite.getBoxCount() > 1)
    {
     if (boss.facing == Constants.FACE_LEFT)
     {
      boss.x -= Constants.SPEED << 1;

      if (isBlocked(boss))
      { boss.x += Constants.SPEED << 1; }
     }
     else if (boss.facing == Constants.FACE_RIGHT)
     {
      boss.x += Constants.SPEED << 1;

      if (isBlocked(boss))
      { boss.x -= Constants.SPEED << 1; }
     }
    }

    if (boss.sprite.isDone())
    {
     boss.faceTarget(target);

     int pick = Combat.roll(10);

     if (pick != 1 && pick != 5)
     {
      if (pick != 2 && pick != 10)
      {
       boss.targetX = boss.x + ((Combat.roll(50) - 25) << 1);
       boss.targetY = boss.y + ((Combat.roll(50) - 25) << 1);
       boss.setState((byte)1);
      }
      else
      {
       boss.setState((byte)2);
      }
     }
     else
     {
      boss.idleCount = 1;
      boss.setState((byte)0);
     }
    }

    if (boss.hitsPlayer() && Scene.game.menuScreen.world.player.state != 6)
    {
     this.player.pushDirection = boss.facing;
     Scene.game.menuScreen.world.dispatchAction((byte)6, Scene.game.menuScreen.world.player);
    }
    break;
   }

   if (boss.behavior != 1 && boss.behavior != 3 && boss.behavior != 6)
   {
    if (boss.behavior != 5 && boss.behavior != 7)
    {
     break;
    }

    if (boss.sprite.getBoxCount() > 1 && boss.sprite.getFrameTime() == 1)
    {
     int[] box = boss.sprite.getBox(1);
     int shotX = box[0] + cameraX + box[2] / 2;
     Projectile shot = null;

     if (boss.facing == Constants.FACE_LEFT)
     {
      shot = new Projectile(boss.projectileType, boss.facing, shotX, boss.y, (byte)(boss.projectileFrame + 1));
     }
     else if (boss.facing == Constants.FACE_RIGHT)
     {
      shot = new Projectile(boss.projectileType, boss.facing, shotX, boss.y, (byte)(boss.projectileFrame + 1));
     }

     boolean crit = Combat.isCritical(boss, Scene.game.menuScreen.world.player);
     int damage = 0;

     if (boss.state == 2)
     {
      damage = Combat.damage(crit, boss, Scene.game.menuScreen.world.player);
     }
     else if (boss.state == 7)
     {
      if (Attributes.skillTypes[boss.skills[0]] == 0)
      {
       damage = Combat.attackDamage(Attributes.skillValues[boss.skills[0]], boss, Scene.game.menuScreen.world.player);
      }
      else if (Attributes.skillTypes[boss.skills[0]] == 1)
      {
       damage = Combat.magicDamage(Attributes.skillValues[boss.skills[0]], boss, Scene.game.menuScreen.world.player);
      }
      else if (Attributes.skillTypes[boss.skills[0]] == 2)
      {
       damage = Combat.fixedDamage(Attributes.skillValues[boss.skills[0]], boss, Scene.game.menuScreen.world.player);
      }
     }

     shot.damage = damage;
     shot.critical = crit;
     enemySkillShots.addElement(shot);
    }

    if (boss.sprite.isDone())
    {
     boss.faceTarget(target);

     int pick = Combat.roll(10);

     if (pick != 1 && pick != 5)
     {
      if (pick != 2 && pick != 10)
      {
       boss.targetX = boss.x + ((Combat.roll(50) - 25) << 1);
       boss.targetY = boss.y + ((Combat.roll(50) - 25) << 1);
       boss.setState((byte)1);
      }
      else
      {
       boss.setState((byte)2);
      }
     }
     else
     {
      boss.idleCount = 1;
      boss.setState((byte)0);
     }
    }
    break;
   }

   if (boss.sprite.getBoxCount() > 1 && boss.sprite.getFrameTime() == 1)
   {
    int[] box = boss.sprite.getBox(1);
    int shotX = box[0] + cameraX + box[2] / 2;
    Projectile shot = null;

    if (boss.facing == Constants.FACE_LEFT)
    {
     shot = new Projectile(boss.projectileType, boss.facing, shotX, boss.y, boss.projectileFrame);
    }
    else if (boss.facing == Constants.FACE_RIGHT)
    {
     shot = new Projectile(boss.projectileType, boss.facing, shotX, boss.y, boss.projectileFrame);
    }

    boolean crit = Combat.isCritical(boss, Scene.game.menuScreen.world.player);
    int damage = 0;

    if (boss.state == 2)
    {
     damage = Combat.damage(crit, boss, Scene.game.menuScreen.world.player);
    }
    else if (boss.state == 7)
    {
     if (Attributes.skillTypes[boss.skills[0]] == 0)
     {
      damage = Combat.attackDamage(Attributes.skillValues[boss.skills[0]], boss, Scene.game.menuScreen.world.player);
     }
     else if (Attributes.skillTypes[boss.skills[0]] == 1)
     {
      damage = Combat.magicDamage(Attributes.skillValues[boss.skills[0]], boss, Scene.game.menuScreen.world.player);
     }
     else if (Attributes.skillTypes[boss.skills[0]] == 2)
     {
      damage = Combat.fixedDamage(Attributes.skillValues[boss.skills[0]], boss, Scene.game.menuScreen.world.player);
     }
    }

    shot.damage = damage;
    shot.critical = crit;
    enemyShots.addElement(shot);
   }

   if (boss.sprite.isDone())
   {
    boss.faceTarget(target);

    int pick = Combat.roll(10);

    if (pick != 1 && pick != 5)
    {
     if (pick != 2 && pick != 10)
     {
      boss.targetX = boss.x + ((Combat.roll(50) - 25) << 1);
      boss.targetY = boss.y + ((Combat.roll(50) - 25) << 1);
      boss.setState((byte)1);
     }
     else
     {
      boss.setState((byte)2);
     }
    }
    else
    {
     boss.idleCount = 1;
     boss.setState((byte)0);
    }
   }
   break;
  }

  if (boss.sprite.isDone())
  {
   boss.faceTarget(target);

   int pick = Combat.roll(10);

   if (pick != 1 && pick != 5)
   {
    if (pick != 2 && pick != 10)
    {
     boss.targetX = boss.x + ((Combat.roll(50) - 25) << 1);
     boss.targetY = boss.y + ((Combat.roll(50) - 25) << 1);
     boss.setState((byte)1);
    }
    else
    {
     boss.setState((byte)2);
    }
   }
   else
   {
    boss.idleCount = 1;
    boss.setState((byte)0);
   }
  }

  boss.hitsPlayer();
  break;

 case 10:
  if (boss.behavior != 0 && boss.behavior != 2 && boss.behavior != 4)
  {
   if (boss.behavior != 1 && boss.behavior != 3 && boss.behavior != 5
   && boss.behavior != 6 && boss.behavior != 7)
   {
    break;
   }

   // ranged: keep distance and line up vertically
   boss.faceTarget(target);

   if (boss.sprite.getX() < 0 - boss.bodyWidth)
   {
    boss.targetX = this.player.x - 120 + (boss.bodyWidth << 1);
    boss.targetY = boss.y;
    boss.setState((byte)1);
   }
   else if (boss.sprite.getX() > Constants.screenWidth + boss.bodyWidth)
   {
    boss.targetX = this.player.x + 120 - (boss.bodyWidth << 1);
    boss.targetY = boss.y;
    boss.setState((byte)1);
   }

   if (boss.x < px)
   {
    // A ranged boss keeps twice the summed body widths. Example: body widths 20 and 8 give 56
    // pixels.
    if (boss.x > px - boss.bodyWidth - this.player.bodyWidth - boss.bodyWidth - this.player.bodyWidth)
    {
     boss.x -= Constants.SPEED;

     if (boss.x < px - boss.bodyWidth - this.player.bodyWidth - boss.bodyWidth - this.player.bodyWidth)
     {
      boss.x = px - boss.bodyWidth - this.player.bodyWidth - boss.bodyWidth - this.player.bodyWidth;
     }

     if (isBlocked(boss))
     {
      boss.x += Constants.SPEED;
      boss.targetX = boss.x;

      if (Combat.roll(2) == 1)
      {
       boss.targetY = boss.y + Combat.randomRange(30, 20);
      }
      else
      {
       boss.targetY = boss.y - Combat.randomRange(30, 20);
      }

      boss.setState((byte)1);
      break;
     }
    }
   }
   else if (boss.x > px
   && boss.x < px + boss.bodyWidth + this.player.bodyWidth + boss.bodyWidth + this.player.bodyWidth)
   {
    boss.x += Constants.SPEED;

    if (boss.x > px + boss.bodyWidth + this.player.bodyWidth + boss.bodyWidth + this.player.bodyWidth)
    {
     boss.x = px + boss.bodyWidth + this.player.bodyWidth + boss.bodyWidth + this.player.bodyWidth;
    }

    if (isBlocked(boss))
    {
     boss.x -= Constants.SPEED;
     boss.targetX = boss.x;

     if (Combat.roll(2) == 1)
     {
      boss.targetY = boss.y + Combat.randomRange(30, 20);
     }
     else
     {
      boss.targetY = boss.y - Combat.randomRange(30, 20);
     }

     boss.setState((byte)1);
     break;
    }
   }

   if (boss.y < py)
   {
    boss.y += Constants.SPEED;

    if (boss.y > py)
    {
     boss.y = py;
    }

    if (isBlocked(boss))
    {
     boss.y -= Constants.SPEED;
     boss.targetY = boss.y;

     if (Combat.roll(2) == 1)
     {
      boss.targetX = boss.x + Combat.randomRange(30, 20);
     }
     else
     {
      boss.targetX = boss.x - Combat.randomRange(30, 20);
     }

     boss.setState((byte)1);
     break;
    }
   }
   else if (boss.y > py)
   {
    boss.y -= Constants.SPEED;

    if (boss.y < py)
    {
     boss.y = py;
    }

    if (isBlocked(boss))
    {
     boss.y += Constants.SPEED;
     boss.targetY = boss.y;

     if (Combat.roll(2) == 1)
     {
      boss.targetX = boss.x + Combat.randomRange(30, 20);
     }
     else
     {
      boss.targetX = boss.x - Combat.randomRange(30, 20);
     }

     boss.setState((byte)1);
     break;
    }
   }

   // Level with the hero, the boss picks by the same roll bands as a ranged enemy; for 6 and 7
   // only distance decides.
   if (boss.facing == Constants.FACE_LEFT)
   {
    if (boss.y == py)
    {
     int pick = Combat.roll(100);

     if (pick <= 30)
     {
      if ((boss.behavior != 6 && boss.behavior != 7)
      || Math.abs(boss.x - this.player.x) <= boss.bodyWidth + this.player.bodyWidth)
      {
       boss.setState((byte)2);
       break;
      }

      boss.setState((byte)7);
      break;
     }

     if (pick <= 50)
     {
      if ((boss.behavior != 6 && boss.behavior != 7)
      || Math.abs(boss.x - this.player.x) > boss.bodyWidth + this.player.bodyWidth)
      {
       boss.setState((byte)7);
       break;
      }

      boss.setState((byte)2);
      break;
     }

     if (pick <= 70)
     {
      if ((boss.behavior != 6 && boss.behavior != 7)
      || Math.abs(boss.x - this.player.x) <= boss.bodyWidth + this.player.bodyWidth)
      {
       boss.setState((byte)2);
       break;
      }

      boss.setState((byte)7);
      break;
     }

     if ((boss.behavior != 6 && boss.behavior != 7)
     || Math.abs(boss.x - this.player.x) > boss.bodyWidth + this.player.bodyWidth)
     {
      boss.setState((byte)7);
      break;
     }

     boss.setState((byte)2);
    }
    break;
   }

   if (boss.y == py)
   {
    int pick = Combat.roll(100);

    if (pick <= 30)
    {
     if ((boss.behavior != 6 && boss.behavior != 7)
     || Math.abs(boss.x - this.player.x) <= boss.bodyWidth + this.player.bodyWidth)
     {
      boss.setState((byte)2);
      break;
     }

     boss.setState((byte)7);
     break;
    }

    if (pick <= 50)
    {
     if ((boss.behavior != 6 && boss.behavior != 7)
     || Math.abs(boss.x - this.player.x) > boss.bodyWidth + this.player.bodyWidth)
     {
      boss.setState((byte)7);
      break;
     }

     boss.setState((byte)2);
     break;
    }

    if (pick <= 70)
    {
     if ((boss.behavior != 6 && boss.behavior != 7)
     || Math.abs(boss.x - this.player.x) <= boss.bodyWidth + this.player.bodyWidth)
     {
      boss.setState((byte)2);
      break;
     }

     boss.setState((byte)7);
     break;
    }

    if ((boss.behavior != 6 && boss.behavior != 7)
    || Math.abs(boss.x - this.player.x) > boss.bodyWidth + this.player.bodyWidth)
    {
     boss.setState((byte)7);
     break;
    }

    boss.setState((byte)2);
   }
   break;
  }

  // melee: close in on the player
  boss.faceTarget(target);

  // Melee bosses approach to the single gap, like melee enemies.
  if (boss.x < px)
  {
   if (boss.x < px - boss.bodyWidth - this.player.bodyWidth)
   {
    boss.x += Constants.SPEED;

    if (boss.x > px - boss.bodyWidth - this.player.bodyWidth)
    {
     boss.x = px - boss.bodyWidth - this.player.bodyWidth;
    }

    if (isBlocked(boss))
    {
     boss.x -= Constants.SPEED;
     boss.targetX = boss.x;

     if (Combat.roll(2) == 1)
     {
      boss.targetY = boss.y + Combat.randomRange(30, 20);
     }
     else
     {
      boss.targetY = boss.y - Combat.randomRange(30, 20);
     }

     boss.setState((byte)1);
     break;
    }
   }
   else if (boss.x > px - boss.bodyWidth - this.player.bodyWidth
   && boss.x > boss.bodyWidth + this.player.bodyWidth)
   {
    boss.x -= Constants.SPEED;

    if (boss.x < px - boss.bodyWidth - this.player.bodyWidth)
    {
     boss.x = px - boss.bodyWidth - this.player.bodyWidth;
    }

    if (isBlocked(boss))
    {
     boss.x += Constants.SPEED;
     boss.targetX = boss.x;

     if (Combat.roll(2) == 1)
     {
      boss.targetY = boss.y + Combat.randomRange(30, 20);
     }
     else
     {
      boss.targetY = boss.y - Combat.randomRange(30, 20);
     }

     boss.setState((byte)1);
     break;
    }
   }
  }
  else if (boss.x > px)
  {
   if (boss.x > px + boss.bodyWidth + this.player.bodyWidth)
   {
    boss.x -= Constants.SPEED;

    if (boss.x < px + boss.bodyWidth + this.player.bodyWidth)
    {
     boss.x = px + boss.bodyWidth + this.player.bodyWidth;
    }

    if (isBlocked(boss))
    {
     boss.x += Constants.SPEED;
     boss.targetX = boss.x;

     if (Combat.roll(2) == 1)
     {
      boss.targetY = boss.y + Combat.randomRange(30, 20);
     }
     else
     {
      boss.targetY = boss.y - Combat.randomRange(30, 20);
     }

     boss.setState((byte)1);
     break;
    }
   }
   else if (boss.x < px + boss.bodyWidth + this.player.bodyWidth
   && boss.x < mapPixelWidth - boss.bodyWidth - this.player.bodyWidth)
   {
    boss.x += Constants.SPEED;

    if (boss.x > px + boss.bodyWidth + this.player.bodyWidth)
    {
     boss.x = px + boss.bodyWidth + this.player.bodyWidth;
    }

    if (isBlocked(boss))
    {
     boss.x -= Constants.SPEED;
     boss.targetX = boss.x;

     if (Combat.roll(2) == 1)
     {
      boss.targetY = boss.y + Combat.randomRange(30, 20);
     }
     else
     {
      boss.targetY = boss.y - Combat.randomRange(30, 20);
     }

     boss.setState((byte)1);
     break;
    }
   }
  }

  if (boss.y < py)
  {
   boss.y += Constants.SPEED;

   if (boss.y > py)
   {
    boss.y = py;
   }

   if (isBlocked(boss))
   {
    boss.y -= Constants.SPEED;
    boss.targetY = boss.y;

    if (Combat.roll(2) == 1)
    {
     boss.targetX = boss.x + Combat.randomRange(30, 20);
    }
    else
    {
     boss.targetX = boss.x - Combat.randomRange(30, 20);
    }

    boss.setState((byte)1);
    break;
   }
  }
  else if (boss.y > py)
  {
   boss.y -= Constants.SPEED;

   if (boss.y < py)
   {
    boss.y = py;
   }

   if (isBlocked(boss))
   {
    boss.y += Constants.SPEED;
    boss.targetY = boss.y;

    if (Combat.roll(2) == 1)
    {
     boss.targetX = boss.x + Combat.randomRange(30, 20);
    }
    else
    {
     boss.targetX = boss.x - Combat.randomRange(30, 20);
    }

    boss.setState((byte)1);
    break;
   }
  }

  // A melee boss attacks within the gap when level, splitting the rolls between basic and skill;
  // there is no behaviour-0 shortcut.
  if (boss.facing == Constants.FACE_LEFT)
  {
   if (boss.x <= px + boss.bodyWidth + this.player.bodyWidth && boss.y == py)
   {
    int pick = Combat.roll(100);

    if (pick <= 30)
    {
     boss.setState((byte)2);
     break;
    }

    if (pick <= 50)
    {
     boss.setState((byte)7);
     break;
    }

    if (pick <= 70)
    {
     boss.setState((byte)2);
     break;
    }

    boss.setState((byte)7);
   }
   break;
  }

  if (boss.x >= px - boss.bodyWidth - this.player.bodyWidth && boss.y == py)
  {
   int pick = Combat.roll(100);

   if (pick <= 30)
   {
    boss.setState((byte)2);
    break;
   }

   if (pick <= 50)
   {
    boss.setState((byte)7);
    break;
   }

   if (pick <= 70)
   {
    boss.setState((byte)2);
    break;
   }

   boss.setState((byte)7);
  }
  break;

 default:
  break;
 }
 }

 /**
  * Lands the falling hero. It scans a 24-pixel foot span on the row of his feet and the row below,
  * one column at a time; the first column with a solid tile, or with a floor tile where neither
  * row is solid, decides. Example: y 100 with 16-pixel tiles gives rows 6 and 7, and landing sets
  * y to 95 or 111. Returns true when landed or out of the map; with no tile found it falls back to
  * landOnPlatforms.
  */
 private boolean collideWithTiles()
 {
 final int px = this.player.x;

 final int row = this.player.y / tileHeight;
 final int ny = row + 1;
 final int left = px - 12;
 final int nxStart = left / tileWidth;

 int nxEnd = (left + 24) / tileWidth;

 if (nxEnd > mapCols - 1)
 {
  nxEnd = mapCols - 1;
 }

 // check ground collision
 for (int nx = nxStart; nx <= nxEnd; nx++)
 {
  // Any column or either row outside the map counts as leaving it: the hero is hidden and stage
  // state 99 is entered once.
  if (nx < 0 || nx >= mapCols || ny < 0 || ny >= mapRows || row < 0 || row >= mapRows)
  {
   // the player left the map
   if (Scene.game.menuScreen.state != 99)
   {
    player.visible = false;

    Scene.game.menuScreen.enter(Scene.game.menuScreen.state, (byte)99);
   }

   return true;
  }

  // Without a solid tile in this column, a floor tile (2) in the row below can still land the
  // hero.
  if (this.collisionMap[ny][nx] != 1 && this.collisionMap[row][nx] != 1)
  {
   if (this.collisionMap[ny][nx] == 2)
   {
    clearGroundFlags();

    // A dying hero only snaps onto the floor and keeps his state.
    if (this.player.state == 7)
    {
     if (this.collisionMap[row][nx] == 2)
     {
      this.player.y = (row * tileHeight) - 1;
     }
     else if (this.collisionMap[ny][nx] == 2)
     {
      this.player.y = (ny * tileHeight) - 1;
     }

     player.setPosition(player.x, player.y);
     return true;
    }

    // Landing from any state other than standing, walking or crouching snaps onto the floor; a
    // sideways arc then keeps walking if its direction key is held, and every other landing
    // stands.
    if (this.player.state != 1 && this.player.state != 15
    && this.player.state != 0 && this.player.state != 24)
    {
     if (this.collisionMap[row][nx] == 2)
     {
      this.player.y = (row * tileHeight) - 1;
     }
     else if (this.collisionMap[ny][nx] == 2)
     {
      this.player.y = (ny * tileHeight) - 1;
     }

     player.setPosition(player.x, player.y);

     if ((this.player.state == 13) || (this.player.state == 21))
     {
      if (player.heldKey == 4)
      {
       player.paused = false;
       player.animState = 1;
       player.sprite.setSequence(player.animState);
       player.lastFrame = -1;
       player.setFacing(Constants.FACE_LEFT);
       player.state = 1;
      }
      else
      {
       dispatchAction((byte)0, player);
      }
     }
     else if ((this.player.state == 14) || (this.player.state == 22))
     {
      if (player.heldKey == 6)
      {
       player.paused = false;
       player.animState = 1;
       player.sprite.setSequence(player.animState);
       player.setFacing(Constants.FACE_RIGHT);
       player.lastFrame = -1;
       player.state = 15;
      }
      else
      {
       dispatchAction((byte)0, player);
      }
     }
     else
     {
      dispatchAction((byte)0, player);
     }

     return true;
    }

    if (this.collisionMap[row][nx] == 2)
    {
     this.player.y = (row * tileHeight) - 1;
    }
    else if (this.collisionMap[ny][nx] == 2)
    {
     this.player.y = (ny * tileHeight) - 1;
    }

    // Ground states only snap; the hero stands up if no key is held and he is not already standing
    // or crouching.
    if (player.heldKey == -1 && this.player.state != 0 && this.player.state != 24)
    {
     dispatchAction((byte)0, player);
    }

    player.setPosition(player.x, player.y);
    return true;
   }

   // An empty column is skipped and the next one tried.
   continue;
  }

  // A solid tile under the span releases every platform before landing.
  clearGroundFlags();

  if (this.player.state == 7)
  {
   if (this.collisionMap[row][nx] == 1)
   {
    this.player.y = (row * tileHeight) - 1;
   }
   else if (this.collisionMap[ny][nx] == 1)
   {
    this.player.y = (ny * tileHeight) - 1;
   }

   player.setPosition(player.x, player.y);
   return true;
  }

  if (this.player.state != 1 && this.player.state != 15
  && this.player.state != 0 && this.player.state != 24)
  {
   if (this.collisionMap[row][nx] == 1)
   {
    this.player.y = (row * tileHeight) - 1;
   }
   else if (this.collisionMap[ny][nx] == 1)
   {
    this.player.y = (ny * tileHeight) - 1;
   }

   player.setPosition(player.x, player.y);

   if ((this.player.state == 13) || (this.player.state == 21))
   {
    if (player.heldKey == 4)
    {
     player.paused = false;
     player.animState = 1;
     player.sprite.setSequence(player.animState);
     player.lastFrame = -1;
     player.setFacing(Constants.FACE_LEFT);
     player.state = 1;
    }
    else
    {
     dispatchAction((byte)0, player);
    }
   }
   else if ((this.player.state == 14) || (this.player.state == 22))
   {
    if (player.heldKey == 6)
    {
     player.paused = false;
     player.animState = 1;
     player.sprite.setSequence(player.animState);
     player.setFacing(Constants.FACE_RIGHT);
     player.lastFrame = -1;
     player.state = 15;
    }
    else
    {
     dispatchAction((byte)0, player);
    }
   }
   else
   {
    dispatchAction((byte)0, player);
   }

   return true;
  }

  if (this.collisionMap[row][nx] == 1)
  {
   this.player.y = (row * tileHeight) - 1;
  }
  else if (this.collisionMap[ny][nx] == 1)
  {
   this.player.y = (ny * tileHeight) - 1;
  }

  if (player.heldKey == -1 && this.player.state != 0 && this.player.state != 24)
  {
   dispatchAction((byte)0, player);
  }

  player.setPosition(player.x, player.y);
  return true;
 }

 // No tile under the feet: a platform may catch the hero instead.
 return landOnPlatforms();
 }

 /**
  * Puts the hero on a platform in view whose box his feet touch (it then carries him), and lets
  * every platform he no longer touches go. Called on landing and after each walking step.
  */
 private boolean landOnPlatforms()
 {
 // check platform collision
 if (this.platforms.size() > 0)
 {
  for (int plat = 0; plat < this.platforms.size(); plat++)
  {
   final MovingPlatform platform = (MovingPlatform)this.platforms.elementAt(plat);

   // Only platforms in view are tested.
   if (isOverlapping(platform.x, platform.y, platform.width, platform.height,
   cameraX, cameraY, Constants.screenWidth, Constants.screenHeight))
   {
    // player's feet (a strip one tile high below the box) against the platform
    final int[] feet = player.sprite.getBox(0);
    final int[] platBox = platform.sprite.getBox(0);

    boolean touching;

    if (feet != null && platBox != null)
    {
     feet[1] += feet[3];
     feet[3] = tileHeight;

     int feetCenterX = feet[0] + feet[2] / 2;
     int feetCenterY = feet[1] + feet[3] / 2;
     int platCenterX = platBox[0] + platBox[2] / 2;
     int platCenterY = platBox[1] + platBox[3] / 2;

     // Inclusive centre-distance overlap, so a strip touching the platform edge counts.
     touching = Math.abs(feetCenterX - platCenterX) <= (feet[2] + platBox[2]) / 2
      && Math.abs(feetCenterY - platCenterY) <= (feet[3] + platBox[3]) / 2;
    }
    else
    {
     touching = false;
    }

    boolean landed;

    // A hero walking up (action 25) steps away from what lies below his feet: he never lands then,
    // and a platform he stood on lets him go.
    if (touching && player.state != 25)
    {
     // jump/callback actions
     switch (player.state)
     {
     // Landing from a jump stands the hero; landing from a sideways arc keeps walking when its
     // direction key is held.
     case 2:
     case 16:
     case 20:
     case 23:
     player.paused = false;
     player.setState((byte)0);
     break;

     case 13:
     case 21:
     player.paused = false;

     if (player.heldKey == 4)
     {
      player.animState = 1;
      player.sprite.setSequence(player.animState);
      player.lastFrame = -1;

      player.setFacing(Constants.FACE_LEFT);

      player.state = 1;
      break;
     }

     player.setState((byte)0);
     break;

     case 14:
     case 22:
     player.paused = false;

     if (player.heldKey == 6)
     {
      player.animState = 1;
      player.sprite.setSequence(player.animState);
      player.lastFrame = -1;

      player.setFacing(Constants.FACE_RIGHT);

      player.state = 15;
      break;
     }

     player.setState((byte)0);
     break;

     default: break;
     }

     // onPlatform marks the hero as standing on a platform. The hero's feet are set 1 pixel into
     // the platform top.
     player.onPlatform = true;
     platform.ridden = true;
     platform.triggered = true;

     // The hero's y goes to posY minus the box height plus 1. Example: posY 200 with a box 8 high
     // gives 193.
     player.setPosition(player.x, (platform.posY
      - platform.box[3]) + 1);
     landed = true;
    }
    else
    {
     // For platform types 22 to 27, a stopped platform is untriggered once the hero is off it.
     if ((platform.type > 21)
     && (platform.type < 28))
     {
      if (platform.stopped) { platform.triggered = false; }
     }

     // A platform that is not touched clears onPlatform before the next one is tested; the first
     // one that lands the hero ends the loop.
     player.onPlatform = false;
     platform.ridden = false;
     platform.stopped = false;
     landed = false;
    }

    if (landed)
    {
     return true;
    }
   }
  }
 }

 return false;
 }

 /**
  * Releases every platform and clears onPlatform; called on a jump and when the hero lands on a
  * tile.
  */
 private void clearGroundFlags()
 {
 if (this.platforms.size() > 0)
 {
  for (int j = 0; j < this.platforms.size(); j++)
  {
   final MovingPlatform platform = (MovingPlatform)this.platforms.elementAt(j);

   platform.ridden = false;
  }
 }

 player.onPlatform = false;
 }

 /**
  * Tests an actor's box 0 against the map edges, solid tiles, solid chests and barriers in view,
  * and active NPCs and merchants. The actor's sprite is first moved to its screen position,
  * because boxes are read in screen coordinates and then converted back to map pixels. As a side
  * effect, this also repositions every active NPC and merchant sprite it tests.
  */
 public final boolean isBlocked(final Actor actor)
 {
  final int scrX = (actor.x) - cameraX;
  final int scrY = (actor.y) - cameraY;

  actor.sprite.setPosition(scrX, scrY);

  final int[] frameRect = actor.sprite.getBox(0);

  final int left = frameRect[0] + cameraX;
  final int top = frameRect[1] + cameraY;

  // A box that starts left of or above the map is blocked.
  if (left < 0) { return true; }
  else if (top < 0) { return true; }

  final int firstCol = left / tileWidth;
  final int firstRow = top / tileHeight;

  // The last column and row come from the pixel just past the box edge, so a box ending on a tile
  // boundary also tests the next tile. Example: left 30 and width 20 with 16-pixel tiles give
  // columns 1 to 3.
  final int lastCol = (left + frameRect[2]) / tileWidth;
  final int lastRow = (top + frameRect[3]) / tileHeight;

  for (int i = firstRow; i <= lastRow; i++)
  {
   for (int j = firstCol; j <= lastCol; j++)
   {
    if (((j >= mapCols) || (j < 0))
     || (i >= mapRows) || (i < 0))
    {
     return true;
    }

    else if (this.collisionMap[i][j] == 1)
    {
     return true;
    }
   }
  }

  if (this.chests.size() > 0)
  {
   for (int i = 0; i < this.chests.size(); i++)
   {
    final Pickup pickup = (Pickup)this.chests.elementAt(i);

    if (pickup.solid)
    {
     if (isOverlapping(pickup.areaX, pickup.areaY,
      pickup.areaW, pickup.areaH,
      cameraX, cameraY, Constants.screenWidth,
      Constants.screenHeight))
     {
      boolean overlap = overlapsSprite(actor, pickup.sprite);

      if (overlap)
      { return true; }
     }
    }
   }
  }

  if (this.barriers.size() > 0)
  {
   for (int i = 0; i < this.barriers.size(); i++)
   {
    final Barrier barrier = (Barrier)this.barriers.elementAt(i);

    if (barrier.solid)
    {
     if (isOverlapping(barrier.areaX, barrier.areaY, barrier.areaW, barrier.areaH,
      cameraX, cameraY, Constants.screenWidth,
      Constants.screenHeight))
     {
      boolean overlap = overlapsSprite(actor, barrier.sprite);

      if (overlap)
      {
       return true;
      }
     }
    }
   }
  }

  if (this.npcs.size() > 0)
  {
   for (int i = 0; i < this.npcs.size(); i++)
   {
    final Hazard hazard = (Hazard)this.npcs.elementAt(i);

    if (hazard.active)
    {
     hazard.sprite.setPosition(hazard.posX - cameraX,
      hazard.posY - cameraY);

     boolean overlap = overlapsSprite(actor, hazard.sprite);

     if (overlap)
     {
      return true;
     }
    }
   }
  }

  if (this.merchants.size() > 0)
  {
   for (int i = 0; i < this.merchants.size(); i++)
   {
    final Mover mover = (Mover)this.merchants.elementAt(i);

    if (mover.active)
    {
     mover.sprite.setPosition(mover.posX - cameraX,
      mover.posY - cameraY);

     boolean overlap = overlapsSprite(actor, mover.sprite);

     if (overlap)
     {
      return true;
     }
    }
   }
  }

  return false;
 }

 /**
  * Compares box 0 of the sprite with box 0 of the actor after placing the actor's sprite on
  * screen; a missing box on either side counts as no overlap, and touching edges count as overlap.
  */
 private boolean overlapsSprite(final Actor actor,
  final Sprite sprite)
 {
  final int[] spriteBox = sprite.getBox(0);

  actor.sprite.setPosition(actor.x - cameraX, actor.y - cameraY);

  final int[] actorBox = actor.sprite.getBox(0);

  if (spriteBox == null) { return false; }
  else if (actorBox == null) { return false; }

  final int spriteCenterX = spriteBox[0] + (spriteBox[2] / 2);
  final int spriteCenterY = spriteBox[1] + (spriteBox[3] / 2);

  final int actorCenterX = actorBox[0] + (actorBox[2] / 2);
  final int actorCenterY = actorBox[1] + (actorBox[3] / 2);

  return (Math.abs(spriteCenterX - actorCenterX)) <= (spriteBox[2] + (actorBox[2])) / 2
  && (Math.abs(spriteCenterY - actorCenterY)) <= (spriteBox[3] + (actorBox[3])) / 2;
 }

 /**
  * Tests the hero's 24×16 head box against solid tiles. On contact it flips the jump to its
  * descent (jumpPhase 1, jumpStep jumpStepCount - 2). A box past the right or bottom edge hides the hero
  * but does not return true.
  */
 private boolean hitsCeiling()
 {
  int left;
  int top;

  left = player.x - 12;
  top = player.y - 16;

  final int firstCol;
  final int firstRow;

  final int lastCol;
  final int lastRow;

  // A head box left of or above the map counts as a hit but does not switch the jump to its
  // descent.
  if (left < 0) { return true; }
  else if (top < 0) { return true; }

  firstCol = left / tileWidth;
  firstRow = top / tileHeight;

  lastCol = (left + 24) / tileWidth;
  lastRow = (top + 16) / tileHeight;

  for (int i = firstRow; i <= lastRow; i++)
  {
   for (int j = firstCol; j <= lastCol; j++)
   {
    if ((j < 0) || (i < 0))
    {
     return true;
    }

    if ((j < mapCols) && (i < mapRows))
    {
     if (this.collisionMap[i][j] == 1)
     {
      player.sprite.setFrame(player.sprite.getFrameCount() / 2 - 1);
      player.paused = false;
      player.jumpStep = player.jumpStepCount - 2;
      player.jumpPhase = 1;

      return true;
     }
    }
    else if (Scene.game.menuScreen.state != 99)
    {
     player.visible = false;

     Scene.game.menuScreen.enter(Scene.game.menuScreen.state, (byte)99);
    }
   }
  }

  // With no tile contact, every platform in view loses its ridden flag before returning false.
  if (platforms.size() > 0)
  {
  for (int iPlatform = 0; iPlatform < platforms.size(); iPlatform++)
  {
  final MovingPlatform platform = (MovingPlatform)platforms.elementAt(iPlatform);

  if (isOverlapping(platform.x, platform.y,
  platform.width, platform.height,
  cameraX, cameraY,
  Constants.screenWidth, Constants.screenHeight))
  {
   platform.ridden = false;
  }
  }

  return false;
  }
  else
  {
  return false;
  }
 }

 /**
  * Tests the hero's 24 × 16 box above his feet against the map edges, solid tiles and solid
  * barriers in view; any contact returns true.
  */
 private boolean hitsWall()
 {
  int left;
  int top;

  left = player.x - 12;
  top = player.y - 16;

  final int firstCol;
  final int firstRow;

  final int lastCol;
  final int lastRow;

  if (left < 0) { return true; }
  else if (top < 0) { return true; }

  firstCol = left / tileWidth;
  firstRow = top / tileHeight;

  lastCol = (left + 24) / tileWidth;
  lastRow = (top + 16) / tileHeight;

  for (int i = firstRow; i <= lastRow; i++)
  {
   for (int j = firstCol; j <= lastCol; j++)
   {
    if ((j >= mapCols) || (j < 0))
    {
     return true;
    }
    else if ((i >= mapRows) || (i < 0))
    {
     return true;
    }
    else if (this.collisionMap[i][j] == 1)
    {
     return true;
    }
   }
  }

  if (barriers.size() > 0)
  {
  for (int iBarrier = 0; iBarrier < barriers.size(); iBarrier++)
  {
  final Barrier barrier = (Barrier)barriers.elementAt(iBarrier);

  if (barrier.solid)
  {
  if (isOverlapping(barrier.areaX, barrier.areaY, barrier.areaW, barrier.areaH,
  cameraX, cameraY,
  Constants.screenWidth, Constants.screenHeight))
  {
   boolean overlap = overlapsSprite(player, barrier.sprite);

   if (overlap == false) { continue; }

    return true;
  }
  }
  }

  return false;
  }
  else
  {
  return false;
  }
 }

 /**
  * Applies this frame's damage. skillSlot -1 is a normal attack and 0–3 select player.skillIndices.
  * Active and expired hit effects are resolved against enemies first, then the hero's attack box
  * (box 1) against enemies and bosses. hitTargets lists the actors that survived.
  */
 private void attackAll(final byte skillSlot)
 {
 // Cleared on every call, so hitTargets only ever holds this frame's survivors.
 hitTargets.removeAllElements();

 if (this.enemies.size() > 0)
 {
  for (int i = 0; i < this.enemies.size(); i++)
  {
   final Enemy enemy = (Enemy)this.enemies.elementAt(i);

   // Only living, not-dying enemies that are in view and whose hurt box overlaps the screen are
   // tested.
   if (enemy.dead == false && enemy.state != 6
   && isOverlapping(enemy.x, enemy.y,
    enemy.areaW, enemy.areaH,
    cameraX, cameraY, Constants.screenWidth,
    Constants.screenHeight)
   && isOnScreen(enemy))
   {
    if (heroShots.size() > 0)
    {
     int j = 0;

     while (j < this.heroShots.size())
     {
      final Projectile effect = (Projectile)this.heroShots.elementAt(j);

      // A projectile that strikes deals its stored damage and is removed; j is not advanced,
      // because the next projectile has moved into slot j.
      if (effect.sprite.collides(enemy.sprite, 0, 0))
      {
       enemy.applyDamage(effect.damage, effect.critical);

       if (enemy.isAlive())
       {
        // A survivor enters state 3 and gets a hurt effect above its head, created only if none
        // exists.
        enemy.setState(((byte)3));

        if (enemy.hurtEffect == null)
        {
         enemy.hurtEffect = new Sprite(Scene.hurtEffectSprite);
         enemy.hurtEffect.setFrame(0);

         enemy.hurtEffect.setLoopMode(-1);

         enemy.hurtEffect.setPosition(enemy.sprite.getX(),
          enemy.sprite.getY()
           - enemy.frameHeight);
        }
       }
       else
       {
        // A kill drops the hurt effect, adds a death effect once, counts the kill for the
        // counters, grants rewards and enters state 6.
        enemy.hurtEffect = null;

        if (enemy.deathEffect == null)
        {
        enemy.deathEffect = new Sprite(Scene.deathEffectSprite);
        enemy.deathEffect.setFrame(0);
        enemy.deathEffect.setLoopMode(-1);

        enemy.deathEffect.setPosition(enemy.sprite.getX(),
         enemy.sprite.getY());
        }

        recordKill(enemy);

        grantRewards(enemy, enemy.typeId);

        enemy.setState(((byte)6));
       }

       heroShots.removeElementAt(j);
       continue;
      }

      j++;
     }
    }

    // Expired hits are tested only if the projectiles above left the enemy alive and not dying.
    if ((expiredHits.size() > 0) && (enemy.dead == false) && (enemy.state != 6))
    {
     for (int j = 0; j < this.expiredHits.size(); j++)
     {
      final Projectile hitInfo = (Projectile)this.expiredHits.elementAt(j);

      if (hitInfo.sprite.collides(enemy.sprite, 0, 0))
      {
       enemy.applyDamage(hitInfo.damage, hitInfo.critical);

       if (enemy.isAlive())
       {
        enemy.setState(((byte)3));

        if ((enemy.hurtEffect == null))
        {
         enemy.hurtEffect = new Sprite(Scene.hurtEffectSprite);
         enemy.hurtEffect.setFrame(0);
         enemy.hurtEffect.setLoopMode(-1);

         enemy.hurtEffect.setPosition(enemy.sprite.getX(),
          enemy.sprite.getY()
           - enemy.frameHeight);
        }
       }
       else
       {
        enemy.hurtEffect = null;

        if ((enemy.deathEffect == null))
        {
        enemy.deathEffect = new Sprite(Scene.deathEffectSprite);
        enemy.deathEffect.setFrame(0);
        enemy.deathEffect.setLoopMode(-1);
        enemy.deathEffect.setPosition(enemy.sprite.getX(),
         enemy.sprite.getY());
        }

        recordKill(enemy);

        grantRewards(enemy, enemy.typeId);

        enemy.setState(((byte)6));
       }

       this.expiredHits.removeElementAt(j);
       j--;
      }
     }
    }
   }
  }
 }

 // Second pass: the hero's own attack against every enemy, after all projectile damage.
 if (this.enemies.size() > 0)
 {
  for (int i = 0; i < this.enemies.size(); i++)
  {
   final Enemy enemy = (Enemy)this.enemies.elementAt(i);

   if (enemy.dead == false && enemy.state != 6
   && isOverlapping(enemy.x, enemy.y,
    enemy.areaW, enemy.areaH,
    cameraX, cameraY,
    Constants.screenWidth, Constants.screenHeight)
   && isOnScreen(enemy)
   && this.player.sprite.collides(enemy.sprite, 0, 1))
   {
    // One critical roll per struck enemy; the same flag feeds the damage formula and applyDamage.
    boolean overlap = Combat.isCritical(player, enemy);
    int hpHit = 0;

    switch (skillSlot)
    {
     case -1:
      hpHit = Combat.damage(overlap, player, enemy);

      // Animation 12 hits 1.5 times as hard, in integer math. Example: 20 becomes 30.
      if ((player.animState == 12))
      { hpHit = hpHit * 15 / 10; }
      break;

     default:
      // A skill slot indexes the hero's skillIndices, and the skill's type picks the formula; an
      // unknown type deals 0.
      if ((Attributes.skillTypes[this.player.skillIndices[skillSlot]] == 0))
      {
       hpHit = Combat.attackDamage(Attributes.skillValues[this.player.skillIndices[skillSlot]], player, enemy);
      }
      else if ((Attributes.skillTypes[this.player.skillIndices[skillSlot]] == 1))
      {
       hpHit = Combat.magicDamage(Attributes.skillValues[this.player.skillIndices[skillSlot]], player, enemy);
      }
      else if ((Attributes.skillTypes[this.player.skillIndices[skillSlot]] == 2))
      {
       hpHit = Combat.fixedDamage(Attributes.skillValues[this.player.skillIndices[skillSlot]], player, enemy);
      }
      break;
    }

    enemy.applyDamage(hpHit, overlap);

    if ((enemy.isAlive()))
    {
     hitTargets.addElement(enemy);

     // The reaction state depends on the slot: a normal attack and slot 2 always enter state 4,
     // slot 0 only if not already in it, slot 1 enters state 3, and slot 3 leaves the state alone.
     switch (skillSlot)
     {
     case -1:
      enemy.setState(((byte)4));
      break;

     case 0:
      if ((enemy.state != 4))
      {
       enemy.setState(((byte)4));
      }
      break;

     case 1:
      enemy.setState(((byte)3));
      break;

     case 2:
      enemy.setState(((byte)4));
      break;

     default:
      break;
     }

     if ((enemy.hurtEffect == null))
     {
      enemy.hurtEffect = new Sprite(Scene.hurtEffectSprite);
      enemy.hurtEffect.setFrame(0);
      enemy.hurtEffect.setLoopMode(-1);

      enemy.hurtEffect.setPosition(enemy.sprite.getX(),
       enemy.sprite.getY()
        - enemy.frameHeight);
     }
    }
    else
    {
     enemy.hurtEffect = null;

     if ((enemy.deathEffect == null))
     {
      enemy.deathEffect = new Sprite(Scene.deathEffectSprite);
      enemy.deathEffect.setFrame(0);
      enemy.deathEffect.setLoopMode(-1);
      enemy.deathEffect.setPosition(enemy.sprite.getX(),
       enemy.sprite.getY());
     }

     recordKill(enemy);

     grantRewards(enemy, enemy.typeId);

     enemy.setState(((byte)6));
    }
   }
  }
 }

 if (this.bosses.size() > 0)
 {
  for (int i = 0; i < this.bosses.size(); i++)
  {
   final Boss boss = (Boss)this.bosses.elementAt(i);

   // Bosses are tested only while not defeated, not dying, and with their rectangle in view.
   if ((boss.defeated) == false && boss.state != 6
   && isOverlapping(boss.x, boss.y,
    boss.width, boss.height,
    cameraX, cameraY, Constants.screenWidth,
    Constants.screenHeight))
   {
    // Boss hurt box: hitBox width and height, centred on sprite x and standing on sprite y. It
    // is compared against the whole screen.
    final int[] bossBox = new int[4];
    bossBox[0] = boss.sprite.getX()
     - (boss.hitBox[2] / 2);

    bossBox[1] = boss.sprite.getY()
     - boss.hitBox[3];

    bossBox[2] = boss.hitBox[2];
    bossBox[3] = boss.hitBox[3];

    final int[] screenBox = new int[4];
    screenBox[0] = 0;
    screenBox[1] = 0;
    screenBox[2] = Constants.screenWidth;
    screenBox[3] = Constants.screenHeight;

    final int bossCenterX = bossBox[0] + bossBox[2] / 2;
    final int bossCenterY = bossBox[1]
     + bossBox[3] / 2;

    final int screenCenterX = screenBox[0]
     + screenBox[2] / 2;

    final int screenCenterY = screenBox[1]
     + screenBox[3] / 2;

    final boolean overlap =
     Math.abs(bossCenterX - screenCenterX) <= (bossBox[2]
     + screenBox[2]) / 2
     && (Math.abs(bossCenterY - screenCenterY)
     <= (bossBox[3] + screenBox[3])
     / 2);

    if (overlap && this.player.sprite.collides(boss.sprite, 0, 1))
    {
     // Besides the critical roll, reacts gives each hit a 50% chance of a hit reaction.
     boolean critical = Combat.isCritical(player, boss);

     boolean reacts = Combat.chance(50);

     int hpHit = 0;

     switch (skillSlot)
     {
      case -1:
       hpHit = Combat.damage(critical, player, boss);

       if ((player.animState == 12))
       {
        hpHit = hpHit * 15 / 10;
       }
       break;

      default:
       if ((Attributes.skillTypes[player.skillIndices[skillSlot]] == 0))
       {
        hpHit = Combat.attackDamage(Attributes.skillValues[player.skillIndices[skillSlot]], player, boss);
       }
       else if ((Attributes.skillTypes[player.skillIndices[skillSlot]] == 1))
       {
        hpHit = Combat.magicDamage(Attributes.skillValues[player.skillIndices[skillSlot]], player, boss);
       }
       else if ((Attributes.skillTypes[player.skillIndices[skillSlot]] == 2))
       {
        hpHit = Combat.fixedDamage(Attributes.skillValues[player.skillIndices[skillSlot]], player, boss);
       }
       break;
     }

     // The damage is applied below, after the reaction: a hit that takes the last hp kills now.
     if (boss.hp > hpHit)
     {
      hitTargets.addElement(boss);

      // Bosses at state 7 or above do not react. A reacting hit is blocked one time in five: it
      // deals half damage, at least 1, and enters state 3; otherwise the boss enters state 4.
      // Example: 7 blocked becomes 3, and 1 blocked becomes 1.
      if (boss.state < 7 && reacts)
      {
       // occasionally the boss blocks and takes half damage
       if (Combat.chance(20))
       {
        hpHit = hpHit * 50 / 100;

        if (hpHit <= 0)
        {
         hpHit = 1;
        }

        boss.setState(((byte)3));
       }
       else
       {
        boss.setState(((byte)4));
       }
      }

      if (boss.hurtEffect == null)
      {
       boss.hurtEffect = new Sprite(Scene.hurtEffectSprite);
       boss.hurtEffect.setSequence(0);
       boss.hurtEffect.setLoopMode(-1);
       boss.hurtEffect.setPosition(boss.sprite.getX(), boss.sprite.getY() - boss.frameHeight);
      }
     }
     else
     {
      boss.hurtEffect = null;

      if (boss.deathEffect == null)
      {
       boss.deathEffect = new Sprite(Scene.deathEffectSprite);
       boss.deathEffect.setSequence(0);
       boss.deathEffect.setLoopMode(-1);
       boss.deathEffect.setPosition(boss.sprite.getX(), boss.sprite.getY());
      }

      // Boss rewards index the enemy reward tables with monsterId; bosses are not passed to
      // recordKill.
      grantRewards(boss, boss.monsterId);

      boss.setState(((byte)6));
     }

     boss.applyDamage(hpHit, critical);
    }
   }
  }
 }
 }

 /**
  * Counts a kill for the active dialog counter and for every stage counter. A count of -1 disables
  * a counter. A mapId or targetMonsterId of -1 matches any map or any enemy type.
  */
 private static void recordKill(final Enemy enemy)
 {
 // The main script's counter is checked first, then each accepted quest, then each offered quest,
 // all with the same matching rule.
 if (Scene.mainScript.killCount >= 0)
 {
  if (Scene.mainScript.mapId >= 0)
  {
   if (Scene.mainScript.mapId == Scene.mapId)
   {
    if (Scene.mainScript.targetMonsterId >= 0)
    {
     if (Scene.mainScript.targetMonsterId == enemy.typeId)
     {
      Scene.mainScript.killCount++;
     }
    }
    else
    {
     Scene.mainScript.killCount++;
    }
   }
  }
  else if (Scene.mainScript.targetMonsterId >= 0)
  {
   if (Scene.mainScript.targetMonsterId == enemy.typeId)
   {
    Scene.mainScript.killCount++;
   }
  }
  else
  {
   Scene.mainScript.killCount++;
  }
 }

 // Accepted quests use the same map and monster filter as the main counter.
 if (Scene.game.menuScreen.acceptedQuests.size() > 0)
 {
  for (int i = 0; i < Scene.game.menuScreen.acceptedQuests.size(); i++)
  {
   final Counter mission = (Counter)Scene.game.menuScreen.acceptedQuests.elementAt(i);

   if (mission.killCount >= 0)
   {
    if (mission.mapId >= 0)
    {
     if (mission.mapId == Scene.mapId)
     {
      if (mission.targetMonsterId >= 0)
      {
       if (mission.targetMonsterId == enemy.typeId)
       {
        mission.killCount++;
       }
      }
      else
      {
       mission.killCount++;
      }
     }
    }
    else if (mission.targetMonsterId >= 0)
    {
     if (mission.targetMonsterId == enemy.typeId)
     {
      mission.killCount++;
     }
    }
    else
    {
     mission.killCount++;
    }
   }
  }
 }

 // Offered quests also count kills, even before they are accepted.
 if (Scene.game.menuScreen.offeredQuests.size() > 0)
 {
  for (int i = 0; i < Scene.game.menuScreen.offeredQuests.size(); i++)
  {
   final Counter mission = (Counter)Scene.game.menuScreen.offeredQuests.elementAt(i);

   if (mission.killCount >= 0)
   {
    if (mission.mapId >= 0)
    {
     if (mission.mapId == Scene.mapId)
     {
      if (mission.targetMonsterId >= 0)
      {
       if (mission.targetMonsterId == enemy.typeId)
       {
        mission.killCount++;
       }
      }
      else
      {
       mission.killCount++;
      }
     }
    }
    else if (mission.targetMonsterId >= 0)
    {
     if (mission.targetMonsterId == enemy.typeId)
     {
      mission.killCount++;
     }
    }
    else
    {
     mission.killCount++;
    }
   }
  }
 }
 }

 /**
  * Awards gold, EXP and up to three drops. checkLevelUp runs once the EXP is added. Drops are
  * chained: the second is rolled only when the first id is valid, and the third only when the
  * second is. Each drop succeeds when roll(100) is at or below its chance.
  */
 private void grantRewards(final Actor src, final int killedType)
 {
 // Sets the message timer to 1, then queues message 0 for gold and message 1 for EXP, and message
 // 2 for each drop's id.
 Scene.game.menuScreen.messageTimer = 1;

 // Gold comes from the victim's table entry through Combat.goldReward and goes straight to the
 // hero's coins.
 int gold = Combat.goldReward(player, src, Enemy.goldReward[killedType]);

 this.player.coins += gold;
 Scene.game.menuScreen.addMessage(0, gold);

 int exp = Combat.expReward(player, src, killedType);

 this.player.expEarned += exp;
 Scene.game.menuScreen.addMessage(1, exp);

 // The level-up check runs after EXP is added, before any drops are rolled.
 Combat.checkLevelUp(player);

 if (Enemy.drop1Id[killedType] >= 0) {
  if (Combat.roll(100)
   <= Enemy.drop1Chance[killedType])
  {
   Item drop = new Item(Enemy.drop1Id[killedType]);

   Scene.game.menuScreen.addItem(drop);
   Scene.game.menuScreen.addMessage(2, drop.id);
  }

  if (Enemy.drop2Id[killedType] >= 0) {
   if (Combat.roll(100)
    <= Enemy.drop2Chance[killedType])
   {
    Item drop = new Item(Enemy.drop2Id[killedType]);

    Scene.game.menuScreen.addItem(drop);
    Scene.game.menuScreen.addMessage(2, drop.id);
   }

   if (Enemy.drop3Id[killedType] >= 0) {
    if (Combat.roll(100)
     <= Enemy.drop3Chance[killedType])
    {
     Item drop = new Item(Enemy.drop3Id[killedType]);

     Scene.game.menuScreen.addItem(drop);
     Scene.game.menuScreen.addMessage(2, drop.id);
    }
   }
  }
 }
 }

 /**
  * Builds the enemy's hurt box (hitBox size, centred on sprite x and standing on sprite y) and
  * checks it against the screen rectangle with the inclusive centre-distance test.
  */
 private static boolean isOnScreen(final Enemy enemy)
 {
  final int[] enemyBox = new int[4];
  enemyBox[0] = enemy.sprite.getX() - (enemy.hitBox[2] / 2);
  enemyBox[1] = enemy.sprite.getY() - enemy.hitBox[3];
  enemyBox[2] = enemy.hitBox[2];
  enemyBox[3] = enemy.hitBox[3];

  final int[] screenBox = new int[4];
  screenBox[0] = 0;
  screenBox[1] = 0;
  screenBox[2] = Constants.screenWidth;
  screenBox[3] = Constants.screenHeight;

  final int enemyCenterX = enemyBox[0] + enemyBox[2] / 2;
  final int enemyCenterY = enemyBox[1] + enemyBox[3] / 2;

  final int screenCenterX = screenBox[0] + screenBox[2] / 2;
  final int screenCenterY = screenBox[1] + screenBox[3] / 2;

  final boolean overlap = (Math.abs(enemyCenterX - screenCenterX)
   <= (enemyBox[2] + screenBox[2]) / 2) && (Math.abs(enemyCenterY - screenCenterY)
   <= (enemyBox[3] + screenBox[3]) / 2);

  return overlap;
 }

 /**
  * Places the hero at (cx, cy) and moves the camera so he sits 120 pixels from the left and 213
  * from the top, clamped to the map. Example: cx 50 gives tx −70, so the camera stays at 0.
  */
 public final void centerCameraOn(final int cx, final int cy)
 {
  player.setPosition(cx, cy);

     int tx = cx - 120;
     int ty = cy - 213;

     if (tx < 0)
     {
      tx = 0;
     }
     else if (tx > mapPixelWidth - Constants.screenWidth)
     {
      tx = mapPixelWidth - Constants.screenWidth;
     }

     if (ty < 0)
     {
      ty = 0;
     }
     else if (ty > mapPixelHeight - Constants.screenHeight)
     {
      ty = mapPixelHeight - Constants.screenHeight;
     }

     this.cameraX = tx;
     this.cameraY = ty;

     player.sprite.setPosition(cx - cameraX,
      cy - cameraY);
 }

 /**
  * Moves only the camera, using the same offsets and clamping as centerCameraOn. Example: px 100
  * gives tx −20, so cameraX becomes 0.
  */
 public final void clampCamera(final int px, final int py)
 {
     final int tx;
     final int ty;

     if ((tx = (px - 120)) < 0)
     {
      this.cameraX = 0;
     }
     else if (tx > mapPixelWidth - Constants.screenWidth)
     {
      this.cameraX = mapPixelWidth - Constants.screenWidth;
     }
     else
     {
      this.cameraX = tx;
     }

     if ((ty = (py - 213)) < 0)
     {
      this.cameraY = 0;
     }
     else if (ty > mapPixelHeight - Constants.screenHeight)
     {
      this.cameraY = mapPixelHeight - Constants.screenHeight;
     }
     else
     {
        this.cameraY = ty;
     }
 }

 /**
  * Returns the camera position that clampCamera would use for the point (px, py), without changing
  * any state.
  */
 public final int[] getClampedCamera(final int px, final int py)
 {
    int[] coords = {0, 0};

     final int tx;
     final int ty;

     if ((tx = (px - 120)) < 0)
     {
      coords[0] = 0;
     }
     else if (tx > mapPixelWidth - Constants.screenWidth)
     {
      coords[0] = mapPixelWidth - Constants.screenWidth;
     }
     else
     {
      coords[0] = tx;
     }

     if ((ty = (py - 213)) < 0)
     {
      coords[1] = 0;
     }
     else if (ty > mapPixelHeight - Constants.screenHeight)
     {
      coords[1] = mapPixelHeight - Constants.screenHeight;
     }
     else
     {
      coords[1] = ty;
     }
     return coords;
 }

 /**
  * Clears to black, then draws in order: parallax background, back layer, mid layer, screen
  * effect, platforms, depth-sorted entities, front layer, foreground. Tiles whose box does not
  * overlap the camera rectangle are skipped.
  */
 public final void render(final Graphics g)
 {
  g.setColor(0x000000);
  g.fillRect(0, 0, Constants.screenWidth, Constants.screenHeight);

  if (background != null)
  {
  // The background moves horizontally at half the camera speed and vertically at full speed.
  int bgX = -cameraX / 2;

  // Java's % keeps the sign of the dividend, so bgX stays in (-240, 0]. The second copy at
  // +240 then always reaches the right edge.
  bgX %= 240;

  // Example: cameraX 600 gives −300, then −60 after the modulo, so copies are drawn at −60 and
  // 180.
  background.setPosition(bgX,
   -cameraY);
  background.paint(g);
  background.setPosition(bgX + 240,
  -cameraY);
  background.paint(g);

  // Advanced once per render, so the background animates at the frame rate.
  background.nextFrame();
  }

  if (backLayer.length > 0)
  {
   for (int i = 0; i < backLayer.length; i++)
   {
    int drawnWidth = 0;
    int drawnHeight = 0;

    // Transforms 4 to 7 swap width and height, so the culling box and the drawn region use the
    // turned size.
    switch (backLayer[i][3])
    {
     case 0:
      drawnWidth = tileImages[backLayer[i][2]].getWidth();
      drawnHeight = tileImages[backLayer[i][2]].getHeight();
      break;

     case 1:
      drawnWidth = tileImages[backLayer[i][2]].getWidth();
      drawnHeight = tileImages[backLayer[i][2]].getHeight();
      break;

     case 2:
      drawnWidth = tileImages[backLayer[i][2]].getWidth();
      drawnHeight = tileImages[backLayer[i][2]].getHeight();
      break;

     case 3:
      drawnWidth = tileImages[backLayer[i][2]].getWidth();
      drawnHeight = tileImages[backLayer[i][2]].getHeight();
      break;

     case 4:
      drawnWidth = tileImages[backLayer[i][2]].getHeight();
      drawnHeight = tileImages[backLayer[i][2]].getWidth();
      break;

     case 5:
      drawnWidth = tileImages[backLayer[i][2]].getHeight();
      drawnHeight = tileImages[backLayer[i][2]].getWidth();
      break;

     case 6:
      drawnWidth = tileImages[backLayer[i][2]].getHeight();
      drawnHeight = tileImages[backLayer[i][2]].getWidth();
      break;

     case 7:
      drawnWidth = tileImages[backLayer[i][2]].getHeight();
      drawnHeight = tileImages[backLayer[i][2]].getWidth();
      break;

     default: break;
    }

    // The row's y is the tile's bottom edge, so its top is y minus the drawn height.
    if (isOverlapping(backLayer[i][0],
     backLayer[i][1]
     - drawnHeight, drawnWidth, drawnHeight, cameraX, cameraY,
     Constants.screenWidth, Constants.screenHeight))
    {
     // Anchor 20 is the top-left anchor of the graphics API; transformed tiles go through
     // Scene.drawRegionAt with the transform and the turned size.
     if (backLayer[i][3] != 0)
     {
      Scene.drawRegionAt(
       g,
       tileImages[backLayer[i][2]], 0,
       0, drawnWidth, drawnHeight, backLayer[i][3], backLayer[i][0]
       - cameraX + shakeOffset, backLayer[i][1]
       - drawnHeight - cameraY, 20);
     }
     else
     {
      g.drawImage(tileImages[backLayer[i][2]], backLayer[i][0]
       - cameraX + shakeOffset,
       backLayer[i][1] - drawnHeight
        - cameraY, 20);
     }
    }
   }
  }

  // The mid layer is drawn the same way, over the back layer.
  if (midLayer.length > 0)
  {
   for (int i = 0; i < midLayer.length; i++)
   {
    int drawnWidth = 0;
    int drawnHeight = 0;

    switch (midLayer[i][3])
    {
     case 0:
      drawnWidth = tileImages[midLayer[i][2]].getWidth();
      drawnHeight = tileImages[midLayer[i][2]].getHeight();
      break;

     case 1:
      drawnWidth = tileImages[midLayer[i][2]].getWidth();
      drawnHeight = tileImages[midLayer[i][2]].getHeight();
      break;

     case 2:
      drawnWidth = tileImages[midLayer[i][2]].getWidth();
      drawnHeight = tileImages[midLayer[i][2]].getHeight();
      break;

     case 3:
      drawnWidth = tileImages[midLayer[i][2]].getWidth();
      drawnHeight = tileImages[midLayer[i][2]].getHeight();
      break;

     case 4:
      drawnWidth = tileImages[midLayer[i][2]].getHeight();
      drawnHeight = tileImages[midLayer[i][2]].getWidth();
      break;

     case 5:
      drawnWidth = tileImages[midLayer[i][2]].getHeight();
      drawnHeight = tileImages[midLayer[i][2]].getWidth();
      break;

     case 6:
      drawnWidth = tileImages[midLayer[i][2]].getHeight();
      drawnHeight = tileImages[midLayer[i][2]].getWidth();
      break;

     case 7:
      drawnWidth = tileImages[midLayer[i][2]].getHeight();
      drawnHeight = tileImages[midLayer[i][2]].getWidth();
      break;

     default: break;
    }

    if (isOverlapping(midLayer[i][0],
     midLayer[i][1]
     - drawnHeight, drawnWidth, drawnHeight, cameraX, cameraY,
     Constants.screenWidth, Constants.screenHeight))
    {
     if (midLayer[i][3] != 0)
     {
      Scene.drawRegionAt(
       g,
       tileImages[midLayer[i][2]], 0,
       0, drawnWidth, drawnHeight, midLayer[i][3], midLayer[i][0]
       - cameraX + shakeOffset, midLayer[i][1]
       - drawnHeight - cameraY, 20);
     }
     else
     {
      g.drawImage(tileImages[midLayer[i][2]], midLayer[i][0]
       - cameraX + shakeOffset,
       midLayer[i][1] - drawnHeight
        - cameraY, 20);
     }
    }
   }
  }

  switch (screenEffect)
  {
  // Effects 1 to 4 fill the whole screen at this point, hiding the tile layers drawn so far but
  // not what is drawn after.
  case 1:
  g.setColor(0x000000);
  g.fillRect(0, 0, Constants.screenWidth, Constants.screenHeight);
  break;

  case 2:
  g.setColor(0xFF0000);
  g.fillRect(0, 0, Constants.screenWidth, Constants.screenHeight);
  break;

  case 3:
  // The colour alternates on a three-tick cycle: one tick in three is black, the other two are
  // coloured. This depends on `effectTicks`, which GameMenuScreen state 13 counts down.
  if ((effectTicks % 3) == 0)
  {
   g.setColor(0x000000);
   g.fillRect(0, 0, Constants.screenWidth, Constants.screenHeight);
  }
  else
  {
   g.setColor(0xFF0000);
   g.fillRect(0, 0, Constants.screenWidth, Constants.screenHeight);
  }
  break;

  case 4:
  if ((effectTicks % 3) == 0)
  {
   g.setColor(0x000000);
   g.fillRect(0, 0, Constants.screenWidth, Constants.screenHeight);
  }
  else
  {
   g.setColor(0xFFFFFF);
   g.fillRect(0, 0, Constants.screenWidth, Constants.screenHeight);
  }
  break;

  case 5:
  // The offset cycles +5, 0, -5 as effectTicks % 3 runs 0, 1, 2.
  if ((effectTicks % 3) == 0)
  {
   // Effect 5 draws nothing itself; the offset it sets is added to the tile x positions.
   shakeOffset = 5;
  }
  else if ((effectTicks % 3) == 1)
  {
   shakeOffset = 0;
  }

  if ((effectTicks % 3) == 2)
  {
   shakeOffset = -5;
  }
  break;

  default: break;
  }

  // Moving platforms lie on the floor: drawn before the depth-sorted entities, under their rider.
  for (int i = 0; i < platforms.size(); i++)
  { ((MovingPlatform)platforms.elementAt(i)).paintAt(g, cameraX, cameraY); }

  {

   // One slot for the hero, then every animated tile and every entity and projectile from each
   // collection.
   Drawable[] drawList = new Drawable[1
   + this.animatedTiles.length
   + this.enemies.size()
   + this.bosses.size()
   + this.barriers.size()
   + this.chests.size()
   + this.items.size()
   + this.enemyShots.size()
   + this.npcs.size()
   + this.merchants.size()
   + this.enemySkillShots.size()
   + this.heroShots.size()
   + this.portals.size()];

   for (int i = 0; i < drawList.length; i++)
   {
    // Each branch maps i into one collection by subtracting the sizes of all the collections
    // before it. For example, with 3 animated tiles and 2 enemies, i = 5 is enemies.elementAt(1),
    // and i = 6 is the first boss.
    if (i < 1)
    {
      // The hero always starts in slot 0, before sorting.
      drawList[i] = this.player;
    }
    else if (i < 1
     + this.animatedTiles.length)
    {
      drawList[i] = this.animatedTiles[i - 1];
    }
    else if (
    i < 1
      + this.animatedTiles.length
      + this.enemies.size())
    {
   drawList[i] = (Drawable)this.enemies.elementAt(i
   - (1 + this.animatedTiles.length));
    }
    else if (
    (i < 1
      + this.animatedTiles.length
      + this.enemies.size()
      + this.bosses.size()))
    {
   drawList[i] = (Drawable)this.bosses.elementAt(i
   - (1
 + this.animatedTiles.length + this.enemies.size()));
    }
    else if (
    (i < 1
      + this.animatedTiles.length
      + this.enemies.size()
      + this.bosses.size()
      + this.barriers.size()))
    {
   drawList[i] = (Drawable)this.barriers.elementAt(i
   - (1 + this.animatedTiles.length + this.enemies.size()
 + this.bosses.size()));
    }
    else if (
    (i < 1
      + this.animatedTiles.length
      + this.enemies.size()
      + this.bosses.size()
      + this.barriers.size()
      + this.chests.size()))
    {
   drawList[i] = (Drawable)this.chests.elementAt(i
   - (1 + this.animatedTiles.length + this.enemies.size()
 + this.bosses.size() + this.barriers.size()));
    }
    else if (
    (i < 1
      + this.animatedTiles.length
      + this.enemies.size()
      + this.bosses.size()
      + this.barriers.size()
      + this.chests.size()
      + this.items.size()))
    {
   drawList[i] = (Drawable)this.items.elementAt(i
   - (1 + this.animatedTiles.length + this.enemies.size()
 + this.bosses.size() + this.barriers.size()
 + this.chests.size()));
    }
    else if (
    (i < 1
      + this.animatedTiles.length
      + this.enemies.size()
      + this.bosses.size()
      + this.barriers.size()
      + this.chests.size()
      + this.items.size()
      + this.enemyShots.size()))
    {
   drawList[i] = (Drawable)this.enemyShots.elementAt(i
   - (1 + this.animatedTiles.length + this.enemies.size()
 + this.bosses.size() + this.barriers.size()
 + this.chests.size() + this.items.size()));
    }
    else if (
    (i < 1
      + this.animatedTiles.length
      + this.enemies.size()
      + this.bosses.size()
      + this.barriers.size()
      + this.chests.size()
      + this.items.size()
      + this.enemyShots.size()
      + this.npcs.size()))
    {
   drawList[i] = (Drawable)this.npcs.elementAt(i
   - (1 + this.animatedTiles.length + this.enemies.size()
 + this.bosses.size() + this.barriers.size()
 + this.chests.size() + this.items.size()
 + this.enemyShots.size()));
    }
    else if (
    (i < 1
      + this.animatedTiles.length
      + this.enemies.size()
      + this.bosses.size()
      + this.barriers.size()
      + this.chests.size()
      + this.items.size()
      + this.enemyShots.size()
      + this.npcs.size()
      + this.merchants.size()))
    {
   drawList[i] = (Drawable)this.merchants.elementAt(i
   - (1 + this.animatedTiles.length + this.enemies.size()
 + this.bosses.size() + this.barriers.size()
 + this.chests.size() + this.items.size()
 + this.enemyShots.size() + this.npcs.size()));
    }
    else if (
    (i < 1
      + this.animatedTiles.length
      + this.enemies.size()
      + this.bosses.size()
      + this.barriers.size()
      + this.chests.size()
      + this.items.size()
      + this.enemyShots.size()
      + this.npcs.size()
      + this.merchants.size()
      + this.enemySkillShots.size()))
    {
   drawList[i] = (Drawable)this.enemySkillShots.elementAt(i
   - (1 + this.animatedTiles.length + this.enemies.size()
 + this.bosses.size() + this.barriers.size()
 + this.chests.size() + this.items.size()
 + this.enemyShots.size() + this.npcs.size()
 + this.merchants.size()));
    }
    else if (
    (i < 1
      + this.animatedTiles.length
      + this.enemies.size()
      + this.bosses.size()
      + this.barriers.size()
      + this.chests.size()
      + this.items.size()
      + this.enemyShots.size()
      + this.npcs.size()
      + this.merchants.size()
      + this.enemySkillShots.size()
      + this.heroShots.size()))
    {
   drawList[i] = (Drawable)this.heroShots.elementAt(i
   - (1 + this.animatedTiles.length + this.enemies.size()
 + this.bosses.size() + this.barriers.size()
 + this.chests.size() + this.items.size()
 + this.enemyShots.size() + this.npcs.size()
 + this.merchants.size() + this.enemySkillShots.size()));
    }
    else if (
    (i < 1
      + this.animatedTiles.length
      + this.enemies.size()
      + this.bosses.size()
      + this.barriers.size()
      + this.chests.size()
      + this.items.size()
      + this.enemyShots.size()
      + this.npcs.size()
      + this.merchants.size()
      + this.enemySkillShots.size()
      + this.heroShots.size()
      + this.portals.size()))
    {
   drawList[i] = (Drawable)this.portals.elementAt(i
   - (1 + this.animatedTiles.length
 + this.enemies.size()
 + this.bosses.size()
 + this.barriers.size()
 + this.chests.size()
 + this.items.size()
 + this.enemyShots.size()
 + this.npcs.size()
 + this.merchants.size()
 + this.enemySkillShots.size()
 + this.heroShots.size()));
    }
   }

   // sort by depth
   for (int i = 0; i < drawList.length; i++)
   {
   // Selection sort by getY(): each pass swaps the smallest remaining depth into slot i. `atSlot`
   // tracks what now sits at i, so later swaps put the displaced entry back into the slot just
   // read. Equal depths keep no fixed order between frames.
   Drawable min = drawList[i];
   Drawable atSlot = drawList[i];

   for (int j = i + 1; j < drawList.length; j++)
   {
   Drawable next = drawList[j];

    if (min.getY() > next.getY())
   { min = next; drawList[i] = next; drawList[j] = atSlot; atSlot = next; }
   }
   }

   // After sorting, smaller getY values are painted first, so objects lower on screen cover those
   // above them.
   for (int i = 0; i < drawList.length; i++)
   {
    drawList[i].paintAt(g,
     this.cameraX, this.cameraY);
   }
  }

  // The front layer is drawn over all entities, so these tiles hide anything behind them.
  if (frontLayer.length > 0)
  {
   for (int i = 0; i < frontLayer.length; i++)
   {
    int drawnWidth = 0;
    int drawnHeight = 0;

    switch (frontLayer[i][3])
    {
     case 0:
      drawnWidth = tileImages[frontLayer[i][2]].getWidth();
      drawnHeight = tileImages[frontLayer[i][2]].getHeight();
      break;

     case 1:
      drawnWidth = tileImages[frontLayer[i][2]].getWidth();
      drawnHeight = tileImages[frontLayer[i][2]].getHeight();
      break;

     case 2:
      drawnWidth = tileImages[frontLayer[i][2]].getWidth();
      drawnHeight = tileImages[frontLayer[i][2]].getHeight();
      break;

     case 3:
      drawnWidth = tileImages[frontLayer[i][2]].getWidth();
      drawnHeight = tileImages[frontLayer[i][2]].getHeight();
      break;

     case 4:
      drawnWidth = tileImages[frontLayer[i][2]].getHeight();
      drawnHeight = tileImages[frontLayer[i][2]].getWidth();
      break;

     case 5:
      drawnWidth = tileImages[frontLayer[i][2]].getHeight();
      drawnHeight = tileImages[frontLayer[i][2]].getWidth();
      break;

     case 6:
      drawnWidth = tileImages[frontLayer[i][2]].getHeight();
      drawnHeight = tileImages[frontLayer[i][2]].getWidth();
      break;

     case 7:
      drawnWidth = tileImages[frontLayer[i][2]].getHeight();
      drawnHeight = tileImages[frontLayer[i][2]].getWidth();
      break;

     default: break;
    }

    if (isOverlapping(frontLayer[i][0],
     frontLayer[i][1]
     - drawnHeight, drawnWidth, drawnHeight, cameraX, cameraY,
     Constants.screenWidth, Constants.screenHeight))
    {
     if (frontLayer[i][3] != 0)
     {
      Scene.drawRegionAt(
       g,
       tileImages[frontLayer[i][2]], 0,
       0, drawnWidth, drawnHeight, frontLayer[i][3], frontLayer[i][0]
       - cameraX + shakeOffset, frontLayer[i][1]
       - drawnHeight - cameraY, 20);
     }
     else
     {
      g.drawImage(tileImages[frontLayer[i][2]], frontLayer[i][0]
       - cameraX + shakeOffset,
       frontLayer[i][1] - drawnHeight
        - cameraY, 20);
     }
    }
   }
  }

  if (foreground != null)
  {
   // The foreground is drawn at a fixed screen position, with no camera offset.
   foreground.setPosition(120, 0);
   foreground.paint(g);

   foreground.nextFrame();
  }
 }

 /**
  * Copies the back buffer to the given graphics at the top-left corner; nothing is drawn before
  * loadMap has created the buffer.
  */
 public final void drawBuffer(Graphics g)
 {
  if (backBuffer != null)
  {
   g.drawImage(backBuffer, 0, 0, 20);
  }
 }

 /**
  * Strict rectangle overlap: rectangles that only share an edge do not overlap. Example: a at x 0
  * with width 10 and b at x 10 give false. The centre-distance tests elsewhere in this class count
  * shared edges as overlap.
  */
 public static boolean isOverlapping(final int iaX,
  final int iaY, final int iaWidth,
  final int iaHeight, final int ibX,
  final int ibY, final int ibWidth,
  final int ibHeight)
 {
 boolean overlap = false ;

  if (ibX < iaX + iaWidth)
  {
   if (ibY < iaY + iaHeight)
   {
    if (ibX + ibWidth > iaX)
    {
     if (ibY + ibHeight > iaY)
     {
      overlap = true;
     }
    }
   }
  }

 return overlap ;
 }
}
