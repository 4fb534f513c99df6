// replacement for the BlobDetection library's EdgeVertex, written from the sketch's calls:
// a point of an outline, as fractions 0 to 1 of the picture's width and height
package blobDetection;

public class EdgeVertex {

	public float x, y;

	EdgeVertex(float x, float y){
		this.x = x;
		this.y = y;
	}
}
