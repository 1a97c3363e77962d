package calrarel.misc;

/**
 * The key handlers a canvas exposes to CalraRel, which hands every key event on to them.
 */
public interface PublicKeys {

	public void __keyPressed(int keyCode);

	public void __keyRepeated(int keyCode);

	public void __keyReleased(int keyCode);
}
