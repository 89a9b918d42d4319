package com.bsg.nokiacolor;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;

/**
 * The framework's base of every game canvas: the Options key, the commands
 * the canvas sends to its MIDlet, the texts it shows, sound and vibration.
 */

public abstract class BSCanvas extends FullCanvas {
	
	public static final int KEY_OPTIONS = KEY_SOFTKEY1;
	
	public static final Command DISPLAY_CANVAS = new Command("Game", Command.SCREEN, 1);
	public static final Command DISPLAY_MENU = new Command("Options", Command.SCREEN, 1);
	public static final Command GAME_ENDED = new Command("Game ended", Command.SCREEN, 1);
	
	protected CommandListener commandListener;
	
	protected int score;
	public boolean paused;
	
	// 0 pause, 1 ending story, 2 game over, 3 after the story, 4 and 5 end screen, 6 story speed in characters a second
	protected String langT[] = {"Paused",
		"With the last of the gold in his arms the Golden Warrior leaps into the dark hole, and far below it the way home lies open at last.",
		"Game over", "Press any key", "Time bonus", "Score", "6"};
	
	// the font of each text: Font style | Font size
	protected int langA[] = {Font.STYLE_BOLD, Font.SIZE_SMALL, Font.STYLE_BOLD, Font.SIZE_SMALL, Font.STYLE_BOLD|Font.SIZE_SMALL, Font.STYLE_BOLD|Font.SIZE_SMALL};
	
	public void setCommandListener(CommandListener l)
	{
		commandListener = l;
	}
	
	public Font getFont(int a)
	{
		return(Font.getFont(Font.FACE_SYSTEM, a & 7, a & ~7));
	}
	
	public void playSound(Object sound)
	{
		((Sound)sound).play(1);
	}
	
	public void vibrate(int freq, int duration)
	{
		DeviceControl.startVibra(freq, duration);
	}
}
