/*
 * Checks the game canvas on its shipped level, mostly with the canvas's own thread stopped so that
 * each Phone.tick() is one round of play. The tests read and set the canvas's private fields by
 * reflection. Each test starts a game on the one shared canvas with newGame or showNewGame, places
 * the warrior with enter or set, and holds keys for a counted number of rounds. It then checks
 * positions, counters and map cells, which map() reads from the current screen as row y, column x.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The game on the shipped level, the canvas stepped as its thread steps it.
 */
public class GoldenWarrior1CanvasTest extends Phone
{
	@Test
	public void newGameShowsScreenZeroWithTheStatusBar() throws Exception
	{
		newGame();
		assertEquals(0, get("UserScreen"));
		assertEquals(72, get("UserX"));
		assertEquals(36, get("UserY"));
		// The image is 96 by 65, the device size Phone.start() gives the emulator; rgb[y * 96 + x]
		// is the pixel (x, y), and the mask drops the alpha byte.
		Image image = Image.createImage(96, 65);
		canvas.paint(image.getGraphics());
		int rgb[] = new int[96 * 65];
		image.getRGB(rgb, 0, 96, 0, 0, 96, 65);
		assertEquals(0xe0a000, rgb[40 * 96 + 76] & 0xffffff);  // the warrior
		for (int k = 0; k < 4; k++)
			assertEquals(0xffffff, rgb[60 * 96 + 36 + k * 5] & 0xffffff);  // score 0000
		for (int c = 0; c < 5; c++)
			assertEquals(0x00ff00, rgb[60 * 96 + 56 + c * 4] & 0xffffff);  // five health bars
		assertEquals(0x00ffff, rgb[60 * 96 + 84] & 0xffffff);  // 5 lives
		assertEquals(0xc0c0c0, rgb[60 * 96 + 10] & 0xffffff);  // the Options label
	}
	
	@Test
	public void theThreadMovesTheWarriorWhileAKeyIsHeld() throws Exception
	{
		// The thread is left running here, unlike in newGame, and is stopped at the end so that it
		// does not move the shared canvas during later tests.
		showNewGame();
		canvas.keyPressed(LEFT);
		waitFor(() -> (Integer) get("UserX") < 72);
		canvas.keyReleased(LEFT);
		stopThread();
	}
	
	@Test
	public void warriorWalksStopsAtWallsAndJumps() throws Exception
	{
		newGame();
		hold(LEFT, 30);
		assertEquals(9, get("UserX"));
		hold(UP, 1);
		assertTrue((Integer) get("UserY") < 36);
		// Twenty rounds are enough for the jump to end back on the floor at y 36.
		ticks(20);
		assertEquals(36, get("UserY"));
	}
	
	@Test
	public void warriorClimbsTheLadderToTheLedgeAndFallsOffIt() throws Exception
	{
		newGame();
		enter(2);
		hold(RIGHT, 20);
		assertEquals(36, get("UserX"));  // the ledge stops him at the ladder
		hold(UP, 6);
		assertEquals(18, get("UserY"));
		hold(DOWN, 1);
		// One round down moves him from 18 to 21, so he climbs 3 pixels a round; the six rounds
		// right below take him from 36 to 54 at the same rate.
		assertEquals(21, get("UserY"));
		hold(UP, 1);
		hold(RIGHT, 6);
		assertEquals(54, get("UserX"));
		assertEquals(18, get("UserY"));  // on the ledge
		hold(RIGHT, 10);
		assertEquals(36, get("UserY"));  // fell off its end
	}
	
	@Test
	public void coinScoresOnceAndKeyIsCarried() throws Exception
	{
		newGame();
		hold(LEFT, 6);
		assertEquals("0010", get("ScoreString"));
		assertEquals(0, map(6, 5));
		hold(RIGHT, 6);
		hold(LEFT, 6);
		// Walking back over the emptied cell adds nothing, so the score is still 10.
		assertEquals("0010", get("ScoreString"));
		assertFalse((Boolean) get("CarryingKey"));
		hold(LEFT, 9);
		assertTrue((Boolean) get("CarryingKey"));
		assertEquals(0, map(3, 5));
	}
	
	@Test
	public void healingStopsAtFiveAndASecondKeyIsLeft() throws Exception
	{
		newGame();
		set("CarryingKey", true);
		hold(LEFT, 15);
		// With a key already carried, the key's cell keeps its value 5 instead of being picked up.
		assertEquals(5, map(3, 5));
		enter(3);
		set("UserX", 63);
		set("UserHealth", 3);
		hold(RIGHT, 1);
		assertEquals(4, get("UserHealth"));
		// Three more rounds add only one point, so health stops at 5.
		hold(RIGHT, 3);
		assertEquals(5, get("UserHealth"));
	}
	
	@Test
	public void keyOneOpensTheWholeDoorOnlyWithTheKey() throws Exception
	{
		newGame();
		enter(1);
		hold(RIGHT, 20);
		assertEquals(36, get("UserX"));  // the door bars the way
		hold(Canvas.KEY_NUM1, 1);
		// Without a key, key 1 leaves the door cell unchanged; with one, both door cells become 0
		// and the key is used up.
		assertEquals(-2, map(5, 4));
		set("CarryingKey", true);
		hold(Canvas.KEY_NUM1, 1);
		assertEquals(0, map(5, 4));
		assertEquals(0, map(5, 5));
		assertFalse((Boolean) get("CarryingKey"));
		hold(RIGHT, 5);
		assertEquals(51, get("UserX"));
	}
	
	/**
	 * Walks right until the first active monster's byte 1 is within 10 of UserX, strikes once and
	 * checks that monster byte 5 is 0 and the warrior took no damage. It returns the monster's own
	 * array, the object held in the Vector, so callers see later ticks change it.
	 */
	private byte[] approachAndStrike(int screen)
	{
		enter(screen);
		byte monster[] = (byte[]) ((Vector) get("ActiveMonsters")).elementAt(0);
		while (monster[1] - (Integer) get("UserX") > 10)
			hold(RIGHT, 1);
		hold(FIRE, 1);
		assertEquals(0, monster[5]);
		assertEquals(5, get("UserHealth"));
		return monster;
	}
	
	@Test
	public void struckWalkerDiesAndGoes() throws Exception
	{
		newGame();
		approachAndStrike(4);
		ticks(9);
		assertEquals(0, ((Vector) get("ActiveMonsters")).size());
	}
	
	@Test
	public void struckFlyerFallsAndGoes() throws Exception
	{
		newGame();
		byte flyer[] = approachAndStrike(5);
		tick();
		// The struck flyer is at y 36, the floor height the warrior stands at in these tests.
		assertEquals(36, flyer[2]);
		ticks(8);
		assertEquals(0, ((Vector) get("ActiveMonsters")).size());
	}
	
	@Test
	public void touchingWalkerKnocksTheWarriorBack() throws Exception
	{
		newGame();
		enter(4);
		// RIGHT stays pressed for the whole test, so the move left after the hit goes against the
		// held key.
		canvas.keyPressed(RIGHT);
		for (int a = 0; a < 20 && (Integer) get("UserHealth") == 5; a++)
			tick();
		assertEquals(4, get("UserHealth"));
		assertEquals(-6, get("BeenHit"));
		int x = (Integer) get("UserX");
		ticks(6);
		assertEquals(x - 21, get("UserX"));
	}
	
	@Test
	public void spikesTakeALifeThenTheGameIsOver() throws Exception
	{
		newGame();
		enter(3);
		walkOntoSpikes(() -> (Integer) get("Lives") < 5);
		stopThread();
		assertEquals(4, get("Lives"));
		assertEquals(5, get("UserHealth"));
		// -6 is the x at which enter() puts him on the screen, so losing a life puts him back
		// where he came in.
		assertEquals(-6, get("UserX"));  // back where he entered the screen
		set("Lives", 1);
		set("UserHealth", 1);
		walkOntoSpikes(() -> (Integer) get("GameOver") > 0);
		assertEquals(1, get("GameOver"));
		// waitFor polls up to 300 times, 50 ms apart. The menu must therefore appear within about
		// 15 seconds, and "New game" at index 0 picks out the main menu.
		waitFor(() -> current() instanceof List && entry("New game") == 0);  // the main menu, once "Game over" has shown
	}
	
	@Test
	public void edgesLeadToTheLinkedScreens() throws Exception
	{
		newGame();
		hold(RIGHT, 8);
		assertEquals(1, get("UserScreen"));
		hold(LEFT, 8);
		assertEquals(0, get("UserScreen"));
	}
	
	@Test
	public void fallingOutOfTheLastScreenWins() throws Exception
	{
		newGame();
		canvas.paused = true;
		// The keys are typed while the game is paused, as the cheat codes in the MIDlet test are,
		// and this sequence moves the warrior to screen 19.
		type(Canvas.KEY_NUM7, Canvas.KEY_NUM7, Canvas.KEY_NUM0, Canvas.KEY_NUM1, Canvas.KEY_NUM2);
		canvas.paused = false;
		assertEquals(19, get("UserScreen"));
		ticks(10);
		for (int a = 0; a < 30 && (Integer) get("GameOver") == 0; a++)
			hold(RIGHT, 1);
		assertEquals(2, get("GameOver"));
		assertEquals(5000, get(canvas, "score"));
		String story[] = (String[]) get(canvas, "langT");
		// Scrolling the story would take over ten seconds, so ScrollText is set to the last
		// character instead of waiting within waitFor's limit.
		assertTrue(story[1].length() * (Integer) get("TextSleepTimer") > 10000);
		canvas.keyPressed(FIRE);
		waitFor(() -> (Integer) get("ScrollText") > 0);
		set("ScrollText", story[1].length() - 1);
		waitFor(() -> (Integer) get("GameOver") == 3);
		canvas.keyPressed(FIRE);
		assertEquals(4, get("GameOver"));
		waitFor(() -> current() != canvas);
	}
}
