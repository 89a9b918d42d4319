import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Runs the game in MicroEmulator, headless in the test JVM, and drives it
 * as the player and the canvas's own thread do.
 */
class Phone
{
	static GoldenWarrior1 midlet;
	static GoldenWarrior1Canvas canvas;
	
	static void start() throws Exception
	{
		if (midlet != null && MIDletBridge.getCurrentMIDlet() == midlet)
			return;
		Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "96", "65", "GoldenWarrior1"});
		midlet = (GoldenWarrior1) MIDletBridge.getCurrentMIDlet();
		canvas = (GoldenWarrior1Canvas) get(midlet, "canvas");
		waitFor(() -> current() instanceof List);
	}
	
	static Displayable current()
	{
		return Display.getDisplay(midlet).getCurrent();
	}
	
	static void waitFor(Callable<Boolean> condition) throws Exception
	{
		for (int a = 0; a < 300 && !condition.call(); a++)
			Thread.sleep(50);
		assertTrue(condition.call());
	}
	
	/** Picks an entry of the menu that is shown. */
	static void select(String entry) throws Exception
	{
		waitFor(() -> current() instanceof List && entry(entry) >= 0);
		List list = (List) current();
		list.setSelectedIndex(entry(entry), true);
		midlet.commandAction(List.SELECT_COMMAND, list);
	}
	
	static int entry(String entry)
	{
		List list = (List) current();
		for (int a = 0; a < list.size(); a++)
			if (list.getString(a).equals(entry))
				return a;
		return -1;
	}
	
	/** New game from the main menu, with the canvas's thread stopped so that tick() steps the game. */
	static void newGame() throws Exception
	{
		showNewGame();
		stopThread();
	}
	
	static void showNewGame() throws Exception
	{
		start();
		midlet.commandAction(GoldenWarrior1Canvas.GAME_ENDED, canvas);
		select("New game");
		waitFor(() -> current() == canvas);
	}
	
	static void stopThread() throws Exception
	{
		Thread thread = (Thread) get("GameThread");
		Field f = thread.getClass().getField("DieNow");
		f.setAccessible(true);
		f.setBoolean(thread, true);
		set("FirstMove", true);
		thread.join(5000);
	}
	
	/** One round of the canvas's thread. */
	static void tick()
	{
		for (int n = 2; n <= 7; n++)
			if (n < 5 || (Integer) get("GameOver") != 2)
				canvas.UnifiedMethod(n, null);
	}
	
	static void ticks(int n)
	{
		for (int a = 0; a < n; a++)
			tick();
	}
	
	/** Holds a key for some rounds of the game. */
	static void hold(int key, int n)
	{
		canvas.keyPressed(key);
		ticks(n);
		canvas.keyReleased(key);
	}
	
	static void type(int... keys)
	{
		for (int key : keys)
		{
			canvas.keyPressed(key);
			canvas.keyReleased(key);
		}
	}
	
	/** Leaves the screen before the given one by its right edge, onto that screen at (-6,36). */
	static void enter(int screen)
	{
		set("UserScreen", screen - 1);
		set("UserX", 89);
		set("UserY", 36);
		tick();
	}
	
	/** Walks right from the step before the spikes on screen 3, until the condition holds. */
	static void walkOntoSpikes(Callable<Boolean> until) throws Exception
	{
		set("UserX", 27);
		set("UserY", 27);
		canvas.keyPressed(RIGHT);
		for (int a = 0; a < 10 && !until.call(); a++)
			tick();
	}
	
	static int map(int x, int y)
	{
		return ((byte[][][]) get("map"))[(Integer) get("UserScreen")][y][x];
	}
	
	static Object get(String name)
	{
		return get(canvas, name);
	}
	
	static Object get(Object o, String name)
	{
		try
		{
			return field(o, name).get(o);
		}
		catch (Exception e) { throw new RuntimeException(e); }
	}
	
	static void set(String name, Object value)
	{
		try
		{
			field(canvas, name).set(canvas, value);
		}
		catch (Exception e) { throw new RuntimeException(e); }
	}
	
	static Field field(Object o, String name) throws Exception
	{
		for (Class c = o.getClass(); ; c = c.getSuperclass())
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			}
			catch (NoSuchFieldException e) { if (c == Object.class) throw e; }
	}
	
	static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, FIRE = -5, OPTIONS = -6;
}
