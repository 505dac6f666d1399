/*
 * Base class for screens, holding a state number and a full-screen colour fade. FadeOut or FadeIn
 * sets the colour, target alpha and speed and raises fade_needed. While fade_needed is set,
 * present calls DrawFade each frame, which draws the overlay and moves its alpha toward
 * final_alpha. When a fade-out without fade_in_after finishes, state takes fade_new_state and the
 * overlay stays drawn at its final alpha. A finished fade-in, or a fade-out with fade_in_after,
 * clears fade_needed.
 */
package com.gardevio.fluffles.ui;

import com.gardevio.fluffles.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public abstract class Screen {
	
	Game game;
	
	public int state;
	public int fade_new_state;
	
	public Boolean AssetsLoaded;
	
	public Boolean fade_needed;
	public Boolean fading_in;
	public Boolean fading_out;
	/**
	 * When true, a finished fade-out stops drawing the overlay without changing state.
	 */
	public Boolean fade_in_after;
	public float final_alpha;
	public Color fade_color;
	public float fade_speed;
	
	public TextureAtlas[] atlases_loaded;
	
	public ShapeRenderer shape_renderer;
	
	public Screen(Game game) {
		this.game = game;
        
        AssetsLoaded = false;
		
		fade_needed = false;
		fading_in = false;
		fading_out = false;
		
		shape_renderer = new ShapeRenderer();
		
		fade_speed = 5f;
		
		final_alpha = 1f;
	}
	
	public void present(float deltaTime) {
		
		// Only FadeOut and FadeIn set fade_needed in this class, and both assign fade_color first.
		if(fade_needed) DrawFade(deltaTime);
		
	}
	
	public abstract void update(float deltaTime);
	
	public abstract void pause();
	
	public abstract void resume();
	
	public void dispose() {
		
		shape_renderer.dispose();
		
	}
	
	public void DrawFade(float deltaTime) {
		
		//clamp long frame times so the fade doesn't jump
		if(deltaTime > 0.02f) deltaTime = 0.02f;
		
		// Alpha blending lets the overlay tint the frame below instead of replacing it; the
		// rectangle starts half a screen left and below the origin and spans twice the screen size
		// on each axis.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);		
		shape_renderer.begin(ShapeRenderer.ShapeType.Filled);
		shape_renderer.setColor(fade_color);
		shape_renderer.rect(-Game.SCREEN_WIDTH/2, -Game.SCREEN_HEIGHT/2, Game.SCREEN_WIDTH*2, Game.SCREEN_HEIGHT*2);
		shape_renderer.end();
		
		if(fading_out) {
			// With speed 5 and deltaTime capped at 0.02, alpha rises by at most 0.1 per frame, so
			// going from 0 to 1 takes at least 10 frames; the last step snaps to final_alpha
			// instead of overshooting.
			if((fade_color.a + (fade_speed * deltaTime)) < final_alpha) {
				fade_color.a += (fade_speed * deltaTime);
			} else {
				//end fading
				fade_color.a = final_alpha;
				
				if(fade_in_after) fade_needed = false;
				else {
					state = fade_new_state;
					fading_out = false;
				}
					
			}
			
		}
		
		// Fading in lowers alpha toward final_alpha and ends by clearing fade_needed;
		// fade_new_state is not applied on this path.
		if(fading_in) {
			if((fade_color.a - (fade_speed * deltaTime)) > final_alpha) {
				fade_color.a -= (fade_speed * deltaTime);
			} else {
				//end fading
				fade_color.a = final_alpha;
				fade_needed = false;
			}
			
		}
		
	}
	
	public void FadeOut(float r,float g,float b,float a, float _final_alpha, float speed, int new_state, Boolean fade_in_after) {
		
		fade_color = new Color(r,g,b,a);
		
		final_alpha = _final_alpha;
		
		fade_speed = speed;
		
		fading_in = false;
		fading_out = true;
		fade_needed = true;
		
		fade_new_state = new_state;
		this.fade_in_after = fade_in_after;
		
	}	
	
	public void FadeIn(float r,float g,float b, float a, float _final_alpha, float speed, int new_state) {
		
		Gdx.app.log("Fluffles", "fade in called with alpha = " + a);
		
		fade_color = new Color(r,g,b,a);
		
		final_alpha = _final_alpha;
		
		fade_speed = speed;
		
		fading_out = false;
		
		fading_in = true;
		fade_needed = true;
		
		fade_new_state = new_state;
	}
	
	public void FadeOutIn(float r,float g,float b, float a, float speed) {
		
		fade_color = new Color(r,g,b,a);
		
		fade_speed = speed;
		
	}
	
}
