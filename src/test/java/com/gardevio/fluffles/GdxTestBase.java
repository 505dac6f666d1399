package com.gardevio.fluffles;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;

import java.io.File;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;

/**
 * Runs the game on libGDX's headless backend: a mocked GL20 that reports shaders as compiled, a
 * 1280x800 screen and an input that the test moves. The game is driven from the test thread.
 * user.home (preferences and external files) is a temporary folder.
 */
public abstract class GdxTestBase {
	public static final int WIDTH = 1280, HEIGHT = 800;
	public static final float DELTA = 1 / 60f;

	public static TestInput input;
	public static float delta_time = DELTA;
	static HeadlessApplication app;

	@BeforeClass
	public static void startGdx() throws Exception {
		if (app != null)
			return;
		System.setProperty("user.home", Files.createTempDirectory("fluffles-home").toString());
		app = new HeadlessApplication(new ApplicationAdapter() {});
		GL20 gl = mock(GL20.class);
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any(IntBuffer.class));
		doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any(IntBuffer.class));
		Gdx.gl = Gdx.gl20 = gl;
		Gdx.graphics = new MockGraphics() {
			public int getWidth() { return WIDTH; }
			public int getHeight() { return HEIGHT; }
			public float getDeltaTime() { return delta_time; }
			public float getDensity() { return 1; }
		};
		Gdx.input = input = new TestInput();
	}

	/** The external folder the game's Gdx.files.external paths resolve to. */
	public static File externalFolder(String path) {
		return new File(System.getProperty("user.home"), path);
	}

	/** A new Game, created as the desktop start creates it, and rendered until its first screen is up. */
	public static Game startGame() {
		Game game = new Game(new DesktopInterface(), false, false);
		game.create();
		frames(game, 2);
		return game;
	}

	public static void frames(Game game, int count) {
		for (int i = 0; i < count; i++)
			game.render();
	}

	/** Touches at (x, y) in screen pixels with y up, for one frame, then releases for one frame. */
	public static void tap(Game game, float x, float y) {
		press(game, x, y);
		release(game);
	}

	public static void press(Game game, float x, float y) {
		input.move(x, y);
		input.touched = input.just_touched = true;
		game.render();
		input.just_touched = false;
	}

	public static void drag(Game game, float x, float y, int steps) {
		float x0 = input.x, y0 = HEIGHT - input.y;
		for (int i = 1; i <= steps; i++) {
			input.move(x0 + (x - x0) * i / steps, y0 + (y - y0) * i / steps);
			game.render();
		}
	}

	public static void release(Game game) {
		input.touched = false;
		game.render();
	}

	/** Holds a key down for one frame. */
	public static void key(Game game, int keycode) {
		input.keys.add(keycode);
		game.render();
		input.keys.remove(keycode);
	}

	public static class TestInput extends MockInput {
		public int x, y, delta_x, delta_y;
		public boolean touched, just_touched;
		public Set<Integer> keys = new HashSet<Integer>();

		/** y is given up from the bottom, as the game draws; getY() counts down from the top. */
		public void move(float new_x, float new_y) {
			delta_x = (int) new_x - x;
			delta_y = (HEIGHT - (int) new_y) - y;
			x = (int) new_x;
			y = HEIGHT - (int) new_y;
		}

		public int getX() { return x; }
		public int getY() { return y; }
		public int getX(int pointer) { return x; }
		public int getY(int pointer) { return y; }
		public int getDeltaX() { return delta_x; }
		public int getDeltaY() { return delta_y; }
		public boolean isTouched() { return touched; }
		public boolean isTouched(int pointer) { return pointer == 0 && touched; }
		public boolean justTouched() { return just_touched; }
		public boolean isKeyPressed(int key) { return keys.contains(key); }
		public InputProcessor processor;
		public void setInputProcessor(InputProcessor processor) { this.processor = processor; }
		public InputProcessor getInputProcessor() { return processor; }
	}
}
