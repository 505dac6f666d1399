/*
 * Runs the game's menu screens as one state machine on top of the base Screen class. The
 * constructor loads two texture atlases, the shared number font and the menu audio, then builds
 * every sprite and button from positions in Game.XML_ASSETS. Each frame update() handles the ad
 * banner, then hands input to one Update method for the current state, and present() draws the
 * same state with a matching Draw method. Screens change through FadeOut and FadeIn, which record
 * the next state in the inherited fade fields; update() switches state once the fade has finished.
 * Buttons act on release: a touch marks a button down, and lifting the finger over that same
 * button runs its action.
 */
package com.gardevio.fluffles.ui;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Linear;

import com.gardevio.fluffles.Game;
import com.gardevio.fluffles.entities.Asset;
import com.gardevio.fluffles.entities.LevelNew;
import com.gardevio.fluffles.entities.Rectangle;
import com.gardevio.fluffles.entities.Sprite;
import com.gardevio.fluffles.entities.Tweenable;
import com.gardevio.fluffles.tools.LOG;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;

public class MainMenuScreen extends Screen {
	/**
	 * State ids compared against the inherited state field. Their values do not follow the menu
	 * flow (custom level select is 9, the level editor is 7), so each one only needs to stay
	 * distinct, because update and present test them with if/else chains. They are public static
	 * and not final, so any code can reassign them.
	 */
	public static int MAIN_MENU = 0;
	public static int WORLD_SELECT = 1;
	public static int LEVEL_SELECT = 2;
	public static int LEVEL_SELECT_CUSTOM = 9;
	public static int LEVEL_EDITOR = 7;
	public static int SETTINGS = 3;

	/**
	 * States for screens drawn over another one: the quit, reset and delete confirmations are
	 * dialogs drawn over the main menu, settings and level editor screens. ABOUT is a full screen
	 * of its own.
	 */
	public static int QUIT_CONF = 4;
	public static int RESET_CONF = 5;
	public static int ABOUT = 6;
	public static int DELETE_CONF = 8;
	
	/**
	 * Indices into btn_worlds. They depend on the order in which the constructor fills that array:
	 * index 1 is the custom levels button and index 2 is the coming-soon button. If that array is
	 * reordered, these must change with it.
	 */
	public static final int WORLD_CUSTOM = 1;
	public static final int WORLD_MORE = 2;
	public static final int WORLD_CUSTOM_OFFSET = 1;
	
	// Text for about screen
	String About_Text = 
	"CopyRight 2012\nwww.studio.example\n\nLead Developer:\nAlex Rivers\n\nLead Designer:\nSam Taylor\n\nSpecial Thanks To:\nwww.badlogicgames.com";

	/**
	 * Passed as the speed to every FadeIn and FadeOut call in this screen.
	 */
	public float fade_speed = 5;
	/**
	 * Every touch is unprojected through this camera before any hit test, so button rectangles are
	 * in virtual screen units and not device pixels.
	 */
	private OrthographicCamera guiCam;
	
	/**
	 * Both stay null on HTML5 or when audio creation throws, which is why dispose and ToggleMusic
	 * check for null first.
	 */
	public Music theme_song;
	public Sound btn_click;
	
	private SpriteBatch batcher;

	/**
	 * Reused every frame instead of being allocated. DrawWorldSelect reads its x from the most
	 * recent update to offset the worlds while they are being dragged.
	 */
	private Vector3 touchPoint;
	
	// Asset Atlas : non_trans
	TextureRegion bg_main_menu;
	TextureRegion bg_world_select;
	TextureRegion bg_level_select_world1;
	// Asset Atlas : trans
	// Trans . background animation
	Sprite grass;
	/**
	 * Declared as plain sprites, but the constructor creates them as Buttons. Their x is the
	 * scroll origin for the whole midground layer (hill) and the whole foreground layer (grass).
	 */
	Sprite hill;
	Sprite logo_fluffles;
	Sprite spaceship;
	Sprite rocket_flame;
	Sprite rocket_flame_mini;
	/**
	 * Scenery layers. Midground items are drawn at hill.x plus their own x and foreground items at
	 * grass.x plus their own x, so their x is an offset inside one tile of the scrolling layer.
	 */
	Sprite[] trees_midground;
	Sprite[] trees_foreground;
	Sprite[] bushes_foreground;
	Sprite[] bushes_midground;
	Sprite[] weeds_foreground;
	Sprite[] weeds_midground;
	Sprite fluffle_peach;
	Sprite fluffle_blue;
	Sprite fluffle_red;
	Sprite fluffle_aqua;
	Sprite fluffle_green;
	Sprite fluffle_purple;
	/**
	 * The walking sprites that DrawMainMenuAnimations renders, in array order.
	 */
	Sprite[] fluffles;
	// Main Menu buttons
	Button banner_ad;
	/**
	 * Main menu buttons. Each one's label text, font scale and text_y come from its asset.
	 */
	Button btn_play;
	Button btn_settings;
	Button btn_lvl_editor;
	Button btn_facebook;
	Button btn_twitter;
	Button btn_wordpress;
	
	// Custom Level Select
	Button btn_lvl_ed_new_map;
	Button btn_lvl_ed_edit;
	Button btn_lvl_ed_delete;
	Button btn_lvl_ed_play;
	/**
	 * Area where the custom level names are listed. Its asset's scale sets the font size of the
	 * list, and its height sets how many rows fit.
	 */
	Button custom_lvl_sel_area;
	// Settings Buttons
	Button btn_sound;
	Button btn_music;
	Button btn_about;
	Button btn_reset;
	Sprite btn_sound_icon;
	Sprite btn_music_icon;
	Sprite btn_about_icon;
	Sprite btn_reset_icon;
	Sprite icon_cancel;
	
	// Shared back button and confirmation buttons
	Button btn_back;
	/**
	 * The back, yes and no buttons are used by several screens. Their down flags live on the
	 * shared objects, so every Update method clears them on release to keep a stale press from
	 * firing on the next screen.
	 */
	Button btn_yes;
	Button btn_no;
	
	// World select
	Button btn_world_coming_soon;
	Button btn_world1;
	Button btn_world2;
	Button btn_world3;
	Button btn_world4;
	Button btn_world_custom;
	/**
	 * The carousel on the world select screen. Tweens move the x of these buttons, and drags shift
	 * them while they are drawn.
	 */
	Button[] btn_worlds;
	int world_centered;
	/**
	 * Index into btn_worlds, Game.Worlds and the per-world arrays in SAVED_GAME_DATA. It is also
	 * passed to ChangeToGame when a custom level is played.
	 */
	public int world_selected;

	// Level Select
	Sprite bar_star_display; // shared by world select screen
	/**
	 * A fixed grid of 30 buttons. Only the first Levels.length of the selected world are drawn or
	 * can be started.
	 */
	Button[] btn_levels;
	TextureRegion btn_level_select_level_locked_tex;
	Sprite star_collected;
	Sprite star_uncollected;
	
	/**
	 * Index of the level button pressed on touch down, or -1 for none. It is reset on every frame
	 * without a touch, so it only lives for one press.
	 */
	int level_selected;
	/**
	 * Level to start once the black fade-out has reached its final alpha, or -1 when no level is
	 * waiting.
	 */
	int level_selected_after_fade;
	
	// Custom Level Editor
	int custom_lvl_selected;
	/**
	 * Invisible hit rows, one for each line of text in the custom level list. A row's index is
	 * added to scroll_amt_cus_lvl to get the index of a custom level.
	 */
	Button[] btns_custom_lvl;
	Sprite scroll_bg;
	Sprite scroll_btn_v;
	/**
	 * Vertical scroll bar for the custom level list. UpdateLevelEditor turns its button percentage
	 * into scroll_amt_cus_lvl.
	 */
	ScrollBar scroll_custom_lvls;
	/**
	 * True until the first frame of a held touch has been passed to ScrollBar.Update. It is set
	 * back to true on release, so each new press starts a new drag.
	 */
	Boolean first_frame_down;
	
	// Which custom level the custom levels list is scrolled to.
	int scroll_amt_cus_lvl;
	
	// Confirmation dialog texts
	Asset txt_reset;
	/**
	 * Dialog message assets. Their text, scale, y and width are read directly when the
	 * confirmation dialogs are drawn.
	 */
	Asset txt_quit;
	Asset txt_delete;
	
	public Boolean loading_finished;
	
	// Tween Engine
	TweenManager tween_manager;
	
	////// INIT SCREEN //////
	public MainMenuScreen(Game game) {
		// Everything is built here, in order: the font44 font has to exist before SetFontScale and
		// getCapHeight size the custom list, and the atlases have to exist before any findRegion
		// call.
		super(game);
		
		float screen_width = Game.SCREEN_WIDTH;
		float screen_height = Game.SCREEN_HEIGHT;
		guiCam = new OrthographicCamera(screen_width, screen_height);
		// Centring the camera at half the screen size puts (0,0) at the bottom-left corner, which
		// matches the asset coordinates.
		guiCam.position.set(Game.SCREEN_WIDTH/2, Game.SCREEN_HEIGHT/2, 0);
		
		// Initialize theme song and sounds, skipped on HTML5
		if( !Game.html5 ){
			// If creating any audio object throws, the error is logged and the remaining fields
			// stay null. A failure in newMusic also skips creating btn_click. The theme only
			// starts playing when the saved music setting is on.
			try{
			theme_song = Gdx.audio.newMusic(Gdx.files.internal("resources/music/cipher2_cut6_96kb.mp3"));
			theme_song.setLooping(true);
			if(Game.SAVED_GAME_DATA.music){
				theme_song.play();
			}
			btn_click = Gdx.audio.newSound( Gdx.files.internal("resources/sound/menu/btn_click.ogg") );
			}catch (Exception error){
				LOG.d("ERROR TRYING TO START SOUNDS ON MAIN MENU: " + error.toString());
			}
		}
		
		batcher = new SpriteBatch();
		
		touchPoint = new Vector3();
		// font44 is stored on the shared Game.ASSETS object, and this screen's dispose releases it
		// again. Small-texture devices get a smaller font.
		if( !Game.small_textures ){
			Game.ASSETS.font44 = new BitmapFont(Gdx.files.internal("resources/graphics/fonts/number44.fnt"), Gdx.files.internal("resources/graphics/fonts/number44.png"), false);
		}else{
			Game.ASSETS.font44 = new BitmapFont(Gdx.files.internal("resources/graphics/fonts/num44_size_39_1outline.fnt"), Gdx.files.internal("resources/graphics/fonts/num44_size_39_1outline.png"), false);
		}
		// update and present both do nothing until slot 0 is filled, so slot 0 serves as the flag
		// that loading is done.
		atlases_loaded = new TextureAtlas[2];
		// get Atlas
		if( !Game.small_textures ){
			// Full-size or small atlases are chosen by the same small_textures flag as the font.
			Game.ASSETS.main_menu_non_trans = new TextureAtlas("resources/graphics/atlases/main_menu/main_menu_non_trans.txt");
			Game.ASSETS.main_menu_trans = new TextureAtlas("resources/graphics/atlases/main_menu/main_menu_trans.txt");
		}else{
			LOG.d("MainMenu: Loading Small Assets");
			Game.ASSETS.main_menu_non_trans = new TextureAtlas("resources/graphics/atlases/small/main_menu/main_menu_non_trans.txt");
			Game.ASSETS.main_menu_trans = new TextureAtlas("resources/graphics/atlases/small/main_menu/main_menu_trans.txt");
		}
		// Trim one pixel off each side of the grass and hill regions,
		// otherwise a seam shows where they are tiled.
		TextureRegion grass_temp = Game.ASSETS.main_menu_trans.findRegion("grass");
		// findRegion returns the atlas's own region object, so this trims the region stored in the
		// atlas. For example, a region at x=100 that is 512 wide becomes x=101 and 510 wide. The
		// trim is safe only because this atlas was created just above, so it cannot have been
		// trimmed before.
		grass_temp.setRegion(grass_temp.getRegionX() +1, grass_temp.getRegionY(), grass_temp.getRegionWidth() - 2, grass_temp.getRegionHeight());
		TextureRegion hill_temp = Game.ASSETS.main_menu_trans.findRegion("hill");
		hill_temp.setRegion(hill_temp.getRegionX() +1, hill_temp.getRegionY(), hill_temp.getRegionWidth() - 2, hill_temp.getRegionHeight());
		
		// Kept so that dispose can release both atlases.
		atlases_loaded[0] = Game.ASSETS.main_menu_non_trans;
		atlases_loaded[1] = Game.ASSETS.main_menu_trans;
		
		// setup the images for this screen
		// non_trans
		bg_main_menu = Game.ASSETS.main_menu_non_trans.findRegion("bg_main_menu");
		bg_world_select = Game.ASSETS.main_menu_non_trans.findRegion("bg_world_select");
		// The index form of findRegion looks up the region named bg_level_select_world with index
		// 1.
		bg_level_select_world1 = Game.ASSETS.main_menu_non_trans.findRegion("bg_level_select_world",1);
		// trans
		grass = new Button( Game.XML_ASSETS.GetAsset("grass"), Game.ASSETS.main_menu_trans.findRegion( "grass" ) );
		// The scroll_speed values assigned further down scale how fast each of these two layers
		// moves in UpdateMainMenuAnimations.
		hill = new Button( Game.XML_ASSETS.GetAsset("hill"), Game.ASSETS.main_menu_trans.findRegion( "hill" ) );

		logo_fluffles = new Sprite( Game.XML_ASSETS.GetAsset("logo_fluffles"), Game.ASSETS.main_menu_trans.findRegion("logo_fluffles") );
		spaceship = new Button( Game.XML_ASSETS.GetAsset("spaceship"), Game.ASSETS.main_menu_trans.findRegion( "spaceship" ) );
		// Both flames use the animated rocket_flame frames. Starting the mini flame at frame 3
		// keeps the two flames out of step.
		rocket_flame = new Sprite( Game.XML_ASSETS.GetAsset("rocket_flame"), Game.ASSETS.main_menu_trans, "rocket_flame" );
		rocket_flame_mini = new Sprite( Game.XML_ASSETS.GetAsset("rocket_flame_mini"), Game.ASSETS.main_menu_trans, "rocket_flame" );
		rocket_flame_mini.current_frame = 3;

		// Eight midground trees come from the assets tree_mg1 to tree_mg8. Each asset names an
		// image region, and the size comes from that image's own asset scaled by 0.7 for depth.
		// For example, a 200x300 image becomes 140x210.
		trees_midground = new Sprite[8];
		for(int i = 0; i < trees_midground.length; i++){
			Asset tree_mg_asset = Game.XML_ASSETS.GetAsset("tree_mg" + (i+1) );
			trees_midground[i] = new Sprite( tree_mg_asset , Game.ASSETS.main_menu_trans.findRegion(	tree_mg_asset.image_region_name ) );
			// A region that was not found is only logged, and construction continues.
			if(trees_midground[i].tex == null){
				LOG.d("trees_midground: " + i + ", = " + tree_mg_asset.image_region_name);
			LOG.d("trees_midground: " + i + ", = " + tree_mg_asset.image_region_name);}
			trees_midground[i].x = tree_mg_asset.x;
			trees_midground[i].y = tree_mg_asset.y;
			Asset image_asset = Game.XML_ASSETS.GetAsset( tree_mg_asset.image_region_name );
			trees_midground[i].width = image_asset.width * 0.7f;
			trees_midground[i].height = image_asset.height * 0.7f;
		}
		// Foreground trees keep the size set by their asset; only the midground layers are shrunk.
		trees_foreground = new Sprite[5];
		for(int i = 0; i < trees_foreground.length; i++){
			Asset tree_fg_asset = Game.XML_ASSETS.GetAsset("tree_fg" + (i+1) );
			trees_foreground[i] = new Sprite( tree_fg_asset , Game.ASSETS.main_menu_trans.findRegion(	tree_fg_asset.image_region_name ) );
			trees_foreground[i].x = tree_fg_asset.x;
			trees_foreground[i].y = tree_fg_asset.y;
		}
		bushes_foreground = new Sprite[7];
		for(int i = 0; i < bushes_foreground.length; i++){
			Asset bush_fg_asset = Game.XML_ASSETS.GetAsset("bush_fg" + (i+1) );
			// Only the last character of the image name is read as a digit and used as the index
			// of a "bush" region, so "bush3" gives findRegion("bush", 3). A name that does not end
			// in a digit makes parseInt throw.
			int number = Integer.parseInt(Character.toString( bush_fg_asset.image_region_name.charAt( 
					bush_fg_asset.image_region_name.length() -1 ) ));

			bushes_foreground[i] = new Sprite( bush_fg_asset , Game.ASSETS.main_menu_trans.findRegion( "bush", number ) );
			bushes_foreground[i].x = bush_fg_asset.x;
			bushes_foreground[i].y = bush_fg_asset.y;
		}
		// Same as the foreground bushes, plus the 0.7 depth scaling that the other midground
		// layers get.
		bushes_midground = new Sprite[7];
		for(int i = 0; i < bushes_midground.length; i++){
			Asset bush_mg_asset = Game.XML_ASSETS.GetAsset("bush_mg" + (i+1) );
			int number = Integer.parseInt(Character.toString( bush_mg_asset.image_region_name.charAt( 
					bush_mg_asset.image_region_name.length() -1 ) ));

			bushes_midground[i] = new Sprite( bush_mg_asset , Game.ASSETS.main_menu_trans.findRegion( "bush", number ) );
			bushes_midground[i].x = bush_mg_asset.x;
			bushes_midground[i].y = bush_mg_asset.y;
			Asset image_asset = Game.XML_ASSETS.GetAsset( bush_mg_asset.image_region_name );
			bushes_midground[i].width = image_asset.width * 0.7f;
			bushes_midground[i].height = image_asset.height * 0.7f;
		}
		// Foreground weeds are placed at their asset position, with no scaling.
		weeds_foreground = new Sprite[4];
		for(int i = 0; i < weeds_foreground.length; i++){
			Asset weed_fg_asset = Game.XML_ASSETS.GetAsset("weed_fg" + (i+1) );
			weeds_foreground[i] = new Sprite( weed_fg_asset , Game.ASSETS.main_menu_trans.findRegion(	weed_fg_asset.image_region_name ) );
			weeds_foreground[i].x = weed_fg_asset.x;
			weeds_foreground[i].y = weed_fg_asset.y;
		}
		// Midground weeds get the same 0.7 scaling as the midground trees.
		weeds_midground = new Sprite[6];
		for(int i = 0; i < weeds_midground.length; i++){
			Asset weed_mg_asset = Game.XML_ASSETS.GetAsset("weed_mg" + (i+1) );
			weeds_midground[i] = new Sprite( weed_mg_asset , Game.ASSETS.main_menu_trans.findRegion(	weed_mg_asset.image_region_name ) );
			weeds_midground[i].x = weed_mg_asset.x;
			weeds_midground[i].y = weed_mg_asset.y;
			Asset image_asset = Game.XML_ASSETS.GetAsset( weed_mg_asset.image_region_name );
			weeds_midground[i].width = image_asset.width * 0.7f;
			weeds_midground[i].height = image_asset.height * 0.7f;
		}
		// Both layers move at 200*SCALE_X units per second times these factors, so the hill moves
		// at 40*SCALE_X and the grass at 120*SCALE_X, which gives parallax.
		grass.scroll_speed = 0.6f;
		hill.scroll_speed = 0.2f;
		
		// initialize fluffles
		fluffle_peach = new Sprite( Game.XML_ASSETS.GetAsset("fluffle_side_walking"), Game.ASSETS.main_menu_trans, "fluffle_side_walking" );
		// All three walking sprites come from one asset, so they start at the same spot until they
		// are offset below.
		fluffle_blue = new Sprite( Game.XML_ASSETS.GetAsset("fluffle_side_walking"), Game.ASSETS.main_menu_trans, "fluffle_side_walking" );
		fluffle_red = new Sprite( Game.XML_ASSETS.GetAsset("fluffle_side_walking"), Game.ASSETS.main_menu_trans, "fluffle_side_walking" );
		
		// The offsets spread the group out (blue is 0.8 widths to the left, red 2 widths to the
		// left), and different start frames keep their walk cycles from lining up.
		fluffle_peach.y -= fluffle_peach.height * 0.1f;
		fluffle_blue.x -= fluffle_blue.width * 0.8f;
		fluffle_blue.y -= fluffle_blue.height * 0.2f;
		fluffle_blue.current_frame = 4;
		fluffle_red.x -= fluffle_red.width * 2.0f;
		fluffle_red.current_frame = 7;
		// put the fluffles in an array
		fluffles = new Sprite[3];
		fluffles[0] = fluffle_peach;
		fluffles[1] = fluffle_blue;
		fluffles[2] = fluffle_red;
		
		// The banner's rectangle is replaced with Game.ad_rectangle, so both the hit test in
		// update and the drawing in present use the ad area.
		banner_ad = new Button( Game.XML_ASSETS.GetAsset("banner_ad"), Game.ASSETS.main_menu_non_trans.findRegion( "banner_ad" ) );
		banner_ad.x = Game.ad_rectangle.x;
		banner_ad.y = Game.ad_rectangle.y;
		banner_ad.width = Game.ad_rectangle.width;
		banner_ad.height = Game.ad_rectangle.height;
		// setup main menu buttons
		btn_play = new Button( Game.XML_ASSETS.GetAsset("btn_main_menu_play").Clone(), Game.ASSETS.main_menu_trans.findRegion( "btn_main_menu_up" ) );
		btn_settings = new Button( Game.XML_ASSETS.GetAsset("btn_main_menu_settings"), Game.ASSETS.main_menu_trans.findRegion( "btn_main_menu_up" ) );
		btn_lvl_editor = new Button( Game.XML_ASSETS.GetAsset("btn_main_menu_lvl_editor"), Game.ASSETS.main_menu_trans.findRegion( "btn_main_menu_up" ) );
		btn_facebook = new Button( Game.XML_ASSETS.GetAsset("btn_facebook"), Game.ASSETS.main_menu_trans.findRegion( "btn_facebook" ) );
		btn_twitter = new Button( Game.XML_ASSETS.GetAsset("btn_twitter"), Game.ASSETS.main_menu_trans.findRegion( "btn_twitter" ) );
		btn_wordpress = new Button( Game.XML_ASSETS.GetAsset("btn_wordpress"), Game.ASSETS.main_menu_trans.findRegion( "btn_wordpress" ) );
		
		// Custom Level Select
		btn_lvl_ed_new_map = new Button( Game.XML_ASSETS.GetAsset("btn_lvl_ed_new_map"), Game.ASSETS.main_menu_trans.findRegion( "btn_main_menu_up" ) );
		btn_lvl_ed_edit = new Button( Game.XML_ASSETS.GetAsset("btn_lvl_ed_edit"), Game.ASSETS.main_menu_trans.findRegion( "btn_main_menu_up" ) );
		btn_lvl_ed_delete = new Button( Game.XML_ASSETS.GetAsset("btn_lvl_ed_delete"), Game.ASSETS.main_menu_trans.findRegion( "btn_main_menu_up" ) );
		btn_lvl_ed_play = new Button( Game.XML_ASSETS.GetAsset("btn_lvl_ed_play"), Game.ASSETS.main_menu_trans.findRegion( "btn_main_menu_up" ) );
		
		// The region name for the list area is taken from its own asset and not written out in the
		// code.
		custom_lvl_sel_area = new Button( Game.XML_ASSETS.GetAsset("custom_lvl_sel_area"), Game.ASSETS.main_menu_trans.findRegion( Game.XML_ASSETS.GetAsset("custom_lvl_sel_area").image_region_name ) );
		LOG.d("custom_lvl_sel_area .asset .scale = " + custom_lvl_sel_area.asset.scale + ", text = " + custom_lvl_sel_area.asset.text);
		
		// setup settings buttons
		btn_sound = new Button( Game.XML_ASSETS.GetAsset("btn_settings_sound"), Game.ASSETS.main_menu_trans.findRegion( "btn_settings_up" ) );
		btn_music = new Button( Game.XML_ASSETS.GetAsset("btn_settings_music"), Game.ASSETS.main_menu_trans.findRegion( "btn_settings_up" ) );
		btn_about = new Button( Game.XML_ASSETS.GetAsset("btn_settings_about"), Game.ASSETS.main_menu_trans.findRegion( "btn_settings_up" ) );
		btn_reset = new Button( Game.XML_ASSETS.GetAsset("btn_settings_reset"), Game.ASSETS.main_menu_trans.findRegion( "btn_settings_up" ) );
		btn_sound_icon = new Sprite( Game.XML_ASSETS.GetAsset("btn_sound"), Game.ASSETS.main_menu_trans.findRegion("btn_sound") );
		btn_music_icon = new Sprite( Game.XML_ASSETS.GetAsset("btn_music"), Game.ASSETS.main_menu_trans.findRegion("btn_music") );
		btn_about_icon = new Sprite( Game.XML_ASSETS.GetAsset("btn_about"), Game.ASSETS.main_menu_trans.findRegion("btn_about") );
		btn_reset_icon = new Sprite( Game.XML_ASSETS.GetAsset("btn_reset"), Game.ASSETS.main_menu_trans.findRegion("btn_reset") );
		// The x and y of icon_cancel are offsets: DrawSettings adds them to the position of the
		// music or sound icon it crosses out.
		icon_cancel = new Sprite( Game.XML_ASSETS.GetAsset("icon_settings_cancel"), Game.ASSETS.main_menu_trans.findRegion("icon_settings_cancel") );

		// Setup shared back button
		btn_back = new Button( Game.XML_ASSETS.GetAsset("btn_back"), Game.ASSETS.main_menu_trans.findRegion( "btn_back" ) );
		
		// Setup confirmation buttons
		btn_yes = new Button( Game.XML_ASSETS.GetAsset("btn_yes"), Game.ASSETS.main_menu_trans.findRegion( "btn_settings_up" ) );
		btn_no = new Button( Game.XML_ASSETS.GetAsset("btn_no"), Game.ASSETS.main_menu_trans.findRegion( "btn_settings_up" ) );
		
		// Setup world select
		btn_world_coming_soon = new Button( Game.XML_ASSETS.GetAsset("btn_world_select_comingsoon"), Game.ASSETS.main_menu_trans.findRegion( "btn_world_select_comingsoon" ) );
		// Only world 1, the custom levels button and the coming-soon button exist, in that order
		// in btn_worlds.
		btn_world1 = new Button( Game.XML_ASSETS.GetAsset("btn_world_select_world1"), Game.ASSETS.main_menu_trans.findRegion( "btn_world_select_world" , 1));
		btn_world_custom = new Button( Game.XML_ASSETS.GetAsset("btn_world_select_custom_levels"), Game.ASSETS.main_menu_trans.findRegion( "btn_world_select_custom_levels" ));
		
		btn_worlds = new Button[3];
		btn_worlds[0] = btn_world1;
		btn_worlds[1] = btn_world_custom;
		btn_worlds[2] = btn_world_coming_soon;
		
		// Set the x positions of the world buttons
		for( int i = 1; i < btn_worlds.length; i++){
			// Only btn_worlds[0] keeps the x from its asset. Each later button goes 410*SCALE_X to
			// the right of the one before, so with SCALE_X 1 and world 1 at x=200, the others land
			// at 610 and 1020.
			btn_worlds[i].x = btn_worlds[i-1].x + 410 * Game.SCALE_X;
		}
		// Start with the first world centered and selected
		world_centered = 0;
		// The carousel opens with world 1 selected.
		world_selected = 0;
		
		
		// Setup level select
		bar_star_display = new Sprite( Game.XML_ASSETS.GetAsset("bar_star_display"), Game.ASSETS.main_menu_trans.findRegion("bar_star_display") );	
		// Now we will create level select buttons
		float levels_x = (Game.SCREEN_WIDTH/6);
		float levels_y = (Game.SCREEN_HEIGHT*3/4);
		float levels_width = (Game.SCREEN_WIDTH*3/4);
		float levels_height = (Game.SCREEN_HEIGHT*3/4);
		Rectangle levels_rect = new Rectangle(levels_x, levels_y, levels_width, levels_height);
		// Level List Setup: a grid of 6 columns and 5 rows
		int levels = 30;
		// 30/5 gives 6 columns and 30/6 gives 5 rows, which fills exactly the 30 slots of
		// btn_levels. If the level count changes, the column count times the row count must still
		// equal the array length.
		int num_x = levels / 5;
		int num_y = levels / 6;
		btn_levels = new Button[30];
		int total = 0;
		for( int y = 0; y < num_y; y++ ){
			for( int x = 0; x < num_x; x++ ){
				btn_levels[total] = new Button( Game.XML_ASSETS.GetAsset("btn_level_select_levelX"), Game.ASSETS.main_menu_trans.findRegion( "btn_level_select_levelX" ) );
				// Each button is shrunk to 0.9 of its asset size. Columns are 1.5 button widths
				// apart and rows 1.25 heights apart. With a 72-wide button, column 2 sits 216
				// units right of the grid's x. The buttons fill row by row, so index 6 (level 7)
				// starts the second row.
				btn_levels[total].width *= 0.9f;
				btn_levels[total].height *= 0.9f;
				btn_levels[total].x = levels_rect.x + ( x) * btn_levels[total].width * 1.5f;
				btn_levels[total].y = levels_rect.y - ( y) * btn_levels[total].height * 1.25f;
				
				total++;
			}
		}
		// Drawn in place of a level button when the level exists but is not yet unlocked.
		btn_level_select_level_locked_tex = Game.ASSETS.main_menu_trans.findRegion("btn_level_select_level_locked");
		
		star_collected = new Sprite( Game.XML_ASSETS.GetAsset("stars_collected"), Game.ASSETS.main_menu_trans.findRegion("stars_collected") );
		star_uncollected = new Sprite( Game.XML_ASSETS.GetAsset("stars_uncollected"), Game.ASSETS.main_menu_trans.findRegion("stars_uncollected") );

		// Nothing selected yet
		level_selected = -1;
		// level to start once the fade out has finished
		level_selected_after_fade = -1;
		// -1 means no custom level is selected, which hides the edit, delete and play buttons.
		custom_lvl_selected = -1;
		
		// setup custom levels map select
		// find how many lines we can have total
		if( custom_lvl_sel_area.asset.scale == 0){
			// A zero scale is only logged; construction continues with it.
			LOG.d("Error: font being set to zero!!!");
			LOG.d("Error: font being set to zero!!!");
		}
		// The list's scale must be applied before the cap height is measured, or the row count
		// would use whatever scale the font last had.
		Game.ASSETS.SetFontScale( custom_lvl_sel_area.asset.scale );
		// The row count is the area height divided by one line's cap height, rounded down. For
		// example, 300/28 gives 10 rows.
		int num_custom_lines = (int) (custom_lvl_sel_area.height / Game.ASSETS.font44.getCapHeight());
		btns_custom_lvl = new Button[num_custom_lines];
		
		// Row i covers from top-(i+1)*cap up to top-i*cap. With y=100, height=300 and cap=30, row
		// 0 spans y 370 to 400, directly under the top edge.
		for( int i = 0; i < num_custom_lines; i++){
			// one line per button, from the top of the area downwards
			btns_custom_lvl[i] = new Button(custom_lvl_sel_area.x, custom_lvl_sel_area.y + custom_lvl_sel_area.height - ((i+1) * Game.ASSETS.font44.getCapHeight()), custom_lvl_sel_area.width, Game.ASSETS.font44.getCapHeight());
		}
		// custom levels scroll bar
		Asset scroll_bar_asset;
		TextureAtlas.AtlasRegion scroll_bar_region;
		
		// The track comes from the opaque atlas and the slider button from the transparent one.
		scroll_bar_asset = Game.XML_ASSETS.GetAsset("mm_scroll_bar_v");
		scroll_bar_region = Game.ASSETS.main_menu_non_trans.findRegion("mm_scroll_bar_v");
		
		scroll_bg = new Sprite(scroll_bar_asset, scroll_bar_region);
		
		Asset scroll_btn_asset;
		TextureAtlas.AtlasRegion scroll_btn_region;
		
		scroll_btn_asset = Game.XML_ASSETS.GetAsset("slider_btn_v");
		scroll_btn_region = Game.ASSETS.main_menu_trans.findRegion("slider_btn_v");
		
		scroll_btn_v = new Sprite(scroll_btn_asset, scroll_btn_region);
		// The width terms cancel, so this puts the button at the track's left edge.
		scroll_btn_v.x = scroll_bg.x+scroll_bg.width - scroll_bg.width;

		// here we set values for the scroll bar
		scroll_custom_lvls = new ScrollBar(scroll_bg.x, scroll_bg.y, scroll_bg.width, scroll_bg.height, ScrollBar.VERTICAL, scroll_btn_v.getRect(), scroll_btn_v.height/4  );
		scroll_custom_lvls.SetButtonPercentage(1);
		first_frame_down = true;
		
		// Index of the first custom level shown in the list
		scroll_amt_cus_lvl = 0;
		
		// set reset / quit / delete text 
		txt_reset = Game.XML_ASSETS.GetAsset("txt_reset");
		// The quit and delete texts are used the same way as txt_reset, by their matching dialogs.
		txt_quit = Game.XML_ASSETS.GetAsset("txt_quit");
		txt_delete = Game.XML_ASSETS.GetAsset("txt_delete");
		
        // Set to false here; nothing in this screen sets it to true.
        loading_finished = false;
        
        // register tween anims
        Tween.registerAccessor(Sprite.class, new Tweenable());
        
        // Create tween manager to move worlds on screen
        tween_manager = new TweenManager();
        
        // For dragging world select across the screen
        screen_down_pos_x = 0;
        
        // Catch the Android back key
        Gdx.input.setCatchBackKey(true);
	}

	////// UPDATE //////
	@Override
	public void update(float deltaTime) {
		// nothing can run until the atlases are loaded
		if( atlases_loaded[0] != null ){
			// While a fade-out runs, no input is handled. Once the fade no longer needs updating,
			// the recorded state takes over, and a fade-in from alpha 1 to 0 starts if it was
			// requested. The dialog fade-outs pass false and stop at 0.8 alpha, so the screen
			// under the dialog stays dimmed.
			if ( fading_out ){
				if ( !fade_needed ){
					state = fade_new_state;
					if ( fade_in_after )
						FadeIn( 0,0,0,1,0, fade_speed, state );
					fading_out = false;
				}
			}else{
					// The banner is tested before the state dispatch and in every state. A touch
					// on it still goes on to the current state's handler in the same frame.
					if( Game.show_ads ){
			        if (Gdx.input.justTouched()){
				          guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
				          Vector2 touchPointScreen = new Vector2 (touchPoint.x, touchPoint.y);
				          if( banner_ad.CheckIntersectPoint(touchPointScreen) ){
				        	  // Track how many people click the ad on the menu
				        	  LOG.d("Banner clicked");
				        	  Game.ainterface.TrackPageView("Banner");
				        	  Game.ainterface.OpenLink("http://www.studio.example");
				          }
			        }
					}
				// Custom level select and the level editor share one update method; only
				// DrawLevelEditor tells them apart, by the background it draws. A state outside
				// this chain gets no input handling.
				if( state == MAIN_MENU ){
					UpdateMainMenu( deltaTime );
				}else if( state == SETTINGS ){
					UpdateSettings( deltaTime );
				}else if( state == ABOUT ){
					UpdateAbout( deltaTime );
				}else if( state == QUIT_CONF ){
					UpdateQuit( deltaTime );
				}else if( state == RESET_CONF ){
					UpdateReset( deltaTime );
				}else if( state == WORLD_SELECT ){
					UpdateWorldSelect( deltaTime );
				}else if( state == LEVEL_SELECT ){
					UpdateLevelSelect( deltaTime );
				}else if( state == LEVEL_SELECT_CUSTOM ){
					UpdateLevelEditor( deltaTime );
				}else if( state == LEVEL_EDITOR ){
					UpdateLevelEditor( deltaTime );
				}else if( state == DELETE_CONF ){
					UpdateDeleteConf( deltaTime );
				}
			}
			// Ends a fade-in by taking the new state. Dialogs are dismissed this way: FadeIn from
			// 0.8 to 0 takes them back to the screen underneath.
			if( fading_in && !fade_needed ){
				fading_in = false;
				state = fade_new_state;
			}
		}
	}
	/**
	 * Runs the scenery animation every frame, then handles the back key and button presses for the
	 * main menu.
	 */
	public void UpdateMainMenu( float deltaTime ){
		UpdateMainMenuAnimations( deltaTime );
		
		if( Gdx.input.isKeyPressed(Keys.BACK) == true){
			// isKeyPressed stays true while the key is held, so FadeOut is called each frame until
			// the fade-out stops dispatch. The quit dialog darkens the menu to 0.8 alpha and is
			// not followed by a fade-in, so the menu stays visible under it.
			FadeOut( 0,0,0,0,0.8f, fade_speed, QUIT_CONF, false );
		}
		
		// Only the first button in this chain that contains the touch is marked down.
		if ( Gdx.input.justTouched() ){
			guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
			LOG.d("updating main menu, touchpoint : " + touchPoint.x + ", " + touchPoint.y);
			Vector2 touchPointScreen = new Vector2 (touchPoint.x, touchPoint.y);
			if(btn_play.CheckIntersectPoint( touchPointScreen)){
				btn_play.down = true;
			}else if(btn_settings.CheckIntersectPoint( touchPointScreen)){
				btn_settings.down = true;
			}else if(btn_lvl_editor.CheckIntersectPoint( touchPointScreen)){
				btn_lvl_editor.down = true;
			}else if(btn_facebook.CheckIntersectPoint( touchPointScreen)){
				btn_facebook.down = true;
			}else if(btn_twitter.CheckIntersectPoint( touchPointScreen)){
				btn_twitter.down = true;
			}else if(btn_wordpress.CheckIntersectPoint( touchPointScreen)){
				btn_wordpress.down = true;
			}
		}else if( !Gdx.input.isTouched() ){
			// check button releases
			guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
			// Runs on every frame without a touch. A button acts only if the finger is lifted over
			// the same button that was pressed, so sliding off a button cancels it.
			Vector2 touchPointScreen = new Vector2 (touchPoint.x, touchPoint.y);
			
			// Because this is an else-if chain, at most one action runs per release.
			if(btn_play.down){
				if(btn_play.CheckIntersectPoint( touchPointScreen)){
					Game.ainterface.TrackPageView("Play");
					FadeOut(0,0,0,0, 1, fade_speed, WORLD_SELECT, true);
				}
			}else if(btn_settings.down){
				if(btn_settings.CheckIntersectPoint( touchPointScreen)){
					Game.ainterface.TrackPageView("Settings");
					FadeOut( 0,0,0,0,1, fade_speed, SETTINGS, true );
				}
			}else if( btn_lvl_editor.down ){
				if(btn_lvl_editor.CheckIntersectPoint( touchPointScreen)){
					// Ads are stopped when the level editor opens; UpdateLevelEditor starts them
					// again when it leaves through back.
					Game.ainterface.StopAd();
					Game.ainterface.TrackPageView("LevelEditor");
					FadeOut(0,0,0,0,1, fade_speed, LEVEL_EDITOR, true);
				}
			}else if( btn_facebook.down ){
				if(btn_facebook.CheckIntersectPoint( touchPointScreen)){
					Game.ainterface.TrackPageView("Facebook");
					Game.ainterface.OpenLink( "http://www.facebook.com/pages/ExampleStudio/000000000000000" );
				}
			}else if( btn_twitter.down ){
				if(btn_twitter.CheckIntersectPoint( touchPointScreen)){
					Game.ainterface.TrackPageView("Twitter");
					Game.ainterface.OpenLink( "http://twitter.com/#!/ExampleStudio" );
				}
			}else if( btn_wordpress.down ){
				if(btn_wordpress.CheckIntersectPoint( touchPointScreen)){
					Game.ainterface.TrackPageView("Website");
					Game.ainterface.OpenLink( "http://www.studio.example" );
				}
			}
			
			// Release all buttons
			btn_play.down = false;
			// Every flag is cleared even when no action ran, so a press never carries over to the
			// next touch.
			btn_settings.down = false;
			btn_lvl_editor.down = false;
			btn_facebook.down = false;
			btn_twitter.down = false;
			btn_wordpress.down = false;
		}
	}
	/**
	 * Handles the settings screen: sound and music toggles, about, reset, and back to the main
	 * menu.
	 */
	public void UpdateSettings( float deltaTime ){
		if( Gdx.input.isKeyPressed(Keys.BACK) == true){
			// Leaving through the back key does not call SaveSavedGameData; only the on-screen
			// back button saves the settings.
			FadeOut( 0,0,0,0,1,fade_speed,MAIN_MENU, true);
		}
		if ( Gdx.input.justTouched() ){
			guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
			Vector2 touchPointScreen = new Vector2 (touchPoint.x, touchPoint.y);

			if( btn_sound.CheckIntersectPoint( touchPointScreen) ){
				btn_sound.down = true;
			}else if( btn_music.CheckIntersectPoint( touchPointScreen)){
				btn_music.down = true;
			}else if( btn_back.CheckIntersectPoint( touchPointScreen) ){
				btn_back.down = true;
			}else if( btn_about.CheckIntersectPoint( touchPointScreen) ){
				btn_about.down = true;
			}else if( btn_reset.CheckIntersectPoint( touchPointScreen) ){
				btn_reset.down = true;
			}
		}else if( !Gdx.input.isTouched() ){
			// check button releases
			guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
			Vector2 touchPointScreen = new Vector2 (touchPoint.x, touchPoint.y);
			
			if( btn_sound.down ){
				if( btn_sound.CheckIntersectPoint( touchPointScreen) ){
					ToggleSound();
					// The page name uses the new value, for example "Sound_false" after sound has
					// been turned off.
					Game.ainterface.TrackPageView("Sound_" + Game.SAVED_GAME_DATA.sound);
				}
			}else if( btn_music.down ){
				if(btn_music.CheckIntersectPoint( touchPointScreen)){
					ToggleMusic();
					Game.ainterface.TrackPageView("Music_" + Game.SAVED_GAME_DATA.music);
				}
			}else if( btn_back.down ){
				if( btn_back.CheckIntersectPoint( touchPointScreen) ){
					FadeOut( 0,0,0,0,1,fade_speed,MAIN_MENU, true );
					// save the new sound & music settings
					Game.SAVED_GAME_DATA.SaveSavedGameData();
				}
			}else if( btn_about.down ){
				if( btn_about.CheckIntersectPoint( touchPointScreen) ){
					Game.ainterface.TrackPageView("About");
					FadeOut( 0,0,0,0,1,fade_speed,ABOUT, true );
				}
			}else if( btn_reset.down ){
				if( btn_reset.CheckIntersectPoint( touchPointScreen) ){
					Game.ainterface.TrackPageView("ResetGame");
					// Opens the reset dialog over the settings screen at 0.8 alpha, with no
					// fade-in.
					FadeOut( 0,0,0,0,0.8f,fade_speed,RESET_CONF, false );
				}
			}
			// Release all buttons
			btn_music.down = false;
			btn_sound.down = false;
			btn_back.down = false;
			btn_about.down = false;
			btn_reset.down = false;
		}
	}
	
	/**
	 * Handles the about screen, where the only ways out are the back key and the back button, both
	 * returning to settings.
	 */
	public void UpdateAbout( float deltaTime ){
		if( Gdx.input.isKeyPressed(Keys.BACK) == true){
			FadeOut( 0,0,0,0,1,fade_speed,SETTINGS, true );
		}
		if ( Gdx.input.justTouched() ){
			guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
			Vector2 touchPointScreen = new Vector2 (touchPoint.x, touchPoint.y);
			if( btn_back.CheckIntersectPoint( touchPointScreen) )
				btn_back.down = true;
		}else if( !Gdx.input.isTouched() ){
			// check button releases
			guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
			Vector2 touchPointScreen = new Vector2 (touchPoint.x, touchPoint.y);
			if( btn_back.down ){
				if( btn_back.CheckIntersectPoint( touchPointScreen) ){
					FadeOut( 0,0,0,0,1,fade_speed,SETTINGS, true );
				}
			}
			btn_back.down = false;
		}
	}
	
	/**
	 * Handles the quit dialog. These release checks are separate ifs, so each down flag is tested
	 * on its own.
	 */
	public void UpdateQuit( float deltaTime ){
		if( Gdx.input.isKeyJustPressed(Keys.BACK) == true){
			// On the quit dialog a new press of the back key exits immediately, without the yes
			// button; the press that opened the dialog does not count.
			Gdx.app.exit();
		}
		if ( Gdx.input.justTouched() ){
			guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
			Vector2 touchPointScreen = new Vector2 (touchPoint.x, touchPoint.y);
			if( btn_back.CheckIntersectPoint( touchPointScreen) )
				btn_back.down = true;
			else if( btn_no.CheckIntersectPoint( touchPointScreen) ){
				btn_no.down = true;
			}
			else if( btn_yes.CheckIntersectPoint( touchPointScreen) ){
				btn_yes.down = true;
			}
		}else if( !Gdx.input.isTouched() ){
			// check button releases
			guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
			Vector2 touchPointScreen = new Vector2 (touchPoint.x, touchPoint.y);
			if( btn_back.down ){
				if( btn_back.CheckIntersectPoint( touchPointScreen) ){
					// FadeIn is used and not FadeOut because the main menu is already drawn under
					// the dimming: fading from 0.8 to 0 uncovers it, and update sets MAIN_MENU
					// when the fade ends.
					FadeIn( 0,0,0,0.8f,0.0f, fade_speed, MAIN_MENU );
				}
			}
			if( btn_yes.down ){
				if( btn_yes.CheckIntersectPoint( touchPointScreen) ){
					// quit the game
					Gdx.app.exit();
				}
			}
			if( btn_no.down ){
				if( btn_no.CheckIntersectPoint( touchPointScreen) ){
					// return to main menu
					FadeIn( 0,0,0,0.8f,0.0f, fade_speed, MAIN_MENU );
				}
			}
			btn_back.down = false;
			btn_no.down = false;
			btn_yes.down = false;
		}
	}
	
	/**
	 * Handles the reset dialog. The back key, the back button and no all fade back to settings
	 * without changing any data.
	 */
	public void UpdateReset( float deltaTime ){
		if( Gdx.input.isKeyPressed(Keys.BACK) == true){
			FadeIn( 0,0,0,0.8f,0.0f, fade_speed, SETTINGS );
		}
		if ( Gdx.input.justTouched() ){
			guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
			Vector2 touchPointScreen = new Vector2 (touchPoint.x, touchPoint.y);
			if( btn_back.CheckIntersectPoint( touchPointScreen) )
				btn_back.down = true;
			else if( btn_no.CheckIntersectPoint( touchPointScreen) ){
				btn_no.down = true;
			}
			else if( btn_yes.CheckIntersectPoint( touchPointScreen) ){
				btn_yes.down = true;
			}
		}else if( !Gdx.input.isTouched() ){
			// check button releases
			guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
			Vector2 touchPointScreen = new Vector2 (touchPoint.x, touchPoint.y);
			if( btn_back.down ){
				if( btn_back.CheckIntersectPoint( touchPointScreen) ){
					FadeIn( 0,0,0,0.8f,0.0f, fade_speed, SETTINGS );
				}
			}
			if( btn_yes.down ){
				if( btn_yes.CheckIntersectPoint( touchPointScreen) ){
					// reset data
					Game.SAVED_GAME_DATA.ResetGame();
					FadeIn( 0,0,0,0.8f,0.0f, fade_speed, SETTINGS );
				}
			}
			if( btn_no.down ){
				if( btn_no.CheckIntersectPoint( touchPointScreen) ){
					// return to settings screen
					FadeIn( 0,0,0,0.8f,0.0f, fade_speed, SETTINGS );
				}
			}
			btn_back.down = false;
			btn_no.down = false;
			btn_yes.down = false;
		}
	}
	/**
	 * Handles both the custom level select and the level editor. Back restarts ads, new map opens
	 * an empty editor, and edit, play and delete act on the selected custom level.
	 */
	public void UpdateLevelEditor( float deltaTime ){
		if( Gdx.input.isKeyPressed(Keys.BACK) == true){
			Game.ainterface.StartAd();
			FadeOut( 0,0,0,0,1,fade_speed,MAIN_MENU, true );
		}
		if ( Gdx.input.justTouched() ){
			guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
			Vector2 touchPointScreen = new Vector2 (touchPoint.x, touchPoint.y);
			if( btn_back.CheckIntersectPoint( touchPointScreen) ){
				btn_back.down = true;
			}else if( btn_lvl_ed_new_map.CheckIntersectPoint( touchPointScreen) ){
				btn_lvl_ed_new_map.down = true;
			}else if( btn_lvl_ed_edit.CheckIntersectPoint( touchPointScreen) ){
				// Edit, play and delete only take a press while the selection points at an
				// existing custom level.
				if( (custom_lvl_selected != -1) && (custom_lvl_selected < Game.CustomLevels.length) ){
				btn_lvl_ed_edit.down = true;
				}
			}else if( btn_lvl_ed_play.CheckIntersectPoint( touchPointScreen) ){
				if( (custom_lvl_selected != -1) && (custom_lvl_selected < Game.CustomLevels.length) ){
				btn_lvl_ed_play.down = true;
				}
			}else if( btn_lvl_ed_delete.CheckIntersectPoint( touchPointScreen) ){
				if( (custom_lvl_selected != -1) && (custom_lvl_selected < Game.CustomLevels.length) ){
				btn_lvl_ed_delete.down = true;
				}
			}else{ // otherwise check if a custom level line was touched
				LOG.d("about to check, length : " + btns_custom_lvl.length);
				for( int i = 0; i < btns_custom_lvl.length; i++ ){
					if( btns_custom_lvl[i].CheckIntersectPoint( touchPointScreen ) ){
						// A row maps to a level by adding the scroll offset: with scroll 3, a
						// touch on row 2 selects level 5. A row past the end of the list still
						// sets the selection, but the guard above then keeps edit, play and delete
						// from being pressed.
						custom_lvl_selected = scroll_amt_cus_lvl + i;
					}
				}
			}
		}else if( !Gdx.input.isTouched() ){
			// check button releases
			guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
			// Release handling works as on the other screens; the scroll bar's drag state is also
			// cleared here.
			Vector2 touchPointScreen = new Vector2 (touchPoint.x, touchPoint.y);
			if( btn_back.down ){
				if( btn_back.CheckIntersectPoint( touchPointScreen) ){
					Game.ainterface.StartAd();
					FadeOut( 0,0,0,0,1, fade_speed, MAIN_MENU, true);
				}
			}
			else if( btn_lvl_ed_new_map.down ){
				if( btn_lvl_ed_new_map.CheckIntersectPoint( touchPointScreen) ){
					Game.ainterface.TrackPageView("New_Map");
					// SINGLE_SCREEN with index 0 opens the editor without loading an existing
					// level.
					game.ChangeToLevelEditor(LevelEditor.SINGLE_SCREEN, 0);
				}
			}else if( btn_lvl_ed_play.down ){
				if( btn_lvl_ed_play.CheckIntersectPoint( touchPointScreen) ){
					if( custom_lvl_selected != -1 ){
						Game.ainterface.TrackPageView("CLevel_" + custom_lvl_selected);
						Game.ainterface.TrackPageView("CLevel");
					// world_selected is passed as it stands, so it is whatever the world select
					// screen last left there.
					game.ChangeToGame(world_selected,custom_lvl_selected,1);
					}
				}
			}else if( btn_lvl_ed_edit.down ){
				if( btn_lvl_ed_edit.CheckIntersectPoint( touchPointScreen) ){
					Game.ainterface.TrackPageView("Edit_Map");
					game.ChangeToLevelEditor(LevelEditor.LOAD_LEVEL, custom_lvl_selected);
				}
			}else if( btn_lvl_ed_delete.down ){
				if( btn_lvl_ed_delete.CheckIntersectPoint( touchPointScreen) ){
					Game.ainterface.TrackPageView("Delete_Map");
					// Opens the delete dialog over this screen at 0.8 alpha; the level is only
					// removed when yes is released.
					FadeOut( 0,0,0,0, 0.8f , fade_speed, DELETE_CONF, false );
				}
			}
			// Release all buttons
			btn_back.down = false;
			btn_lvl_ed_new_map.down = false;
			btn_lvl_ed_edit.down = false;
			btn_lvl_ed_play.down = false;
			btn_lvl_ed_delete.down = false;
			// Custom Level Scroll Bar
			scroll_custom_lvls.dragging = false;
			// The next press is treated as a new drag by the scroll bar.
			first_frame_down = true;
		}else{
			// Scroll the custom scroll bar
			guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));

			// While the touch is held, the scroll bar follows it, and its percentage maps to the
			// first visible level: (count - rows) * (1 - percentage). With 25 levels, 10 rows and
			// a percentage of 0.4, that is 15 * 0.6 = 9, so the list shows levels 9 to 18.
			scroll_custom_lvls.Update(touchPoint, first_frame_down);
			scroll_amt_cus_lvl = (int) ( (Game.CustomLevels.length - btns_custom_lvl.length)*(1-scroll_custom_lvls.GetButtonPercentage()) );
			// When there are fewer levels than rows, the formula goes negative and is clamped to
			// 0.
			if( scroll_amt_cus_lvl < 0){
				scroll_amt_cus_lvl = 0;
			}else if( scroll_amt_cus_lvl > Game.CustomLevels.length ){
				scroll_amt_cus_lvl = Game.CustomLevels.length-1;
			}
			// Only the first held frame is passed to Update as a new press.
			first_frame_down = false;
		}
	}
	/**
	 * Handles the delete dialog. On yes it deletes the level's file, removes the level from
	 * Game.CustomLevels and fades back to the level editor.
	 */
	public void UpdateDeleteConf( float deltaTime ){
		if( Gdx.input.isKeyPressed(Keys.BACK) == true){
			FadeIn( 0,0,0,0.8f,0.0f, fade_speed, LEVEL_EDITOR );
		}
		if ( Gdx.input.justTouched() ){
			guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
			Vector2 touchPointScreen = new Vector2 (touchPoint.x, touchPoint.y);
			if( btn_yes.CheckIntersectPoint( touchPointScreen) )
				btn_yes.down = true;
			else if( btn_no.CheckIntersectPoint( touchPointScreen) ){
				btn_no.down = true;
			}
		}else if( !Gdx.input.isTouched() ){
			// check button releases
			guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
			Vector2 touchPointScreen = new Vector2 (touchPoint.x, touchPoint.y);

			// The dialog stays drawn while its dismiss fade runs, but yes is not taken again then.
			if( btn_yes.down && !fading_in ){
				if( btn_yes.CheckIntersectPoint( touchPointScreen) ){
					// delete level file
					
					int file_level_num = Game.CustomLevels[custom_lvl_selected].file_level_num;
				
						// file numbers are zero-padded to three digits
						String extra_zeros = "";
						// File numbers are padded to three digits: 7 becomes "level007.xml", 42
						// becomes "level042.xml" and 123 stays as is. The path is relative to
						// external storage.
						if( file_level_num < 10 ){
							extra_zeros = "00";
						}else if( file_level_num < 100 ){
							extra_zeros = "0";
						}
						
						// file_level_num is the file's own number and can differ from the level's
						// position in the list.
						String file = "gardevio/fluffles/level" + extra_zeros + file_level_num + ".xml";
						
						// The results of delete and exists are only logged; the level is removed
						// from the list whether or not the file was deleted.
						FileHandle file_handle = Gdx.files.external( file );
						LOG.d("deleting level: " + file + ", with result: " + file_handle.delete() +
								"does it at least exist?: " + file_handle.exists());
					
					// remove from array
					LevelNew[] CustomLevels = new LevelNew[Game.CustomLevels.length-1];
					
					// Copies every level except the selected one into an array one shorter,
					// keeping their order. For example, with 4 levels and index 1 selected, the
					// new array holds the old entries 0, 2 and 3.
					int index = 0;
					for( int i = 0; i < Game.CustomLevels.length; i++ ){
						if( i != custom_lvl_selected ){
							CustomLevels[index] = Game.CustomLevels[i];
							index++;
						}else{
							// The removed entry is also cleared in the old array before that array
							// is replaced.
							Game.CustomLevels[i] = null;
						}
					}
					Game.CustomLevels = CustomLevels;
					FadeIn( 0,0,0,0.8f,0.0f, fade_speed, LEVEL_EDITOR );
					// Clearing the selection hides edit, delete and play on the editor screen.
					custom_lvl_selected = -1;
				}
			}
			if( btn_no.down ){
				if( btn_no.CheckIntersectPoint( touchPointScreen) ){
					// return to level editor screen
					FadeIn( 0,0,0,0.8f,0.0f, fade_speed, LEVEL_EDITOR );
				}
			}
			// Both flags are cleared on every release frame, whatever was pressed.
			btn_yes.down = false;
			btn_no.down = false;
		}
	}
	// x position where the current drag on the world select screen started, 0 when not dragging
	float screen_down_pos_x;
	/**
	 * Handles the world carousel. While tweens are running, they are advanced and all input, the
	 * back key included, waits for them to finish.
	 */
	public void UpdateWorldSelect( float deltaTime ){
		
		if( tween_manager.size() != 0 ){
			// While there are animations to update, update them
			tween_manager.update(deltaTime);
		}else{
			if( Gdx.input.isKeyPressed(Keys.BACK) == true){
				FadeOut(0,0,0,0,1,fade_speed,MAIN_MENU, true );
			}
			// On touch down, the first world button under the finger is marked and the touch
			// position is saved so the release can tell a tap from a drag.
			if ( Gdx.input.justTouched() ){
					guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
					Vector2 touchPointScreen = new Vector2 (touchPoint.x, touchPoint.y);
					if( btn_back.CheckIntersectPoint( touchPointScreen) ){
						btn_back.down = true;
					}else{
						for( int i = 0; i < btn_worlds.length; i++){
							if( btn_worlds[i].CheckIntersectPoint( touchPointScreen) ){
							    	btn_worlds[i].down = true;
							    	button_down_pos = new Vector2(touchPoint.x, touchPoint.y); // used to tell a tap from a drag
								break;
							}
						}
					}
			}else if( !Gdx.input.isTouched() ){
				// check button releases
				guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
				Vector2 touchPointScreen = new Vector2 (touchPoint.x, touchPoint.y);
				// On release, the back button comes first; otherwise the first world button that
				// is down is checked for a tap.
				if( btn_back.down ){
					if( btn_back.CheckIntersectPoint( touchPointScreen) ){
						FadeOut(0,0,0,0,1, fade_speed, MAIN_MENU, true);
					}
				}else{
				// Checking if the world was clicked
					for( int i = 0; i < btn_worlds.length; i++){
						// If the button was clicked
						if( btn_worlds[i].down ){
							if( btn_worlds[i].CheckIntersectPoint( touchPointScreen) ){
								// treat it as a tap if it moved less than half a world button's width
								LOG.d("Difference from up to down state pos x = " + (button_down_pos.x - touchPointScreen.x));
								// Squaring the x movement avoids taking an absolute value: the
								// touch counts as a tap while it moved less than half the width of
								// btn_worlds[1]. With a width of 300, that means less than 150
								// units.
								float difference = (button_down_pos.x - touchPointScreen.x) * (button_down_pos.x - touchPointScreen.x);
								
								if( difference < (btn_worlds[1].width*btn_worlds[1].width/4)){
							    	LOG.d("world_selected was: " + world_selected + ", now will be" +i );
							    	// tapping the selected world enters it
							    	if( world_selected == i ){
							    		LOG.d("Entering world " + world_selected );
							    		if( i == WORLD_CUSTOM ){
							    			Game.ainterface.StopAd();
											Game.ainterface.TrackPageView("World_Custom");
											FadeOut(0,0,0,0, 1 , fade_speed, LEVEL_SELECT_CUSTOM, true);
							    		}else if( i != WORLD_MORE ){
							    			// and this isn't the coming soon button
											Game.ainterface.StopAd();
											Game.ainterface.TrackPageView("World_" + i);
											FadeOut(0,0,0,0, 1 , fade_speed, LEVEL_SELECT, true);
										}
							    	}else{
							        	// Change world_selected
							    		world_selected = i;
							    		
							    		// Tween all worlds so the selected one is centered
							    		float x_diff = (Game.SCREEN_WIDTH/2 - btn_worlds[i].width/2) - btn_worlds[i].x;
							    		for( int l = 0; l < btn_worlds.length; l++){
											// All buttons get the same offset, which keeps the
											// 410*SCALE_X spacing between them.
											Tween tween = Tween.to(btn_worlds[l], Tweenable.POSITION_X, 0.5f)
										    .target(btn_worlds[l].x + x_diff)
										    .delay(0f)
										    .ease(Linear.INOUT);
										tween_manager.add( tween.start() );
							    		}
							    	}
								}
							}
				        	// Only the first button that is down is handled, and the loop stops
				        	// there.
				        	btn_worlds[i].down = false;
				        	break;
						}
					}
				}
				// kill dragging/clicking state
				btn_back.down = false;
				btn_worlds[1].down = false;
				
				// Drag world select if needed
				if( screen_down_pos_x != 0 ){
					float scrolled_dist = touchPoint.x - screen_down_pos_x;
					
					// A drag longer than half a button width is a swipe. A swipe to the left
					// (negative distance) selects the next world and a swipe to the right selects
					// the previous one, never going past either end.
					if( scrolled_dist*scrolled_dist > (btn_worlds[1].width*btn_worlds[1].width/4) ){
						if( scrolled_dist < 0 ){
							if( world_selected+1 < btn_worlds.length ){
								world_selected += 1;
							}
						}else{
							if( world_selected-1 > -1 ){
								world_selected -= 1;
							}
						}
						
						// Apply the drag offset, then tween the selected world to the center
						int l;
						// The drag offset is first added to the real x positions, because
						// DrawWorldSelect has been drawing the buttons at x plus that offset. The
						// tween then starts where the player last saw them instead of jumping
						// back.
						for( l = 0; l < btn_worlds.length; l++){
							btn_worlds[l].x += scrolled_dist;
						}
						float x_diff = (Game.SCREEN_WIDTH/2 - btn_worlds[world_selected].width/2) - btn_worlds[world_selected].x;
					    for( l = 0; l < btn_worlds.length; l++){
							Tween tween = Tween.to(btn_worlds[l], Tweenable.POSITION_X, 0.25f)
						    .target(btn_worlds[l].x + x_diff)
						    .delay(0f)
						    .ease(Linear.INOUT);
							tween_manager.add( tween.start() );
						}
					}else{
						// tween back to it's original location
						if( tween_manager.size() == 0 ){
							LOG.d("moving worlds back to original location");
							for( int l = 0; l < btn_worlds.length; l++){
								Tween tween = Tween.to(btn_worlds[l], Tweenable.POSITION_X, 0.25f)
							    .target(btn_worlds[l].x)
							    .delay(0f)
							    .ease(Linear.INOUT);
								btn_worlds[l].x = btn_worlds[l].x + scrolled_dist;
								tween_manager.add( tween.start() );
							}
					    }
					}
					
					// 0 is the value that means no drag is in progress.
					screen_down_pos_x = 0;
				}
			}else{
				// starts the movement of the world
				guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
				
				// While the touch is held, the start x is recorded only on the first frame; from
				// then on, DrawWorldSelect measures the drag from it.
				if( screen_down_pos_x == 0 ){
					screen_down_pos_x = touchPoint.x;
				}
				LOG.d("touchpoint.x diff = " + (touchPoint.x - screen_down_pos_x));
			}
		}
	}
	/**
	 * Where the current touch on a world button began; set on touch down and read on release.
	 */
	Vector2 button_down_pos;
	Vector2 button_difference_pos;
	// Moves the spaceship and scrolls the hill and grass
	public void UpdateMainMenuAnimations(float deltaTime){
		// update spaceship
		spaceship.x += 100 * deltaTime * Game.SCALE_X;
		if( spaceship.x > Game.SCREEN_WIDTH ){
			spaceship.x = -spaceship.width;
		}
		// update grass & hills
		hill.x -= deltaTime * 200 * Game.SCALE_X * hill.scroll_speed;
		if( hill.x + hill.width < 0 ){
			hill.x = hill.width;
		}
		
		// The grass wraps the same way as the hill, but moves faster.
		grass.x -= deltaTime * 200 * Game.SCALE_X * grass.scroll_speed;
		if( grass.x + grass.width < 0 ){
			grass.x = grass.width;
		}
	}
	/**
	 * Handles the level grid: back returns to world select, and a tap on an unlocked, existing
	 * level fades to black and then starts it.
	 */
	public void UpdateLevelSelect( float deltaTime ) {
		if( Gdx.input.isKeyPressed(Keys.BACK) == true){
			Game.ainterface.StartAd();
			FadeOut(0,0,0,0, 1, fade_speed, WORLD_SELECT, true);
		}
		if ( Gdx.input.justTouched() ){
				guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
				Vector2 touchPointScreen = new Vector2 (touchPoint.x, touchPoint.y);
				if( btn_back.CheckIntersectPoint( touchPointScreen) ){
					btn_back.down = true;
				}else{
					// Only unlocked levels, with an index up to last_level_unlocked for this
					// world, can be pressed. If the last unlocked is 4, only indices 0 to 4
					// respond.
					for( int i = 0; i < btn_levels.length ; i++){
						if( i < Game.SAVED_GAME_DATA.last_level_unlocked[world_selected]+1){
							if( btn_levels[i].CheckIntersectPoint( touchPointScreen) ){
						    	level_selected = i;
						    	LOG.d("level selected="+level_selected);
						    	break;
							}
						}
					}
				}
		}else if( !Gdx.input.isTouched() ){
			// check button releases
			guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
			Vector2 touchPointScreen = new Vector2 (touchPoint.x, touchPoint.y);
			if( btn_back.down ){
				if( btn_back.CheckIntersectPoint( touchPointScreen) ){
					Game.ainterface.StartAd();
					FadeOut(0,0,0,0, 1, fade_speed, WORLD_SELECT, true);
				}
			}else{
				if( level_selected != -1 ){
					// The level starts only if the touch is lifted over the button that was
					// pressed.
					if( btn_levels[level_selected].CheckIntersectPoint(touchPointScreen) ){
						// only levels that exist in this world can be started
						if( level_selected < Game.Worlds[world_selected].Levels.length  ){
							Game.ainterface.TrackPageView("Level_" + level_selected);
					     
					        // fade out first, the game is started once the fade is done
							FadeOut(0,0,0,0, 1, fade_speed, LEVEL_SELECT, false); //black
					        level_selected_after_fade = level_selected;
						}
				        LOG.d("changing level to: " + level_selected);
					}
				}
			}
			// This check only runs on frames with no touch after the fade-out has finished. The
			// game switches once the fade colour has reached its final alpha.
			if( level_selected_after_fade != -1 ){
				if( fade_color.a == final_alpha){
					LOG.d("CHANGING TO GAME!");
					game.ChangeToGame(world_selected, level_selected_after_fade, 0);
					level_selected_after_fade = -1;
				}
			}
	        // The pressed level is forgotten on every release frame, so the next touch has to
	        // press a button again.
	        level_selected = -1;
			// Release the back button
			btn_back.down = false;
		}
	}

	/**
	 * Draws the current state only once the atlases are loaded. The ad banner is drawn last,
	 * outside that check, so it stays on top of the fade and the dialogs.
	 */
	@Override public void present(float deltaTime){
		if( atlases_loaded[0] != null ){
			guiCam.update();
			batcher.setProjectionMatrix(guiCam.combined);
			
			// The whole buffer is cleared to transparent black before each frame.
			Gdx.gl.glClearColor(0,0,0,0);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT);
			
			// Full screens are drawn here. The dialog states are not in this chain and are drawn
			// below.
			if( state == MAIN_MENU ){
				DrawMainMenu(deltaTime);
			}else if( state == SETTINGS ){
				DrawSettings(deltaTime);
			}else if( state == ABOUT ){
				DrawAbout(deltaTime);
			}else if( state == WORLD_SELECT ){
				DrawWorldSelect(deltaTime);
			}else if( state == LEVEL_SELECT ){
				DrawLevelSelect(deltaTime);
			}else if( state == LEVEL_SELECT_CUSTOM ){
				DrawLevelEditor(deltaTime);
			}else if( state == LEVEL_EDITOR ){
				DrawLevelEditor(deltaTime);
			}
			
			// A dialog state draws the screen it covers, then runs the base class's present, then
			// draws the dialog. The dialog therefore sits above the dimming. While a reset or quit
			// dialog is fading away, only the dimmed screen is drawn.
			if( state == DELETE_CONF ){
				DrawLevelEditor(deltaTime);
				super.present(deltaTime);
				DrawDeleteConf(deltaTime);
			}else if( state == RESET_CONF ){
				DrawSettings(deltaTime);
				super.present(deltaTime);
				if(!fading_in)
					DrawReset(deltaTime);
			}else if( state == QUIT_CONF ){
				DrawMainMenu(deltaTime);
				super.present(deltaTime);
				if(!fading_in)
					DrawQuit(deltaTime);
			}else{
				// For states without a dialog, the base class draws after the screen, on top of
				// it.
				super.present(deltaTime);
			}
		}
		
		if( Game.show_ads ){
		batcher.begin();
		// The banner is drawn with blending off, as an opaque rectangle.
		batcher.disableBlending();
		batcher.draw( banner_ad.tex, banner_ad.x, banner_ad.y, banner_ad.width, banner_ad.height );
		batcher.end();
		
		}
	}

	/**
	 * The background is drawn with blending off, since it is opaque. Blending is turned on for the
	 * scenery, the buttons and the labels. font44 is shared, so the scale is set again before each
	 * label.
	 */
	public void DrawMainMenu( float deltaTime ){
		batcher.begin();
		batcher.disableBlending();
		batcher.draw( bg_main_menu, 0,0,Game.SCREEN_WIDTH, Game.SCREEN_HEIGHT);

		batcher.enableBlending();
		DrawMainMenuAnimations(deltaTime);
		
		batcher.draw( btn_play.tex, btn_play.x, btn_play.y, btn_play.width, btn_play.height );
		batcher.draw( btn_settings.tex, btn_settings.x, btn_settings.y, btn_settings.width, btn_settings.height );
		batcher.draw( btn_lvl_editor.tex, btn_lvl_editor.x, btn_lvl_editor.y, btn_lvl_editor.width, btn_lvl_editor.height );
		batcher.draw( btn_facebook.tex, btn_facebook.x, btn_facebook.y, btn_facebook.width, btn_facebook.height );
		batcher.draw( btn_twitter.tex, btn_twitter.x, btn_twitter.y, btn_twitter.width, btn_twitter.height );
		batcher.draw( btn_wordpress.tex, btn_wordpress.x, btn_wordpress.y, btn_wordpress.width, btn_wordpress.height );
		
		// Labels are centred across each button's width, at the y stored in its asset.
		Game.ASSETS.SetFontScale(btn_play.asset.scale);
		Game.ASSETS.font44.draw(batcher, btn_play.asset.text, btn_play.x, btn_play.asset.text_y, 
				btn_play.width, Align.center, true);

		Game.ASSETS.SetFontScale(btn_settings.asset.scale);
		Game.ASSETS.font44.draw(batcher, btn_settings.asset.text, btn_settings.x, btn_settings.asset.text_y, 
				btn_settings.width, Align.center, true);
		Game.ASSETS.SetFontScale(btn_lvl_editor.asset.scale);
		Game.ASSETS.font44.draw(batcher, btn_lvl_editor.asset.text, btn_lvl_editor.x, btn_lvl_editor.asset.text_y, 
				btn_lvl_editor.width, Align.center, true);
		batcher.end();
	}
	
	/**
	 * Must be called between batcher.begin and end. Each scrolling layer is drawn twice, at x and
	 * at x plus or minus one width, so the tiles always cover the screen. The layers are drawn
	 * back to front: hill, midground items, grass, foreground items, ship, walkers and finally the
	 * logo.
	 */
	public void DrawMainMenuAnimations( float deltaTime ){
		batcher.draw( hill.tex, hill.x, hill.y, hill.width, hill.height);
		// With the hill at x=-300 and 1000 wide, the second copy goes to 700; when x is 0 or more,
		// it goes one width to the left instead.
		if( hill.x < 0){
			batcher.draw( hill.tex, hill.x + hill.width, hill.y, hill.width, hill.height);
		}else{
			batcher.draw( hill.tex, hill.x - hill.width, hill.y, hill.width, hill.height);
		}
		// Each midground item is drawn twice, once with each hill copy, so the items scroll with
		// the hill.
		for( int i = 0; i < bushes_midground.length; i++ ){
			batcher.draw(bushes_midground[i].tex, hill.x + bushes_midground[i].x, bushes_midground[i].y, bushes_midground[i].width, bushes_midground[i].height);
			if( hill.x < 0){
				batcher.draw(bushes_midground[i].tex, hill.x + hill.width + bushes_midground[i].x, bushes_midground[i].y, bushes_midground[i].width, bushes_midground[i].height);
			}else{
				batcher.draw(bushes_midground[i].tex, hill.x - hill.width + bushes_midground[i].x, bushes_midground[i].y, bushes_midground[i].width, bushes_midground[i].height);
			}
		}
		for( int i = 0; i < trees_midground.length; i++ ){
			batcher.draw(trees_midground[i].tex, hill.x + trees_midground[i].x, trees_midground[i].y, trees_midground[i].width, trees_midground[i].height);
			if( hill.x < 0){
				batcher.draw(trees_midground[i].tex, hill.x + hill.width + trees_midground[i].x, trees_midground[i].y, trees_midground[i].width, trees_midground[i].height);
			}else{
				batcher.draw(trees_midground[i].tex, hill.x - hill.width + trees_midground[i].x, trees_midground[i].y, trees_midground[i].width, trees_midground[i].height);
			}
		}
		for( int i = 0; i < weeds_midground.length; i++ ){
			batcher.draw(weeds_midground[i].tex, hill.x + weeds_midground[i].x, weeds_midground[i].y, weeds_midground[i].width, weeds_midground[i].height);
			if( hill.x < 0){
				batcher.draw(weeds_midground[i].tex, hill.x + hill.width + weeds_midground[i].x, weeds_midground[i].y, weeds_midground[i].width, weeds_midground[i].height);
			}else{
				batcher.draw(weeds_midground[i].tex, hill.x - hill.width + weeds_midground[i].x, weeds_midground[i].y, weeds_midground[i].width, weeds_midground[i].height);
			}
		}

		batcher.draw( grass.tex, grass.x, grass.y, grass.width, grass.height);
		if( grass.x < 0){
			batcher.draw( grass.tex, grass.x + grass.width, grass.y, grass.width, grass.height);
		}else{
			batcher.draw( grass.tex, grass.x - grass.width, grass.y, grass.width, grass.height);
		}
		// foreground, scrolls with the grass
		for( int i = 0; i < bushes_foreground.length; i++ ){
			batcher.draw(bushes_foreground[i].tex, grass.x + bushes_foreground[i].x, bushes_foreground[i].y, bushes_foreground[i].width, bushes_foreground[i].height);
			if( grass.x < 0){
				batcher.draw(bushes_foreground[i].tex, grass.x + grass.width + bushes_foreground[i].x, bushes_foreground[i].y, bushes_foreground[i].width, bushes_foreground[i].height);
			}else{
				batcher.draw(bushes_foreground[i].tex, grass.x - grass.width + bushes_foreground[i].x, bushes_foreground[i].y, bushes_foreground[i].width, bushes_foreground[i].height);
			}
		}
		for( int i = 0; i < trees_foreground.length; i++ ){
			batcher.draw(trees_foreground[i].tex, grass.x + trees_foreground[i].x, trees_foreground[i].y, trees_foreground[i].width, trees_foreground[i].height);
			if( grass.x < 0){
				batcher.draw(trees_foreground[i].tex, grass.x + grass.width + trees_foreground[i].x, trees_foreground[i].y, trees_foreground[i].width, trees_foreground[i].height);
			}else{
				batcher.draw(trees_foreground[i].tex, grass.x - grass.width + trees_foreground[i].x, trees_foreground[i].y, trees_foreground[i].width, trees_foreground[i].height);
			}
		}
		for( int i = 0; i < weeds_foreground.length; i++ ){
			batcher.draw(weeds_foreground[i].tex, grass.x + weeds_foreground[i].x, weeds_foreground[i].y, weeds_foreground[i].width, weeds_foreground[i].height);
			if( grass.x < 0){
				batcher.draw(weeds_foreground[i].tex, grass.x + grass.width + weeds_foreground[i].x, weeds_foreground[i].y, weeds_foreground[i].width, weeds_foreground[i].height);
			}else{
				batcher.draw(weeds_foreground[i].tex, grass.x - grass.width + weeds_foreground[i].x, weeds_foreground[i].y, weeds_foreground[i].width, weeds_foreground[i].height);
			}
		}
		// The flames are drawn at the ship's position before the ship itself, so the hull covers
		// where they meet.
		rocket_flame.Render( deltaTime, batcher, spaceship.x, spaceship.y, true );
		rocket_flame_mini.Render( deltaTime, batcher, spaceship.x, spaceship.y, true );
		batcher.draw( spaceship.tex, spaceship.x, spaceship.y, spaceship.width, spaceship.height);
		
		// The walking animation stops while a fade is still running.
		Boolean play = true;
		if( fade_needed ){
			play = false;
		}
		for(int i = 0; i < fluffles.length; i++ ){
			fluffles[i].Render( deltaTime, batcher, play );
		}
		
		batcher.draw( logo_fluffles.tex, logo_fluffles.x, logo_fluffles.y, logo_fluffles.width, logo_fluffles.height);
	}
	
	/**
	 * Draws the settings screen. The cancel icon crosses out the music or sound icon when that
	 * setting is off.
	 */
	public void DrawSettings( float deltaTime ) {
		batcher.begin();
		batcher.disableBlending();
		batcher.draw( bg_main_menu, 0,0,Game.SCREEN_WIDTH, Game.SCREEN_HEIGHT);
		batcher.enableBlending();
		
		batcher.draw( btn_sound.tex, btn_sound.x, btn_sound.y, btn_sound.width, btn_sound.height );
		batcher.draw( btn_sound_icon.tex, btn_sound_icon.x, btn_sound_icon.y, btn_sound_icon.width, btn_sound_icon.height );
		batcher.draw( btn_music.tex, btn_music.x, btn_music.y, btn_music.width, btn_music.height );
		batcher.draw( btn_music_icon.tex, btn_music_icon.x, btn_music_icon.y, btn_music_icon.width, btn_music_icon.height );
		batcher.draw( btn_about.tex, btn_about.x, btn_about.y, btn_about.width, btn_about.height );
		batcher.draw( btn_about_icon.tex, btn_about_icon.x, btn_about_icon.y, btn_about_icon.width, btn_about_icon.height );
		batcher.draw( btn_reset.tex, btn_reset.x, btn_reset.y, btn_reset.width, btn_reset.height );
		batcher.draw( btn_reset_icon.tex, btn_reset_icon.x, btn_reset_icon.y, btn_reset_icon.width, btn_reset_icon.height );
		if( !Game.SAVED_GAME_DATA.music)
			batcher.draw( icon_cancel.tex, btn_music_icon.x + icon_cancel.x, btn_music_icon.y + icon_cancel.y, icon_cancel.width, icon_cancel.height );
		
		if( !Game.SAVED_GAME_DATA.sound)
			batcher.draw( icon_cancel.tex, btn_sound_icon.x + icon_cancel.x, btn_sound_icon.y + icon_cancel.y, icon_cancel.width, icon_cancel.height );

		// One scale, taken from the sound button, is used for all four labels, and each label is
		// indented by 5% of the sound button's width.
		Game.ASSETS.SetFontScale(btn_sound.asset.scale);
		Game.ASSETS.font44.draw(batcher, btn_sound.asset.text, btn_sound.x + btn_sound.width * 0.05f, btn_sound.asset.text_y, 
				btn_sound.width, Align.left, true); // text, x, y, alignmentWidth, alignment
		Game.ASSETS.font44.draw(batcher, btn_music.asset.text, btn_music.x + btn_sound.width * 0.05f, btn_music.asset.text_y, 
				btn_music.width, Align.left, true); // text, x, y, alignmentWidth, alignment
		Game.ASSETS.font44.draw(batcher, btn_about.asset.text, btn_about.x + btn_sound.width * 0.05f, btn_about.asset.text_y, 
				btn_about.width, Align.left, true); // text, x, y, alignmentWidth, alignment
		Game.ASSETS.font44.draw(batcher, btn_reset.asset.text, btn_reset.x + btn_sound.width * 0.05f, btn_reset.asset.text_y, 
				btn_reset.width, Align.left, true); // text, x, y, alignmentWidth, alignment
		
		batcher.draw( btn_back.tex, btn_back.x, btn_back.y, btn_back.width, btn_back.height );
		
		batcher.end();
	}

	/**
	 * The about text is centred in the middle half of the screen, with its top at 7/8 of the
	 * screen height, at 0.55 times SCALE_Y.
	 */
	public void DrawAbout( float deltaTime ) {
		batcher.begin();
		
		batcher.disableBlending();
		batcher.draw( bg_main_menu, 0,0,Game.SCREEN_WIDTH, Game.SCREEN_HEIGHT);
		batcher.enableBlending();
		Game.ASSETS.SetFontScale(0.55f * Game.SCALE_Y);
		Game.ASSETS.font44.draw(batcher, About_Text, Game.SCREEN_WIDTH/2 - Game.SCREEN_WIDTH/4,
				Game.SCREEN_HEIGHT - Game.SCREEN_HEIGHT/8, Game.SCREEN_WIDTH/2, Align.center, true);
		batcher.draw( btn_back.tex, btn_back.x, btn_back.y, btn_back.width, btn_back.height );
		
		batcher.enableBlending();
		batcher.end();
	}
	
	/**
	 * Draws no background; present has already drawn the main menu and the dimming under this
	 * dialog.
	 */
	public void DrawQuit( float deltaTime ) {
		batcher.begin();
		
		batcher.disableBlending();
		// drawn over the main menu: a message with 2 options
		
		// "Some Text is Here"
		// [Yes] [No]
		batcher.enableBlending();
		batcher.draw( btn_yes.tex, btn_yes.x, btn_yes.y, btn_yes.width, btn_yes.height );
		batcher.draw( btn_no.tex, btn_no.x, btn_no.y, btn_no.width, btn_no.height );
		
		Game.ASSETS.SetFontScale(txt_quit.scale);
		// The message is centred across its asset's width, starting at x 0.
		Game.ASSETS.font44.draw(batcher, txt_quit.text, 0, txt_quit.y, txt_quit.width, Align.center, true);
		
		Game.ASSETS.SetFontScale(btn_yes.asset.scale);
		Game.ASSETS.font44.draw(batcher, btn_yes.asset.text, btn_yes.x, btn_yes.asset.text_y, 
				btn_yes.width, Align.center, true);
		Game.ASSETS.font44.draw(batcher, btn_no.asset.text, btn_no.x, btn_no.asset.text_y, 
				btn_no.width, Align.center, true);
		
		batcher.enableBlending();
		batcher.end();
	}

	/**
	 * Same layout as the quit dialog, but this one also draws the back button.
	 */
	public void DrawReset( float deltaTime ) {
		batcher.begin();
		batcher.enableBlending();
		
		batcher.draw( btn_yes.tex, btn_yes.x, btn_yes.y, btn_yes.width, btn_yes.height );
		batcher.draw( btn_back.tex, btn_back.x, btn_back.y, btn_back.width, btn_back.height );
		batcher.draw( btn_no.tex, btn_no.x, btn_no.y, btn_no.width, btn_no.height );
		
		Game.ASSETS.SetFontScale(txt_reset.scale);
		Game.ASSETS.font44.draw(batcher, txt_reset.text, 0, txt_reset.y, txt_reset.width, Align.center, true);
		
		Game.ASSETS.SetFontScale(btn_yes.asset.scale);
		Game.ASSETS.font44.draw(batcher, btn_yes.asset.text, btn_yes.x, btn_yes.asset.text_y, 
				btn_yes.width, Align.center, true);
		Game.ASSETS.font44.draw(batcher, btn_no.asset.text, btn_no.x, btn_no.asset.text_y, 
				btn_no.width, Align.center, true);
		
		batcher.enableBlending();
		batcher.end();
	}

	/**
	 * Draws the world carousel. During a drag, the offset from where the drag started is added to
	 * every button and label, so the carousel follows the finger without touching the stored x
	 * values.
	 */
	public void DrawWorldSelect( float deltaTime ){
		batcher.begin();
		batcher.disableBlending();
		batcher.draw( bg_world_select, 0,0,Game.SCREEN_WIDTH, Game.SCREEN_HEIGHT);
		batcher.enableBlending();
		
		// offset of the current drag, if any
		float touch_diff_x = (touchPoint.x - screen_down_pos_x);
		// For example, a drag that started at x=400 with the finger now at 320 shifts everything
		// by -80; with no drag in progress, there is no shift.
		if( screen_down_pos_x == 0 ){
			touch_diff_x = 0;
		}
		
		for(int i = 0; i < btn_worlds.length; i++){
			batcher.draw( btn_worlds[i].tex, btn_worlds[i].x + touch_diff_x, btn_worlds[i].y, btn_worlds[i].width, btn_worlds[i].height );
		}
		batcher.draw( bar_star_display.tex, bar_star_display.x, bar_star_display.y, bar_star_display.width, bar_star_display.height );
		batcher.draw( btn_back.tex, btn_back.x,btn_back.y,btn_back.width, btn_back.height );
		
		Game.ASSETS.SetFontScale(btn_worlds[0].asset.scale);
		for(int i = 0; i < btn_worlds.length; i++){
			Game.ASSETS.font44.draw(batcher, btn_worlds[i].asset.text, btn_worlds[i].x + touch_diff_x, btn_worlds[i].y + btn_worlds[i].height + Game.ASSETS.font44.getCapHeight()*2.8f,
					btn_worlds[i].width, Align.center, true);
			// Star counts use 0.8 of the label scale. Only worlds that have an entry in
			// world_stars get a count, and the scale is restored for the next world's title.
			Game.ASSETS.SetFontScale(btn_worlds[0].asset.scale * 0.8f);
			if( i < Game.SAVED_GAME_DATA.world_stars.length){
				Game.ASSETS.font44.draw(batcher, ""+Game.SAVED_GAME_DATA.world_stars[i]
				, btn_worlds[i].x + btn_worlds[i].width*0.25f + touch_diff_x, btn_worlds[i].y + Game.ASSETS.font44.getCapHeight()*2.2f,
						btn_worlds[i].width, Align.left, true);
			}
			Game.ASSETS.SetFontScale(btn_worlds[0].asset.scale);
		}
		// total stars / possible stars
		Game.ASSETS.font44.draw(batcher, ""+Game.SAVED_GAME_DATA.total_stars + " / " + Game.SAVED_GAME_DATA.total_possible_stars, 0, Game.SCREEN_HEIGHT*0.978f,
				Game.SCREEN_WIDTH*0.93f, Align.right, true);
		
		batcher.enableBlending();
		batcher.end();
	}
	
	/**
	 * Draws the level grid in two passes: button images and stars first, then the bars, then the
	 * level numbers on top. Slots past the world's level count are left empty, and levels that
	 * exist but are still locked get the locked image.
	 */
	public void DrawLevelSelect( float deltaTime ){
		batcher.begin();
		
		batcher.disableBlending();
		batcher.draw( bg_level_select_world1, 0,0,Game.SCREEN_WIDTH, Game.SCREEN_HEIGHT);
		batcher.enableBlending();
		
		for(int i = 0; i < btn_levels.length; i++){
			// check if level exists in this world
			if( i <= Game.Worlds[world_selected].Levels.length - 1 ){
				// check if level is unlocked
				
				if( i < Game.SAVED_GAME_DATA.last_level_unlocked[world_selected]+1 ){
					// draw the level now
					batcher.draw( btn_levels[i].tex, btn_levels[i].x, btn_levels[i].y, btn_levels[i].width, btn_levels[i].height );
					// check if level has been played already and show how many stars were received.
					if( i < Game.SAVED_GAME_DATA.last_level_unlocked[world_selected]){
						// Stars only appear for levels before last_level_unlocked, which have been
						// played, and only when their saved score is above 0.
						int score = Game.SAVED_GAME_DATA.level_scores[world_selected][i];
						if( score > 0){
							// check how many stars were received
							int max_score = Game.Worlds[world_selected].Levels[i].max_score;
							// The star count comes from the score as a fraction of max_score:
							// below stars_1 gives one star, below stars_2 gives two, anything else
							// gives three.
							if( score < max_score*Game.stars_1 ){
								// draw 1 star
							batcher.draw( star_collected.tex, btn_levels[i].x + star_collected.x,
									btn_levels[i].y + star_collected.y, star_collected.width, star_collected.height );
							// Star slots are offset from the first star by 0.75 and 1.5 times
							// (star.x + star.width). With star.x 10 and width 20, the three stars
							// sit at 10, 32.5 and 55 from the button's x.
							batcher.draw( star_uncollected.tex, btn_levels[i].x + star_collected.x + (star_collected.x+star_collected.width)*0.75f,
									btn_levels[i].y + star_collected.y, star_collected.width, star_collected.height );
							batcher.draw( star_uncollected.tex, btn_levels[i].x + star_collected.x + (star_collected.x+star_collected.width)*1.5f
									, btn_levels[i].y + star_collected.y, star_collected.width, star_collected.height );
							}else if( score < max_score*Game.stars_2 ){
								// draw 2 star
								batcher.draw( star_collected.tex, btn_levels[i].x + star_collected.x,
										btn_levels[i].y + star_collected.y, star_collected.width, star_collected.height );
								batcher.draw( star_collected.tex, btn_levels[i].x + star_collected.x + (star_collected.x+star_collected.width)*0.75f,
										btn_levels[i].y + star_collected.y, star_collected.width, star_collected.height );
								batcher.draw( star_uncollected.tex, btn_levels[i].x + star_collected.x + (star_collected.x+star_collected.width)*1.5f
										, btn_levels[i].y + star_collected.y, star_collected.width, star_collected.height );
							}else{
								// draw 3 star
								batcher.draw( star_collected.tex, btn_levels[i].x + star_collected.x,
										btn_levels[i].y + star_collected.y, star_collected.width, star_collected.height );
								batcher.draw( star_collected.tex, btn_levels[i].x + star_collected.x + (star_collected.x+star_collected.width)*0.75f,
										btn_levels[i].y + star_collected.y, star_collected.width, star_collected.height );
								batcher.draw( star_collected.tex, btn_levels[i].x + star_collected.x + (star_collected.x+star_collected.width)*1.5f
										, btn_levels[i].y + star_collected.y, star_collected.width, star_collected.height );
							}
						}
					}
				}else{
					// draw the level as the locked graphic now
					batcher.draw( btn_level_select_level_locked_tex, btn_levels[i].x, btn_levels[i].y, btn_levels[i].width, btn_levels[i].height );
				}
				
			}
		}
		
		batcher.draw( bar_star_display.tex, bar_star_display.x, bar_star_display.y, bar_star_display.width, bar_star_display.height );
		batcher.draw( btn_back.tex, btn_back.x,btn_back.y,btn_back.width, btn_back.height );
		
		for(int i = 0; i < btn_levels.length; i++){
			// check if level exists in this world
			if( i <= Game.Worlds[world_selected].Levels.length - 1 ){
				// check if level is unlocked
				if( i < Game.SAVED_GAME_DATA.last_level_unlocked[world_selected]+1 ){
						// No scale is set before the numbers, so they use whatever scale font44
						// was left with.
						Game.ASSETS.font44.draw(batcher, Integer.toString( i+1) , btn_levels[i].x, btn_levels[i].y + btn_levels[i].height/1.5f ,
								btn_levels[i].width, Align.center, true);
				}
			}
		}
		
		// stars collected in this world
		Game.ASSETS.SetFontScale(btn_worlds[0].asset.scale);
		// Shows the stars collected in the selected world at the top right, where the world screen
		// shows the overall total.
		Game.ASSETS.font44.draw(batcher, ""+Game.SAVED_GAME_DATA.world_stars[world_selected], 0, Game.SCREEN_HEIGHT*0.978f,
				Game.SCREEN_WIDTH*0.93f, Align.right, true);
		
		batcher.enableBlending();
		batcher.end();
	}
	
	/**
	 * Draws both the custom level select and the level editor list; the background depends on
	 * which state is active. The scroll button is drawn at the rectangle kept by the scroll bar,
	 * which moves it while it is dragged.
	 */
	public void DrawLevelEditor( float deltaTime ){
		batcher.begin();

		batcher.disableBlending();
		
		batcher.enableBlending();
		if( state != LEVEL_SELECT_CUSTOM ){
			batcher.draw( bg_main_menu, 0,0,Game.SCREEN_WIDTH, Game.SCREEN_HEIGHT);
		}else{
			batcher.draw( bg_level_select_world1, 0,0,Game.SCREEN_WIDTH, Game.SCREEN_HEIGHT);
		}
		
		batcher.draw(scroll_bg.tex,scroll_bg.x,scroll_bg.y,scroll_bg.width,scroll_bg.height);

		batcher.draw( btn_back.tex, btn_back.x, btn_back.y,btn_back.width, btn_back.height );
		batcher.draw( btn_lvl_ed_new_map.tex, btn_lvl_ed_new_map.x, btn_lvl_ed_new_map.y, btn_lvl_ed_new_map.width, btn_lvl_ed_new_map.height );
		// Edit, delete and play and their labels are drawn only while a custom level is selected.
		if( (custom_lvl_selected > -1) && (custom_lvl_selected < Game.CustomLevels.length+scroll_amt_cus_lvl) ){
			batcher.draw( btn_lvl_ed_edit.tex, btn_lvl_ed_edit.x, btn_lvl_ed_edit.y, btn_lvl_ed_edit.width, btn_lvl_ed_edit.height );
			batcher.draw( btn_lvl_ed_delete.tex, btn_lvl_ed_delete.x, btn_lvl_ed_delete.y, btn_lvl_ed_delete.width, btn_lvl_ed_delete.height );
			batcher.draw( btn_lvl_ed_play.tex, btn_lvl_ed_play.x, btn_lvl_ed_play.y, btn_lvl_ed_play.width, btn_lvl_ed_play.height );
		}
		
		batcher.draw( custom_lvl_sel_area.tex, custom_lvl_sel_area.x, custom_lvl_sel_area.y, custom_lvl_sel_area.width, custom_lvl_sel_area.height );
		
		batcher.draw( scroll_btn_v.tex, scroll_custom_lvls.btn_rect.x, scroll_custom_lvls.btn_rect.y, scroll_custom_lvls.btn_rect.width, scroll_custom_lvls.btn_rect.height );
		
		Game.ASSETS.SetFontScale(btn_lvl_ed_new_map.asset.scale);
		Game.ASSETS.font44.draw(batcher, btn_lvl_ed_new_map.asset.text, btn_lvl_ed_new_map.x, btn_lvl_ed_new_map.asset.text_y, 
				 btn_lvl_ed_new_map.width, Align.center, true);
		if( (custom_lvl_selected > -1) && (custom_lvl_selected < Game.CustomLevels.length+scroll_amt_cus_lvl) ){
			Game.ASSETS.SetFontScale(btn_lvl_ed_edit.asset.scale);
			Game.ASSETS.font44.draw(batcher, btn_lvl_ed_edit.asset.text, btn_lvl_ed_edit.x, btn_lvl_ed_edit.asset.text_y, 
					btn_lvl_ed_edit.width, Align.center, true);
			Game.ASSETS.font44.draw(batcher, btn_lvl_ed_delete.asset.text, btn_lvl_ed_delete.x, btn_lvl_ed_delete.asset.text_y, 
					btn_lvl_ed_delete.width, Align.center, true);
			Game.ASSETS.font44.draw(batcher, btn_lvl_ed_play.asset.text, btn_lvl_ed_play.x, btn_lvl_ed_play.asset.text_y, 
					btn_lvl_ed_play.width, Align.center, true);
		}
		
		if( Game.CustomLevels.length > 0 ){
			// Draw Custom Level List
			Game.ASSETS.SetFontScale(custom_lvl_sel_area.asset.scale);
			for( int i = 0; i < btns_custom_lvl.length; i++ ){
				// only draw lines that have a custom level at the current scroll position
				if( (scroll_amt_cus_lvl + i) < Game.CustomLevels.length ){
					// Each visible line shows the level at the scroll offset plus the line index.
					// Its text top is at top - i*cap, which lines it up with hit row
					// btns_custom_lvl[i].
					String tmp_str = Game.CustomLevels[scroll_amt_cus_lvl + i].name;
					// A level with an empty name is listed by its file number instead.
					if( tmp_str.length() == 0 ){
						tmp_str = "(no name)" + "file" + Game.CustomLevels[scroll_amt_cus_lvl + i].file_level_num;
					}
					Game.ASSETS.font44.draw(batcher, tmp_str,
							custom_lvl_sel_area.x, custom_lvl_sel_area.y + custom_lvl_sel_area.height - i*Game.ASSETS.font44.getCapHeight(),
							custom_lvl_sel_area.width, Align.left, true);
				}
			}
			// Puts the font colour back to opaque white for later text.
			Game.ASSETS.font44.setColor(1,1,1,1);
		}
		
		batcher.end();
	}
	
	/**
	 * Draws only the dialog; present has already drawn the level editor screen and the dimming
	 * under it.
	 */
	public void DrawDeleteConf(float deltaTime){
		batcher.begin();

		batcher.disableBlending();

		batcher.enableBlending();

		batcher.draw( btn_yes.tex, btn_yes.x, btn_yes.y,btn_yes.width, btn_yes.height );
		batcher.draw( btn_no.tex, btn_no.x, btn_no.y,btn_no.width, btn_no.height );
		
		Game.ASSETS.SetFontScale(txt_delete.scale);
		Game.ASSETS.font44.draw(batcher, txt_delete.text, 0, txt_delete.y, txt_delete.width, Align.center, true);
		
		Game.ASSETS.SetFontScale(btn_yes.asset.scale);
		Game.ASSETS.font44.draw(batcher, btn_yes.asset.text, btn_yes.x, btn_yes.asset.text_y, 
				btn_yes.width, Align.center, true);
		Game.ASSETS.font44.draw(batcher, btn_no.asset.text, btn_no.x, btn_no.asset.text_y, 
				btn_no.width, Align.center, true);
		
		batcher.enableBlending();
		batcher.end();
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void resume() {
		
	}

	/**
	 * This releases both menu atlases, the shared font44, the sprite batch and any audio that was
	 * created.
	 */
	@Override
	public void dispose() {
		// The base class's cleanup runs first, then this screen's own resources.
		super.dispose();
		// remove assets as they are not needed
		for( int i = 0; i < atlases_loaded.length; i++)
			atlases_loaded[i].dispose();
		
		// font44 is stored on Game.ASSETS, but the constructor always creates a new one, so each
		// new instance of this screen reloads it.
		Game.ASSETS.font44.dispose();
		batcher.dispose();
		// Audio is disposed only when it was created, which means not on HTML5 and not when
		// loading it failed.
		if( !Game.html5){
		if(theme_song != null)
			theme_song.dispose();
		if(btn_click != null)
			btn_click.dispose();
		}
		
        LOG.d("Main menu Dispose called");
	}

	/**
	 * Only flips the saved flag. It is written to storage when the settings back button is
	 * released.
	 */
	public void ToggleSound() {
		if( Game.SAVED_GAME_DATA.sound ){
			Game.SAVED_GAME_DATA.sound = false;
		}else{
			Game.SAVED_GAME_DATA.sound = true;
		}
		LOG.d("sound toggled to: " + Game.SAVED_GAME_DATA.sound);
	}

	/**
	 * Flips the saved flag and starts or stops the theme to match. With no theme song, as on
	 * HTML5, only the flag changes.
	 */
	public void ToggleMusic() {
		if( Game.SAVED_GAME_DATA.music ){
			Game.SAVED_GAME_DATA.music = false;
			if( theme_song != null && theme_song.isPlaying() == true )
				theme_song.stop();
		}else{
			Game.SAVED_GAME_DATA.music = true;
			if( theme_song != null && theme_song.isPlaying() == false )
				theme_song.play();
		}
		LOG.d("music toggled to: " + Game.SAVED_GAME_DATA.music);
	}
}
