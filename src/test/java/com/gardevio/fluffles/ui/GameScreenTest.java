/*
 * Plays real levels through the Game, using simulated touches and the BACK key from GdxTestBase.
 * Each test starts a level of world 0 with ChangeToGame and waits for the intro to hand over to
 * PLAYING. It then flings the fluffle by dragging from its on-screen position and renders frames
 * until a GameScreen2 field reaches the wanted value. The private fields Game.screen and
 * GameScreen2.world are read by reflection. Every play call reassigns s, so fluffle, fling, tap
 * and assertRestarted always act on the most recently started level.
 */
package com.gardevio.fluffles.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gardevio.fluffles.DesktopInterface;
import com.gardevio.fluffles.Game;
import com.gardevio.fluffles.GdxTestBase;
import com.gardevio.fluffles.entities.LevelNew;
import com.gardevio.fluffles.entities.Sprite;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.World;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/** Plays the world 1 levels of Levels.xml through Game: each level is started as the level select starts it. */
public class GameScreenTest extends GdxTestBase {
	/**
	 * JUnit 4 builds a new instance for each test method, so every test begins with its own
	 * freshly started Game.
	 */
	Game game = startGame();
	GameScreen2 s;
	/**
	 * Receives every URL that the pause test's DesktopInterface is asked to open, so taps on ads
	 * and banners can be counted.
	 */
	List<String> links = new ArrayList<String>();

	/**
	 * Game keeps its active screen in a private field, so reflection is the only way to reach it;
	 * the result is whichever screen the last rendered frame left active.
	 */
	Screen screen() throws Exception {
		Field field = Game.class.getDeclaredField("screen");
		field.setAccessible(true);
		return (Screen) field.get(game);
	}

	World world() throws Exception {
		Field field = GameScreen2.class.getDeclaredField("world");
		field.setAccessible(true);
		return (World) field.get(s);
	}

	/**
	 * The condition is checked before each frame, so a condition that already holds renders
	 * nothing. One that never holds fails the assertion after 900 frames instead of hanging the
	 * test.
	 */
	void until(BooleanSupplier done) {
		for (int i = 0; i < 900 && !done.getAsBoolean(); i++)
			game.render();
		assertTrue(done.getAsBoolean());
	}

	/** Starts a level of world 1 and waits out the intro fly-by. */
	void play(int level) throws Exception {
		// World index 0 is the first world; the level argument indexes Game.Worlds[0].Levels.
		game.ChangeToGame(0, level, 0);
		// The screen is read and cast only after these frames. The next line requires that the
		// level is still in its intro after them.
		frames(game, 3);
		s = (GameScreen2) screen();
		assertEquals(GameScreen2.INTRO, s.state);
		until(() -> s.state == GameScreen2.PLAYING);
	}

	/** The fluffle's place on the screen. */
	Vector2 fluffle() {
		// Subtracting the camera offset before converting to pixels makes touches land on the
		// fluffle wherever the camera has scrolled.
		Vector2 p = s.fluffles[0].getPosition();
		return new Vector2(s.ConvertXFromBox2d(p.x - s.camera.x), s.ConvertYFromBox2d(p.y - s.camera.y));
	}

	/** Drags from the fluffle by (dx, dy) screen pixels and lets go. */
	void fling(float dx, float dy) {
		Vector2 p = fluffle();
		press(game, p.x, p.y);
		// The drag is split into 8 steps; its offset from the fluffle decides the fling, so
		// fling(300, 0) drags 300 pixels to the right.
		drag(game, p.x + dx, p.y + dy, 8);
		release(game);
	}

	void tap(Sprite button) {
		GdxTestBase.tap(game, button.x + button.width / 2, button.y + button.height / 2);
		frames(game, 2);
	}

	/**
	 * Waiting for num_flings to drop back to 0 while PLAYING detects the reload. The fluffle must
	 * then sit within 1e-4 Box2D units of where it started.
	 */
	void assertRestarted(Vector2 start) {
		until(() -> s.num_flings == 0 && s.state == GameScreen2.PLAYING);
		assertTrue(start.epsilonEquals(s.fluffles[0].getPosition(), 1e-4f));
	}

	@Test
	public void flingIntoTheGoalScoresSavesAndUnlocksTheNextLevelWhereBerriesAddToTheScore() throws Exception {
		// Saved progress is wiped first, so high_score, the unlock count and the stars all come
		// from this run alone.
		Game.SAVED_GAME_DATA.ResetGame();
		play(0);
		LevelNew level = s.curr_level_loaded;
		// The tutorial paw's x must end exactly at the first tooltip's paw_end_x before the fling
		// is made.
		until(() -> s.fluffle_paw_at_end);
		assertEquals(level.tooltips[0].paw_end_x, s.fluffle_paw.x, 0);
		fling(300, 0);
		assertEquals(1, s.num_flings);
		// Waiting until animated_score has counted up to final_score makes sure the score and the
		// saved data below are final.
		until(() -> s.state == GameScreen2.LEVEL_COMPLETE && s.animated_score == s.final_score);
		assertEquals(level.max_score, s.final_score);
		assertTrue(s.high_score);
		assertEquals(s.final_score, Game.SAVED_GAME_DATA.level_scores[0][0]);
		assertEquals(1, Game.SAVED_GAME_DATA.last_level_unlocked[0]);
		assertEquals(3, Game.SAVED_GAME_DATA.world_stars[0]);
		tap(s.lvl_com_btn_next);
		until(() -> s.curr_level == 1 && s.state == GameScreen2.PLAYING);
		fling(300, 0);
		until(() -> s.state == GameScreen2.LEVEL_COMPLETE);
		assertEquals(2, s.num_bunzo_collected);
		// 1000 + 3000 + 2 * 1000 = 6000, the value that the reloaded save must hold for level 1.
		assertEquals(1000 + 3000 + 2 * 1000, s.final_score);
		// A new Game reloads the saved data, so the next two checks prove the score and the unlock
		// reached storage and not only memory.
		game = startGame();
		assertEquals(6000, Game.SAVED_GAME_DATA.level_scores[0][1]);
		assertEquals(2, Game.SAVED_GAME_DATA.last_level_unlocked[0]);
	}

	@Test
	public void leavingTheLevelASpikeOrTheLastFlingStoppingRestartsTheLevel() throws Exception {
		play(0);
		Vector2 start = s.fluffles[0].getPosition().cpy();
		fling(0, 200);
		assertRestarted(start);
		play(1);
		start = s.fluffles[0].getPosition().cpy();
		// The body count taken before the fling must match the count after the restart, so a
		// reload leaves no extra bodies in the world.
		int bodies = world().getBodyCount();
		fling(150, -200);
		assertRestarted(start);
		assertEquals(bodies, world().getBodyCount());
		// This changes the shared static level data so that one fling is all the level allows, and
		// its stop must restart the level.
		Game.Worlds[0].Levels[3].max_flings = 1;
		play(3);
		start = s.fluffles[0].getPosition().cpy();
		fling(250, 40);
		until(() -> s.fluffles[0].getLinearVelocity().isZero());
		// x > 8 shows the single fling moved the fluffle before the restart put it back.
		assertTrue(s.fluffles[0].getPosition().x > 8);
		assertRestarted(start);
	}

	@Test
	public void levelObjectsDoWhatTheyShould() throws Exception {
		play(2);
		for (int i = 0; i < s.rectangles.length; i++) {
			// Each body's first fixture must carry the restitution of its material's tile group,
			// and body_type 1 must map to a dynamic body.
			assertEquals(Game.TILEGROUPS.get(s.curr_level_loaded.rectangles[i].material).restitution, s.rectangles[i].getFixtureList().get(0).getRestitution(), 0);
			assertEquals(s.curr_level_loaded.rectangles[i].body_type == 1, s.rectangles[i].getType() == BodyType.DynamicBody);
		}
		play(4);
		fling(150, 0);
		until(() -> s.waiting_on_max_fling);
		Vector2 hole = s.black_holes[0].vec2d_box2d();
		// This fling comes while the fluffle waits at the black hole: num_flings stays 1 and the
		// fluffle stays at the hole's position, while the next fling counts as the second.
		fling(150, 0);
		frames(game, 30);
		assertEquals(1, s.num_flings);
		assertTrue(hole.epsilonEquals(s.fluffles[0].getPosition(), 1e-4f));
		fling(400, 0);
		assertEquals(2, s.num_flings);
		until(() -> s.state == GameScreen2.LEVEL_COMPLETE);
		play(5);
		assertTrue(s.goal_hidden);
		Vector2 p = fluffle();
		// The drag ends at screen point (1256, 620) wherever the fluffle starts, and the goal must
		// then stop being hidden.
		fling(1256 - p.x, 620 - p.y);
		until(() -> !s.goal_hidden);
		play(6);
		fling(300, 0);
		until(() -> s.jetpacks[0].collected);
		frames(game, 30);
		// After the jetpack is collected the fluffle stays at rest until the screen is tapped, and
		// that tap carries it to the goal.
		assertTrue(s.fluffles[0].getLinearVelocity().isZero());
		GdxTestBase.tap(game, 600, 600);
		until(() -> s.state == GameScreen2.LEVEL_COMPLETE);
	}

	@Test
	public void pauseOffersContinueRestartSoundPromosAndLevelSelectAndTheBannerOpensItsLink() throws Exception {
		// Ads are switched on before the Game is built, so the pause menu shows its promo buttons
		// and the banner.
		Game.show_ads = true;
		Game.ad_rectangle = null;
		game = new Game(new DesktopInterface() {
			public void OpenLink(String url) {
				links.add(url);
			}
		}, false, false);
		game.create();
		play(0);
		Vector2 start = s.fluffles[0].getPosition().cpy();
		fling(0, 120);
		GdxTestBase.tap(game, s.btn_pause.x + 5, s.btn_pause.y + 5);
		// Taps are only made once tween_manager is empty, meaning the pause animations have
		// finished.
		until(() -> s.state == GameScreen2.PAUSED && s.tween_manager.size() == 0);
		Vector2 held = s.fluffles[0].getPosition().cpy();
		boolean sound = Game.SAVED_GAME_DATA.sound;
		tap(s.pause_btn_sound);
		assertEquals(!sound, Game.SAVED_GAME_DATA.sound);
		tap(s.btn_pause_ad1);
		tap(s.btn_pause_ad2);
		assertTrue(Game.show_ads);
		tap(s.banner_ad);
		// The two pause promos and the banner each opened one link, and ads stay on after the
		// taps.
		assertEquals(3, links.size());
		// The fling from earlier is still under way, yet the fluffle must not move while the game
		// is paused; the next check shows it moves again after Continue.
		assertEquals(held, s.fluffles[0].getPosition());
		tap(s.pause_btn_continue);
		until(() -> s.state == GameScreen2.PLAYING);
		frames(game, 5);
		assertFalse(held.equals(s.fluffles[0].getPosition()));
		key(game, Keys.BACK);
		until(() -> s.state == GameScreen2.PAUSED && s.tween_manager.size() == 0);
		// Paused again while the screen still fades back in, it stays dimmed.
		tap(s.pause_btn_continue);
		until(() -> s.state == GameScreen2.PLAYING);
		key(game, Keys.BACK);
		until(() -> s.state == GameScreen2.PAUSED && s.tween_manager.size() == 0);
		assertEquals(0.5f, s.fade_color.a, 0);
		tap(s.pause_btn_restart);
		assertRestarted(start);
		key(game, Keys.BACK);
		until(() -> s.state == GameScreen2.PAUSED && s.tween_manager.size() == 0);
		tap(s.pause_btn_level_sel);
		frames(game, 2);
		// The level-select button leaves the game for the main menu screen, showing the level
		// select.
		assertEquals(MainMenuScreen.LEVEL_SELECT, screen().state);
		key(game, Keys.BACK);
		frames(game, 40);
		// The banner on the main menu opens a fourth link through the same interface.
		tap(((MainMenuScreen) screen()).banner_ad);
		assertEquals(4, links.size());
	}

	@Test
	public void theBackKeyLeavesEachMenuScreen() throws Exception {
		MainMenuScreen m = (MainMenuScreen) screen();
		// State carries over between rows: each path starts where the previous BACK left the menu.
		// The empty rows therefore press BACK from WORLD_SELECT and from SETTINGS, and both land
		// on MAIN_MENU.
		int[] back_to = { MainMenuScreen.MAIN_MENU, MainMenuScreen.WORLD_SELECT, MainMenuScreen.MAIN_MENU, MainMenuScreen.SETTINGS, MainMenuScreen.SETTINGS, MainMenuScreen.MAIN_MENU, MainMenuScreen.MAIN_MENU };
		Button[][] paths = { { m.btn_play }, { m.btn_play, m.btn_worlds[0] }, {}, { m.btn_settings, m.btn_about }, { m.btn_reset }, {}, { m.btn_play, m.btn_worlds[1], m.btn_worlds[1] } };
		for (int i = 0; i < paths.length; i++) {
			for (Button button : paths[i]) {
				tap(button);
				frames(game, 40);
			}
			key(game, Keys.BACK);
			frames(game, 40);
			assertEquals(back_to[i], m.state);
		}
	}

	/** The ship flies from the goal's side of the screen past the fluffle; play starts whichever side that is, also with the goal straight above. */
	@Test
	public void theIntroEndsWithTheGoalLeftOfOrAboveTheFluffle() throws Exception {
		// Each goal position changes the shared static level data, so a new Game is started for
		// each one. play() fails if PLAYING is never reached.
		for (float[] goal : new float[][] { { 10, 300 }, { 100, 700 } }) {
			game = startGame();
			Game.Worlds[0].Levels[0].goals[0].x = goal[0];
			Game.Worlds[0].Levels[0].goals[0].y = goal[1];
			play(0);
		}
		game = startGame();
		// Giving the goal the fluffle's x puts it straight above or below the fluffle, the case
		// where neither side is nearer.
		Game.Worlds[0].Levels[0].goals[0].x = Game.Worlds[0].Levels[0].fluffles[0].x;
		play(0);
	}
}
