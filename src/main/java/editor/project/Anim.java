/*
 * An animation with a default name and an ordered list of frames, each pairing a sprite with a
 * delay, created only when the first frame is added; the index-based accessors read or change one
 * frame at a time.
 */
package editor.project;

import java.util.ArrayList;

public class Anim
{
	/**
	 * Shared by all instances and incremented on each construction, so default names run "Animace
	 * 1", "Animace 2" and so on.
	 */
	static int count = 1;
	public String			name;
	/**
	 * Stays null until the first addFrame, and size() reports zero frames while it is null.
	 */
	ArrayList<AnimFrame>    frames = null;
	
	public Anim()
	{
		name = "Animace " + count++;
	}
	
	public class AnimFrame
	{
		private AnimFrame(Sprite aSprite, int delay)
		{
			mSprite = aSprite;
			this.delay = delay;
		}
		
		public Sprite mSprite;
		public int   delay;
	}

	public void addFrame()
	{
		// Adds a placeholder frame with no sprite and zero delay.
		addFrame(null, 0);
	}
	
	public void addFrame(Sprite aSprite, int delay)
	{
		if(frames == null)
		{
			frames = new ArrayList<AnimFrame>();
		}
		
		frames.add(new AnimFrame(aSprite, delay));
	}
	
	public void removeFrame(int idx)
	{
		frames.remove(idx);
	}
	
	public int size()
	{
		return frames == null ? 0 : frames.size();
	}
	
	public Sprite getFrameIdxAt(int idx)
	{
		return frames.get(idx).mSprite;
	}
	
	public int getDelayAt(int idx)
	{
		return frames.get(idx).delay;
	}


	public void setFrameIdxAt(int idx, Sprite aSprite)
	{
		frames.get(idx).mSprite = aSprite;
	}

	public ArrayList<AnimFrame> getFrames()
	{
		return frames;
	}
	
	public void setDelayAt(int idx, int value)
	{
		frames.get(idx).delay = value;
	}
}
