/*
 * A full-screen Canvas that is drawn through an offscreen image the size of the screen. Callers
 * draw into getBufferGraphics and then call flush, which repaints and waits, so paint copies the
 * finished buffer to the display in one step. Key events are handed to CalraRel.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

abstract public class BufferedCanvas extends Canvas implements PublicKeys {
	static {
		CalraRel.classLoaded("p");
	}

	private Image img;

	public BufferedCanvas(boolean gm) {
		// Full-screen mode is set before the size is read, so the buffer matches the full-screen
		// dimensions.
		this.setFullScreenMode(true);
		img = Image.createImage(this.getWidth(), this.getHeight());
	}

	final void flush() {
		this.repaint();
		// serviceRepaints blocks until paint has run, so the frame is on screen before the caller
		// draws the next one.
		this.serviceRepaints();
	}

	final Graphics getBufferGraphics() {
		return img.getGraphics();
	}

	public final void paint(Graphics g) {
		// The whole buffer is copied at the origin on every paint.
		g.drawImage(img, 0, 0, Graphics.LEFT | Graphics.TOP);
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("p");
	}

	/**
	 * Key events go through CalraRel; the underscore versions do nothing here.
	 */
	public void keyPressed(int keyCode) { CalraRel.globalKeyPressed(this, keyCode); }
    public void __keyPressed(int keyCode) {}
    public void keyRepeated(int keyCode) { CalraRel.globalKeyRepeated(this, keyCode); }
    public void __keyRepeated(int keyCode) {}
    public void keyReleased(int keyCode) { CalraRel.globalKeyReleased(this, keyCode); }
    public void __keyReleased(int keyCode) {}

	public static void staticSuperCleaningRoutine() {
	}
}
