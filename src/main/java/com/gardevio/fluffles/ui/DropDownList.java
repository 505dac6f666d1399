/*
 * Drop-down selector whose entries are texture regions, drawn from one stretched white box that is
 * tinted per draw. The texture-array constructor builds the layout: rects[0] is the header box and
 * rects[1..n] are item slots stacked downward below y. Update is called with the pointer position
 * and button state; a press marks the rects under the pointer in down_over, and the matching
 * release either toggles the list or picks an item. Render reads open, down_over and selected_item
 * to draw the header, the open list, press highlights and the chosen entry.
 */
package com.gardevio.fluffles.ui;

import com.gardevio.fluffles.Game;
import com.gardevio.fluffles.entities.Rectangle;
import com.gardevio.fluffles.entities.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class DropDownList {
	
	static final int SPRITE = 0;
	static final int STRING = 1;
	static final int TEX = 1;
	
	/**
	 * The pitch between item slots is item_height times this factor, which leaves a gap between
	 * slots.
	 */
	static final float list_padding = 1.2f;
	/**
	 * Border thickness; item rects are inset by twice this on each side.
	 */
	static final float list_border = 2;
	
	float x;
	float y;
	float width;
	float height;
	float item_width;
	float item_height;
	Sprite[] sprites;
	int type;
	Boolean mouse_over;
	TextureRegion[] texs;
	TextureRegion white_box;
	Sprite drop_down_arrow;
	float top_width;
	float top_height;
	float list_height;
	/**
	 * Index into texs of the entry shown in the header; it stays 0 until a selection is made.
	 */
	int selected_item;
	Boolean open;
	/**
	 * One press flag per rect, with the same indexing as rects.
	 */
	Boolean[] down_over;
	Rectangle[] rects;
	String[] strings;
	
	public DropDownList(float x, float y, float width, float height, float item_width, float item_height, Sprite[] sprites) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.item_width = item_width;
		this.item_height = item_height;
		this.sprites = sprites;
		
		type = SPRITE;
		mouse_over = false;
	}
	
	public DropDownList(float x, float y, float width, float height, float item_width, float item_height, TextureRegion[] texs) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.item_width = item_width;
		this.item_height = item_height;
		this.texs = texs;
		
		type = TEX;
		
		TextureRegion reg = Game.ASSETS.level_editor_trans_non_tile.findRegion("white_box_10px");
		// Trims one pixel from each side of the region so stretched draws sample only its
		// interior.
		white_box = new TextureRegion(reg.getTexture(), 
								reg.getRegionX() + 1, reg.getRegionY() + 1, reg.getRegionWidth() - 2, reg.getRegionHeight() - 2);
		drop_down_arrow = new Sprite(Game.XML_ASSETS.GetAsset("drop_down_arrow"), Game.ASSETS.level_editor_trans_non_tile.findRegion("drop_down_arrow"));
		
		// Scales the header preview to the space left beside the arrow while keeping the
		// item_width to item_height ratio. Example: width 100, item_width 100, arrow width 20 and
		// item_height 40 give 80 by 32.
		top_width = (item_width - drop_down_arrow.width) / width * item_width;
		top_height = (item_width - drop_down_arrow.width) / width * item_height;
		// Example: 3 items of height 40 give 40*3*1.2 + 2*4*2 = 160.
		list_height = (item_height * texs.length * list_padding) + (list_border * 4 * (texs.length - 1));
		selected_item = 0;
		open = false;
		down_over = new Boolean[texs.length + 1];
		rects = new Rectangle[texs.length + 1];
		rects[0] = new Rectangle(x, y, width, height);
		for (int i = 0; i < rects.length; i++) {
			if (i > 0) {
				// Slot i sits at y - 4 - item_height - (i-1)*item_height*1.2, since list_border is
				// 2. With item_height 40, slot 1 is at y - 44 and slot 2 at y - 92, each inset to
				// item_width - 8 by item_height - 8.
				rects[i] = new Rectangle(x + (list_border * 2), y - (list_border * 2) - item_height - ((i - 1) * item_height * list_padding), item_width - (list_border * 4), item_height - (list_border * 4));
			}
			
			down_over[i] = false;
		}
		
		mouse_over = false;
	}
	
	public DropDownList(float x, float y, float width, float height, float item_width, float item_height, String[] strings) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.item_width = item_width;
		this.item_height = item_height;
		this.strings = strings;
		
		type = STRING;
		mouse_over = false;
	}
	
	public void Render(SpriteBatch batcher) {
		// Dark fill first, then a white fill inset by list_border, which leaves a dark frame;
		// setColor tints every later draw until it is reset.
		batcher.setColor(0.2f, 0.2f, 0.2f, 1);
		batcher.draw(white_box, x, y, width, height);
		if (open) {
			batcher.draw(white_box, x, y - list_height, width, list_height);
		}
		batcher.setColor(1, 1, 1, 1);
		batcher.draw(white_box, x + list_border, y + list_border, width - (list_border * 2), height - (list_border * 2));
		
		int i;
		if (open) {
			batcher.draw(white_box, x + list_border, y - list_height + list_border, width - (list_border * 2), list_height - (list_border * 2));
			for (i = 1; i < rects.length; i++) {
				if (down_over[i]) {
					// Green highlight behind a slot that is currently pressed.
					batcher.setColor(0.2f, 1, 0.2f, 1);
					batcher.draw(white_box, rects[i].x, rects[i].y, rects[i].width, rects[i].height);
					batcher.setColor(1, 1, 1, 1);
				}
			}
		}
		
		batcher.draw(drop_down_arrow.tex, x + width - drop_down_arrow.width, y, drop_down_arrow.width, height);
		
		if (open) {
			for (i = 0; i < texs.length; i++) {
				batcher.draw(texs[i], rects[i + 1].x, rects[i + 1].y, rects[i + 1].width, rects[i + 1].height);
			}
		}
		// Draws the selected entry in the header, centred vertically by offsetting half of
		// top_height.
		batcher.draw(texs[selected_item], x + (list_border * 2), y + (list_border * 2) + (height / 2) - (top_height / 2), top_width - (list_border * 4), top_height - (list_border * 4));
	}
	
	public void Update(Vector2 touchPoint, Boolean mouse_down) {
		// mouse_over covers the header plus, when open, the list extending list_height below y.
		mouse_over = false;
		Rectangle dd_rect = new Rectangle(x, y, width, height);
		if (open) {
			dd_rect.height += list_height;
			dd_rect.y -= list_height;
		}
		if (CheckIntersectPoint(touchPoint, dd_rect)) {
			mouse_over = true;
		}
		
		if (mouse_down) {
			// While the button is held, the press flags are recomputed on each call; with the list
			// closed only the header is checked.
			for (int i = 0; i < rects.length; i++) {
				if (!open && i > 0) {
					break;
				}
				down_over[i] = false;
				if (CheckIntersectPoint(touchPoint, rects[i])) {
					down_over[i] = true;
				}
			}
		} else {
			// A release counts only if it lands on the same rect the press last marked, so
			// dragging off cancels the action.
			if (down_over[0]) { //If down over dropdown box
				if (CheckIntersectPoint(touchPoint, rects[0])) {
					if (open) {
						open = false;
					} else {
						open = true;
					}
				}
			} else if (open) { //Check if clicked on list and selection made
				// The first pressed slot still under the pointer wins; selected_item is i - 1
				// because slot 1 shows texs[0].
				for (int i = 1; i < rects.length; i++) {
					if (down_over[i]) { //If down over list item
						if (CheckIntersectPoint(touchPoint, rects[i])) {
							selected_item = i - 1;
							open = false;
							break;
						}
					}
				}
			}
			
			// Flags are cleared after each release so the next press starts fresh.
			for (int i = 0; i < down_over.length; i++) {
				down_over[i] = false;
			}
		}
	}
	
	/**
	 * Strict bounds, so a point on an edge misses.
	 */
	public Boolean CheckIntersectPoint(Vector2 point, Rectangle rect) {
		//Check if point intersects with rectangle
		Boolean answer = false;
		if (point.x > rect.x) {
			if (point.x < rect.x + rect.width) {
				if (point.y > rect.y) {
					if (point.y < rect.y + rect.height) {
						answer = true;
					}
				}
			}
		}
		return answer;
	}

}
