/*
 * Loads the sprite sheets for a world and turns map spawn markers into Enemy2 actors, which it
 * keeps in a fixed 15-slot array counted by actorCount. loadImages must run before spawnActor,
 * because spawnActor builds each actor from these static images and appends it to the array it
 * creates. Each new actor and its effect are inserted at layer index 3 of GameScreen.layers, and
 * removeActor takes both out again. staticSuperCleaningRoutine drops the images and the list, so
 * loadImages has to run again before any further spawns.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

final public class ActorFactory {
	static {
		CalraRel.classLoaded("q");
	}

	private static Image kind52Image;
	private static Image kind56Image;
	private static Image kind54Image;
	private static Image kind53Image;
	private static Image walkerImage;
	private static Image flyerImage;
	private static Image shooterImage;
	private static Image attachImage;
	private static Image effectImage;

	public static Enemy2[] actors;
	public static int actorCount;

	/**
	 * Starts an empty list holding at most 15 actors. Kinds 53 and 56 need world 1, and kinds 55
	 * and 59 need worlds 2 or 3. Any other world leaves those images null.
	 */
	public static final void loadImages(int world) throws IOException {
		// Every image is cleared first so that the world-specific sheets from an earlier world do
		// not linger when the new world skips them.
		walkerImage = null;
		kind52Image = null;
		kind53Image = null;
		kind54Image = null;
		kind56Image = null;
		shooterImage = null;
		flyerImage = null;
		effectImage = null;
		attachImage = null;
		ActorFactory.actorCount = 0;
		actors = new Enemy2[15];

		switch (world) {
		case 1:
			kind56Image = CalraRel.createImage("/fg.o", "q");
			kind53Image = CalraRel.createImage("/yw.o", "q");
			break;
		case 2:
		case 3:
			walkerImage = CalraRel.createImage("/sb.o", "q");
			flyerImage = CalraRel.createImage("/pp.o", "q");
			break;
		}

		// These five sheets are loaded for every world, after the world-specific ones.
		kind52Image = CalraRel.createImage("/gh.o", "q");
		kind54Image = CalraRel.createImage("/pk.o", "q");
		shooterImage = CalraRel.createImage("/tw.o", "q");
		attachImage = CalraRel.createImage("/fb.o", "q");
		effectImage = CalraRel.createImage("/ic.o", "q");
	}

	// Removes the actor (and its effect) from the layers and closes the gap in the array
	public static final void removeActor(int index) {
		// Only actors built with attachEffect have an effect layer, and that layer was inserted
		// separately, so it must be removed separately.
		if (actors[index].effect != null) {
			GameScreen.layers.remove(actors[index].effect);
		}
		GameScreen.layers.remove(actors[index]);
		// Shifts the tail down over the removed slot. With actorCount 5 and index 1, three entries
		// (2..4) move to 1..3, the count drops to 4, and slot 4 is nulled so that no stale
		// reference remains.
		System.arraycopy(actors, index + 1, actors, index, actorCount - index - 1);
		--actorCount;
		actors[actorCount] = null;
	}

	// Returns the tile that replaces the spawn marker in the map
	public static final byte spawnActor(byte kind, int x, int y, int pX, int pY) {
		// Kinds 57 and 58 return 0x1C. Every other kind, including unknown ones that build no
		// actor, returns 0.
		byte replacementTile = 0;
		Enemy2 actor = null;

		switch (kind) {
		case 52:
			// The arguments are the image, a 24x24 frame, walking speed, sightRange, attackRange,
			// health and reward, in the order the Enemy2 constructor takes them.
			actor = new Enemy2(kind52Image, 24, 24, 1, 20, 60, 1, 50);
			actor.attachEffect(effectImage, 19, 12, 4);
			actor.setFrames(0, 2, 2, 1, 2, 1, 3, 1, 2, 2);
			break;
		case 53:
			actor = new Enemy2(kind53Image, 24, 24, 1, 20, 60, 1, 10);
			actor.attachEffect(attachImage, 5, 5, 4);
			actor.setFrames(0, 2, 2, 1, 2, 1, 3, 1, 2, 2);
			break;
		case 54:
			actor = new Enemy2(kind54Image, 24, 24, 0, 18, 0, 1, 0);
			actor.setFrames(0, 3, 0, 0, 0, 0, 0, 0, 0, 0);
			break;
		case 55:
			actor = new Enemy2(walkerImage, 24, 24, 1, 18, 0, 3, 10);
			actor.setFrames(0, 2, 2, 1, 2, 1, 3, 1, 2, 2);
			break;
		case 56:
			actor = new Enemy2(kind56Image, 24, 24, 1, 18, 0, 3, 5);
			actor.setFrames(0, 2, 2, 1, 2, 1, 3, 1, 2, 2);
			break;
		case 57:
		case 58:
			actor = new Enemy2(shooterImage, 24, 24, 0, 100, 0, 1, 0);
			actor.attachEffect(attachImage, 5, 5, 4);
			// Kind 58 starts mirrored. applyFlip runs here because setFrames and setKind do not
			// apply the transform.
			if (kind == 58) {
				actor.facingRight = false;
			}
			actor.applyFlip();
			actor.setFrames(0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
			replacementTile = 0x1C;
			break;
		case 59:
			actor = new Enemy2(flyerImage, 24, 24, 1, 20, 60, 3, 50);
			actor.attachEffect(attachImage, 5, 5, 4);
			actor.setFrames(0, 2, 2, 1, 2, 1, 3, 1, 2, 2);
			break;
		default:
			break;
		}

		if (actor != null) {
			// setKind must follow construction because it sets the behaviour flags and timings
			// that the constructor leaves at zero. placeAt then converts the cell position into
			// screen and world coordinates.
			actor.setKind(kind);
			actor.placeAt(x, y, pX, pY);

			actors[actorCount] = actor;
			++actorCount;

			GameScreen.layers.insert(actor, 3);
		}
		return replacementTile;
	}

	/**
	 * Repeats the registration that the static initializer makes.
	 */
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("q");
	}

	/**
	 * Unlike loadImages, this nulls the actor array itself.
	 */
	public static void staticSuperCleaningRoutine() {
		kind56Image = null;
		kind52Image = null;
		kind54Image = null;
		flyerImage = null;
		walkerImage = null;
		shooterImage = null;
		kind53Image = null;
		actors = null;
		actorCount = 0;
		attachImage = null;
		effectImage = null;
	}
}
