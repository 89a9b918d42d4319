// Stand-in for the phone's Nokia UI API class com.nokia.mid.ui.FullCanvas (not served by any registry):
// a Canvas that fills the whole screen and gets the soft keys as plain key codes.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
	public static final int KEY_SOFTKEY1 = -6;
	public static final int KEY_SOFTKEY2 = -7;
	
	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}
