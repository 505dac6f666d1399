/*
 * Holds the shared font and texture atlases with the paths they load from; each atlas path has a
 * twin under a small/ subfolder with the same layout. Nothing here loads them, so the font and
 * atlas fields stay null until assigned.
 */
package com.gardevio.fluffles;

import com.gardevio.fluffles.tools.LOG;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class Assets {
  
  public BitmapFont font44;

  public TextureAtlas ingame_non_trans;
  public TextureAtlas ingame_trans_nontile;
  public TextureAtlas ingame_trans_tiles;

  
  public final String ingame_non_trans_file = "resources/graphics/atlases/in_game/world1/ingame_non_trans.txt";
  public final String ingame_trans_nontile_file = "resources/graphics/atlases/in_game/world1/ingame_trans_nontile.txt";
  public final String ingame_trans_tiles_file = "resources/graphics/atlases/in_game/world1/ingame_trans_tiles.txt";

  public final String ingame_non_trans_small_file = "resources/graphics/atlases/small/in_game/world1/ingame_non_trans.txt";
  public final String ingame_trans_nontile_small_file = "resources/graphics/atlases/small/in_game/world1/ingame_trans_nontile.txt";
  public final String ingame_trans_tiles_small_file = "resources/graphics/atlases/small/in_game/world1/ingame_trans_tiles.txt";

  public TextureAtlas main_menu_trans;
  public TextureAtlas main_menu_non_trans;
  
  public final String main_menu_trans_file = "resources/graphics/atlases/main_menu/main_menu_trans.txt";
  public final String main_menu_non_trans_file = "resources/graphics/atlases/main_menu/main_menu_non_trans.txt";
 
  public final String main_menu_trans_file_small = "resources/graphics/atlases/small/main_menu/main_menu_trans.txt";
  public final String main_menu_non_trans_file_small = "resources/graphics/atlases/small/main_menu/main_menu_non_trans.txt";
  
  public TextureAtlas level_editor_trans_non_tile;
  public TextureAtlas level_editor_non_trans;
  
  public final String level_editor_non_trans_file = "resources/graphics/atlases/level_editor/level_editor_non_trans.txt";
  public final String level_editor_trans_non_tile_file = "resources/graphics/atlases/level_editor/level_editor_trans_non_tile.txt";
  
  
  public final String level_editor_non_trans_small_file = "resources/graphics/atlases/small/level_editor/level_editor_non_trans.txt";
  public final String level_editor_trans_non_tile_small_file = "resources/graphics/atlases/small/level_editor/level_editor_trans_non_tile.txt";

  /**
   * Scale last applied to font44 through SetFontScale; starts at 1.
   */
  public float font_scale = 1.0f;

  /**
   * Does nothing when the scale is unchanged; otherwise font44 ends at newscale, e.g. going from
   * 1.0 to 0.5 calls setScale(1.0) and then setScale(0.5). Zero is only logged, then passed on,
   * and font44 must already be loaded.
   */
  public void SetFontScale(float newscale) {
    if (newscale != font_scale) {
      if (newscale == 0) {
        LOG.d("Error: font being set to zero!!!");
        LOG.d("Error: font being set to zero!!!");
      }
      font44.getData().setScale(1.0f / font_scale);
     
      font_scale = newscale;
      font44.getData().setScale(font_scale);
    }

  }

}
