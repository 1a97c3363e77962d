/*
 * Runs a single-screen game on a double-buffered canvas with its own frame thread, driven by the
 * byte `state`. In state 0, `run` calls `updateGame` for physics, tiles, moving blocks and actors,
 * then `paintWorld` and `flush`. Every other state is a splash, loading, menu, help, score, pause,
 * death, name-entry or ending screen, drawn and advanced by `paintState`. Key callbacks only set
 * or clear the held flags, and the frame loop reads those flags on its next tick. Start-up must
 * follow the order 15, 9 (one `loadResources` step per frame), then the menus, because the player,
 * settings and sprites are null until loading finishes. Each level is rebuilt one `initLevel` step
 * per frame in state 6 before play. The static fields `screenWidth`, `screenHeight`,
 * `screenOffset` and `layers` are shared with other classes.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

import calrarel.FakeDisplay;
import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

public final class GameScreen
extends BufferedCanvas
implements Runnable, CommandListener, PublicKeys {
    /**
     * The held flags are set in `__keyPressed` and cleared in `__keyReleased`. The frame loop
     * polls them once per tick instead of acting inside the key callbacks.
     */
    private boolean downHeld;
    private boolean fireHeld;
    private boolean leftHeld;
    private boolean rightHeld;
    private boolean runHeld;
    private boolean throwHeld;
    private boolean upHeld;
    private boolean jumpLeftHeld;
    private boolean jumpRightHeld;
    /**
     * Set when a fire press has been used, and cleared only when fire is released or a level
     * starts. A held fire key therefore triggers one menu choice or one attack, not one per frame.
     */
    private boolean fireLatched;
    /**
     * Number of snow flakes, set to the screen width divided by 8 in `loadResources`. For example,
     * a 128 pixel wide screen gives 16 flakes.
     */
    private static int snowCount;
    /**
     * Number of rain drops, set to the screen width divided by 16. For example, a 128 pixel wide
     * screen gives 8 drops.
     */
    private static int rainCount;
    /**
     * Lets a held up or down key move a menu cursor by only one row. It is cleared at the start of
     * `paintState` once neither key is held.
     */
    private boolean menuMoved;
    /**
     * Selects what the frame loop does. 0 is play and every other value is a screen handled by
     * `paintState`. Changes made during a frame take effect on the next frame.
     */
    private byte state;
    /**
     * The state entered after state 6 finishes building a level: 0 to play at once, or 3 to show
     * the stage intro first.
     */
    private byte returnState;
    /**
     * The state that the last `paintState` call started in. The flush-skip check after the switch
     * uses it, so a screen that just switched still counts as the screen that was drawn.
     */
    private byte lastState;
    /**
     * Set only when a LEFT or RIGHT game action is released. `updateKeyTimers` uses it to turn a
     * quick up press into a diagonal jump flag.
     */
    private boolean leftReleased;
    private boolean rightReleased;
    private Image background;
    private Image hudFrame;
    private Image coinIcon;
    /**
     * Next step of `initLevel`, from 1 to 6. It is 0 once the level is complete, and state 6 sets
     * it back to 1 before leaving.
     */
    private int initStep;
    private Image rewardIcon;
    /**
     * World number of the current stage, taken from `TileMap.getWorld`. It selects the background
     * image, and the weather: 2 allows snow, 3 allows rain.
     */
    private byte worldType;
    private TileMap level;
    private Thread gameThread;
    private Image livesIcon;
    private HighScores highScores;
    private byte stageIndex;
    private Sprite hitMarker;
    /**
     * The HUD strip is repainted only while this is set, and `paintWorld` clears it after drawing.
     * Any change to energy, ammo, lives, key or run tint must set it, or the old values stay on
     * screen.
     */
    private boolean hudDirty;
    private Image keyIcon;
    /**
     * Shared layer stack for play. It is rebuilt by `initLevel` and set to null by
     * `releaseImages`.
     */
    public static LayerManager layers;
    private TiledLayer tileMap;
    /**
     * Camera offset in world pixels. A world coordinate is a screen coordinate plus `scrollX` (or
     * `scrollY`), which is how every tile probe converts sprite positions.
     */
    private int scrollX;
    private int scrollY;
    private Image logo;
    /**
     * Splash animation counters for state 15. After the rectangle stops, `widthAnim` is reused as
     * the count of frames left for the logo.
     */
    private int flashStep;
    private int flashDone;
    private int widthAnim;
    private int heightAnim;
    private int xAnim;
    private int yAnim;
    private Midlet midlet;
    /**
     * Horizontal speed in pixels per frame. It moves by 1 per frame toward the target and is
     * limited by `player.maxSpeed`.
     */
    private int velocityX;
    /**
     * This frame's horizontal step: `velocityX` plus the push from a moving block the player
     * stands on.
     */
    private int stepX;
    /**
     * Vertical speed in pixels per frame; negative is up. The help screen, state 12, reuses it as
     * its scroll offset and sets it back to 0 when leaving.
     */
    private int velocityY;
    private Image playerImage;
    /**
     * Green part of the energy bar colour: 0 normally, 100 while `runHeld` is set.
     */
    private byte hudTint;
    /**
     * A strip of 8 pixel wide cells. A count of n is shown by drawing cell n through an 8 by 8
     * clip.
     */
    private Image counterIcons;
    /**
     * Largest camera offsets for the loaded map, computed in the last `initLevel` step.
     * `canScrollX` and `canScrollY` keep the camera inside them.
     */
    private int maxScrollY;
    private int maxScrollX;
    private Platform player;
    /**
     * Amount shown by the rising popup, or 0 when no popup is active. The value 30 selects the
     * second 10 pixel cell of `popupImage`; every other amount selects the first.
     */
    private int effectType;
    private boolean snowActive;
    private int[] snowX;
    private int[] snowY;
    private Random random;
    private Image popupImage;
    /**
     * Index into A to Z of the letter being chosen on the name screen. It goes back to 0 after
     * each letter is committed.
     */
    private int nameCharIndex;
    /**
     * Coins and enemy rewards collected this stage. They are moved into `score` 5 at a time on the
     * stage-clear screen.
     */
    private int coinCount;
    /**
     * Set once the stage-clear screen has moved both counters into the score. Fire is ignored on
     * that screen until it is set.
     */
    private boolean scoreTallied;
    /**
     * Frames left for the popup. It starts at 12, and the popup rises 2 pixels per frame, 24
     * pixels in all.
     */
    private int effectTimer;
    private int rewardCount;
    /**
     * Which of the three name letters is being edited, 0 to 2. A value of 3 means all three are
     * set and the next fire saves.
     */
    private int nameSlot;
    private String playerName;
    private int score;
    private int effectX;
    private int effectY;
    public static int screenHeight;
    /**
     * Extra screen height above 128 pixels. Layouts add half or a quarter of it to centre
     * themselves; for example, a 160 pixel high screen gives 32, so `>> 1` adds 16.
     */
    public static int screenOffset;
    /**
     * Half the screen size, used by the scroll checks as the point where the camera starts to
     * follow the player.
     */
    private int centerY;
    private int centerX;
    public static int screenWidth;
    private GameSettings config;
    /**
     * A single Enemy object that serves as the cursor on every menu and as the thrown object
     * during play. Play code hides it, launches it and tests it against enemies, so menu code must
     * reposition it and show it again.
     */
    private Enemy menuCursor;
    private boolean rainActive;
    private int[] rainX;
    private int[] rainY;
    private Image titleImage;
    private Image endingImage;
    /**
     * Next `loadResources` step, from 0 to 5. State 9 draws 18 pixels of bar per finished step and
     * moves on to the title at 5.
     */
    private int loadStep;
    /**
     * Counts update calls since a LEFT or RIGHT release, for the diagonal-jump window in
     * `updateKeyTimers`.
     */
    private int repeatTimer;

    static {
        CalraRel.classLoaded("j");
    }

    /**
     * Sets up only what the splash needs. Everything else waits for `loadResources` in state 9,
     * because the canvas size may not be final yet. State 15 starts the splash, and `initStep` 1
     * readies the first level load.
     */
    public GameScreen(Midlet midlet) {
        super(true);
        try {
            this.gameThread = null;
            this.midlet = midlet;
            FakeDisplay.getDisplay(midlet);
            this.logo = CalraRel.createImage("/logo.png", "j");
            // Computed here because the splash positions use `screenOffset` before `loadResources`
            // runs.
            screenOffset = this.getHeight() - 128;
            this.state = 15;
            this.initStep = 1;
            this.loadStep = 0;
            this.xAnim = 0;
            this.yAnim = 0;
            this.flashDone = 0;
            this.flashStep = 0;
            // The splash rectangle starts at the full canvas size and shrinks from there.
            this.widthAnim = this.getWidth();
            this.heightAnim = this.getHeight();
        } catch (Throwable thrown) {
            // Any failure, checked or not, is rethrown unchanged through `rethrow`.
            throw rethrow(thrown);
        }
    }

    // offset of a screen y coordinate inside its 24 pixel tile row
    private int wrapTileRow(int y) {
        // For example, `y` 30 with `scrollY` 0 gives 6. Callers subtract this from a speed so that
        // the sprite stops exactly on a row boundary.
        return (y + this.scrollY) % 24;
    }
    
    /**
     * Tests the two points 4 and 20 pixels into the 24 pixel wide sprite, one pixel above `y`, in
     * world coordinates. Only codes 28 and above block.
     */
    private boolean hasCeilingAbove(int y) {
        
        int tx = this.player.getX() + this.scrollX;
        int ty = y - 1 + this.scrollY;
        if (!this.isSolidAt(tx + 4, ty) && !this.isSolidAt(tx + 20, ty)) {
            return false;
        }
        return true;
    }
    
    /**
     * Probe used for the ground under the feet. Only codes 28 and above support the player, and 0
     * and 18 to 27 are passed through. Code 1 throws the player up when falling, once the feet
     * would be more than 16 pixels into the row. Every other code from 1 to 17 gives no support
     * and is written back unchanged.
     */
    private boolean touchTile(int x, int y) 
    {
        byte tile = this.level.mapData[this.level.pixelToCell(y)][this.level.pixelToCell(x)];
        if (tile == 0) {
            return false;
        }
        if (tile >= 28) {
            return true;
        }
        if (tile >= 18) {
            return false;
        }
       
        int tileX = this.level.pixelToCell(x);
        int screenX = x - this.scrollX;
        int tileY = this.level.pixelToCell(y);
        int screenY = y - this.scrollY;
        switch(tile) 
        {   
         	case 1:
         		
                // For example, a fall of 4 that would put the feet 18 pixels into the row is
                // replaced by a rise of 16.
                if (this.velocityY > 0 && this.wrapTileRow(this.player.getY() + this.velocityY) > 16) {
                    this.velocityY = -16;
                }
                break;
            
        }

        // The layer cell is found from the screen position minus the layer's own origin, and
        // `mapData` from the world cell. Both must get the same value, or what is drawn and what
        // is tested will differ.
        this.tileMap.setCell(this.level.pixelToCell(screenX - this.tileMap.getX()), this.level.pixelToCell(screenY - this.tileMap.getY()), tile);
        this.level.mapData[tileY][tileX] = tile;
        return false;
    }

    /**
     * Probe for what the player's body touches. It returns true only for codes 28 and above, or
     * for code 11 without a key, and the caller then stops horizontal motion. Every other code
     * returns false. Codes 2 to 17 run their effect in the switch below.
     */
    private boolean triggerTile(int x, int y) 
    {
        byte tile = this.level.mapData[this.level.pixelToCell(y)][this.level.pixelToCell(x)];
        if (tile == 0) 
        {
            return false;
        }
        if (tile >= 28) {
            return true;
        }
        if (tile >= 18) {
            return false;
        }
        if (tile == 1) {
            return false;
        }
        int tileX = this.level.pixelToCell(x);
        int screenX = x - this.scrollX;
        int tileY = this.level.pixelToCell(y);
        int screenY = y - this.scrollY;
        // The value written back: 0 removes the tile, and keeping `tile` leaves it as it was. With
        // `refresh` false the tile is not rewritten at all.
        byte tileType = tile;
        boolean blocked = false;
        boolean refresh = true;
        switch (tile) {
            case 2: {
                this.player.ammo += 3;
                // For example, ammo 8 plus 3 is 11, which is held at 9, the largest value the HUD
                // counter is drawn for.
                if (this.player.ammo > 9) {
                    this.player.ammo = 9;
                }
                this.hudDirty = true;
                tileType = 0;
                break;
            }
            case 3: {
                this.handleHit(this.player.hit(this.player.facingRight));
               	// Code 3 hurts the player and pushes them 3 more pixels per frame downward. The
               	// tile stays.
               	this.velocityY += 3;
				refresh = false;
                break;
            }
            case 4:
            case 14:
            case 15:
            case 16: {
				this.handleHit(this.player.hit(this.player.facingRight));
				// Codes 4, 14, 15 and 16 hurt the player and throw them up at 8 pixels per frame.
				// The tile stays.
				this.velocityY = -8;
				refresh = false;
				break;
			}
            case 5: {
                // Coins are worth 10 for code 5 and 30 for code 7. The popup appears at the tile's
                // screen position.
                this.spawnEffect(10, true, screenX, screenY);
                tileType = 0;
                break;
            }
            case 7: {
                this.spawnEffect(30, true, screenX, screenY);
                tileType = 0;
                break;
            }
            case 8: {
                this.player.hasKey = true;
                this.hudDirty = true;
                tileType = 0;
                break;
            }
            case 9:
            case 17: {
                this.player.hasKey = false;
                // Codes 9 and 17 end the stage: the key is dropped and the stage-clear screen,
                // state 4, shows on the next frame. The tile stays.
                this.state = 4;
                refresh = false;
                break;
            }
            case 10: {
                // Code 10 refills energy to the starting value, which is also the width in
                // pixels of the HUD bar.
                this.player.energy = GameSettings.startEnergy;
                this.hudDirty = true;
                tileType = 0;
                break;
            }
            case 11: {
                // With the key, code 11 is cleared and passed; the key is kept. Without it, the
                // tile blocks like a wall.
                if (this.player.hasKey) {
                    tileType = 0;
                    break;
                }
                blocked = true;
                break;
            }
            case 12: {
                // Code 12 sets climbing. Jumping climbs at 4 pixels per frame and crouching slides
                // down at 2. Otherwise, when not on the ground, the player rises 1 pixel per
                // frame. The tile stays.
                this.player.climbing = true;
                if (this.player.jumping) {
                    this.velocityY = -4;
                } else if (!this.player.onGround) {
                    if (this.player.crouching) {
                        this.velocityY = 2;
                    } else {
                        this.velocityY = -1;
                    }
                }
                blocked = false;
                refresh = false;
                break;
            }
        }
        if (refresh) {
            this.tileMap.setCell(this.level.pixelToCell(screenX - this.tileMap.getX()), this.level.pixelToCell(screenY - this.tileMap.getY()), tileType);
            this.level.mapData[tileY][tileX] = tileType;
        }
        return blocked;
    }

    private boolean hasGroundBelow(int y) {
        
        // Standing on a moving block counts as ground without any tile test.
        if (this.player.platformDx != 0) {
            return true;
        }
        int tx = this.player.getX() + this.scrollX;
        // The feet row is 24 pixels below the sprite top. It is probed at the sprite's 4th and
        // 20th pixel through `touchTile`, so a code 1 tile can also bounce the player here.
        int ty = y + 24 + this.scrollY;
        if (!this.touchTile(tx + 4, ty) && !this.touchTile(tx + 20, ty)) {
            return false;
        }
        return true;
    }

    /**
     * Codes 28 and above are solid. This is the only rule used for walls, ceilings, actor probes
     * and the thrown object.
     */
    private boolean isSolidAt(int x, int y) 
    {
        if (this.level.mapData[this.level.pixelToCell(y)][this.level.pixelToCell(x)] >= 28) {
            return true;
        }
        return false;
    }

    /**
     * Updates every enemy each frame: moving it with the camera, combat with the player and the
     * thrown object, walking or knockback, and each enemy's own shot. The array is walked from the
     * end. A dead enemy is only recorded during the loop and removed afterwards, so the indices
     * stay valid while iterating. At most one enemy is removed per call.
     */
    private void updateActors() {
        int deadIndex = -1;
        int probeX = 0;
        int feetY = 0;
        int i = ActorFactory.actorCount - 1;
        while (i >= 0) {
            Enemy2 enemy2;
            (enemy2 = ActorFactory.actors[i]).moveTo(this.scrollX, this.scrollY);
            // Only enemies on screen act. Their shots, checked below, move whether or not the
            // enemy is on screen.
            if (enemy2.onScreen) {
                // An enemy reacts only when it overlaps the player's rows. It faces the player,
                // then either strikes, if this is its strike frame, or starts an attack.
                if (enemy2.isOverlappingY(this.player.getY(), this.player.getHeight())) {
                    enemy2.trackTarget(this.player.centerX(), this.scrollX);
                    if (enemy2.isStrikeFrame(this.player.onGround)) {
                        this.handleHit(this.player.hit(enemy2.targetRight));
                    } else {
                        enemy2.triggerAttack();
                    }
                    // A melee hit deals 1 damage, and a hit by the thrown object deals 3 and hides
                    // that object. The hit marker shows where the hit landed.
                    if (this.player.isInReach(enemy2.distance) && enemy2.applyDamage(this.player.facingRight, 1)) {
                        enemy2.knockedBack = true;
                        this.hitMarker.setPosition(enemy2.getX(), enemy2.getY());
                        this.hitMarker.setVisible(true);
                    }
                }
                // The thrown object hits the first enemy it touches and is hidden, even when no
                // damage was applied.
                if (this.menuCursor.collidesWith(enemy2)) {
                    if (enemy2.applyDamage(this.player.facingRight, 3)) {
                        enemy2.knockedBack = true;
                        this.hitMarker.setPosition(enemy2.getX(), enemy2.getY());
                        this.hitMarker.setVisible(true);
                    }
                    this.menuCursor.setVisible(false);
                }
                // A knocked-back enemy is pushed away from its facing, so the probe is behind it.
                // That is `stepSize` left of `worldX` when it faces right, and past its right side
                // otherwise. Just above the feet checks for a wall; just below checks for a floor.
                if (enemy2.knockedBack) {
                    probeX = enemy2.worldX;
                    if (enemy2.facingRight) {
                        probeX = probeX - enemy2.stepSize;
                    } else {
                        probeX = probeX + (enemy2.width + enemy2.stepSize);
                    }
                    feetY = enemy2.worldY + enemy2.height;
                    boolean noFloor = !this.isSolidAt(probeX, feetY + 1);
                    enemy2.knockBack(this.isSolidAt(probeX, feetY - 1), noFloor);
                } else if (enemy2.health <= 0) {
                    deadIndex = i;
                    // A dead enemy adds its `reward` to the reward counter, which is separate from
                    // the coin counter, and shows the popup at its centre.
                    this.spawnEffect(enemy2.reward, false, enemy2.centerX(), enemy2.centerY());
                } else if (enemy2.isActive()) {
                    probeX = enemy2.worldX;
                    // A walking enemy probes at its front edge: `worldX` when facing left,
                    // `worldX` plus `width` when facing right.
                    if (enemy2.facingRight) {
                        probeX += enemy2.width;
                    }
                    feetY = enemy2.worldY + enemy2.height;
                    boolean noFloor = !this.isSolidAt(probeX, feetY + 1);
                    enemy2.walkOrTurn(this.isSolidAt(probeX, feetY - 1), noFloor, probeX);
                }
                enemy2.update();
                enemy2.refreshVisibility();
            }
            if (enemy2.isEffectVisible()) {
                enemy2.effect.moveTo(this.scrollX, this.scrollY);
                // The shot checks its leading edge: its right side when moving right, its left
                // side otherwise.
                if (enemy2.effect.speed > 0) {
                    enemy2.effect.advance(this.isSolidAt(enemy2.effect.worldX + enemy2.effect.width, enemy2.effect.worldY));
                } else {
                    enemy2.effect.advance(this.isSolidAt(enemy2.effect.worldX, enemy2.effect.worldY));
                }
                if (enemy2.effect.collidesWith(this.player)) {
                    this.handleHit(this.player.hit(enemy2.targetRight));
                    enemy2.effect.hideIfMoving();
                }
            }
            --i;
        }
        if (deadIndex >= 0) {
            ActorFactory.removeActor(deadIndex);
        }
    }

    /**
     * Moves the moving blocks with the camera and lets each one bounce off solid tiles. It also
     * finds which block, if any, carries the player this frame.
     */
    private void updateBlocks() {
        int probeDx;
        // Reset on every frame. `hasGroundBelow` and the step in `updateGame` then see a block
        // push only while a block still reports contact.
        this.player.platformDx = 0;
        int i = this.level.objectCount - 1;
        while (i >= 0) {
            Projectile block = this.level.objects[i];
            block.moveTo(this.scrollX, this.scrollY);
            if (block.onScreen) {
                // Probe at the leading edge: past the right side when speed is positive, just left
                // of worldX otherwise.
                if (block.speed > 0) {
                	// For example, speed 2 and width 24 probe 26 pixels right of `worldX`, while
                	// speed -2 probes 2 pixels to its left. The height checked is the block's
                	// middle.
                	probeDx = block.speed + block.width;
                } else {
                    probeDx = block.speed;
                }
                block.bounce(this.isSolidAt(block.worldX + probeDx, block.worldY + block.halfHeight));
                // The first block, counting down from the end, that reports a non-zero push wins.
                // Later blocks are not asked.
                if (this.player.platformDx == 0) {
                    this.player.platformDx = block.hitTest(this.player.centerX(), this.player.getY(), this.velocityY);
                }
                block.updateVisibility();
            }
            --i;
        }
    }

    /**
     * Draws and advances every state except play. It runs once per frame from `run` and reads
     * input only through the held flags and `wasFirePressed`. After the switch it flushes the
     * buffer, unless the previous frame chose to skip. Checked failures raised inside, such as
     * from `Thread.sleep`, leave through `rethrow`.
     */
    private void paintState(Graphics graphics) 	{
        try {
        int n;
        this.lastState = this.state;
        if (!this.upHeld && !this.downHeld) {
            this.menuMoved = false;
        }
    	switch(this.state)
    	{
            case 1: {
                if (this.wasFirePressed()) {
                    this.menuCursor.setVisible(true);
                    this.menuCursor.setPosition(15, 10 + (screenOffset >> 1));
                    this.state = 2;
                    this.titleImage = null;
                    break;
                }
                releaseImages();
                // Plain background colour shared by all menu screens.
                graphics.setColor(4460816);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                if (this.titleImage == null) {
                	this.titleImage = CalraRel.createImage("/tt.o", "j");
                }
                // The title image is loaded on first use and set to null when leaving, so it is
                // held only while the title is shown.
                graphics.drawImage(this.titleImage, 3, GameScreen.screenOffset >> 1, Graphics.TOP | Graphics.LEFT);
                String text = Strings.get(0);
                TextRenderer.drawText(graphics, text, TextRenderer.centerOffset(text) + 20, 94 + GameScreen.screenOffset);
                
                TextRenderer.drawText(graphics, "nordsoft # 2005", GameScreen.screenWidth - 73, GameScreen.screenHeight - 10);
                break;
            }
            case 2: {
                // Menu rows are 22 pixels apart, starting at `n3`. The cursor sits 2 pixels above
                // a row's text, so row k has the cursor at `n3 - 2 + 22k`. For example, a
                // `screenOffset` of 32 gives `n3` 28 and cursor rows 26, 48, 70, 92 and 114.
                n = 10 + (GameScreen.screenOffset >> 1);
                int n3 = n - -2;
                int n6 = 88 + n3;
                graphics.setColor(4460816);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                if (GameScreen.screenOffset > 5) {
                    TextRenderer.drawText(graphics, "nordsoft # 2005", GameScreen.screenWidth - 73, GameScreen.screenHeight - 10);
                }
                TextRenderer.drawText(graphics, Strings.get(1), TextRenderer.centerOffset(Strings.get(1)), n3);
                TextRenderer.drawText(graphics, Strings.get(2), TextRenderer.centerOffset(Strings.get(2)), n3 + 22);
                TextRenderer.drawText(graphics, Strings.get(3), TextRenderer.centerOffset(Strings.get(3)), n3 + 44);
                TextRenderer.drawText(graphics, Strings.get(4), TextRenderer.centerOffset(Strings.get(4)), n3 + 66);
                TextRenderer.drawText(graphics, Strings.get(5), TextRenderer.centerOffset(Strings.get(5)), n3 + 88);	
                if (this.downHeld && !this.menuMoved) {
                    this.menuCursor.move(0, 22);
                    this.menuMoved = true;
                }
                if (this.upHeld && !this.menuMoved) {
                    this.menuCursor.move(0, -22);
                    this.menuMoved = true;
                }
                // Moving past the first or last row wraps the cursor to the other end.
                if (this.menuCursor.getY() < n3 - 2) {
                    this.menuCursor.setPosition(15, n6 - 2);
                }
                if (this.menuCursor.getY() > n6 - 2) {
                    this.menuCursor.setPosition(15, n3 - 2);
                }
                // While the saved stage is 1, the first row can never be selected: any move onto
                // it is pushed down to the second row.
                if (this.config.getStage() == 1 && this.menuCursor.getY() == n3 - 2) {
                    this.menuCursor.move(0, 22);
                }
                this.menuCursor.paint(graphics);
                // Rows from the top: continue the saved game (state 6, then play), choose a world
                // (10), help (11), high scores (14) and exit (8). Each branch sets where the next
                // screen's cursor starts.
                if (this.wasFirePressed()) {
                    if (this.menuCursor.getY() == n3 - 2) {
                        this.state = 6;
                        this.returnState = 0;
                        break;
                    }
                    if (this.menuCursor.getY() == n3 - 2 + 22) {
                        // 20 plus half the offset is the first row of the world screen, at x 7
                        // where that screen draws its cursor.
                        this.menuCursor.setPosition(7, 20 + (GameScreen.screenOffset >> 1));
                        this.state = 10;
                        break;
                    }
                    if (this.menuCursor.getY() == n3 - 2 + 44) {
                        this.menuCursor.setPosition(15, 33 + (GameScreen.screenOffset >> 1));
                        this.state = 11;
                        break;
                    }
                    if (this.menuCursor.getY() == n3 - 2 + 66) {
                        this.state = 14;
                        break;
                    }
                    if (this.menuCursor.getY() != n3 - 2 + 88) break;
                    this.state = 8;
                }
                break;
            }
            case 3: {
                // Stage intro. Fire starts play with the level that state 6 has already built.
                if (this.wasFirePressed()) {
                    this.state = 0;
                    break;
                }
                graphics.setColor(4460816);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                TextRenderer.drawText(graphics, TileMap.worldNames[0], TextRenderer.centerOffset(TileMap.worldNames[0]), 8);
                String text = new StringBuffer().append(Strings.get(23)).append(" ").append(this.stageIndex).toString();
                TextRenderer.drawText(graphics, text, TextRenderer.centerOffset(text), 18);
                // Drawn at x 5, not centred.
                TextRenderer.drawText(graphics, Strings.get(24), 5, 32 + (GameScreen.screenOffset >> 2));
                TextRenderer.drawText(graphics, Strings.get(0), TextRenderer.centerOffset(Strings.get(0)), 119 + (GameScreen.screenOffset >> 1));
                break;
            }
            case 4: {
                // Fire is accepted only after the tally is done.
                if (this.wasFirePressed() && this.scoreTallied) {
                    if (this.stageIndex < 18) 
                    {
                        // Saves the next stage with current lives, ammo, energy and score. The
                        // unlock value is the larger of the stored one and this stage's world
                        // minus 1; for example, clearing a world 2 stage stores at least 1. After
                        // stage 18 the ending, state 17, is shown instead.
                        n = TileMap.getWorld(this.stageIndex) - 1;
                        if (n < this.config.getUnlockedWorlds()) {
                            n = this.config.getUnlockedWorlds();
                        }
                        this.config.updateSettings(this.stageIndex + 1, this.player.lives, this.player.ammo, this.player.energy, this.score, n);
                        this.state = 6;
                        this.returnState = 0;
                    } else {
                        this.state = 17;
                    }
                    // The three icons are dropped here and loaded again the next time this screen
                    // appears.
                    this.livesIcon = null;
                    this.rewardIcon = null;
                    this.coinIcon = null;
                    break;
                }
                graphics.setColor(4460816);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                if (this.livesIcon == null) 
                { 
                	this.livesIcon = CalraRel.createImage("/hh.o", "j");
                }
                if (this.rewardIcon == null) 
                { 
                	this.rewardIcon = CalraRel.createImage("/eh.o", "j"); 
                }
                if (this.coinIcon == null) {
                    this.coinIcon = CalraRel.createImage("/cn.o", "j");
                }
                String text = TileMap.worldNames[TileMap.getWorld(this.stageIndex) - 1];
                TextRenderer.drawText(graphics, text, TextRenderer.centerOffset(text), 8);
                TextRenderer.drawText(graphics, new StringBuffer().append(Strings.get(23)).append(" ").append(this.stageIndex).toString(), TextRenderer.centerOffset(new StringBuffer().append(Strings.get(23)).append(" ").append(this.stageIndex).toString()), 20);
                // Moves 5 per frame from coins, and then from rewards, into the score. The tally
                // is done once both counters are 0 or less.
                if (this.coinCount > 0) {
                    this.coinCount -= 5;
                    this.score += 5;
                } else if (this.rewardCount > 0) {
                    this.rewardCount -= 5;
                    this.score += 5;
                } else {
                    scoreTallied = true;
                }
                // A life is added whenever the score lands on a multiple of 1000 during the tally,
                // up to 9 lives. For example, score 995 plus 5 gives 1000, so lives go up by 1.
                if (this.score > 0 && this.getScoreUnits() == 0 && !this.scoreTallied && this.player.lives < 9) {
                	this.player.lives++;
                }
                int n7 = 32 + (GameScreen.screenOffset >> 2);
                TextRenderer.setUseSmallFont(true);
                graphics.drawImage(this.coinIcon, 43, n7 + 4, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawText(graphics, new StringBuffer().append("X ").append(this.coinCount).toString(), 62, n7 + 10);
                graphics.drawImage(this.rewardIcon, 42, n7 + 19, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawText(graphics, new StringBuffer().append("X ").append(this.rewardCount).toString(), 62, n7 + 25);
                TextRenderer.drawText(graphics, new StringBuffer().append("SCORE ").append(this.score).toString(), 28, n7 + 45);
                graphics.drawImage(this.livesIcon, 43, n7 + 60, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawText(graphics, new StringBuffer().append("X ").append(this.player.lives).toString(), 62, n7 + 66);
                TextRenderer.setUseSmallFont(false);
                if (this.scoreTallied) {
                    TextRenderer.drawText(graphics, Strings.get(0), TextRenderer.centerOffset(Strings.get(0)), 115 + GameScreen.screenOffset - (GameScreen.screenOffset >> 2));
                }
                break;
            }
            case 5: {
                // Waits for the player's death animation, then saves the stage in progress with
                // ammo 3 and full energy. Negative lives mean game over: both counters go into the
                // score and name entry follows. Otherwise the same stage is rebuilt and played at
                // once.
                if (this.player.deathAnimationDone()) 
                   {
                    this.config.updateSettings(this.stageIndex, this.player.lives, 3, GameSettings.startEnergy, this.score, this.config.getUnlockedWorlds());
                    if (this.player.lives < 0) {
                        this.score += this.coinCount + this.rewardCount;
                        this.state = 16;
                        break;
                    }
                    this.state = 6;
                    this.returnState = 0;
                    break;
                }
                this.hitMarker.setVisible(false);
                this.paintWorld(graphics);
                TextRenderer.drawText(graphics, Strings.get(34), TextRenderer.centerOffset(Strings.get(34)), 65 + (GameScreen.screenOffset >> 1));
                // `dying` stays true only until the first death frame has been drawn.
                if (!this.player.dying) break;
                this.player.dying = false;
                break;
            }
            case 6: {
                // Runs one `initLevel` step per frame. The collection and short sleep give the
                // device time between steps that allocate images and maps.
                System.gc();
                Thread.sleep(50);
                graphics.setColor(4460816);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(255, 0, 0);
                // When `initLevel` has finished, `initStep` is 0 and is drawn as step 6. The bar
                // is then 78 pixels wide and reads 100%. For example, step 3 draws 39 pixels and
                // 49%.
                int n8 = this.initStep;
                if (n8 == 0) {
                    n8 = 6;
                }
                graphics.fillRect(10, 64 + (GameScreen.screenOffset >> 1), n8 * 13, 7);
                TextRenderer.drawText(graphics, new StringBuffer().append(n8 * 17 - 2).append("%").toString(), 12 + n8 * 13, 64 + (GameScreen.screenOffset >> 1));
                // This check comes before `initLevel`, so the full bar is shown for one frame
                // before `initStep` is set back to 1 and `returnState` takes over.
                if (this.initStep == 0) {
                    this.initStep = 1;
                    this.state = this.returnState;
                    break;
                }
                this.initLevel();
                break;
            }
            case 7: {
                // Pause draws only the two soft key labels over the frozen game picture, which was
                // the last image written to the buffer.
                TextRenderer.drawText(graphics, Strings.get(35), 0, GameScreen.screenHeight - 10);
                TextRenderer.drawText(graphics, Strings.get(36), TextRenderer.measureWidth(Strings.get(36)), GameScreen.screenHeight - 10);
                break;
            }
            case 8: {
                // A destroyed MIDlet's display services no repaint, so nothing is flushed.
                this.stopThread();
                this.midlet.destroyApp(false);
                return;
            }
            case 9: {
                // Loading screen. It uses a system font, because `TextRenderer.load` runs only in
                // `loadStep` 3.
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
                graphics.setColor(35, 31, 32);
                graphics.drawRect(15, 58 + (GameScreen.screenOffset >> 1), 95, 16);
                // Each finished step adds 18 pixels inside the frame. Five steps fill 90 of its
                // width.
                graphics.fillRect(18, 60 + (GameScreen.screenOffset >> 1), this.loadStep * 18, 13);
                graphics.setColor(0, 0, 0);
                Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                graphics.setFont(font);
                String text = "Nordsoft \u00a9 2005";
                graphics.drawString(text, (this.getWidth() >> 1) - (font.stringWidth(text) >> 1), this.getHeight() - 34, 0);
                String text2 = "http://www.nordsoft.example";
                graphics.drawString(text2, (this.getWidth() >> 1) - (font.stringWidth(text2) >> 1), this.getHeight() - 19, 0);
                // Flushed here, before the next step loads, so the bar grows on screen while a
                // slow step runs.
                this.flush();
                if (this.loadStep < 5) {
                    this.loadResources();
                    break;
                }
                this.state = 1;
                break;
            }
            case 10: {
		            String text;
		            // World rows are 22 pixels apart from `n3`; the fourth row goes back to the
		            // main menu. A world's name is shown only once it is unlocked, and otherwise
		            // its row shows the locked text.
		            n = 20 + (screenOffset >> 1);
		            int n3 = n - -2;
		            int n14 = 66 + n3;
		            text = "--- LOCKED ---";
		            String text2 = "--- LOCKED ---";
		            // The saved count of unlocked worlds: 0 opens only the first, 1 adds the
		            // second, and 2 opens all three.
		            int n15 = this.config.getUnlockedWorlds();
		            if (n15 == 2) {
		                text = TileMap.worldNames[1];
		                text2 = TileMap.worldNames[2];
		            } else if (n15 == 1) {
		                text = TileMap.worldNames[1];
		            }
		            graphics.setColor(4460816);
		            graphics.fillRect(0, 0, screenWidth, screenHeight);
		            TextRenderer.drawText(graphics, "nordsoft # 2005", screenWidth - 73, screenHeight - 10);
		            TextRenderer.drawText(graphics, TileMap.worldNames[0], 23, n3);
		            TextRenderer.drawText(graphics, text, 23, n3 + 22);
		            TextRenderer.drawText(graphics, text2, 23, n3 + 44);
		            TextRenderer.drawText(graphics, Strings.get(9), 7 + TextRenderer.centerOffset(Strings.get(9)), n3 + 66);
		            if (this.downHeld && !this.menuMoved) {
		                this.menuCursor.move(0, 22);
		                this.menuMoved = true;
		            }
		            if (this.upHeld && !this.menuMoved) {
		                this.menuCursor.move(0, -22);
		                this.menuMoved = true;
		            }
		            if (this.menuCursor.getY() < n3 - 2) {
		                this.menuCursor.setPosition(7, n14 - 2);
		            }
		            if (this.menuCursor.getY() > n14 - 2) {
		                this.menuCursor.setPosition(7, n3 - 2);
		            }
		            this.menuCursor.paint(graphics);
		            // The first world always starts a new game from the start values and goes
		            // through the stage intro. World 2 starts at stage 7 and world 3 at stage 13,
		            // and only when unlocked; a locked row ignores fire. New games keep the stored
		            // unlock count.
		            if (this.wasFirePressed()) {
		                if (this.menuCursor.getY() == n3 - 2) {
		                    this.config.updateSettings(GameSettings.startStage, GameSettings.startLives, GameSettings.startAmmo, GameSettings.startEnergy, GameSettings.startScore, this.config.getUnlockedWorlds());
		                    this.state = 6;
		                    this.returnState = 3;
		                    break;
		                }
		                if (this.menuCursor.getY() == n3 - 2 + 22) {
		                    if (n15 >= 1) {
		                        this.config.updateSettings(7, GameSettings.startLives, GameSettings.startAmmo, GameSettings.startEnergy, GameSettings.startScore, this.config.getUnlockedWorlds());
		                        this.state = 6;
		                        this.returnState = 0;
		                    }
		                    break;
		                }
		                if (this.menuCursor.getY() == n3 - 2 + 44) {
		                    if (n15 == 2) {
		                        this.config.updateSettings(13, GameSettings.startLives, GameSettings.startAmmo, GameSettings.startEnergy, GameSettings.startScore, this.config.getUnlockedWorlds());
		                        this.state = 6;
		                        this.returnState = 0;
		                    }
		                    break;
		                }
		                if (this.menuCursor.getY() != n3 - 2 + 66) break;
		                this.state = 2;
		                // 32 plus half the offset is the second main menu row, the one that opened
		                // this screen.
		                this.menuCursor.setPosition(15, 32 + (GameScreen.screenOffset >> 1));
		            }
		            break;
            }
            case 11: {
		            int n6;
		            int n17;
		            // Help menu with three rows 22 pixels apart: the controls list (12), the rules
		            // text (13) and back to the main menu.
		            n = 33 + (GameScreen.screenOffset >> 1);
		            n6 = n - -2;
		            n17 = 44 + n6;
		            graphics.setColor(4460816);
		            graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		            TextRenderer.drawText(graphics, "nordsoft # 2005", GameScreen.screenWidth - 73, GameScreen.screenHeight - 10);
		            TextRenderer.drawText(graphics, Strings.get(13), TextRenderer.centerOffset(Strings.get(13)), n6);
		            TextRenderer.drawText(graphics, Strings.get(14), TextRenderer.centerOffset(Strings.get(14)), n6 + 22);
		            TextRenderer.drawText(graphics, Strings.get(9), TextRenderer.centerOffset(Strings.get(9)), n6 + 44);
		            if (this.downHeld && !this.menuMoved) {
		                this.menuCursor.move(0, 22);
		                this.menuMoved = true;
		            }
		            if (this.upHeld && !this.menuMoved) {
		                this.menuCursor.move(0, -22);
		                this.menuMoved = true;
		            }
		            if (this.menuCursor.getY() < n6 - 2) {
		                this.menuCursor.setPosition(15, n17 - 2);
		            }
		            if (this.menuCursor.getY() > n17 - 2) {
		                this.menuCursor.setPosition(15, n6 - 2);
		            }
		            this.menuCursor.paint(graphics);
		            if (this.wasFirePressed()) {
		                if (this.menuCursor.getY() == n6 - 2) {
		                    this.state = 12;
		                    break;
		                }
		                if (this.menuCursor.getY() == n6 - 2 + 22) {
		                    this.state = 13;
		                    break;
		                }
		                if (this.menuCursor.getY() != n6 - 2 + 44) break;
		                this.state = 2;
		                this.menuCursor.setPosition(15, 32 + (GameScreen.screenOffset >> 1));
		            }
		            break;
            }
            case 12: {
                    // Number of 24 pixel frames per row of the player image, used to find each
                    // icon's frame.
                    int columns = this.playerImage.getWidth() / 24;
                    graphics.setColor(4460816);
                    graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                    // the help list scrolls with up and down, velocityY holds the offset
                    if (this.downHeld) {
                        this.velocityY -= 6;
                    } else if (this.upHeld) {
                        this.velocityY += 6;
                    }
                    int[] icons = {6, 0, 14, 8, 10, 12, 3};
                    // The list is 7 rows of 24 pixels plus a 6 pixel margin, 174 pixels in all.
                    // The offset is kept between the screen height minus 174 and 0, and is always
                    // 0 when the whole list fits. For example, a 160 pixel high screen allows
                    // scrolling up to -14.
                    if (this.velocityY <= 0 && GameScreen.screenHeight <= icons.length * 24 + 6) {
                        if (this.velocityY < GameScreen.screenHeight - (icons.length * 24 + 6)) {
                            this.velocityY = GameScreen.screenHeight - (icons.length * 24 + 6);
                        }
                    } else {
                        this.velocityY = 0;
                    }
                    for (int i = 0; i < icons.length; i++) {
                        int clipX = graphics.getClipX();
                        int clipY = graphics.getClipY();
                        int clipHeight = graphics.getClipHeight();
                        int clipWidth = graphics.getClipWidth();
                        // Clip to one 24×24 cell and shift the player image so that frame icons[i],
                        // at its column and row of the image, falls in that cell. The clip is
                        // restored after each icon.
                        graphics.clipRect(2, this.velocityY + 6 + i * 24, 24, 24);
                        graphics.drawImage(this.playerImage, 2 - icons[i] % columns * 24, this.velocityY + 6 + i * 24 - icons[i] / columns * 24, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                    }
                    // Each label names an action and the keys that trigger it. The text rows line
                    // up 10 pixels below the top of each 24 pixel icon cell.
                    TextRenderer.drawText(graphics, new StringBuffer().append(Strings.get(15)).append(" - 1, 2, 3").toString(), 32, this.velocityY + 16);
                    TextRenderer.drawText(graphics, new StringBuffer().append(Strings.get(16)).append(" - 4, 6").toString(), 32, 24 + this.velocityY + 16);
                    TextRenderer.drawText(graphics, new StringBuffer().append(Strings.get(17)).append(" - 8").toString(), 32, 48 + this.velocityY + 16);
                    TextRenderer.drawText(graphics, new StringBuffer().append(Strings.get(18)).append(" - 5").toString(), 32, 72 + this.velocityY + 16);
                    TextRenderer.drawText(graphics, new StringBuffer().append(Strings.get(19)).append(" - 5").toString(), 32, 96 + this.velocityY + 16);
                    TextRenderer.drawText(graphics, new StringBuffer().append(Strings.get(21)).append(" - 7").toString(), 32, 120 + this.velocityY + 16);
                    TextRenderer.drawText(graphics, new StringBuffer().append(Strings.get(22)).append(" - 9").toString(), 32, 144 + this.velocityY + 16);
                    // scroll arrows
                    graphics.setColor(233, 47, 0);
                    int arrowX = GameScreen.screenWidth - 10;
                    int arrowY = GameScreen.screenHeight - 8;
                    graphics.drawLine(arrowX, arrowY, arrowX + 5, arrowY);
                    graphics.drawLine(arrowX + 1, arrowY + 1, arrowX + 4, arrowY + 1);
                    graphics.drawLine(arrowX + 2, arrowY + 2, arrowX + 3, arrowY + 2);
                    int upArrowX = GameScreen.screenWidth - 10;
                    graphics.drawLine(upArrowX + 2, 8, upArrowX + 3, 8);
                    graphics.drawLine(upArrowX + 1, 9, upArrowX + 4, 9);
                    graphics.drawLine(upArrowX, 10, upArrowX + 5, 10);
                    if (this.wasFirePressed()) {
                        this.state = 11;
                        // The offset is shared with the play physics, so it is cleared on leaving.
                        this.velocityY = 0;
                    }
                    break;
            }
            case 13: {
                    n = 15 + (GameScreen.screenOffset >> 2);
                    graphics.setColor(4460816);
                    graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                    TextRenderer.drawText(graphics, new StringBuffer().append("- ").append(Strings.get(28)).toString(), 1, n);
                    // The 1000 in this line is the same step at which the stage-clear tally awards
                    // an extra life.
                    TextRenderer.drawText(graphics, new StringBuffer().append("- ").append(Strings.get(30)).append(1000).append(Strings.get(31)).toString(), 1, n + 30);
                    TextRenderer.drawText(graphics, new StringBuffer().append("- ").append(Strings.get(32)).toString(), 1, n + 60);
                    // The fourth line is shown only when the screen is taller than 133 pixels.
                    if (GameScreen.screenOffset > 5) {
                        TextRenderer.drawText(graphics, new StringBuffer().append("- ").append(Strings.get(33)).toString(), 1, n + 90);
                    }
                    if (this.wasFirePressed()) {
                        this.state = 11;
                    }
                    break;
            }
            case 14: {
		            // Score rows are 10 pixels apart, starting at 26 plus three quarters of the
		            // offset. For example, an offset of 32 starts at 50.
		            int n16 = 26 + (GameScreen.screenOffset >> 1) + (GameScreen.screenOffset >> 2);
		            graphics.setColor(4460816);
		            graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		            graphics.setColor(233, 47, 0);
		            int n18 = this.highScores.names.length;
		            TextRenderer.setUseSmallFont(true);
		            if (GameScreen.screenOffset > 5) {
		                graphics.drawLine(0, 13, GameScreen.screenWidth, 13);
		            }
		            String string = "TOP 10";
		            TextRenderer.drawText(graphics, string, TextRenderer.centerOffset(string), 7 + (GameScreen.screenOffset >> 1));
		            graphics.drawLine(0, 20 + (GameScreen.screenOffset >> 1), GameScreen.screenWidth, 20 + (GameScreen.screenOffset >> 1));
		            int n19 = 0;
		            while (n19 < n18) {
		                // The rank is drawn at x 0, the name at 32 and the score at 88, with a
		                // short divider line at 70.
		                TextRenderer.drawText(graphics, new StringBuffer().append(n19 + 1).append(". ").toString(), 0, 10 * n19 + n16);
		                TextRenderer.drawText(graphics, this.highScores.names[n19], 32, 10 * n19 + n16);
		                graphics.drawLine(70, 10 * n19 + n16, 70, 10 * n19 + n16 + 4);
		                TextRenderer.drawText(graphics, new StringBuffer().append(this.highScores.scores[n19]).append("").toString(), 88, 10 * n19 + n16);
		                ++n19;
		            }
		            TextRenderer.setUseSmallFont(false);
		            if (this.wasFirePressed()) {
		                // Fire returns to the main menu with the cursor shown again on the first
		                // row.
		                this.menuCursor.setVisible(true);
		                this.menuCursor.setPosition(15, 10 + (GameScreen.screenOffset >> 1));
		                this.state = 2;
		            }
		            break;
            }
            case 15: {
                if (this.wasFirePressed()) {
                    this.state = 9;
                    break;
                }
                // Once the flashes are done, one frame paints dark and sets up 80 as a counter.
                // Then the logo stays for 81 frames, as the counter runs from 80 down to 0, before
                // the loading screen.
                if (this.flashDone == 1) {
                    if (this.heightAnim == 0) {
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
                        graphics.drawImage(this.logo, 14, 44 + (GameScreen.screenOffset >> 1), Graphics.TOP | Graphics.LEFT);
                        if (this.widthAnim-- == 0)
                        { 
                            this.state = 9;
                        }
                      
                    } else {
                        this.heightAnim = 0;
                        this.widthAnim = 80;
                        graphics.setColor(35, 31, 32);
                        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
                    }
                    break;
                }
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
                graphics.setColor(238, 32, 39);
                // The rectangle moves 2 pixels right and down and shrinks by 4 per frame. It stops
                // at x 83, after 42 frames, and its size never goes below 7 by 5.
                this.xAnim = this.xAnim + 2;
                this.yAnim = this.yAnim + 2;
                this.widthAnim = this.widthAnim - 4;
                this.heightAnim = this.heightAnim - 4;
                if (this.xAnim > 83) {
                    this.xAnim = 83;
                }
                if (this.yAnim > 44 + (GameScreen.screenOffset >> 1)) {
                    this.yAnim = 44 + (GameScreen.screenOffset >> 1);
                }
                if (this.widthAnim < 7) {
                    this.widthAnim = 7;
                }
                if (this.heightAnim < 5) {
                    this.heightAnim = 5;
                }
                graphics.fillRect(this.xAnim, this.yAnim, this.widthAnim, this.heightAnim);
                if (this.xAnim != 83) break;
                if (this.flashStep == 0) {
                    this.flashStep = 1;
                    break;
                }
                if (this.flashStep >= 4) break;
                graphics.setColor(255, 255, 255);
                graphics.drawLine(83, 44 + (GameScreen.screenOffset >> 1), 83, 44 + (GameScreen.screenOffset >> 1) + this.flashStep);
                graphics.drawLine(89, 46 + (GameScreen.screenOffset >> 1), 89, 46 + (GameScreen.screenOffset >> 1) + this.flashStep);
                if (this.flashStep++ != 3) break;
                this.flashDone = 1;
                break;
            }
            case 16: {
		            graphics.setColor(4460816);
		            graphics.fillRect(0, 0, screenWidth, screenHeight);
		            char[] cArray = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
		            boolean bl = false;
		            int n10 = 0;
		            // Finds the first table position whose score is lower than this score. `bl` is
		            // true only if one exists, and `n10` is the position where the name will be
		            // inserted.
		            while (!bl) {
		                if (n10 >= this.highScores.scores.length) break;
		                if (this.score > this.highScores.scores[n10]) {
		                    bl = true;
		                    continue;
		                }
		                ++n10;
		            }
		            TextRenderer.setUseSmallFont(true);
		            String text = "GAME OVER !";
		            TextRenderer.drawText(graphics, text, TextRenderer.centerOffset(text), 9 + (screenOffset >> 1));
		            TextRenderer.drawText(graphics, new StringBuffer().append("SCORE ").append(this.score).toString(), 8, 34 + (GameScreen.screenOffset >> 1));
		            TextRenderer.setUseSmallFont(false);
		            if (bl) {
		                TextRenderer.drawText(graphics, Strings.get(25), TextRenderer.centerOffset(Strings.get(25)), 78 + (screenOffset >> 1));
		                // The letter changes on every frame the key is held, not once per press.
		                // It wraps from Z to A and from A to Z.
		                if (this.upHeld || this.rightHeld) {
		                    this.nameCharIndex = this.nameCharIndex + 1;
		                    if (this.nameCharIndex >= cArray.length) {
		                        this.nameCharIndex = 0;
		                    }
		                } else if (this.downHeld || this.leftHeld) {
		                	this.nameCharIndex = this.nameCharIndex - 1;
		                    if (this.nameCharIndex < 0) {
		                        this.nameCharIndex = cArray.length - 1;
		                    }
		                }
		               
		                // The three letters are drawn 10 pixels apart. The slot being edited shows
		                // the candidate letter, and the other two show the stored name.
		                int n13 = TextRenderer.centerOffset(this.playerName);
		                n = 102 + (screenOffset >> 1);
                        switch (this.nameSlot) 
                        {
						case 0:
							TextRenderer.drawText(graphics, new StringBuffer().append(String.valueOf(cArray[this.nameCharIndex]))
									.append("").toString(), n13, n);
							TextRenderer.drawText(graphics, new StringBuffer().append(String.valueOf(this.playerName.charAt(1)))
									.append("").toString(), n13 + 10, n);
							TextRenderer.drawText(graphics, new StringBuffer().append(String.valueOf(this.playerName.charAt(2)))
									.append("").toString(), n13 + 20, n);
							break;
						case 1:
							TextRenderer.drawText(graphics, new StringBuffer().append(String.valueOf(this.playerName.charAt(0)))
									.append("").toString(), n13, n);
							TextRenderer.drawText(graphics, new StringBuffer().append(String.valueOf(cArray[this.nameCharIndex]))
									.append("").toString(), n13 + 10, n);
							TextRenderer.drawText(graphics, new StringBuffer().append(String.valueOf(this.playerName.charAt(2)))
									.append("").toString(), n13 + 20, n);
							break;
						case 2:
							TextRenderer.drawText(graphics, new StringBuffer().append(String.valueOf(this.playerName.charAt(0)))
									.append("").toString(), n13, n);
							TextRenderer.drawText(graphics, new StringBuffer().append(String.valueOf(this.playerName.charAt(1)))
									.append("").toString(), n13 + 10, n);
							TextRenderer.drawText(graphics, new StringBuffer().append(String.valueOf(cArray[this.nameCharIndex]))
									.append("").toString(), n13 + 20, n);
							break;
						case 3:
							TextRenderer.drawText(graphics, new StringBuffer().append(String.valueOf(this.playerName.charAt(0)))
									.append("").toString(), n13, n);
							TextRenderer.drawText(graphics, new StringBuffer().append(String.valueOf(this.playerName.charAt(1)))
									.append("").toString(), n13 + 10, n);
							TextRenderer.drawText(graphics, new StringBuffer().append(String.valueOf(this.playerName.charAt(2)))
									.append("").toString(), n13 + 20, n);
							break;
						}
		            } 
                    else 
                    {
				            TextRenderer.drawText(graphics, Strings.get(26), TextRenderer.centerOffset(Strings.get(26)), 68 + (screenOffset >> 1));
				            // A score that does not qualify needs no name, so the first fire saves
				            // at once.
				            this.nameSlot = 3;
		            }
	                if (this.wasFirePressed()) {
	                    // With all three letters set, fire inserts the name if the score
	                    // qualifies. It then resets the saved progress to the start values,
	                    // keeping the unlock count, and shows the table.
	                    if (this.nameSlot > 2) {
	                        if (bl) {
	                            this.highScores.insert(this.playerName, this.score, n10);
	                        }
	                        this.config.updateSettings(GameSettings.startStage, GameSettings.startLives, GameSettings.startAmmo, GameSettings.startEnergy, GameSettings.startScore, this.config.getUnlockedWorlds());
	                        this.state = 14;
	                    } 
	                    else 
	                    {
	                        // Otherwise the candidate letter is written into the current slot of
	                        // the three letter name. For example, choosing C in slot 1 turns "AAA"
	                        // into "ACA".
	                        switch (this.nameSlot) 
	                        {
							case 0:
								this.playerName = new StringBuffer().append(String.valueOf(cArray[this.nameCharIndex]))
										.append(String.valueOf(this.playerName.charAt(1))).append(String.valueOf(this.playerName.charAt(2)))
										.toString();
								break;
							case 1:
								this.playerName = new StringBuffer().append(String.valueOf(this.playerName.charAt(0)))
										.append(String.valueOf(cArray[this.nameCharIndex])).append(String.valueOf(this.playerName.charAt(2)))
										.toString();
								break;
							case 2:
								this.playerName = new StringBuffer().append(String.valueOf(this.playerName.charAt(0)))
										.append(String.valueOf(this.playerName.charAt(1))).append(String.valueOf(cArray[this.nameCharIndex]))
										.toString();
								break;
							}
	                        this.nameCharIndex = 0;
	                    }
	                    this.nameSlot++;
	                }
		            break;
            }
            case 17: {
		            graphics.setColor(4460816);
		            graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		            if (this.endingImage == null) {
		                this.endingImage = CalraRel.createImage("/ttf.o", "j");
		            }
		            // The ending image is loaded on first use and dropped when fire moves on to
		            // name entry.
		            graphics.drawImage(this.endingImage, 38, 45 + (GameScreen.screenOffset >> 1), Graphics.TOP | Graphics.LEFT);
		            TextRenderer.setUseSmallFont(true);
		            TextRenderer.drawText(graphics, Strings.get(27), 0, 5 + (GameScreen.screenOffset >> 1));
		            TextRenderer.setUseSmallFont(false);
		            TextRenderer.drawText(graphics, Strings.get(37), TextRenderer.centerOffset(Strings.get(37)), 30 + (GameScreen.screenOffset >> 1));
		            TextRenderer.drawText(graphics, Strings.get(38), TextRenderer.centerOffset(Strings.get(38)), 115 + (GameScreen.screenOffset >> 1));
		            if (this.wasFirePressed()) {
		                this.endingImage = null;
		                this.state = 16;
		            }
		            break;
            }
    	}
                    
		// On the frame after a skip was decided, `TextRenderer.disabled` is still set, so this
		// frame is drawn into the buffer but not flushed.
		if (!TextRenderer.disabled) {
            this.flush();
        }
        // After each frame, decide whether the next frame may skip flush(). States 15, 9, 6, 5, 4
        // and 7 always flush because they animate or change without input. Every other state stops
        // pushing the buffer once no key is held, since its picture cannot change until a key
        // arrives.
        if (!this.fireHeld && !this.downHeld && !this.upHeld && !this.leftHeld && !this.rightHeld && this.lastState != 15 && this.lastState != 9 && this.lastState != 6 && this.lastState != 4 && this.lastState != 5 && this.lastState != 7) {
        	TextRenderer.disabled = true;
            return;
        }
        TextRenderer.disabled = false;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    /**
     * Drops the level map, its layer, the background and the shared layer stack. Play cannot
     * resume until `initLevel` builds them again, which is why the title screen calls this.
     */
    private void releaseImages() {
        layers = null;
        background = null;
        level = null;
        tileMap = null;
    }
   
    /**
     * Command events are passed to `CalraRel.previewCommandAction`.
     */
    public final void commandAction(Command command, Displayable displayable) 
    { 
    	if (!CalraRel.previewCommandAction(this, command, displayable)) 
    	{
    	}  	
    }
    /**
     * handleHit receives the result of player.hit: -1 is a death, which starts state 5 and takes
     * a life, and 1 is a survived hit. Other values are ignored.
     */
    private void handleHit(int result) 
    {
        switch (result) {
            case -1: {
                // The death takes effect on the next frame; the rest of this `updateGame` call
                // still runs. Lives can reach -1 here, which state 5 treats as game over.
                this.state = 5;
                this.player.lives--;
                this.player.dying = true;
                return;
            }
            case 1: 
            {
                // A survived hit shows the hit marker on the player and redraws the HUD for the
                // new energy.
                this.hitMarker.setPosition(this.player.getX(), this.player.getY());
                this.hitMarker.setVisible(true);
                this.hudDirty = true;
            	break;
            }
            
        }
    }
    public void keyPressed(int keyCode) 
    {
        // Key events go through `CalraRel.globalKeyPressed`. The held flags themselves are set in
        // `__keyPressed`.
        CalraRel.globalKeyPressed(this, keyCode);
    }
    public void keyReleased(int keyCode) 
    {
        CalraRel.globalKeyReleased(this, keyCode);
    }
    /**
     * Builds a level in six steps, one per call. State 6 calls it once per frame and stops when
     * `initStep` becomes 0. The first step needs `config` and `player`, so `loadResources` must
     * have finished. Steps 3 and 6 must both run before play, because play paints `layers`, which
     * step 3 creates and step 6 completes with the map.
     */
    private void initLevel() {
        try {
    	switch(this.initStep) {
    	
        case 1:
        	{
		        // Clears everything one stage or one game can leave behind: camera, speeds, popup,
		        // counters, name entry state and the fire latch.
		        this.scrollX = 0;
		        this.scrollY = 0;
		        this.velocityX = 0;
		        this.stepX = 0;
		        this.velocityY = 0;
		        this.effectType = 0;
		        this.effectX = 0;
		        this.effectY = 0;
		        this.effectTimer = 0;
		        this.coinCount = 0;
		        this.rewardCount = 0;
		        this.nameCharIndex = 0;
		        this.nameSlot = 0;
		        this.playerName = "AAA";
		        this.scoreTallied = false;
		        this.hudDirty = true;
		        this.fireLatched = false;
		        this.menuMoved = false;
		        this.releaseImages();
		        // The saved values are stage, lives, ammo, energy, score and unlocked worlds, the
		        // order of every updateSettings call.
		        this.player.lives = this.config.getLives();
		        this.player.ammo = this.config.getAmmo();
		        this.player.energy = this.config.getEnergy();
		        this.score = this.config.getScore();
		        this.stageIndex = (byte)this.config.getStage();
		        this.worldType = TileMap.getWorld(this.stageIndex);
		        this.initStep++;
		        break;
        	}
        case 2:
            {
		        // Snow is possible only in world 2 and rain only in world 3, each with a 50%
		        // chance per level.
		        this.snowActive = this.worldType == 2 && Math.abs(this.random.nextInt()) % 2 == 0;
		        this.rainActive = this.worldType == 3 && Math.abs(this.random.nextInt()) % 2 == 0;
		        if (this.snowActive) {
		            for (int i = 0; i < this.snowX.length; ++i) {
		                // Flakes are spaced 8 pixels apart and drops 16 pixels apart across the
		                // screen, each starting at a random height.
		                this.snowX[i] = i * 8;
		                this.snowY[i] = Math.abs(this.random.nextInt()) % GameScreen.screenHeight;
		            }
		        }
		        if (this.rainActive) {
		            int i = 0;
		            while (i < this.rainX.length) {
		                this.rainX[i] = i * 16;
		                this.rainY[i] = Math.abs(this.random.nextInt()) % GameScreen.screenHeight;
		                ++i;
		            }
		        }
		        this.player.setFrame(0);
		        // The player always starts at screen position 24, 32 with the camera at 0, 0.
		        this.player.setPosition(24, 32);
		        this.player.hasKey = false;
		        // The object that served as the menu cursor is hidden, so play starts with nothing
		        // thrown.
		        this.menuCursor.setVisible(false);
		        this.background = CalraRel.createImage(new StringBuffer().append("/bg").append(this.worldType).append(".o").toString(), "j");
		        this.initStep++;
		        break;
            }
        case 3:
            {
		        layers = new LayerManager();
		        // `LayerManager` draws the first appended layer on top. The hit marker is
		        // therefore above the player, the player above the thrown object, and the map,
		        // appended in step 6, is at the bottom.
		        layers.append(this.hitMarker);
		        layers.append(this.player);
		        layers.append(this.menuCursor);
		        this.initStep++;
		        break;
            }
        case 4:
            {
		        ActorFactory.loadImages(this.worldType);
		        this.initStep++;
		        break;
            }
        case 5:
            {
		        this.level = new TileMap(this.stageIndex);
		        this.tileMap = this.level.getLayer();
		        this.initStep++;
		        break;
            }
        case 6:
            {
		        // Camera limits are the map size in pixels minus 6 columns, and minus `rowCount -
		        // 1` rows, both converted by `cellToPixel`.
		        this.maxScrollX = this.level.cellToPixel(this.level.mapWidth) - this.level.cellToPixel(6);
		        this.maxScrollY = this.level.cellToPixel(this.level.mapHeight) - this.level.cellToPixel(TileMap.rowCount - 1);
		        layers.append(this.tileMap);
		        // 0 tells state 6 that the level is ready.
		        this.initStep = 0;
		        break;
            }
    	}
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The camera scrolls instead of the sprite when the player's centre has reached the screen
     * centre, with the step allowed for, and there is room left to scroll. For example, with a
     * centre of 64 and a step of 3 to the right, the player's centre must be at least 61 and
     * `scrollX` below `maxScrollX` minus 3. Otherwise `updateGame` moves the sprite.
     */
    private boolean canScrollX() {
        if (this.stepX > 0) {
            if (this.player.centerX() >= this.centerX - this.stepX && this.scrollX < this.maxScrollX - this.stepX) {
                return true;
            }
        } else if (this.stepX < 0 && this.player.centerX() <= this.centerX - this.stepX && this.scrollX > -this.stepX) {
            return true;
        }
        return false;
    }

    /**
     * Same test as `canScrollX`, for vertical speed against `centerY` and `maxScrollY`.
     */
    private boolean canScrollY() {
        if (this.velocityY > 0) {
            if (this.scrollY < this.maxScrollY - this.velocityY && this.player.centerY() >= this.centerY - this.velocityY) {
                return true;
            }
        } else if (this.velocityY < 0 && this.scrollY > -this.velocityY && this.player.centerY() <= this.centerY - this.velocityY) {
            return true;
        }
        return false;
    }
    /**
     * Loads one resource group per call for the bar in state 9. Later steps depend on earlier
     * ones: the text renderer needs the screen width from step 0, and the player sprite needs the
     * player image from step 2.
     */
    private void loadResources() {
        try {
    	switch(this.loadStep)
    	{
    	
        	case 0: {
		            // The screen size is read here and fixes the centre and the snow and rain
		            // array sizes for the rest of the run.
		            GameScreen.screenWidth = this.getWidth();
		            GameScreen.screenHeight = this.getHeight();
		            this.centerX = GameScreen.screenWidth >> 1;
		            this.centerY = GameScreen.screenHeight >> 1;
		            snowCount = GameScreen.screenWidth / 8;
		            this.snowX = new int[snowCount];
		            this.snowY = new int[snowCount];
		            rainCount = GameScreen.screenWidth / 16;
		            this.rainX = new int[rainCount];
		            this.rainY = new int[rainCount];
		            this.random = new Random();
		            ++this.loadStep;
		            break;
        	}
        	case 1: 
        	{
        		// Step 1 only advances the counter.
        		++this.loadStep;
        		break;
        	}
        	case 2:
            {
		        // The splash logo is needed only by state 15, which is over before this step runs.
		        this.logo = null;
		        this.playerImage = CalraRel.createImage("/hs.o", "j");
		        this.hudFrame = CalraRel.createImage("/br.o", "j");
		        this.counterIcons = CalraRel.createImage("/nb.o", "j");
		        this.keyIcon = CalraRel.createImage("/ky.o", "j");
		        this.popupImage = CalraRel.createImage("/pt.o", "j");
		        ++this.loadStep;
		        break;
            }
        
        case 3:
            { 
		        new Strings();
		        TextRenderer.load(GameScreen.screenWidth);
		        // Settings and high scores are loaded here, so any screen that reads `config` or
		        // `highScores` must come after the loading screen.
		        this.config = new GameSettings("cfg_hq24");
		        this.config.loadSettings();
		        this.highScores = new HighScores("his_hq24");
		        this.highScores.load();
		        ++this.loadStep;
		        break;
            }
        
        case 4:
            {
		        this.hitMarker = new Sprite(CalraRel.createImage("/ip.o", "j"));
		        this.hitMarker.setVisible(false);
		        // The shared menu cursor and thrown object, with 10 by 10 frames. The player
		        // sprite uses 24 by 24 frames from the image loaded in step 2.
		        this.menuCursor = new Enemy(CalraRel.createImage("/sh.o", "j"), 10, 10, 0);
		        this.player = new Platform(this.playerImage, 24, 24);
		        ++this.loadStep;
		        break;
            }
    	}                    
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    /**
     * Reports a fire press once. It returns true on the first call while fire is held and false
     * after that until fire is released.
     */
    private boolean wasFirePressed() throws Exception {
        if (!this.fireLatched && this.fireHeld) {
            this.fireLatched = true;
            return true;
        }
        return false;
    }
    private void paintWorld(Graphics graphics) 
    {
        // Play is drawn 16 pixels down. The 16 pixel strip above is left alone, so the HUD drawn
        // there stays in the buffer between frames.
        graphics.drawImage(this.background, 0, 16, Graphics.TOP | Graphics.LEFT);
        layers.paint(graphics, 0, 16);
        if (this.snowActive) {
            graphics.setColor(204, 204, 204);
            // Flakes fall 4 pixels per frame, plus the player's upward speed while rising. For
            // example, a fresh jump at -11 moves them 15 pixels, so the snow seems to rush past.
            int n = 4;
            if (this.player.isAirborne() && this.velocityY < 0) {
                n = 4 - this.velocityY;
            }
            int n2 = 0;
            while (n2 < GameScreen.snowCount) {
                this.snowY[n2] = this.snowY[n2] + n;
                // A flake below the screen height starts again at the top.
                if (this.snowY[n2] > GameScreen.screenHeight) {
                    this.snowY[n2] = 0;
                }
                int n3 = this.snowX[n2];
                int n4 = this.snowY[n2] + 16;
                graphics.drawLine(n3, n4, n3, n4 + 6);
                ++n2;
            }
        } else if (this.rainActive) {
            graphics.setColor(255, 255, 255);
            int n = 0;
            while (n < GameScreen.rainCount) {
                // Rain dots fall 1 pixel per frame and wrap the same way.
                ++this.rainY[n];
                if (this.rainY[n] > GameScreen.screenHeight) {
                    this.rainY[n] = 0;
                }
                graphics.fillRect(this.rainX[n], this.rainY[n] + 16 + 1, 2, 2);
                ++n;
            }
        }
        if (this.hudDirty) {
            graphics.drawImage(this.hudFrame, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.hudTint = 0;
            if (this.runHeld) {
                this.hudTint = 100;
            }
            graphics.setColor(255, this.hudTint, 0);
            // The bar is as many pixels wide as the energy value, starting at x 21.
            graphics.fillRect(21, 4, this.player.energy, 7);
            int n5 = graphics.getClipX();
            int n6 = graphics.getClipY();
            int n7 = graphics.getClipHeight();
            int n8 = graphics.getClipWidth();
            graphics.clipRect(82, 5, 8, 8);
            // The strip is shifted left 8 pixels per count so that cell n falls under the clip.
            // For example, ammo 5 shifts it by 40. The clip is restored after each counter.
            graphics.drawImage(this.counterIcons, 82 - (this.player.ammo << 3), 5, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(n5, n6, n8, n7);
            graphics.clipRect(103, 5, 8, 8);
            graphics.drawImage(this.counterIcons, 103 - (this.player.lives << 3), 5, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(n5, n6, n8, n7);
            if (this.player.hasKey) {
                graphics.drawImage(this.keyIcon, 115, 2, Graphics.TOP | Graphics.LEFT);
            }
            this.hudDirty = false;
        }
        if (this.effectType != 0) {
            int n = 0;
            // 30 selects the second 10 pixel cell of the popup image; any other amount selects the
            // first.
            if (this.effectType == 30) {
                n = 10;
            }
            this.effectY = this.effectY - 2;
            this.effectTimer = this.effectTimer - 1;
            int n5 = graphics.getClipX();
            int n6 = graphics.getClipY();
            int n7 = graphics.getClipHeight();
            int n8 = graphics.getClipWidth();
            graphics.clipRect(this.effectX, this.effectY, 10, 10);
            graphics.drawImage(this.popupImage, this.effectX - n, this.effectY, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(n5, n6, n8, n7);
            // After 12 frames the popup stops being drawn.
            if (this.effectTimer == 0) {
                this.effectType = 0;
            }
        }
    }
    /**
     * Frame loop. It runs until `stopThread` replaces or clears `gameThread`, or until the wait is
     * interrupted. Each pass either plays a frame or draws a screen, then pads the frame to at
     * least 50 ms.
     */
    public final void run() {
        long l = 0;
        long l2 = 0;
        // All drawing goes into this buffer; nothing appears until `flush` is called.
        Graphics g = this.getBufferGraphics();
        Thread thread = Thread.currentThread();
        try
        {
	        while (thread == this.gameThread) 
	        {
	            l = System.currentTimeMillis();
	            if (this.state == 0) 
	            {
	                this.updateGame();
	                this.paintWorld(g);
	                // Play flushes every frame and does not use the skip rule of `paintState`.
	                this.flush();
	            }
	            else 
	            {
	                try {
	                    this.paintState(g);
	                }
	                catch (Exception exception) {
	                    // Exceptions from a screen frame are printed and the loop continues with
	                    // the next frame.
	                    CalraRel.out.println("Error : " + exception);
	                }
	            }
	            // For example, a frame that took 20 ms waits 30 more. A frame that took 50 ms or
	            // more only yields.
	            if ((l2 = System.currentTimeMillis() - l) < 50) 
	            {
                  	// `wait` needs this object's monitor, so it is called inside a block
                  	// synchronized on `this`.
                  	synchronized (this) {
                        this.wait(50 - l2);
                	}
	            } 
	            else {
	                Thread.yield();
	            }
	        }
        }
        catch(InterruptedException exception) 
        {
        	return;
        }
    }
    /**
     * Score modulo 1000, found by repeated subtraction. For example, 2350 gives 350.
     */
    private int getScoreUnits() {
        int n = this.score;
        while (n >= 1000) {
            n -= 1000;
        }
        return n;
    }
    /**
     * Soft keys toggle pause. The left one pauses or resumes, and the right one from pause goes to
     * the title. fireHeld is cleared so the key is not also read as fire.
     */
    private void pressSoftKey( boolean left, boolean right) {
        if (!left && !right) {
            return;
        }
        this.fireHeld = false;
        if (left) {
            if (this.state == 7) {
                this.state = 0;
                
                return;
            }
            if (this.state == 0) {
                this.state = 7;
            }
            return;
        }
        if (right) {
            if (this.state == 7) {
                this.state = 1;
                return;
            }
            // From play, the right soft key also pauses.
            if (this.state == 0) {
                this.state = 7;
            }
        }
    }
    /**
     * Each call starts a new thread. An older loop ends on its next check, because it is no longer
     * the current `gameThread`.
     */
    public final void startThread() {
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }
    public final void stopThread() {
        // The loop sees the change at its next check and returns, so the current frame still
        // finishes.
        this.gameThread = null;
    }
    /**
     * One play frame: vertical physics, input, movement by camera or sprite, the thrown object,
     * then the moving blocks and actors. The order matters. Ground and ceiling tests must adjust
     * `velocityY` before it is applied, and `scrollTo` must run before `updateBlocks` and
     * `updateActors`.
     */
    private void updateGame() 
    {
        // Ground is tested at the position the player would reach with this frame's vertical
        // speed.
        this.player.onGround = this.hasGroundBelow(this.player.getY() + this.velocityY);
        this.hitMarker.setVisible(false);
        if (this.player.onGround) 
        {
            // When the feet would sink into a row, the speed is cut by the overlap so that they
            // land exactly on the boundary. For example, feet 3 pixels into a row reduce
            // `velocityY` by 3.
            this.velocityY = this.velocityY + -this.wrapTileRow(this.player.getY() + this.velocityY + 24);
        } 
        else 
        {
            // Gravity adds 1 per frame, and falling is capped at 4 pixels per frame.
            ++this.velocityY;
            if (this.velocityY > 4) {
                  this.velocityY = 4;
            }
        }
        if (this.velocityY < 0 && this.hasCeilingAbove(this.player.getY() + this.velocityY)) {
                // The head stops at the top of its current row: the speed becomes minus the head's
                // offset in that row. For example, an offset of 5 gives -5.
                this.velocityY = -this.wrapTileRow(this.player.getY());
        }
        if (this.player.controllable) {
            this.updateKeyTimers();
            // Fire starts an attack only on a new press, and only if `canAttack` allows it.
            // Steering is skipped on that frame.
            if (!this.fireLatched && this.fireHeld) {
                this.fireLatched = true;
                this.player.attacking = this.player.canAttack();
                
            } 
            else 
            {
                this.player.attacking = false;
                // jumpLeftHeld (key 1) pushes left like leftHeld, and jumpRightHeld (key 3) pushes
                // right like rightHeld. Speed changes by 1 per frame up to maxSpeed, and with no
                // direction it decays by 1 toward 0.
                if (!this.jumpLeftHeld && !this.leftHeld) {
                    if (!this.jumpRightHeld && !this.rightHeld) {
                        if (this.velocityX > 0) {
                            --this.velocityX;
                        } else if (this.velocityX < 0) {
                            ++this.velocityX;
                        }
                    } else if (this.velocityX < this.player.maxSpeed) {
                        ++this.velocityX;
                    }
                } else if (this.velocityX > -this.player.maxSpeed) {
                    --this.velocityX;
                }
            }
            // Running from key 9 ends as soon as the player is airborne. maxSpeed returns to 3 and
            // the HUD bar loses its tint.
            if (this.runHeld && !this.player.onGround) {
                this.player.maxSpeed = 3;
                this.runHeld = false;
                this.hudDirty = true;
            }
            if (this.downHeld) {
                this.player.crouching = true;
            } 
            else if (!this.jumpLeftHeld && !this.jumpRightHeld && !this.upHeld) 
            {
                if (this.throwHeld) {
                    // A throw needs ammo and no object already in flight. On the ground it
                    // launches the object from 7 pixels below the sprite top; in the air the key
                    // attacks instead. Ammo is taken later, when `handleEvent` reports the throw.
                    if (!this.menuCursor.isVisible() && this.player.ammo != 0) {
                        if (this.player.onGround) {
                            this.player.throwing = true;
                            this.menuCursor.launchBackward(this.player.facingRight, this.player.getX(), this.player.getY() + 7, this.scrollX, this.scrollY);
                        } else {
                            this.player.attacking = true;
                        }
                    }
                } 
                else {
                    this.player.throwing = false;
                    this.player.crouching = false;
                    this.player.jumping = false;
                }
            } else {
                // Keys 1 and 3, or up, start a jump. The jump speed is applied in the ground
                // branch below.
                this.player.jumping = true;
            }
        } 
        else if (this.velocityX > 0) {
            --this.velocityX;
        } else if (this.velocityX < 0) {
            ++this.velocityX;
        }
        if (this.velocityY != 0) 
        {
            // Vertical movement goes to the camera when it can scroll, and otherwise moves the
            // sprite.
            if (this.canScrollY()) {
                this.scrollY += this.velocityY;
            } 
            else {
            	this.player.move(0, this.velocityY);
            }
        }
        if (this.player.onGround) 
        {
            this.velocityX = this.player.groundMove(this.velocityX, this.velocityY);
            this.stepX = this.velocityX + this.player.platformDx;
            // The probe point is in world coordinates at the top of the sprite, at x+20 when
            // moving right, x+4 when moving left, and x when standing still.
            int n3 = this.player.getX() + this.stepX + this.scrollX;
            int n4 = this.player.getY() + this.velocityY + this.scrollY;
            if (this.stepX > 0) {
                n3 += 20;
            } else if (this.stepX < 0) {
                n3 += 4;
            }
            // A blocking tile stops horizontal motion. `triggerTile` also applies the touched
            // tile's effect here.
            if (this.triggerTile(n3, n4)) {
                this.velocityX = 0;
            } else if (this.canScrollX()) {
                this.scrollX += this.stepX;
            } else {
            	this.player.move(this.stepX, 0);
            }
            if (this.player.jumping) {
			     // Set after this frame's vertical move, so the jump begins on the next frame.
			     this.velocityY = -11;
            }
        } else {
        	
			// In the air, tiles act at the sprite's centre, 12 pixels in from the top left. The
			// result is not used; walls are checked below with `isSolidAt` at the top and 24
			// pixels lower.
			this.triggerTile(this.player.getX() + this.velocityX + 12 + this.scrollX, this.player.getY() + this.velocityY + 12 + this.scrollY);
			
            this.velocityX = this.player.airMove(this.velocityX, this.velocityY);
            this.stepX = this.velocityX + this.player.platformDx;
            int n3 = this.player.getX() + this.stepX + this.scrollX;
            int n4 = this.player.getY() + this.velocityY + this.scrollY;
            if (this.stepX > 0) {
                n3 += 20;
            } else if (this.stepX < 0) {
                n3 += 4;
            }
            if (this.isSolidAt(n3, n4) || this.isSolidAt(n3, n4 + 24)) {
                this.velocityX = 0;
            } 
            else if (this.canScrollX()) {
                this.scrollX += this.stepX;
            } 
            else {
            	this.player.move(this.stepX, 0);
            }
        }
        if (this.menuCursor.isVisible()) 
        {
            this.menuCursor.moveTo(this.scrollX, this.scrollY);
            this.menuCursor.advance(this.isSolidAt(this.menuCursor.worldX, this.menuCursor.worldY));
        } 
        else if (this.menuCursor.launched && this.menuCursor.handleEvent(this.player.getFrame())) {
            this.player.ammo--;
            this.hudDirty = true;
        }
        // The level must be scrolled before updateBlocks and updateActors so that their moveTo
        // calls use this frame's camera.
        this.level.scrollTo(this.scrollX, this.scrollY);
        this.updateBlocks();
        this.updateActors();
    }
    /**
     * Turns a left or right release followed by up into a diagonal jump flag. Calls are counted
     * from the release, and up held before the tenth call sets the jump flag for the released
     * direction. Any call while up is not held clears the flags and the count. The direction
     * therefore carries over only if up is already held at the next call after the release.
     */
    private void updateKeyTimers() 
    {
        if (this.rightReleased || this.leftReleased) {
            this.repeatTimer = this.repeatTimer + 1;
        }
        if (this.repeatTimer == 0) {
            return;
        }
        if (this.upHeld) {
            if (this.repeatTimer < 10) {
                if (this.rightReleased) {
                     this.jumpRightHeld = true;
                } 
                else if (this.leftReleased) 
                {
                    this.jumpLeftHeld = true;
                }
            }
        } 
        else {
            this.jumpRightHeld = false;
            this.jumpLeftHeld = false;
            this.leftReleased = false;
            this.rightReleased = false;
            this.repeatTimer = 0;
        }
    }
    /**
     * `amount` is both the popup selector and the value added. Coins come from tiles (`coin` true)
     * and rewards from defeated enemies; they are counted separately and tallied into the score on
     * the stage-clear screen.
     */
    private void spawnEffect(int amount, boolean coin, int x, int y) {
        this.effectType = amount;
        this.effectX = x;
        this.effectY = y;
        // 12 frames at 2 pixels per frame make the popup rise 24 pixels before it disappears.
        this.effectTimer = 12;
        if (coin) {
            this.coinCount += amount;
            return;
        }
        this.rewardCount += amount;
    }
    
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("j");
	}
	
	public void __keyPressed(int virtualKey) 
	{
        switch (this.getGameAction(virtualKey)) 
        {
        	case 0:
        	case 9:
        	case 10:
        	case 11:
        	case 12: 
        	{
	            switch (Math.abs(virtualKey)) 
	            {
			        case 6: 
			        case 21: 
			            this.pressSoftKey(true,false);
			            return;
			
			        case 7: 
			        case 22: 
			        	this.pressSoftKey(false,true);
			            return;
			
			        case 49: 
			            this.jumpLeftHeld = true;
			            break;
			
			        case 50: 
			            this.upHeld = true;
			            // Pressing up also runs the diagonal-jump check at once, so up pressed
			            // just after a left or right release can still catch the window.
			            this.updateKeyTimers();
			            break;
			
			        case 51: 
			            this.jumpRightHeld = true;
			            break;
			
			        case 52: 
			            this.leftHeld = true;
			            return;
			
			        case 53: 
			            this.fireHeld = true;
			            break;
			
			        case 54: 
			            this.rightHeld = true;
			            return;
			        
			        case 55: 
			            this.throwHeld = true;
			            break;
			
			        case 56: 
			            this.downHeld = true;
			            break;
			
			        case 57: 
			            // Key 9 raises top speed to 5 and tints the energy bar. Its release is not
			            // handled; updateGame ends the run once the player leaves the ground.
			            this.runHeld = true;
			            this.hudDirty = true;
			            this.player.maxSpeed = 5;
			            break;
			        
	            }
	            break;
        	}
             
            // A key whose game action is a direction or FIRE takes these branches instead. A digit
            // mapped to UP is therefore handled here, not by its code 50 case.
            case UP: 
            {	
		        this.upHeld = true;
		        this.updateKeyTimers();
		            
		        break;
            }
            
            case DOWN: 
            {		        
		        this.downHeld = true;        
		        break;
            }
            
            case LEFT: 
            {        
		        this.leftHeld = true;
		        break;
            }
            
            case RIGHT: 
            {	        
		        this.rightHeld = true;
		        break;
            }
            
            case FIRE: 
            {	        
		        this.fireHeld = true;
		        break;
            }
            
        }
    }
	public void keyRepeated(int virtualKey) {
        CalraRel.globalKeyRepeated(this, virtualKey);
    }
    
    public void __keyRepeated(int virtualKey) {
    	super.__keyRepeated(virtualKey);
    }
    @Override
    public void __keyReleased(int virtualKey) 
    {
        // Releases mirror the presses above. Only a LEFT or RIGHT game action release sets
        // `leftReleased` or `rightReleased`; releases of digits 4 and 6 do not.
        switch (this.getGameAction(virtualKey)) 
        {
        	case 0:
        	case 9:
        	case 10:
        	case 11:
        	case 12: {
        		
	            switch (Math.abs(virtualKey)) {
			        case 49: 
			        {
			            this.jumpLeftHeld = false;
			            break;
			        }
			        case 50: 
			        {
			            this.upHeld = false;
			            break;
			        }
			        case 51: 
			        {
			        	this.jumpRightHeld = false;
			            break;
			        }
			        case 52: {
			            this.leftHeld = false;
			        	break;
			        }
			        case 53: 
			        {
			            this.fireHeld = false;
			            // Clearing the latch here is what lets the next fire press count.
			            this.fireLatched = false;
			            break;
			        }
			        case 54: 
			        {
			         	this.rightHeld = false;
			            break;
			        }
			        case 55: 
			        {
			           this.throwHeld = false;
			           break;
			        }
			        case 56: 
			        {
			           this.downHeld = false;
			                    break;
			        }
	            }
        		return;
        		
			    }
			    
	            case UP: 
	            {		        
				        this.upHeld = false;       
				        break;
	            }
	            
	            case DOWN: 
	            {        
				        this.downHeld = false;
				        break;
	            }
	            
	            case LEFT: 
	            {		        
				        this.leftHeld = false;
				        this.leftReleased = true;
				        break;
	            }
	            
	            case RIGHT: 
	            {		        
				        this.rightHeld = false;
				        this.rightReleased = true;
				        break;
	            }
	            
	            case FIRE: 
	            {        
				        this.fireHeld = false;
				        this.fireLatched = false;        
				        break;
	            }
	    }
	}
	
	/**
	 * Sets every static field back to its default value.
	 */
	public static void staticSuperCleaningRoutine() {
		GameScreen.snowCount = 0;
		GameScreen.rainCount = 0;
		GameScreen.layers = null;
		GameScreen.screenHeight = 0;
		GameScreen.screenOffset = 0;
		GameScreen.screenWidth = 0;
	}

    // lets checked exceptions pass through methods that do not declare them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is not checked at run time, so any `Throwable` is thrown as it is. Callers
        // write `throw rethrow(...)`, which tells the compiler that the statement does not
        // complete.
        throw (T) thrown;
    }
	
}
