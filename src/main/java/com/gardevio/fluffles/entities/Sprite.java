/*
 * Holds a drawable rectangle with position, size, alpha and angle, plus either one texture region
 * or an array of animation frames looked up in an atlas. Render draws the current frame through a
 * SpriteBatch and, when asked, calls Play, which advances the frame using the asset's frame_rate
 * and loop settings. Render and Play read texs and asset, which the atlas constructor sets up. The
 * hit-test methods check whether a point lies strictly inside the rectangle, optionally shifted by
 * an offset.
 */
package com.gardevio.fluffles.entities;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

/**
 * A sprite is a loaded in asset along with size data, texture data, and other information required to draw a sprite to the screen.
 */
public class Sprite {

    public static final Boolean LEFT = true;
    public static final Boolean RIGHT = false;
    public Boolean direction;
    public float scroll_speed;
    public float zoom;
    public static final int POSITION_X = 1;
    public static final int POSITION_Y = 2;
    public static final int POSITION_XY = 3;
    public static final int ALPHA = 4;
    public static final int ZOOM = 5;
    public float x;
    public float y;
    public float width;
    public float height;
    public float alpha;
    public float angle;
    public Asset asset;
    public TextureRegion[] texs;
    public int current_frame;
    public float frame_time;
    public Boolean finished;
    public TextureRegion tex;

    public Sprite() {
    }

    public Sprite(float x, float y, float width, float height) {

        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.alpha = 1;
        this.angle = 0;

    }

    public Sprite(Asset source_asset, TextureRegion tex) {

        this.asset = source_asset.Clone();
        this.x = this.asset.x;
        this.y = this.asset.y;
        this.width = this.asset.width;
        this.height = this.asset.height;
        this.tex = tex;
        this.alpha = 1;
        this.angle = 0;
    }

    public Sprite(Asset source_asset) {

        this.asset = source_asset.Clone();
        this.x = this.asset.x;
        this.y = this.asset.y;
        this.width = this.asset.width;
        this.height = this.asset.height;
        this.alpha = 1;
        this.angle = 0;
    }


    public Sprite(Asset source_asset, TextureAtlas atlas, String tex_region) {

        this.asset = source_asset.Clone();
        this.x = this.asset.x;
        this.y = this.asset.y;
        this.width = this.asset.width;
        this.height = this.asset.height;
        this.alpha = 1;
        this.angle = 0;

        // The array covers the inclusive index range, so start 1 and end 4 gives four slots,
        // filled in order from atlas indexes 1 to 4.
        this.texs = new TextureRegion[asset.end - asset.start + 1];


        int count = 0;
        for (int i = asset.start; i < asset.end + 1; i++) {
            this.texs[count] = atlas.findRegion(tex_region, i);
            count++;
        }


        // When end is 1, slot 0 is replaced by the region found by name alone, without an index.
        if (asset.end == 1) {
            this.texs[0] = atlas.findRegion(tex_region);
        }

        // Animation starts on the first frame, with no time accumulated and not finished.
        current_frame = 0;
        frame_time = 0;
        finished = false;
    }

    /**
     * Scalar fields are copied, but asset and texs are shared references, so changing an element
     * of texs in one sprite affects the other too.
     */
    public Sprite Copy() {
        Sprite temp = new Sprite(this.x, this.y, this.width, this.height);
        temp.alpha = this.alpha;
        temp.tex = this.tex;
        temp.scroll_speed = this.scroll_speed;
        temp.direction = this.direction;
        temp.angle = this.angle;

        temp.asset = this.asset;
        temp.texs = this.texs;
        temp.current_frame = this.current_frame;
        temp.frame_time = this.frame_time;
        temp.finished = this.finished;
        return temp;
    }


    /**
     * The bounds are strict, so points on an edge miss: with x 10 and width 5, point.x 12 hits
     * while 10 and 15 do not.
     */
    public Boolean CheckIntersectPoint(Vector2 point) {

        Boolean answer = false;

        if (point.x > this.x && point.x < this.x + this.width && point.y > this.y && point.y < this.y + this.height) {
            answer = true;
        }

        return answer;

    }

    /**
     * The z component is dropped and only x and y are tested.
     */
    public Boolean CheckIntersectPoint(Vector3 point) {
        return CheckIntersectPoint(new Vector2(point.x, point.y));
    }

    public Boolean CheckIntersectPointOffset(Vector3 point, Vector2 offset) {
        return CheckIntersectPointOffset(new Vector2(point.x, point.y), offset);
    }

    /**
     * Same strict test against the rectangle moved by offset, e.g. x 10 with offset.x 20 accepts
     * point.x between 30 and 35 exclusive.
     */
    public Boolean CheckIntersectPointOffset(Vector2 point, Vector2 offset) {

        Boolean answer = false;

        if (point.x > this.x + offset.x && point.x < this.x + this.width + offset.x
                && point.y > this.y + offset.y && point.y < this.y + this.height + offset.y) {
            answer = true;
        }

        return answer;

    }

    public Rectangle getRect() {
        return new Rectangle(this.x, this.y, this.width, this.height);
    }

    public void Render(float deltaTime, SpriteBatch batcher, Boolean play) {

        // Draws with origin 0,0, scale 1 and no rotation; the frame is drawn before Play runs, so
        // an advanced frame only shows on the next call.
        batcher.draw(this.texs[this.current_frame], this.x, this.y, 0, 0, this.width, this.height, 1, 1, 0);

        if (play) {
            this.Play(deltaTime);
        }
    }

    public void Render(float deltaTime, SpriteBatch batcher, float offset_x, float offset_y, Boolean play) {

        batcher.draw(this.texs[this.current_frame], offset_x + this.x, offset_y + this.y, 0, 0, this.width, this.height, 1, 1, 0);

        if (play) {
            this.Play(deltaTime);
        }

    }


    /**
     * The angle is taken in radians and turned into degrees, so PI/2 becomes 90. The origin of
     * minus the center offset puts the pivot at offset_x, offset_y, and the sprite's own x and y
     * are not used.
     */
    public void Render(float deltaTime, SpriteBatch batcher, float offset_x, float offset_y, float center_offset_x, float center_offset_y, float angle, Boolean play) {

        batcher.draw(this.texs[this.current_frame], offset_x + center_offset_x, offset_y + center_offset_y, -center_offset_x, -center_offset_y, this.width, this.height, 1, 1, (float) ((180 * angle) / (Math.PI)));

        if (play) {
            this.Play(deltaTime);
        }

    }

    /**
     * Same as the rotated form, with scalex and scaley applied about the same pivot.
     */
    public void Render(float deltaTime, SpriteBatch batcher, float offset_x, float offset_y, float center_offset_x, float center_offset_y, float angle, float scalex, float scaley, Boolean play) {

        batcher.draw(this.texs[this.current_frame], offset_x + center_offset_x, offset_y + center_offset_y, -center_offset_x, -center_offset_y, this.width, this.height, scalex, scaley, (float) ((180 * angle) / (Math.PI)));

        if (play) {
            this.Play(deltaTime);
        }

    }


    /**
     * Time builds up until it passes frame_rate, then the frame moves on by one and the time
     * resets to zero, dropping any excess. With frame_rate 0.1 and steps of 0.06, the frame
     * changes on every second call.
     */
    public void Play(float deltaTime) {

        if (!this.finished) {
            this.frame_time += deltaTime;

            if (frame_time > this.asset.frame_rate) {

                if ((this.current_frame + 1) < this.texs.length) {
                    this.current_frame++;
                } else if (this.asset.loop) {
                    this.current_frame = 0;
                } else {
                    this.finished = true;
                }

                this.frame_time = 0;

            }
        }
    }

    /**
     * Clears the finished flag so Play advances frames again from the first one.
     */
    public void ResetAnimation() {
        this.current_frame = 0;
        this.finished = false;
        this.frame_time = 0;
    }

}
