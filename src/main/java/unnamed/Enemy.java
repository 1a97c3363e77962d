/*
 * An animated sprite that is launched from an origin and moves horizontally by speed each step
 * while cycling its frames. It hides when blocked or once it is a full sprite size past a screen
 * edge. Positions are screen coordinates plus a camera anchor, so moveTo shifts the sprite against
 * the anchor change and worldX and worldY stay the same. Collisions are tested only at the leading
 * edge: the right edge when speed is positive, otherwise the left edge.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import calrarel.CalraRel;

public final class Enemy extends Sprite 
{
    public int frame;

    private int anchorX = 0;
    private int anchorY = 0;
    /**
     * Read after the Sprite constructor has set the image, so it is the number of raw frames in
     * the sheet; nextFrame wraps at this value.
     */
    public int frameCount = getRawFrameCount();
    public int width, height; 
    public int speed;
    public boolean launched;
    public int worldX, worldY;

    static {
        CalraRel.classLoaded("k");
    }

    public Enemy(Image map, int w, int h, int speed) 
    {
        super(map, w, h);
        setVisible(false);
        frame = 0;
        this.speed = speed;
        width = getWidth();
        height = getHeight();
        launched = false;
    }

    public final void advance(boolean blocked) 
    {
        if (blocked) 
        {
            setVisible(false);
        } 
        else 
        {
            nextFrame();
            move(speed, 0);
        }
    }

    public final boolean collidesWith(Sprite enemy) 
    {
        if (!isVisible()) return false;
        int edge = getX();
        if (speed > 0) edge += width;
        // The bottom edge must lie within the target's vertical span, inclusive at both ends.
        if (getY() + height < enemy.getY() || getY() + height > enemy.getY() + enemy.getHeight()) return false;
        if (edge < enemy.getX() || edge > enemy.getX() + enemy.getWidth()) return false;
        return true;
    }

    public final boolean collidesWith(Platform obstacle) 
    {
        if (!isVisible()) return false;
        int top = obstacle.getY();
        // Holds the height, not a coordinate, so top + bottom is the obstacle's bottom edge. When
        // trimmed, both change by 12 and the bottom stays put: y 100 and height 40 give the range
        // 112..140.
        int bottom = obstacle.getHeight();
        // the top 12 pixels of such a platform are not solid
        if (obstacle.trimmedTop) {
            top += 12;
            bottom -= 12;
        }
        int edge = getX();
        if (speed > 0) {
            edge += width;
        }
        if (getY() > top + bottom || getY() + height < top) {
            return false;
        }
        // Only a strip from the obstacle's x + 4 to x + 20 counts, whatever its width.
        if (edge < obstacle.getX() + 4 || edge > obstacle.getX() + 20) {
            return false;
        }
        return true;
    }

    public final void launchForward(boolean right, int originX, int originY,
                                    int originOffsetX, int originOffsetY) {
        setFacing(right);
        frame = 0;
        if (right) {
            // Only the sign of speed is set here; its size from the constructor is kept.
            if (speed < 0) {
                speed = -speed;
            }
        }
        else if (speed > 0) {
            speed = -speed;
        }
        placeAt(originX, originY, originOffsetX, originOffsetY);
        updateVisibility();
    }

    public final void launchBackward(boolean right, int originX, int originY,
                                     int originOffsetX, int originOffsetY) {
        final int recoilForce = 7;
        setFacing(right);
        frame = 0;
        speed = recoilForce;
        if (right) {
            // Moving right, the start is 24 px past the origin; moving left, it is one sprite
            // width before it. In both cases the sprite stays hidden, with launched set, until
            // handleEvent(9) shows it.
            originX += 24;
            setVisible(false);
        }
        else {
            speed = -speed;
            originX -= width;
            setVisible(false);
        }
        launched = true;
        placeAt(originX, originY, originOffsetX, originOffsetY);
    }

    public final void placeAt(int tileX, int tileY, int anchorX, int anchorY) {
        setPosition(tileX, tileY);
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        worldX = this.anchorX + getX();
        worldY = this.anchorY + getY();
    }

    public final void hideIfMoving() {
        if (speed != 0) {
            setVisible(false);
        }
    }

    private void setFacing(boolean right) {
        // setTransform keeps the reference pixel fixed and can shift the top-left corner, so the
        // corner is put back to stop the sprite jumping when it turns.
        final int x = getX(), y = getY();
        if (right) {
            setTransform(Sprite.TRANS_NONE);
        }
        else {
            setTransform(Sprite.TRANS_MIRROR);
        }
        setPosition(x, y);
    }

    public final void updateVisibility() 
    {
        boolean visible = true;
        if (getX() >= GameScreen.screenWidth + width || getX() <= -width || getY() >= GameScreen.screenHeight + height
                || getY() <= -height) 
        {
            visible = false;
        }
        setVisible(visible);
    }

    public final void moveTo(int newX, int newY) 
    {
        // Example: anchor 0 and x 50, then moveTo(10, 0) moves by -10 to x 40, and worldX stays 10
        // + 40 = 50.
        final int dx = anchorX - newX;
        final int dy = anchorY - newY;
        move(dx, dy);
        this.anchorX = newX;
        this.anchorY = newY;
        worldX = this.anchorX + getX();
        worldY = this.anchorY + getY();
        updateVisibility();
    }

    public final boolean handleEvent(int eventType)
    {
        if (eventType == 9)
        { 
            setVisible(true);
            launched = false;
        }
        nextFrame();
        return isVisible();
    }

    public void nextFrame()
    {
        // With frameCount 4 the frames shown are 0, 1, 2, 3, 0; after the call, frame holds the
        // index of the next frame to show.
        if (frame >= frameCount) 
        { 
            frame = 0;
        }
        setFrame(frame++);
    }

    public static void staticClinitSuperClone() {
		CalraRel.classLoaded("k");
	}
	
	public static void staticSuperCleaningRoutine() {
	}
}
