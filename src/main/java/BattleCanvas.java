import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Battle screen driver: a repaint loop that advances three tick counters, plus key normalizing and
 * text resource helpers.
 */
public class BattleCanvas extends Canvas implements Runnable {
	public monsbattler battler;
	public static boolean running;
	public int paintState = 1000;
	public static int screenWidth;
	public static int screenHeight;
	public int waitCount;
	public int animTick;
	public int pulseTick;
	public int blinkTick;
	public String pendingText = null;
	public String lastText = null;
	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	// Soft key code sets; only the first set is consulted
	public int[][] keyCodes = new int[][] {
		new int[] {-6, -7},
		new int[] {-6, -7, -11},
		new int[] {-21, -22}
	};

	public BattleCanvas (monsbattler midlet) {
		battler = midlet;
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
	}

	/**
	 * Polls every 50 ms and returns only once running is false, so it blocks for as long as
	 * running stays true.
	 */
	public static void waitUntilStopped (){
		while (true) {
			try {
				Thread.sleep(50);
			} catch (Exception e) {} {
			if (!running) {
				return;
			}
			}
		}
	}

	public void paint (Graphics g) {
	}

	public void run() {
		while (running) {
			this.animTick++;
			this.pulseTick++;
			this.blinkTick++;
			try
			{
				repaint();
				Thread.sleep(80L);
			}
			catch (Exception e) {
			}
		}
		// Reached only after running is cleared, which hands the display to battler.game.
		switchDisplay(this.battler.game);
	}

	/**
	 * Showing any other canvas clears running, which ends the run loop. Showing this canvas leaves
	 * running unchanged.
	 */
	public void switchDisplay (Canvas c) {
		if (c.equals(this))
		{
			Display.getDisplay(this.battler).setCurrent(c);
		}
		else
		{
			running = false;
			Display.getDisplay(this.battler).setCurrent(c);
		}
	}

	/**
	 * Normalizes a key code: the soft key codes -6 and -7 become 1006 and 1007;
	 * other keys whose game action is UP, LEFT, RIGHT, DOWN or FIRE become that game action,
	 * except the numeric keys 2, 4, 5, 6 and 8 (codes 50, 52, 53, 54, 56), which stay unchanged.
	 */
	public final int normalizeKey (int keyCode){
		int index = 0;
		int keyCodeVariant = 0;
		// Only the first code set is searched; index equals its length when the key is not a soft
		// key.
		for (index = 0; (index < this.keyCodes[0].length) && (keyCode != this.keyCodes[0][index]); index++);
		int action;
		if (index >= this.keyCodes[0].length) {
			action = getGameAction(keyCode);
			// The digit codes are kept so the numeric keys stay distinguishable from the keys that
			// map to the same game action.
			if (((action == Canvas.FIRE) || (action == Canvas.LEFT) || (action == Canvas.RIGHT) || (action == Canvas.UP) || (action == Canvas.DOWN)) && (keyCode != Canvas.KEY_NUM2) && (keyCode != Canvas.KEY_NUM4) && (keyCode != Canvas.KEY_NUM5) && (keyCode != Canvas.KEY_NUM6) && (keyCode != Canvas.KEY_NUM8)) {
				keyCode = action;
			}
		}
		if (this.keyCodes[keyCodeVariant][0] == keyCode) {
			keyCode = 1006;
		}
		if (this.keyCodes[keyCodeVariant][1] == keyCode) {
			keyCode = 1007;
		}
		return keyCode;
	}

	public static String extractTagValue (String text, int fromIndex, String tagName){
		String startTag = new StringBuffer().append("<").append(tagName).append(">").toString();
		String endTag = new StringBuffer().append("</").append(tagName).append(">").toString();
		// A missing start tag gives indexOf -1, so startIdx becomes length - 1; for "<hp>" that is
		// 3.
		int startIdx = text.indexOf(startTag, fromIndex) + startTag.length();
		int endIdx = text.indexOf(endTag, startIdx);
		if ((startIdx == startTag.length() - 1) || (endIdx == -1)) {
			return null;
		}
		return text.substring(startIdx, endIdx);
	}

	/** Reads a resource of little-endian two-byte characters after a two-byte header; null on failure */
	public final String readTextResource (String resourcePath)
	{
		// The whole resource is buffered in memory, so a collection runs first.
		System.gc();
		try {
			char ch = '\000';
			int bytePos = 0;
			InputStream stream;
			StringBuffer buffer = new StringBuffer();
			stream = getClass().getResourceAsStream(resourcePath);
			stream.skip(2);
			int value = 0;
			while ((value = stream.read()) != -1)
			{
				// Bytes pair as low then high: 0x41 0x00 gives 'A'. A trailing odd byte is
				// dropped.
				if (bytePos == 0) {
					ch = (char) value;
				}
				else {
					ch = (char)(ch + (value << 8));
					buffer.append(ch);
					bytePos = -1;
				}
				bytePos++;
			}
			stream.close();
			return new String(buffer);
		} catch (Exception e) {
		}
		// Also reached when the resource is absent, because the null stream throws on skip.
		return null;
	}
}
