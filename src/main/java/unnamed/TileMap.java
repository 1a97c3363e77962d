/*
 * Loads a stage map from a text resource into mapData and shows a 7-column, rowCount-row window of
 * it through a TiledLayer. As scrollTo crosses cell boundaries, the window is refilled from
 * mapData. Cells numbered 51 and up spawn a Projectile here or an actor through ActorFactory and
 * are overwritten in mapData, so each spawns once. The constructor picks the world's images and
 * then calls buildLayer, which parses and does the first fill. rethrow lets checked exceptions
 * escape without being declared.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

import calrarel.CalraRel;

final public class TileMap {
	static {
		CalraRel.classLoaded("r");
		worldNames = new String[] {Strings.get(6), Strings.get(7), Strings.get(8)};
		rowCount = 6;
	}

	public TileMap(byte mapID) {
		try {
			// rowCount is static, so once set to 7 it stays 7 for later maps until the cleaning
			// routine or the initializer resets it.
			if (GameScreen.screenOffset > 5) {
				TileMap.rowCount = 7;
			}
			this.mapId = mapID;
			this.objectCount = 0;
			this.objectImage = null;
			this.objects = null;
			// Room for 5 objects; spawnObject appends at objectCount.
			this.objects = new Projectile[5];
			this.tileSet = TileMap.getWorld(this.mapId);

			// The world number from getWorld becomes part of the resource name.
			objectImage = CalraRel.createImage("/pf" + tileSet + ".o", "r");

			buildLayer();
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * The cells are refilled only when the top-left cell changes, but the pixel offset is applied
	 * on every call. For x 50 the column is 2 and the layer sits at -2.
	 */
	public final void scrollTo(int x, int y) {
		int left = this.pixelToCell(x);
		int top = this.pixelToCell(y);
		if (this.lastCol != left || this.lastRow != top) {
			this.lastCol = left;
			this.lastRow = top;
			for (int row = 0; row < rowCount; ++row) {
				for (int column = 0; column < 7; ++column) {
					byte tile = this.mapData[this.lastRow + row][this.lastCol + column];
					// Tiles from 51 up are spawn markers for objects and actors
					if (tile >= 51) {
						byte replacement = 0;
						if (tile >= 52) {
							// Tile 51 becomes an object and higher tiles become actors. Positions
							// are passed as screen pixels of the window cell along with the camera
							// offset in pixels.
							replacement = ActorFactory.spawnActor(tile, cellToPixel(column), cellToPixel(row), cellToPixel(this.lastCol), cellToPixel(this.lastRow));
						} else {
							spawnObject(tile, cellToPixel(column), cellToPixel(row), cellToPixel(this.lastCol), cellToPixel(this.lastRow));
						}
						// Writing the replacement back into mapData keeps the spawn from happening
						// again when the area scrolls back into view.
						this.mapData[this.lastRow + row][this.lastCol + column] = replacement;
						layer.setCell(column, row, replacement);
					} else {
						layer.setCell(column, row, tile);
					}
				}
			}
		}
		layer.setPosition(-(x % 24), -(y % 24));
	}

	public final int pixelToCell(int pixels) {
		// Equals division by 24 for non-negative input. For example, 50 gives 6 / 3 = 2.
		return (pixels >> 3) / 3;
	}

	public final int cellToPixel(int cells) {
		// 16c + 8c = 24c, so 3 cells give 72 pixels.
		return (cells << 4) + (cells << 3);
	}

	public final TiledLayer getLayer() {
		return this.layer;
	}

	/**
	 * Stages 1–6 give world 1, 7–12 give 2, 13–18 give 3, and any other stage gives 0. The world
	 * also picks the image group.
	 */
	public static final byte getWorld(byte stage) {
		byte group = 0;

		if (stage >= 1 && stage <= 6) {
			group = 1;
		} else if (stage >= 7 && stage <= 12) {
			group = 2;
		} else if (stage >= 13 && stage <= 18) {
			group = 3;
		}

		return group;
	}

	private void parseMap() throws Exception {
		mapData = null;

		int skip = 0;
		int rows = 0;
		int columns = 0;
		int digit;
		int tileType;

		byte[] data = readResource("/m" + mapId + ".bin");

		// The header "[rows,columns]" gives the map size
		for (boolean searching = true; searching;) {
			if (data[skip] == '[') {
				digit = 0;
				for (boolean b = true; b;) {
					skip++;
					byte current = data[skip];
					if (current != ',') {
						rows = current - '0' + digit;
					} else {
						b = false;
					}
					digit = rows * 10;
				}
				digit = 0;
				for (boolean b = true; b;) {
					skip++;
					byte current = data[skip];
					if (current != ']') {
						columns = current - '0' + digit;
					} else {
						b = false;
					}
					digit = columns * 10;
				}
				searching = false;
				continue;
			}
			skip++;
		}

		// mapHeight and mapWidth mirror the header size.
		this.mapData = new byte[rows][columns];

		mapHeight = rows;
		mapWidth = columns;

		int x = 0;
		int y = 0;

		// Cells are separated by ',', rows by ';'; the map ends with ')'
		for (boolean b = true; b;) {
			switch (data[skip]) {
			case '(':
				digit = 0;
				tileType = 0;

				for (boolean reading = true; reading;) {
					byte previous = data[skip];
					skip++;
					byte current = data[skip];

					// Two delimiters in a row mark an empty cell
					if (previous == ',' && current == ',') {
						tileType = -1;
						reading = false;
					} else if (current != ',') {
						tileType = current - '0' + digit;
						digit = tileType * 10;
					} else {
						reading = false;
					}
				}

				// Stored values are the parsed number plus one, so an empty cell (-1) becomes 0
				// and 5 becomes 6.
				tileType++;
				mapData[y][x] = (byte) tileType;
				break;
			case ')':
				b = false;
				break;
			case ',':
				// After "(5" this branch reads the next cell. For "(5,,7;" the row becomes 6, 0,
				// 8, and the ';' branch then starts row 1 at column 0.
				++x;
				digit = 0;
				tileType = 0;

				for (boolean reading = true; reading;) {
					byte previous = data[skip];
					skip++;
					byte current = data[skip];

					if (previous == ',' && current == ',') {
						tileType = -1;
						reading = false;
					} else if (current != ',' && current != ';' && current != ')') {
						tileType = current - '0' + digit;
						digit = tileType * 10;
					} else {
						reading = false;
					}
				}

				tileType++;
				mapData[y][x] = (byte) tileType;
				break;
			case ';':
				++y;
				x = 0;
				digit = 0;
				tileType = 0;

				for (boolean reading = true; reading;) {
					byte previous = data[skip];
					skip++;
					byte current = data[skip];

					if (previous == ',' && current == ',') {
						tileType = -1;
						reading = false;
					} else if (current != ',') {
						tileType = current - '0' + digit;
						digit = tileType * 10;
					} else {
						reading = false;
					}
				}

				tileType++;

				this.mapData[y][0] = (byte) tileType;
				break;
			default:
				++skip;
				break;
			}
		}
	}

	private byte[] readResource(String res) {
		try {
			InputStream is = CalraRel.getResourceAsStream(this.getClass(), res, "r");
			ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);

			byte[] buffer = new byte[512];
			int read = 0;

			// Reads 512-byte chunks until read returns no more bytes.
			while ((read = is.read(buffer)) > 0) {
				baos.write(buffer, 0, read);
			}

			is.close();
			return baos.toByteArray();
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	private void buildLayer() {
		try {
			// Must run before scrollTo, which reads mapData. lastCol and lastRow start at -1, so
			// the first scrollTo always fills the layer.
			parseMap();

			layer = new TiledLayer(
					7,
					rowCount,
					CalraRel.createImage("/bc" + tileSet + ".o", "r"),
					24,
					24);

			scrollTo(0, 0);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	private void spawnObject(byte ID, int x, int y, int pX, int pY) {
		Projectile object = null;
		switch (ID) {
		// Only ID 0x33 builds an object. It goes at layer index 2, beside the actors at index 3.
		case 0x33:
			object = new Projectile(objectImage, 24, 24, 2);
			break;
		}

		if (object != null) {
			object.placeAt(x, y, pX, pY);
			objects[objectCount] = object;
			objectCount++;

			GameScreen.layers.insert(object, 2);
		}
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("r");
		worldNames = new String[] {Strings.get(6), Strings.get(7), Strings.get(8)};
		rowCount = 6;
	}

	public static void staticSuperCleaningRoutine() {
		// The static initializer or staticClinitSuperClone sets it back to 6.
		rowCount = 0;
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	public static String[] worldNames;
	public static int rowCount;

	private TiledLayer layer;
	public byte[][] mapData;
	private byte tileSet;
	private Image objectImage;
	private byte mapId;
	/**
	 * -1 matches no real cell, which forces the first fill.
	 */
	private int lastCol = -1;
	private int lastRow = -1;
	public int mapHeight;
	public int mapWidth;
	public int objectCount;

	public Projectile[] objects;
}
