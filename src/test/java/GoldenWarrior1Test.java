/*
 * Runs the whole MIDlet in MicroEmulator through Phone: the main menu, pausing, the cheat codes
 * typed while paused, the game menu, saving and loading, and exit. The tests share the running
 * MIDlet and canvas that Phone keeps, return to the main menu by sending GAME_ENDED, and pick menu
 * entries with select.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/**
 * The MIDlet as MicroEmulator runs it: its menus, pause and cheats, save, load and exit.
 */
public class GoldenWarrior1Test extends Phone
{
	@Test
	public void startShowsTheMainMenu() throws Exception
	{
		// Clearing midlet makes start() launch the emulator again instead of reusing the running
		// MIDlet.
		midlet = null;  // a fresh start
		start();
		List menu = (List) current();
		assertEquals("Golden Warrior", menu.getTitle());
		assertEquals("New game", menu.getString(0));
		assertEquals("Load game", menu.getString(1));
		assertEquals("Exit", menu.getString(2));
	}
	
	@Test
	public void optionsPausesForCheatsThenOpensTheGameMenu() throws Exception
	{
		newGame();
		canvas.keyPressed(OPTIONS);
		assertTrue(canvas.paused);
		// Each cheat is five keys typed while paused; this one sets the lives to 9.
		type(Canvas.KEY_NUM5, Canvas.KEY_NUM1, Canvas.KEY_NUM1, Canvas.KEY_NUM8, Canvas.KEY_STAR);
		assertEquals(9, get("Lives"));
		set("UserHealth", 2);
		type(Canvas.KEY_POUND, Canvas.KEY_POUND, Canvas.KEY_NUM0, Canvas.KEY_NUM8, Canvas.KEY_NUM8);
		assertEquals(5, get("UserHealth"));
		type(Canvas.KEY_NUM7, Canvas.KEY_NUM1, Canvas.KEY_NUM9, Canvas.KEY_NUM9, Canvas.KEY_NUM7);
		assertTrue((Boolean) get("CarryingKey"));
		type(Canvas.KEY_NUM4, Canvas.KEY_NUM4, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM5);
		assertTrue((Boolean) get("Invulnerable"));
		// A second Options press while paused opens the game menu.
		canvas.keyPressed(OPTIONS);
		select("Continue");
		waitFor(() -> current() == canvas);
		assertFalse(canvas.paused);
		stopThread();
		enter(3);
		// The condition is never true, so all ten rounds are walked on the spikes and
		// invulnerability must keep health at 5.
		walkOntoSpikes(() -> false);
		assertEquals(5, get("UserHealth"));
		canvas.paused = true;
		// The same sequence typed again turns invulnerability off.
		type(Canvas.KEY_NUM4, Canvas.KEY_NUM4, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM5);
		assertFalse((Boolean) get("Invulnerable"));
		canvas.paused = false;
	}
	
	@Test
	public void loadGameBringsBackTheSavedGame() throws Exception
	{
		newGame();
		hold(LEFT, 15);  // the coin and the key
		enter(4);
		hold(RIGHT, 3);
		canvas.keyPressed(OPTIONS);
		canvas.keyPressed(OPTIONS);
		select("Save game");
		waitFor(() -> current() == canvas);
		stopThread();
		// The saved bytes are compared with the state after the load, and the map cells checked
		// below are those of the coin and the key taken on screen 0.
		byte saved[] = canvas.saveGame(null);
		hold(RIGHT, 6);
		canvas.keyPressed(OPTIONS);
		canvas.keyPressed(OPTIONS);
		select("Main menu");
		select("Load game");
		waitFor(() -> current() == canvas);
		stopThread();
		assertArrayEquals(saved, canvas.saveGame(null));
		byte map[][][] = (byte[][][]) get("map");
		assertEquals(0, map[0][5][6]);
		assertEquals(0, map[0][5][3]);
	}
	
	@Test
	public void loadGameWithNothingSavedSaysSo() throws Exception
	{
		start();
		try
		{
			// Deleting a store that does not exist throws, which is ignored; either way no saved
			// game is left.
			RecordStore.deleteRecordStore("GoldenWarrior1");
		}
		catch (Exception e) {}
		midlet.commandAction(GoldenWarrior1Canvas.GAME_ENDED, canvas);
		select("Load game");
		assertEquals("No saved game", ((Alert) current()).getString());
	}
	
	@Test
	public void exitEndsTheMIDlet() throws Exception
	{
		start();
		midlet.commandAction(GoldenWarrior1Canvas.GAME_ENDED, canvas);
		select("Exit");
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
