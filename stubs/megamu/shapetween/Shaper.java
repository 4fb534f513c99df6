// replacement for the ShapeTween library's Shaper, written from the sketch's calls:
// shapes a tween's position from 0 to 1
package megamu.shapetween;

import processing.core.PApplet;

public abstract class Shaper {

	// eases in and out
	public static final Shaper COSINE = new Shaper(){
		public float shape(float t){
			return (1 - PApplet.cos(t * PApplet.PI)) * 0.5f;
		}
	};

	public abstract float shape(float t);
}
