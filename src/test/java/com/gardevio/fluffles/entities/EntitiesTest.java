/*
 * Checks entity arithmetic against hand-worked numbers on the headless backend. It covers asset
 * scaling and animation timing from XML, rotation about a centre and rectangle overlap. It also
 * covers the shared spike height, clone fields, Box2D centres and tile shapes chosen from
 * neighbours. Tests first set the Game and BasePhysical statics that these classes read.
 */
package com.gardevio.fluffles.entities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gardevio.fluffles.Game;
import com.gardevio.fluffles.GdxTestBase;
import com.gardevio.fluffles.entities.physical.BasePhysical;
import com.gardevio.fluffles.tools.XMLAssets;
import com.gardevio.fluffles.ui.GameScreen2;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import org.junit.Test;

public class EntitiesTest extends GdxTestBase {

	@Test
	public void assetsFromXmlAreScaledToScreenPixelsAndAnimateInSecondsPerFrame() {
		// x and width scale by 1.6, while y, height and text scale scale by 2.
		Game.SCALE_X = 1.6f;
		Game.SCALE_Y = 2f;
		com.badlogic.gdx.files.FileHandle file = Gdx.files.local("target/test-assets.xml");
		file.writeString("<assets><asset_properties>"
				+ "<btn_a type=\"btn\" x=\"10\" y=\"20\" width=\"100\" height=\"40\" image=\"up\" text=\"Go\\nNow\" scale=\"0.5\" align=\"C\"/>"
				+ "<blink type=\"animation\" x=\"0\" y=\"0\" width=\"8\" height=\"8\" start=\"1\" end=\"3\" loop=\"false\" frame_rate=\"10\"/>"
				+ "<logo image=\"logo\" x=\"1\" y=\"1\" width=\"2\" height=\"2\"/>"
				+ "<btn_b type=\"btn\" x=\"0\" y=\"0\" width=\"1\" height=\"1\" image=\"up\" text=\"Go\" scale=\"1\"/>"
				+ "<btn_c type=\"btn\" x=\"0\" y=\"0\" width=\"1\" height=\"1\" text=\"Go\" scale=\"1\"/>"
				+ "<label type=\"text\" x=\"0\" y=\"0\" width=\"1\" text=\"Go\" scale=\"1\"/>"
				+ "</asset_properties></assets>", false);
		XMLAssets xml = new XMLAssets(file);

		Asset btn = xml.GetAsset("btn_a");
		// Traced for btn_a: x is 10*1.6=16, y is 20*2=40, width is 100*1.6=160, height is 40*2=80
		// and scale is 0.5*2=1.
		assertArrayEquals(new float[] {16, 40, 160, 80, 1}, new float[] {btn.x, btn.y, btn.width, btn.height, btn.scale}, 1e-4f);
		// The two characters backslash and n in the attribute become a real newline.
		assertEquals("Go\nNow", btn.text);
		assertEquals(Asset.ALIGN_CENTER, btn.align);
		assertEquals("up", btn.image_region_name);
		// An entry with no type keeps the default frame range of 1 to 1.
		assertEquals(1, xml.GetAsset("logo").start);
		assertEquals(1, xml.GetAsset("logo").end);
		// Without an align attribute text is left aligned.
		assertEquals(Asset.ALIGN_LEFT, xml.GetAsset("btn_b").align);
		assertEquals(Asset.ALIGN_LEFT, xml.GetAsset("btn_c").align);
		assertEquals(Asset.ALIGN_LEFT, xml.GetAsset("label").align);

		// frame_rate 10 is stored as 0.1 s per frame, and start 1 to end 3 gives three frames.
		Sprite blink = new Sprite(xml.GetAsset("blink"));
		blink.texs = new TextureRegion[3];
		blink.finished = false;
		// After 0.09 s, which is under one 0.1 s frame, frame 0 still shows. Adding 0.02 brings
		// the total to 0.11 s and moves to frame 1.
		blink.Play(0.09f);
		assertEquals(0, blink.current_frame);
		blink.Play(0.02f);
		assertEquals(1, blink.current_frame);
		blink.Play(0.11f);
		blink.Play(0.11f);
		// Two more 0.11 s steps go past the third frame, and because loop is false the sprite ends
		// finished instead of wrapping.
		assertTrue(blink.finished);
	}

	@Test
	public void rotationToLocalCoordsTurnsAboutTheCentreAndBack() {
		BaseObject obj = new BaseObject(0, 0, 2, 2);
		obj.angle = 90;
		// Worked: the centre is (1,1) and the point (2,1) is offset (1,0). Turning by -90 degrees
		// gives (0,-1), so the result is (1,0).
		Vector2 local = obj.RotatePointToLocalCoords(new Vector2(2, 1));
		assertEquals(1, local.x, 1e-4f);
		assertEquals(0, local.y, 1e-4f);
		obj.angle = 33;
		Vector2 back = obj.RotatePointFromLocalCoords(obj.RotatePointToLocalCoords(new Vector2(5, -3)));
		assertEquals(5, back.x, 1e-4f);
		assertEquals(-3, back.y, 1e-4f);
	}

	@Test
	public void rectanglesOverlapWithoutACornerInside() {
		Rectangle square = new Rectangle(0, 0, 10, 10);
		assertTrue(square.CheckIntersectRectangle(new Rectangle(0, 0, 10, 10)));
		// A plus shape: the two bars cross with no corner of either inside the other, and this
		// still counts as an overlap.
		assertTrue(new Rectangle(-5, 4, 20, 2).CheckIntersectRectangle(new Rectangle(4, -5, 2, 20)));
		// Squares that only share the edge x=10 do not overlap.
		assertFalse(square.CheckIntersectRectangle(new Rectangle(10, 0, 10, 10)));
	}

	@Test
	public void sharedSpikeHeightIsScaledOncePerConversion() {
		Game.SCALE_X = 1;
		Game.SCALE_Y = 2;
		// Spike.height is static, so every spike shares it.
		Spike.height = 40;
		LevelNew level = new LevelNew("a", "", "", 0, 0, 0, 0, 0, 1, 1);
		level.rectangles = new BasePhysical[0];
		level.rectangles_static = new BaseObject[0];
		level.spikes = new Spike[] {new Spike(0, 0, 1, 0), new Spike(0, 0, 2, 0)};
		level.ConvertToStandard();
		// There are two spikes, yet 40/2 gives 20 and not 10, so the shared height is scaled once
		// per conversion rather than once per spike.
		assertEquals(20, Spike.height, 0);
		level.spikes = new Spike[0];
		level.ConvertToScreen();
		// ConvertToScreen scales the height back by 2 even when the level has no spikes.
		assertEquals(40, Spike.height, 0);
	}

	@Test
	public void aJetpackCopiedForPlayKeepsItsRotationSpeed() {
		JetPack jetpack = new JetPack(0, 0, 40, 40);
		jetpack.rot_speed = 2;
		assertEquals(2, jetpack.clone().rot_speed, 0);
	}

	@Test
	public void box2dCentreIsInMetresAndLeavesTheObject() {
		Game.SCREEN_WIDTH = 1280;
		Game.SCREEN_HEIGHT = 800;
		GameScreen2.box2d_ratio_x = 1;
		GameScreen2.box2d_ratio_y = 1;
		Goal goal = new Goal(640, 400, 60, 120);
		Vector2 centre = goal.vec2d_box2d();
		assertEquals(0.5f, centre.x, 1e-4f);
		assertEquals(1f, centre.y, 1e-4f);
		// The centre is computed on a clone, so the goal keeps its pixel position and size.
		assertEquals(640, goal.x, 0);
		assertEquals(60, goal.width, 0);
	}

	@Test
	public void tilesGetTheirShapeFromTheirNeighbours() {
		BasePhysical.TILE_WIDTH = 20;
		BasePhysical.TILE_HEIGHT = 20;
		// A 60x60 block at 20-pixel tiles gives a 3x3 grid indexed [x][y].
		BasePhysical block = new BasePhysical(BasePhysical.RECTANGLE, 0, 0, 60, 60);
		block.UpdateTiles();
		// Each row of this array is one x column listed from bottom to top: edges and corners on
		// the outside, CS in the middle.
		int[][] expected = {
				{Tile.BLS, Tile.LCS, Tile.TLS},
				{Tile.BCS, Tile.CS, Tile.TCS},
				{Tile.BRS, Tile.RCS, Tile.TRS}};
		assertArrayEquals(expected, shapes(block.tiles));

		block = new BasePhysical(BasePhysical.RECTANGLE, 0, 0, 60, 20);
		block.UpdateTiles();
		// A strip one tile high uses the W shapes for left, centre and right.
		assertArrayEquals(new int[][] {{Tile.WL}, {Tile.WC}, {Tile.WR}}, shapes(block.tiles));

		block = new BasePhysical(BasePhysical.RECTANGLE, 0, 0, 20, 40);
		block.UpdateTiles();
		// A column one tile wide and two high gets TB at the bottom and TT at the top.
		assertArrayEquals(new int[][] {{Tile.TB, Tile.TT}}, shapes(block.tiles));

		Vector2DInt[][] grid = {{new Vector2DInt(0, Tile.S)}};
		// A lone cell with no neighbours keeps the S shape.
		Tile.DecideTile(0, 0, true, grid);
		assertEquals(Tile.S, grid[0][0].y);

		// An L of three cells: the corner's missing diagonal makes it a half tile.
		grid = new Vector2DInt[][] {
				{new Vector2DInt(0, Tile.S), new Vector2DInt(0, Tile.S)},
				{new Vector2DInt(0, Tile.S), new Vector2DInt(0, -1)}};
		Tile.DecideTile(0, 0, true, grid);
		assertEquals(Tile.BLH, grid[0][0].y);
	}

	@Test
	public void tileCountsRoundUpOnlyPastHalfATile() {
		BasePhysical.TILE_WIDTH = 20;
		BasePhysical.TILE_HEIGHT = 20;
		// Worked: 50/20 is 2.5, which gives 2 because exactly half does not round up, and 29/20 is
		// 1.45, which gives 1.
		BasePhysical block = new BasePhysical(BasePhysical.RECTANGLE, 0, 0, 50, 29);
		block.UpdateTiles();
		assertEquals(2, block.tiles.length);
		assertEquals(1, block.tiles[0].length);
		block.ChangeTileType(BasePhysical.SLIME);
		block.ChangeWidth(51);
		block.ChangeHeight(31);
		// Worked: 51/20 is 2.55, which gives 3, and 31/20 is 1.55, which gives 2.
		assertEquals(3, block.tiles.length);
		assertEquals(2, block.tiles[0].length);
		// New cells take the tile type set before the resize and get a real shape instead of -1.
		assertEquals(BasePhysical.SLIME, block.tiles[2][1].x);
		assertFalse(block.tiles[2][1].y == -1);
		block.ChangeWidth(9);
		// 9/20 is under half a tile, yet one tile remains, so the count does not drop to zero.
		assertEquals(1, block.tiles.length);
	}

	static int[][] shapes(Vector2DInt[][] tiles) {
		// The array is sized from column 0, so every column is taken to have the same length.
		int[][] shapes = new int[tiles.length][tiles[0].length];
		for (int x = 0; x < tiles.length; x++)
			for (int y = 0; y < tiles[0].length; y++)
				shapes[x][y] = tiles[x][y].y;
		return shapes;
	}
}
