// Stand-in for the phone's Nokia UI API class com.nokia.mid.sound.Sound (not served by any registry):
// the phone's tone player keeps the tone data, and play prints one line with its length.
package com.nokia.mid.sound;

public class Sound
{
	public static final int FORMAT_TONE = 1;
	
	private byte data[];
	
	public Sound(byte[] data, int type)
	{
		this.data = data;
	}
	
	public void play(int loops)
	{
		System.out.println("sound: " + data.length + " bytes of tone data, " + loops + " time(s)");
	}
}
