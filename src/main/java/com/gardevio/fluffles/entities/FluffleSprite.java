/*
 * A Sprite under its own type, built exactly as Sprite is, with nothing added.
 */
package com.gardevio.fluffles.entities;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class FluffleSprite extends Sprite {

	public FluffleSprite(Asset source_asset, TextureAtlas atlas, String tex_region) {
		super(source_asset, atlas, tex_region);
	}
}
