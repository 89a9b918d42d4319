/*
 * Runs a flip-screen platform game drawn into a 90x63 off-screen buffer. A level resource is read
 * into per-screen 7x10 tile grids, image placement lists, exit links and monster lists, and
 * DrawBackGround renders the current screen's static layer into the buffer. Key handlers only
 * record input in KeyPressed. An EnvironmentThread then calls the synchronized UnifiedMethod with
 * step numbers for input, gravity, screen changes, monster motion, collisions and pickups every
 * 100 ms, then repaints. GameOver picks an end sequence that a fresh thread and paint carry out,
 * and cleared tiles are logged in levelStatus so saveGame and loadGame can replay them over a
 * reloaded level.
 */
import com.bsg.nokiacolor.BSCanvas;
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This is the game canvas.
 */

public class GoldenWarrior1Canvas extends BSCanvas {
	
	/**
	 * X offset for the score, health, lives and key group; showNotify sets it so the group sits on
	 * the side away from the options soft key.
	 */
	private int StatusBarOffset;
	private int OptionsLocation;
	
	/**
	 * Indexed as [side][abs(BeenHit)] by modifyForBeingHit. Row 0 is used when leaving through the
	 * left edge and row 1 through the right; BeenHit runs from -6 to 6, so the seven columns cover
	 * every strength.
	 */
	private byte HSOffset[][] = new byte[][] {{0,-2,0,0,1,0,0},{0,-1,0,0,-1,0,0}};
	
	/**
	 * Holds only the static layer of the current screen; paint blits it and then draws player,
	 * monsters and front images over it each frame, so map changes must be followed by
	 * DrawBackGround.
	 */
	private Image backbuffer;
	private Graphics backsurface;
	
	/**
	 * Frames 0/1 walk facing left, 2/3 walk facing right, 6/7 climb, 8/9 attack left and 10/11
	 * attack right, as chosen in UnifiedMethod and paint.
	 */
	private Image Player[];
	/**
	 * Row 0 holds the type-0 walking frames (frame + way*2) and death frames 4 to 6. Row 1 holds
	 * the same walking frames for a type-0 monster at health 2 and shares row 0's death frames.
	 * Row 2 holds the two frames of type 1.
	 */
	private Image MonsterGraphics[][];
	
	/**
	 * tileset is indexed by the first value of each backimages/frontimages triple; statictileset
	 * is drawn per grid cell by DrawBackGround.
	 */
	private Image tileset[];
	private Image statictileset[];
	
	/**
	 * Ten 3x8 digit images cut from the status bar strip, indexed by digit value.
	 */
	private Image Numbers[];
	
	private Image Options;
	private Image KeyGraphic;
	
	private Image endScreen;
	private Image heart;
	
	/**
	 * Left, right, up and down neighbour offsets that TestForDoor scans.
	 */
	private int ScanDoor[][] = new int[][]{{-1,0},{1,0},{0,-1},{0,1}};
	
	/**
	 * Per screen, flat triples of [tile image index, x, y] in buffer pixels; back images go into
	 * the buffer, front images are painted over the sprites.
	 */
	private int backimages[][];
	private int frontimages[][];
	
	/**
	 * map[screen][row][col] with 9-pixel tiles. Collision tests treat any negative value as solid:
	 * -1 wall, -2 locked door, -3 spikes. Value 2 lets the player climb, 4 scores and is removed,
	 * 5 is a key, 7 restores health, and 0 is empty.
	 */
	private byte map[][][];
	
	/**
	 * Destination screen for each exit, indexed 0 top, 1 bottom, 2 left, 3 right, as used by
	 * UnifiedMethod step 4.
	 */
	private byte movedirections[][];
	
	/**
	 * Per screen, flat triples of [x, y, template index] that SetupMonsters expands into
	 * ActiveMonsters records.
	 */
	private byte monsterdata[][];
	
	/**
	 * Computed at field initialisation from the canvas size and used to centre the score screen
	 * text.
	 */
	private int HalfWidth = super.getWidth()/2;
	private int HalfHeight = super.getHeight()/2;
	
	/**
	 * Centres the 90x63 buffer on the canvas; on a 96-pixel-wide canvas OffsetX is (96-90)/2 = 3.
	 */
	private int OffsetX;
	private int OffsetY;
	
	/**
	 * Set by keyPressed and cleared by showNotify and on losing a life; each new EnvironmentThread
	 * spins until it is true, so play stays frozen until a key is pressed.
	 */
	private volatile boolean FirstMove;
	
	private EnvironmentThread GameThread;
	
	private Vector ActiveMonsters = new Vector();
	
	/**
	 * Colour of the health bars, indexed by UserHealth from 0 to 5.
	 */
	private int HealthColours[] = {0,0xff0000,0xff0000,0xff,0xff00,0xff00};
	
	/**
	 * Top-left pixel of the player in buffer coordinates. The collision box is 9 wide (x to x+8)
	 * and 18 tall (feet sampled at y+17, the floor below at y+18).
	 */
	private int UserX = 9;
	private int UserY = 9;
	private int UserHealth;
	private String ScoreString;
	/**
	 * Counts down by one per game tick from 5000 and is added to the score when the player leaves
	 * the bottom of screen 19.
	 */
	private int TimeBonus;
	
	/**
	 * Entry point of the current screen, recorded on every screen change and used as the respawn
	 * position after losing a life.
	 */
	private int PrevUX;
	private int PrevUY;
	private int PrevS;
	
	/**
	 * -1 means no key; keyPressed sets 0 up, 1 right, 2 down, 3 left, 4 attack, 5 key 0 and 6 use
	 * key. keyReleased resets it, so only one held key counts.
	 */
	private int KeyPressed = -1;
	private byte UserDirection = 0;
	private int UserScreen = 0;
	private boolean Ducking = false;
	/**
	 * Jumping is the upward step for the next tick (starts at 7), and Falling the downward step
	 * (grows to 8). BeenHit is the knock-back step (±6 decaying to 0), and Hitting the remaining
	 * attack ticks (3 down to 0).
	 */
	private int Jumping = 0;
	private int Falling = 0;
	private int BeenHit = 0;
	private int Hitting = 0;
	private boolean DamagingHit = false;
	private boolean CarryingKey = false;
	private boolean Invulnerable;
	private int Lives;
	
	private int UserFrame = 0;
	
	/**
	 * 0 while playing, 1 after the last life is lost, 2 after finishing, 3 while waiting for a key
	 * after the end text, and 4 while showing the score screen.
	 */
	private int GameOver = 0;
	/**
	 * Start index of the visible window into the end text; -1 means scrolling has not begun.
	 */
	private int ScrollText;
	private boolean EndTextSetup = false;
	private int TextDisplayLength;
	private int TextSleepTimer;
	
	/**
	 * byte[3] records {screen, row, col} of every tile set to 0 during play, written out by
	 * saveGame and re-applied by loadGame.
	 */
	private Vector levelStatus;
	
	// cheat code data
	private Vector cheatSequences = new Vector(5);
	/**
	 * Recent key codes compared against the cheat sequences; getCheat trims the oldest so at most
	 * five are compared.
	 */
	private Vector cheatKeyHistory = new Vector(5);
	private int maxCheatKeys = 5;
	
	/**
	 * Index 0 plays at the finish, 1 on pickups and 2 when a dead monster is removed.
	 */
	private Object Sounds[] = new Object[3];
	
	/**
	 * Loads the three tone sounds, creates the 90x63 buffer (10x7 tiles of 9 pixels) and loads all
	 * images. Monster death frames are shared between rows 0 and 1. Options is the part of
	 * StatusBar.png from x=30, and digit a is its 3-pixel slice at x=a*3. Any exception ends
	 * loading silently, leaving later images null. Finally it registers five key sequences with
	 * ids 0 to 4, whose effects keyPressed applies while paused.
	 */
	public GoldenWarrior1Canvas()
	{
		levelStatus = new Vector();
		try
		{
			Sounds[0] = new Sound(loadSound("/sound2.snd"),Sound.FORMAT_TONE);
			Sounds[1] = new Sound(loadSound("/sounda.snd"),Sound.FORMAT_TONE);
			Sounds[2] = new Sound(loadSound("/scream.snd"),Sound.FORMAT_TONE);
			
			backbuffer = Image.createImage(90,63);
			backsurface = backbuffer.getGraphics();
			OffsetX = (super.getWidth() - backbuffer.getWidth())/2;
			OffsetY = (super.getHeight() - backbuffer.getHeight())/2;
			
			tileset = new Image[12];
			Player = new Image[12];
			MonsterGraphics = new Image[3][7];
			statictileset = new Image[4];
			
			for (int a = 0; a < statictileset.length; a++)
			statictileset[a] = Image.createImage("/e"+a+".png");
			
			MonsterGraphics[0][0] = Image.createImage("/m00.png");
			MonsterGraphics[0][1] = Image.createImage("/m01.png");
			MonsterGraphics[0][2] = Image.createImage("/m02.png");
			MonsterGraphics[0][3] = Image.createImage("/m03.png");
			MonsterGraphics[0][4] = Image.createImage("/m04.png");
			MonsterGraphics[0][5] = Image.createImage("/m05.png");
			MonsterGraphics[0][6] = Image.createImage("/m06.png");
			
			MonsterGraphics[1][0] = Image.createImage("/m10.png");
			MonsterGraphics[1][1] = Image.createImage("/m11.png");
			MonsterGraphics[1][2] = Image.createImage("/m12.png");
			MonsterGraphics[1][3] = Image.createImage("/m13.png");
			MonsterGraphics[1][4] = MonsterGraphics[0][4];
			MonsterGraphics[1][5] = MonsterGraphics[0][5];
			MonsterGraphics[1][6] = MonsterGraphics[0][6];
			
			MonsterGraphics[2][0] = Image.createImage("/m20.png");
			MonsterGraphics[2][1] = Image.createImage("/m21.png");
			
			for (int a = 0; a < 12; a++)
			tileset[a] = Image.createImage("/"+a+".png");
			
			for (int a = 0; a < 12; a++)
			Player[a] = Image.createImage("/c"+a+".png");
			
			endScreen = Image.createImage("/falldownhole.png");
			Image image = Image.createImage("/StatusBar.png");
			Options = Image.createImage(32,8);
			Options.getGraphics().drawImage(image,-30,0,Graphics.TOP|Graphics.LEFT);
			
			Numbers = new Image[10];
			for (int a = 0; a < 10; a++)
			{
				Numbers[a] = Image.createImage(3,8);
				Numbers[a].getGraphics().drawImage(image, -a*3,0, Graphics.TOP|Graphics.LEFT);
			}
			
			KeyGraphic = Image.createImage("/key-icon.png");
			
			heart = Image.createImage("/heart.png");
		}
		catch(Exception e){}
		
		addCheatSequence (0, new int[] {BSCanvas.KEY_NUM5, BSCanvas.KEY_NUM1, BSCanvas.KEY_NUM1, BSCanvas.KEY_NUM8, BSCanvas.KEY_STAR});
		addCheatSequence (1, new int[] {BSCanvas.KEY_POUND, BSCanvas.KEY_POUND, BSCanvas.KEY_NUM0, BSCanvas.KEY_NUM8, BSCanvas.KEY_NUM8});
		addCheatSequence (2, new int[] {BSCanvas.KEY_NUM4, BSCanvas.KEY_NUM4, BSCanvas.KEY_NUM6, BSCanvas.KEY_NUM6, BSCanvas.KEY_NUM5});
		addCheatSequence (3, new int[] {BSCanvas.KEY_NUM7, BSCanvas.KEY_NUM1, BSCanvas.KEY_NUM9, BSCanvas.KEY_NUM9, BSCanvas.KEY_NUM7});
		addCheatSequence (4, new int[] {BSCanvas.KEY_NUM7, BSCanvas.KEY_NUM7, BSCanvas.KEY_NUM0, BSCanvas.KEY_NUM1, BSCanvas.KEY_NUM2});
	}
	
	/**
	 * Reads a resource laid out as a big-endian short length followed by that many bytes,
	 * returning the bytes; any exception, including a missing resource, yields null.
	 */
	public byte[] loadSound(String file)
	{
		try
		{
			DataInputStream iStream = new DataInputStream(this.getClass().getResourceAsStream(file));
			
			byte data[] = new byte[iStream.readShort()];
			for (int a = 0; a < data.length; a++)
			data[a] = iStream.readByte();
			iStream.close();
			return(data);
		}
		catch(Exception e){return(null);}
	}
	
	
	
	/**
	 * Stores the sequence as {{id}, keys} so getCheat can read the id from element [0][0] and the
	 * keys from element [1].
	 */
	public void addCheatSequence (int key, int[] sequence)
	{
		cheatSequences.addElement (new int[][]{{key}, sequence});
	}
	
	/**
	 * Appends the key, then compares each sequence with the oldest history entries; a full match
	 * returns its id and clears the history. When no match is found and five keys are held, the
	 * oldest is dropped, so each call sees the latest five keys. Example: pressing 5, 1, 1, 8, *
	 * leaves history [5,1,1,8,*], which matches sequence 0 and returns 0. Otherwise it returns -1.
	 */
	protected int getCheat (int key)
	{
		int cheat = -1;
		
		// explicitly convert the key integer into a java.lang.Integer
		cheatKeyHistory.addElement (new Integer(key));
		
		Integer[] tempCheatHistory = new Integer[cheatKeyHistory.size()];
		cheatKeyHistory.copyInto (tempCheatHistory);
		
		int[][] cheatData;
		
		for (int c=0; c<cheatSequences.size (); c++)
		{
			cheatData = (int[][]) cheatSequences.elementAt (c);
			
			if (cheatData[1].length <= tempCheatHistory.length)
			{
				cheat = cheatData[0][0];
				
				for (int d=0; d<cheatData[1].length; d++)
				{
					if (cheatData[1][d] != tempCheatHistory[d].intValue ())
						cheat = -1;
				}
				
				if (cheat != -1)
				{
					cheatKeyHistory.removeAllElements ();
					c = cheatSequences.size ();
				}
			}
		}
		
		if (cheatKeyHistory.size () >= maxCheatKeys)
			cheatKeyHistory.removeElementAt (0);
			
		return cheat;
	}
	
	
	
	/**
	 * Parses the level resource: an int screen count, then per screen an ignored int, four exit
	 * bytes and 70 row-major tile bytes. Next come a short count of back images (each as x, y,
	 * index shorts, stored reordered as index, x, y), the same for front images, and a short count
	 * of 3-byte monster records. Raw tiles 1, 3 and 6 are remapped to -1, -2 and -3 so the "< 0"
	 * collision tests treat them as solid. Exceptions are swallowed.
	 */
	private void loadLevel(Gauge progress)
	{
		try
		{
			GameOver = 0;
			
			DataInputStream iStream = new DataInputStream(this.getClass().getResourceAsStream("/level"));
			
			int size = iStream.readInt();
			
			map = new byte[size][7][10];
			backimages = new int[size][];
			frontimages = new int[size][];
			movedirections = new byte[size][4];
			monsterdata = new byte[size][];
			
			for (int a = 0; a < size; a++)
			{
				iStream.readInt();
				for (int b = 0; b < 4; b++)
				movedirections[a][b] = iStream.readByte();
				
				for (int y = 0; y < 7; y++)
				for (int x = 0; x < 10; x++)
				{
					map[a][y][x] = iStream.readByte();
					if (map[a][y][x] == 1)
					map[a][y][x] = -1;
					else if (map[a][y][x] == 3) // door which must be opened
					map[a][y][x] = -2;
					else if (map[a][y][x] == 6) // deadly spikes
					map[a][y][x] = -3;
				}
				
				int count = iStream.readShort();
				
				backimages[a] = new int[count*3];
				for (int b = 0; b < count; b++)
				{
					backimages[a][b*3+1] = iStream.readShort();
					backimages[a][b*3+2] = iStream.readShort();
					backimages[a][b*3] = iStream.readShort();
				}
				
				count = iStream.readShort();
				
				frontimages[a] = new int[count*3];
				for (int b = 0; b < count; b++)
				{
					frontimages[a][b*3+1] = iStream.readShort();
					frontimages[a][b*3+2] = iStream.readShort();
					frontimages[a][b*3] = iStream.readShort();
				}
				
				count = iStream.readShort();
				
				monsterdata[a] = new byte[count*3];
				
				for (int b = 0; b < count; b++)
				{
					monsterdata[a][b*3] = iStream.readByte();
					monsterdata[a][b*3+1] = iStream.readByte();
					monsterdata[a][b*3+2] = iStream.readByte();
				}
			}
			iStream.close();
		}
		catch(Exception e){}
	}
	
	
	/**
	 * This method is called when the user has just started a new game.
	 *
	 * @param level The level to start from, if applicable.
	 * @param progressBar Gauge used while loading.
	 */
	public void startGame(int level, Gauge progressBar) 
	{
		// Resets lives, position and state for a new game. The start point 72,36 is column 8, row
		// 4; PrevUX/PrevUY match it so an early death respawns there.
		levelStatus.removeAllElements();
		Lives = 5;
		UserX = 72;
		UserY = 36;
		PrevUX = 72;
		PrevUY = 36;
		Invulnerable = false;
		ScrollText = -1;
		GameOver = 0;
		UserScreen = 0;
		score = 0;
		TimeBonus = 5000;
		// The level must be reloaded before drawing or setting up monsters because DrawBackGround
		// and SetupMonsters read map, backimages and monsterdata; the game thread itself is
		// created later in showNotify.
		loadLevel(progressBar);
		UserHealth = 5;
		CarryingKey = false;
		DamagingHit = false;
		// Zero-pads the score to four digits for the status bar, e.g. 0 becomes "0000".
		ScoreString = ExtendString(""+score,4);
		DrawBackGround();
		SetupMonsters();
		commandListener.commandAction(BSCanvas.DISPLAY_CANVAS, this);
	}
	
	
	/**
	 * This method is called when the user has begun a new level.
	 * If your game will start a new level upon calling startGame() instead, this can be safely ignored.
	 *
	 * @param progressBar Gauge used while loading.
	 */
	public void nextLevel(Gauge progressBar) 
	{
	}
	
	
	/**
	 * This method is called when the game needs to be saved.
	 *
	 * @param progressBar Gauge used while saving.
	 */
	public byte [] saveGame(Gauge progressBar) {
		// The field order written here must match the read order in loadGame exactly. Single-byte
		// fields keep only their low 8 bits, while positions, score and bonus are written as ints.
		try
		{
			ByteArrayOutputStream bOutput = new ByteArrayOutputStream();
			
			DataOutputStream oStream = new DataOutputStream(bOutput);
			
			oStream.writeInt(TimeBonus);
			
			oStream.writeByte(UserScreen);
			oStream.writeInt(UserX);
			oStream.writeInt(UserY);
			oStream.writeByte(UserHealth);
			oStream.writeByte(Lives);
			oStream.writeByte(Jumping);
			oStream.writeByte(Falling);
			oStream.writeByte(BeenHit);
			oStream.writeByte(Hitting);
			oStream.writeBoolean(CarryingKey);
			oStream.writeBoolean(DamagingHit);
			
			oStream.writeInt(score);
			
			oStream.writeByte(UserDirection);
			
			oStream.writeInt(PrevUX);
			oStream.writeInt(PrevUY);
			oStream.writeInt(PrevS);
			
			// Each levelStatus entry is written as its raw 3 bytes after a short count, and each
			// monster as its raw 7 bytes.
			oStream.writeShort(levelStatus.size());
			for (int a = 0; a < levelStatus.size(); a++)
			{
				oStream.write((byte[])levelStatus.elementAt(a));
			}
			
			oStream.writeShort(ActiveMonsters.size());
			for (int a = 0; a < ActiveMonsters.size(); a++)
			{
				oStream.write((byte[])ActiveMonsters.elementAt(a));
			}
			
			
			bOutput.flush();
			bOutput.close();
			
			return(bOutput.toByteArray());
		}
		catch(Exception e){return(null);}
	}
	
	
	/**
	 * This method is called when the saved game wants to be loaded.
	 *
	 * @param progressBar Gauge used while loading.
	 */
	public void loadGame(byte [] data, Gauge progressBar)
	{
		// The level is reloaded from the resource first, so replaying levelStatus below clears the
		// same tiles again on a fresh map.
		levelStatus.removeAllElements();
		ActiveMonsters.removeAllElements();
		Invulnerable = false;
		ScrollText = -1;
		
		loadLevel(progressBar);
		
		try
		{
			DataInputStream iStream = new DataInputStream(new ByteArrayInputStream(data));
			
			TimeBonus = iStream.readInt();
			
			UserScreen = iStream.readByte();
			UserX = iStream.readInt();
			UserY = iStream.readInt();
			UserHealth = iStream.readByte();
			Lives = iStream.readByte();
			Jumping = iStream.readByte();
			Falling = iStream.readByte();
			BeenHit = iStream.readByte();
			Hitting = iStream.readByte();
			CarryingKey = iStream.readBoolean();
			DamagingHit = iStream.readBoolean();
			score = iStream.readInt();
			UserDirection = iStream.readByte();
			PrevUX = iStream.readInt();
			PrevUY = iStream.readInt();
			PrevS = iStream.readInt();
			ScoreString = ExtendString(""+score,4);
			
			short size = iStream.readShort();
			
			for (int a = 0; a < size; a++)
			{
				byte temp[] = new byte[3];
				iStream.read(temp,0,3);
				levelStatus.addElement(temp);
				// temp holds {screen, row, col}; the tile is set back to 0 exactly as during play.
				map[temp[0]][temp[1]][temp[2]] = 0;
			}
			
			size = iStream.readShort();
			
			for (int a = 0; a < size; a++)
			{
				byte temp[] = new byte[7];
				iStream.read(temp,0,7);
				// Monsters are restored from the saved bytes, including position, direction and
				// health, instead of calling SetupMonsters.
				ActiveMonsters.addElement(temp);
			}
			
			DrawBackGround();
			
			iStream.close();
		}
		catch(Exception e){}
		
		commandListener.commandAction(BSCanvas.DISPLAY_CANVAS, this);
	}
	
	
	
	
	/**
	 * This method is called when the canvas is about to be shown (paused/started/resumed).
	 *
	 */
	protected void showNotify() 
	{
		// Places the 32-pixel options label at the soft key's edge and the status group at the
		// other; width-61 moves the group to the right side.
		if (super.KEY_OPTIONS == FullCanvas.KEY_SOFTKEY1) // options soft key on the left
		{
			StatusBarOffset = (super.getWidth() - 61);
			OptionsLocation = 0;
		}
		else if (super.KEY_OPTIONS == FullCanvas.KEY_SOFTKEY2) // options soft key on the right
		{
			StatusBarOffset = 0;
			OptionsLocation = super.getWidth()-32;
		}
		
		// One-time setup. TextSleepTimer is milliseconds per scroll step, e.g. "10" in langT[6]
		// gives 100. TextDisplayLength is 1.5 screen widths measured in space widths. The end text
		// is padded on both sides with half a screen of spaces, so it scrolls in from and out to
		// blank.
		if (!EndTextSetup)
		{
			TextSleepTimer = (1000 / Integer.parseInt(super.langT[6]));
			
			Font textFont = getFont(super.langA[1]);
			TextDisplayLength = super.getWidth() / textFont.stringWidth(" ") * 3 / 2;
			
			int available = (super.getWidth() / 2) / textFont.stringWidth(" ");
			
			for (int a = 0; a < available; a++)
			{
				super.langT[1] = (" " + super.langT[1] + " ");
			}
			
			EndTextSetup = true;
			System.gc();
		}
		
		// A thread started here waits for a key press before moving anything.
		FirstMove = false;
		
		// A new thread is created only if none exists or the previous one was told to stop.
		if (GameThread == null || GameThread.DieNow)
		GameThread = new EnvironmentThread(this);
	};
	
	
	/**
	 * This method is called when the canvas is about to be hidden.
	 *
	 */
	protected void hideNotify() 
	{
		// The thread checks DieNow at the top of each loop and returns, so play stops within one
		// tick.
		if (GameThread != null)
		GameThread.DieNow = true;
	};
	
	
	/** 
	 * This method is called when a key is pressed.
	 *
	 * @param keyCode The key code of the key that was pressed.
	 */
	protected void keyPressed(int keyCode) 
	{
		// States 1 and 4 run on timers, so keys are ignored.
		if (GameOver == 1 || GameOver == 4) return;
		
		else if (GameOver == 2) 
		{
			// A key before the end text starts asks step 10 to start the text thread now instead
			// of after the finishing thread's 10-second wait.
			if (ScrollText < 0)
			UnifiedMethod(10,null);
			return;
		}
		
		else if (GameOver == 3) 
		{
			// Any key on the end-text screen moves to the score screen through step 102.
			UnifiedMethod(102,null);
			return;
		}
		
		if (keyCode == super.KEY_OPTIONS)
		{
			commandListener.commandAction(BSCanvas.DISPLAY_MENU, this);
			return;
		}
		
		// While paused, keys only feed the sequence detector and then repaint.
		if (paused)
		{
			int cheat = getCheat(keyCode);
			
			if (cheat == 0)
			Lives = 9;
			else if (cheat == 1)
			UserHealth = 5;
			else if (cheat == 2)
			{
				if (Invulnerable)
				Invulnerable = false;
				else
				Invulnerable = true;
			}
			else if (cheat == 3)
			CarryingKey = true;
			else if (cheat == 4)
			{
				UserX = 45;
				UserY = 9;
				PrevUX = 45;
				PrevUY = 9;
				UserScreen = 19;
				DrawBackGround();
				SetupMonsters();
			}
			
			UnifiedMethod(-1,null);
			return;
		}
		
		// Releases a game thread that is spinning until the first key press.
		FirstMove = true;
		
		int action = getGameAction(keyCode);
		
		// Input is ignored during knock-back or an attack, so KeyPressed keeps its previous value
		// then.
		if (BeenHit == 0 && Hitting == 0)
		{
			if (action == Canvas.LEFT || keyCode == KEY_NUM4)
			KeyPressed = 3;
			else if (action == Canvas.UP || keyCode == KEY_NUM2)
			KeyPressed = 0;
			else if (action == Canvas.RIGHT || keyCode == KEY_NUM6)
			KeyPressed = 1;
			else if (action == Canvas.DOWN || keyCode == KEY_NUM8)
			KeyPressed = 2;
			else if (action == Canvas.FIRE || keyCode == KEY_NUM5)
			KeyPressed = 4;
			else if (keyCode == KEY_NUM0)
			KeyPressed = 5;
			else if (keyCode == KEY_NUM1)
			KeyPressed = 6;
		}
	}
	
	
	/**
	 * This method is called when a key is released.
	 *
	 * @param keyCode The key code of the key that was released.
	 */
	protected void keyReleased(int keyCode) 
	{
		// Any release clears input, so movement needs the key to be held.
		KeyPressed = -1;
	}
	
	
	/**
	 * You can use this method in order to implement your own methods,
	 * which can be called with (int) method numbers, to prevent
	 * simultaneous thread access methods.
	 *
	 * @see BSCanvas
	 * @param methodNumber Number to identify which method to call.
	 * @param parameter An optional input parameter.
	 */
	public synchronized void UnifiedMethod(int methodNumber, Object parameter)
	{
		// Step numbers: 10 restarts a stopped end thread, -1 repaints, 2 player input, 3 gravity
		// and timers, 4 screen changes, 5 monster motion, 6 collisions, 7 tile effects, 101
		// reports the end, 102 advances the end screen. Because the method is synchronized, the
		// thread's steps and key-driven calls never interleave.
		if (methodNumber == 10)
		{
			//play dead
			if (GameThread.DieNow)
			GameThread = new EnvironmentThread(this);
			
			return;
		}
		else if (methodNumber == -1)
		{
			repaint();
			return;
		}
		else if (methodNumber == 2)
		{
			//UserHitMove
			
			if (Ducking)
			{
				// Leaving the ducked state raises the player by one tile (9 pixels).
				if (KeyPressed != 5)
				{
					UserY -= 9;
					Ducking = false;
					UserFrame = 0;
				}
			}
			
			if (KeyPressed == 6)
			{
				//use key on door
				
				if (CarryingKey)
				{
					//check if door is to left or right
					
					int x = UserX;
					
					// A door can be opened only when the player is exactly on the tile grid; e.g.
					// UserX 45 and UserY 36 give column 5 and row 4.
					int a = x % 9;
					
					int b = UserY % 9;
					
					if (a == 0 && b == 0)
					{
						
						int y = UserY / 9;
						x /= 9;
						
						if (TestGrid(x-1,y) == -2 || TestGrid(x+1,y) == -2)
						{
							Vector Doors = new Vector();
							
							int tempx = x;
							
							// A door on the left is preferred when doors are on both sides.
							if (TestGrid(x-1,y) == -2)
							{
								Doors.addElement(new int[]{x-1,y});
								tempx--;
							}
							else
							{
								Doors.addElement(new int[]{x+1,y});
								tempx++;
							}
							// Collects the connected door tiles beyond the adjacent one; -1,-1 as
							// the "came from" tile excludes no neighbour at the start. Each found
							// tile is cleared and logged so a reload reopens it, and the key is
							// used up.
							TestForDoor(tempx,y,-1,-1,Doors);
							int temp[];
							for (a = 0; a < Doors.size(); a++)
							{
								temp = (int[])Doors.elementAt(a);
								map[UserScreen][temp[1]][temp[0]] = 0;
								levelStatus.addElement(new byte[]{(byte)UserScreen,(byte)temp[1],(byte)temp[0]});
							}
							vibrate(50,500);
							DrawBackGround();
							CarryingKey = false;
							return;
						}
						
					}
				}
			}
			else if (KeyPressed == 4)
			{
				// An attack lasts three ticks and DamagingHit lets it damage at most one monster.
				if (Hitting == 0)
				{
					Hitting = 3;
					DamagingHit = true;
				}
			}
			else if (KeyPressed == 1)
			{
				// Moves 3 pixels and alternates walk frames; if the right-side top, middle or
				// bottom probe hits a solid tile, the move is undone. Example: UserX 72 becomes
				// 75, and TestTR checks column (75+8)/9 = 9.
				UserX += 3;
				UserDirection = 1;
				UserFrame = (UserFrame == 2 ? 3:2);
				if (TestTR(UserX,UserY) < 0 || TestBR(UserX,UserY) < 0 || TestMR(UserX,UserY) < 0)
				UserX -= 3;
			}
			else if (KeyPressed == 3)
			{
				UserX -= 3;
				UserDirection = 0;
				UserFrame = (UserFrame == 0 ? 1:0);
				if (TestTL(UserX,UserY) < 0 || TestBL(UserX,UserY) < 0 || TestML(UserX,UserY) < 0)
				UserX += 3;
			}
			else if (KeyPressed == 0)
			{
				// On a climbable tile, up moves 3 pixels, cancels any jump or fall and snaps UserY
				// to a multiple of 3. Otherwise, from the ground, it starts a jump of strength 7
				// and clears KeyPressed, so each jump needs a new press.
				if (TestTL(UserX,UserY) == 2 || TestTR(UserX,UserY) == 2 || TestBL(UserX,UserY) == 2 || TestBR(UserX,UserY) == 2)
				{
					Falling = 0;
					Jumping = 0;
					UserY -=3;
					if (TestTL(UserX,UserY) < 0 || TestTR(UserX,UserY) < 0 || TestBL(UserX,UserY) < 0 || TestBR(UserX,UserY) < 0)
					UserY += 3;
					UserFrame = (UserFrame == 6 ? 7:6);
					
					LockToGrid();
					
					return;
				}
				else if (Falling == 0 && Jumping == 0)
				{
					KeyPressed = -1;
					Jumping = 7;
				}
			}
			else if (KeyPressed == 2)
			{
				// Down also checks the tiles below the feet, so the player can start climbing down
				// onto a climbable tile from above.
				if (TestTL(UserX,UserY) == 2 || TestTR(UserX,UserY) == 2 || TestBL(UserX,UserY) == 2 || TestBR(UserX,UserY) == 2 || TestBBR(UserX,UserY) == 2 || TestBBL(UserX,UserY) == 2)
				{
					Falling = 0;
					Jumping = 0;
					UserY +=3;
					
					if (TestTL(UserX,UserY) < 0 || TestTR(UserX,UserY) < 0 || TestBL(UserX,UserY) < 0 || TestBR(UserX,UserY) < 0)
					UserY -= 3;
					
					UserFrame = (UserFrame == 6 ? 7:6);
					
					LockToGrid();
					
					return;
				}
			}
			//UserHitMove
		}
		else if (methodNumber == 3)
		{
			//UserFree
			
			if (Hitting != 0)
			{
				// When the attack ends, the standing frame for the facing direction is restored.
				Hitting--;
				if (Hitting == 0)
				{
					if (UserDirection == 0)
					UserFrame = 0;
					else
					UserFrame = 2;
				}
			}
			
			// A jump rises 7+6+...+1 = 28 pixels. On hitting a ceiling the player is pushed down
			// to the next tile boundary: from UserY 40 a step of 7 gives 33, 33 % 9 = 6, so 3 is
			// added to give 36.
			if (Jumping > 0)
			{
				UserY -= Jumping;
				
				int a = UserX % 9;
				int b = UserY % 9;
				
				// Aligned to a column (UserX % 9 == 0), the player occupies one tile column, so
				// only the left probe is needed.
				if (a == 0)
				{
					if (TestTL(UserX,UserY) < 0)
					{
						b = 9 - b;
						UserY += b;
						Jumping = 0;
						return;
					}
				}
				else
				{
					if (TestTL(UserX,UserY) < 0 || TestTR(UserX,UserY) < 0)
					{
						b = 9 - b;
						UserY += b;
						Jumping = 0;
						return;
					}
				}
				
				Jumping--;
				if (KeyPressed == 0)
				KeyPressed = -1;
			}
			else if (Falling > 0)
			{
				// The fall speed grows by one per tick up to 8. On landing the player snaps up by
				// UserY % 9; e.g. from 36 with step 5 the player reaches 41, the feet tile
				// (41+17)/9 = row 6 is solid, and 41 % 9 = 5 brings UserY back to 36.
				UserY += Falling;
				
				int a = UserX % 9;
				int b = UserY % 9;
				if (a == 0)
				{
					if (TestBL(UserX,UserY) < 0)
					{
						Falling = 0;
						UserY -= b;
						return;
					}
				}
				else
				{
					if (TestBL(UserX,UserY) < 0 || TestBR(UserX,UserY) < 0)
					{
						Falling = 0;
						UserY -= b;
						return;
					}
				}
				
				Falling ++;
				if (Falling > 8)
				Falling = 8;
			}
			else if (BeenHit != 0)
			{
				// Knock-back moves BeenHit pixels per tick and decays by one, 6+5+4+3+2+1 = 21
				// pixels in total; against a wall it snaps to the tile edge.
				UserX += (BeenHit);
				int a = UserX % 9;
				if (BeenHit < 0)
				{
					if (TestTL(UserX,UserY) < 0 || TestBL(UserX,UserY) < 0 || TestML(UserX,UserY) < 0)
					UserX += (9 - a);
					BeenHit++;
				}
				else
				{
					if (TestTR(UserX,UserY) < 0 || TestBR(UserX,UserY) < 0 || TestMR(UserX,UserY) < 0)
					UserX -= a;
					BeenHit--;
				}
			}
			else
			{
				// Standing: a fall begins when nothing under the feet is solid and the player is
				// not on a climbable tile.
				int a = UserX % 9;
				
				if (a == 0)
				{
					if (TestBL(UserX,UserY) > -1 && TestTL(UserX,UserY) != 2 && TestBBL(UserX,UserY) > -1)
						Falling = 1;
				}
				else
				{
					if (TestBL(UserX,UserY) > -1 && TestBR(UserX,UserY) > -1 && TestTL(UserX,UserY) != 2 && TestTR(UserX,UserY) != 2 && TestBBL(UserX,UserY) > -1 && TestBBR(UserX,UserY) > -1)
						Falling = 1;
				}
			}
			//UserFree
		}
		else if (methodNumber == 4)
		{
			//ScreenChange
			if (UserY > 60)
			{
				//y is > than 60
				if (UserScreen == 19)
				{
					GameOver = 2;
					score += TimeBonus;
				}
				else
				{
					// Each exit places the player at the opposite edge of the destination screen
					// and records that point as the respawn position.
					UserY = 0;
					UserScreen = movedirections[UserScreen][1];
					DrawBackGround();
					SetupMonsters();
					PrevUX = UserX;
					PrevUY = UserY;
				}
			}
			else if (UserY < -12)
			{
				//y is < than -12
				UserY = 54;
				UserScreen = movedirections[UserScreen][0];
				DrawBackGround();
				SetupMonsters();
				PrevUX = UserX;
				PrevUY = UserY;
			}
			else if (UserX < -7)
			{
				//x is < than -7
				UserX = 87;
				
				// Applied after wrapping so a knock-back in progress lands slightly offset at the
				// new edge.
				modifyForBeingHit(0);
				
				UserScreen = movedirections[UserScreen][2];
				DrawBackGround();
				SetupMonsters();
				PrevUX = UserX;
				PrevUY = UserY;
			}
			else if (UserX > 88)
			{
				//x is > than 88
				UserX = -6;
				//if user has been hit
				
				modifyForBeingHit(1);
				
				UserScreen = movedirections[UserScreen][3];
				DrawBackGround();
				SetupMonsters();
				PrevUX = UserX;
				PrevUY = UserY;
			}
			//ScreenChange
		}
		else if (methodNumber == 5)
		{
			//MonsterMove
			for (int a = 0; a < ActiveMonsters.size(); a++)
			{
				byte temp[] = (byte[])ActiveMonsters.elementAt(a);
				
				boolean changed = false;
				// Health 0 or below means dying: the counter keeps falling each tick, and below -7
				// the monster is removed. a is decremented so the next record is not skipped.
				// Non-walking types drop 9 pixels per dying tick.
				if (temp[5] <= 0)
				{
					if (temp[5] < -7)
					{
						playSound(Sounds[2]);
						ActiveMonsters.removeElementAt(a);
						a--;
					}
					else
					{
						temp[5]--;
						if (temp[0] != 0)
						temp[2] += 9;
					}
				}
				else
				{
					changed = true;
					// Type 0 walks by its speed and turns at a wall or when the tile under its
					// leading foot is empty, so it stays on its platform. Type 1 ignores the floor
					// and turns at walls or the 0 to 87 screen bounds.
					if (temp[0] == 0)
					{
						if (temp[3] == 0)
						{
							temp[1] -= temp[6];
							if (TestTL(temp[1],temp[2]) < 0 || TestBL(temp[1],temp[2]) < 0 || TestBBL(temp[1],temp[2]) == 0)
							{
								temp[1] += temp[6];
								temp[3] = 1;
							}
						}
						else
						{
							temp[1] += temp[6];
							if (TestTR(temp[1],temp[2]) < 0 || TestBR(temp[1],temp[2]) < 0 || TestBBR(temp[1],temp[2]) == 0)
							{
								temp[1] -= temp[6];
								temp[3] = 0;
							}
						}
					}
					else if (temp[0] == 1)
					{
						if (temp[3] == 0)
						{
							temp[1] -= temp[6];
							if (TestTL(temp[1],temp[2]) < 0 || temp[1] < 0)
							{
								temp[1] += temp[6];
								temp[3] = 1;
							}
						}
						else
						{
							temp[1] += temp[6];
							if (TestTR(temp[1],temp[2]) < 0 || temp[1] > 87)
							{
								temp[1] -= temp[6];
								temp[3] = 0;
							}
						}
					}
				}
				
				// Only living monsters toggle their two-frame animation.
				if (changed)
				{
					if (temp[4] == 0)
					temp[4] = 1;
					else
					temp[4] = 0;
				}
			}
			//MonsterMove
		}
		else if (methodNumber == 6)
		{
			//MonsterHitTest
			// 9 wide; 18 high
			//UserHitMonster
			for (int a = 0; a < ActiveMonsters.size(); a++)
			{
				byte temp[] = (byte[])ActiveMonsters.elementAt(a);
				
				// During an active swing, a living monster in reach loses one health and the swing
				// is spent. Facing left, the reach is 1 to 4 pixels past the monster's right edge;
				// facing right, the monster's x must be 1 to 13 pixels ahead. Example: UserX 36
				// facing right, monster at 45, gives 9, a hit if the rows are within 12. Otherwise
				// contact is tested.
				if (Hitting != 0 && DamagingHit)
				{
					if (UserDirection == 0)
					{
						int x = UserX - (temp[1] + 9);
						int y = Math.abs(UserY - temp[2]);
						if (temp[5] > 0)
						{
							if (x < 5 && y < 12 && x > 0)
							{
								temp[5]--;
								DamagingHit = false;
							}
							else
							TestMonster(temp);
						}
					}
					else
					{
						int x = temp[1] - UserX;
						int y = Math.abs(UserY - temp[2]);
						if (temp[5] > 0)
						{
							if (x < 14 && y < 12 && x > 0)
							{
								temp[5]--;
								DamagingHit = false;
							}
							else
							TestMonster(temp);
						}
					}
				}
				else if (temp[5] > 0)
				TestMonster(temp);
			}
			//UserHitMonster
			//MonsterHitTest
		}
		else if (methodNumber == 7)
		{
			//UserBGTest
			
			int a = UserX % 9;
			
			// The feet row is (UserY+17)/9; e.g. UserY 36 gives row 5. Spikes are checked one
			// pixel lower, under the feet, and cost one health per tick.
			if (a == 0)
			{
				if (TestBBL(UserX,UserY) == -3)
				ReduceUserHealth();
				else if (TestBL(UserX,UserY) == 4)
				{
					score += 10;
					ScoreString = ExtendString(""+score,4);
					a = UserX/9;
					int b = (UserY+17)/9;
					map[UserScreen][b][a] = 0;
					levelStatus.addElement(new byte[]{(byte)UserScreen,(byte)b,(byte)a});
					playSound(Sounds[1]);
					DrawBackGround();
				}
				else if (TestBL(UserX,UserY) == 5)
				{
					if (!CarryingKey)
					{
						a = UserX/9;
						int b = (UserY + 17)/9;
						map[UserScreen][b][a] = 0;
						levelStatus.addElement(new byte[]{(byte)UserScreen,(byte)b,(byte)a});
						playSound(Sounds[1]);
						DrawBackGround();
						CarryingKey = true;
					}
				}
				else if (TestTL(UserX,UserY) == 7)
				{
					// Standing on tile 7 adds one health per tick up to 5; the tile stays in
					// place.
					UserHealth++;
					if (UserHealth > 5)
					UserHealth = 5;
				}
			}
			else
			{
				if ((TestBBL(UserX,UserY) == -3) || (TestBBR(UserX,UserY) == -3))
				ReduceUserHealth();
				
				else if (TestBL(UserX,UserY) == 4)
				{
					score += 10;
					ScoreString = ExtendString(""+score,4);
					a = UserX/9;
					int b = (UserY+17)/9;
					map[UserScreen][b][a] = 0;
					levelStatus.addElement(new byte[]{(byte)UserScreen,(byte)b,(byte)a});
					playSound(Sounds[1]);
					DrawBackGround();
				}
				else if (TestBR(UserX,UserY) == 4)
				{
					score += 10;
					ScoreString = ExtendString(""+score,4);
					// When not aligned, the right column is (UserX+8)/9.
					a = (UserX+8)/9;
					int b = (UserY+17)/9;
					map[UserScreen][b][a] = 0;
					levelStatus.addElement(new byte[]{(byte)UserScreen,(byte)b,(byte)a});
					playSound(Sounds[1]);
					DrawBackGround();
				}
				else if (TestBL(UserX,UserY) == 5)
				{
					if (!CarryingKey)
					{
						a = UserX/9;
						int b = (UserY+17)/9;
						map[UserScreen][b][a] = 0;
						levelStatus.addElement(new byte[]{(byte)UserScreen,(byte)b,(byte)a});
						playSound(Sounds[1]);
						DrawBackGround();
						CarryingKey = true;
					}
				}
				else if (TestBR(UserX,UserY) == 5)
				{
					if (!CarryingKey)
					{
						a = (UserX+8)/9;
						int b = (UserY+17)/9;
						map[UserScreen][b][a] = 0;
						levelStatus.addElement(new byte[]{(byte)UserScreen,(byte)b,(byte)a});
						DrawBackGround();
						CarryingKey = true;
					}
				}
				else if (TestTL(UserX,UserY) == 7 || TestTR(UserX,UserY) == 7)
				{
					UserHealth++;
					if (UserHealth > 5)
					UserHealth = 5;
				}
			}
			//UserBGTest
		}
		else if (methodNumber == 101)
		{
			// Tells the listener the game has ended.
			super.commandListener.commandAction(BSCanvas.GAME_ENDED,this);
			return;
		}
		else if (methodNumber == 102)
		{
			// Moves from state 3 to 4 and starts a thread to show the score screen.
			GameOver++;
			GameThread.DieNow = true;
			GameThread = new EnvironmentThread(this);
			return;
		}
	}
	
	
	/**
	 * While knock-back is active, nudges UserX by the HSOffset entry for the side crossed and the
	 * current knock-back strength.
	 */
	private void modifyForBeingHit(int side)
	{
		if (BeenHit != 0)
		{
			UserX += (HSOffset[side][Math.abs(BeenHit)]);
		}
	}
	
	
	/**
	 * Treats the player and the monster as overlapping 9x18 boxes. On contact it knocks the player
	 * 6 pixels away from the monster, cancels input, jump and fall, takes one health from the
	 * monster and one from the player. Example: UserX 40 and monster x 45 with equal y give x = 5
	 * < 9, so BeenHit becomes -6.
	 */
	private void TestMonster(byte temp[])
	{
		int x = Math.abs(UserX - temp[1]);
		int y = Math.abs(UserY - temp[2]);
		
		if (temp[0] == 0)
		{
			if (x < 9 && y < 18)
			{
				if (UserX < temp[1])
				BeenHit = -6;
				else
				BeenHit = 6;
				KeyPressed = -1;
				Jumping = 0;
				Falling = 0;
				temp[5]--;
				ReduceUserHealth();
			}
		}
		else
		{
			if (x < 9 && y < 18)
			{
				if (UserX < temp[1])
				BeenHit = -6;
				else
				BeenHit = 6;
				temp[5]--;
				KeyPressed = -1;
				Jumping = 0;
				Falling = 0;
				ReduceUserHealth();
			}
		}
	}
	
	
	/**
	 * Recursively gathers door tiles (-2) reachable through the four neighbours, skipping only the
	 * tile it came from, and appends each found position to tempv after the tiles found beyond it.
	 */
	private void TestForDoor(int x, int y, int fromx, int fromy, Vector tempv)
	{
		Vector ContinueLoc = new Vector();
		for (int a = 0; a < 4; a++)
		{
			int tempx = x+ScanDoor[a][0];
			int tempy = y+ScanDoor[a][1];
			
			if ((tempx != fromx || tempy != fromy) && TestGrid(tempx,tempy) == -2)
			{
				ContinueLoc.addElement(new int[]{tempx,tempy});
			}
		}
		int temp[];
		for (int a = 0; a < ContinueLoc.size(); a++)
		{
			temp = (int[])ContinueLoc.elementAt(a);
			Vector tempv2 = new Vector();
			tempv2.addElement(temp);
			TestForDoor(temp[0],temp[1],x,y,tempv2);
			for (int b = 0; b < tempv2.size(); b++)
			tempv.addElement(tempv2.elementAt(b));
		}
	}
	
	
	/**
	 * Does nothing while invulnerable. When health reaches 0 a life is lost. With no lives left it
	 * vibrates, sets state 1 and starts the game-over thread. Otherwise it respawns at the screen
	 * entry point with full health, rebuilds the screen and monsters, and starts a thread that
	 * waits for a key. In both cases the current thread is told to stop.
	 */
	private void ReduceUserHealth()
	{
		
		if (Invulnerable)
		return;
		
		UserHealth--;
		if (UserHealth == 0)
		{
			Lives--;
			if (Lives == 0)
			{
				vibrate(50,500);
				GameThread.DieNow = true;
				GameOver = 1;
				GameThread = new EnvironmentThread(this);
			}
			else
			{
				UserX = PrevUX;
				UserY = PrevUY;
				UserHealth = 5;
				DamagingHit = false;
				BeenHit = 0;
				DrawBackGround();
				SetupMonsters();
				FirstMove = false;
				GameThread.DieNow = true;
				GameThread = new EnvironmentThread(this);
			}
		}
	}
	
	
	/**
	 * Rounds UserY down to a multiple of 3, the climbing step; e.g. 40 becomes 39.
	 */
	private void LockToGrid()
	{
		if (UserY % 3 != 0)
		{
			UserY -= UserY % 3;
		}
	}
	
	
	/**
	 *  TestGrid Methods
	 **/
	
	private int TestGrid (int x, int y)
	{
		// Tile coordinates outside the grid read as empty, so edges never block and the player can
		// walk off-screen to trigger a screen change.
		if (x > -1 && x < 10 && y > -1 && y < 7)
			return(map[UserScreen][y][x]);
		else
			return(0);
	}
	
	
	/**
	 * Samples the tile just below the feet (y+18) in the left column; e.g. x 45, y 36 gives column
	 * 5, row 6.
	 */
	private int TestBBL(int x, int y)
	{
		x /= 9;
		y += 18;
		y /= 9;
		
		//check falling from platform
		if (x > -1 && x < 10 && y > -1 && y < 7)
		return(map[UserScreen][y][x]);
		else
		return(0);
	}
	
	
	/**
	 * Samples the tile just below the feet in the right column (x+8).
	 */
	private int TestBBR(int x, int y)
	{
		x += 8;
		x /= 9;
		y += 18;
		y /= 9;
		
		//check falling from platform
		if (x > -1 && x < 10 && y > -1 && y < 7)
		return(map[UserScreen][y][x]);
		else
		return(0);
	}
	
	
	/**
	 * Samples the top-left corner's tile; Java division truncates toward zero, so x from -8 to -1
	 * still maps to column 0.
	 */
	private int TestTL(int x, int y)
	{
		x /= 9;
		y /= 9;
		if (x > -1 && x < 10 && y > -1 && y < 7)
		return(map[UserScreen][y][x]);
		else
		return(0);
	}
	
	
	/**
	 * Samples the top-right corner; x+8 is the last pixel of the 9-wide box, so when x is a
	 * multiple of 9 it falls in the same column as x.
	 */
	private int TestTR(int posx, int posy)
	{
		int x = posx+8;
		x /= 9;
		int y = posy/9;
		if (x > -1 && x < 10 && y > -1 && y < 7)
		return(map[UserScreen][y][x]);
		else
		return(0);
	}
	
	
	/**
	 * Samples the bottom-left corner at y+17, the last row of the 18-pixel-tall box.
	 */
	private int TestBL(int posx, int posy)
	{
		int x = posx/9;
		int y = posy+17;
		y /= 9;
		if (x > -1 && x < 10 && y > -1 && y < 7)
		return(map[UserScreen][y][x]);
		else
		return(0);
	}
	
	
	/**
	 * Samples the bottom-right corner at x+8, y+17.
	 */
	private int TestBR(int posx, int posy)
	{
		int x = posx+8;
		x /= 9;
		int y = posy+17;
		y /= 9;
		if (x > -1 && x < 10 && y > -1 && y < 7)
		return(map[UserScreen][y][x]);
		else
		return(0);
	}
	
	
	/**
	 * Samples the left side at mid-height (y+8), catching a solid tile between the head and feet
	 * rows.
	 */
	private int TestML(int posx, int posy)
	{
		int x = posx/9;
		int y = posy+8;
		y /= 9;
		if (x > -1 && x < 10 && y > -1 && y < 7)
		return(map[UserScreen][y][x]);
		else
		return(0);
	}
	
	
	/**
	 * Samples the right side at mid-height (x+8, y+8).
	 */
	private int TestMR(int posx, int posy)
	{
		int x = posx+8;
		x /= 9;
		int y = posy+8;
		y /= 9;
		if (x > -1 && x < 10 && y > -1 && y < 7)
		return(map[UserScreen][y][x]);
		else
		return(0);
	}
	
	/**
	 * Monster setup
	 */
	
	private void SetupMonsters()
	{
		ActiveMonsters.removeAllElements();
		
		// Template rows are {type, way, health, speed}, indexed by each record's third byte; e.g.
		// index 2 gives type 0, facing left, health 2 (drawn from row 1 of MonsterGraphics), speed
		// 1.
		int temp[][] = new int[][]{{0,0,1,1},{0,1,1,1},{0,0,2,1},{0,1,2,1},{0,0,1,3},{0,1,1,3},{0,0,1,3},{0,1,1,3},{1,1,1,1}};
		
		for (int a = 0; a < monsterdata[UserScreen].length/3; a++)
		{
			//type,x,y,way,current frame,health,speed
			int z = monsterdata[UserScreen][(a*3)+2];
			ActiveMonsters.addElement(new byte[]{(byte)temp[z][0],monsterdata[UserScreen][(a*3)+0],monsterdata[UserScreen][(a*3)+1],(byte)temp[z][1],0,(byte)temp[z][2],(byte)temp[z][3]});
		}
		return;
	}
	
	/**
	 * Drawing Methods
	 */
	
	private void DrawBackGround()
	{
		// Clears the buffer, draws the back images and then tile overlays. Values above 2 except 7
		// index statictileset[value-3], spikes use image 3 and locked doors image 0.
		backsurface.setColor(0xffffff);
		backsurface.fillRect(0,0,backbuffer.getWidth(),backbuffer.getHeight());
		
		for (int t = 0; t < backimages[UserScreen].length/3; t++)
		backsurface.drawImage(tileset[backimages[UserScreen][t*3]],backimages[UserScreen][t*3+1],backimages[UserScreen][t*3+2],Graphics.TOP | Graphics.LEFT);
		for (int y = 0; y < 7; y++)
		{
			for (int x = 0; x < 10; x++)
			{
				if (map[UserScreen][y][x] > 2 && map[UserScreen][y][x] != 7)
				backsurface.drawImage(statictileset[map[UserScreen][y][x]-3],x*9,y*9,Graphics.TOP | Graphics.LEFT);
				else if (map[UserScreen][y][x] == -3)
				backsurface.drawImage(statictileset[3],x*9,y*9,Graphics.TOP | Graphics.LEFT);
				else if (map[UserScreen][y][x] == -2)
				backsurface.drawImage(statictileset[0],x*9,y*9,Graphics.TOP | Graphics.LEFT);
			}
		}
	}
	
	
	/** 
	 * This method is called when the canvas is to be painted
	 *
	 * @param g The graphics object that is used for painting.
	 */
	public void paint(Graphics g) 
	{
		// States 2 to 4 draw only the end image and its text, never the play field.
		g.setColor(0x0);
		g.fillRect(0,0,super.getWidth(),super.getHeight());
		
		
		if (GameOver == 2 || GameOver == 3 || GameOver == 4) 
		{
			//then draw end screen
			g.drawImage(endScreen,0,0,Graphics.TOP|Graphics.LEFT);
			
			if (ScrollText >= 0 && GameOver == 2)
			{
				g.setFont(getFont(super.langA[1]));
				
				g.setColor(0xffffff);
				g.fillRect(0,0,super.getWidth(),g.getFont().getHeight()+1);
				g.setColor(0x0);
				
				// Shows TextDisplayLength characters from ScrollText, clamped to the text's end.
				int a = ScrollText+TextDisplayLength;
				if (a >= super.langT[1].length())
				a = super.langT[1].length();
				
				g.drawString( (super.langT[1].substring(ScrollText,a) ) ,0,1,Graphics.TOP|Graphics.LEFT);
			}
			else if (GameOver == 3)
			{
				g.setColor(0xffffff);
				g.fillRect(0,0,super.getWidth(),g.getFont().getHeight()+1);
				g.setColor(0x0);
				g.setFont(getFont(super.langA[3]));
				g.drawString( super.langT[3] ,1,1,Graphics.TOP|Graphics.LEFT);
			}
			else if (GameOver == 4)
			{
				g.setColor(0x0);
				g.fillRect(0,0,super.getWidth(),super.getHeight());
				g.setColor(0xffffff);
				g.setFont(getFont(super.langA[4]));
				g.drawString(super.langT[4],HalfWidth,5,Graphics.TOP|Graphics.HCENTER);
				g.drawString(""+TimeBonus,HalfWidth,20,Graphics.TOP|Graphics.HCENTER);
				g.setFont(getFont(super.langA[5]));
				g.drawString(super.langT[5],HalfWidth,40,Graphics.TOP|Graphics.HCENTER);
				g.drawString(""+score,HalfWidth,55,Graphics.TOP|Graphics.HCENTER);
			}
			return;
		}
		
		// Attack frames facing left are drawn 5 pixels further left than the player position.
		g.drawImage(backbuffer,OffsetX,OffsetY,Graphics.TOP|Graphics.LEFT);
		
		if (Hitting != 0)
		{
			int num = 0;
			if (Hitting < 2)
			num = 1;
			
			if (UserDirection == 0)
			g.drawImage(Player[8+num],UserX+OffsetX-5,UserY+OffsetY,Graphics.TOP|Graphics.LEFT);
			else
			g.drawImage(Player[10+num],UserX+OffsetX,UserY+OffsetY,Graphics.TOP|Graphics.LEFT);
		}
		else 
		g.drawImage(Player[UserFrame],UserX+OffsetX,UserY+OffsetY,Graphics.TOP|Graphics.LEFT);
		
		for (int a = 0; a < ActiveMonsters.size(); a++)
		{
			byte monster[] = (byte[])ActiveMonsters.elementAt(a);
			if (monster[5] < 0)
			{
				// Dying type-0 monsters use death frame (-health/3)+4: -1 or -2 gives 4, -3 to -5
				// gives 5, and -6 to -8 gives 6.
				if (monster[0] == 0)
				g.drawImage(MonsterGraphics[monster[0]][(-monster[5]/3)+4],monster[1]+OffsetX-6,monster[2]+OffsetY-3,Graphics.TOP|Graphics.LEFT);
				else
				g.drawImage(MonsterGraphics[2][0],monster[1]+OffsetX,monster[2]+OffsetY,Graphics.TOP|Graphics.LEFT);
			}
			else
			{
				if (monster[0]== 0)
				{
					// Walking frame is frame + way*2: way 0 uses frames 0/1 and way 1 frames 2/3.
					if (monster[5] == 2)
					g.drawImage(MonsterGraphics[1][monster[4]+(monster[3]*2)],monster[1]+OffsetX,monster[2]+OffsetY,Graphics.TOP|Graphics.LEFT);
					else
					g.drawImage(MonsterGraphics[0][monster[4]+(monster[3]*2)],monster[1]+OffsetX,monster[2]+OffsetY,Graphics.TOP|Graphics.LEFT);
				}
				else
				g.drawImage(MonsterGraphics[2][monster[4]],monster[1]+OffsetX,monster[2]+OffsetY,Graphics.TOP|Graphics.LEFT);
			}
		}
		
		// Front images are drawn after the sprites so they cover them.
		for (int t = 0; t < frontimages[UserScreen].length/3; t++)
		g.drawImage(tileset[frontimages[UserScreen][t*3]],frontimages[UserScreen][t*3+1]+OffsetX,frontimages[UserScreen][t*3+2]+OffsetY,Graphics.TOP|Graphics.LEFT);
		
		
		
		//status bar
		g.setColor(0);
		// The status bar is a fixed 8-pixel strip at y 57. Each score character minus 48 ('0')
		// picks its digit image, spaced 5 pixels apart.
		g.fillRect(0,57,96,8);
		for (int k = 0; k < ScoreString.length(); k++)
		g.drawImage(Numbers[ScoreString.charAt(k)-48],k*5+StatusBarOffset,57,Graphics.TOP | Graphics.LEFT);
		
		// One 3x6 bar per health point, 4 pixels apart from x 20; Lives indexes the ten digit
		// images.
		g.setColor(HealthColours[UserHealth]);
		for (int c = 0; c < UserHealth; c++)
		g.fillRect(20+(c*4)+StatusBarOffset,58,3,6);
		g.drawImage(heart,40+StatusBarOffset,57,Graphics.TOP|Graphics.LEFT);
		g.drawImage(Numbers[Lives],48+StatusBarOffset,57,Graphics.TOP|Graphics.LEFT);
		g.drawImage(Options,OptionsLocation,57,Graphics.TOP|Graphics.LEFT);
		
		if (CarryingKey)
		g.drawImage(KeyGraphic,53+StatusBarOffset,57,Graphics.TOP | Graphics.LEFT);
		
		if (GameOver == 1)
		{
			g.setFont(getFont(super.langA[2]));
			drawText(g,super.langT[2],super.getWidth()/2,super.getHeight()/2);
		}
		
		if (paused)
		{
			g.setFont(getFont(super.langA[0]));
			drawText(g,super.langT[0],super.getWidth()/2,super.getHeight()/2);
		}
	}
	
	
	/**
	 * Draws t horizontally centred on x on an amber box one pixel larger than the text in the
	 * current font.
	 */
	public void drawText(Graphics g, String t ,int x, int y)
	{
		Font textFont = g.getFont();
		
		int FWidth = textFont.stringWidth(t);
		int FHeight = textFont.getHeight();
		
		g.setColor(0xffcc33);
		g.fillRect(x-(FWidth/2) - 1,y-2,FWidth+1,FHeight+1);
		
		g.setColor(0);
		g.drawString(t,x,y,Graphics.TOP | Graphics.HCENTER);
	}
	
	/**
	 * This class carries out all game activity in its own thread, which runs
	 * independently from the main thread: sprite movement, collisions with the
	 * background and the end-of-game sequences. It runs at 100 ms per update.
	 */
	private static class EnvironmentThread extends Thread
	{
		private final GoldenWarrior1Canvas canvas;
		/**
		 * Cooperative stop flag: the loop and the end sequences check it and return; setting it
		 * does not interrupt a sleep.
		 */
		public boolean DieNow;
		
		
		/** 
		 * Constructor with a single parameter of the game canvas.
		 *
		 * @param ic The game canvas.
		 */
		public EnvironmentThread(GoldenWarrior1Canvas ic) 
		{
			// The constructor starts the thread immediately, so creating one both replaces and
			// launches the game loop.
			canvas = ic;
			DieNow = false;
			start();
		}
		
		
		/**
		 * This, the main thread loop, runs continuously while the game is running.
		 *
		 */
		public void run()
		{
			
			int Speed = 100; // how many ms the thread sleeps for at the end of the once-around loop. The lower the value, the speedier the running.
			
			// Spins until the first key press so play starts only when the user acts.
			while (!canvas.FirstMove)
			{
				//IDLE TIME
			}
			
			
			// State 1: shows the message, waits 6 seconds per step while GameOver counts down to
			// 0, then reports the end.
			if (canvas.GameOver == 1)
			{
				canvas.UnifiedMethod(-1,null);
				
				while (canvas.GameOver > 0)
				{
					try
					{
						Thread.sleep(6000);
					}
					catch(Exception e){}
					canvas.GameOver--;
				}
				DieNow = true;
				canvas.UnifiedMethod(101, null);
				return;
			}
			else if (canvas.GameOver == 2)
			{
				// State 2: plays the finish sound and moves the text window one character per
				// TextSleepTimer. It then enters state 3 and repaints, leaving the next key to
				// keyPressed.
				canvas.playSound(canvas.Sounds[0]);
				
				canvas.ScrollText = 0;
				
				while(canvas.ScrollText < canvas.langT[1].length() )
				{
					try
					{
						canvas.UnifiedMethod(-1,null);
						Thread.sleep(canvas.TextSleepTimer);
					}
					catch(Exception e){}
					
					canvas.ScrollText++;
				}
				
				DieNow = true;
				canvas.GameOver++;
				canvas.UnifiedMethod(-1,null);
				return;
			}
			else if (canvas.GameOver == 4)
			{
				// State 4: shows the score screen for 5 seconds, then reports the end.
				try
				{
					canvas.UnifiedMethod(-1,null);
					Thread.sleep(5000);
				}
				catch(Exception e){}
				
				canvas.UnifiedMethod(101, null);
				
				DieNow = true;
				return;
			}
			
			while(true)
			{
				// Pausing stops this thread; showNotify creates a new one when the canvas returns.
				if (canvas.paused)
					DieNow = true;

				if (DieNow)
				return;
				
				// Input, gravity and screen change run before the monster steps, so monsters are
				// rebuilt for a new screen before they move or collide.
				canvas.UnifiedMethod(2,null);
				canvas.UnifiedMethod(3,null);
				canvas.UnifiedMethod(4,null);
				
				// After finishing, this thread shows the end image, waits 10 seconds and then asks
				// step 10 to start the text-scrolling thread.
				if (canvas.GameOver == 2)
				{
					canvas.UnifiedMethod(-1,null);
					DieNow = true;
					
					try
					{
						Thread.sleep(10000);
						canvas.UnifiedMethod(10,null);
					}
					catch(Exception e){}
					
					return;
				}
				
				canvas.UnifiedMethod(5,null);
				canvas.UnifiedMethod(6,null);
				
				canvas.UnifiedMethod(7,null);
				
				// With the 100 ms sleep the bonus falls by about 10 per second, so 5000 lasts
				// roughly 500 seconds.
				if (canvas.TimeBonus > 0)
				canvas.TimeBonus--;
				
				canvas.UnifiedMethod(-1,null);
				
				try
				{
					Thread.sleep(Speed);
				}
				catch(Exception e){}
			}
		}
	}
	
	/**
	 * Left-pads s with zeros to len characters; e.g. "30" with 4 becomes "0030", while longer
	 * strings are returned unchanged.
	 */
	private String ExtendString(String s, int len)
	{
		while (s.length() < len)
		{
			s = ("0" + s);
		}
		return(s);
	}
}
