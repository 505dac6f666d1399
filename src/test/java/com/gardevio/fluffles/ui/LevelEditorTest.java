/*
 * Drives the level editor the way a player would, with taps, drags and typed keys. The tests open
 * it from the main menu and place objects from its side panels, then move, scale, rotate and
 * delete them. They save through SaveDialog into XML files in an external folder, play-test, and
 * reopen or delete levels from the custom level list. Before each test the folder is emptied and a
 * new Game is started, so file names and the level list start from nothing. Map clicks turn level
 * coordinates into screen pixels through the editor's map_scale and map_offset fields, and the
 * last two tests check TurnKnob and SaveDialog directly.
 */
package com.gardevio.fluffles.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gardevio.fluffles.Game;
import com.gardevio.fluffles.GdxTestBase;
import com.gardevio.fluffles.entities.BaseObject;
import com.gardevio.fluffles.entities.JetPack;
import com.gardevio.fluffles.entities.Sprite;
import com.gardevio.fluffles.entities.physical.BasePhysical;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector3;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

public class LevelEditorTest extends GdxTestBase {
	File folder;
	Game game;
	LevelEditor ed;

	@Before
	public void emptyFolder() {
		folder = externalFolder("gardevio/fluffles");
		folder.mkdirs();
		// listFiles is not recursive, so only files directly inside the folder are removed; the
		// first save then writes level001.xml.
		for (File f : folder.listFiles())
			f.delete();
		game = startGame();
	}

	/** A touch held for one frame, as the editor acts on held frames and on the release. */
	void click(float x, float y) {
		press(game, x, y);
		game.render();
		release(game);
	}

	void click(Sprite s) {
		click(s.x + s.width / 2, s.y + s.height / 2);
	}

	void clickMap(BaseObject o, float dy) {
		// The object's centre, in level units, is shifted by dy, scaled and offset onto the
		// screen. A dy of the object's height clicks just above it.
		click((o.x + o.width / 2) * ed.map_scale_x + ed.map_offset_x, (o.y + o.height / 2 + dy) * ed.map_scale_y + ed.map_offset_y);
	}

	void dragFrom(float x, float y, float dx, float dy) {
		press(game, x, y);
		// One frame is rendered while the touch is still at its start, so the editor registers the
		// grab before the drag moves.
		game.render();
		drag(game, x + dx, y + dy, 8);
		release(game);
	}

	MainMenuScreen menu() {
		// Thirty frames let menu transitions finish before the current screen is read.
		frames(game, 30);
		return (MainMenuScreen) MainMenuTest.screen(game);
	}

	void openEditor(Button button) {
		click(button);
		frames(game, 2);
		ed = (LevelEditor) MainMenuTest.screen(game);
	}

	/** Main menu, Level editor, New map, then a fluffle and a goal from the objects panel. */
	void newMapWithFluffleAndGoal() {
		MainMenuScreen menu = menu();
		click(menu.btn_lvl_editor);
		newMapFromEditorMenu();
	}

	void newMapFromEditorMenu() {
		openEditor(menu().btn_lvl_ed_new_map);
		click(ed.btn_objects);
		click(300, 400);
		click(ed.btn_side_panel[LevelEditor.GOAL]);
		click(900, 300);
	}

	/** Saves through the dialog, typing into the given fields. */
	void save(int[] fields, String... texts) {
		click(ed.btn_save);
		SaveDialog d = ed.save_dialog;
		for (int i = 0; i < fields.length; i++) {
			// Fields and the confirm button are shifted by input_curr_offset, so clicks follow the
			// dialog's current vertical offset.
			click(d.input_rects[fields[i]].x + 5, d.input_rects[fields[i]].y + d.input_curr_offset + 5);
			for (char c : texts[i].toCharArray()) {
				// Characters go straight to the input processor, and a frame is rendered after
				// each one so it is taken in.
				Gdx.input.getInputProcessor().keyTyped(c);
				game.render();
			}
		}
		click(d.btn_confirm.x + 5, d.btn_confirm.y + d.input_curr_offset + 5);
	}

	@Test
	public void editorBuildsSavesAndPlayTestsALevel() throws Exception {
		newMapWithFluffleAndGoal();
		click(ed.btn_shapes);
		click(ed.btn_side_panel[0]);
		click(600, 250);
		click(ed.btn_edit);
		click(ed.btn_side_panel[0]);
		// After these clicks the editor holds 5 rectangles; deleting the one at index 2 leaves 4.
		assertEquals(5, ed.rectangles.size());
		click(ed.btn_delete);
		clickMap(ed.rectangles.get(2), 0);
		assertEquals(4, ed.rectangles.size());
		BasePhysical rect = ed.rectangles.get(0);
		click(ed.btn_move);
		clickMap(rect, 0);
		assertEquals(LevelEditor.RECTANGLE, ed.moving_object_type);
		// Dragging the horizontal-scale handle 50 pixels to the right widens the selected
		// rectangle to 2 tiles.
		dragFrom(ed.scale_x.x + 3, ed.scale_x.y + 3, 50, 0);
		assertEquals(2, rect.tiles.length);
		dragFrom(ed.rotate.x + 3, ed.rotate.y + 3, -40, 40);
		assertTrue(rect.angle > 0);
		TurnKnob knob = ed.turn_knobs[0];
		// The knob is grabbed near its top centre and dragged right, which must make the rotation
		// speed positive.
		dragFrom(knob.x + knob.width / 2, knob.y + knob.height - 2, 60, 0);
		assertTrue(rect.rot_speed > 0);
		DropDownList list = ed.drop_down_tiles;
		click(list.x + 5, list.y + 5);
		// The fourth tile entry and, below, the third body-type entry are saved as material 2 and
		// body_type 1, as the XML check shows.
		click(list.rects[3].x + 5, list.rects[3].y + 5);
		list = ed.drop_down_body_type;
		click(list.x + 5, list.y + 5);
		click(list.rects[2].x + 5, list.rects[2].y + 5);
		// Dragging the zoom handle 60 pixels zooms in past a map scale of 1.
		dragFrom(ed.zoom_scroll.btn_rect.x + 5, ed.zoom_scroll.btn_rect.y + 5, 0, 60);
		assertTrue(ed.map_scale_x > 1);
		click(ed.btn_pan);
		float x = ed.map_offset_x;
		dragFrom(600, 500, 40, -30);
		// With panning on, a 40 pixel drag to the right moves the map offset by 40, within one
		// pixel.
		assertEquals(x + 40, ed.map_offset_x, 1);

		// The name is typed, and 99 max flings is clamped to 10 (min flings then becomes 1).
		save(new int[] {SaveDialog.NAME, SaveDialog.MAX_FLINGS}, "Mine", "99");
		// A confirmed save returns the editor to EDITING.
		assertEquals(LevelEditor.EDITING, ed.state);
		String xml = new String(Files.readAllBytes(new File(folder, "level001.xml").toPath()), "UTF-8");
		assertTrue(xml, xml.contains("min_flings=\"1\" max_flings=\"10\"") && xml.contains("name=\"Mine\""));
		assertTrue(xml, xml.contains("material=\"2\" body_type=\"1\""));

		click(ed.btn_play_test);
		// Four hundred frames let the play-test load and get through its intro.
		frames(game, 400);
		GameScreen2 play = (GameScreen2) MainMenuTest.screen(game);
		assertEquals(GameScreen2.LEVEL_CUSTOM_TEST, play.game_type);
		key(game, Keys.BACK);
		frames(game, 100);
		// BACK pauses the play-test, and the pause menu's level-select button returns to the
		// editor, with all 4 rectangles still present.
		openEditor(play.pause_btn_level_sel);
		assertEquals(4, ed.rectangles.size());
		click(ed.btn_exit);
		assertEquals(MainMenuScreen.LEVEL_EDITOR, menu().state);
	}

	@Test
	public void savedLevelIsListedAfterARestartPlayedEditedTwiceAndDeleted() throws Exception {
		newMapWithFluffleAndGoal();
		click(ed.btn_side_panel[LevelEditor.SPIKE]);
		click(600, 200);
		save(new int[] {SaveDialog.NAME}, "Kept");
		click(ed.btn_exit);
		menu();

		// A new Game must find the saved level by reading it back from the folder.
		game = startGame();
		MainMenuScreen menu = menu();
		click(menu.btn_lvl_editor);
		menu();
		assertEquals("Kept", Game.CustomLevels[0].name);
		click(menu.btns_custom_lvl[0]);
		click(menu.btn_lvl_ed_play);
		frames(game, 400);
		GameScreen2 play = (GameScreen2) MainMenuTest.screen(game);
		// The played level is the very object held in Game.CustomLevels[0].
		assertEquals(Game.CustomLevels[0], play.curr_level_loaded);
		key(game, Keys.BACK);
		frames(game, 100);
		click(play.pause_btn_level_sel);

		// Opened twice and left without saving, the level stays as saved, its fluffle in place.
		float stored = Game.CustomLevels[0].fluffles[0].x, x[] = new float[2];
		for (int i = 0; i < 2; i++) {
			click(menu().btns_custom_lvl[0]);
			openEditor(menu().btn_lvl_ed_edit);
			x[i] = ed.fluffles.get(0).x;
			// A reopened spike is hit where it is drawn, not above it.
			click(ed.btn_move);
			clickMap(ed.spikes.get(0), ed.spikes.get(0).height);
			// A moving_object_type of -1 means the click selected nothing.
			assertEquals(-1, ed.moving_object_type);
			click(ed.btn_exit);
		}
		assertEquals(x[0], x[1], 0);
		assertEquals(stored, Game.CustomLevels[0].fluffles[0].x, 0);

		menu = menu();
		click(menu.btns_custom_lvl[0]);
		click(menu.btn_lvl_ed_delete);
		click(menu().btn_yes);
		// A second yes while the dialog fades away deletes nothing more.
		game.render();
		click(menu.btn_yes);
		menu();
		// Both the list entry and its XML file are gone.
		assertEquals(0, Game.CustomLevels.length);
		assertFalse(new File(folder, "level001.xml").exists());
	}

	@Test
	public void aNewLevelSavedAfterADeleteKeepsTheOtherLevels() {
		newMapWithFluffleAndGoal();
		save(new int[] {SaveDialog.NAME}, "First");
		click(ed.btn_exit);
		newMapFromEditorMenu();
		save(new int[] {SaveDialog.NAME}, "Second");
		click(ed.btn_exit);
		MainMenuScreen menu = menu();
		click(menu.btns_custom_lvl[0]);
		click(menu.btn_lvl_ed_delete);
		click(menu().btn_yes);
		newMapFromEditorMenu();
		save(new int[] {SaveDialog.NAME}, "Third");

		// Reloading from the folder shows the file of the remaining level was not overwritten by
		// the later save.
		game.LoadCustomLevels();
		assertEquals(2, Game.CustomLevels.length);
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < 2; i++)
			names.add(Game.CustomLevels[i].name);
		assertEquals(new HashSet<String>(Arrays.asList("Second", "Third")), names);
		assertEquals(2, folder.list().length);
	}

	@Test
	public void deletingAnotherObjectOfTheSelectedKindKeepsTheSelection() {
		newMapWithFluffleAndGoal();
		click(ed.btn_side_panel[LevelEditor.BUNZO]);
		click(500, 150);
		click(700, 150);
		click(ed.btn_move);
		clickMap(ed.bunzo_berries.get(1), 0);
		BaseObject selected = ed.bunzo_berries.get(1);
		click(ed.btn_delete);
		clickMap(ed.bunzo_berries.get(0), 0);
		assertEquals(LevelEditor.BUNZO, ed.moving_object_type);
		// After an earlier berry is deleted, moving_object_num still points at the same berry that
		// was selected before.
		assertEquals(selected, ed.bunzo_berries.get(ed.moving_object_num));
	}

	@Test
	public void knobsTurnOnSlowDragsAndKeepAllTheirDigits() {
		TurnKnob thrust = new TurnKnob(0, 0, 100, 100);
		thrust.SetUp(1, JetPack.min_thrust, JetPack.max_thrust, JetPack.thrust_increments, JetPack.thrust_str, JetPack.thrust_prec);
		// Twenty-one updates, one pixel apart at the same height, make a slow drag that turns the
		// thrust from 1 to 1.2.
		for (int x = 0; x <= 20; x++)
			thrust.Update(new Vector3(x, 90, 0));
		assertEquals(1.2f, thrust.value, 0);
		TurnKnob angle = new TurnKnob(0, 0, 100, 100);
		angle.SetUp(0, 0, 0, JetPack.angle_increments, JetPack.angle_str, JetPack.angle_prec);
		angle.is_angle = true;
		angle.Update(new Vector3(0, 90, 0));
		// An 80 pixel jump in one update still turns the angle knob, here to -120.
		angle.Update(new Vector3(80, 90, 0));
		assertEquals(-120, angle.value, 0);
	}

	@Test
	public void saveDialogClampsItsNumbers() {
		SaveDialog d = new SaveDialog();
		// Nine fields; the first three are empty, while "7-", "700", "x", "0" and "9" are clamped
		// to 4, 600, 601, 1 and 3.
		d.input_txts = new String[] {"", "", "", "7-", "2", "700", "x", "0", "9"};
		d.ValidateInput();
		assertEquals("[, , , 4, 4, 600, 601, 1, 3]", java.util.Arrays.toString(d.input_txts));
	}
}
