package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import calrarel.CalraRel;

public final class GameSettings extends RecordStoreBase 
{
	private int soundVolume;
    private int musicVolume;
    private int difficulty;
    private int speedLevel;
    private int lives;
    private int sfxVolume;
    
	public static int soundEnabled;
	public static int startLives;
	public static int startSpeed;
	public static int roundTime;
	public static int highScore;
	public static int lastLevel;

	static {
		// These defaults are what createDefaultData writes, and staticClinitSuperClone must repeat
		// the same values.
		CalraRel.classLoaded("m");
		soundEnabled = 1;
		startLives = 3;
		startSpeed = 3;
		roundTime = 39;
		highScore = 0;
		lastLevel = 0;
	}

    public GameSettings(String storeName) 
    {
        super(storeName);
    }

    /**
     * Adds a single record of six 4-byte ints, 24 bytes in all. Any failure is rethrown with the
     * store name.
     */
    protected final void createDefaultData() throws Exception {
		try {
			// puts the data into an internal byte stream
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(baos);
			dataOut.writeInt(soundEnabled);
			dataOut.writeInt(startLives);
			dataOut.writeInt(startSpeed);
			dataOut.writeInt(roundTime);
			dataOut.writeInt(highScore);
			dataOut.writeInt(lastLevel);
			dataOut.flush();
			dataOut.close();
			// Add the data into the recordstore
			byte[] buffer = baos.toByteArray();
			// Record IDs start at 1 in a new store, and loadData and saveData use only ID 1.
			getRecordStore().addRecord(buffer, 0, buffer.length);
		} catch (Exception e) {
			throw new Exception(getStoreName() + "::createDefaultData::" + e);
		}
	}

    public final int getSoundVolume() 
    {
        return soundVolume;
    }

    public final int getMusicVolume() 
    {
        return musicVolume;
    }

    public final int getDifficulty() 
    {
        return difficulty;
    }

    public final int getSpeedLevel() 
    {
        return speedLevel;
    }

    public final int getLives() 
    {
        return lives;
    }

    public final int getSfxVolume() 
    {
        return sfxVolume;
    }

    protected final void loadData() throws Exception {
		try {
			// Reads record 1 as six ints in the order saveData writes them. A shorter record
			// throws EOFException, which is rethrown with the store name.
			byte[] ret = getRecordStore().getRecord(1);
			DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(ret, 0, ret.length));
			difficulty = dataIn.readInt();
			musicVolume = dataIn.readInt();
			lives = dataIn.readInt();
			soundVolume = dataIn.readInt();
			speedLevel = dataIn.readInt();
			sfxVolume = dataIn.readInt();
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
            if (getRecordStore() != null) closeStore();
        }
    }

    /**
     * Overwrites record 1, so the field order must stay aligned with loadData.
     */
    protected final void saveData() throws Exception {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(); //---- puts the data into an internal byte stream
            DataOutputStream dataOut = new DataOutputStream(baos);
            dataOut.writeInt(difficulty);
            dataOut.writeInt(musicVolume);
            dataOut.writeInt(lives);
            dataOut.writeInt(soundVolume);
            dataOut.writeInt(speedLevel);
            dataOut.writeInt(sfxVolume);
            dataOut.flush();
            dataOut.close();
            byte[] buffer = baos.toByteArray(); //---- Add the data into the recordstore
            getRecordStore().setRecord(1, buffer, 0, buffer.length);
        } catch (Exception e) {
            throw new Exception(getStoreName() + "::updateData::" + e);
        }
    }

    /**
     * Fields are assigned after openStore, so a failure to open leaves them unchanged. A failed
     * save leaves them changed but not stored.
     */
    public final void updateSettings(int localDifficulty, int localMusicVolume, int localLives, int localSoundVolume, int localSpeedLevel, int localSfxVolume) throws Exception {
        try {
            openStore();
            this.difficulty = localDifficulty;
            this.musicVolume = localMusicVolume;
            this.lives = localLives;
            this.soundVolume = localSoundVolume;
            this.speedLevel = localSpeedLevel;
            this.sfxVolume = localSfxVolume;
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
		GameSettings.soundEnabled = 1;
		GameSettings.startLives = 3;
		GameSettings.startSpeed = 3;
		GameSettings.roundTime = 39;
		GameSettings.highScore = 0;
		GameSettings.lastLevel = 0;
	}
	
	/**
	 * Zeroes the fields rather than restoring defaults; reinitClass("m") restores them.
	 */
	public static void staticSuperCleaningRoutine() {
		GameSettings.roundTime = 0;
		GameSettings.startLives = 0;
		GameSettings.soundEnabled = 0;
		GameSettings.highScore = 0;
		GameSettings.startSpeed = 0;
		GameSettings.lastLevel = 0;
	}
}
