/*
 * Serves the UI texts by index from one constant table. Lookups go through texts, which class load
 * and reinit point at the table and cleaning sets to null, so get works only between a reinit and
 * the next clean.
 */
package unnamed;

import calrarel.CalraRel;

/**
 * The game's UI texts, by number. Numbers 10-12, 20 and 29 are not used.
 */
public final class Strings {
	private static final String[] TEXTS = {
		"PRESS FIRE",
		"CONTINUE",
		"NEW GAME",
		"HELP",
		"HIGH SCORES",
		"EXIT",
		"GREEN HILLS",
		"FROZEN PEAKS",
		"RAINY MARSH",
		"BACK",
		null,
		null,
		null,
		"CONTROLS",
		"RULES",
		"JUMP",
		"WALK",
		"CROUCH",
		"ATTACK",
		"AIR ATTACK",
		null,
		"THROW",
		"RUN",
		"STAGE",
		"Collect the coins, beat the enemies and find the exit.",
		"ENTER YOUR NAME",
		"Your score is not in the top 10.",
		"WELL DONE!",
		"Collect coins and beat enemies to score.",
		null,
		"An extra life every ",
		" points.",
		"Find the key to open locked doors.",
		"Reach the exit to clear the stage.",
		"OUCH!",
		"RESUME",
		"QUIT",
		"ALL WORLDS CLEARED",
		"THANKS FOR PLAYING"
	};

	private static String[] texts;

	static {
		CalraRel.classLoaded("s");
		texts = TEXTS;
	}

	/**
	 * Index 9 gives BACK and 38, the last, gives THANKS FOR PLAYING; any larger index throws.
	 */
	public static final String get(int index) {
		return texts[index];
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("s");
		texts = TEXTS;
	}

	public static void staticSuperCleaningRoutine() {
		texts = null;
	}
}
