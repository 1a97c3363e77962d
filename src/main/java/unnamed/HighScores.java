package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import calrarel.CalraRel;

/**
 * The top 10, best first, kept as one record of ten name and score pairs.
 */
public final class HighScores extends RecordStoreBase {
	public String[] names;
	public int[] scores;

	static {
		CalraRel.classLoaded("v");
	}

	public HighScores(String storeName) {
		super(storeName);
		names = new String[10];
		scores = new int[10];
	}

	/**
	 * The first table: ten entries from 1000 down to 100.
	 */
	protected final void createDefaultData() throws Exception {
		for (int i = 0; i < names.length; i++) {
			names[i] = "AAA";
			scores[i] = (names.length - i) * 100;
		}
		byte[] buffer = toBytes();
		getRecordStore().addRecord(buffer, 0, buffer.length);
	}

	protected final void loadData() throws Exception {
		byte[] ret = getRecordStore().getRecord(1);
		DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(ret, 0, ret.length));
		for (int i = 0; i < names.length; i++) {
			names[i] = dataIn.readUTF();
			scores[i] = dataIn.readInt();
		}
	}

	public final void load() throws Exception {
		try {
			openStore();
		} finally {
			if (getRecordStore() != null) closeStore();
		}
	}

	/**
	 * Puts the entry at rank, moves the ones below it down one and drops the last, then saves
	 * the table.
	 */
	public final void insert(String name, int score, int rank) throws Exception {
		// openStore reads the stored table into the fields, so the entry goes in after it.
		try {
			openStore();
			for (int i = names.length - 1; i > rank; i--) {
				names[i] = names[i - 1];
				scores[i] = scores[i - 1];
			}
			names[rank] = name;
			scores[rank] = score;
			byte[] buffer = toBytes();
			getRecordStore().setRecord(1, buffer, 0, buffer.length);
		} finally {
			if (getRecordStore() != null) closeStore();
		}
	}

	private byte[] toBytes() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(baos);
		for (int i = 0; i < names.length; i++) {
			dataOut.writeUTF(names[i]);
			dataOut.writeInt(scores[i]);
		}
		dataOut.flush();
		dataOut.close();
		return baos.toByteArray();
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("v");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
