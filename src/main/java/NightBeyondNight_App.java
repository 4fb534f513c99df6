import blobDetection.Blob;
import blobDetection.BlobDetection;
import blobDetection.EdgeVertex;

import java.io.File;
import java.io.FilenameFilter;

import megamu.shapetween.Shaper;
import megamu.shapetween.Tween;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;

public class NightBeyondNight_App  extends PApplet {

	// Source image would prefer it to be b/w and have eyes
	

	// BlobDetection
	BlobDetection theBlobDetection;
	PImage img;
	/**
	 * Kept so the inner letter class can hand the sketch to Tween.
	 */
	PApplet root = this;

	int newWidth, newHeight;

	// get word values from text file 
	String word;
	float x[],
	y[];
	String wordArray[];
	wordObject wordObjects[];
	
	String currentState = "start";


	int    timer = 0,
	imageCounter = 0;
	String filenames[];
	float xAdjust = 0;
	int lastMinute = minute();
	
	// ************* SETUP ************ //

	public void setup() {

		// size of window
		size(1024, 768);

		//draw using smooth edges
		smooth();

		// list all text files
		filenames = new File(dataPath("textFiles")).list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith(".txt");

			}
		});

		// name of the first text file
		String fileName           = filenames[imageCounter];

		// read the text file
		byte b[]                  = loadBytes("textFiles/"+fileName);
		String s                  = "";

		// convert bytes into characters
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xff maps each signed byte to 0–255, so every byte becomes exactly one
			// char.
			s += PApplet.parseChar(b[i] & 0xff);
		}

		// split the string to grab the associated image
		String result[]         = split(s, "&&&");

		// grab the first 800 characters (less if string smaller)
		word                    = result[1].substring(0, min(800, result[1].length()));

		// grab the associated image
		String imageToLoad      = "pimages/p"+trim(result[0]);

		// x, y coords of word/phrases 
		x              = new float[word.length()];
		y              = new float[word.length()];

		// break string into words
		wordArray      = splitTokens(word);

		// make wordObject array as big as wordArray
		wordObjects    = new wordObject[wordArray.length];

		// set frame rate
		frameRate(18);

		// make wordObject array of objects - use as bitmap
		for (int i = 1; i < wordArray.length; i++ ) {
			// pass variable to wordObject class, place into array
			wordObjects[i] = new wordObject(wordArray[i-1]);
		}

		// load image
		img                         = loadImage(imageToLoad);
		theBlobDetection            = new BlobDetection(img.width, img.height);
		theBlobDetection.setPosDiscrimination(false); // found dark object get coordinates
		theBlobDetection.setThreshold(0.38f); // will detect pixels that are bright
		theBlobDetection.computeBlobs(img.pixels);

		//  load font
		PFont font                  = loadFont("Garamond13.vlw");
		// set to font and size
		textFont(font, 13);

		// The image is scaled to the window height. A 600×400 image gives aspect 1.92, a width of
		// 1152, and xAdjust (1024-1152)/2 = -64.
		float aspect       = (float)height/img.height;
		newWidth           = round(img.width * aspect);
		newHeight          = round(img.height * aspect);
		xAdjust            = (width - newWidth)*0.5f;
		// This sets the columns per text line. The scaled width must be at least 16, or the modulo
		// in setUpWordsLetters divides by zero.
		textLineLength     = newWidth / 16;
		textX              = (int)(xAdjust * 0.5f + 256);
		drawBlobsAndEdges(false, true);

		// reset words/letters so reanimate onto image
		setUpWordsLetters(0, 0, 0, 1);

	}



	// ************* DRAW ************ //

	public void draw() {

		background(0, 0, 0);

		// load the next text and image at the start of every even minute
		if (minute() % 2 == 0 && lastMinute != minute()){
			reset();
			lastMinute = minute();
			timer = 0;
		}
		else
		{
			// increment timer
			timer++;

			// The == tests on currentState compare references, so every value assigned to it must
			// be a string literal; a string built at run time with the same text would never
			// match.
			if (currentState == "start"){
				startImage();
			}
			else if (mouseX > 65 && mouseX < width - 65 && mouseY > 115 && mouseY < height - 65)
			{ 
				drawText();
			}
			else 		
			{
				// return to image
				drawImage();
			}

		}
	} // END OF DRAW 

	// ************* BLOB DETECTION MACHINE ************ //

	public void drawBlobsAndEdges(boolean drawBlobs, boolean drawEdges) {

		for (int n = 0; n < theBlobDetection.getBlobNb(); n++) {

			Blob b = theBlobDetection.getBlob(n);
			if (b != null) {

				// Edges
				if (drawEdges) {
					int edgeAccuracy          = 8;

					// Only every 8th edge is sampled. Each one is paired with the edge 8 further
					// on, to get a direction.
					for (int m = 0; m < b.getEdgeNb(); m+= edgeAccuracy) {

						// turn this on, I don't know why
						stroke(random(255), random(255), random(255));

						EdgeVertex eA = b.getEdgeVertexA(m); 
						EdgeVertex eB = b.getEdgeVertexB(m); 

						// Stop when there is no edge 8 ahead, because the pair would run past the
						// end.
						if (m+edgeAccuracy >= b.getEdgeNb()){
							break;
						}

						EdgeVertex ea2 = b.getEdgeVertexA(m+edgeAccuracy); 
						EdgeVertex eb2 = b.getEdgeVertexB(m+edgeAccuracy); 

						if (eA != null && eB != null && ea2 != null && eb2!= null) {

							// find mid point of edge
							float mid1x =(eA.x*newWidth+eB.x*newWidth)*0.5f;
							float mid1y =(eA.y*newHeight+eB.y*newHeight)*0.5f;

							// find mid point of 2nd connecting edge
							float mid2x =(ea2.x*newWidth+eb2.x*newWidth)*0.5f;
							float mid2y =(ea2.y*newHeight+eb2.y*newHeight)*0.5f;

							// portion of pixel (due to rounding).. don't use rounding precision
							float portion = 1.5f;

							// if difference less than portion size, don't draw char
							if (mid2x < mid1x + portion && mid2x > mid1x){
								continue;
							}
							else if (mid2x > mid1x - portion && mid2x < mid1x){
								continue;
							}
							else if (mid2y < mid1y + portion && mid2y > mid1y){
								continue;
							}
							else if (mid2y > mid1y - portion && mid2y < mid1y){
								continue;
							}


							
							// vertical or horizontal? .. affects spacing
							float thisAngle = atan2(mid2y-mid1y, mid2x-mid1x);

							// set up and animate
							setUpWordsLetters(mid1x+xAdjust, mid1y, thisAngle, 0);


						}
					}
				}
			}
		}
	} // END BLOB DETECTION MACHINE

	int     wordCounter              = 1,
	count                            = 0,
	textX                            = 0,
	textY                            = 75,
	textSpacing                      = 9,
	textLineLength                   = 0,
	textLineHeight                   = 28,
	textCount                        = 0,
	newLineNow                       = 0,
	lastTextCount                    = 0,
	totalChars                       = 0;


	public void setUpWordsLetters(float xposI, float yposI, float angle, int mode){

		// count characters
		totalChars++;


		// add the trailing "..." word after the last placed word
		if (mode == 1){

			// Slot 0 is never filled by the word loop, which stores word i-1 in slot i. This
			// happens on the call made after every edge is placed, so wordCounter-1 is the last
			// word that was reached.
			wordObjects[0]        = new wordObject("...");



			// position taken from the last letter of the previous word
			int lastLetter        = wordObjects[wordCounter-1].letters.length - 2;
			float xposT           = wordObjects[wordCounter-1].letters[lastLetter].xposT;
			float yposT           = wordObjects[wordCounter-1].letters[lastLetter].yposT;

			wordObjects[0].letters[0].xposT = xposT+textSpacing;
			wordObjects[0].letters[0].yposT = yposT;

			wordObjects[0].letters[1].xposT = xposT+textSpacing*2;
			wordObjects[0].letters[1].yposT = yposT;
			wordObjects[0].letters[1].xposI = newWidth;
			wordObjects[0].letters[1].yposI = 0;

			wordObjects[0].letters[2].xposT = xposT+textSpacing*3;
			wordObjects[0].letters[2].yposT = yposT;
			wordObjects[0].letters[2].xposI = 0;
			wordObjects[0].letters[2].yposI = newHeight;


		}

		// set word char
		if (count > wordObjects[wordCounter].length - 1){
			count = 0;
			if (wordCounter < wordArray.length-1){
				wordCounter++;

				// take length of next word, find out how much space left on line.. if not, set to return
				if (wordObjects[wordCounter].length > textLineLength - (textCount % textLineLength) - 1 ){
					newLineNow = 1;
				}
			}
			else {
				// out of words: stay on the last one, the rest of the outline stays bare
				wordCounter = wordArray.length-1;
			}
		} 
		else {
			// determine when to return
			textCount++;

			// Resetting to 0 puts the first letter of a new line at textX exactly.
			if (textCount % textLineLength == 0 || newLineNow == 1){
				textCount = 0;
				textY+= textLineHeight;
				newLineNow = 0;
			}

			wordObjects[wordCounter].letters[count].xposI       = xposI;
			wordObjects[wordCounter].letters[count].yposI       = yposI;
			wordObjects[wordCounter].letters[count].xposT       = textX+(textCount*textSpacing);
			wordObjects[wordCounter].letters[count].yposT       = textY;
			wordObjects[wordCounter].letters[count].angle       = angle;

			count++;
		}

	}


	// ************* WORD OBJECT ************ //


	class wordObject {


		// fader
		public float fader   = 70;

		// word, number of chars, letters
		public String value;
		public int length;
		public letterObject letters[];

		String thisLetter;

		//letter grow/shrink
		public int flipper = 1;

		// random growth rate
		float rand;

		wordObject (String value){

			// growth rate
			rand = random(5, 12);

			this.value = value;
			length     = value.length()+1;

			// The array is one longer than the letters that are built, so the last slot is null.
			// Every loop over letters stops at length-1 for this reason.
			letters    = new letterObject[length+1];


			for (int i = 0; i < length; i++){

				if (i < length-1){
					thisLetter = value.substring(i,i+1);
				}
				else {
					thisLetter = " ";
				}

				letters[i] = new letterObject(thisLetter, width*0.5f, height*0.5f);

			}

		}

		public void update (){

			if (currentState == "image")
			{
				// fade in, out
				fader+= rand*flipper;
				// rand is 5–12, so fader swings roughly between 70 and 235.
				if (fader > 235 || fader < 70){
					flipper = flipper*-1;
				}
			}
			
			if (currentState == "text"){
				// fade
				if (fader < 235){
					fader+= rand;
				}
				else {
					// This holds fader just under the 235 limit once it is fully faded in.
					fader = 234;
				}

			}
		}

		// ************* LETTER OBJECT ************ //


		class letterObject
		{

			// float values
			public float x, 
			y,
			xposI, 
			yposI,
			xposT,
			yposT,
			angle;

			// animation
			public Tween ani;

			// jitter random values
			float randJit, randSpacer;

			// switches

			String value;

			int     inPlace,
			playing,
			flipper,
			flipCounter,
			mode;

			float myAngle;

			letterObject (String value, float x, float y){

				// random jitter ammount, spacing ammount
				randJit         = random(0.05f, 0.25f);
				randSpacer      = random(0.95f, 1.25f);

				// in-place switch
				inPlace         = 0;

				// play/pause switch
				playing         = 0;

				// direction flipper
				flipper         = 1;
				flipCounter     = 0;

				// kind of movement
				mode = (int)(random(0, 3));

				// animation timing, boolean yes/no for play
				ani             = new Tween(root, 240 * random(1.1f, 1.9f), true); 
				ani.start();

				this.value      = value;
				this.x          = x;
				this.y          = y;

			}

			public void update (String state){

				if (state == "image"){

					//////// move to position
					if ( x == xposI && y == yposI && myAngle == angle){

						inPlace = 1;
					}
					else if (inPlace == 0){

						// move to spot
						x = lerp(x, xposI, ani.position());
						y = lerp(y, yposI, ani.position());
						this.myAngle = lerp(this.myAngle, angle, ani.position()); 

					}

					//////// MODES

					// jitter around the target position
					if (inPlace == 1){

						// if moved farther than randSpacer from the target, reverse direction
						// and every second reversal pick a new kind of movement

						if ( x > xposI+randSpacer   || y > yposI+randSpacer 
							|| x < xposI-randSpacer || y < yposI-randSpacer ){
							flipper = flipper * -1;
							flipCounter++;
							if (flipCounter == 2){
								// The range 0–4 allows mode 3, which the constructor's 0–3 range
								// never picks.
								mode = (int)(random(0, 4));
								flipCounter = 0;
							}
						}

						// diagonal
						if (mode == 0){
							y-= randJit*0.5f*flipper;
							x-= randJit*0.5f*flipper;	
						}

						// horizontal
						if (mode == 1){
							x+= randJit*flipper;	
						}

						// vertical
						if (mode == 2){
							y+= randJit*flipper;	
						}

						// diagonal
						if (mode == 3){
							y+= randJit*flipper;
							x+= randJit*flipper;	
						}
					}


					//////// end of image state
				}
				else {

					//////// move to position
					x           = lerp(x, xposT, ani.position());
					y           = lerp(y, yposT, ani.position());
					// lerp(a, -a, t) equals a·(1-2t). Each frame scales the angle by this, to 0 at
					// mid-tween, with the sign flipping after that.
					this.myAngle = lerp(this.myAngle, this.myAngle*-1, ani.position()); // fix this so never reaches 90
				}


				//////// draw
				pushMatrix();
				translate(x, y);
				rotate(myAngle);
				stroke(0, 0, 0);
				fill(fader, fader, fader);
				text(this.value, 0, 0);
				popMatrix();
			}
		}

	}



	// ******************************************
	// !! RUN IMAGE
	// ******************************************

	public void startImage (){

		// Only words below wordCounter are drawn, because only they received positions.
		for (int m = 0;  m < wordCounter; m++)
		{
			for (int i = 0; i < wordObjects[m].letters.length-1; i++)
			{

				// check to see if everything is in place
				if (currentState != "image"){

					// reset to move to image
					wordObjects[m].letters[i].inPlace = 0;

					// update animation
					wordObjects[m].letters[i].ani     = new Tween(root, 240 * random(0.5f, 1.8f), true, Shaper.COSINE); 
					wordObjects[m].letters[i].ani.start();
				}

				wordObjects[m].letters[i].update("image");

			}

			// word animation and methods
			wordObjects[m].update();
		}

		// reset image mode marker
		currentState = "image";

	}


	// ******************************************
	// !! RETURN TO IMAGE
	// ******************************************

	public void drawImage (){

		for (int m = 0;  m < wordCounter; m++)
		{
			for (int i = 0; i < wordObjects[m].letters.length-1; i++)
			{

				// check to see if everything is in place
				if (currentState != "image"){

					// reset to move to image
					wordObjects[m].letters[i].inPlace = 0;

					// update animation
					wordObjects[m].letters[i].ani     = new Tween(root, 142 * random(0.5f, 2.2f), true, Shaper.COSINE); 
					wordObjects[m].letters[i].ani.start();
				}

				wordObjects[m].letters[i].update("image");

			}

			// word animation and methods
			wordObjects[m].update();
		}

		// reset image mode marker
		currentState = "image";

	}


	// ******************************************
	// !! RUN TEXT
	// ******************************************

	public void drawText (){

		for (int m = 0;  m < wordCounter; m++)
		{
			for (int i = 0; i < wordObjects[m].letters.length-1; i++)
			{

				// check to see if everything is in place
				if (currentState != "text"){

					wordObjects[m].letters[i].inPlace = 0;

					// update animation, reset
					wordObjects[m].letters[i].ani = new Tween(root, 142 * random(0.5f, 1.8f), true, Shaper.COSINE); 
					wordObjects[m].letters[i].ani.start();
				}

				wordObjects[m].letters[i].update("text");

			}

			// word animation and methods
			wordObjects[m].update();
		}

		// reset text mode marker
		currentState = "text";

	}

	
	// ******************************************
	// !! RESET INFO FOR NEW IMAGE
	// ******************************************
	
	public void reset (){
		
		imageCounter++;
		
		// The cycle wraps after at most 61 files, or at the end of the list, whichever comes
		// first.
		if (imageCounter > 60 || imageCounter >= filenames.length)
		{
			imageCounter = 0;
		}
		
		x                               = null;
		y                               = null;
		currentState                    = "start";
		
		String fileName                 = filenames[imageCounter];
		
		// RESET ALL VARS
		
		wordCounter                    = 1;
		count                          = 0;
		textX                          = 0;
		textY                          = 75;
		textSpacing                    = 9;
		textLineLength                 = 0;
		textLineHeight                 = 28;
		textCount                      = 0;
		newLineNow                     = 0;
		lastTextCount                  = 0;
		totalChars                     = 0;
		
		
		byte b[]                  = loadBytes("textFiles/"+fileName);
		String s                  = "";
		for (int i = 0; i < b.length; i++) {
			s += PApplet.parseChar(b[i] & 0xff);
		}
		
		// split the string to grab the associated image
		String result[]         = split(s, "&&&");
		
		// grab the first 850 characters (less if string smaller)
		word                    = result[1].substring(0, min(850, result[1].length()));
		
		// grab the associated image
		String imageToLoad      = "pimages/p"+trim(result[0]);
		
		// x, y coords of word/phrases 
		x                       = new float[word.length()];
		y                       = new float[word.length()];
		
		// break string into words
		wordArray               = splitTokens(word);
		
		// make wordObject array as big as wordArray
		wordObjects             = new wordObject[wordArray.length];
		
		// make wordObject array of objects - use as bitmap
		for (int i = 1; i < wordArray.length; i++ ) {
			// pass variable to wordObject class, place into array
			wordObjects[i] = new wordObject(wordArray[i-1]);
		}
		
		// load image
		img                     = loadImage(imageToLoad);
		theBlobDetection             = new BlobDetection(img.width, img.height);
		theBlobDetection.setPosDiscrimination(false); // found dark object get coordinates
		theBlobDetection.setThreshold(0.38f); // will detect pixels that are bright
		theBlobDetection.computeBlobs(img.pixels);
				
		float aspect       = (float)height/img.height;
		newWidth           = round(img.width * aspect);
		newHeight          = round(img.height * aspect);
		textLineLength     = newWidth / 16;
		xAdjust            = (width - newWidth)*0.5f;
		textX              = (int)(xAdjust * 0.5f + 256);
		drawBlobsAndEdges(false, true);
		
		// set up intial placements
		setUpWordsLetters(0,0,0,1);
		
	} // END RESET
	
	
	
	// ******************************************
	// !! END OF SCRIPT CODE
	// ******************************************
	
	static public void main(String args[]) {
		// The class name passed here must match this class for PApplet.main to start the sketch.
		PApplet.main(new String[] { "--bgcolor=#FFFFFF", "NightBeyondNight_App"});
	}

}
