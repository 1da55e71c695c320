import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* Builds a framed mutable image holding one to three images
*/
public final class FrameImageBuilder
{

	public BattleCanvas2 owner;
	public Image image;

	/** Creates the buffer image and fills it with the frame background. */
	public final void createFrame (int width, int height, int style){
		// A mutable image, so it can be drawn into.
		this.image = Image.createImage(width, height);
		this.image.getGraphics();
		BattleCanvas2.drawOutlinedPanel(this.image.getGraphics(), 0, 0, width, height, style);
	}

	public final void  drawSingle (Image img1, int style){
		// The offsets place each image's top-left corner.
		createFrame(114, 20, style);

		Graphics g = this.image.getGraphics();
		g.drawImage(img1, 6, 6, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawPair (Image img1, Image img2, int style){
		createFrame(114, 20, style);

		Graphics g = this.image.getGraphics();
		g.drawImage(img1, 6, 6, Graphics.TOP | Graphics.LEFT);
		g.drawImage(img2, 62, 6, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawTriple (Image img1, Image img2, Image img3, int style){
		// The frame is taller here so the second and third images can sit one above the other.
		createFrame(114, 28, style);

		Graphics g = this.image.getGraphics();
		g.drawImage(img1, 6, 10, Graphics.TOP | Graphics.LEFT);
		g.drawImage(img2, 62, 5, Graphics.TOP | Graphics.LEFT);
		g.drawImage(img3, 63, 15, Graphics.TOP | Graphics.LEFT);
	}

	public FrameImageBuilder() {}
}
