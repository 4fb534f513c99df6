// replacement for the BlobDetection library, written from the sketch's calls:
// finds the dark (or bright) areas of a picture and traces the outline of each
package blobDetection;

import java.util.ArrayDeque;
import java.util.ArrayList;

public class BlobDetection {

	int     imgWidth,
	imgHeight;
	boolean posDiscrimination;
	float   threshold;
	ArrayList<Blob> blobs = new ArrayList<Blob>();

	// east, south, west, north
	static final int dx[] = {1, 0, -1, 0},
	dy[]                  = {0, 1, 0, -1},
	// pixel ahead on the right of a corner, for each heading
	frx[]                 = {0, -1, -1, 0},
	fry[]                 = {0, 0, -1, -1};

	public BlobDetection(int imgWidth, int imgHeight){
		this.imgWidth  = imgWidth;
		this.imgHeight = imgHeight;
	}

	// true looks for the bright areas, false for the dark ones
	public void setPosDiscrimination(boolean posDiscrimination){
		this.posDiscrimination = posDiscrimination;
	}

	// brightness threshold, 0 to 1
	public void setThreshold(float threshold){
		this.threshold = threshold;
	}

	public void computeBlobs(int pixels[]){

		blobs.clear();

		// -1 for a pixel on the chosen side of the threshold, 0 for the others
		int label[] = new int[imgWidth*imgHeight];
		for (int i = 0; i < label.length; i++){
			int c            = pixels[i];
			float brightness = Math.max(c >> 16 & 0xff, Math.max(c >> 8 & 0xff, c & 0xff)) / 255f;
			label[i]         = (brightness > threshold) == posDiscrimination ? -1 : 0;
		}

		// each unlabelled pixel starts a blob, numbered from 1
		for (int i = 0; i < label.length; i++){
			if (label[i] == -1){
				int n = blobs.size()+1;
				fill(label, i, n);
				blobs.add(new Blob(trace(label, i, n)));
			}
		}
	}

	public int getBlobNb(){
		return blobs.size();
	}

	public Blob getBlob(int n){
		return blobs.get(n);
	}

	// label of the pixel at x, y, 0 outside the picture
	int at(int label[], int x, int y){
		return x < 0 || y < 0 || x >= imgWidth || y >= imgHeight ? 0 : label[y*imgWidth + x];
	}

	// give label n to every pixel joined to pixel i by its sides
	void fill(int label[], int i, int n){
		ArrayDeque<Integer> todo = new ArrayDeque<Integer>();
		label[i]                 = n;
		todo.push(i);
		while (!todo.isEmpty()){
			int p = todo.pop();
			for (int d = 0; d < 4; d++){
				int x = p % imgWidth + dx[d],
				y     = p / imgWidth + dy[d];
				if (at(label, x, y) == -1){
					label[y*imgWidth + x] = n;
					todo.push(y*imgWidth + x);
				}
			}
		}
	}

	// walk the outline from the top left corner of pixel i (its first pixel), blob on the right
	EdgeVertex[] trace(int label[], int i, int n){
		ArrayList<EdgeVertex> vertices = new ArrayList<EdgeVertex>();
		int x0 = i % imgWidth,
		y0     = i / imgWidth,
		x      = x0,
		y      = y0,
		d      = 0;
		do {
			vertices.add(new EdgeVertex((float)x / imgWidth, (float)y / imgHeight));
			x += dx[d];
			y += dy[d];
			// turn right where the blob ends ahead, left where it goes on ahead to the left
			int l = (d+3) % 4;
			if (at(label, x+frx[d], y+fry[d]) != n){
				d = (d+1) % 4;
			}
			else if (at(label, x+frx[l], y+fry[l]) == n){
				d = l;
			}
		} while (x != x0 || y != y0 || d != 0);
		return vertices.toArray(new EdgeVertex[0]);
	}
}
