/*
 * Runs one level of a Box2D fling game: the player drags from a round body and releases to push it
 * toward a spinning goal, collecting berries and jetpacks and dealing with black holes, spikes and
 * tiled blocks along the way. Level data arrives in screen pixels and is converted to meters about
 * the screen centre by ConvertBaseObjectForBox2d and the Convert helpers, using the fixed 1280x800
 * box2d pixel space and 60 pixels per meter. Loading is split across calls: the constructor loads
 * atlases, fonts and sounds, LoadLevel only records the choice, and update then calls
 * SetupTextureRegions once and ActualLoadLevel, which builds the World and hands off to
 * RestartLevel to create bodies. Each frame update advances the inherited state (intro, playing,
 * paused, level complete, restart) and present draws it through two matrices, one following the
 * camera and one fixed to the screen. Pause and level-complete menus slide in with tweens and
 * accept touches only when the tween manager is empty.
 */
package com.gardevio.fluffles.ui;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Expo;
import aurelienribon.tweenengine.equations.Linear;

import com.gardevio.fluffles.Game;
import com.gardevio.fluffles.entities.Asset;
import com.gardevio.fluffles.entities.BaseObject;
import com.gardevio.fluffles.entities.BlackHole;
import com.gardevio.fluffles.entities.Camera;
import com.gardevio.fluffles.entities.Fluffle;
import com.gardevio.fluffles.entities.FluffleSprite;
import com.gardevio.fluffles.entities.JetPack;
import com.gardevio.fluffles.entities.LevelNew;
import com.gardevio.fluffles.entities.Rectangle;
import com.gardevio.fluffles.entities.Spike;
import com.gardevio.fluffles.entities.Sprite;
import com.gardevio.fluffles.entities.Tile;
import com.gardevio.fluffles.entities.Tweenable;
import com.gardevio.fluffles.entities.TweenableCamera;
import com.gardevio.fluffles.entities.physical.BasePhysical;
import com.gardevio.fluffles.tools.CustomContactListener;
import com.gardevio.fluffles.tools.LOG;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Align;

public class GameScreen2 extends Screen
{
	/**
	 * Size of the fixed pixel space the physics world is laid out in; screen coordinates are
	 * scaled by box2d_ratio_x/y into it before dividing by PIXELS_PER_METER, so 1280 box2d pixels
	 * become 21.33 m on any device.
	 */
	public static final float box2d_width_px = 1280;
	public static final float box2d_height_px = 800;
	
	/**
	 * Level sources passed as game_type: built-in levels from Game.Worlds, player levels from
	 * Game.CustomLevels, and a custom level opened from the level editor, whose menu buttons lead
	 * back to the editor.
	 */
	public static final int LEVEL_INTERNAL = 0;
	public static final int LEVEL_CUSTOM = 1;
	public static final int LEVEL_CUSTOM_TEST = 2;
	
	/**
	 * Values for the inherited state field; update and present pick their per-frame work by
	 * comparing against these.
	 */
	public static int PLAYING = 0;
	public static int PAUSED = 1;
	public static int LEVEL_COMPLETE = 2;
	public static int RESTART = 3;
	public static int INTRO = 4;
	
	/**
	 * Meters-to-pixels factor for the physics world; a body at 1 m sits 60 box2d pixels from the
	 * screen centre.
	 */
	public static float PIXELS_PER_METER = 60;
	
	/**
	 * Created per level in ActualLoadLevel with zero gravity; all level bodies live here and
	 * RestartLevel destroys and rebuilds them in it.
	 */
	private World world;
	
	/**
	 * Pixel position where the intro ship began; DrawIntro compares the current position with it
	 * to tell which edge it entered by and which way it travels.
	 */
	Vector2 spaceship_start;
	
	/**
	 * Per-run arrays sized to the level's berries and rebuilt by RestartLevel; index i in each
	 * matches curr_level_loaded.bunzo_berries[i].
	 */
	Sprite[] bunzo_berries;
	Boolean[] bunzo_berries_collected;
	/**
	 * Per-berry score popup scale; -1 means no popup, CheckFluffleIntersection sets 0 on
	 * collection and DrawGameScreen grows then shrinks it.
	 */
	float[] bunzo_score_playing;
	Boolean[] bunzo_score_growing;
	/**
	 * Angle in radians from the fluffle to the nearest berry within reach, or -1 when none is
	 * near; any value other than -1 switches drawing to the eating sprite.
	 */
	float bunzo_berry_close_angle;
	Boolean bunzo_eating;
	/**
	 * Bodies kept in the same order as the level's fluffles, spikes and rectangles arrays; drawing
	 * and rotation code pairs body i with level entry i.
	 */
	Body[] fluffles;
	Body[] spikes;
	Body[] rectangles;
	Sprite bunzo_berry, bunzo_berry_collected, bunzo_berry_not_collected, bunzo_score, control_pad, jetpack, jetpack_fire;
	Asset control_pad_hit_area;
	/**
	 * in_jetpack.y holds the index of the jetpack being ridden, or -1 when none; x is only ever
	 * set to 0.
	 */
	Vector2 spaceship_speed, spaceship_pos, spaceship_end, in_jetpack;
	float spaceship_goal_angle;
	Sprite spike_dark, spike_light;
    Sprite black_hole;
    /**
     * Per-run clones of the level's black holes and jetpacks, so their angles and flags can change
     * without touching the level data.
     */
    BlackHole[] black_holes;
    JetPack[] jetpacks;
    Sprite level_text, game_ui_arrow;
    Rectangle text_lvl_name_rect;
    TextureRegion black_box;
    
    /**
     * When true, the constructor creates the shape renderer and present and DrawGameScreen add
     * Box2D and hitbox outlines.
     */
    Boolean debug_render = false;
    Boolean testing = false;
    
    public ShapeRenderer shape_renderer;
    private Box2DDebugRenderer debugRenderer;
    CustomContactListener custom_contact_listener;
    
    float gravity = 0;
    /**
     * View size in meters: 1280/60 by 800/60, matching the guiCam viewport.
     */
    float box2d_width = 21.33f;
    float box2d_height = 13.33f;
    /**
     * Scale from fling length in meters to the force applied on release; a 2 m drag pushes with
     * 20000.
     */
    float speed_mulit = 10000;
    
    /**
     * Seconds the tutorial paw stays hidden between two slide cycles.
     */
    final int fluffle_paw_delay = 2;
    Sprite spaceship;
    Sprite rocket_flame, rocket_flame_mini;
    
    Sprite grey_star;
	
	TextureRegion background;
	TextureRegion wall;
	
	Sprite pause_screen_bg, warp_flash, goal,
		fluffle_side, fluffle_side_container, fluffle_eating, fluffle_charge, fluffle_paw,
		fluffle_pre_pounce,
		lvl_com_screen_bg,
		pause_txt, icon_pause_cancel,
		txt_lvl_comp_header,
		txt_lvl_comp_score,
		txt_lvl_comp_high_score,
		yellow_star, energy_bar;
	FluffleSprite fluffle;
	/**
	 * True while the level's control pads must be touched before the goal is drawn and can be
	 * reached.
	 */
	Boolean goal_hidden = false;
	
	/**
	 * fluffle_paw_alpha, fluffle_paw_at_end and fluffle_paw_delay_timer drive the tutorial paw
	 * loop in present; the delay timer is 0 only while a cycle is running.
	 */
	float fluffle_paw_alpha;
	Boolean fluffle_paw_at_end;
	float fluffle_paw_delay_timer;
	
	Asset fluffle_physical, goal_physical;
	
	/**
	 * Seconds the level name stays fully opaque before fading.
	 */
	final float level_text_delay = 2;
	float level_text_alpha = 1;
	float level_text_timer;
	public Boolean timer_started;
	Boolean level_text_visible;
	
    /**
     * Seconds of play since the first drag, fed into CalculateScore.
     */
    public float level_timer;
    
    TextureRegion[][] tile_textures;
    int[][] tiles;
    
    /**
     * Index of the black hole nearest the fluffle as of the last check, or -1; used to decide when
     * max_flinged can be cleared.
     */
    int black_hole_closest = -1;
    float min_dist_to_blck_hole = Float.MAX_VALUE;
    
    //dealing with limit amount of flings
	Boolean waiting_on_max_fling;
	/**
	 * waiting_on_max_fling is set while a black hole holds the fluffle at its centre; max_flinged
	 * is set by a release at full drag length and lets the fluffle leave until it is clear of the
	 * hole's core.
	 */
	Boolean max_flinged;
	
	/**
	 * Set by LoadLevel so the next update builds the level through ActualLoadLevel; present draws
	 * nothing while it is set.
	 */
	Boolean waiting_to_load;
	float black_bar_y;
	/**
	 * Makes RestartLevel play the ship intro; the intro branch clears it so later restarts go
	 * straight to play.
	 */
	Boolean intro_needed;
	
	TextureRegion btn_pause_tex;
	/**
	 * Pause button rectangle in screen pixels, tested against touches with y flipped.
	 */
	Rectangle btn_pause;
	
	Vector2 camera_start_pos;
	Vector2 finger_speed;
	Vector3 previous_finger_pos;
	
	TextureRegion pause_screen_bg_tex;
	
	TextureRegion pause_btn_sound_tex;
	Button pause_btn_sound;
	
	Button pause_btn_restart, pause_btn_continue, pause_btn_level_sel;
	
	Button btn_pause_ad1, btn_pause_ad2, banner_ad;
	
	TextureRegion lvl_com_screen_bg_tex;
	Button lvl_com_btn_level_sel, lvl_com_btn_restart, lvl_com_btn_next;
	
	TextureRegion lvl_com_btn_next_tex;
	
	TextureRegion pause_btn_restart_tex, pause_btn_continue_tex, pause_btn_level_sel_tex;
	
	/**
	 * Equals the right edge of the continue button (see SetupTextureRegions); shifting every pause
	 * element left by it places the whole menu off screen.
	 */
	float pause_bg_width;
	
	Boolean pause_ending; //wait for the animations of moving buttons to stop
	
	Boolean show_fps = false;
	/**
	 * Score shown on the level-complete panel while it counts up toward final_score.
	 */
	int animated_score;
	
	/**
	 * Restarts of the current level, reset by LoadLevel and added to tracked page names.
	 */
	int restart_count;
	
	/**
	 * True only when the level came from the editor as LEVEL_CUSTOM_TEST; it keeps the following
	 * level in test mode too.
	 */
	public Boolean level_custom_test;
	
	/**
	 * The restart timer counts up from 0 after the fluffle leaves the level, or is set straight to
	 * this 1 s delay to restart on the next check.
	 */
	float off_screen_delay = 1;
	float off_screen_timer;
	Boolean off_screen_timer_start;
	float restart_flash_timer;
	float restart_flash_delay;
	Boolean ending_animation_playing;
	int curr_world = 0, curr_level = 0;
	int game_type;
	/**
	 * update and present do nothing until LoadLevel sets this.
	 */
	Boolean level_selected = false;
	Boolean high_score = false;
	
	/**
	 * Flings used this run against the level's limit; a limit of 0 means unlimited.
	 */
	public int num_flings;
	public int num_max_flings;
	
	String lvl_type;
	
	/**
	 * Width fraction of the fading extra energy segment drawn after a fling; set to 1 on each
	 * limited fling and drained at 5 per second.
	 */
	float energy_bar_percentage;
	
	int num_bunzo_collected;
	
	/**
	 * Level data taken from the game's lists without copying; RestartLevel writes sizes and names
	 * into it and goal angles spin inside it.
	 */
	LevelNew curr_level_loaded;
	
	Boolean level_finished = false;
	
	Boolean flinging = true;
	
	/**
	 * False while a drag is in progress, from the touch that starts it until the release that
	 * flings.
	 */
	Boolean finger_released = true;
	/**
	 * fling_distance is the current drag length in meters clamped to the max; min_fling_dist and
	 * max_fling_distance are pixel lengths set in SetupTextureRegions.
	 */
	float fling_distance = 0, min_fling_dist, max_fling_distance;
	/**
	 * True until a touched frame has been handled, so taps on the pause button and jetpack count
	 * only on the first frame of a touch.
	 */
	Boolean first_frame_down = true;
	/**
	 * Fluffle centre in screen pixels, refreshed each drawn frame for the sprites anchored to it.
	 */
	Vector2 circ_loc = new Vector2(0, 0);
	float box2d_scale_x, box2d_scale_y;
	
	/** Ratio of the fixed box2d pixel space to the actual screen size. */
	public static float box2d_ratio_x;
	public static float box2d_ratio_y;
	
	/**
	 * Tile size in pixels taken from the tile asset; tile grid cell (x, y) is drawn at
	 * x*TILE_WIDTH, y*TILE_HEIGHT.
	 */
	public static float TILE_WIDTH;
	public static float TILE_HEIGHT;
	
	/**
	 * Sized in meters to the view; present moves it to the camera each frame and UpdateGame
	 * unprojects touches through it.
	 */
	public OrthographicCamera guiCam;
	/**
	 * Holds the last touch in world meters after unprojecting; it keeps that value once the finger
	 * lifts, which the release code reads.
	 */
	Vector3 touchPoint; //not setup for multi-touch
	public SpriteBatch batcher;
	
	/**
	 * Runs the pause-menu slides and the camera return after a drag; several handlers wait for it
	 * to be empty before accepting input.
	 */
	TweenManager tween_manager;
	
	Camera camera; //the camera moves around.
	
	/**
	 * Projection fixed to the screen, built once from guiCam at its start position, scaled by
	 * ratio/60 and shifted by half the screen so a pixel coordinate lands on the same screen spot
	 * whatever the camera does; present builds draw_matrix the same way each frame from the moved
	 * camera.
	 */
	Matrix4 default_matrix;
	Matrix4 ui_matrix;
	
	/**
	 * Fractions of the view at which the camera starts to follow the fluffle; 0.34 to 0.66
	 * normally, widened to 0.17 to 0.83 while dragging.
	 */
	float two_thirds;
	float one_thirds;
	
	/**
	 * animated_amount times 0.3 gives the score counter rate: 3000 points per second.
	 */
	int animated_amount = 10000;
	
	int final_score;
	
	public Sound snd_flfl_chewing, snd_flfl_wee, snd_hit1, snd_flfl_oof, snd_flinging, snd_flfl_snoring, snd_flfl_uh_oh;
	
	
	/**
	 * Computes the scale ratios, loads the in-game atlases and number font at full or small size,
	 * registers the tween accessors for sprites and the camera, builds the fixed screen matrix,
	 * loads sounds except on html5, and starts an ad; level content is built later from update.
	 */
	public GameScreen2(Game game)
	{
		super(game);
		
		fade_speed = 5;
		
		// box2d_scale is screen pixels per box2d pixel and box2d_ratio the reverse, e.g. a 1920 px
		// wide screen gives scale 1.5 and ratio 0.667.
		box2d_scale_x = Game.SCREEN_WIDTH/(box2d_width*PIXELS_PER_METER);
		box2d_scale_y = Game.SCREEN_HEIGHT/(box2d_height*PIXELS_PER_METER);
		// These statics are written here and read by the static ConvertBaseObjectForBox2d, so that
		// helper depends on a screen having been constructed.
		box2d_ratio_x = box2d_width_px/Game.SCREEN_WIDTH;
		box2d_ratio_y = box2d_height_px/Game.SCREEN_HEIGHT;
		
		guiCam = new OrthographicCamera(box2d_width, box2d_height);
		touchPoint = new Vector3();
		batcher = new SpriteBatch();
				
		// Tile size is fixed from the asset description before any level loads, since RestartLevel
		// and the drawing code use it.
		Asset temp_tile = Game.XML_ASSETS.GetAsset("tile");
		TILE_HEIGHT = temp_tile.height;
		TILE_WIDTH = temp_tile.width;
		
		if(!Game.small_textures)
		{
			Game.ASSETS.ingame_non_trans = new TextureAtlas("resources/graphics/atlases/in_game/world1/"+"ingame_non_trans"+".txt");
			Game.ASSETS.ingame_trans_nontile = new TextureAtlas("resources/graphics/atlases/in_game/world1/"+"ingame_trans_nontile"+".txt");
			Game.ASSETS.ingame_trans_tiles = new TextureAtlas("resources/graphics/atlases/in_game/world1/"+"ingame_trans_tiles"+".txt");
		    Game.ASSETS.font44 = new BitmapFont(Gdx.files.internal("resources/graphics/fonts/number44.fnt"), Gdx.files.internal("resources/graphics/fonts/number44.png"), false);
		}
		else
		{
			Game.ASSETS.ingame_non_trans = new TextureAtlas("resources/graphics/atlases/small/in_game/world1/"+"ingame_non_trans"+".txt");
			Game.ASSETS.ingame_trans_nontile = new TextureAtlas("resources/graphics/atlases/small/in_game/world1/"+"ingame_trans_nontile"+".txt");
			Game.ASSETS.ingame_trans_tiles = new TextureAtlas("resources/graphics/atlases/small/in_game/world1/"+"ingame_trans_tiles"+".txt");
		    Game.ASSETS.font44 = new BitmapFont(Gdx.files.internal("resources/graphics/fonts/num44_size_39_1outline.fnt"), Gdx.files.internal("resources/graphics/fonts/num44_size_39_1outline.png"), false);
		}
		
		// Recorded in the inherited atlases_loaded array so dispose can release all three.
		atlases_loaded = new TextureAtlas[3];
		atlases_loaded[0] = Game.ASSETS.ingame_non_trans;
		atlases_loaded[1] = Game.ASSETS.ingame_trans_nontile;
		atlases_loaded[2] = Game.ASSETS.ingame_trans_tiles;
		
		tween_manager = new TweenManager();
		// Sprite and Camera accessors must be registered before PauseGame or the release code in
		// UpdateGame build tweens on these types.
		Tween.registerAccessor(Sprite.class, new Tweenable());
		Tween.registerAccessor(Camera.class, new TweenableCamera());
		pause_ending = false;
		
		camera = new Camera(0, 0, 1);
		default_matrix = guiCam.combined.cpy();
		
		// Worked: on a 1280 px wide screen the ratio is 1, so pixel 1280 maps to (1280 - 640)/60 =
		// 10.67 m, half the 21.33 m view.
		default_matrix.scale(1/GameScreen2.PIXELS_PER_METER*GameScreen2.box2d_ratio_x, 1/GameScreen2.PIXELS_PER_METER*GameScreen2.box2d_ratio_y, 1.0f).translate(-Game.SCREEN_WIDTH/2, -Game.SCREEN_HEIGHT/2, 0);
		
		// Back is caught so UpdateGame and UpdatePause can use it to pause and resume instead of
		// leaving the app.
		Gdx.input.setCatchBackKey(true);
		
		two_thirds = 0.66f;
		one_thirds = 0.34f;
		
		
		// On html5 the sound fields stay null; each play call checks Game.html5 and dispose goes
		// through DisposeSound's null check.
		if(!Game.html5)
		{
			snd_flfl_chewing = Gdx.audio.newSound(Gdx.files.internal("resources/sound/game/fluffle_chewing.ogg"));
			snd_flfl_wee = Gdx.audio.newSound(Gdx.files.internal("resources/sound/game/fluffle_flung_wee.ogg"));
			snd_hit1 = Gdx.audio.newSound(Gdx.files.internal("resources/sound/game/fluffle_hit_door_shut.ogg"));
			snd_flfl_oof = Gdx.audio.newSound(Gdx.files.internal("resources/sound/game/fluffle_hit_oof.ogg"));
			snd_flinging = Gdx.audio.newSound(Gdx.files.internal("resources/sound/game/fluffle_pulling_arrow_readyto_fling.ogg"));
			snd_flfl_snoring = Gdx.audio.newSound(Gdx.files.internal("resources/sound/game/fluffle_snoring.ogg"));
			snd_flfl_uh_oh = Gdx.audio.newSound(Gdx.files.internal("resources/sound/game/fluffle_uhoh.ogg"));
		}
		
		if(debug_render)
			shape_renderer = new ShapeRenderer();
		
        Game.ainterface.StartAd();
	}

	/**
	 * Advances one frame of logic; drawing happens separately in present.
	 */
	@Override
	public void update(float deltaTime) 
	{
        // Frames longer than 20 ms are treated as 20 ms so a stall does not jump timers and
        // animations; the physics step itself ignores deltaTime.
        if (deltaTime > 0.02f) 
            deltaTime = 0.02f;
        
        if(level_selected)
        {
        	// Loading runs across several frames: nothing while atlases are missing,
        	// SetupTextureRegions once (it sets fluffle, so it does not run again), then
        	// ActualLoadLevel when a level is waiting.
        	if(Game.ASSETS.ingame_non_trans == null) //just loaded show nothing
        	{
        	}
        	else if(fluffle == null)
        	{
        		//trying to load all graphics for this level
        		SetupTextureRegions();
        	}
        	else
        	{
        		if(waiting_to_load)
        		{
        			// intro_needed makes the build below play the ship intro before play starts.
        			intro_needed = true;
        			waiting_to_load = false;
        			ActualLoadLevel(curr_world, curr_level, game_type);
        			LOG.d("waiting to load");
        		}
        		else
        		{
        			guiCam.update();
        			
        			// The banner is hit-tested in screen pixels with y flipped, since input y
        			// grows downward.
        			if(Game.show_ads)
        			{
			            if(Gdx.input.justTouched()) 
			            {
			            	Vector2 touchPointScreen = new Vector2(Gdx.input.getX(), Game.SCREEN_HEIGHT - Gdx.input.getY());
			            	if(banner_ad.CheckIntersectPoint(touchPointScreen))
			            	{
			            		LOG.d("Banner clicked");
			            		Game.ainterface.TrackPageView("Banner");
	        					Game.ainterface.OpenLink("http://www.gamestudio.example");
			            	}
			            }
        			}
        			
        			
					// A fade-out has reached its end once fade_needed is false; the state queued
					// with it (pause, restart, level complete) takes over and a fade-in starts
					// from the same colour. While fading out the state handlers do not run.
					if(fading_out)
					{
						if(!fade_needed)
						{
							LOG.d("fading in in game");
							state = fade_new_state;
							FadeIn(fade_color.r, fade_color.g, fade_color.b, fade_color.a, 0, fade_speed, state);
							fading_out = false;
						}
					}
					else
					{
						if(state == PLAYING)
	        				UpdateGame(deltaTime);
	        			else if(state == PAUSED)
	        				UpdatePause(deltaTime);
	        			else if(state == LEVEL_COMPLETE)
	        				UpdateLevelComplete(deltaTime);
	        			else if(state == RESTART)
	        			{
	        				// RESTART is reached through the white fade-out queued in UpdateGame;
	        				// RestartLevel(true) keeps the fade flags so that fade can finish, and
	        				// play resumes in the same frame.
	        				Game.ainterface.TrackPageView("Lvl_RES_lvl_"+lvl_type+curr_level+"_R_"+restart_count);
	        				LOG.d("restarting level because state was set to restart");
	        				RestartLevel(true);
	        				
	        				state = PLAYING;
	        			}
	        			else if(state == INTRO)
	        				UpdateIntro(deltaTime);
					}
	        		
					// Clears the fade-in flag once the inherited fade has run out.
					if(fading_in && !fade_needed)
					{
						fading_in = false;
					}
				}
        	}
        }
	}

	/**
	 * Draws the frame in layers: background on the fixed matrix, the level on the camera matrix,
	 * the tutorial paw and level name, then whatever super.present draws, then the pause,
	 * level-complete or intro overlay, debug outlines and the banner.
	 */
	@Override
	public void present(float deltaTime) 
	{
		if(deltaTime > 0.02f) 
			deltaTime = 0.02f;
		
		if(level_selected)
		{
			if(!waiting_to_load && Game.ASSETS.ingame_non_trans != null)
			{
				// The tweenable camera holds position and zoom; they are copied into guiCam before
				// use so draw_matrix follows tweens and intro moves.
				guiCam.position.x = camera.x;
				guiCam.position.y = camera.y;
				guiCam.zoom = camera.zoom;
				
				
				// Same pixel-to-meter transform as default_matrix but from the moved and zoomed
				// camera, so level pixel coordinates scroll with it.
				draw_matrix = guiCam.combined.cpy();
				draw_matrix.scale(1/GameScreen2.PIXELS_PER_METER*GameScreen2.box2d_ratio_x, 1/GameScreen2.PIXELS_PER_METER*GameScreen2.box2d_ratio_y, 1.0f).translate(-Game.SCREEN_WIDTH/2, -Game.SCREEN_HEIGHT/2, 0);
				
		        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT); //BLACK background
		        
				//Render background
				batcher.begin();
				// The background is drawn on the fixed matrix so it never scrolls or zooms.
				batcher.setProjectionMatrix(default_matrix);
		        batcher.enableBlending();
				
				batcher.draw(background, 0, 0, Game.SCREEN_WIDTH, Game.SCREEN_HEIGHT);
		       
				batcher.end();
				
		        batcher.enableBlending();
				batcher.begin();
				batcher.setProjectionMatrix(draw_matrix);
				
				DrawGameScreen(deltaTime);
				
				
				
				// The tutorial paw from the level's first tooltip plays only after the level name
				// has faded and while playing.
				if(!level_text_visible && state == PLAYING && curr_level_loaded.tooltips != null)
				{
					if(curr_level_loaded.tooltips.length != 0)
					{
						if(curr_level_loaded.tooltips[0].fluffle_paw)
						{
							// Each cycle fades in at 1 alpha per second, slides right at 500 px/s
							// to paw_end_x, fades out, then counts fluffle_paw_delay seconds. A
							// timer of exactly 0 marks an active cycle; the first deltaTime added
							// after the fade-out makes it positive and switches to waiting.
							if(fluffle_paw_delay_timer == 0)
							{
								// At the start of a cycle the paw is put back at the tooltip's
								// start point.
								if(fluffle_paw_alpha == 0 && !fluffle_paw_at_end)
								{
									fluffle_paw.x = curr_level_loaded.tooltips[0].paw_start_x;
									fluffle_paw.y = curr_level_loaded.tooltips[0].paw_start_y;
								}
								
								batcher.setColor(1, 1, 1, fluffle_paw_alpha);
								batcher.draw(fluffle_paw.tex, fluffle_paw.x, fluffle_paw.y, fluffle_paw.width, fluffle_paw.height);
								batcher.setColor(1, 1, 1, 1);
								
								if(fluffle_paw_alpha+1*deltaTime < 1 && !fluffle_paw_at_end)
								{
									fluffle_paw_alpha += 1*deltaTime;
								}
								else if(!fluffle_paw_at_end)
								{
									fluffle_paw_alpha = 1;
									if(fluffle_paw.x < curr_level_loaded.tooltips[0].paw_end_x)
										fluffle_paw.x += 500*deltaTime;
									else
									{
										fluffle_paw_at_end = true;
										fluffle_paw.x = curr_level_loaded.tooltips[0].paw_end_x;
									}
								}
								else
								{
									if(fluffle_paw_alpha-1*deltaTime > 0)
									{
										fluffle_paw_alpha -= 1*deltaTime;
									}
									else
									{
										fluffle_paw_alpha = 0;
										
										fluffle_paw_delay_timer += deltaTime;
									}
									
								}
								
							}
							else
							{
								// After 2 s of waiting the timer returns to 0 and at_end clears,
								// so the next frame restarts from the start point.
								fluffle_paw_delay_timer += deltaTime;
								if(fluffle_paw_delay_timer > fluffle_paw_delay)
								{
									fluffle_paw_delay_timer = 0;
									fluffle_paw_at_end = false;
								}
							}
						}
					}
				}
		        if(show_fps)
		        	DrawFPS();
		        
				batcher.end();
				// The name box stays opaque for level_text_delay seconds then loses 5 alpha per
				// second, vanishing below 0.1 about 0.18 s later; hiding it also enables tooltips
				// and the paw.
				if(level_text_visible && state == PLAYING)
				{
					level_text_timer += deltaTime;
					if(level_text_timer > level_text_delay)
					{
						level_text_alpha -= 5*deltaTime;
						if(level_text_alpha < 0.1f)
						{
							level_text_visible = false;
						}
					}
					
					batcher.begin();
					
					batcher.setProjectionMatrix(default_matrix);
					batcher.setColor(0, 0, 0, 0.8f);
					batcher.draw(black_box, level_text.x, level_text.y, level_text.width, level_text.height);
					batcher.setColor(1, 1, 1, 1);
					
					
					
					// The font scale matches the 0.8*SCALE_Y used to lay out text_lvl_name_rect in
					// ActualLoadLevel, so the wrapped text fits its box.
					Game.ASSETS.SetFontScale(Game.SCALE_Y* 0.8f);
					Game.ASSETS.font44.setColor(1, 1, 1, level_text_alpha);
					Game.ASSETS.font44.draw(batcher, curr_level_loaded.name, text_lvl_name_rect.x, text_lvl_name_rect.y, text_lvl_name_rect.width, Align.center, true);
					
					
					batcher.end();
				}
				
				// super.present runs after the level and name box but before the menus below, so
				// the menus draw over whatever it draws.
				super.present(deltaTime);
				
				batcher.begin();
				
				batcher.setProjectionMatrix(draw_matrix);
				
				if(state == PAUSED)
				{
					
					// Menus are laid out in screen pixels, so they use the fixed matrix.
					batcher.setProjectionMatrix(default_matrix);
					
					DrawPaused(deltaTime);
				}
				else if(state == LEVEL_COMPLETE)
				{
					batcher.setProjectionMatrix(default_matrix);
					
					DrawLevelComp(deltaTime);
					
				}
				else if(state == INTRO)
					DrawIntro(deltaTime);
				
				
				batcher.end();
		        // Debug shapes use guiCam's own matrix, which is in meters like the bodies.
		        if (debug_render)
				{
					debugRenderer.render(world, guiCam.combined);
				}
		        // The banner is drawn last, with blending off, on top of everything.
		        if(Game.show_ads)
		        {
		        	batcher.begin();
					
					batcher.disableBlending();
				    batcher.draw(banner_ad.tex, banner_ad.x, banner_ad.y, banner_ad.width, banner_ad.height);
					
					batcher.end();
		        }
			}
		}
	}

	@Override
	public void pause() 
	{
		
	}

	@Override
	public void resume() 
	{
		
	}

	/**
	 * Releases the three atlases, the number font, sounds, batch, the current world and debug
	 * renderer; the null checks cover a screen disposed before any level loaded or with debug
	 * drawing off.
	 */
	@Override
	public void dispose() 
	{
		super.dispose();
		
        for(int i = 0; i < atlases_loaded.length; i++)
        	atlases_loaded[i].dispose();
        	
        Game.ASSETS.font44.dispose();
        
        if(!Game.html5)
        {
        	DisposeSound(snd_flfl_chewing);
        	DisposeSound(snd_flfl_wee);
        	DisposeSound(snd_hit1);
        	DisposeSound(snd_flfl_oof);
        	DisposeSound(snd_flinging);
        	DisposeSound(snd_flfl_snoring);
        	DisposeSound(snd_flfl_uh_oh);
        }
        
        if(shape_renderer != null)
        	shape_renderer.dispose();
        batcher.dispose();
        if(world != null)
        	world.dispose();
        if(debugRenderer != null)
        	debugRenderer.dispose();
        
        LOG.d("in game Dispose called");
	}

	/**
	 * Looks up every in-game sprite, button and region by asset name, positions and sizes from
	 * Game.XML_ASSETS and textures from the atlases. Its assignment of fluffle is what stops
	 * update from calling it again.
	 */
	public void SetupTextureRegions()
	{
		background = Game.ASSETS.ingame_non_trans.findRegion("bg");
		
		
		// The banner keeps its texture but takes position and size from Game.ad_rectangle.
		banner_ad = new Button(Game.XML_ASSETS.GetAsset("banner_ad"), Game.ASSETS.ingame_non_trans.findRegion("banner_ad"));
		banner_ad.x = Game.ad_rectangle.x;
		banner_ad.y = Game.ad_rectangle.y;
		banner_ad.width = Game.ad_rectangle.width;
		banner_ad.height = Game.ad_rectangle.height;
		
		fluffle_physical = Game.XML_ASSETS.GetAsset("fluffle_physical");
		// A drag must start within 1.5 fluffle widths of the body; UpdateGame converts this to
		// meters.
		min_fling_dist = fluffle_physical.width*1.5f;
		
		fluffle = new FluffleSprite(Game.XML_ASSETS.GetAsset("fluffle_blink"), Game.ASSETS.ingame_trans_nontile, "fluffle_blink");
		
		fluffle_side = new Sprite(Game.XML_ASSETS.GetAsset("fluffle_side_flying"), Game.ASSETS.ingame_trans_nontile, "fluffle_side_flying");
		fluffle_side_container = new Sprite(Game.XML_ASSETS.GetAsset("fluffle_side_flying_container"), Game.ASSETS.ingame_trans_nontile, "fluffle_side_flying_container");
		
		fluffle_pre_pounce = new Sprite(Game.XML_ASSETS.GetAsset("fluffle_pre_pounce"), Game.ASSETS.ingame_trans_nontile, "fluffle_pre_pounce");
		fluffle_charge = new Sprite(Game.XML_ASSETS.GetAsset("fluffle_charge"), Game.ASSETS.ingame_trans_nontile, "fluffle_charge");
		
		fluffle_eating = new Sprite(Game.XML_ASSETS.GetAsset("fluffle_eating"), Game.ASSETS.ingame_trans_nontile, "fluffle_eating");
		
		fluffle_paw = new Sprite(Game.XML_ASSETS.GetAsset("fluffle_paw"), Game.ASSETS.ingame_trans_nontile.findRegion("fluffle_paw"));
		
        bunzo_berry = new Sprite(Game.XML_ASSETS.GetAsset("bunzo_berry"), Game.ASSETS.ingame_trans_nontile, "bunzo_berry");
        LOG.d("bunzo berry width, height: "+bunzo_berry.width+", "+bunzo_berry.height);
        bunzo_berry_collected = new Sprite(Game.XML_ASSETS.GetAsset("bunzo_berry_collected"), Game.ASSETS.ingame_trans_nontile.findRegion("bunzo_berry_collected"));
        bunzo_berry_not_collected = new Sprite(Game.XML_ASSETS.GetAsset("bunzo_berry_not_collected"), Game.ASSETS.ingame_trans_nontile.findRegion("bunzo_berry_not_collected"));
        bunzo_score = new Sprite(Game.XML_ASSETS.GetAsset("bunzo_score"), Game.ASSETS.ingame_trans_nontile.findRegion("bunzo_score"));
		
		jetpack = new Sprite(Game.XML_ASSETS.GetAsset("jetpack"), Game.ASSETS.ingame_trans_nontile, "jetpack");
		
		jetpack_fire = new Sprite(Game.XML_ASSETS.GetAsset("jetpack_fire"), Game.ASSETS.ingame_trans_nontile, "jetpack_fire");
		
		spaceship = new Sprite(Game.XML_ASSETS.GetAsset("spaceship"), Game.ASSETS.ingame_trans_nontile.findRegion("spaceship"));
		
		rocket_flame = new Sprite(Game.XML_ASSETS.GetAsset("rocket_flame"), Game.ASSETS.ingame_trans_nontile, "jetpack_fire"); //jetpack fire contains rocket flame
		// Width and height are taken crosswise from the asset, and DrawIntro adds a quarter turn
		// when drawing the flame.
		rocket_flame.width = Game.XML_ASSETS.GetAsset("rocket_flame").height;
		rocket_flame.height = Game.XML_ASSETS.GetAsset("rocket_flame").width;
		
		rocket_flame_mini = new Sprite(Game.XML_ASSETS.GetAsset("rocket_flame_mini"), Game.ASSETS.ingame_trans_nontile, "jetpack_fire"); //jetpack fire contains rocket flame
		rocket_flame_mini.width = Game.XML_ASSETS.GetAsset("rocket_flame_mini").height;
		rocket_flame_mini.height = Game.XML_ASSETS.GetAsset("rocket_flame_mini").width;
		// The mini flame starts three frames ahead of rocket_flame, so the two are offset in their
		// animation.
		rocket_flame_mini.current_frame = 3;
		
		LOG.d("rocket_flame.width"+rocket_flame.width+", rocket flame height:"+rocket_flame.height);
		
		spike_dark = new Sprite(Game.XML_ASSETS.GetAsset("spike_dark"), Game.ASSETS.ingame_trans_nontile.findRegion("spike_dark"));
		spike_light = new Sprite(Game.XML_ASSETS.GetAsset("spike_light"), Game.ASSETS.ingame_trans_nontile.findRegion("spike_light"));
		
		Spike.unit_width = spike_dark.width; //yup, spikes are built to a specific width and then have their d width set in the level, height stays.
		Spike.height = spike_dark.height;
		
		black_hole = new Sprite(Game.XML_ASSETS.GetAsset("black_hole"), Game.ASSETS.ingame_trans_nontile.findRegion("black_hole"));
				
		level_text = new Sprite(Game.XML_ASSETS.GetAsset("level_text"), Game.ASSETS.ingame_trans_nontile.findRegion("level_text"));
		
		TextureRegion temp_region = Game.ASSETS.ingame_trans_nontile.findRegion("white_box_10px");
		
		// Insets 2 px on each side of the 10 px white box, leaving its 6x6 middle, so stretching
		// it to large rectangles samples only interior pixels; tinted with setColor it becomes the
		// dark boxes behind text and the intro bars.
		black_box = new TextureRegion(temp_region.getTexture(), temp_region.getRegionX()+2, temp_region.getRegionY()+2, temp_region.getRegionWidth()-4, temp_region.getRegionHeight()-4);
		
		game_ui_arrow = new Sprite(Game.XML_ASSETS.GetAsset("game_ui_arrow"), Game.ASSETS.ingame_trans_nontile.findRegion("game_ui_arrow"));
		// Arrow width converted into box2d pixels; e.g. a 300 px arrow on a 1920 px wide screen
		// gives 200, which UpdateGame turns into 3.33 m.
		max_fling_distance = game_ui_arrow.width*(box2d_width_px/Game.SCREEN_WIDTH);
		
		goal_physical = Game.XML_ASSETS.GetAsset("galaxy_goal");
		goal = new Sprite(goal_physical, Game.ASSETS.ingame_trans_nontile.findRegion("galaxy_goal"));
		
		control_pad = new Sprite(Game.XML_ASSETS.GetAsset("control_pad"), Game.ASSETS.ingame_trans_nontile, "control_pad");
		
		control_pad_hit_area = Game.XML_ASSETS.GetAsset("control_pad_hit_area");
		
		warp_flash = new Sprite(Game.XML_ASSETS.GetAsset("warp_flash"), Game.ASSETS.ingame_trans_nontile.findRegion("warp_flash"));
		
		
		// Indexed [tile group][tile type]; each region is found by the name group + "_" + type,
		// and level tiles store these two indices in their x and y.
		tile_textures = new TextureRegion[Game.TILEGROUPS.size()][Tile.TILETYPES.length];
		
		for(int i =0; i < tile_textures.length; i++)
			for(int j = 0; j < tile_textures[i].length ; j++)
				tile_textures[i][j] = Game.ASSETS.ingame_trans_tiles.findRegion(Game.TILEGROUPS.get(i)+"_"+Tile.TILETYPES[j]);
		
		// Nearest filtering is set on the texture page holding the first tile region; any other
		// regions on that page share it.
		tile_textures[0][0].getTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
		
		
		btn_pause_tex = Game.ASSETS.ingame_trans_nontile.findRegion("btn_pause");
		btn_pause = Game.XML_ASSETS.GetAsset("btn_pause").GetRect();
		
		
		energy_bar = new Sprite(Game.XML_ASSETS.GetAsset("energy_bar"), Game.ASSETS.ingame_trans_nontile.findRegion("energy_bar"));
		
		pause_screen_bg_tex = Game.ASSETS.ingame_non_trans.findRegion("screen_pause_bg");
		
		Asset pause_screen_bg_asset = Game.XML_ASSETS.GetAsset("screen_pause_bg");
		pause_screen_bg = new Sprite(pause_screen_bg_asset.x, pause_screen_bg_asset.y, pause_screen_bg_asset.width, pause_screen_bg_asset.height);
		
		pause_txt = new Sprite(Game.XML_ASSETS.GetAsset("txt_pause_level"));
		
		pause_btn_restart_tex = Game.ASSETS.ingame_trans_nontile.findRegion("btn_restart");
		Asset pause_btn_asset = Game.XML_ASSETS.GetAsset("btn_restart");
		pause_btn_restart = new Button(pause_btn_asset.x, pause_btn_asset.y, pause_btn_asset.width, pause_btn_asset.height);
		
		pause_btn_continue_tex = Game.ASSETS.ingame_trans_nontile.findRegion("btn_continue");
		Asset pause_btn_continue_asset = Game.XML_ASSETS.GetAsset("btn_continue");
		pause_btn_continue = new Button(pause_btn_continue_asset.x, pause_btn_continue_asset.y, pause_btn_continue_asset.width, pause_btn_continue_asset.height);
		
		pause_btn_level_sel_tex = Game.ASSETS.ingame_trans_nontile.findRegion("btn_level_select");
		Asset pause_btn_level_sel_asset = Game.XML_ASSETS.GetAsset("btn_level_select");
		pause_btn_level_sel = new Button(pause_btn_level_sel_asset.x, pause_btn_level_sel_asset.y, pause_btn_level_sel_asset.width, pause_btn_level_sel_asset.height);
		
		pause_btn_sound_tex = Game.ASSETS.ingame_trans_nontile.findRegion("btn_pause_sound");
		Asset pause_btn_sound_asset = Game.XML_ASSETS.GetAsset("btn_pause_sound");
		pause_btn_sound = new Button(pause_btn_sound_asset.x, pause_btn_sound_asset.y, pause_btn_sound_asset.width, pause_btn_sound_asset.height);
		icon_pause_cancel = new Sprite(Game.XML_ASSETS.GetAsset("icon_pause_cancel"), Game.ASSETS.ingame_trans_nontile.findRegion("icon_pause_cancel"));
		
		// The two pause ad buttons use frames 1 and 2 of the indexed btn_pause_ad region.
		btn_pause_ad1 = new Button(Game.XML_ASSETS.GetAsset("btn_pause_ad1"), Game.ASSETS.ingame_trans_nontile.findRegion("btn_pause_ad", 1));
		btn_pause_ad2 = new Button(Game.XML_ASSETS.GetAsset("btn_pause_ad2"), Game.ASSETS.ingame_trans_nontile.findRegion("btn_pause_ad", 2));
		
		// Algebraically this is pause_btn_continue.x + pause_btn_continue.width.
		pause_bg_width = pause_screen_bg.width + (pause_btn_continue.x + pause_btn_continue.width - pause_screen_bg.width);
		
		
		
		lvl_com_screen_bg_tex = Game.ASSETS.ingame_non_trans.findRegion("screen_level_cleared_bg");
		
		Asset lvl_com_screen_bg_asset = Game.XML_ASSETS.GetAsset("screen_level_cleared_bg");
		lvl_com_screen_bg = new Sprite(lvl_com_screen_bg_asset.x, lvl_com_screen_bg_asset.y, lvl_com_screen_bg_asset.width, lvl_com_screen_bg_asset.height);
		
		Asset lvl_com_btn_level_sel_asset = Game.XML_ASSETS.GetAsset("btn_lvl_comp_lvl_sel");
		// Level-complete button positions in the asset file are relative to the background, so its
		// x and y are added.
		lvl_com_btn_level_sel = new Button(lvl_com_btn_level_sel_asset.x + lvl_com_screen_bg.x, lvl_com_btn_level_sel_asset.y + lvl_com_screen_bg.y, lvl_com_btn_level_sel_asset.width, lvl_com_btn_level_sel_asset.height);
		
		Asset lvl_com_btn_restart_asset = Game.XML_ASSETS.GetAsset("btn_lvl_comp_restart");
		lvl_com_btn_restart = new Button(lvl_com_btn_restart_asset.x + lvl_com_screen_bg.x, lvl_com_btn_restart_asset.y + lvl_com_screen_bg.y, lvl_com_btn_restart_asset.width, lvl_com_btn_restart_asset.height);
		
		lvl_com_btn_next_tex = Game.ASSETS.ingame_trans_nontile.findRegion("btn_continue");
		Asset lvl_com_btn_next_asset = Game.XML_ASSETS.GetAsset("btn_lvl_comp_continue");
		lvl_com_btn_next = new Button(lvl_com_btn_next_asset.x + lvl_com_screen_bg.x, lvl_com_btn_next_asset.y + lvl_com_screen_bg.y, lvl_com_btn_next_asset.width, lvl_com_btn_next_asset.height);
		
		yellow_star = new Sprite(Game.XML_ASSETS.GetAsset("yellow_star"), Game.ASSETS.ingame_trans_nontile.findRegion("yellow_star"));
		grey_star = new Sprite(Game.XML_ASSETS.GetAsset("grey_star"), Game.ASSETS.ingame_trans_nontile.findRegion("grey_star"));
		
		txt_lvl_comp_header = new Sprite(Game.XML_ASSETS.GetAsset("txt_lvl_comp_header"), Game.ASSETS.ingame_trans_nontile.findRegion("txt_lvl_comp_header"));
		
		txt_lvl_comp_high_score = new Sprite(Game.XML_ASSETS.GetAsset("txt_lvl_comp_high_score"), Game.ASSETS.ingame_trans_nontile.findRegion("txt_lvl_comp_high_score"));
		
		txt_lvl_comp_score = new Sprite(Game.XML_ASSETS.GetAsset("txt_lvl_comp_score"), Game.ASSETS.ingame_trans_nontile.findRegion("txt_lvl_comp_score"));
	}
	
	/**
	 * Only records which level to play; the next update builds it through ActualLoadLevel.
	 * restart_count is reset here and not on restarts, so it counts restarts of this level for
	 * tracking.
	 */
	public void LoadLevel(int curr_world, int curr_level, int game_type) 
	{
		restart_count = 0;
		
		intro_needed = true;
		this.curr_world = curr_world;
		this.curr_level = curr_level;
		this.game_type = game_type; 
		waiting_to_load = true;
		level_selected = true;
		// "I" or "C" goes into the tracked page names.
		lvl_type = "C";
		if(game_type == LEVEL_INTERNAL)
			lvl_type = "I";
	}
	
	/**
	 * Picks the level data, lays out the level-name box, creates a new World with the contact
	 * listener and a debug renderer, then calls RestartLevel to build bodies and choose intro or
	 * play.
	 */
	public void ActualLoadLevel(int curr_world, int curr_level, int game_type) 
	{
		this.curr_world = curr_world;
		this.curr_level = curr_level;
		this.game_type = game_type; 
		
		level_custom_test = false;
		
		// A game_type outside the three constants leaves curr_level_loaded as it was.
		if(game_type == LEVEL_INTERNAL)
			curr_level_loaded = Game.Worlds[curr_world].Levels[curr_level];
		else if(game_type == LEVEL_CUSTOM_TEST)
		{
			level_custom_test = true;
			curr_level_loaded = Game.CustomLevels[curr_level];
		}
		else if(game_type == LEVEL_CUSTOM)
		{
			curr_level_loaded = Game.CustomLevels[curr_level];
		}
		curr_level_loaded.EnsureUpdateAbility();
		
		// The name is laid out at the same 0.8 font scale present uses to draw it, wrapped to 90%
		// of the box width; the scale is restored to SCALE_Y afterwards.
		Game.ASSETS.SetFontScale(Game.SCALE_Y * 0.8f);
		
		GlyphLayout glyph_temp = new GlyphLayout();
		
		glyph_temp.setText(Game.ASSETS.font44, curr_level_loaded.name, Color.WHITE, level_text.width*0.9f, Align.left, true);
		
	    // The box is 1.1 times the text height and centred vertically; e.g. text 100 px tall on an
	    // 800 px screen gives a 110 px box at y = 345.
	    level_text.height = glyph_temp.height * 1.1f;
	    level_text.y = Game.SCREEN_HEIGHT/2 - level_text.height/2;
	    // The text rectangle is inset 5% on the left and its y is the top of the centred text, the
	    // point BitmapFont.draw measures from.
	    text_lvl_name_rect = new Rectangle(level_text.x + level_text.width*0.05f, level_text.y + level_text.height - level_text.height/2 + glyph_temp.height/2, level_text.width*0.9f, level_text.height*0.9f);
	    
		
		Game.ASSETS.SetFontScale(Game.SCALE_Y);
		
		num_max_flings = curr_level_loaded.max_flings;
		
		// The second argument lets resting bodies sleep.
		world = new World(new Vector2(0, gravity), true);

		
		custom_contact_listener = new CustomContactListener();
		world.setContactListener(custom_contact_listener);
		
		// The previous debug renderer is disposed before it is replaced.
		if(debugRenderer != null)
			debugRenderer.dispose();
		debugRenderer = new Box2DDebugRenderer();
		
		RestartLevel(false);
	}
	
	/**
	 * Resets timers, counters and animation flags, destroys the previous run's bodies and builds
	 * new ones from the level data, copies berries, jetpacks and black holes, then starts either
	 * the ship intro or play. dont_reset_fade true keeps the running fade flags, used when a
	 * restart comes out of a fade-out.
	 */
	public void RestartLevel(Boolean dont_reset_fade)
	{
		if(!dont_reset_fade)
		{
			fading_in = false;
			fading_out = false;
			fade_needed = false;
		}
		level_timer = 0;
		
		animated_score = 0;
		num_flings = 0;
		
		energy_bar_percentage = 0;
		
		timer_started = false;
		
		waiting_on_max_fling = false;
		max_flinged = false;
		
		// -1 in y means no jetpack is being ridden.
		in_jetpack = new Vector2(-1, -1);
		
		// -1 means no berry is near.
		bunzo_berry_close_angle = -1;
		bunzo_eating = false;
		
		level_text_timer = 0;
		level_text_visible = true;
		level_text_alpha = 1;
		
		fluffle_paw_alpha = 0;
		fluffle_paw_delay_timer = 0;
		fluffle_paw_at_end = false;
		
		off_screen_timer_start = false;
		off_screen_timer = 0;
		
		restart_flash_timer = 0;
		ending_animation_playing = false;
		
		fluffle_goal_angle = 0;
		if(jetpack != null)
			jetpack.ResetAnimation();
		
		if(fluffles != null)
		{
			// The previous run's bodies are removed first so they stop colliding.
			for(int i = 0; i < curr_level_loaded.fluffles.length; i++)
			{
				world.destroyBody(fluffles[i]);
				fluffles[i] = null;
			}
		}
		fluffles = null;
		fluffles = new Body[curr_level_loaded.fluffles.length];
		
		for(int i = 0; i < curr_level_loaded.fluffles.length; i++)
		{
			// Level fluffles get the physical asset size here, before cloning, because the
			// intersection checks read their size from curr_level_loaded.fluffles.
			curr_level_loaded.fluffles[i].width = fluffle_physical.width;
			curr_level_loaded.fluffles[i].height = fluffle_physical.height;
			// The clone is converted to meters, so the level data keeps pixel values for later
			// restarts.
			Fluffle temp_obj = curr_level_loaded.fluffles[i].clone();
			temp_obj.spiked = false;
			temp_obj.name = "this is a fluffle";
			Asset fluffle_phys = Game.XML_ASSETS.GetAsset("fluffle_physical");
			temp_obj.width = fluffle_phys.width;
			temp_obj.height = fluffle_phys.height;
			LOG.d("going to create a fluffle with position:"+temp_obj.x+", "+temp_obj.y+",  width="+temp_obj.width);
			temp_obj = ConvertBaseObjectForBox2d(temp_obj.ConvertToBaseObJ()).ConvertToFluffle();
			LOG.d("going to create a fluffle with position:"+temp_obj.x+", "+temp_obj.y/GameScreen2.PIXELS_PER_METER+",  width="+temp_obj.width);
			
			// Radius is half the converted width; e.g. a 60 px fluffle on a 1280 px screen is 1 m
			// wide, radius 0.5 m.
			fluffles[i] = MakeCircle(temp_obj.x, temp_obj.y, temp_obj.width/2);
			// The clone is the fixture's user data; CheckFluffleIntersection reads its spiked
			// flag, which starts false each run.
			fluffles[i].getFixtureList().get(0).setUserData(temp_obj);
			fluffles[i].setAngularDamping(0.1f);
			fluffles[i].setLinearDamping(0.1f);
			LOG.d("Created fluffle body with mass: "+fluffles[i].getMass()+", x pos="+fluffles[i].getPosition().x);
		}
			
		if(spikes != null)
		{
			for(int i = 0; i < spikes.length; i++)
			{
				world.destroyBody(spikes[i]);
				spikes[i] = null;
			}
		}
		spikes = null;
		spikes = new Body[curr_level_loaded.spikes.length];
		
		//shrink the spike hit boxes so touching the very edge doesn't count
		float fairness_modifier_y = 0.5f;
		float fairness_offset_x = 0.3f;
		for(int i = 0; i < curr_level_loaded.spikes.length; i++)
		{
			curr_level_loaded.spikes[i].name = "this is a spike";
			BaseObject temp_obj = curr_level_loaded.spikes[i].clone();
			Gdx.app.log("Fluffles", "spike is: "+temp_obj);
			// With unit width u, the box loses 0.3u at each end and keeps the middle half of its
			// height: e.g. u = 40, width 120, height 40 gives x + 12, width 96, y + 10, height 20.
			temp_obj.x += Spike.unit_width*fairness_offset_x;
			temp_obj.width -=  Spike.unit_width*2*fairness_offset_x;
			temp_obj.y += temp_obj.height/2*fairness_modifier_y;
			temp_obj.height *= fairness_modifier_y;
			temp_obj = ConvertBaseObjectForBox2d(temp_obj);
			
			// The angle goes in as radians, and the level's Spike itself, not the clone, becomes
			// the fixture's user data.
			spikes[i] = MakeSpecificWall(temp_obj.x, temp_obj.y, temp_obj.width, temp_obj.height, (float) (curr_level_loaded.spikes[i].angle*Math.PI/180), 1, curr_level_loaded.spikes[i]);
		}
		
		if(rectangles != null)
		{
			for(int i = 0; i < rectangles.length; i++)
			{
				if(rectangles[i] != null)
				{
					// Bodies already left without fixtures are not destroyed again.
					if(rectangles[i].getFixtureList().size > 0)
					{
						world.destroyBody(rectangles[i]);
					}
					rectangles[i] = null;
				}
			}
		}
		rectangles = null;
		int num_dynamic = 0;
		if(curr_level_loaded.rectangles != null)
			for(int i = 0; i < curr_level_loaded.rectangles.length; i++)
			{
				if(curr_level_loaded.rectangles[i].body_type == BasePhysical.DYNAMIC)
					num_dynamic++;
			}
		rectangles = new Body[curr_level_loaded.rectangles.length];
		int index = 0;
		if(curr_level_loaded.rectangles != null)
		for(int i = 0; i < curr_level_loaded.rectangles.length; i++)
		{
			BaseObject temp_rect = curr_level_loaded.rectangles[i].clone();
			temp_rect = ConvertBaseObjectForBox2d(temp_rect);
			// Restitution comes from the tile group of the rectangle's first tile; body_type
			// decides static or dynamic in MakeBlock.
			rectangles[index] = MakeBlock(temp_rect.x, temp_rect.y, temp_rect.width, temp_rect.height, (float) (temp_rect.angle*Math.PI/180), Game.TILEGROUPS.get(curr_level_loaded.rectangles[i].tiles[0][0].x).restitution, curr_level_loaded.rectangles[i].body_type);
			index++;
		}
		
		
		bunzo_berries_collected = new Boolean[curr_level_loaded.bunzo_berries.length];
		bunzo_score_playing = new float[curr_level_loaded.bunzo_berries.length];
		bunzo_score_growing = new Boolean[curr_level_loaded.bunzo_berries.length];
		bunzo_berries = new Sprite[curr_level_loaded.bunzo_berries.length];
		num_bunzo_collected = 0;
		for(int i = 0; i < curr_level_loaded.bunzo_berries.length; i++)
		{
			bunzo_berries_collected[i] = false;
			// Each berry gets its own sprite copy with a random start frame, so berries do not
			// animate in step.
			bunzo_berries[i] = bunzo_berry.Copy();
			bunzo_berries[i].x = curr_level_loaded.bunzo_berries[i].x;
			bunzo_berries[i].y = curr_level_loaded.bunzo_berries[i].y;
			bunzo_berries[i].current_frame = (int) (Math.random()*bunzo_berry.texs.length);
			// -1 means no score popup; true in growing means a new popup starts by enlarging.
			bunzo_score_playing[i] = -1;
			bunzo_score_growing[i] = true;
		}
		
		jetpacks = new JetPack[curr_level_loaded.jetpacks.length];
		black_holes = new BlackHole[curr_level_loaded.black_holes.length];
		for(int i = 0; i < curr_level_loaded.jetpacks.length; i++)
		{
			// Cloned so per-run changes to angles and collected or finished flags leave the level
			// data intact for the next restart.
			jetpacks[i] = curr_level_loaded.jetpacks[i].clone();
		}
		
		Asset black_hole_physical = Game.XML_ASSETS.GetAsset("black_hole_physical");
		for(int i = 0; i < curr_level_loaded.black_holes.length; i++)
		{
			// Level black holes take the physical asset size before cloning.
			curr_level_loaded.black_holes[i].width = black_hole_physical.width;
			curr_level_loaded.black_holes[i].height = black_hole_physical.height;
			black_holes[i] = curr_level_loaded.black_holes[i].clone();
		}
		
		
        // A level with control pads starts with the goal hidden; touching a pad reveals it.
        if(curr_level_loaded.control_pads.length > 0)
        	goal_hidden = true;
        else
        	goal_hidden = false;
		
		// This branch clears intro_needed, so only the load after LoadLevel plays the intro and
		// restarts go straight to play.
		if(intro_needed && !testing)
		{
			// A width of 0 is treated as one screen so the edge positions below are not zero.
			if(curr_level_loaded.lvl_width == 0)
			{
				curr_level_loaded.lvl_width = 1;
				curr_level_loaded.lvl_height = 1;
			}
			
			//spaceship flies along the line through the fluffle and the goal
			float slope = (curr_level_loaded.goals[0].y - curr_level_loaded.fluffles[0].y)/(curr_level_loaded.goals[0].x - curr_level_loaded.fluffles[0].x);
			// Line through fluffle 0 and goal 0 in pixels, y = slope*x + y_int. E.g. fluffle (200,
			// 100) and goal (800, 400) give slope 0.5 and y_int 0; the side branch runs and on a
			// one-screen 1280 px level the ship starts at (1280, 640) and ends at x =
			// -spaceship.width.
			float y_int = curr_level_loaded.fluffles[0].y - curr_level_loaded.fluffles[0].x*slope;
			Gdx.app.log("Fluffles", "fluffle pos:"+curr_level_loaded.fluffles[0].x+", "+curr_level_loaded.fluffles[0].y+", goal x,y:"+curr_level_loaded.goals[0].x+", "+curr_level_loaded.goals[0].y);
			// A line steeper than 45 degrees enters from the top or bottom edge, otherwise from a
			// side; steep lines take x from the fluffle's, so a goal straight above or below works.
			// The ship always starts on the goal's side and leaves past the fluffle.
			if(Math.abs(curr_level_loaded.fluffles[0].y - curr_level_loaded.goals[0].y) > Math.abs(curr_level_loaded.fluffles[0].x - curr_level_loaded.goals[0].x))
			{
				// Top and bottom entries start or end one ship height below 0 or at the level's
				// top edge.
				if(curr_level_loaded.fluffles[0].y < curr_level_loaded.goals[0].y)
				{
					Gdx.app.log("Fluffles", "spaceship coming in at top");
					spaceship_pos = new Vector2(curr_level_loaded.fluffles[0].x + (Game.SCREEN_HEIGHT*curr_level_loaded.lvl_height - curr_level_loaded.fluffles[0].y)/slope, Game.SCREEN_HEIGHT*curr_level_loaded.lvl_height);
					spaceship_end = new Vector2(curr_level_loaded.fluffles[0].x + (-spaceship.height - curr_level_loaded.fluffles[0].y)/slope, -spaceship.height);
				}
				else
				{
					Gdx.app.log("Fluffles", "spaceship coming in at bottom");
					spaceship_pos = new Vector2(curr_level_loaded.fluffles[0].x + (-spaceship.height - curr_level_loaded.fluffles[0].y)/slope, -spaceship.height);
					spaceship_end = new Vector2(curr_level_loaded.fluffles[0].x + (Game.SCREEN_HEIGHT*curr_level_loaded.lvl_height - curr_level_loaded.fluffles[0].y)/slope, Game.SCREEN_HEIGHT*curr_level_loaded.lvl_height);
				}
			}
			else
			{
				// Side entries take y from the line equation at the level's right edge and one
				// ship width left of 0.
				if(curr_level_loaded.fluffles[0].x < curr_level_loaded.goals[0].x)
				{
					Gdx.app.log("Fluffles", "spaceship coming in at right");
					spaceship_pos = new Vector2(Game.SCREEN_WIDTH*curr_level_loaded.lvl_width, Game.SCREEN_WIDTH*curr_level_loaded.lvl_width*slope + y_int);
					spaceship_end = new Vector2(-spaceship.width, -spaceship.width*slope + y_int);
				}
				else
				{
					Gdx.app.log("Fluffles", "spaceship coming in at left");
					spaceship_pos = new Vector2(-spaceship.width, -spaceship.width*slope + y_int);
					spaceship_end = new Vector2(Game.SCREEN_WIDTH*curr_level_loaded.lvl_width, Game.SCREEN_WIDTH*curr_level_loaded.lvl_width*slope + y_int);
				}
			}
			// spaceship_start keeps the entry point while spaceship_pos moves.
			spaceship_start = new Vector2(spaceship_pos.x, spaceship_pos.y);
			Gdx.app.log("Fluffles", "spaceship_pos: "+spaceship_pos+", spaceship_end:"+spaceship_end);
			// The angle points from the end back to the start; DrawIntro subtracts its unit vector
			// each frame, so the ship moves toward spaceship_end and is drawn rotated by this
			// angle.
			spaceship_goal_angle = (float) Math.atan2(spaceship_pos.y - spaceship_end.y, spaceship_pos.x - spaceship_end.x);
			
			spaceship_speed = new Vector2((float) Math.cos(spaceship_goal_angle), (float) Math.sin(spaceship_goal_angle));
			
			
			
			// The intro starts zoomed to 0.7 and DrawIntro eases it back to 1.
			camera.zoom = 0.7f;
			intro_needed = false;
			black_bar_y = 0;
			
			fluffle_dropped_off = false;
			
			state = INTRO;
			
			// Fades in from black into INTRO; the other branch does the same into PLAYING with the
			// camera on the level's first screen.
			FadeIn(0, 0, 0, 1, 0, fade_speed, INTRO);
		}
		else
		{
			camera.x = 0;
			camera.y = 0;
			camera.zoom = 1;
			
			
			
			state = PLAYING;
			
			FadeIn(0, 0, 0, 1, 0, fade_speed, PLAYING);
		}
		
	}
	
	/**
	 * Static box with restitution 0.5 centred at (x, y) in meters; setAsBox takes half extents, so
	 * a 2 m wide wall passes 1. The shape can be disposed once the fixture has been created from
	 * it.
	 */
	public Body MakeWall(float x, float y, float width, float height) 
	{
		BodyDef bodydef = new BodyDef (); //holds everything the body has to hold such as speed direction, position, etc.
		PolygonShape boxshape = new PolygonShape (); //has everything to do with the shape and its size
		FixtureDef fixturedef = new FixtureDef (); //holds actual object definitions, restitution, density
		fixturedef.restitution = 0.5f;
		Gdx.app.log("Fluffles", "creating box2d box with width:"+width+", height: "+height);
		boxshape.setAsBox(width/2, height/2);
		bodydef.position.set(x, y);
		fixturedef.shape = boxshape;
		
		Body body = world.createBody (bodydef);
		body.createFixture (fixturedef);
		
		boxshape.dispose();
		return body;
	}
	
	/**
	 * Static box (the BodyDef default type) with the given angle in radians and restitution.
	 */
	public Body MakeSpecificWall(float x, float y, float width, float height, float angle, float restitution)
	{
		BodyDef bodydef = new BodyDef (); //holds everything the body has to hold such as speed direction, position, etc.
		PolygonShape boxshape = new PolygonShape (); //has everything to do with the shape and its size
		FixtureDef fixturedef = new FixtureDef (); //holds actual object definitions, restitution, density
		fixturedef.restitution = restitution;
			
		boxshape.setAsBox(width/2, height/2);
		bodydef.position.set(x, y);
		bodydef.angle = angle;
		
		fixturedef.shape = boxshape;
		
		Body body = world.createBody (bodydef);
		body.createFixture (fixturedef);
		
		boxshape.dispose();
		return body;
	}
	
	/**
	 * Same wall with the Spike set as its fixture's user data.
	 */
	public Body MakeSpecificWall(float x, float y, float width, float height, float angle, float restitution, Spike user_data)
	{
		Body body = MakeSpecificWall(x, y, width, height, angle, restitution);
		body.getFixtureList().get(0).setUserData(user_data);
		return body;
	}
	
	/**
	 * Box used for tiled blocks: dynamic only when body_type is BasePhysical.DYNAMIC, otherwise
	 * static; density 1000.
	 */
	public Body MakeBlock(float x, float y, float width, float height, float angle, float restitution, int body_type)
	{
		BodyDef bodydef = new BodyDef(); //holds everything the body has to hold such as speed direction, position, etc.
		if(body_type == BasePhysical.DYNAMIC)
			bodydef.type = BodyDef.BodyType.DynamicBody;
		PolygonShape boxshape = new PolygonShape(); //has everything to do with the shape and its size
		FixtureDef fixturedef = new FixtureDef(); //holds actual object definitions, restitution, density
		fixturedef.restitution = restitution;
			
			
		boxshape.setAsBox(width/2, height/2);
		bodydef.position.set(x, y);
		bodydef.angle = angle;
		fixturedef.density = 1000f;
		
		fixturedef.shape = boxshape;
		
		Body body = world.createBody (bodydef);
		body.createFixture(fixturedef);
		
		boxshape.dispose();
		return body;
	}
	
	/**
	 * Dynamic circle used for each fluffle, density 1000 and restitution 0.3.
	 */
	public Body MakeCircle(float x, float y, float radius)
	{
		BodyDef bodydef = new BodyDef(); //holds everything the body has to hold such as speed direction, position, etc.
		bodydef.type = BodyDef.BodyType.DynamicBody;
		CircleShape circshape = new CircleShape(); //has everything to do with the shape and its size
		FixtureDef fixturedef = new FixtureDef(); //holds actual object definitions, restitution, density
		// Marked as a bullet so Box2D also runs continuous collision against other dynamic bodies
		// for this fast-moving body.
		bodydef.bullet = true;
		circshape.setRadius(radius);
		bodydef.position.set(x, y);
		fixturedef.density = 1000f;
		fixturedef.restitution = 0.3f;
		
		fixturedef.shape = circshape;
		
		Body body = world.createBody (bodydef);
		body.createFixture(fixturedef);
		
		circshape.dispose();
		return body;
	}

	/**
	 * Camera-following projection rebuilt in present each frame; tooltip drawing switches back to
	 * it after using the fixed matrix.
	 */
	Matrix4 draw_matrix;
	/**
	 * warp_flash_scale grows at 5 per second to past 1.2 then shrinks; used by both the goal
	 * animation and the level-complete screen.
	 */
	float warp_flash_scale;
	Boolean warp_growing;
	/**
	 * Draws the level in pixel coordinates on the caller's camera matrix: tiles, tiled blocks,
	 * black holes, spikes, goal or control pads, tooltips, the drag arrow, berries, then the
	 * fluffle in the sprite matching its state with any jetpack; it also runs the clear animation
	 * that switches to LEVEL_COMPLETE. It ends on the fixed matrix with score popups, pause
	 * button, energy bar and berry row.
	 */
	public void DrawGameScreen(float deltaTime) 
	{
		
		int i;
		if(fluffle != null) //still loading
		{
			// Sprite animations advance only while playing or in the intro, and hold their frame
			// otherwise.
			Boolean play = false;
			if(state == PLAYING || state == INTRO)
				play = true;

			Vector2 fluffle_pos = fluffles[0].getPosition();
			
			
			
			// Body position converted from meters back to screen pixels; e.g. 0.5 m on a 1280 px
			// screen gives 30 + 640 = 670 px.
			circ_loc.x = ConvertXFromBox2d(fluffle_pos.x);
			circ_loc.y = ConvertYFromBox2d(fluffle_pos.y);
			
			if(curr_level_loaded.tiles != null)
				for(int x = 0; x < curr_level_loaded.tiles.length; x++)
					for(int y = 0; y < curr_level_loaded.tiles[x].length; y++)
					{
						// A tile with y == -1 is empty.
						if(curr_level_loaded.tiles[x][y].y != -1) //have a tile to draw
							batcher.draw(tile_textures[curr_level_loaded.tiles[x][y].x][curr_level_loaded.tiles[x][y].y], x*TILE_WIDTH, y*TILE_HEIGHT, TILE_WIDTH, TILE_HEIGHT);
					}
			
			int j,k;
			Vector2 rect_pos;
			for(i = 0; i < rectangles.length; i++)
			{
				rect_pos = rectangles[i].getPosition();
				for(j = 0; j < curr_level_loaded.rectangles[i].tiles.length; j++)
					for(k = 0; k < curr_level_loaded.rectangles[i].tiles[j].length; k++)
					{
						// Each tile's rotation origin is the block's centre: tile j sits
						// j*TILE_WIDTH right of the block's lower-left with origin width/2 -
						// j*TILE_WIDTH, so for a 192 px block of 64 px tiles tile 2 sits at centre
						// + 32 with origin -32, and all tiles turn with the body about one point.
						batcher.draw(tile_textures[curr_level_loaded.rectangles[i].tiles[j][k].x][curr_level_loaded.rectangles[i].tiles[j][k].y], ConvertXFromBox2d(rect_pos.x) - curr_level_loaded.rectangles[i].width/2 + j*TILE_WIDTH, ConvertYFromBox2d(rect_pos.y) - curr_level_loaded.rectangles[i].height/2 + k*TILE_HEIGHT,
								curr_level_loaded.rectangles[i].width/2 - j*TILE_WIDTH, curr_level_loaded.rectangles[i].height/2 - k*TILE_HEIGHT,
								TILE_WIDTH, TILE_HEIGHT, 1, 1,
								(float) (rectangles[i].getAngle()*180/Math.PI));
					}
			}

			
			// Black holes are drawn from their clones, whose angle CheckFluffleIntersection
			// advances in radians.
			for(i = 0; i < black_holes.length; i++)
				batcher.draw(black_hole.tex, black_holes[i].x, black_holes[i].y, black_holes[i].width/2, black_holes[i].height/2, black_holes[i].width, black_holes[i].height, 1, 1, (float) (black_holes[i].angle*180/Math.PI));
			
			
			for(i = 0; i < curr_level_loaded.spikes.length; i++)
			{
				for(j = 0; j < curr_level_loaded.spikes[i].spike_num; j++)
				{
					TextureRegion tex;
					// Spike units alternate dark and light textures, spaced one dark-spike width
					// apart, and rotate about the middle of the whole row with the body's angle.
					if(j%2 == 0)
						tex = spike_dark.tex;
					else
						tex = spike_light.tex;
					
					batcher.draw(tex, curr_level_loaded.spikes[i].x + j*spike_dark.width, curr_level_loaded.spikes[i].y, curr_level_loaded.spikes[i].width/2 - j*spike_dark.width, Spike.height/2, spike_dark.width, spike_dark.height, 1, 1, (float) (spikes[i].getAngle()*180/Math.PI));
				}
			}
			
			
			BaseObject goal_obj;
			float angle;
			double angle_cos, angle_sin;
			if(!goal_hidden)
			{
				for(i = 0; i < curr_level_loaded.goals.length; i++)
				{
					// Goals spin at 4 rad/s in play and intro; the angle is stored in the level
					// data.
					if(play) //affects angle
						curr_level_loaded.goals[i].angle += 4*deltaTime; 
					goal_obj = curr_level_loaded.goals[i];
					goal_obj.width = goal_physical.width;
					goal_obj.height = goal_physical.height;
					
					angle = curr_level_loaded.goals[i].angle;
					angle_cos = Math.cos(angle);
					angle_sin = Math.sin(angle);
					
					// The corner offset is the rotated vector from the centre to the lower-left
					// corner, so a square drawn from that corner with origin (0, 0) turns in place
					// about a fixed centre.
					batcher.draw(goal.tex, (float)(goal_obj.x - (goal_obj.width/2)*(angle_cos - angle_sin)) + goal.width/2, (float)(goal_obj.y - (goal_obj.width/2)*(angle_cos + angle_sin)) + goal_obj.height/2, 0, 0, 2*(goal_obj.width/2), 2*(goal_obj.width/2), 1, 1,  (float) (angle*180/Math.PI));
					
				}
			}
			else
			{
				// With the goal hidden the control pads are drawn in its place.
				if(curr_level_loaded.control_pads != null)
				{
					for(i = 0; i < curr_level_loaded.control_pads.length; i++)
					{
						control_pad.Render(deltaTime, batcher, curr_level_loaded.control_pads[i].x, curr_level_loaded.control_pads[i].y, play);
					}
				}
			}
			
			if(!level_text_visible && state == PLAYING)
				DrawToolTipText();
			
			double angle_arrow = 0;
			double angle_arrow_rads = 0;
	        
	        float line_percent;
	        int line_width;
	        TextureRegion dashed_line_region;
			// The arrow shows while dragging; its length is the drag fraction of
			// max_fling_distance, cut from the right end of the arrow texture so the tip is kept.
			if(!finger_released)
			{
				// E.g. a 150 px drag against a 200 px max gives 0.75: yellow, three quarters of
				// the arrow.
				line_percent = ConvertScalarFromBox2D(fling_distance)/max_fling_distance;
				line_width = (int)(game_ui_arrow.tex.getRegionWidth()*line_percent);
				dashed_line_region = new TextureRegion(game_ui_arrow.tex, game_ui_arrow.tex.getRegionWidth() - line_width, 0, line_width, game_ui_arrow.tex.getRegionHeight());
				// Angle from fluffle to finger in degrees; scaling both terms by 60 does not
				// change it.
				angle_arrow = Math.atan2(ConvertScalarFromBox2D(touchPoint.y - fluffle_pos.y), ConvertScalarFromBox2D(touchPoint.x - fluffle_pos.x))*180/Math.PI;
				angle_arrow_rads = angle_arrow*Math.PI/180;
				
				// White under half length, yellow below full, red at the clamped maximum.
				if(line_percent < 0.5f)
					batcher.setColor(new Color(1, 1, 1, 1));
				else if(line_percent < 1)
					batcher.setColor(new Color(1, 1, 0, 1));
				else
					batcher.setColor(new Color(1, 0, 0, 1));
				
				double sin_angle_rad = Math.sin(angle_arrow_rads);
				double cos_angle_rad = Math.cos(angle_arrow_rads);
				double screen_average = (Game.SCALE_X + Game.SCALE_Y)/2;
				// The strip is shifted half its height perpendicular to its direction so it is
				// centred on the line from the fluffle's centre.
				batcher.draw(dashed_line_region, circ_loc.x + (float) (game_ui_arrow.height/2*sin_angle_rad), circ_loc.y - (float) (game_ui_arrow.height/2*cos_angle_rad), 0, 0, game_ui_arrow.width*line_percent, game_ui_arrow.height, 1, 1, (float)angle_arrow);
				
				batcher.setColor(new Color(1, 1, 1, 1));
			}
			
			
			for(i=0; i < curr_level_loaded.bunzo_berries.length; i++)
			{
				// Berries disappear from the level once collected.
				if(!bunzo_berries_collected[i])
					bunzo_berries[i].Render(deltaTime, batcher, play);
			}
			
			
			//draw fluffle LAST so its on top of other things.
			if(state != INTRO && state != LEVEL_COMPLETE)
			{
				float fluffle_vel_sq;
				for(i = 0; i < curr_level_loaded.fluffles.length; i++)
				{
					// Body angle, used to orient the idle sprite, the jetpack and its thrust.
					angle = fluffles[i].getAngle(); //used for jetpack etc.
					
					angle_cos = Math.cos(angle);
					angle_sin = Math.sin(angle);
					
					// Heading and squared speed of the first fluffle choose between the flying,
					// charging and idle sprites.
					float angle_vel = (float) Math.atan2(fluffles[0].getLinearVelocity().y, fluffles[0].getLinearVelocity().x);
					fluffle_vel_sq = fluffles[0].getLinearVelocity().x*fluffles[0].getLinearVelocity().x + fluffles[0].getLinearVelocity().y*fluffles[0].getLinearVelocity().y;
					
					if(ending_animation_playing)
					{
						// During the clear animation the fluffle is drawn at the goal centre
						// instead of its body, scaled by fluffle_size and stretched by
						// fluffle_stretch_width; it stops being drawn once the stretch phase ends
						// and the warp flash starts.
						if(fluffle_widening)
							batcher.draw(fluffle.texs[0], curr_level_loaded.goals[0].x + goal_physical.width/2 - fluffle.width*fluffle_size*(1-fluffle_stretch_width), curr_level_loaded.goals[0].y + goal_physical.height/2, 0, 0, fluffle.width*fluffle_stretch_width, fluffle.height, fluffle_size, fluffle_size, (float) (fluffle_goal_angle*180/Math.PI));
						
						//spin galaxy around as level clear animation playing
						for(j = 0; j < curr_level_loaded.goals.length; j++)
						{
							curr_level_loaded.goals[j].angle += 4*deltaTime;
						}
						
						
						// Phase one spins at 10 rad/s and shrinks 2% per drawn frame; a spin is
						// counted each time the angle crosses pi modulo 2pi, and after the third
						// the angle is pinned at pi.
						if(galaxy_spin_count < 3)
						{
							if(fluffle_goal_angle % (2*Math.PI) < Math.PI && (fluffle_goal_angle + 10*deltaTime) % (2*Math.PI) > Math.PI)
							{
								galaxy_spin_count++;
							}
							fluffle_goal_angle += 10*deltaTime;
							
							if(galaxy_spin_count == 3)
								fluffle_goal_angle = (float) Math.PI;
								
							
							fluffle_size *= 0.98f;
						}
						else
						{
							// Phase two widens the stretch from 1 to 2 at 5 per second, about 0.2
							// s; phase three grows the warp flash past 1.2 and shrinks it below 0.
							if(fluffle_widening)
							{
								fluffle_stretch_width += 5*deltaTime;
								if(fluffle_stretch_width > 2)
								{
									fluffle_stretch_width = 2;
									fluffle_widening = false;
								}
							}
							else
							{
								// The flash is centred on the goal by offsetting half its scaled
								// size.
								batcher.draw(warp_flash.tex, curr_level_loaded.goals[0].x + goal_physical.width/2 - warp_flash.width * warp_flash_scale / 2, curr_level_loaded.goals[0].y + goal_physical.height/2 - warp_flash.height*warp_flash_scale/2, 0, 0, warp_flash.width, warp_flash.height, warp_flash_scale, warp_flash_scale, 0);
								
								if(!warp_growing) //shrinking
								{
									warp_flash_scale -= 5*deltaTime;
								}
								else
									warp_flash_scale += 5*deltaTime;
								
								if(warp_flash_scale > 1.2f)
									warp_growing = false;
								
								// End of the warp flash: flash and fluffle size are reset for the
								// level-complete screen, a half-black fade-out is queued with the
								// state set at once, and the score is computed and tracked with
								// the integer quotient final_score / max_score.
								if(warp_flash_scale < 0)
								{
									fluffle_size = 0;
									warp_flash_scale = 0.2f;
									warp_growing = true;
									FadeOut(0, 0, 0, 0, 0.5f, fade_speed, LEVEL_COMPLETE, false);
									
									state = LEVEL_COMPLETE;
									
									CalculateScore();
																	
									
									int end_score = 0;
									if(curr_level_loaded.max_score != 0)
										end_score = final_score/curr_level_loaded.max_score;
									
			        				Game.ainterface.TrackPageView("Lvl_Com_lvl_"+lvl_type+curr_level+"_R_"+restart_count+"_S_"+end_score);
									
									
								}
							}
						}
					}
					else if(bunzo_berry_close_angle == -1 && !bunzo_eating)
					{
						Sprite fluffle_to_render;
						// Flying sprite above a squared speed of 1, or above 0.2 once the finger
						// is up, so a slow drift after a fling still shows flight.
						if((fluffle_vel_sq > 1) || (finger_released && fluffle_vel_sq > 0.2f))
						{
							float angle_vel_deg = (float) (angle_vel*180/Math.PI);
							
							// Headings between -91 and 91 degrees face right; others draw with y
							// scale -1 so the sprite, turned past vertical, is not upside down.
							if(angle_vel_deg < 91 && angle_vel_deg > -91)
							{
								// The trail container only shows above a squared speed of 3.
								if(fluffle_vel_sq > 3)
									fluffle_side_container.Render(deltaTime, batcher, circ_loc.x, circ_loc.y, fluffle_side_container.x, fluffle_side_container.y, angle_vel, play);
								fluffle_side.Render(deltaTime, batcher, circ_loc.x, circ_loc.y, fluffle_side.x, fluffle_side.y, angle_vel, play);
							}
							else
							{
								if(fluffle_vel_sq > 3)
									fluffle_side_container.Render(deltaTime, batcher, circ_loc.x, circ_loc.y, fluffle_side_container.x, fluffle_side_container.y, angle_vel, 1, -1, play);
								fluffle_side.Render(deltaTime, batcher, circ_loc.x, circ_loc.y, fluffle_side.x, fluffle_side.y, angle_vel, 1, -1, play);
							}
						}
						else if(!finger_released && ConvertScalarFromBox2D(fling_distance) > min_fling_dist)
						{
							// Dragging past min_fling_dist plays the pre-pounce animation once,
							// then the charge sprite holds, facing the finger.
							fluffle_to_render = fluffle_charge;
							
							if(!fluffle_pre_pounce.finished)
								fluffle_to_render = fluffle_pre_pounce;
							
							if(angle_arrow < 91 && angle_arrow > -91)
								fluffle_to_render.Render(deltaTime, batcher, circ_loc.x, circ_loc.y, fluffle_to_render.x, fluffle_to_render.y, (float) angle_arrow_rads, play);
							else
								fluffle_to_render.Render(deltaTime, batcher, circ_loc.x, circ_loc.y, fluffle_to_render.x, fluffle_to_render.y, (float) angle_arrow_rads, 1, -1, play);
						}
						else
						{
							// Idle: blinking sprite at the body angle; pre-pounce is rewound so
							// the next drag plays it again.
							fluffle.Render(deltaTime, batcher, circ_loc.x, circ_loc.y, fluffle.x, fluffle.y, angle, play);
							if(fluffle_pre_pounce.finished)
								fluffle_pre_pounce.ResetAnimation();
						}
						
					}
					else //is eating bunzo
					{
						// While only near a berry the eating animation stays at frame 0; it plays
						// once bunzo_eating is set on collection and ends the eating state when
						// finished.
						if(!bunzo_eating)
							fluffle_eating.current_frame = 0;
						
						// The eating sprite faces the berry, mirrored past vertical by the same
						// rule as flight.
						float angle_bunzo_deg = (float) (bunzo_berry_close_angle*180/Math.PI);
						if(angle_bunzo_deg < 91 && angle_bunzo_deg > -91)
						{
							if(fluffle_vel_sq > 3)
								fluffle_side_container.Render(deltaTime, batcher, circ_loc.x, circ_loc.y, fluffle_side_container.x, fluffle_side_container.y, angle_vel, play);
							
							fluffle_eating.Render(deltaTime, batcher, circ_loc.x, circ_loc.y, fluffle_eating.x, fluffle_eating.y, bunzo_berry_close_angle, play);
						}
						else
						{
							if(fluffle_vel_sq > 3)
								fluffle_side_container.Render(deltaTime, batcher, circ_loc.x, circ_loc.y, fluffle_side_container.x, fluffle_side_container.y, angle_vel, 1, -1, play);
							
							fluffle_eating.Render(deltaTime, batcher, circ_loc.x, circ_loc.y, fluffle_eating.x, fluffle_eating.y, bunzo_berry_close_angle, 1, -1, play);
						}
						
						if(fluffle_eating.finished)
						{
							bunzo_eating = false;
							fluffle_eating.ResetAnimation();
						}
					}
					
					
					for(j = 0; j < curr_level_loaded.jetpacks.length; j++)
					{
						// An uncollected jetpack is drawn at its own spot and rotation in degrees;
						// a collected one rides the fluffle until thrust_time seconds of thrust
						// have passed.
						if(!jetpacks[j].collected)
							batcher.draw(jetpack.texs[0], jetpacks[j].x, jetpacks[j].y, jetpacks[j].width/2, jetpacks[j].height/2, jetpack.width, jetpack.height, 1, 1, jetpacks[j].angle);
						else if(!jetpacks[j].finished)
						{
							if(jetpacks[j].thrust_timer < jetpacks[j].thrust_time)
							{
								// The jetpack's start animation must finish before thrust; then
								// the timer runs, the flame draws under the fluffle and a force of
								// 5000 pushes along the body's up direction (angle + pi/2).
								if(jetpack.finished) //thrusting
								{
									jetpacks[j].thrust_timer += deltaTime;
									batcher.draw(jetpack_fire.texs[jetpack_fire.current_frame], circ_loc.x - jetpack_fire.width/2, circ_loc.y - jetpack_fire.height*1.5f, jetpack_fire.width/2, jetpack_fire.height*1.5f, jetpack_fire.width, jetpack_fire.height, 1, 1, (float) (angle*180/Math.PI));
									jetpack_fire.Play(deltaTime);

									fluffles[0].applyForceToCenter(new Vector2((float) Math.cos(angle + Math.PI/2)*5000, (float) Math.sin(angle + Math.PI/2)*5000), true);
								}
								else if(jetpacks[j].started) //the jetpack animation starting from the front.
								{
									jetpack.Play(deltaTime);
								}
								else //jetpack not started yet, hold the fluffle still
								{
									// Until tapped, the rider is held motionless.
									fluffles[0].setLinearVelocity(new Vector2(0, 0));
									fluffles[0].setAngularVelocity(0);
								}
								
								
								// Drawn with its lower-left at the rotated corner offset so it
								// turns about the fluffle's centre.
								batcher.draw(jetpack.texs[jetpack.current_frame], (float)(circ_loc.x - (jetpack.width/2)*(angle_cos - angle_sin)), (float)(circ_loc.y - (jetpack.width/2)*(angle_cos + angle_sin)), 0, 0, jetpack.width, jetpack.height, 1, 1, (float) (angle*180/Math.PI));
							}
							else
							{
								// Out of thrust: the jetpack is retired, the fluffle is free again
								// and both animations rewind for the next pickup.
								jetpacks[j].finished = true;
								in_jetpack.y = -1;
								jetpacks[j].thrust_timer = 0;
								
								jetpack.ResetAnimation();
								jetpack_fire.ResetAnimation();
							}
						}
					}
				}
			}
			
		}
		
		if(debug_render)
		{
			// The sprite batch is ended while the shape renderer draws hitbox outlines in pixel
			// space, then restarted.
			batcher.end();

			shape_renderer.begin(ShapeRenderer.ShapeType.Line);

			shape_renderer.setColor(0, 1, 0, 1);
			for(i = 0; i < curr_level_loaded.bunzo_berries.length; i++)
			{
				shape_renderer.box(curr_level_loaded.bunzo_berries[i].x, curr_level_loaded.bunzo_berries[i].y, 0, curr_level_loaded.bunzo_berries[i].width, curr_level_loaded.bunzo_berries[i].height, 0);
			}
			for(i = 0; i < curr_level_loaded.control_pads.length; i++)
			{
				shape_renderer.box(curr_level_loaded.control_pads[i].x, curr_level_loaded.control_pads[i].y, 0, control_pad_hit_area.width, control_pad_hit_area.height, 0);
			}
			
			for(i = 0; i < curr_level_loaded.black_holes.length; i++)
			{
				shape_renderer.box(curr_level_loaded.black_holes[i].x, curr_level_loaded.black_holes[i].y, 0, curr_level_loaded.black_holes[i].width, curr_level_loaded.black_holes[i].height, 0);
			}
			
			for(i = 0; i < curr_level_loaded.goals.length; i++)
			{
				shape_renderer.box(curr_level_loaded.goals[i].x, curr_level_loaded.goals[i].y, 0, curr_level_loaded.goals[i].width, curr_level_loaded.goals[i].height, 0);
			}
			
			shape_renderer.end();

			batcher.begin();
		}
		
			
		// Everything from here uses the fixed matrix, so HUD elements stay put while the camera
		// moves.
		batcher.setProjectionMatrix(default_matrix);
		for(i = 0; i < bunzo_score_playing.length; i++)
		{
			if(bunzo_score_playing[i] != -1)
			{
				// Popup scale is capped at 1.5 while the value rises at 10 per second to past 2,
				// then falls at 5 per second.
				float scale = bunzo_score_playing[i];
				if(scale > 1.5f)
					scale = 1.5f;
				
				batcher.setColor(0, 1, 0, 1);
				batcher.draw(bunzo_score.tex, bunzo_berries[i].x + bunzo_berries[i].width/2 - bunzo_score.width/2, bunzo_berries[i].y + bunzo_berries[i].height*0.8f, bunzo_berries[i].width/2, 0, bunzo_score.width, bunzo_score.height, scale, scale, 0);
				batcher.setColor(1, 1, 1, 1);
				if(bunzo_score_growing[i])
				{
					bunzo_score_playing[i] += 10*deltaTime;
					if(bunzo_score_playing[i] > 2)
						bunzo_score_growing[i] = false;
				}
				else if(!bunzo_score_growing[i])
				{
					if(bunzo_score_playing[i] - 5*deltaTime > 0)
						bunzo_score_playing[i] -= 5*deltaTime;
					else
					{
						bunzo_score_playing[i] = -1;
						bunzo_score_playing[i] = 0;
					}
				}
			}
		}
		
		
		
		batcher.draw(btn_pause_tex, btn_pause.x, btn_pause.y, btn_pause.width, btn_pause.height);
		
		
		// One energy segment per fling left: green above 2, yellow at 2, red at 1. E.g. 5 allowed
		// and 2 used gives three green segments; with no limit the count is 0 or negative and no
		// segments draw.
		int flings_left = num_max_flings - num_flings;
		if(flings_left > 2)
			batcher.setColor(new Color(0, 1, 0, 1));
		else if(flings_left > 1)
			batcher.setColor(new Color(1, 1, 0, 1));
		else
			batcher.setColor(new Color(1, 0, 0, 1));
		
		for(i = 0; i < (flings_left); i++)
		{
			batcher.draw(energy_bar.tex, energy_bar.x + i*energy_bar.width, energy_bar.y, energy_bar.width, energy_bar.height);
		}
		
		
		// After a limited fling an extra segment in the spent slot shrinks from full width at 5
		// per second and vanishes below 0.1.
		if(energy_bar_percentage != 0) //in motion
		{
			batcher.draw(energy_bar.tex, energy_bar.x + flings_left*energy_bar.width, energy_bar.y, energy_bar.width*energy_bar_percentage, energy_bar.height);
			energy_bar_percentage -= 5*deltaTime;
			if(energy_bar_percentage < 0.1f)
				energy_bar_percentage = 0;
		}
		batcher.setColor(new Color(1, 1, 1, 1));
		
		
		// Collected icons fill slots from the left; an uncollected icon goes in slot i when i is
		// not below the count collected so far, so the row reads collected berries first, then the
		// rest.
		int collected = 0;
		for(i = 0; i < curr_level_loaded.bunzo_berries.length; i++)
		{
			if(bunzo_berries_collected[i])
			{
				batcher.draw(bunzo_berry_collected.tex, energy_bar.x + collected*bunzo_berry_collected.width, energy_bar.y - bunzo_berry_collected.height, bunzo_berry_collected.width, bunzo_berry_collected.height);
				collected++;
			}
			if(i > collected-1)
				batcher.draw(bunzo_berry_not_collected.tex, energy_bar.x + i*bunzo_berry_not_collected.width, energy_bar.y - bunzo_berry_not_collected.height, bunzo_berry_not_collected.width, bunzo_berry_not_collected.height);
		}
	}
	
	public void DrawGameText()
	{
		
	}
	
	/**
	 * Draws each tooltip of the level as a 60% black box with wrapped, centred text in screen
	 * pixels, each at its own font scale; the camera matrix is restored at the end because
	 * DrawGameScreen keeps drawing level objects afterwards.
	 */
	public void DrawToolTipText()
	{
		if(curr_level_loaded.tooltips != null)
		{
			for(int i = 0; i < curr_level_loaded.tooltips.length; i++)
			{
				//draw the background box first, then the text
				batcher.setProjectionMatrix(default_matrix);
				
				batcher.setColor(0, 0, 0, 0.6f);
				batcher.draw(black_box, curr_level_loaded.tooltips[i].black_box.x, curr_level_loaded.tooltips[i].black_box.y, curr_level_loaded.tooltips[i].black_box.width, curr_level_loaded.tooltips[i].black_box.height);
				batcher.setColor(1, 1, 1, 1);
				
				Game.ASSETS.SetFontScale(curr_level_loaded.tooltips[i].font_scale);
				Game.ASSETS.font44.setColor(1, 1, 1, 1);
			    Game.ASSETS.font44.draw(batcher, curr_level_loaded.tooltips[i].text, curr_level_loaded.tooltips[i].black_box.x + curr_level_loaded.tooltips[i].black_box.width*0.05f, curr_level_loaded.tooltips[i].black_box.y + curr_level_loaded.tooltips[i].black_box.height + curr_level_loaded.tooltips[i].text_y_offset, curr_level_loaded.tooltips[i].black_box.width*0.9f, Align.center, true);
			}
			
			batcher.setProjectionMatrix(draw_matrix);
		}
	}
	
	/**
	 * Plays the level intro: the ship flies along the line set up in RestartLevel at 800 px/s with
	 * the camera following it; once past the fluffle the fluffle appears and the camera eases back
	 * to the level view; when the ship has left, the letterbox bars slide off and play starts.
	 */
	public void DrawIntro(float deltaTime) 
	{
		Boolean passed_fluffle = false;
		
		//check if spaceship passed fluffle?
		if(spaceship_start.x < spaceship_end.x)
		{
			// Passing is judged on x only, in the ship's direction of travel.
			if(spaceship_pos.x > curr_level_loaded.fluffles[0].x)
				passed_fluffle = true;
		}
		else
		{
			if(spaceship_pos.x < curr_level_loaded.fluffles[0].x)
				passed_fluffle = true;
		}
		
		//checking if spaceship gone
		Boolean spaceship_gone = false;
		// Entries from the top or bottom end past the far edge, entries from the left past the
		// right edge; entries from the right end through the x < 0 test further down.
		if(spaceship_start.y < 0 && spaceship_pos.y > Game.SCREEN_HEIGHT)
			spaceship_gone = true;
		else if(spaceship_start.y >= Game.SCREEN_HEIGHT && spaceship_pos.y < 0)
			spaceship_gone = true;
		else if(spaceship_start.x < 0 && spaceship_pos.x > Game.SCREEN_WIDTH)
			spaceship_gone = true;
		
		// The fluffle appears at its body position only after the ship has gone by it.
		if(passed_fluffle)
		{
			fluffle.Render(deltaTime, batcher, circ_loc.x, circ_loc.y, fluffle.x, fluffle.y, 0, true);
			// Zoom returns to 1 at 1 per second and position to the origin at 10 m/s per axis,
			// snapping exactly onto the target.
			if(camera.zoom < 1)
				camera.zoom += deltaTime;
			else
				camera.zoom = 1;
			
			if(camera.x < 0)
			{
				camera.x += 10*deltaTime;
				if(camera.x > 0)
					camera.x = 0;
			}
			else if(camera.x > 0)
			{
				camera.x -= 10*deltaTime;
				if(camera.x < 0)
					camera.x = 0;
			}
			
			if(camera.y < 0)
			{
				camera.y += 10*deltaTime;
				if(camera.y > 0)
					camera.y = 0;
			}
			else if(camera.y > 0)
			{
				camera.y -= 10*deltaTime;
				if(camera.y < 0)
					camera.y = 0;
			}
		}
		else
		{
			// The camera follows the ship: its pixel position relative to the screen centre, in
			// meters.
			camera.x = (spaceship_pos.x - Game.SCREEN_WIDTH/2)/PIXELS_PER_METER;
			camera.y = (spaceship_pos.y - Game.SCREEN_HEIGHT/2)/PIXELS_PER_METER;
		}
		
		// Flames are placed relative to the ship's lower-left with origins chosen so the pivot is
		// the ship's centre; they turn a quarter more than the ship because their width and height
		// were swapped in SetupTextureRegions.
		batcher.draw(rocket_flame.texs[rocket_flame.current_frame], spaceship_pos.x + (rocket_flame.width/2 + rocket_flame.y), spaceship_pos.y - (spaceship.width/2 + rocket_flame.x), spaceship.width/2 - (rocket_flame.width/2 + rocket_flame.y), spaceship.height/2 + (spaceship.width/2 + rocket_flame.x), rocket_flame.width, rocket_flame.height, 1, 1, (float) ((Math.PI/2 + spaceship_goal_angle)*180/Math.PI));
		rocket_flame.Play(deltaTime);
		
		batcher.draw(rocket_flame_mini.texs[rocket_flame_mini.current_frame], spaceship_pos.x + (rocket_flame_mini.width + rocket_flame_mini.y), spaceship_pos.y - (rocket_flame_mini.height/2 - rocket_flame_mini.x), spaceship.width/2 - (rocket_flame_mini.width + rocket_flame_mini.y), spaceship.height/2 + (rocket_flame_mini.height/2 - rocket_flame_mini.x), rocket_flame_mini.width, rocket_flame_mini.height, 1, 1, (float) ((Math.PI/2 + spaceship_goal_angle)*180/Math.PI));
		rocket_flame_mini.Play(deltaTime);
		
		batcher.draw(spaceship.tex, spaceship_pos.x, spaceship_pos.y, spaceship.width/2, spaceship.height/2, spaceship.width, spaceship.height, 1, 1, (float) (spaceship_goal_angle*180/Math.PI));
		// Moving against the unit vector of spaceship_goal_angle heads toward spaceship_end.
		spaceship_pos.x -= spaceship_speed.x*800*deltaTime;
		spaceship_pos.y -= spaceship_speed.y*800*deltaTime;
		
		
		
		// A ship that entered from the right counts as gone once x drops below 0.
		if(spaceship_gone || (spaceship_start.x >= 0 && spaceship_pos.x < 0))
		{
			// Bars slide out at 200 px/s; each is a fifth of the screen, e.g. 160 px on an 800 px
			// screen, so they take 0.8 s.
			if(black_bar_y < Game.SCREEN_HEIGHT/5)
			{
				black_bar_y += 200*deltaTime;
			}
			else
			{
				// Intro ends: the camera snaps to the level view and the ad is stopped.
				black_bar_y = Game.SCREEN_HEIGHT/5;
				
				state = PLAYING;
				
				camera.x = 0;
				camera.y = 0;
				camera.zoom = 1;
				Game.ainterface.StopAd();
			}
		}
		
		batcher.setProjectionMatrix(default_matrix);
		
		
		batcher.setColor(0, 0, 0, 1);
		// The bottom bar moves down and the top bar up by black_bar_y; both are off screen once it
		// reaches a fifth of the height.
		batcher.draw(black_box, 0, -black_bar_y, Game.SCREEN_WIDTH, Game.SCREEN_HEIGHT/5);
			
		batcher.draw(black_box, 0, Game.SCREEN_HEIGHT - Game.SCREEN_HEIGHT/5 + black_bar_y, Game.SCREEN_WIDTH, Game.SCREEN_HEIGHT/5);
		batcher.setColor(1, 1, 1, 1);
	}

	/**
	 * Draws the pause menu at the positions its tweens are moving, in screen pixels.
	 */
	public void DrawPaused(float deltaTime)
	{
		batcher.setColor(new Color(1, 1, 1, 1));
		batcher.draw(pause_screen_bg_tex, pause_screen_bg.x, pause_screen_bg.y, pause_screen_bg.width, pause_screen_bg.height);
		
		
		batcher.draw(pause_btn_restart_tex, pause_btn_restart.x, pause_btn_restart.y, pause_btn_restart.width, pause_btn_restart.height);
		batcher.draw(pause_btn_continue_tex, pause_btn_continue.x, pause_btn_continue.y, pause_btn_continue.width, pause_btn_continue.height);
		batcher.draw(pause_btn_level_sel_tex, pause_btn_level_sel.x, pause_btn_level_sel.y, pause_btn_level_sel.width, pause_btn_level_sel.height);
		batcher.draw(pause_btn_sound_tex, pause_btn_sound.x, pause_btn_sound.y, pause_btn_sound.width, pause_btn_sound.height);
		// The cancel icon marks sound as off.
		if(!Game.SAVED_GAME_DATA.sound)
			batcher.draw(icon_pause_cancel.tex, icon_pause_cancel.x, icon_pause_cancel.y, icon_pause_cancel.width, icon_pause_cancel.height);
		
		// Ad buttons appear only once the slide-in tweens are done.
		if(tween_manager.size() == 0)
		{
			batcher.draw(btn_pause_ad1.tex, btn_pause_ad1.x, btn_pause_ad1.y, btn_pause_ad1.width, btn_pause_ad1.height);
			batcher.draw(btn_pause_ad2.tex, btn_pause_ad2.x, btn_pause_ad2.y, btn_pause_ad2.width, btn_pause_ad2.height);
		}
		
		Game.ASSETS.font44.setColor(1, 1, 1, 1);
		Game.ASSETS.SetFontScale(pause_txt.asset.scale);
	    // The label is the 1-based world and level, e.g. world 0 level 4 shows "1-5".
	    Game.ASSETS.font44.draw(batcher, (curr_world+1)+"-"+(curr_level+1), pause_txt.x, pause_txt.y, pause_txt.width, Align.center, true);
	}
	
	/**
	 * Draws the level-complete panel: a warp flash that hands over to the fluffle growing back to
	 * full size, stars by score fraction, the counting score, the buttons once counting is done,
	 * and a high-score line.
	 */
	public void DrawLevelComp(float deltaTime)
	{
		batcher.setColor(new Color(1, 1, 1, 1));
		batcher.draw(lvl_com_screen_bg_tex, lvl_com_screen_bg.x, lvl_com_screen_bg.y, lvl_com_screen_bg.width, lvl_com_screen_bg.height);
		
		//shift the fluffle over to leave room for the ad when the game isn't paid for
		int ad_offset_x = 0;
		int ad_offset_y = 0;
		// Unpaid copies shift the fluffle 115 px, scaled, to the left.
		if(!Game.paid)
		{
			ad_offset_x = (int) (-115*Game.SCALE_X);
			ad_offset_y = (int) (0*Game.SCALE_Y);
		}
		
		// The flash grows past 1.2 then shrinks at 5 per second; once it is at or below 0 the
		// fluffle grows from size 0 at 5 per second to 1 and then plays its own animation.
		if(warp_flash_scale > 0)
		{
			batcher.draw(warp_flash.tex, lvl_com_screen_bg.x + lvl_com_screen_bg.width/2 - warp_flash.width/2 + ad_offset_x, lvl_com_screen_bg.height*0 + ad_offset_y, warp_flash.width/2, warp_flash.height/2, warp_flash.width, warp_flash.height, warp_flash_scale, warp_flash_scale, 0);
			
			if(!warp_growing) //shrinking
				warp_flash_scale -= 5*deltaTime;
			else
				warp_flash_scale += 5*deltaTime;
			
			if(warp_flash_scale > 1.2f)
				warp_growing = false;
		}
		else
		{
			if(fluffle_size < 1)
				batcher.draw(fluffle.texs[fluffle.current_frame], lvl_com_screen_bg.x + lvl_com_screen_bg.width/2 - warp_flash.width/2 + ad_offset_x, lvl_com_screen_bg.height*0 + ad_offset_y, warp_flash.width/2, warp_flash.height/2, fluffle.width, fluffle.height, fluffle_size, fluffle_size, 0);
			else
				fluffle.Render(deltaTime, batcher, ad_offset_x + (lvl_com_screen_bg.x + lvl_com_screen_bg.width/2 - warp_flash.width), ad_offset_y + -warp_flash.height/2, warp_flash.width/2, warp_flash.height/2, 0, true);
			
			if(fluffle_size < 1)
				fluffle_size += 5*deltaTime;
			else
				fluffle_size = 1;
		}
		
		// Buttons appear once the counter reaches the final score, or at once for paid copies; the
		// same condition gates their handling in UpdateLevelComplete.
		if(animated_score == final_score || Game.paid)
		{
			batcher.draw(pause_btn_level_sel_tex, lvl_com_btn_level_sel.x, lvl_com_btn_level_sel.y, lvl_com_btn_level_sel.width, lvl_com_btn_level_sel.height);
			batcher.draw(pause_btn_restart_tex, lvl_com_btn_restart.x, lvl_com_btn_restart.y, lvl_com_btn_restart.width, lvl_com_btn_restart.height);
			
			// Next appears only when a following level exists in the same list; custom test levels
			// get none.
			if(game_type == LEVEL_INTERNAL)
			{
				if(curr_level+1 < Game.Worlds[curr_world].Levels.length)
					batcher.draw(lvl_com_btn_next_tex, lvl_com_btn_next.x, lvl_com_btn_next.y, lvl_com_btn_next.width, lvl_com_btn_next.height);
			}
			else if(game_type == LEVEL_CUSTOM)
				if(curr_level+1 < Game.CustomLevels.length)
					batcher.draw(lvl_com_btn_next_tex, lvl_com_btn_next.x, lvl_com_btn_next.y, lvl_com_btn_next.width, lvl_com_btn_next.height);
		}
		
		int max_score = curr_level_loaded.max_score;
		// Stars follow the counting score against the level's max: below stars_1 of max one
		// yellow, below stars_2 two, else three, so stars light up as the score counts.
		if(animated_score < max_score*Game.stars_1)
		{
			batcher.draw(yellow_star.tex, lvl_com_screen_bg.x + yellow_star.x, yellow_star.y, yellow_star.width, yellow_star.height);
			batcher.draw(grey_star.tex, lvl_com_screen_bg.x + grey_star.x + grey_star.width*1.3f, grey_star.y, grey_star.width, grey_star.height);
			batcher.draw(grey_star.tex, lvl_com_screen_bg.x + grey_star.x + grey_star.width*2.6f, grey_star.y, grey_star.width, grey_star.height);
		}
		else if(animated_score < max_score*Game.stars_2)
		{
			batcher.draw(yellow_star.tex, lvl_com_screen_bg.x + yellow_star.x, yellow_star.y, yellow_star.width, yellow_star.height);
			batcher.draw(yellow_star.tex, lvl_com_screen_bg.x + grey_star.x + grey_star.width*1.3f, grey_star.y, grey_star.width, grey_star.height);
			batcher.draw(grey_star.tex, lvl_com_screen_bg.x + grey_star.x + grey_star.width*2.6f, grey_star.y, grey_star.width, grey_star.height);
		}
		else
		{
			batcher.draw(yellow_star.tex, lvl_com_screen_bg.x + yellow_star.x, yellow_star.y, yellow_star.width, yellow_star.height);
			batcher.draw(yellow_star.tex, lvl_com_screen_bg.x + grey_star.x + grey_star.width*1.3f, grey_star.y, grey_star.width, grey_star.height);
			batcher.draw(yellow_star.tex, lvl_com_screen_bg.x + grey_star.x + grey_star.width*2.6f, grey_star.y, grey_star.width, grey_star.height);
		}
		
		Game.ASSETS.SetFontScale(txt_lvl_comp_header.asset.scale);
		Game.ASSETS.font44.setColor(1, 1, 1, 1);
		Game.ASSETS.font44.draw(batcher, txt_lvl_comp_header.asset.text, lvl_com_screen_bg.x + txt_lvl_comp_header.x, txt_lvl_comp_header.y, txt_lvl_comp_header.width, Align.center, true);
		
		Game.ASSETS.SetFontScale(txt_lvl_comp_score.asset.scale);
		Game.ASSETS.font44.setColor(1, 1, 0, 1);
		// The score counts up at 3000 points per second and snaps to final_score, e.g. 1500 points
		// take about 0.5 s.
		Game.ASSETS.font44.draw(batcher, animated_score+"", lvl_com_screen_bg.x + txt_lvl_comp_score.x, txt_lvl_comp_score.y, txt_lvl_comp_score.width, Align.center, true);
		
		//count the score up to the final score
		if(animated_score < final_score)
			animated_score = (int) (animated_score + animated_amount*deltaTime*0.3f);
		else
			animated_score = final_score;
		
		// high_score is set by CalculateScore when this run beat the saved best.
		if(high_score)
		{
			Game.ASSETS.font44.setColor(1, 1, 1, 1);
			Game.ASSETS.SetFontScale(txt_lvl_comp_high_score.asset.scale);
			Game.ASSETS.font44.draw(batcher, txt_lvl_comp_high_score.asset.text, lvl_com_screen_bg.x, txt_lvl_comp_high_score.y, lvl_com_screen_bg.width, Align.center, true);
		}
	}
	
	/**
	 * One frame of play: bump sound, camera follow, tweens, then unless the clear animation runs:
	 * level timer, out-of-flings restart, pause by back key or button, drag and fling input,
	 * intersections, rotating bodies, restart timer and one physics step.
	 */
	public void UpdateGame(float deltaTime)
	{	
		// The contact listener raises bumped_plain; clearing it here makes one contact play one
		// sound.
		if(custom_contact_listener.bumped_plain)
		{
			if(Game.SAVED_GAME_DATA.sound && !Game.html5)
				snd_hit1.play();
			
			custom_contact_listener.bumped_plain = false;
		}
		
		// While dragging the follow band widens to 0.17 to 0.83 so the camera moves less; after
		// release it narrows back at 1 per second.
		if(!finger_released)
		{
			two_thirds = 0.83f;
			one_thirds = 0.17f;
		}
		else
		{
			if(two_thirds > 0.66f)
			{
				two_thirds -= deltaTime;
				if(two_thirds < 0.66f)
					two_thirds = 0.66f;
			}
			if(one_thirds < 0.34f)
			{
				one_thirds += deltaTime;
				if(one_thirds > 0.34f)
					one_thirds = 0.34f;
			}
		}
		
		//move camera with the fluffle
		if(fluffles[0].getPosition().x + box2d_width/2 > box2d_width*two_thirds + camera.x)
		{
			// The fluffle's distance from the level's left edge is x + box2d_width/2; past
			// two_thirds of the view the camera is set so it sits at two_thirds, capped at the
			// last screen. E.g. two_thirds 0.66 and x = 5 m: 15.67 > 14.08, so camera.x = 5 - 3.41
			// = 1.59. While dragging the caps are skipped, letting the view go past the edges.
			if(fluffles[0].getPosition().x - (box2d_width*two_thirds - box2d_width/2) < box2d_width*(curr_level_loaded.lvl_width-1))
			{
				camera.x = fluffles[0].getPosition().x - (box2d_width*two_thirds - box2d_width/2);
			}
			else if(finger_released)
			{
				camera.x = box2d_width*(curr_level_loaded.lvl_width-1);
			}
		}
		else if(fluffles[0].getPosition().x + box2d_width/2 < box2d_width*one_thirds + camera.x)
		{
			// The lower band mirrors this, stopping the camera at 0 once the finger is up.
			if(fluffles[0].getPosition().x - (box2d_width*one_thirds - box2d_width/2) > 0)
			{
				camera.x = fluffles[0].getPosition().x - (box2d_width*one_thirds - box2d_width/2);
			}
			else if(finger_released)
				camera.x = 0;
		}
		
		// Vertical follow uses the same bands against box2d_height and lvl_height.
		if(fluffles[0].getPosition().y + box2d_height/2 > box2d_height*two_thirds + camera.y)
		{
			if(fluffles[0].getPosition().y - (box2d_height*two_thirds - box2d_height/2) < box2d_height*(curr_level_loaded.lvl_height-1))
			{
				camera.y = fluffles[0].getPosition().y - (box2d_height*two_thirds - box2d_height/2);
			}
			else if(finger_released)
			{
				camera.y = box2d_height*(curr_level_loaded.lvl_height-1);
			}
		}
		else if(fluffles[0].getPosition().y + box2d_height/2 < box2d_height*one_thirds + camera.y)
		{
			if(fluffles[0].getPosition().y - (box2d_height*one_thirds - box2d_height/2) > 0)
			{
				camera.y = fluffles[0].getPosition().y - (box2d_height*one_thirds - box2d_height/2);
			}
			else if(finger_released)
				camera.y = 0;
		}
		
		// Camera return tweens run in both play and the clear animation.
		tween_manager.update(deltaTime);
		
		if(!ending_animation_playing)
		{	
			// The level timer only counts after the first drag has begun.
			if(timer_started)
				level_timer += deltaTime;
			
			//out of flings and stopped, restart
			if(num_max_flings != 0 && num_max_flings - num_flings == 0 && fluffles[0].getLinearVelocity().x*fluffles[0].getLinearVelocity().x + fluffles[0].getLinearVelocity().y*fluffles[0].getLinearVelocity().y < 0.000001f)
			{
				// Out of flings and at rest: the restart timer is set to its full delay, so the
				// check further down queues the restart in this same frame.
				off_screen_timer_start = true;
				off_screen_timer = off_screen_delay;
			}
			
			// The back key pauses and starts an ad.
			if(Gdx.input.isKeyPressed(Keys.BACK))
			{
				Game.ainterface.TrackPageView("Pause");
				Game.ainterface.TrackPageView("Pause_Hard");
				
				PauseGame();
				Game.ainterface.StartAd();
			}
			
			if (Gdx.input.isTouched()) 
			{
				// touchPoint becomes world meters, comparable with body positions.
				guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
				
				// The pause button is tested in screen pixels with y flipped, and only on the
				// first frame of a touch.
				if(first_frame_down && btn_pause.CheckIntersectPoint(new Vector2(Gdx.input.getX(), Game.SCREEN_HEIGHT - Gdx.input.getY())))
				{
					
					Game.ainterface.TrackPageView("Pause");
					Game.ainterface.TrackPageView("Pause_UI");
					
					PauseGame();
					Game.ainterface.StartAd();
				}
				else
				{
					// While riding a jetpack a tap starts it instead of a drag.
					if(in_jetpack.y != -1)
					{
						if(first_frame_down) //tap to use jetpack
							jetpacks[(int) in_jetpack.y].started = true;
					}
					else if(num_max_flings-num_flings > 0 || num_max_flings == 0)
					{
						Vector2 circ_pos = fluffles[0].getPosition();
						// Drag length in meters from the fluffle's centre to the finger, clamped
						// to the arrow's max.
						fling_distance = (float) Math.sqrt((circ_pos.x - touchPoint.x)*(circ_pos.x - touchPoint.x) + (circ_pos.y - touchPoint.y)*(circ_pos.y - touchPoint.y));
						if(fling_distance > ConvertScalarToBox2D(max_fling_distance))
							fling_distance = ConvertScalarToBox2D(max_fling_distance);
				        // A drag starts only when the first touch is within min_fling_dist of the
				        // fluffle; once started, any finger position continues it.
				        if(fling_distance < ConvertScalarToBox2D(min_fling_dist) || !finger_released) //start dragging when touching near the fluffle
				        {
				        	// The camera start is recorded on the first drag frame; the level
				        	// timer starts and the pull sound restarts.
				        	if(finger_released)
				        		camera_start_pos = new Vector2(camera.x, camera.y);
				        	
				        	timer_started = true;
				        	finger_released = false;
				        	if(first_frame_down && Game.SAVED_GAME_DATA.sound && !Game.html5)
				        	{
				        		snd_flinging.stop();
				        		snd_flinging.play();
				        	}
				        }
				        
				        
				        //move camera when dragging near the screen edge
				        if(!finger_released && fling_distance < ConvertScalarToBox2D(max_fling_distance))
				        {
		        			// Edge panning while dragging: when the finger is within two tile
		        			// widths of a view edge and points that way from the fluffle, the
		        			// camera moves 0.1 m per frame toward it.
		        			double fluffle_finger_angle = Math.atan2(touchPoint.y - circ_pos.y, touchPoint.x - circ_pos.x)*180/Math.PI;
		        			float tile_width_box2d = ConvertScalarToBox2D(TILE_WIDTH*2);
		        			
		        			if((fluffle_finger_angle > 90 || fluffle_finger_angle < -90) && touchPoint.x + box2d_width/2 < camera.x + tile_width_box2d)
		        				camera.x -= 0.1f;
		        			if((fluffle_finger_angle < 90 && fluffle_finger_angle > -90) && touchPoint.x + box2d_width/2 > box2d_width - tile_width_box2d + camera.x)
		        				camera.x += 0.1f;
		        			
		        			if((fluffle_finger_angle > -1 && fluffle_finger_angle < 181) && touchPoint.y + box2d_height/2 > box2d_height - tile_width_box2d  + camera.y)
		        				camera.y += 0.1f;
		        			if((fluffle_finger_angle > -181 && fluffle_finger_angle < 1) && touchPoint.y + box2d_height/2 < camera.y + tile_width_box2d)
		        				camera.y -= 0.1f;
				        }
					}
				}
				// Any touched frame ends the first-frame window until the next release.
				first_frame_down = false;
			} 
			else
			{
				if(finger_released == false) //initial fling happening
		        {
		        	// On release, if the camera is outside the level it tweens back in 0.5 s on
		        	// whichever axes are out of range; -1 marks an axis in range. No new tween
		        	// starts while one runs.
		        	if(tween_manager.size() == 0)
		        	{
		        		Vector2 final_camera_pos = new Vector2(-1, -1);
			        	if(camera.x > (box2d_width*(curr_level_loaded.lvl_width - 1)))
			        		final_camera_pos.x = (box2d_width*(curr_level_loaded.lvl_width - 1));
			        	else if(camera.x < 0)
			        		final_camera_pos.x = 0;
			        	
			        	if(camera.y > (box2d_height*(curr_level_loaded.lvl_height - 1)))
			        		final_camera_pos.y = (box2d_height*(curr_level_loaded.lvl_height - 1));
			        	else if(camera.y < 0)
			    			final_camera_pos.y = 0;
						
			        	Tween tween;
			        	// Both axes out of range move in one tween; otherwise only the axis out of
			        	// range moves.
			        	if(final_camera_pos.x != -1 && final_camera_pos.y != -1)
			    		{
			    			tween = Tween.to(camera, TweenableCamera.POSITION_XY, 0.5f).target(final_camera_pos.x, final_camera_pos.y).ease(Linear.INOUT);
			    			tween_manager.add (tween.start());
			    		}
			    		else if(final_camera_pos.x != -1)
			    		{
			    			tween = Tween.to(camera, TweenableCamera.POSITION_X, 0.5f).target(final_camera_pos.x).ease(Linear.INOUT);
			    			tween_manager.add (tween.start());
			    		}
			    		else if(final_camera_pos.y != -1)
			    		{
			    			tween = Tween.to(camera, TweenableCamera.POSITION_Y, 0.5f).target(final_camera_pos.y).ease(Linear.INOUT);
			    			tween_manager.add (tween.start());
			    		}
		        	}
		        	
		        	
			        
		        	// The next touch counts as a first frame again.
		        	first_frame_down = true;
		            finger_released = true; 
		            
		            Vector2 circ_pos = fluffles[0].getPosition();
		            
		            // touchPoint still holds the last touched position, so this is the drag length
		            // at release, clamped to the max.
		            float distance = (float) Math.sqrt((circ_pos.x - touchPoint.x)*(circ_pos.x - touchPoint.x) + (circ_pos.y - touchPoint.y)*(circ_pos.y - touchPoint.y));
		            LOG.d("circ pos x= "+circ_pos.x +", tp.x = "+touchPoint.x);
		            
		            LOG.d("distance = "+distance);
		            if(distance > ConvertScalarToBox2D(max_fling_distance))
		            	distance = ConvertScalarToBox2D(max_fling_distance);
		            
		            
		            // A release with the drag at full length sets max_flinged, which frees a
		            // fluffle held by a black hole.
		            if(fling_distance == ConvertScalarToBox2D(max_fling_distance))
					{
						waiting_on_max_fling = false;
						max_flinged = true;
					}
		            // A fling needs a drag longer than one fluffle width in meters; while a black
		            // hole holds the fluffle only a full-length one counts.
		            if(distance > ConvertScalarToBox2D(fluffle.width) && !waiting_on_max_fling)
		            {
		            	LOG.d("flinging puck with diatnce = "+ ConvertScalarToBox2D(distance)/fluffle.width);
		            	
		            	num_flings++;
		            	
		            	if(Game.SAVED_GAME_DATA.sound && !Game.html5)
		            	{
		            		snd_flfl_wee.stop();
		           			snd_flfl_wee.play();
		            	}
		            	
		            	
		            	
		            	// The fading energy segment only runs when flings are limited.
		            	if(num_max_flings != 0)
		            	{
		            		energy_bar_percentage = 1;
		            	}
		            	
		            	Vector2 finger_speed = new Vector2(touchPoint.x - circ_pos.x, touchPoint.y - circ_pos.y);
		            	double fluffle_finger = Math.atan2(touchPoint.y - circ_pos.y, touchPoint.x - circ_pos.x);
		            	
		            	// Force is speed_mulit times distance along the direction from the fluffle
		            	// toward the finger; e.g. 2 m gives 20000.
		            	fluffles[0].applyForceToCenter(new Vector2((float) (speed_mulit*distance*Math.cos(fluffle_finger)), (float) (speed_mulit*distance*Math.sin(fluffle_finger))), true);
		            	
		            	LOG.d("applying force to fluffle of:"+finger_speed);
		            }
		            
		        }
				else
		        	first_frame_down = true;
			}
			
			// Goal, pads, berries, jetpacks, bounds and spikes are checked before the physics
			// step.
			CheckFluffleIntersection(deltaTime);

			
			int i;
			for(i = 0; i < spikes.length; i++)
			{
				// Rotating spikes and blocks are turned directly by setTransform at rot_speed
				// radians per second, a positive value turning clockwise.
				if(curr_level_loaded.spikes[i].rot_speed != 0)
					spikes[i].setTransform(spikes[i].getPosition(), spikes[i].getAngle() - curr_level_loaded.spikes[i].rot_speed*deltaTime);
			}
			
			for(i = 0; i < rectangles.length; i++)
			{
				if(curr_level_loaded.rectangles[i].rot_speed != 0)
					rectangles[i].setTransform(rectangles[i].getPosition(), rectangles[i].getAngle() - curr_level_loaded.rectangles[i].rot_speed*deltaTime);
			}
			
			// Once started, the restart timer queues a white fade-out into RESTART when it passes
			// off_screen_delay.
			if(off_screen_timer_start)
			{
				off_screen_timer += deltaTime;
				if(off_screen_timer > off_screen_delay)
				{
					FadeOut(1, 1, 1, 0, 1, fade_speed, RESTART, true);
					LOG.d("Restarting level because off screen!");
				}
			}
			
			// Each call advances 0.07 s of simulation with 3 velocity and 3 position iterations,
			// independent of deltaTime.
			world.step(0.07f, 3, 3);
		}
		
	}
	
	/**
	 * Tests each fluffle against the goal or control pads, berries, jetpacks, the level bounds and
	 * spikes, then applies black-hole pull to the first fluffle. Distances are in meters; pixel
	 * sizes are scaled by box2d_ratio_x and divided by 60 first.
	 */
	public void CheckFluffleIntersection(float deltaTime)
	{
		int i;
		Vector2 goal_box2d_vec2d, fluffle_pos;
		float distance_from_goal, distance_from_centers, distance_from_black_hole;
		for(i = 0; i < fluffles.length; i++)
		{
			//check fluffle intersection with goal
			if(!goal_hidden)
			{
				curr_level_loaded.goals[0].width = goal_physical.width;
				curr_level_loaded.goals[0].height = goal_physical.height;
				
				distance_from_goal = Distance(fluffles[i].getPosition(), curr_level_loaded.goals[0].vec2d_box2d());
				// The goal is reached inside 0.75 of its width: e.g. a 120 px goal at ratio 0.667
				// gives 120 * 0.75 * 0.667 = 60 box2d px, or 1 m.
				if(distance_from_goal < ConvertScalarToBox2D(curr_level_loaded.goals[0].width*0.75f*GameScreen2.box2d_ratio_x))
				{
					Game.ainterface.StartAd();
					LOG.d("game can end!");
					
					// Starts the clear animation in DrawGameScreen: input ends, the angle from
					// goal to fluffle is recorded for the spin, and size, stretch and flash are
					// reset.
					ending_animation_playing = true;
					finger_released = true;
					
					fluffle_size = 1;
					galaxy_spin_count = 0;
					goal_box2d_vec2d = curr_level_loaded.goals[0].vec2d_box2d();
					fluffle_pos = fluffles[i].getPosition();
					
					fluffle_goal_angle = (float) Math.atan2(ConvertScalarFromBox2D(fluffle_pos.y - goal_box2d_vec2d.y), ConvertScalarFromBox2D(fluffle_pos.x - goal_box2d_vec2d.x));
					fluffle_goal_start_angle = (float) (fluffle_goal_angle%(2*Math.PI));
					fluffle_stretch_width = 1;
					fluffle_widening = true;
					
					warp_flash_scale = 0.2f;
					warp_growing = true;
				}
				else if(distance_from_goal - ConvertScalarToBox2D(curr_level_loaded.fluffles[i].width/2) < ConvertScalarToBox2D(curr_level_loaded.goals[0].width/2))
					LOG.d("close enough for gravity!");
			}
			else //check fluffle / control pad hit
			{
				fluffle_pos = fluffles[i].getPosition();
				
				// Pad and fluffle are compared as pixel rectangles; overlap reveals the goal for
				// the rest of this run.
				Rectangle rect_control_pad = new Rectangle(curr_level_loaded.control_pads[0].x + control_pad_hit_area.x, curr_level_loaded.control_pads[0].y + control_pad_hit_area.y, control_pad_hit_area.width, control_pad_hit_area.height);
				
				Rectangle rect_fluffle = new Rectangle(ConvertXFromBox2d(fluffle_pos.x) - curr_level_loaded.fluffles[0].width/2, ConvertYFromBox2d(fluffle_pos.y) - curr_level_loaded.fluffles[0].height/2, curr_level_loaded.fluffles[0].width, curr_level_loaded.fluffles[0].height);
				
				if(rect_fluffle.CheckIntersectRectangle(rect_control_pad))
					goal_hidden = false;
			}
			
			
			// The nearby-berry angle is recomputed each check unless an eating animation is
			// running.
			if(!bunzo_eating)
				bunzo_berry_close_angle = -1;
			float prev_distance_from_centers = Float.MAX_VALUE;
			//check fluffle intersection with bunzo berries
			
			Asset bunzo = Game.XML_ASSETS.GetAsset("bunzo_physical");
			for(int j = 0; j < curr_level_loaded.bunzo_berries.length; j++)
			{
				if(!bunzo_berries_collected[j])
				{
					curr_level_loaded.bunzo_berries[j].width = bunzo.width;
					curr_level_loaded.bunzo_berries[j].height = bunzo.height;
					
					Vector2 bunzo_box2d_vec2d = curr_level_loaded.bunzo_berries[j].vec2d_box2d();
					fluffle_pos = fluffles[i].getPosition();
					distance_from_centers = Distance(fluffle_pos, bunzo_box2d_vec2d);
					// Two radii: within half the berry plus a whole fluffle width the nearest
					// berry's angle is recorded, which turns the sprite toward it; within half of
					// each the berry is collected and eating starts.
					if(distance_from_centers < ConvertScalarToBox2D(curr_level_loaded.bunzo_berries[j].width/2*GameScreen2.box2d_ratio_x)*1 + ConvertScalarToBox2D(curr_level_loaded.fluffles[i].width*GameScreen2.box2d_ratio_x))
					{
						if(distance_from_centers < prev_distance_from_centers) //focus on the closest to fluffle
						{
							prev_distance_from_centers = distance_from_centers;
							bunzo_berry_close_angle = (float) Math.atan2(ConvertScalarFromBox2D(bunzo_box2d_vec2d.y - fluffle_pos.y), ConvertScalarFromBox2D(bunzo_box2d_vec2d.x - fluffle_pos.x));
						}
					}
					if(distance_from_centers < ConvertScalarToBox2D(curr_level_loaded.bunzo_berries[j].width/2*GameScreen2.box2d_ratio_x)  + ConvertScalarToBox2D(curr_level_loaded.fluffles[i].width/2*GameScreen2.box2d_ratio_x))
					{
						bunzo_score_playing[j] = 0;
						bunzo_eating = true;
						bunzo_berries_collected[j] = true;
						num_bunzo_collected++;
						LOG.d("bunzo collected!");
					}
				}
			}
			
			//fluffle intersection with jetpack
			for(int j = 0; j < jetpacks.length; j++)
			{
				// Until started, each jetpack spins by 3 * rot_speed degrees per second; a
				// collected one carries the fluffle's body angle with it.
				if(!jetpacks[j].finished)
				{
					if(!jetpacks[j].started)
					{
						jetpacks[j].angle -= jetpacks[j].rot_speed * deltaTime*3;
						if(jetpacks[j].collected)
						{
							fluffles[0].setTransform(fluffles[0].getPosition(), (float) (jetpacks[j].angle*Math.PI/180));
						}
					}
					
					// On pickup any jetpack already ridden is retired, and the fluffle stops and
					// is moved to the new jetpack's position.
					if(!jetpacks[j].collected)
					{
						distance_from_centers = Distance(fluffles[i].getPosition(), jetpacks[j].vec2d_box2d());
						if(distance_from_centers < ConvertScalarToBox2D(jetpacks[j].width/2*GameScreen2.box2d_ratio_x) + ConvertScalarToBox2D(curr_level_loaded.fluffles[i].width/2*GameScreen2.box2d_ratio_x) )
						{
							jetpacks[j].collected = true;
							
							//if collecting a new one, drop the old one off
							if(in_jetpack.y != -1)
							{
								jetpacks[(int) in_jetpack.y].finished = true;
								
								jetpack.ResetAnimation();
							}
							
							// in_jetpack.y now names the ridden jetpack, read by the tap in
							// UpdateGame and the thrust drawing.
							in_jetpack.x = 0;
							in_jetpack.y = j; //select new jetpack
							
							fluffles[0].setLinearVelocity(new Vector2(0, 0));
							fluffles[0].setAngularVelocity(0);
							fluffles[0].setTransform(curr_level_loaded.jetpacks[j].vec2d_box2d(), jetpacks[j].angle); //set location to jetpack
							
							LOG.d("jetpack collected!");
						}
					}
				}
			}
			
			// A fluffle wholly outside the level after release starts the 1 s restart timer.
			if(finger_released && ObjectOffScreen(ConvertFromBox2d(fluffles[0].getPosition(), fluffle.width, fluffle.height)))
			{
				off_screen_timer_start = true;
			}
			
			//fluffle intersection with spikes
			if(((Fluffle) fluffles[i].getFixtureList().get(0).getUserData()).spiked) //if this was activated by a spike.
			{
				// A spiked fluffle sets the timer to its delay so the restart is queued right
				// away.
				off_screen_timer_start = true;
				off_screen_timer = off_screen_delay;
			}
		}
		
		
		for(i = 0; i < black_holes.length; i++)
		{
			// Holes spin at 4 rad/s.
			black_holes[i].angle += 4*deltaTime;
			
			fluffle_pos = fluffles[0].getPosition();
			Vector2 black_hole_pos = black_holes[i].vec2d_box2d();
			distance_from_black_hole = Distance(fluffle_pos, black_hole_pos);
			// Pull zone: within half the hole's width plus 0.6 fluffle widths the fluffle is
			// pulled toward the centre with force 5000/d, e.g. 2500 at 2 m.
			if(distance_from_black_hole < ConvertScalarToBox2D(black_holes[i].width/2*GameScreen2.box2d_ratio_x) + ConvertScalarToBox2D(curr_level_loaded.fluffles[0].width*0.6f*GameScreen2.box2d_ratio_x))
			{
				Vector2 from_fluffle_to_hole = new Vector2(black_hole_pos.x - fluffle_pos.x, black_hole_pos.y - fluffle_pos.y);
				
				if(distance_from_black_hole != 0)
					from_fluffle_to_hole.x = 5000*from_fluffle_to_hole.x / (distance_from_black_hole*distance_from_black_hole);
				if(distance_from_black_hole != 0)
					from_fluffle_to_hole.y = 5000*from_fluffle_to_hole.y / (distance_from_black_hole*distance_from_black_hole);
				
				// Inside an eighth of the hole's width, or while already held, the fluffle is
				// snapped to the centre and held until a full-length fling; max_flinged also turns
				// the pull off.
				if((distance_from_black_hole < ConvertScalarToBox2D(black_holes[i].width/8*GameScreen2.box2d_ratio_x) || waiting_on_max_fling) && !max_flinged) //snap to the middle and wait for a max fling
				{
					fluffles[0].setLinearVelocity(0, 0);
					fluffles[0].setTransform(black_hole_pos, black_holes[i].angle);
					
					waiting_on_max_fling = true;
				}
				else if(!max_flinged)
					fluffles[0].applyForceToCenter(from_fluffle_to_hole, true);
				
			}
			
			// When the tracked closest hole comes round, max_flinged is cleared if the fluffle has
			// left its core, and the search restarts so the closest index is rebuilt over the
			// loop.
			if(i == black_hole_closest || i == -1)
			{
				if(max_flinged && distance_from_black_hole > ConvertScalarToBox2D(black_holes[i].width/8*GameScreen2.box2d_ratio_x))
				{
					max_flinged = false;
				}
				
				
				black_hole_closest = -1;
				min_dist_to_blck_hole = Float.MAX_VALUE;
			}
			
			if(distance_from_black_hole < min_dist_to_blck_hole)
			{
				min_dist_to_blck_hole = distance_from_black_hole;
				black_hole_closest = i;
			}
		}
	}

	/**
	 * Enters the pause: queues a half-black fade into PAUSED and tweens each menu element in from
	 * the left over 0.5 s after a 0.25 s delay.
	 */
	public void PauseGame()
	{
		LOG.d("pause touched");
		
		FadeOut(0, 0, 0, 0, 0.5f, fade_speed, PAUSED, false);
		
		//slide the pause menu in from the left
		float pause_scroll_speed = 0.5f;
		TweenEquation equation = Expo.OUT;
		
		// The tween's target is read before the element is moved left, so it slides back to its
		// laid-out x; every element below keeps this order.
		Tween tween = Tween.to (pause_screen_bg, Tweenable.POSITION_X, pause_scroll_speed).ease (equation).target (pause_screen_bg.x).delay(0.25f);
		// The background jumps to -pause_bg_width while the other elements shift left by it.
		pause_screen_bg.x = -pause_bg_width;
		
		tween_manager.add (tween.start());
		
		Tween tween2 = Tween.to (pause_btn_restart, Tweenable.POSITION_X, pause_scroll_speed).ease (equation).target (pause_btn_restart.x).delay(0.25f);
		pause_btn_restart.x -= (pause_bg_width);
		tween_manager.add (tween2.start());
		
		Tween tween3 = Tween.to (pause_btn_continue, Tweenable.POSITION_X, pause_scroll_speed).ease (equation).target (pause_btn_continue.x).delay(0.25f);
		pause_btn_continue.x -= (pause_bg_width);
		tween_manager.add (tween3.start());
		
		Tween tween4 = Tween.to (pause_btn_level_sel, Tweenable.POSITION_X, pause_scroll_speed).ease (equation).target (pause_btn_level_sel.x).delay(0.25f);
		pause_btn_level_sel.x -= (pause_bg_width);
		tween_manager.add (tween4.start());
		
		Tween tween5 = Tween.to (pause_btn_sound, Tweenable.POSITION_X, pause_scroll_speed).ease (equation).target (pause_btn_sound.x).delay(0.25f);
		pause_btn_sound.x -= (pause_bg_width);
		tween_manager.add (tween5.start());
		
		Tween tween6 = Tween.to (pause_txt, Tweenable.POSITION_X, pause_scroll_speed).ease (equation).target (pause_txt.x).delay(0.25f);
		pause_txt.x -= (pause_bg_width);
		tween_manager.add (tween6.start());
		
		Tween tween7 = Tween.to (icon_pause_cancel, Tweenable.POSITION_X, pause_scroll_speed).ease (equation).target (icon_pause_cancel.x).delay(0.25f);
		icon_pause_cancel.x -= (pause_bg_width);
		tween_manager.add (tween7.start());
	}
	
	
	/**
	 * Clear animation state: fluffle_size and the stretch scale the fluffle at the goal,
	 * fluffle_goal_angle spins it and galaxy_spin_count counts passes over pi.
	 */
	Boolean fluffle_dropped_off, fluffle_widening;
	float fluffle_stretch_width;
	float fluffle_size;
	float fluffle_goal_angle;
	float fluffle_goal_start_angle;
	int galaxy_spin_count;
	public void UpdateIntro(float deltaTime)
	{
		
	}
	
	/**
	 * Handles the pause menu once its tweens have stopped: a press marks a button, and a release
	 * over the same button acts, level select acting on any release. After ResumeGame's slide-out
	 * finishes, the layout is restored and play resumes.
	 */
	public void UpdatePause(float deltaTime)
	{
		tween_manager.update(deltaTime);
		if(tween_manager.size() == 0) //done animating
		{
			if(!pause_ending)
			{
				if(Gdx.input.isKeyPressed(Keys.BACK))
					ResumeGame();
				
				 // A press marks at most one menu button; ad buttons act on the press itself.
				 if(Gdx.input.justTouched()) 
		         {
					 Vector2 touchPointScreen = new Vector2(Gdx.input.getX(), Game.SCREEN_HEIGHT - Gdx.input.getY());
					 
					 LOG.d("just touched");
					 
					 if(pause_btn_level_sel.CheckIntersectPoint(touchPointScreen))
					{
						pause_btn_level_sel.down = true;
					}
					else if(pause_btn_restart.CheckIntersectPoint(touchPointScreen))
					{
						pause_btn_restart.down = true;
					}
					else if(pause_btn_continue.CheckIntersectPoint(touchPointScreen))
					{
						pause_btn_continue.down = true;
					}
					else if(pause_btn_level_sel.CheckIntersectPoint(touchPointScreen))
					{
						pause_btn_level_sel.down = true;
					}
					else if(pause_btn_sound.CheckIntersectPoint(touchPointScreen))
					{
						pause_btn_sound.down = true;
					}
					
					if(tween_manager.size() == 0) //BUTTONS ONLY UP AFTER ANIMATION
					{
						if(btn_pause_ad1.CheckIntersectPoint(touchPointScreen))
						{
							Game.ainterface.TrackPageView("pause_ad_dress_up");
							Game.ainterface.OpenLink("http://play.google.com/store/apps/details?id=DRESS_UP_APP_ID");
							LOG.d("gamescreen: clicked on dress up ad");
						}
						else if(btn_pause_ad2.CheckIntersectPoint(touchPointScreen))
						{
							Game.ainterface.TrackPageView("pause_ad_trivia_hunger");
							Game.ainterface.OpenLink("http://play.google.com/store/apps/details?id=TRIVIA_APP_ID");
							LOG.d("gamescreen: clicked on trivia ad");
						}
					}
		         }
		         else if(!Gdx.input.isTouched())
		         {
		        	 // Release: level select leaves for the menu matching the level source;
		        	 // restart and continue act only when released over the button.
		        	 Vector2 touchPointScreen = new Vector2(Gdx.input.getX(), Game.SCREEN_HEIGHT - Gdx.input.getY());
		        	 
		        	 if(pause_btn_level_sel.down)
					{
		        		Game.ainterface.StopAd();
			        	Game.ainterface.TrackPageView("Pause_lvl_sel");
			        	
			        	
			        	LOG.d("level select hit, game type= "+game_type);
			        	
			        	
			        	if(game_type == LEVEL_INTERNAL)
			        	{
			        		Game.ainterface.ShowInterstitial();
			        		game.ChangeToMenuFromGame();
			        	}
			        	else if(game_type == LEVEL_CUSTOM)
			        	{
			        		if(!level_custom_test)
			        		{
			        			Game.ainterface.ShowInterstitial();
			        			game.ChangeToMenuFromCustomLevel();
			        			LOG.d("LGoing back to custom levels from game");
			        		}
			        	}
			        	else if(game_type == LEVEL_CUSTOM_TEST)
			        	{
			        		LOG.d("Loading back to the level editor!");
			        		Game.ainterface.ShowInterstitial();
			        		game.ChangeToLevelEditor(LevelEditor.LOAD_LEVEL, curr_level);
			        	}
					}
		        	else if(pause_btn_restart.down)
					{
		        		if(pause_btn_restart.CheckIntersectPoint(touchPointScreen))
							{
		        				Game.ainterface.StopAd();
								restart_count++;
			        			Game.ainterface.TrackPageView("P_Res_lvl_"+lvl_type+curr_level);
			        			Game.ainterface.TrackPageView("P_Res_lvl_"+lvl_type+curr_level+"_cnt_"+restart_count);
			        			RestartLevel(false);
							}
					}
		        	else if(pause_btn_continue.down)
					{
		        		if(pause_btn_continue.CheckIntersectPoint(touchPointScreen))
						{
		        			Game.ainterface.StopAd();
							
			        		ResumeGame();
						}
					}
		        	else if(pause_btn_level_sel.down)
					{
		        		if(pause_btn_level_sel.CheckIntersectPoint(touchPointScreen))
						{
							pause_btn_level_sel.clicked = true;
						}
					}
		        	else if(pause_btn_sound.down)
					{
		        		if(pause_btn_sound.CheckIntersectPoint(touchPointScreen))
						{
			        		ToggleMute();
			        		
			        		Game.ainterface.TrackPageView("P_mute_"+Game.SAVED_GAME_DATA.sound);
						}
					}
		        	
		        	// Press marks are cleared on every release.
		        	pause_btn_restart.down = false;
		        	pause_btn_continue.down = false;
		        	pause_btn_level_sel.down = false;
		        	pause_btn_sound.down = false;
		        	
		        	if(pause_btn_restart.clicked)
			        {			        	
			        	LOG.d("restart button clicked");
			        }
		        }
			}
			else
			{
				// Slide-out done: the elements move back right by pause_bg_width, where PauseGame
				// expects them next time.
				state = PLAYING;
				
				pause_screen_bg.x += (pause_bg_width);
				pause_btn_restart.x += (pause_bg_width);
				pause_btn_continue.x += (pause_bg_width);
				pause_btn_level_sel.x += (pause_bg_width);
				pause_btn_sound.x += (pause_bg_width);
				pause_txt.x += (pause_bg_width);
				icon_pause_cancel.x += (pause_bg_width);
				
				
				
				LOG.d("fading out to play");
				// Fades from half black, matching the fade PauseGame queued, back into play.
				FadeIn(0, 0, 0, 0.5f, 0, fade_speed, PLAYING);
				
				pause_ending = false;
			}
			
		}
	}
	
	/**
	 * Starts the slide-out to the left and sets pause_ending; UpdatePause finishes the resume once
	 * the tweens end.
	 */
	public void ResumeGame()
	{
		pause_ending = true;
		
		//slide the pause menu back out to the left
		float pause_scroll_speed = 0.5f;
		TweenEquation equation = Expo.OUT;
		
		Tween tween = Tween.to (pause_screen_bg, Tweenable.POSITION_X, pause_scroll_speed).ease (equation).target (pause_screen_bg.x - pause_bg_width).delay(0.25f);
		tween_manager.add (tween.start());
		
		Tween tween2 = Tween.to (pause_btn_restart, Tweenable.POSITION_X, pause_scroll_speed).ease (equation).target (pause_btn_restart.x - pause_bg_width).delay(0.25f);
		tween_manager.add (tween2.start());
		
		Tween tween3 = Tween.to (pause_btn_continue, Tweenable.POSITION_X, pause_scroll_speed).ease (equation).target (pause_btn_continue.x - pause_bg_width).delay(0.25f);
		tween_manager.add (tween3.start());
		
		Tween tween4 = Tween.to (pause_btn_level_sel, Tweenable.POSITION_X, pause_scroll_speed).ease (equation).target (pause_btn_level_sel.x - pause_bg_width).delay(0.25f);
		tween_manager.add (tween4.start());
		
		Tween tween5 = Tween.to (pause_btn_sound, Tweenable.POSITION_X, pause_scroll_speed).ease (equation).target (pause_btn_sound.x - pause_bg_width).delay(0.25f);
		tween_manager.add (tween5.start());
		
		Tween tween6 = Tween.to (pause_txt, Tweenable.POSITION_X, pause_scroll_speed).ease (equation).target (pause_txt.x - pause_bg_width).delay(0.25f);
		tween_manager.add (tween6.start());
		
		Tween tween7 = Tween.to (icon_pause_cancel, Tweenable.POSITION_X, pause_scroll_speed).ease (equation).target (icon_pause_cancel.x - pause_bg_width).delay(0.25f);
		tween_manager.add (tween7.start());
		
		Game.ainterface.StopAd();
	}
	
	/**
	 * Runs the level-complete buttons with the same press-then-release rule, only after tweens
	 * stop and, for release actions, once the score has finished counting or the copy is paid; the
	 * next level is loaded at the end of the frame.
	 */
	public void UpdateLevelComplete(float  deltaTime)
	{
		tween_manager.update(deltaTime);
		
		if(tween_manager.size() == 0) //done animating
		{
			 if(Gdx.input.justTouched()) 
	         {
				 
	        	 Vector2 touchPointScreen = new Vector2(Gdx.input.getX(), Game.SCREEN_HEIGHT - Gdx.input.getY());
				if(lvl_com_btn_level_sel.CheckIntersectPoint(touchPointScreen))
				{
					lvl_com_btn_level_sel.down = true;
				}
				else if(lvl_com_btn_restart.CheckIntersectPoint(touchPointScreen))
				{
					lvl_com_btn_restart.down = true;
				}
				else if(lvl_com_btn_next.CheckIntersectPoint(touchPointScreen))
				{
					// Next arms only when a following level exists.
					if(game_type == LEVEL_INTERNAL)
					{
						if(curr_level+1 < Game.Worlds[curr_world].Levels.length)
				  			lvl_com_btn_next.down = true;
					}
					else if(game_type == LEVEL_CUSTOM)
						if(curr_level+1 < Game.CustomLevels.length)
			  				lvl_com_btn_next.down = true;
				}
	         }
	         else if(!Gdx.input.isTouched())
	         {
	        	 
	        	 Vector2 touchPointScreen = new Vector2(Gdx.input.getX(), Game.SCREEN_HEIGHT - Gdx.input.getY());
	        	 
	        	if(animated_score == final_score || Game.paid)
				{
	        		if(lvl_com_btn_level_sel.down)
		 			{
	        			if(lvl_com_btn_level_sel.CheckIntersectPoint(touchPointScreen))
						{
	        				
	        				if(game_type == LEVEL_INTERNAL)
	        				{
	        					Game.ainterface.StopAd();
	        					Game.ainterface.ShowInterstitial();
	        					game.ChangeToMenuFromGame();
	        				}
	        				else if(game_type == LEVEL_CUSTOM)
	        				{
	        					if(!level_custom_test)
	        					{
	        						Game.ainterface.ShowInterstitial();
	        						game.ChangeToMenuFromCustomLevel();
	        					}
	        				}
	        				else if(game_type == LEVEL_CUSTOM_TEST)
	        				{
	        					Game.ainterface.ShowInterstitial();
		        				game.ChangeToLevelEditor(LevelEditor.LOAD_LEVEL, curr_level);
	        				}
						}
		 			}
	        		else if(lvl_com_btn_restart.down)
		 			{
		        		// Restart clears the run and plays straight away, without the intro.
		        		if(lvl_com_btn_restart.CheckIntersectPoint(touchPointScreen))
		        		{
		        			Game.ainterface.ShowInterstitial();
		        			Game.ainterface.StopAd();
		        			Game.ainterface.TrackPageView("Lvl_Com_lvl_"+lvl_type+curr_level+"_R_"+restart_count+"Restart");
		        			RestartLevel(false);
		        			state = PLAYING;
		        		}
		 			}
	        		else if(lvl_com_btn_next.down)
		 			{
	        			if(lvl_com_btn_next.CheckIntersectPoint(touchPointScreen))
		        		{
	        				Game.ainterface.ShowInterstitial();
	        				Game.ainterface.StopAd();
	        				Game.ainterface.TrackPageView("Lvl_Com_lvl_"+lvl_type+curr_level+"_R_"+restart_count+"Next");
	        				
		        			level_finished = true;
		        		}
		 			}
	        		
	        		lvl_com_btn_level_sel.down = false;
	        		lvl_com_btn_restart.down = false;
	        		lvl_com_btn_next.down = false;
				}
	         }
		}
	
		
		
		// Next: the world is torn down and LoadLevel queues the following index; a custom test
		// level stays in test mode.
		if(level_finished)
		{
			level_finished = false;
			curr_level++;
			
			DestroyWorld();
			
			if(!level_custom_test)
				LoadLevel(curr_world, curr_level, game_type);
			else
				LoadLevel(curr_world, curr_level, LEVEL_CUSTOM_TEST);
		}
	}

	/**
	 * Sound and music are switched together, driven by the sound flag.
	 */
	public void ToggleMute()
	{
		if(Game.SAVED_GAME_DATA.sound || Game.SAVED_GAME_DATA.sound)
		{
			Game.SAVED_GAME_DATA.sound = false;
			Game.SAVED_GAME_DATA.music = false;
		}
		else
		{
			Game.SAVED_GAME_DATA.sound = true;
			Game.SAVED_GAME_DATA.music = true;
		}
		LOG.d("sound toggled to: "+Game.SAVED_GAME_DATA.sound);
	}
	
	/**
	 * Scores the run from flings, time and berries; for built-in levels it keeps the best score,
	 * unlocks the next level and saves.
	 */
	public void CalculateScore()
	{
		LevelNew level = curr_level_loaded;
		LOG.d("Level Completed in "+(level_timer)+"seconds, level max score = "+level.max_score+", num_flings: "+num_flings+" /"+level.max_flings);
		LOG.d("finished level: "+level);
		
		high_score = false;
		
		float fling_percent;
		// Flings at the level's minimum give 1 and at its maximum 0; e.g. min 2, max 6 and 3 used
		// give 1 - 1/4 = 0.75. Equal bounds give 1.
		if(level.max_flings - level.min_flings == 0)
			fling_percent = 1f;
		else
			fling_percent = 1f - ((float)num_flings - level.min_flings)/((float)level.max_flings - level.min_flings);
		
		// Time is capped at max_time, so a slow run scores 0 for time rather than less.
		if(level_timer > level.max_time)
			level_timer = level.max_time;
		
		float time_percent;
		// Same scale for time: e.g. min 10, max 40 and 25 s give 0.5; faster than min is capped at
		// 1; equal bounds give 0.
		if(level.max_time - level.min_time == 0)
			time_percent = 0;
		else
			time_percent = 1f - (level_timer - level.min_time)/((float)(level.max_time) - level.min_time);
		
		if(time_percent > 1)
			time_percent = 1;
		
		// Each part is weighted by the level minimum, e.g. min 2 flings at 0.75 gives 1.5 *
		// POINTS_FLING, plus a fixed amount per berry.
		final_score = (int) (level.min_flings*fling_percent*Game.POINTS_FLING + level.min_time*time_percent*Game.POINTS_TIME + num_bunzo_collected * Game.POINTS_BUNZO);
		
		LOG.d("Fling percent: "+fling_percent+", timer percent: "+time_percent+", bunzo berry percent"+ num_bunzo_collected/(float)(level.bunzo_berries.length)+", total percent: "+ (float)final_score/level.max_score);
		
		if(game_type == LEVEL_INTERNAL)
		{
			LOG.d("current world: "+curr_world+" and level"+curr_level);
			// The best score per world and level is kept; a new best sets high_score for the
			// panel.
			if(Game.SAVED_GAME_DATA.level_scores[curr_world][curr_level] < final_score)
			{
				Game.SAVED_GAME_DATA.level_scores[curr_world][curr_level] = final_score;
				high_score = true;
			}
			
			LOG.d("final score: "+final_score+" out of"+level.max_score);

			
			// Unlocks the next level if there is one and it was not already open.
			if(curr_level+1 < Game.Worlds[curr_world].Levels.length)
				if(Game.SAVED_GAME_DATA.last_level_unlocked[curr_world] < curr_level+1)
					Game.SAVED_GAME_DATA.last_level_unlocked[curr_world] = curr_level+1;
			
			Game.SAVED_GAME_DATA.SaveSavedGameData();
		}
	}
	
	
	/**
	 * True only when the rectangle lies wholly outside the level, which spans lvl_width by
	 * lvl_height screens from (0, 0); e.g. on a two-screen-wide 1280 px level, x > 2560.
	 */
	public Boolean ObjectOffScreen(BaseObject object)
	{
		Boolean answer = false;
		
		float screen_width = curr_level_loaded.lvl_width*Game.SCREEN_WIDTH;
		float screen_height = curr_level_loaded.lvl_height*Game.SCREEN_HEIGHT;
		
		if(object.x + object.width < 0)
			answer = true;
		else if(object.x > screen_width)
			answer = true;
		else if(object.y + object.height < 0)
			answer = true;
		else if(object.y > screen_height)
			answer = true;
		
		return answer;
	}
	

	public void DrawFPS()
	{
		Game.ASSETS.font44.setColor(1, 1, 1, 1);
	    Game.ASSETS.font44.draw(batcher, Gdx.graphics.getFramesPerSecond()+"", 0, Game.SCREEN_HEIGHT, Game.SCREEN_WIDTH, Align.right, true);
	}
	
	/**
	 * Turns a pixel rectangle given by its lower-left corner into a box2d centre and size in
	 * meters relative to the screen centre, changing and returning the same object. E.g. with
	 * ratio 1, x = 640 and width 60 give x = (640 - 640 + 30)/60 = 0.5 m and width 1 m.
	 */
	public static BaseObject ConvertBaseObjectForBox2d(BaseObject base_obj)
	{	
		base_obj.x *= GameScreen2.box2d_ratio_x;
		base_obj.y *= GameScreen2.box2d_ratio_y;
		
		base_obj.x = ( base_obj.x - GameScreen2.box2d_width_px/2 + base_obj.width*GameScreen2.box2d_ratio_x/2)/GameScreen2.PIXELS_PER_METER;
		base_obj.width = base_obj.width*GameScreen2.box2d_ratio_x/GameScreen2.PIXELS_PER_METER;
		
		base_obj.y = ( base_obj.y - GameScreen2.box2d_height_px/2 + base_obj.height*GameScreen2.box2d_ratio_y/2)/GameScreen2.PIXELS_PER_METER;
		base_obj.height = base_obj.height*GameScreen2.box2d_ratio_y/GameScreen2.PIXELS_PER_METER;
		
		return base_obj;
	}
	
	/**
	 * Converts a single pixel x to meters about the screen centre, with no size offset.
	 */
	public float ConvertXToBox2d(float val)
	{
		float box2d_ratio_x = GameScreen2.box2d_width_px/Game.SCREEN_WIDTH;
		return (val*box2d_ratio_x - GameScreen2.box2d_width_px/2)/GameScreen2.PIXELS_PER_METER;
	}
	
	public float ConvertYToBox2d(float val)
	{
		float box2d_ratio_y = GameScreen2.box2d_height_px/Game.SCREEN_HEIGHT;
		return (val*box2d_ratio_y - GameScreen2.box2d_height_px/2)/GameScreen2.PIXELS_PER_METER;
	}
	
	/**
	 * Lengths only: no ratio is applied, so callers scale by box2d_ratio_x first where they need
	 * it.
	 */
	public float ConvertScalarToBox2D(float val)
	{
		return val/GameScreen2.PIXELS_PER_METER;
	}
	
	/**
	 * Pixel rectangle of the given size centred on a body position.
	 */
	public BaseObject ConvertFromBox2d(Vector2 pos, float width_screen, float height_screen)
	{
		return new BaseObject(ConvertXFromBox2d(pos.x) - width_screen/2, ConvertYFromBox2d(pos.y) - height_screen/2, width_screen, height_screen);
	}
	
	/**
	 * Inverse of ConvertXToBox2d: meters back to screen pixels.
	 */
	public float ConvertXFromBox2d(float val)
	{
		float box2d_ratio_x = GameScreen2.box2d_width_px/Game.SCREEN_WIDTH;
		return (val*GameScreen2.PIXELS_PER_METER + GameScreen2.box2d_width_px/2)/box2d_ratio_x;
	}
	
	public float ConvertYFromBox2d(float val)
	{
		float box2d_ratio_y = GameScreen2.box2d_height_px/Game.SCREEN_HEIGHT;
		return (val*GameScreen2.PIXELS_PER_METER + GameScreen2.box2d_height_px/2)/box2d_ratio_y;
	}
	
	public Vector2 ConvertVec2FromBox2d(Vector2 vec2)
	{
		return new Vector2(ConvertXFromBox2d(vec2.x), ConvertYFromBox2d(vec2.y));
	}
	
	public Vector3 ConvertVec3FromBox2d(Vector3 vec2)
	{
		return new Vector3(ConvertXFromBox2d(vec2.x), ConvertYFromBox2d(vec2.y), 0);
	}
	
	/**
	 * Meters to box2d pixels, again without a ratio.
	 */
	public float ConvertScalarFromBox2D(float val)
	{
		return val*GameScreen2.PIXELS_PER_METER;
	}
	
	/**
	 * Euclidean distance in the units of its arguments.
	 */
	public float Distance(Vector2 pt1, Vector2 pt2)
	{
		return (float) Math.sqrt((pt1.x - pt2.x)*(pt1.x - pt2.x) + (pt1.y - pt2.y)*(pt1.y - pt2.y));
	}
	
	/**
	 * Removes each body's first fixture, drops the body arrays and disposes the world before
	 * LoadLevel builds a new one.
	 */
	public void DestroyWorld()
	{
		int i;
		if(fluffles != null)
		{
			for(i = 0; i < fluffles.length; i++)
			{
				if(fluffles[i] != null)
				{
					fluffles[i].destroyFixture(fluffles[i].getFixtureList().get(0));
					fluffles[i] = null;
				}
			}
		}
		fluffles = null;
			
		if(spikes != null)
		{
			for(i = 0; i < spikes.length; i++)
			{
				if(spikes[i] != null)
				{
					spikes[i].destroyFixture(spikes[i].getFixtureList().get(0));
					spikes[i] = null;
				}
			}
		}
		spikes = null;
		
		if(rectangles != null)
		{
			for(i = 0; i < rectangles.length; i++)
			{
				if(rectangles[i] != null)
				{
					rectangles[i].destroyFixture(rectangles[i].getFixtureList().get(0));
					rectangles[i] = null;
				}
			}
		}
		spikes = null;
		
		if(world != null)
			world.dispose();
	}
	
	/**
	 * Sounds are null on html5, so each is checked before disposal.
	 */
	public void DisposeSound(Sound sound)
	{
		if(sound != null)
			sound.dispose();
	}
}
