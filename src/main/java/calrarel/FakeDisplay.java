/*
 * Wraps the host Display of one MIDlet and passes setCurrent straight to it; every getDisplay call
 * builds a new wrapper over that MIDlet's Display.
 */
package calrarel;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The display of one MIDlet, over the host's Display.
 */
public final class FakeDisplay {
	private final Display display;

	private FakeDisplay(Display display) {
		this.display = display;
	}

	public static FakeDisplay getDisplay(MIDlet midlet) {
		return new FakeDisplay(Display.getDisplay(midlet));
	}

	public void setCurrent(Displayable displayable) {
		display.setCurrent(displayable);
	}
}
