/*
 * Checks the main menu by launching a Game whose DesktopInterface records opened links, then
 * tapping buttons at their centres and pressing BACK. Before each test the stored preferences are
 * cleared and a score of 1 is stored for world 0, level 0. That score is why level 1 starts
 * unlocked and total_stars starts at 1. The static screen helper, which reads Game's private
 * screen field, is also used by LevelEditorTest.
 */
package com.gardevio.fluffles.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.gardevio.fluffles.DesktopInterface;
import com.gardevio.fluffles.Game;
import com.gardevio.fluffles.GdxTestBase;
import com.gardevio.fluffles.tools.SavedGameData;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class MainMenuTest extends GdxTestBase {
	List<String> links = new ArrayList<String>();
	Game game;
	MainMenuScreen menu;

	@Before
	public void start() {
		Preferences prefs = Gdx.app.getPreferences(".fluffles");
		prefs.clear();
		// This single stored score makes the unlock and star counts below start from known values.
		prefs.putInteger("level_score_0_0", 1);
		// Flushing before launch makes sure the new Game reads these values from storage.
		prefs.flush();
		launch();
	}

	void launch() {
		game = new Game(new DesktopInterface() {
			public void OpenLink(String url) {
				links.add(url);
			}
		}, false, false);
		game.create();
		frames(game, 2);
		menu = (MainMenuScreen) screen(game);
	}

	static Screen screen(Game game) {
		try {
			Field field = Game.class.getDeclaredField("screen");
			field.setAccessible(true);
			return (Screen) field.get(game);
		} catch (ReflectiveOperationException e) {
			// Wrapping the reflection failure lets callers avoid declaring checked exceptions.
			throw new AssertionError(e);
		}
	}

	void tap(Button button) {
		tap(game, button.x + button.width / 2, button.y + button.height / 2);
		// Forty frames let the screen transition that a tap starts finish before the state is
		// checked.
		frames(game, 40);
	}

	@Test
	public void startShowsTheMainMenuFromTheShippedFiles() {
		assertEquals(MainMenuScreen.MAIN_MENU, menu.state);
		assertNotNull(menu.atlases_loaded[0]);
		assertTrue(Game.Worlds[0].Levels.length > 1);
		assertEquals(3, Game.TILEGROUPS.size());
		assertTrue(Game.Loaded);
		float hill_x = menu.hill.x;
		frames(game, 10);
		// The hill moves left over ten frames, so the menu background is animating.
		assertTrue(menu.hill.x < hill_x);
		// The button's label is placed vertically inside the button's bounds.
		assertTrue(menu.btn_play.asset.text_y > menu.btn_play.y);
		assertTrue(menu.btn_play.asset.text_y < menu.btn_play.y + menu.btn_play.height);
	}

	@Test
	public void mainMenuButtonsOpenTheirScreensAndLinks() {
		tap(menu.btn_play);
		assertEquals(MainMenuScreen.WORLD_SELECT, menu.state);
		tap(menu.btn_back);
		tap(menu.btn_settings);
		assertEquals(MainMenuScreen.SETTINGS, menu.state);
		tap(menu.btn_back);
		tap(menu.btn_lvl_editor);
		assertEquals(MainMenuScreen.LEVEL_EDITOR, menu.state);
		key(game, Keys.BACK);
		frames(game, 40);
		assertEquals(MainMenuScreen.MAIN_MENU, menu.state);
		tap(menu.btn_facebook);
		tap(menu.btn_twitter);
		tap(menu.btn_wordpress);
		// Each of the three social buttons opened exactly one link.
		assertEquals(3, links.size());
		key(game, Keys.BACK);
		frames(game, 40);
		// BACK from the main menu asks for confirmation instead of quitting.
		assertEquals(MainMenuScreen.QUIT_CONF, menu.state);
		tap(menu.btn_no);
		assertEquals(MainMenuScreen.MAIN_MENU, menu.state);
	}

	@Test
	public void settingsAreSavedOnBackAndRestoredAtTheNextStart() {
		tap(menu.btn_settings);
		tap(menu.btn_sound);
		tap(menu.btn_music);
		assertFalse(Game.SAVED_GAME_DATA.sound);
		tap(menu.btn_about);
		assertEquals(MainMenuScreen.ABOUT, menu.state);
		tap(menu.btn_back);
		tap(menu.btn_back);
		assertEquals(MainMenuScreen.MAIN_MENU, menu.state);
		// Relaunching reads the preferences again: sound and music stay off, and the score stored
		// before the test survives.
		launch();
		assertFalse(Game.SAVED_GAME_DATA.sound);
		assertFalse(Game.SAVED_GAME_DATA.music);
		assertEquals(1, Game.SAVED_GAME_DATA.level_scores[0][0]);
	}

	@Test
	public void resetAsksFirstAndThenClearsProgress() {
		tap(menu.btn_settings);
		tap(menu.btn_reset);
		assertEquals(MainMenuScreen.RESET_CONF, menu.state);
		tap(menu.btn_no);
		assertEquals(MainMenuScreen.SETTINGS, menu.state);
		assertEquals(1, Game.SAVED_GAME_DATA.last_level_unlocked[0]);
		tap(menu.btn_reset);
		tap(menu.btn_yes);
		assertEquals(MainMenuScreen.SETTINGS, menu.state);
		// A new SavedGameData is checked, not Game's copy, so the reset must have reached storage.
		assertEquals(0, new SavedGameData().last_level_unlocked[0]);
	}

	@Test
	public void worldsChangeByTapAndBySwipe() {
		tap(menu.btn_play);
		Button custom = menu.btn_worlds[MainMenuScreen.WORLD_CUSTOM];
		tap(custom);
		assertEquals(MainMenuScreen.WORLD_CUSTOM, menu.world_selected);
		// The selected world's button ends up centred, within one pixel.
		assertEquals((WIDTH - custom.width) / 2, custom.x, 1);
		// a swipe to the left moves on to "coming soon", which can't be entered
		press(game, WIDTH / 2, custom.y + custom.height / 2);
		// Dragging one button width to the left over 5 steps selects the next world.
		drag(game, WIDTH / 2 - custom.width, custom.y + custom.height / 2, 5);
		release(game);
		frames(game, 40);
		assertEquals(MainMenuScreen.WORLD_MORE, menu.world_selected);
		tap(menu.btn_worlds[MainMenuScreen.WORLD_MORE]);
		assertEquals(MainMenuScreen.WORLD_SELECT, menu.state);
		// and a swipe to the right goes back, where a second tap enters the custom levels
		press(game, WIDTH / 2, custom.y + custom.height / 2);
		drag(game, WIDTH / 2 + custom.width, custom.y + custom.height / 2, 5);
		release(game);
		frames(game, 40);
		assertEquals(MainMenuScreen.WORLD_CUSTOM, menu.world_selected);
		tap(custom);
		assertEquals(MainMenuScreen.LEVEL_SELECT_CUSTOM, menu.state);
	}

	@Test
	public void onlyLevelsAfterAScoredOneOpen() {
		tap(menu.btn_play);
		tap(menu.btn_worlds[0]);
		assertEquals(MainMenuScreen.LEVEL_SELECT, menu.state);
		assertEquals(30, menu.btn_levels.length);
		// The stored score earns the 1 star counted, out of three possible for each level of world
		// 0.
		assertArrayEquals(new int[] {1, 3 * Game.Worlds[0].Levels.length}, new int[] {Game.SAVED_GAME_DATA.total_stars, Game.SAVED_GAME_DATA.total_possible_stars});
		// Level index 2 follows a level without a score, so tapping it leaves the game on the
		// menu, while level index 1 opens.
		tap(menu.btn_levels[2]);
		assertEquals(game.MENU_SCREEN, game.state);
		tap(menu.btn_levels[1]);
		assertEquals(game.GAME_SCREEN, game.state);
		assertEquals(Game.Worlds[0].Levels[1], ((GameScreen2) screen(game)).curr_level_loaded);
	}
}
