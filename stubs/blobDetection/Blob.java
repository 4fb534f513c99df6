// replacement for the BlobDetection library's Blob, written from the sketch's calls:
// one area's outline, as edges in order along it, each ending where the next begins
package blobDetection;

public class Blob {

	EdgeVertex vertices[];

	Blob(EdgeVertex vertices[]){
		this.vertices = vertices;
	}

	public int getEdgeNb(){
		return vertices.length;
	}

	public EdgeVertex getEdgeVertexA(int i){
		return vertices[i];
	}

	public EdgeVertex getEdgeVertexB(int i){
		return vertices[(i+1) % vertices.length];
	}
}
