/*
 * Exercises the tools against small XML files and preferences written during the test. It covers
 * XMLReaderCustom's tree and errors, XMLLevels joining tiles into rectangles, and SavedGameData's
 * stars, unlocks and sound setting across a save and reload.
 */
package com.gardevio.fluffles.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.gardevio.fluffles.Game;
import com.gardevio.fluffles.GdxTestBase;
import com.gardevio.fluffles.entities.LevelNew;
import com.gardevio.fluffles.entities.Rectangle;
import com.gardevio.fluffles.entities.WorldNew;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.SerializationException;

import java.io.IOException;

import org.junit.Test;

public class ToolsTest extends GdxTestBase {

	@Test
	public void xmlReaderGivesElementsAttributesAndChildren() throws IOException {
		FileHandle file = Gdx.files.local("target/test-reader.xml");
		// The text node and the whitespace between tags are dropped, so goal is child 0 of the
		// second world.
		file.writeString("<worlds tile_width=\"20\">\n  <world><levels/></world>\n  <world name=\"two\">text<goal x=\"1.5\"/></world>\n</worlds>", false);
		XMLReaderCustom.Element root = new XMLReaderCustom().parse(file);
		assertEquals("worlds", root.getName());
		assertEquals("20", root.getAttribute("tile_width"));
		assertEquals(2, root.getChildCount());
		assertEquals("levels", root.getChild(0).getChild(0).getName());
		assertEquals("1.5", root.getChild(1).getChildByName("goal").getAttribute("x"));
		assertNull(root.getChild(1).getChildByName("spikes"));
		assertEquals("<goal x=\"1.5\"/>", root.getChild(1).getChild(0).toString());
		try {
			root.getAttribute("name");
			// A missing attribute throws instead of returning an empty string.
			fail();
		} catch (SerializationException e) {
		}

		// The world tag is never closed, so the DOM parser fails and parse reports it as an
		// IOException.
		file.writeString("<worlds><world></worlds>", false);
		try {
			new XMLReaderCustom().parse(file);
			fail();
		} catch (IOException e) {
		}
	}

	@Test
	public void levelTilesListedRightToLeftMergeIntoOneRectangle() {
		FileHandle file = Gdx.files.local("target/test-levels.xml");
		file.writeString("<worlds><world><level max_score=\"1\" least_time=\"1\">"
				+ "<tile x=\"1\" y=\"0\" tile=\"a\"/><tile x=\"0\" y=\"0\" tile=\"a\"/></level></world></worlds>", false);
		// Tiles listed at x=1 and then x=0 still join into one rectangle starting at x 0 with
		// width 2.
		Rectangle[] rects = new XMLLevels(file).Worlds[0].Levels[0].rectangles;
		assertEquals(1, rects.length);
		assertEquals(0, rects[0].x, 0);
		assertEquals(2, rects[0].width, 0);
	}

	@Test
	public void savedScoresGiveStarsAndUnlocks() {
		Game.Worlds = new WorldNew[] {new WorldNew()};
		Game.Worlds[0].Levels = new LevelNew[4];
		for (int i = 0; i < 4; i++) {
			Game.Worlds[0].Levels[i] = new LevelNew();
			Game.Worlds[0].Levels[i].max_score = 100;
		}
		Preferences prefs = Gdx.app.getPreferences(".fluffles");
		prefs.clear();
		// Out of 100, the test expects 49, 50 and 80 to give one, two and three stars.
		prefs.putInteger("level_score_0_0", 49);
		prefs.putInteger("level_score_0_1", 50);
		prefs.putInteger("level_score_0_2", 80);
		prefs.flush();

		SavedGameData data = new SavedGameData();
		assertEquals(1 + 2 + 3, data.total_stars);
		// Four levels at three stars each give 12.
		assertEquals(12, data.total_possible_stars);
		// Three scored levels unlock up to index 3.
		assertEquals(3, data.last_level_unlocked[0]);
		assertEquals(true, data.sound);

		data.sound = false;
		// A score of 79 adds two stars, giving 8, and unlocks index 4 after the save and reload.
		data.level_scores[0][3] = 79;
		data.SaveSavedGameData();
		data = new SavedGameData();
		assertEquals(false, data.sound);
		assertEquals(8, data.total_stars);
		assertEquals(4, data.last_level_unlocked[0]);

		data.ResetGame();
		assertArrayEquals(new int[] {0}, data.world_stars);
		// A fresh load after ResetGame unlocks only level 0, so the reset is saved as well.
		assertEquals(0, new SavedGameData().last_level_unlocked[0]);
	}
}
