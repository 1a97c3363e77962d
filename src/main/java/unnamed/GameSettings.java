/*
 * Keeps the player's progress in a record store as one record of six ints. The static start values
 * are the data written when a new store gets its default record. Every write and read uses the
 * order stage, lives, ammo, energy, score, unlockedWorlds, so createDefaultData, loadData and
 * saveData must change together. updateSettings opens the store, copies its arguments into the
 * fields, writes record 1 and closes the store in finally. The getters return only what the last
 * load or update put in the fields, and 0 before either.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import calrarel.CalraRel;

public final class GameSettings extends RecordStoreBase 
{
	private int energy;
    private int lives;
    private int stage;
    private int score;
    private int ammo;
    private int unlockedWorlds;
    
	/**
	 * Defaults for a new record. The static block and staticClinitSuperClone must set the same
	 * values, and staticSuperCleaningRoutine zeroes them.
	 */
	public static int startStage;
	public static int startLives;
	public static int startAmmo;
	public static int startEnergy;
	public static int startScore;
	public static int startUnlockedWorlds;

	static {
		CalraRel.classLoaded("m");
		startStage = 1;
		startLives = 3;
		startAmmo = 3;
		startEnergy = 39;
		startScore = 0;
		startUnlockedWorlds = 0;
	}

    public GameSettings(String storeName) 
    {
        super(storeName);
    }

    protected final void createDefaultData() throws Exception {
		try {
			// puts the data into an internal byte stream
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(baos);
			// DataOutputStream writes each int as four big-endian bytes, so the record is 24
			// bytes.
			dataOut.writeInt(startStage);
			dataOut.writeInt(startLives);
			dataOut.writeInt(startAmmo);
			dataOut.writeInt(startEnergy);
			dataOut.writeInt(startScore);
			dataOut.writeInt(startUnlockedWorlds);
			dataOut.flush();
			dataOut.close();
			// Add the data into the recordstore
			byte[] buffer = baos.toByteArray();
			getRecordStore().addRecord(buffer, 0, buffer.length);
		} catch (Exception e) {
			// Wraps any failure in a plain Exception whose message holds the store name, the
			// routine and the cause's text; the cause's type is not kept.
			throw new Exception(getStoreName() + "::createDefaultData::" + e);
		}
	}

    public final int getEnergy() 
    {
        return energy;
    }

    public final int getLives() 
    {
        return lives;
    }

    public final int getStage() 
    {
        return stage;
    }

    public final int getScore() 
    {
        return score;
    }

    public final int getAmmo() 
    {
        return ammo;
    }

    public final int getUnlockedWorlds() 
    {
        return unlockedWorlds;
    }

    protected final void loadData() throws Exception {
		try {
			// Reads record 1, which is the ID the record store gives the first record added, the
			// one createDefaultData writes.
			byte[] ret = getRecordStore().getRecord(1);
			DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(ret, 0, ret.length));
			stage = dataIn.readInt();
			lives = dataIn.readInt();
			ammo = dataIn.readInt();
			energy = dataIn.readInt();
			score = dataIn.readInt();
			unlockedWorlds = dataIn.readInt();
		} catch (Exception e) {
			throw new Exception(getStoreName() + "::loadData::" + e);
		}
	}

    public final void loadSettings() throws Exception {
        try {
    		openStore();
    		openStore();
        } catch (Exception e) {
            throw new Exception("Error loading Settings" + e);
        } finally {
            // The store is closed whether or not opening succeeded, as long as a record store
            // exists.
            if (getRecordStore() != null) closeStore();
        }
    }

    protected final void saveData() throws Exception {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(baos);
            dataOut.writeInt(stage);
            dataOut.writeInt(lives);
            dataOut.writeInt(ammo);
            dataOut.writeInt(energy);
            dataOut.writeInt(score);
            dataOut.writeInt(unlockedWorlds);
            dataOut.flush();
            dataOut.close();
            byte[] buffer = baos.toByteArray();
            getRecordStore().setRecord(1, buffer, 0, buffer.length);
        } catch (Exception e) {
            throw new Exception(getStoreName() + "::updateData::" + e);
        }
    }

    public final void updateSettings(int stage, int lives, int ammo, int energy, int score, int unlockedWorlds) throws Exception {
        try {
            openStore();
            // The fields are assigned only after openStore returns, so if opening throws they keep
            // their old values.
            this.stage = stage;
            this.lives = lives;
            this.ammo = ammo;
            this.energy = energy;
            this.score = score;
            this.unlockedWorlds = unlockedWorlds;
            saveData();
            } 
        catch (Exception e) 
        {
            throw new Exception(getStoreName() + "::updateSettings::" + e);
        }
        finally
        {
            if (getRecordStore() != null) closeStore();
        }
    }
    public static void staticClinitSuperClone() {
		CalraRel.classLoaded("m");
		GameSettings.startStage = 1;
		GameSettings.startLives = 3;
		GameSettings.startAmmo = 3;
		GameSettings.startEnergy = 39;
		GameSettings.startScore = 0;
		GameSettings.startUnlockedWorlds = 0;
	}
	
	public static void staticSuperCleaningRoutine() {
		GameSettings.startEnergy = 0;
		GameSettings.startLives = 0;
		GameSettings.startStage = 0;
		GameSettings.startScore = 0;
		GameSettings.startAmmo = 0;
		GameSettings.startUnlockedWorlds = 0;
	}
}
