package unnamed;

import javax.microedition.rms.RecordStore;

import calrarel.CalraRel;

/**
 * A record store kept under one name. Subclasses write their defaults into a new store and read
 * their data back from one that holds records.
 */
public abstract class RecordStoreBase {
	private String storeName;
	private RecordStore recordStore;

	static {
		CalraRel.classLoaded("u");
	}

	public RecordStoreBase(String storeName) {
		this.storeName = storeName;
		this.recordStore = null;
	}

	public final String getStoreName() {
		return storeName;
	}

	/**
	 * The open store, or null when none is open.
	 */
	public final RecordStore getRecordStore() {
		return recordStore;
	}

	/**
	 * Opens the store, creating it when missing. A store with no record yet gets the defaults
	 * from createDefaultData; otherwise loadData reads it.
	 */
	public final void openStore() throws Exception {
		recordStore = RecordStore.openRecordStore(storeName, true);
		if (recordStore.getNumRecords() == 0) {
			createDefaultData();
		} else {
			loadData();
		}
	}

	public final void closeStore() throws Exception {
		recordStore.closeRecordStore();
		recordStore = null;
	}

	protected abstract void createDefaultData() throws Exception;

	protected abstract void loadData() throws Exception;

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("u");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
