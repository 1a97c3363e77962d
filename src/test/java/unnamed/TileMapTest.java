package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The stage map parser, on the first stage's map in a running game.
 */
public class TileMapTest {

	@Test
	public void theFirstMapIsReadWithItsEmptyCellsAndSpawnMarkersReplaced() throws Exception {
		GameDriver game = GameDriver.startToMenu();
		game.newGame();
		TileMap map = new TileMap((byte) 1);
		assertEquals(8, map.mapHeight);
		assertEquals(30, map.mapWidth);
		assertEquals(28, map.mapData[0][0]);
		assertEquals(0, map.mapData[1][1]);
		assertEquals(5, map.mapData[5][3]);
		assertEquals(1, map.mapData[6][20]);
		assertEquals(28, map.mapData[7][29]);
		// the moving platform in the first view was spawned and cleared
		assertEquals(0, map.mapData[4][5]);
		assertEquals(1, map.objectCount);
		assertEquals(53, map.mapData[2][14]);
		map.scrollTo(24 * 10, 24);
		assertEquals(0x1C, map.mapData[2][11]);
		assertEquals(0, map.mapData[2][14]);
	}
}
