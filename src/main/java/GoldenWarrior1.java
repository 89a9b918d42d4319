/*
 * Runs the game's menus around its canvas: startApp builds the canvas and two lists, and
 * commandAction routes canvas commands by identity and list picks by the sending list. The canvas
 * paused flag is set here before the canvas is shown again. Save and load keep the game as record
 * 1 of one record store.
 */
import com.bsg.nokiacolor.BSCanvas;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet that starts Golden Warrior: its menus, pause, save and load.
 */

public class GoldenWarrior1 extends MIDlet implements CommandListener {
	
	private GoldenWarrior1Canvas canvas;
	private List mainMenu;
	private List gameMenu;
	
	protected void startApp()
	{
		// The MIDP lifecycle may call startApp again after a pause, so this guard keeps the
		// running game instead of rebuilding it.
		if (canvas != null)
		return;
		
		canvas = new GoldenWarrior1Canvas();
		canvas.setCommandListener(this);
		mainMenu = new List("Golden Warrior", List.IMPLICIT, new String[]{"New game", "Load game", "Exit"}, null);
		mainMenu.setCommandListener(this);
		gameMenu = new List("Golden Warrior", List.IMPLICIT, new String[]{"Continue", "Save game", "Main menu"}, null);
		gameMenu.setCommandListener(this);
		show(mainMenu);
	}
	
	protected void pauseApp()
	{
	}
	
	protected void destroyApp(boolean unconditional)
	{
	}
	
	private void show(Displayable d)
	{
		Display.getDisplay(this).setCurrent(d);
	}
	
	public void commandAction(Command c, Displayable d)
	{
		if (c == BSCanvas.DISPLAY_CANVAS)
		show(canvas);
		else if (c == BSCanvas.GAME_ENDED)
		show(mainMenu);
		else if (c == BSCanvas.DISPLAY_MENU)
		{
			// The first Options press only pauses and repaints; a second press while paused opens
			// the game menu.
			if (canvas.paused)
			show(gameMenu);
			else
			{
				canvas.paused = true;
				canvas.repaint();
			}
		}
		else if (d == mainMenu)
		{
			int item = mainMenu.getSelectedIndex();
			if (item == 0)
			{
				canvas.paused = false;
				canvas.startGame(0, null);
			}
			else if (item == 1)
			loadGame();
			else
			notifyDestroyed();
		}
		else if (d == gameMenu)
		{
			int item = gameMenu.getSelectedIndex();
			if (item == 2)
			show(mainMenu);
			else
			{
				if (item == 1)
				saveGame();
				canvas.paused = false;
				show(canvas);
			}
		}
	}
	
	private void saveGame()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore("GoldenWarrior1", true);
			byte data[] = canvas.saveGame(null);
			// Record ids in a new store start at 1, so later saves overwrite that first record.
			if (store.getNumRecords() == 0)
			store.addRecord(data, 0, data.length);
			else
			store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		}
		catch(Exception e){}
	}
	
	private void loadGame()
	{
		byte data[] = null;
		try
		{
			RecordStore store = RecordStore.openRecordStore("GoldenWarrior1", false);
			data = store.getRecord(1);
			store.closeRecordStore();
		}
		catch(Exception e){}
		
		// A missing store makes openRecordStore throw, leaving data null, so the alert shows and
		// then returns to the main menu.
		if (data == null)
		Display.getDisplay(this).setCurrent(new Alert("Golden Warrior", "No saved game", null, AlertType.INFO), mainMenu);
		else
		{
			canvas.paused = false;
			canvas.loadGame(data, null);
		}
	}
}
