import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A canvas that paints nothing
 */
public final class BattleCanvas2Blank extends Canvas
{
	/**
	 * Nothing is drawn on any repaint.
	 */
	public final void paint (Graphics g) {}
}
