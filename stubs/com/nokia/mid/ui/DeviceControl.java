// Stand-in for the phone's Nokia UI API class com.nokia.mid.ui.DeviceControl (not served by any registry):
// the phone's vibrator, here one printed line.
package com.nokia.mid.ui;

public class DeviceControl
{
	public static void startVibra(int freq, long duration)
	{
		System.out.println("vibra: " + freq + "% for " + duration + " ms");
	}
}
