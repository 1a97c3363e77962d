/*
 * A Sprite-based enemy whose behaviour is chosen by kind through setKind. Once per tick the caller
 * drives it: moveTo follows the camera, trackTarget measures the target, walkOrTurn or knockBack
 * moves it, isStrikeFrame and triggerAttack start pauses and shots, and update picks the animation
 * from these flags. worldX and worldY are the screen position plus the camera offset. Kinds with
 * an effect fire it through the Enemy's launchForward. The timer, frameIndex and delayCounter
 * fields are shared by several animation routines, so switching mode carries their values over.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import calrarel.CalraRel;

final public class Enemy2 extends Sprite {
	static {
		CalraRel.classLoaded("o");
	}

	public boolean facingRight;
	public int worldX;
	public int worldY;
	/**
	 * Horizontal distance from the centre to the target, as set by trackTarget. targetRight
	 * records which side the target is on.
	 */
	public int distance;
	public int stepSize;
	public boolean onScreen;
	public boolean pausing;
	public int health;
	public int reward;
	public Enemy effect;
	public boolean knockedBack;
	public boolean charging;
	public int width;
	public int height;
	public boolean targetRight;

	/**
	 * A signed horizontal step that is negated on each turn. When it is 0, isActive is false and
	 * playCycle does nothing.
	 */
	private int speed;
	/**
	 * The position passed to walkOrTurn at the last turn, which trackTarget compares against.
	 */
	private int turnPoint;
	private int kind;
	/**
	 * The camera offset last applied, which moveTo uses to work out how far the sprite must shift.
	 */
	private int offsetX;
	private int offsetY;
	private int halfWidth;
	private int halfHeight;
	private int frameIndex;
	private int delayCounter;
	/**
	 * A tick counter used by playWalk, playPause and playStrike alike. setKind preloads it for
	 * kinds that shoot.
	 */
	private int timer;
	private int delay;
	private int sightRange;
	private int attackRange;
	private int cycleLength;
	private int holdLength;
	private int holdDelay;
	private int baseFrame;
	private int pauseFrame;
	private int strikeFrame;
	private int fireFrame;
	private int knockBackStart;
	private int knockBackLength;
	private int idleLength;
	private boolean turning;
	private boolean fixed;
	private boolean hasEffect;
	private boolean keepDirection;

	/**
	 * Kind 54 is built with speed 0, so it is never active.
	 */
	public final boolean isActive() {
		if (speed == 0)
			return false;
		if (pausing)
			return false;
		if (charging)
			return false;
		return true;
	}

	public final int centerX() {
		return getX() + halfWidth;
	}

	public final int centerY() {
		return getY() + halfHeight;
	}

	/**
	 * Fixed kinds never take damage. A hit counts only when fromRight differs from targetRight.
	 * While knocked back the hit is still reported, but health is unchanged.
	 */
	public final boolean applyDamage(boolean fromRight, int damage) {
		if (fixed)
			return false;
		if (fromRight && targetRight)
			return false;
		if (!fromRight && !targetRight)
			return false;
		if (!knockedBack) {
			// A counted hit ends any pause.
			pausing = false;
			this.health = this.health - damage;
		}
		return true;
	}

	public final boolean isEffectVisible() {
		if (!hasEffect) {
			return false;
		}
		// Reads effect only when hasEffect is set; spawnActor attaches an effect for every kind
		// whose setKind sets that flag.
		return effect.isVisible();
	}

	public final void setFrames(int baseFrame, int idleLength, int pauseFrame, int walkEnd, int fireFrame, int dieLength, int knockBackStart, int knockBackLength, int strikeFrame, int hitLength) {
		this.baseFrame = baseFrame;
		this.idleLength = idleLength;
		this.pauseFrame = pauseFrame;
		this.strikeFrame = strikeFrame;
		this.fireFrame = fireFrame;
		this.knockBackStart = knockBackStart;
		this.knockBackLength = knockBackLength;
		// The sprite starts on baseFrame. The remaining frame values are used later by update.
		this.setFrame(this.baseFrame);
	}

	public final void attachEffect(Image image, int oX, int oY, int holdLength) {
		effect = new Enemy(image, oX, oY, holdLength);
		// Layer index 3 matches the actor's own layer, and removeActor takes the effect back out.
		GameScreen.layers.insert(effect, 3);
	}

	public final boolean isOverlappingY(int top, int bottom) {
		// Stationary shooters never overlap, but this call pins targetRight to one side: for 58
		// only hits with fromRight true count in applyDamage, and for 57 only hits from the left.
		// top and bottom give a span of top to top plus bottom. For example, top 10 and bottom 20
		// against a sprite at y 25 of height 24 overlaps, because 30 > 25 and 10 < 49.
		if (kind == 58) {
			targetRight = false;
			return false;
		} else if (kind == 57) {
			targetRight = true;
			return false;
		} else {
			if (top + bottom > getY() && top < ((getY() + height)))
				return true;
			return false;
		}
	}

	/**
	 * A target within sightRange also starts a pause unless a knockback is playing, so this check
	 * changes state. Kind 54 strikes on two frames; the other kinds strike on strikeFrame alone.
	 */
	public final boolean isStrikeFrame(boolean def) {
		if (kind == 58 || kind == 57)
			return false;

		// A target almost on top of a mobile actor falls back to the caller's default answer.
		if (distance < 2 && !fixed) {
			return def;
		} else {
			if (turning)
				return false;

			if (distance < sightRange) {
				if (!knockedBack)
					pausing = true;
				if (kind == 54) {
					if (getFrame() == strikeFrame || getFrame() == strikeFrame + 1) {
						return true;
					} else {
						return false;
					}
				} else {
					if (getFrame() == strikeFrame) {
						return true;
					} else {
						return false;
					}
				}
			} else {
				return false;
			}
		}
	}

	private void flipDirection() {
		// Speed and facing are always flipped together, so the sign of speed follows facingRight.
		speed = -speed;
		facingRight = !facingRight;
	}

	public final void setKind(int kind) {
		// These four flags are cleared first because only some kinds set them. Kinds 57 and 58
		// leave cycleLength and delay untouched.
		this.hasEffect = false;
		this.keepDirection = false;
		this.fixed = false;
		this.charging = false;
		this.kind = kind;
		switch (kind) {
		case 52:
			cycleLength = 3;
			delay = 2;
			holdLength = 9;
			holdDelay = 3;

			// With the timer preloaded to holdLength, playStrike fires on its second call. For
			// kind 52 the timer goes from 9 to 10 on the first call, and 10 > 9 fires on the next.
			timer = holdLength;
			hasEffect = true;
			keepDirection = true;
			break;
		case 53:
			cycleLength = 7;
			delay = 5;
			holdLength = 18;
			holdDelay = 7;

			timer = holdLength;
			hasEffect = true;
			break;
		case 54:
			cycleLength = 5;
			delay = 1;
			fixed = true;
			break;
		case 55:
			cycleLength = 7;
			delay = 5;
			break;
		case 56:
			cycleLength = 6;
			delay = 4;
			break;
		// Stationary shooters: 57 faces right, 58 faces left
		case 57:
			facingRight = true;
			holdLength = 30;
			holdDelay = 0;

			// Shooters start charging with no trigger, so update sends them straight to
			// playStrike.
			timer = holdLength;
			hasEffect = true;
			charging = true;
			fixed = true;
			break;
		case 58:
			facingRight = false;
			holdLength = 30;
			holdDelay = 0;

			timer = holdLength;
			hasEffect = true;
			charging = true;
			fixed = true;
			break;
		case 59:
			cycleLength = 5;
			delay = 3;
			holdLength = 14;
			holdDelay = 5;

			timer = holdLength;
			hasEffect = true;
			break;
		}
	}

	public final void placeAt(int p_x, int p_y, int offsetX, int offsetY) {
		// Lifts taller sprites so that their bottom sits on the bottom of the 24-pixel cell. At
		// height 24 there is no shift.
		this.setPosition(p_x, p_y - (height - 24));
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		worldX = offsetX + this.getX();
		worldY = offsetY + this.getY();
	}

	public Enemy2(Image image, int frameX, int frameY, int stepSize, int sightRange, int attackRange, int health, int reward) {
		super(image, frameX, frameY);
		// The sprite stays hidden until refreshVisibility finds it on screen.
		this.setVisible(false);
		width = this.getWidth();
		height = this.getHeight();
		this.halfWidth = (this.width >> 1);
		this.halfHeight = (this.height >> 1);
		this.turnPoint = 0;
		this.effect = null;
		// The stepSize argument becomes the walking speed. The stepSize field is separate: it
		// starts at 4 and serves as the push distance in knockBack and as the countdown in
		// playKnockBack.
		this.speed = stepSize;
		this.facingRight = true;
		this.health = health;
		this.reward = reward;

		this.distance = 0;
		this.onScreen = false;
		this.knockedBack = false;
		this.stepSize = 4;
		this.sightRange = sightRange;
		this.attackRange = attackRange;
		frameIndex = 0;
		this.delayCounter = 0;
		this.timer = 0;
		this.delay = 0;
		this.holdDelay = 0;
		this.charging = false;
		this.turning = false;
	}

	private void refreshOnScreen() {
		// Uses a 24-pixel margin beyond every edge, looser than refreshVisibility. With
		// screenWidth 240, x 264 counts as on screen and x 265 does not.
		this.onScreen = ((this.getX() <= GameScreen.screenWidth + 24) && (this.getX() >= -this.width - 24) && (this.getY() <= GameScreen.screenHeight + 24) && (this.getY() >= -this.height - 24));
	}

	/**
	 * The first call only jumps to start. Each later call counts stepSize down, so a knockback lasts
	 * five calls and then restores stepSize to 4. Indices past the last frame are held on it.
	 */
	private void playKnockBack(int start, int length) {
		if (frameIndex < start) {
			frameIndex = start;
		} else {
			int last = start + length - 1;
			if (frameIndex > last) {
				frameIndex = last;
			}
			stepSize--;
		}
		setFrame(frameIndex++);
		if (stepSize == 0) {
			knockedBack = false;
			stepSize = 4;
			frameIndex = 0;
		}
	}

	public final void trackTarget(int pX, int wd) {
		// pX is the target's x and wd its width. turning is reset each call and left true while
		// the target is behind the actor.
		int sX = pX - centerX();
		turning = false;
		if (sX > 0) {
			distance = sX;
			this.targetRight = true;
			if (!this.facingRight) {
				turning = true;
				// The actor turns only when worldX is beyond turnPoint, or when the target edge pX
				// + wd lies on the far side of it. Otherwise turning stays true, which blocks
				// isStrikeFrame and triggerAttack.
				if (worldX > turnPoint) {
					flipDirection();
				} else if (pX + wd < turnPoint) {
					flipDirection();
				}
			}
		} else {
			this.distance = -sX;
			this.targetRight = false;
			if (this.facingRight) {
				turning = true;
				if (worldX < turnPoint) {
					flipDirection();
					return;
				}
				if (pX + wd > turnPoint) {
					flipDirection();
				}
			}
		}
	}

	/**
	 * Cycles three frames held for more than 2c, c and 3c ticks, where c is cycleLength. With
	 * cycleLength 5 these are 10, 5 and 15. Each advance resets the timer.
	 */
	private void playWalk(int start) {
		if (frameIndex == start) {
			if (timer > (cycleLength << 1)) {
				frameIndex = start + 1;
				timer = 0;
			}
		} else if (frameIndex == start + 1) {
			if (timer > cycleLength) {
				frameIndex = start + 2;
				timer = 0;
			}
		} else if (frameIndex == start + 2) {
			if (timer > (cycleLength << 1) + cycleLength) {
				frameIndex = start;
				timer = 0;
			}
		}
		timer++;
		setFrame(frameIndex);
	}

	/**
	 * Shows frame until the timer passes cycleLength, then switches to altFrame for delay more
	 * calls. The next call ends the pause and resets the timer.
	 */
	private void playPause(int frame, int altFrame) {
		if (timer > cycleLength) {
			if (delayCounter == 0) {
				if (getFrame() != altFrame) {
					setFrame(altFrame);
					delayCounter = delay;
				} else {
					pausing = false;
					timer = 0;
				}
			} else {
				delayCounter--;
			}
			return;
		}
		timer++;
		setFrame(frame);
		return;
	}

	private void playStrike(int frame, int fireFrame) {
		switch (kind) {
		case 52:
		case 53:
		case 59:
			// Cleared on every call, so the shot sequence moves forward only on ticks where
			// triggerAttack has set charging again.
			charging = false;
			if (timer > holdLength) {
				if (delayCounter == 0) {
					if (getFrame() != fireFrame) {
						int oX = 0;
						setFrame(fireFrame);
						if (facingRight)
							oX = 24 - effect.width;
						effect.launchForward(facingRight, oX, 4, worldX, worldY);
						delayCounter = holdDelay;
					} else {
						// Resetting the timer makes the next call go back to frame, which starts a
						// new hold.
						timer = 0;
					}
				} else {
					delayCounter--;
				}
				return;
			}
			timer++;
			setFrame(frame);
			return;
		case 57:
		case 58: {
			// Fires and restarts without ever clearing charging. With holdLength 30 the timer goes
			// 1 to 31 after each shot, so a shot leaves every 31 calls.
			if (timer > holdLength) {
				timer = 0;
				int oX = -effect.width + 2;
				if (facingRight)
					oX = 24 - effect.width + 2;
				effect.launchForward(facingRight, oX, 3, worldX, worldY);
			}
			timer++;
			return;
		}
		default:
			return;
		}
	}

	public final void applyFlip() {
		// setTransform can move the sprite's top-left around its reference pixel, so the position
		// is saved and restored to keep it in place.
		final int tmp_x = this.getX();
		final int tmp_y = this.getY();
		if (facingRight) {
			this.setTransform(Sprite.TRANS_NONE);
		} else {
			this.setTransform(Sprite.TRANS_MIRROR);
		}
		this.setPosition(tmp_x, tmp_y);
	}

	public final void refreshVisibility() {
		this.setVisible((this.getX() < GameScreen.screenWidth) && (this.getX() > -this.width) && (this.getY() < GameScreen.screenHeight) && (this.getY() > -this.height));
	}

	private void playCycle(int start, int length) {
		if (speed == 0)
			return;
		// A frameIndex outside start..start+length-1 wraps back to start. Each frame shows for
		// delay + 1 calls; for kind 55 (delay 5, idleLength 2), frames 0 and 1 each last 6 calls.
		if (frameIndex < start || frameIndex >= start + length) {
			frameIndex = start;
		}
		if (delayCounter == 0) {
			setFrame(frameIndex++);
			delayCounter = delay;
			return;
		}
		delayCounter--;
	}

	public final void moveTo(int p_x, int p_y) {
		// The sprite shifts by the change in offset while its world position stays fixed. With
		// offsetX going from 0 to 10 and x at 100, x becomes 90 and worldX stays 100.
		this.move(offsetX - p_x, offsetY - p_y);
		offsetX = p_x;
		offsetY = p_y;
		worldX = p_x + this.getX();
		worldY = p_y + this.getY();
		this.refreshOnScreen();
	}

	public final void triggerAttack() {
		// Only kinds with an effect can shoot. A mobile actor also needs distance of at least 48
		// and below attackRange, so for kind 52 (attackRange 60) that means 48 to 59.
		if (!hasEffect)
			return;
		if (turning)
			return;
		if (!fixed && (distance < 48))
			return;
		if (distance < attackRange)
			charging = true;
	}

	/**
	 * The order sets priority: kind 54 only walks, then knockback, pause and shot, in that order. The
	 * idle cycle runs only when none of these applies.
	 */
	public final void update() {
		// Runs every tick so the mirror transform always follows facingRight.
		applyFlip();
		if (kind == 54) {
			playWalk(baseFrame);
			return;
		}
		if (knockedBack) {
			playKnockBack(knockBackStart, knockBackLength);
			return;
		}
		if (pausing) {
			playPause(baseFrame, pauseFrame);
			return;
		}
		if (charging) {
			playStrike(baseFrame, fireFrame);
			return;
		}
		playCycle(baseFrame, idleLength);
		return;
	}

	/**
	 * With keepDirection only a wall turns the actor; otherwise a missing floor does too. A turn
	 * records pos as turnPoint, which trackTarget checks against.
	 */
	public final void walkOrTurn(boolean wall, boolean noFloor, int pos) {
		boolean turn;
		if (keepDirection)
			turn = wall;
		else
			turn = (wall || noFloor);

		if (turn) {
			speed = -speed;
			facingRight = !facingRight;
			turnPoint = pos;
		}
		// The step uses the new speed, so a turn moves the actor away on the same tick.
		this.move(speed, 0);
	}

	/**
	 * Moves against the facing direction by stepSize unless blocked. The distance is below 4 while
	 * the knockback plays.
	 */
	public final void knockBack(boolean wall, boolean noFloor) {
		boolean blocked;
		if (keepDirection)
			blocked = wall;
		else
			blocked = (wall || noFloor);

		if (!blocked) {
			if (facingRight) {
				move(-stepSize, 0);
			} else {
				move(stepSize, 0);
			}
		}
	}

	/**
	 * Repeats the registration that the static initializer makes.
	 */
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("o");
	}

	public static void staticSuperCleaningRoutine() {
	}

}
