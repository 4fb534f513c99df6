import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import processing.core.PApplet;

// runs the sketch as main() does, under a display, and reads its fields between frames;
// the tests run in their numbered order, the first reading what setup() left
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NightBeyondNightTest {

	static NightBeyondNight_App sketch = new NightBeyondNight_App();
	static ConcurrentLinkedQueue<Runnable> jobs = new ConcurrentLinkedQueue<Runnable>();
	static volatile int mouseX, mouseY;

	// called by the sketch before each draw(): holds the mouse, runs the queued jobs, keeps the even minute off
	public static class Hook {
		public void pre(){
			sketch.mouseX     = mouseX;
			sketch.mouseY     = mouseY;
			for (Runnable job; (job = jobs.poll()) != null; ) job.run();
			// after the jobs, during which the minute can turn
			sketch.lastMinute = PApplet.minute();
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		sketch.registerMethod("pre", new Hook());
		PApplet.runSketch(new String[] { "NightBeyondNight_App" }, sketch);
		onSketch(() -> null);
	}

	// runs a job on the sketch's thread between two frames, and waits for its answer
	static <T> T onSketch(Callable<T> job) throws Exception {
		FutureTask<T> task = new FutureTask<T>(job);
		jobs.add(task);
		return task.get(30, TimeUnit.SECONDS);
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 40000; !onSketch(done); Thread.sleep(100)){
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	// the text file's words, as many as the sketch takes from it, and its picture
	static void assertLoaded(String file, int limit) throws Exception {
		String parts[] = new String(Files.readAllBytes(new File("data/textFiles/" + file).toPath()), StandardCharsets.ISO_8859_1).split("&&&");
		String words[] = PApplet.splitTokens(parts[1].substring(0, Math.min(limit, parts[1].length())));
		assertEquals(words.length, sketch.wordObjects.length);
		for (int i = 1; i < words.length; i++) assertEquals(words[i-1], sketch.wordObjects[i].value);
		assertEquals("...", sketch.wordObjects[0].value);
		java.awt.image.BufferedImage picture = ImageIO.read(new File("data/pimages/p" + parts[0].trim()));
		assertArrayEquals(picture.getRGB(0, 0, picture.getWidth(), picture.getHeight(), null, 0, picture.getWidth()), sketch.img.pixels);
	}

	// every letter drawn is at its picture place, within its jitter
	static boolean atPicture(){
		for (int m = 0; m < sketch.wordCounter; m++){
			for (int i = 0; i < sketch.wordObjects[m].letters.length-1; i++){
				NightBeyondNight_App.wordObject.letterObject l = sketch.wordObjects[m].letters[i];
				if (l.inPlace != 1 || Math.abs(l.x - l.xposI) > 3 || Math.abs(l.y - l.yposI) > 3) return false;
			}
		}
		return sketch.currentState == "image";
	}

	@Test
	public void test1StartLaysTheFirstTextAlongTheDarkShapes() throws Exception {
		onSketch(() -> {
			assertEquals(0, sketch.imageCounter);
			assertLoaded(sketch.filenames[0], 800);
			assertTrue(sketch.wordCounter > 10);
			// each letter stands on the outline of a dark shape of the picture
			for (int m = 1; m < sketch.wordCounter; m++){
				for (int i = 0; i < sketch.wordObjects[m].letters.length-1; i++){
					NightBeyondNight_App.wordObject.letterObject l = sketch.wordObjects[m].letters[i];
					int px = (int)((l.xposI - sketch.xAdjust) / sketch.newWidth * sketch.img.width),
					py     = (int)(l.yposI / sketch.newHeight * sketch.img.height);
					boolean dark = false;
					for (int x = px-1; x <= px+1; x++){
						for (int y = py-1; y <= py+1; y++){
							int c = sketch.img.get(PApplet.constrain(x, 0, sketch.img.width-1), PApplet.constrain(y, 0, sketch.img.height-1));
							dark |= sketch.brightness(c) < 0.38f * 255;
						}
					}
					assertTrue(sketch.wordObjects[m].value + " " + l.xposI + ", " + l.yposI, dark);
				}
			}
			// a text of six words, fewer letters than the outline: the words are laid, then setup goes on to the end
			sketch.wordArray   = Arrays.copyOf(sketch.wordArray, 6);
			sketch.wordObjects = Arrays.copyOf(sketch.wordObjects, 6);
			sketch.wordObjects[0] = null;
			sketch.wordCounter = 1;
			sketch.count       = 0;
			sketch.drawBlobsAndEdges(false, true);
			sketch.setUpWordsLetters(0, 0, 0, 1);
			assertEquals(5, sketch.wordCounter);
			assertEquals("...", sketch.wordObjects[0].value);
			// back to the first text, as setup leaves it
			sketch.imageCounter = -1;
			sketch.reset();
			return null;
		});
	}

	@Test
	public void test2PictureLettersSettleOnTheEdgesJitterAndFade() throws Exception {
		mouseX = 0;
		mouseY = 0;
		HashSet<Integer> flips = new HashSet<Integer>();
		waitFor(() -> {
			flips.add(sketch.wordObjects[1].flipper);
			return atPicture();
		});
		// the words fade both ways, the letters move about their places
		assertEquals(2, flips.size());
		float moved = onSketch(() -> {
			float sum = 0;
			for (int i = 0; i < sketch.wordObjects[1].letters.length-1; i++){
				sum += Math.abs(sketch.wordObjects[1].letters[i].x - sketch.wordObjects[1].letters[i].xposI);
			}
			return sum;
		});
		assertTrue(moved > 0);
	}

	@Test
	public void test3TextLettersFlyIntoLinesAndBackToThePicture() throws Exception {
		mouseX = sketch.width/2;
		mouseY = sketch.height/2;
		waitFor(() -> {
			for (int m = 0; m < sketch.wordCounter; m++){
				for (int i = 0; i < sketch.wordObjects[m].letters.length-1; i++){
					NightBeyondNight_App.wordObject.letterObject l = sketch.wordObjects[m].letters[i];
					if (Math.abs(l.x - l.xposT) > 0.5f || Math.abs(l.y - l.yposT) > 0.5f) return false;
				}
			}
			return sketch.currentState == "text";
		});
		onSketch(() -> {
			// in reading order: 9 px on along a line, or a word starting the next line
			NightBeyondNight_App.wordObject.letterObject last = sketch.wordObjects[1].letters[0];
			for (int m = 1; m < sketch.wordCounter; m++){
				assertTrue(sketch.wordObjects[m].fader > 230);
				for (int i = 0; i < sketch.wordObjects[m].letters.length-1; i++){
					NightBeyondNight_App.wordObject.letterObject l = sketch.wordObjects[m].letters[i];
					if (l != last){
						boolean along = l.yposT == last.yposT && l.xposT == last.xposT + sketch.textSpacing,
						newLine       = i == 0 && l.yposT == last.yposT + sketch.textLineHeight && l.xposT == sketch.textX;
						assertTrue(sketch.wordObjects[m].value, along || newLine);
					}
					assertTrue(l.xposT < sketch.textX + sketch.textLineLength * sketch.textSpacing);
					last = l;
				}
			}
			return null;
		});
		mouseX = 0;
		waitFor(() -> atPicture());
	}

	@Test
	public void test4NextLoadsTheNextTextAndPictureThenTheFirst() throws Exception {
		int n = sketch.filenames.length;
		assertTrue(n > 1);
		for (int k = 1; k <= n; k++){
			int next = k % n;
			onSketch(() -> {
				sketch.reset();
				assertEquals(next, sketch.imageCounter);
				assertLoaded(sketch.filenames[next], 850);
				return null;
			});
		}
	}
}
