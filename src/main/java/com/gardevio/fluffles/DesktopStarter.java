/*
 * Desktop entry point: opens an LWJGL window titled Fluffles, sized from Game's screen constants,
 * running Game with the desktop interface.
 */
package com.gardevio.fluffles;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

public class DesktopStarter {
  public static void main (String[] args) {
    LwjglApplicationConfiguration cfg = new LwjglApplicationConfiguration();
    cfg.title = "Fluffles";
    cfg.width = Game.SCREEN_WIDTH;
    cfg.height = Game.SCREEN_HEIGHT;
    
    Game game = new Game(new DesktopInterface(), false, false);
    new LwjglApplication(game, cfg);
  }
}
