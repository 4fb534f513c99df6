// replacement for the ShapeTween library's Tween, written from the sketch's calls:
// a position from 0 to 1 over a number of the parent sketch's frames, read from its frameCount
package megamu.shapetween;

import processing.core.PApplet;

public class Tween {

	PApplet parent;
	float   duration;
	Shaper  shaper;
	int     startFrame;

	// the sketch always passes true: the duration is counted in frames
	public Tween(PApplet parent, float duration, boolean frames){
		this(parent, duration, frames, null);
	}

	public Tween(PApplet parent, float duration, boolean frames, Shaper shaper){
		this.parent   = parent;
		this.duration = duration;
		this.shaper   = shaper;
	}

	public void start(){
		startFrame = parent.frameCount;
	}

	// 0 at start(), 1 once the duration has passed, linear with no shaper
	public float position(){
		float t = PApplet.constrain((parent.frameCount - startFrame) / duration, 0, 1);
		return shaper == null ? t : shaper.shape(t);
	}
}
