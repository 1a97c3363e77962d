/*
 * A sprite that moves horizontally by speed, and whose hitTest reports whether a target is
 * standing on it. It is placed in screen coordinates plus an anchor, and moveTo keeps worldX and
 * worldY unchanged. It has two screen tests: updateVisibility sets the sprite's visibility using
 * tight bounds, and moveTo only updates the onScreen flag using a wider margin.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import calrarel.CalraRel;

public final class Projectile extends Sprite
{
    private int anchorX = 0;
    private int anchorY = 0;
    public int width, height, halfWidth, halfHeight;
    public int speed;
    /**
     * Set only by moveTo, through updateOnScreen, and false until the first moveTo.
     */
    public boolean onScreen;
    public int worldX, worldY;

    static {
        CalraRel.classLoaded("l");
    }

    public Projectile(Image image, int w, int h, int speed) 
    {
        super(image, w, h);
        setVisible(false);
        this.speed = speed;
        width = getWidth();
        height = getHeight();
        halfWidth = width/2;
        halfHeight = height/2;
        onScreen = false;
    }

    public final int getCenterX() { return getX() + halfWidth; }

    /**
     * Horizontally, the centres must be within halfWidth + 6. Vertically, y must lie in targetTop
     * + 24 ± verticalTol: targetTop 100 with tol 4 accepts y 120..128. A negative tolerance never
     * hits. Returns speed as the rider's step, otherwise 0.
     */
    public final int hitTest(int targetCenterX, int targetTop, int verticalTol) 
    {
        int dx = targetCenterX - getCenterX();
        if (dx < 0) dx = -dx;
        if (dx > halfWidth + 6) return 0;
        if (verticalTol >= 0 && targetTop + 24 + verticalTol >= getY() && targetTop + 24 - verticalTol <= getY()) 
        {
            return speed;
        }
        return 0;
    }

    public final void placeAt(int tileX, int tileY, int anchorX, int anchorY) 
    {
        setPosition(tileX, tileY);
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        worldX = this.anchorX + getX();
        worldY = this.anchorY + getY();
    }

    private void updateOnScreen() 
    {
        // The margin is 128 px to each side and 32 px above and below: with screenWidth 240 and
        // width 16, x from -144 to 368 counts.
        onScreen = getX() <= GameScreen.screenWidth + 128 && getX() >= -width - 128
                && getY() <= GameScreen.screenHeight + 32 && getY() >= -height - 32;
    }

    public final void updateVisibility() 
    {
        // The bounds are inclusive, and the sprite still counts as visible up to 24 px below the
        // bottom edge.
        setVisible(getX() <= GameScreen.screenWidth && getX() >= -width && getY() <= GameScreen.screenHeight + 24 && getY() >= -height);
    }

    public final void moveTo(int newX, int newY) 
    {
        // Old anchor minus new anchor: the sprite shifts against the anchor change, so its world
        // position stays the same.
        final int dx = anchorX - newX;
        final int dy = anchorY - newY;
        move(dx, dy);
        this.anchorX = newX;
        this.anchorY = newY;
        worldX = this.anchorX + getX();
        worldY = this.anchorY + getY();
        updateOnScreen();
    }

    public final void bounce(boolean flip) 
    {
        // The step uses speed before the flip, so the reversal takes effect from the next call.
        move(speed, 0);
        if (flip) speed = -speed;
    }
    public static void staticClinitSuperClone() {
		CalraRel.classLoaded("l");
	}
	
	public static void staticSuperCleaningRoutine() {
	}
}
