package com.gardevio.fluffles.entities;

import com.gardevio.fluffles.Game;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

/**
 * One entry of Assets.xml. The XML gives positions and sizes in the 800x480 reference units; the
 * constructors scale x and width by Game.SCALE_X, and y, height and the text scale by
 * Game.SCALE_Y, so an Asset holds screen pixels. frame_rate holds seconds per frame.
 */
public class Asset {
	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 1;

	public float x;
	public float y;
	public float width;
	public float height;
	public String region_name = ""; //the XML tag
	public String image_region_name;
	public String text;
	public float scale = 1;
	public int align = ALIGN_LEFT;
	public float text_y;

	//animation frames: start to end inclusive
	public int start = 1;
	public int end = 1;
	public Boolean loop = false;
	public float frame_rate;

	public Asset() {
	}

	public Asset(float width, float height, String region_name) {
		this.width = width * Game.SCALE_X;
		this.height = height * Game.SCALE_Y;
		this.region_name = region_name;
	}

	public Asset(float x, float y, float width, float height, String region_name) {
		this(width, height, region_name);
		this.x = x * Game.SCALE_X;
		this.y = y * Game.SCALE_Y;
	}

	public Asset(float x, float y, float width, float height, String region_name, String image_region_name) {
		this(x, y, width, height, region_name);
		this.image_region_name = image_region_name;
	}

	//text only
	public Asset(float x, float y, float width, String region_name, float scale, int align, String text) {
		this(x, y, width, 0, region_name);
		this.scale = scale * Game.SCALE_Y;
		this.align = align;
		this.text = text;
	}

	//button with text
	public Asset(float x, float y, float width, float height, String region_name, String image_region_name,
			float scale, int align, String text) {
		this(x, y, width, height, region_name, image_region_name);
		this.scale = scale * Game.SCALE_Y;
		this.align = align;
		this.text = text;
	}

	//animation, frame_rate in frames per second
	public Asset(float x, float y, float width, float height, String region_name, int start, int end,
			Boolean loop, int frame_rate) {
		this(x, y, width, height, region_name);
		this.start = start;
		this.end = end;
		this.loop = loop;
		this.frame_rate = 1.0f / frame_rate;
	}

	public Asset Clone() {
		Asset temp = new Asset();
		temp.x = x;
		temp.y = y;
		temp.width = width;
		temp.height = height;
		temp.region_name = region_name;
		temp.image_region_name = image_region_name;
		temp.text = text;
		temp.scale = scale;
		temp.align = align;
		temp.text_y = text_y;
		temp.start = start;
		temp.end = end;
		temp.loop = loop;
		temp.frame_rate = frame_rate;
		return temp;
	}

	public Rectangle GetRect() {
		return new Rectangle(x, y, width, height);
	}

	/**
	 * Sets text_y, the baseline the text is drawn from, so that the text at this asset's scale
	 * sits vertically centred in the box.
	 */
	public void SetupTextY(BitmapFont font) {
		float cap_height = font.getCapHeight() / font.getScaleY() * scale;
		text_y = y + height / 2 + cap_height / 2;
	}
}
