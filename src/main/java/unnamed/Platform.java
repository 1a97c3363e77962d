package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import calrarel.CalraRel;

/**
 * The player. GameScreen sets the input flags each frame and calls groundMove or airMove once a
 * frame; this class picks the frame, faces the motion and keeps the blow, the throw and the
 * recovery from a hit running over the frames they last.
 */
public final class Platform extends Sprite {
	static {
		CalraRel.classLoaded("t");
	}

	// Frames of the player's sheet; the help list shows some of them as icons.
	private static final int FRAME_STAND = 0;
	private static final int FRAME_WALK = 0;
	private static final int FRAME_RUN = 3;
	private static final int FRAME_JUMP = 6;
	private static final int FRAME_FALL = 7;
	private static final int FRAME_ATTACK = 8;
	private static final int FRAME_THROW = 9;
	private static final int FRAME_AIR_ATTACK = 10;
	private static final int FRAME_CLIMB = 11;
	private static final int FRAME_WIND_UP = 12;
	private static final int FRAME_HURT = 13;
	private static final int FRAME_CROUCH = 14;
	private static final int FRAME_DEAD = 15;

	private static final int BLOW_FRAMES = 4;
	// The throw winds up for two frames, then shows FRAME_THROW for two.
	private static final int THROW_FRAMES = 4;
	// A survived hit ignores further hits for this many frames and takes control for the first
	// PUSH_FRAMES of them.
	private static final int RECOVERY_FRAMES = 16;
	private static final int PUSH_FRAMES = 6;
	private static final int PUSH_SPEED = 2;
	private static final int HIT_DAMAGE = 10;
	private static final int DEATH_FRAMES = 20;

	public int lives;
	public int ammo;
	public int energy;
	public boolean hasKey;
	public boolean facingRight;
	public boolean onGround;
	public boolean jumping;
	public boolean crouching;
	public boolean climbing;
	public boolean attacking;
	public boolean throwing;
	public boolean dying;
	public boolean controllable;
	public int maxSpeed;
	public int platformDx;
	public boolean trimmedTop;

	private int halfWidth;
	private int halfHeight;
	private int blowTimer;
	private int throwTimer;
	private int recoveryTimer;
	private int pushDx;
	private int walkTimer;
	private int deathTimer;

	public Platform(Image image, int frameWidth, int frameHeight) {
		super(image, frameWidth, frameHeight);
		this.halfWidth = this.getWidth() >> 1;
		this.halfHeight = this.getHeight() >> 1;
		this.facingRight = true;
		this.controllable = true;
		this.maxSpeed = 3;
	}

	public final int centerX() {
		return getX() + halfWidth;
	}

	public final int centerY() {
		return getY() + halfHeight;
	}

	public final boolean isAirborne() {
		return !onGround;
	}

	public final int groundMove(int velocityX, int velocityY) {
		return step(velocityX, velocityY, true);
	}

	public final int airMove(int velocityX, int velocityY) {
		return step(velocityX, velocityY, false);
	}

	/**
	 * Runs one frame and returns the horizontal speed to use. A hit's push comes first, then the
	 * blow, the throw, climbing, the jump or fall, crouching and walking, in that order.
	 */
	private int step(int velocityX, int velocityY, boolean ground) {
		trimmedTop = crouching;
		if (attacking && blowTimer == 0) {
			blowTimer = BLOW_FRAMES;
		}
		if (throwing && throwTimer == 0 && ground) {
			throwTimer = THROW_FRAMES;
		}
		int frame;
		if (recoveryTimer > 0) {
			recoveryTimer--;
		}
		if (recoveryTimer > RECOVERY_FRAMES - PUSH_FRAMES) {
			frame = FRAME_HURT;
			velocityX = pushDx;
		} else {
			controllable = true;
			if (blowTimer == 0 && throwTimer == 0) {
				if (velocityX > 0) {
					facingRight = true;
				} else if (velocityX < 0) {
					facingRight = false;
				}
			}
			if (blowTimer > 0) {
				blowTimer--;
				frame = ground ? FRAME_ATTACK : FRAME_AIR_ATTACK;
				if (ground) {
					velocityX = 0;
				}
			} else if (throwTimer > 0) {
				throwTimer--;
				frame = throwTimer >= THROW_FRAMES >> 1 ? FRAME_WIND_UP : FRAME_THROW;
				velocityX = 0;
			} else if (climbing) {
				frame = FRAME_CLIMB;
			} else if (!ground) {
				frame = velocityY < 0 ? FRAME_JUMP : FRAME_FALL;
			} else if (crouching) {
				frame = FRAME_CROUCH;
				velocityX = 0;
			} else if (velocityX == 0) {
				frame = FRAME_STAND;
			} else {
				// Three frames, each held for three ticks; running uses its own three.
				walkTimer++;
				frame = (velocityX > 3 || velocityX < -3 ? FRAME_RUN : FRAME_WALK) + walkTimer / 3 % 3;
			}
		}
		climbing = false;
		setFrame(frame);
		applyFlip();
		return velocityX;
	}

	/**
	 * Mirrors the sprite when facing left. The position is saved and restored so that mirroring
	 * keeps the top-left corner.
	 */
	private void applyFlip() {
		final int x = getX();
		final int y = getY();
		if (facingRight) {
			setTransform(Sprite.TRANS_NONE);
		} else {
			setTransform(Sprite.TRANS_MIRROR);
		}
		setPosition(x, y);
	}

	public final boolean canAttack() {
		return blowTimer == 0 && throwTimer == 0 && recoveryTimer == 0;
	}

	/**
	 * While a blow plays, an enemy whose centre is at most one sprite width away is in reach.
	 */
	public final boolean isInReach(int distance) {
		return blowTimer > 0 && distance <= getWidth();
	}

	/**
	 * Returns 1 for a survived hit, -1 when the energy is used up and 0 when the player is still
	 * recovering from the last hit. A survived hit pushes the player toward the given side.
	 */
	public final int hit(boolean toRight) {
		if (recoveryTimer > 0) {
			return 0;
		}
		recoveryTimer = RECOVERY_FRAMES;
		controllable = false;
		energy -= HIT_DAMAGE;
		if (energy <= 0) {
			energy = 0;
			return -1;
		}
		pushDx = toRight ? PUSH_SPEED : -PUSH_SPEED;
		jumping = false;
		blowTimer = 0;
		throwTimer = 0;
		return 1;
	}

	/**
	 * Called once a frame while the player dies; dying is set on the first call. Returns true
	 * when the animation is over, with the player ready for the reload.
	 */
	public final boolean deathAnimationDone() {
		if (dying) {
			deathTimer = DEATH_FRAMES;
		}
		if (deathTimer > 0) {
			deathTimer--;
			setFrame(deathTimer >= DEATH_FRAMES >> 1 ? FRAME_HURT : FRAME_DEAD);
			return false;
		}
		recoveryTimer = 0;
		blowTimer = 0;
		throwTimer = 0;
		controllable = true;
		attacking = false;
		throwing = false;
		crouching = false;
		jumping = false;
		return true;
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("t");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
