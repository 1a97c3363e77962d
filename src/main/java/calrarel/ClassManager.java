/*
 * Maps the key strings that classes report through CalraRel.classLoaded to classes in the unnamed
 * package, and forwards each key to that class's static reset hooks. reinitClass runs the copy of
 * a class's static initializer, and cleanClass runs its cleaning routine. For the shown classes,
 * the initializer copy also calls classLoaded again with the same key. Most keys are single
 * letters, and only these chains fix which class each letter means, so a wrong letter silently
 * resets a different class.
 */
package calrarel;

/**
 * Dispatches by the name each class passes to CalraRel.classLoaded, so static state can be reset
 * and rebuilt without reloading classes. Each key must match that string exactly and must appear
 * in both methods.
 */
public abstract class ClassManager {

	/**
	 * Repeats a class's static initializer. For example, "m" restores GameSettings defaults such
	 * as startLives 3 and startEnergy 39. Unlisted names are ignored silently, and a null name
	 * throws NullPointerException.
	 */
	public static void reinitClass(String classBinaryName) {
		// Keys are compared with equals and no key appears twice, so the order of the branches
		// does not change which class is picked. Two keys, "DemoShellActivator" and "Midlet", are
		// full names rather than letters.
		if (classBinaryName.equals("DemoShellActivator")) {
			unnamed.DemoShellActivator.staticClinitSuperClone();
		} else if (classBinaryName.equals("a")) {
			unnamed.Screen.staticClinitSuperClone();
		} else if (classBinaryName.equals("f")) {
			unnamed.Timer.staticClinitSuperClone();
		} else if (classBinaryName.equals("g")) {
			unnamed.Camera.staticClinitSuperClone();
		}  else if (classBinaryName.equals("h")) {
			unnamed.Hud.staticClinitSuperClone();
		}else if (classBinaryName.equals("i")) {
			unnamed.InputHandler.staticClinitSuperClone();
		}else if (classBinaryName.equals("n")) {
			unnamed.TextRenderer.staticClinitSuperClone();
		}else if (classBinaryName.equals("o")) {
			unnamed.Enemy2.staticClinitSuperClone();
		}else if (classBinaryName.equals("p")) {
			unnamed.BufferedCanvas.staticClinitSuperClone();
		}else if (classBinaryName.equals("q")) {
			unnamed.ActorFactory.staticClinitSuperClone();
		}else if (classBinaryName.equals("r")) {
			unnamed.TileMap.staticClinitSuperClone();
		}else if (classBinaryName.equals("s")) {
			unnamed.Strings.staticClinitSuperClone();
		}else if (classBinaryName.equals("t")) {
			unnamed.Platform.staticClinitSuperClone();
		}else if (classBinaryName.equals("u")) {
			unnamed.RecordStoreBase.staticClinitSuperClone();
		}else if (classBinaryName.equals("v")) {
			unnamed.HighScores.staticClinitSuperClone();
		}else if (classBinaryName.equals("j")) {
			unnamed.GameScreen.staticClinitSuperClone();
		}else if (classBinaryName.equals("k")) {
			unnamed.Enemy.staticClinitSuperClone();
		}else if (classBinaryName.equals("l")) {
			unnamed.Projectile.staticClinitSuperClone();
		}else if (classBinaryName.equals("m")) {
			unnamed.GameSettings.staticClinitSuperClone();
		}else if (classBinaryName.equals("Midlet")) {
			unnamed.Midlet.staticClinitSuperClone();
		}
	}
	
	/**
	 * Runs a class's cleaning routine, which for the shown classes either does nothing or sets
	 * statics to zero, false or null. "m" zeroes every GameSettings start value, including
	 * startLives, and "n" drops both TextRenderer font images. A later reinitClass("m") is what
	 * brings the GameSettings defaults back. Unlisted names are ignored, and a null name throws
	 * NullPointerException.
	 */
	public static void cleanClass(String classBinaryName) {
		if (classBinaryName.equals("DemoShellActivator")) {
			unnamed.DemoShellActivator.staticSuperCleaningRoutine();
		} else if (classBinaryName.equals("a")) {
			unnamed.Screen.staticSuperCleaningRoutine();
		} else if (classBinaryName.equals("f")) {
			unnamed.Timer.staticSuperCleaningRoutine();
		} else if (classBinaryName.equals("g")) {
			unnamed.Camera.staticSuperCleaningRoutine();
		}  else if (classBinaryName.equals("h")) {
			unnamed.Hud.staticSuperCleaningRoutine();
		}else if (classBinaryName.equals("i")) {
			unnamed.InputHandler.staticSuperCleaningRoutine();
		}else if (classBinaryName.equals("n")) {
			unnamed.TextRenderer.staticSuperCleaningRoutine();
		}else if (classBinaryName.equals("o")) {
			unnamed.Enemy2.staticSuperCleaningRoutine();
		}else if (classBinaryName.equals("p")) {
			unnamed.BufferedCanvas.staticSuperCleaningRoutine();
		}else if (classBinaryName.equals("q")) {
			unnamed.ActorFactory.staticSuperCleaningRoutine();
		}else if (classBinaryName.equals("r")) {
			unnamed.TileMap.staticSuperCleaningRoutine();
		}else if (classBinaryName.equals("s")) {
			unnamed.Strings.staticSuperCleaningRoutine();
		}else if (classBinaryName.equals("t")) {
			unnamed.Platform.staticSuperCleaningRoutine();
		}else if (classBinaryName.equals("u")) {
			unnamed.RecordStoreBase.staticSuperCleaningRoutine();
		}else if (classBinaryName.equals("v")) {
			unnamed.HighScores.staticSuperCleaningRoutine();
		}else if (classBinaryName.equals("j")) {
			unnamed.GameScreen.staticSuperCleaningRoutine();
		}else if (classBinaryName.equals("k")) {
			unnamed.Enemy.staticSuperCleaningRoutine();
		}else if (classBinaryName.equals("l")) {
			unnamed.Projectile.staticSuperCleaningRoutine();
		}else if (classBinaryName.equals("m")) {
			unnamed.GameSettings.staticSuperCleaningRoutine();
		}else if (classBinaryName.equals("Midlet")) {
			unnamed.Midlet.staticSuperCleaningRoutine();
		}
	}
}
