/*
 * Runs an on-screen level editor: the user lays out a tile grid, places game objects and tiled
 * rectangles, tunes them with handles, knobs and drop-downs, then saves or play-tests the result.
 * Start must be called before the first update, because it creates the object lists and the tile
 * grid; that first update then loads the texture regions and, for a stored level, copies its
 * objects into the editor lists. After that, each update sends touch input by phase (just touched,
 * held, released) to the tool handlers, which share the selection fields (moving_object,
 * moving_object_type, moving_object_num) and the pan/zoom transform (map_offset, map_scale).
 * present draws through the same transform, so screen = map * map_scale + map_offset throughout.
 * SaveFile checks nothing itself; callers first check that a fluffle and a goal exist, then it
 * builds a LevelNew, stores it in Game.CustomLevels and writes it to external storage.
 */
package com.gardevio.fluffles.ui;

import com.gardevio.fluffles.Assets;
import com.gardevio.fluffles.Game;
import com.gardevio.fluffles.entities.Asset;
import com.gardevio.fluffles.entities.BaseObject;
import com.gardevio.fluffles.entities.BlackHole;
import com.gardevio.fluffles.entities.Bunzo;
import com.gardevio.fluffles.entities.ControlPad;
import com.gardevio.fluffles.entities.Fluffle;
import com.gardevio.fluffles.entities.Goal;
import com.gardevio.fluffles.entities.JetPack;
import com.gardevio.fluffles.entities.LevelNew;
import com.gardevio.fluffles.entities.Rectangle;
import com.gardevio.fluffles.entities.Spike;
import com.gardevio.fluffles.entities.Sprite;
import com.gardevio.fluffles.entities.Tile;
import com.gardevio.fluffles.entities.Vector2DInt;
import com.gardevio.fluffles.entities.physical.BasePhysical;
import com.gardevio.fluffles.tools.LOG;
import com.gardevio.fluffles.tools.XMLLevelsNew;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Json;

import java.util.ArrayList;

public class LevelEditor extends Screen {

	/**
	 * Tile size in map units, taken from the "tile" asset in the constructor and copied to
	 * BasePhysical so that shapes and the grid use one cell size; every grid computation and
	 * conversion in this class divides or multiplies by these.
	 */
	public static float TILE_WIDTH, TILE_HEIGHT;

	/**
	 * Values for level_type, passed to Start: a one-screen grid, a two-screen-wide grid, or a grid
	 * rebuilt from an entry of Game.CustomLevels.
	 */
	public static int SINGLE_SCREEN = 0, WIDE_SCREEN = 1, LOAD_LEVEL = 2;
	/**
	 * Values for the inherited state field; update and present branch on EDITING and SAVE_DIALOG.
	 */
	public static int EDITING = 0, SAVE_DIALOG = 1, SAVING = 2;
	/**
	 * Tool ids, which also index the tools button array built in SetupTextureRegions;
	 * CheckBtnsDown gives side-panel slots only to ids above DELETE.
	 */
	public static int PAN = 0, MOVE = 1, DELETE = 2, OBJECTS = 3, SHAPES = 4, EDIT = 5, PLAY = 6;
	/**
	 * Object type ids; they index object_textures and object_names and are the values of
	 * moving_object_type for objects. In the OBJECTS side panel the slot number matches the id,
	 * except that the control pad is drawn in slot 6 and matched as CONTROL_PAD - 1; SPIKE_LIGHT
	 * is the second spike texture used when drawing spike rows.
	 */
	public static int FLUFFLE = 0, GOAL = 1, BUNZO = 2, JETPACK = 3, BLACK_HOLE = 4, SPIKE = 5, SPIKE_LIGHT = 6, CONTROL_PAD = 7;
	/**
	 * Shape types start at 8 so they never clash with object types. DrawLevelEditor relies on this
	 * with "type < RECTANGLE" and "shape_textures[type - RECTANGLE]".
	 */
	public static final int RECTANGLE = 8, CIRCLE = 9, TRIANGLE = 10;
	/**
	 * Labels indexed by object type id, drawn under the selected object's icon in MOVE mode
	 * together with its 1-based number; the "\n" entries break the label onto two lines.
	 */
	public static String[] object_names = {"Fluffle", "Goal", "Bunzo", "Jetpack", "Black \nhole", "Spike", "should not see", "Control\nPad"};
	
	public int level_type;
	
	/**
	 * Grid size in tiles, set by Start and changed by SaveFile when the dialog's level size
	 * differs; drawing, FillEdges, panning limits and GetStaticRectangles all loop over or measure
	 * by these.
	 */
	int num_x, num_y;
	
	/**
	 * False at the start of each touch; MoveSpriteMapCoordinates turns it on once the touch has
	 * moved more than half a tile from move_start_pos, and only then does the object follow the
	 * finger.
	 */
	public Boolean dragging;
	
	public OrthographicCamera guiCam;
	/**
	 * Reused for every touch: Gdx input coordinates unprojected through guiCam into screen-space
	 * coordinates with the origin at bottom-left.
	 */
	Vector3 touchPoint;
	public SpriteBatch batcher;

	TextureRegion background, grid_line_h, grid_line_v;
	/**
	 * Editor-side lists of placed objects in map coordinates; AddMapObjects keeps fluffles, goals
	 * and control pads to one entry each and the other object lists to ten, though a loaded level
	 * can bring more.
	 */
	public ArrayList<BaseObject> fluffles, goals;
	public ArrayList<BaseObject> bunzo_berries;
	public ArrayList<BaseObject> black_holes;
	public ArrayList<JetPack> jetpacks;
	public ArrayList<Spike> spikes;
	public ArrayList<ControlPad> control_pads;
	/**
	 * Tiled shapes placed with the SHAPES tool, each carrying its own tiles grid, rotation, tile
	 * group and body type; these are separate from the background tile_array.
	 */
	public ArrayList<BasePhysical> rectangles;
	
	/**
	 * Sized and placed over Game.ad_rectangle in SetupTextureRegions; tested for taps in update
	 * and drawn last in present when ads are shown.
	 */
	Button banner_ad;
	Sprite side_bar, zoom_bar, zoom_btn;
	Button side_bar_scroller;
	Sprite tile_selected_bg;
	Button btn_save;
	Button btn_exit;
	Button btn_pan;
	Button btn_move;
	Button btn_delete;
	Button btn_objects;
	Button btn_shapes;
	Button btn_edit;
	Button btn_play_test;
	/**
	 * Indexed [tile group][tile type]; a tile_array cell or a rectangle tile stores the group in x
	 * and the type in y, so the cell picks its texture directly.
	 */
	TextureRegion[][] tile_textures;
	Sprite turn_knob_bg;
	Sprite turn_knob_fg;

	Button[] tools;
	
	Sprite[] object_textures;
	TextureRegion[] shape_textures;
	TextureRegion[] edit_textures;
	/**
	 * Nine square slots stacked down the side bar; their meaning depends on tool_selected, and
	 * btn_right_selected stores which one was last tapped.
	 */
	Button[] btn_side_panel;
	
	/**
	 * Handles drawn on a selected rectangle or spike; PositionHandles keeps their x and y in map
	 * coordinates, and UpdateHandledObjects tests and drags them.
	 */
	Button rotate, scale_x, scale_y;
	
	/**
	 * Current tool id from the PAN..PLAY set; it starts as PAN and changes when a tool button is
	 * released over itself.
	 */
	int tool_selected;
	int side_bar_scroll_amount;

	/**
	 * Background tile grid indexed [column][row] from the bottom-left; each cell's x is the tile
	 * group and y the tile type, with y == -1 meaning an empty cell that is neither drawn nor
	 * turned into a static rectangle.
	 */
	Vector2DInt[][] tile_array;
	/**
	 * The object following the finger during the current touch; it is cleared on release, while
	 * moving_object_type and moving_object_num keep the selection.
	 */
	public BaseObject moving_object;
	/**
	 * Selected object's type id (object or shape id), or -1 for no selection; together with
	 * moving_object_num it picks the entry in the matching list, so both must be updated whenever
	 * that list changes.
	 */
	public int moving_object_type;
	public int moving_object_num;
	
	int num_non_panel_tools = 1;
	String console;
	/**
	 * Console message fade: console_timer counts seconds since ShowConsole; after console_delay
	 * seconds console_alpha drops by console_alpha_speed per second, so with 2.0 and 1.0 a message
	 * is solid for 2 seconds and gone about 1 second later.
	 */
	float console_timer;
	float console_alpha;
	float console_delay = 2.0f;
	float console_alpha_speed = 1.0f;
	
	/**
	 * Map coordinate where the current selection touch started; the half-tile drag threshold is
	 * measured from here.
	 */
	public Vector2 move_start_pos;
	
	/**
	 * Index of the side-panel slot last tapped; reset to 0 when the user switches to a different
	 * tool, and used by AddMapObjects to choose what to place.
	 */
	int btn_right_selected;
	/**
	 * A tenth of the screen width, taken off the viewport width when centring zoom and clamping
	 * horizontal panning.
	 */
	float right_panel_width;
	/**
	 * The merged static rectangles from the last SaveFile, kept for inspection.
	 */
	BaseObject[] debug_rectangles;
	/**
	 * Screen pixels per map unit; CheckZoomSlider sets both to the same value.
	 */
	float map_scale_x, map_scale_y;
	float scale_before_scale;
	/**
	 * Screen position of map point (0, 0); panning and zooming change it.
	 */
	float map_offset_x, map_offset_y;
	/**
	 * Offsets captured when a zoom gesture starts; every zoom frame recomputes the offset from
	 * these rather than from the previous frame.
	 */
	float map_offset_x_before_scale, map_offset_y_before_scale;
	
	/**
	 * Zoom bounds set in the constructor: with a default of 1 the range is 0.5 to 5.
	 */
	float default_scale;
	float max_scale, min_scale;
	
	/**
	 * True until the first held frame of a touch has been processed; handlers use it to act once
	 * per press (selection, adding objects, starting a pan), and UpdateNotTouching sets it back.
	 */
	Boolean first_frame_down;
	/**
	 * True while a PAN-tool drag that began on the map is in progress.
	 */
	Boolean panning;
	Boolean show_console;
	Boolean tool_down;
	
	/**
	 * Set once a pinch starts; CheckZoomSlider then only constrains the slider button that
	 * PinchZoom moved instead of reading it from the touch point.
	 */
	Boolean multi_touch_zooming;
	int custom_level_num;   // this is -1 if we're creating a completely new level.  Otherwise it is the level number
	
	/**
	 * Set when a turn knob grabs the touch, so no other knob can be grabbed until release.
	 */
	Boolean knob_down;
	/**
	 * How many of turn_knobs belong to the selection: 3 for a jetpack, 1 for a spike or rectangle,
	 * 0 otherwise; drawing and knob input loop up to this count.
	 */
	int knobs_shown;
	/**
	 * Vertical zoom slider; its button position maps linearly onto min_scale..max_scale.
	 */
	ScrollBar zoom_scroll;
	
	/**
	 * Drop-downs shown in MOVE mode for a selected rectangle, choosing its tile group and its body
	 * type.
	 */
	DropDownList drop_down_tiles;
	DropDownList drop_down_body_type;
	
	public ShapeRenderer shape_renderer;
	
	/**
	 * Collects name, description, author, fling and time limits and level size; SaveFile reads
	 * these fields.
	 */
	SaveDialog save_dialog;
	
	/**
	 * Number used in the saved file name; -1 until SaveFile picks one for a new level, and taken
	 * from the stored level when editing one.
	 */
	int file_level_num;

	/**
	 * Sets up the camera, sprite batch and tile size, loads the editor atlases and font into
	 * Game.ASSETS (the small set when Game.small_textures is on), sets the zoom range and the
	 * interaction flags, and starts the ad; texture regions wait for the first update.
	 */
	public LevelEditor(Game game) {		
		super(game);
		
		guiCam = new OrthographicCamera(Game.SCREEN_WIDTH, Game.SCREEN_HEIGHT);
		// Centring the camera on half the screen makes world coordinates equal screen pixels with
		// the origin at bottom-left, which every hit test here relies on.
		guiCam.position.set(Game.SCREEN_WIDTH / 2, Game.SCREEN_HEIGHT / 2, 0);
		touchPoint = new Vector3();
		batcher = new SpriteBatch();
		
		// The tile asset sets the cell size; BasePhysical gets the same values so rectangles snap
		// to the grid.
		Asset tile_asset = Game.XML_ASSETS.GetAsset("tile");
		TILE_HEIGHT = tile_asset.height;
		TILE_WIDTH = tile_asset.width;
		BasePhysical.TILE_WIDTH = TILE_WIDTH;
		BasePhysical.TILE_HEIGHT = TILE_HEIGHT;
		
		if (!Game.small_textures) {
			Game.ASSETS.level_editor_non_trans = new TextureAtlas("resources/graphics/atlases/level_editor/level_editor_non_trans.txt");
			Game.ASSETS.ingame_trans_tiles = new TextureAtlas("resources/graphics/atlases/in_game/world1/ingame_trans_tiles.txt");
			Game.ASSETS.level_editor_trans_non_tile = new TextureAtlas("resources/graphics/atlases/level_editor/level_editor_trans_non_tile.txt");
			Game.ASSETS.font44 = new BitmapFont(Gdx.files.internal("resources/graphics/fonts/number44.fnt"), Gdx.files.internal("resources/graphics/fonts/number44.png"), false);
		} else {
			Game.ASSETS.level_editor_non_trans = new TextureAtlas("resources/graphics/atlases/small/level_editor/level_editor_non_trans.txt");
			Game.ASSETS.ingame_trans_tiles = new TextureAtlas("resources/graphics/atlases/small/in_game/world1/ingame_trans_tiles.txt");
			Game.ASSETS.level_editor_trans_non_tile = new TextureAtlas("resources/graphics/atlases/small/level_editor/level_editor_trans_non_tile.txt");
			Game.ASSETS.font44 = new BitmapFont(Gdx.files.internal("resources/graphics/fonts/num44_size_39_1outline.fnt"), Gdx.files.internal("resources/graphics/fonts/num44_size_39_1outline.png"), false);
		}
		
		// The inherited atlases_loaded array lists these three atlases so dispose can free them.
		atlases_loaded = new TextureAtlas[3];
		atlases_loaded[0] = Game.ASSETS.level_editor_non_trans;
		atlases_loaded[1] = Game.ASSETS.ingame_trans_tiles;
		atlases_loaded[2] = Game.ASSETS.level_editor_trans_non_tile;
		
		btn_right_selected = 0;
		right_panel_width = Game.SCREEN_WIDTH * 0.1f;
		map_scale_x = (Game.SCREEN_WIDTH - right_panel_width) / Game.SCREEN_WIDTH;
		map_scale_x = 1;
		map_scale_y = map_scale_x;
		default_scale = map_scale_x;
		// With map_scale_x at 1, zoom runs from 0.5 up to 5; SetupTextureRegions places the slider
		// button to match default_scale.
		max_scale = map_scale_x * 5;
		min_scale = map_scale_x / 2;
		LOG.d("map_scale_x: " + map_scale_x);
		
		first_frame_down = true;
		panning = false;
		show_console = false;
		multi_touch_zooming = false;
		// -1 marks a level not yet in Game.CustomLevels; SaveFile appends it and stores its index
		// here.
		custom_level_num = -1;
		
		knob_down = false;
		knobs_shown = 0;
		
		shape_renderer = new ShapeRenderer();
		
		save_dialog = new SaveDialog();
		
		// Requests that the ad begin showing; CheckBtnUpSaveExit asks for it to stop when leaving
		// the editor.
		Game.ainterface.StartAd();
	}

	/**
	 * Resets the per-level lists and selection and builds the tile grid for the requested type; it
	 * must run before update, which assumes the lists exist. For LOAD_LEVEL, level_num indexes
	 * Game.CustomLevels, and its objects are added later by FinishLevelSetup.
	 */
	public void Start(int type, int level_num) {
		LOG.d("LEVELEDITOR: starting to edit level " + level_num);
		level_type = type;
		
		// A new level has no file number yet; the LOAD_LEVEL branch replaces this with the stored
		// one.
		file_level_num = -1;
		
		fluffles = new ArrayList<BaseObject>();
		goals = new ArrayList<BaseObject>();
		bunzo_berries = new ArrayList<BaseObject>();
		jetpacks = new ArrayList<JetPack>();
		black_holes = new ArrayList<BaseObject>();
		spikes = new ArrayList<Spike>();
		control_pads = new ArrayList<ControlPad>();
		rectangles = new ArrayList<BasePhysical>();
		
		tool_down = false;

		// -1 means nothing is selected, so PositionHandles and the selection drawing skip their
		// work.
		moving_object_type = -1;
		move_start_pos = new Vector2(0, 0);
		dragging = false;
		
		if (type == SINGLE_SCREEN) {
			// One screen of tiles: with an 800-wide screen and 40-wide tiles, for example, num_x
			// is 20.
			num_x = (int)(Game.SCREEN_WIDTH / TILE_WIDTH);
			num_y = (int)(Game.SCREEN_HEIGHT / TILE_HEIGHT);
			LOG.d("creating single screen");
			tile_array = new Vector2DInt[num_x][num_y];
			for (int x=0; x<num_x; x++) {
				for (int y=0; y<num_y; y++) {
					// Group 0 with type -1: an empty cell.
					tile_array[x][y] = new Vector2DInt(0, -1);
				}
			}
		} else if (type == WIDE_SCREEN) {
			LOG.d("creating wide screen");
			// Twice the screen width, so the same example gives 40 columns.
			num_x = (int)(2 * Game.SCREEN_WIDTH / TILE_WIDTH);
			num_y = (int)(Game.SCREEN_HEIGHT / TILE_HEIGHT);
			tile_array = new Vector2DInt[num_x][num_y];
			for (int x=0; x<num_x; x++) {
				for (int y=0; y<num_y; y++) {
					tile_array[x][y] = new Vector2DInt(0, -1);
				}
			}
		} else if (type == LOAD_LEVEL) {
			Game.CustomLevels[level_num].EnsureUpdateAbility();
			file_level_num = Game.CustomLevels[level_num].file_level_num;
			custom_level_num = level_num;
			LOG.d("editing previously created level, file level num: " + file_level_num + ", level num: " + level_num);
			// lvl_width and lvl_height count screens, so the grid size is screens times screen
			// size over tile size; the stored tile array below overrides this when present.
			num_x = (int)(Game.SCREEN_WIDTH * Game.CustomLevels[level_num].lvl_width / TILE_WIDTH);
			num_y = (int)(Game.SCREEN_HEIGHT * Game.CustomLevels[level_num].lvl_height / TILE_HEIGHT);
			
			// When the stored level has a tile array, its dimensions win over the computed ones
			// and its cells are placed in the grid as the same objects, not copies.
			if (Game.CustomLevels[level_num].tiles != null) {
				if (Game.CustomLevels[level_num].tiles.length > 0) {
					if (Game.CustomLevels[level_num].tiles[0] != null) {
						num_x = Game.CustomLevels[level_num].tiles.length;
						num_y = Game.CustomLevels[level_num].tiles[0].length;
						tile_array = new Vector2DInt[num_x][num_y];
						for (int x=0; x<num_x; x++) {
							for (int y=0; y<num_y; y++) {
								tile_array[x][y] = Game.CustomLevels[level_num].tiles[x][y];
							}
						}
					}
				}
			}
			
			// Level size is clamped to at least one screen each way before the save dialog reads
			// it.
			if (Game.CustomLevels[level_num].lvl_width < 1) {
				Game.CustomLevels[level_num].lvl_width = 1;
			}
			if (Game.CustomLevels[level_num].lvl_height < 1) {
				Game.CustomLevels[level_num].lvl_height = 1;
			}
			
			// Fills the save dialog with the stored level's values so that saving again keeps
			// them.
			save_dialog.Setup(Game.CustomLevels[level_num]);
		}
		
		state = EDITING;
	}
	
	/**
	 * Called once from the first update, after SetupTextureRegions; for a loaded level it fills
	 * the editor lists from Game.CustomLevels[custom_level_num] and gives the objects the editor's
	 * sizes. Goals, berries, jetpacks, black holes, control pads and rectangles are added as the
	 * stored objects themselves, so the sizes set here apply to those objects too.
	 */
	public void FinishLevelSetup() {
		if (level_type == LOAD_LEVEL) {
			// re-add all the objects of the loaded level
			if (Game.CustomLevels[custom_level_num].fluffles != null) {
				int i;
				// Fluffles are stored with the physical asset's size and position and shown with
				// the blink asset's; this load offset is subtracted again in SaveFile. For
				// example, a blink asset at x 2 and 50 wide with a 40-wide physical asset shifts x
				// by 2 + 10 = 12 here and back by 12 there.
				Asset base_fluffle = Game.XML_ASSETS.GetAsset("fluffle_blink");
				Asset phys_fluffle = Game.XML_ASSETS.GetAsset("fluffle_physical");
				for (i=0; i<Game.CustomLevels[custom_level_num].fluffles.length; i++) {
					// The editor keeps copies of the stored fluffles, so the offset below does not
					// move the stored level's fluffle again each time the level is reopened.
					fluffles.add(Game.CustomLevels[custom_level_num].fluffles[i].clone());
					fluffles.get(i).x += base_fluffle.x + (base_fluffle.width - phys_fluffle.width);
					fluffles.get(i).y += base_fluffle.y + (base_fluffle.height - phys_fluffle.height);
					fluffles.get(i).width = base_fluffle.width;
					fluffles.get(i).height = base_fluffle.height;
				}
			}
			
			if (Game.CustomLevels[custom_level_num].goals != null) {
				for (int i=0; i<Game.CustomLevels[custom_level_num].goals.length; i++) {
					goals.add(Game.CustomLevels[custom_level_num].goals[i]);
					Asset goal = Game.XML_ASSETS.GetAsset("galaxy_goal");
					goals.get(i).width = goal.width;
					goals.get(i).height = goal.height;
				}
			}

			if (Game.CustomLevels[custom_level_num].bunzo_berries != null) {
				for (int i=0; i<Game.CustomLevels[custom_level_num].bunzo_berries.length; i++) {
					bunzo_berries.add(Game.CustomLevels[custom_level_num].bunzo_berries[i]);
					Asset bunzo = Game.XML_ASSETS.GetAsset("bunzo_berry");
					bunzo_berries.get(i).width = bunzo.width;
					bunzo_berries.get(i).height = bunzo.height;
				}
			}

			if (Game.CustomLevels[custom_level_num].jetpacks != null) {
				for (int i=0; i<Game.CustomLevels[custom_level_num].jetpacks.length; i++) {
					jetpacks.add(Game.CustomLevels[custom_level_num].jetpacks[i]);
					Asset asset = Game.XML_ASSETS.GetAsset("jetpack");
					jetpacks.get(i).width = asset.width;
					jetpacks.get(i).height = asset.height;
				}
			}
			
			if (Game.CustomLevels[custom_level_num].black_holes != null) {
				for (int i=0; i<Game.CustomLevels[custom_level_num].black_holes.length; i++) {
					black_holes.add(Game.CustomLevels[custom_level_num].black_holes[i]);
					Asset asset = Game.XML_ASSETS.GetAsset("black_hole");
					black_holes.get(i).width = asset.width;
					black_holes.get(i).height = asset.height;
				}
			}
			
			// Spikes are rebuilt by clone: their width follows their spike count rather than an
			// asset, and their height is the shared Spike.height set up with the textures.
			if (Game.CustomLevels[custom_level_num].spikes != null) {
				for (int i=0; i<Game.CustomLevels[custom_level_num].spikes.length; i++) {
					spikes.add(Game.CustomLevels[custom_level_num].spikes[i].clone());
					// rot_speed is copied over explicitly after the clone.
					spikes.get(i).rot_speed = Game.CustomLevels[custom_level_num].spikes[i].rot_speed;
				}
			}
			
			if (Game.CustomLevels[custom_level_num].rectangles != null) {
				for (int i=0; i<Game.CustomLevels[custom_level_num].rectangles.length; i++) {
					// Rectangles keep their stored geometry, tiles and angle; no asset size is
					// applied.
					rectangles.add(Game.CustomLevels[custom_level_num].rectangles[i]);
				}
			}
			
			if (Game.CustomLevels[custom_level_num].control_pads != null) {
				for (int i=0; i<Game.CustomLevels[custom_level_num].control_pads.length; i++) {
					control_pads.add(Game.CustomLevels[custom_level_num].control_pads[i]);
					Asset cntr_pad = Game.XML_ASSETS.GetAsset("control_pad_hit_area");
					control_pads.get(i).width = cntr_pad.width;
					control_pads.get(i).height = cntr_pad.height;
				}
			}
			
		}
	}

	/**
	 * The first call only loads textures and finishes the level setup, then returns, so input
	 * starts on the next frame. Later calls check the banner and then run either the editor or the
	 * save dialog, depending on state.
	 */
	@Override
	public void update(float deltaTime) {
		// background being null means SetupTextureRegions has not yet run.
		if (background == null) {
			SetupTextureRegions();
			FinishLevelSetup();
			return;
		}
		
		// The banner is tested on the touch-down frame whatever the state is, ahead of the editor
		// handlers.
		if (Game.show_ads) {
			if (Gdx.input.justTouched()) {
				guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
        		Vector2 touch_point_screen = new Vector2(touchPoint.x, touchPoint.y);
        		if (banner_ad.CheckIntersectPoint(touch_point_screen)) {
        			LOG.d("Banner clicked");
        			Game.ainterface.TrackPageView("Banner");
        			Game.ainterface.OpenLink("http://www.studio.example");
        		}
			}
		}
		
		if (state == EDITING) {
			UpdateLevelEditor(deltaTime);
		} else if (state == SAVE_DIALOG) {
			// The dialog returns 1 to save and 2 to cancel; any other value leaves the dialog
			// open.
			int result = save_dialog.Update(deltaTime, guiCam, touchPoint);
			if (result == 1) {
				// save the level
				SaveFile();
			} else if (result == 2) {
				// this means we cancelled and have to go back to editing
				state = EDITING;
			}
		}
	}

	/**
	 * Builds every sprite and button from its XML asset geometry and its atlas region, lays out
	 * the tool row, side panel, turn knobs, drop-downs and zoom slider, and sets the shared spike
	 * sizes; texture-dependent parts of the save dialog are set up last.
	 */
	public void SetupTextureRegions() {
		banner_ad = new Button(Game.XML_ASSETS.GetAsset("banner_ad"), Game.ASSETS.level_editor_trans_non_tile.findRegion("banner_ad"));
		banner_ad.x = Game.ad_rectangle.x;
		banner_ad.y = Game.ad_rectangle.y;
		banner_ad.width = Game.ad_rectangle.width;
		banner_ad.height = Game.ad_rectangle.height;
		
		background = Game.ASSETS.level_editor_non_trans.findRegion("bg");
		grid_line_h = Game.ASSETS.level_editor_non_trans.findRegion("grid_line_h");
		grid_line_v = Game.ASSETS.level_editor_non_trans.findRegion("grid_line_v");
		side_bar = new Sprite(Game.XML_ASSETS.GetAsset("side_bar"), Game.ASSETS.level_editor_trans_non_tile.findRegion("side_bar"));
		side_bar_scroller = new Button(Game.XML_ASSETS.GetAsset("side_bar_scroller"), Game.ASSETS.level_editor_non_trans.findRegion("side_bar_scroller"));
		tile_selected_bg = new Sprite(Game.XML_ASSETS.GetAsset("tile_selected_bg"), Game.ASSETS.level_editor_non_trans.findRegion("tile_selected_bg"));
		btn_save = new Button(Game.XML_ASSETS.GetAsset("icon_save"), Game.ASSETS.level_editor_trans_non_tile.findRegion("icon_save"));
		btn_exit = new Button(Game.XML_ASSETS.GetAsset("icon_exit"), Game.ASSETS.level_editor_trans_non_tile.findRegion("icon_exit"));
		btn_pan = new Button(Game.XML_ASSETS.GetAsset("icon_pan"), Game.ASSETS.level_editor_trans_non_tile.findRegion("icon_pan"));
		btn_move = new Button(Game.XML_ASSETS.GetAsset("icon_move"), Game.ASSETS.level_editor_trans_non_tile.findRegion("icon_move"));
		btn_delete = new Button(Game.XML_ASSETS.GetAsset("icon_delete"), Game.ASSETS.level_editor_trans_non_tile.findRegion("icon_delete"));
		btn_objects = new Button(Game.XML_ASSETS.GetAsset("icon_objects"), Game.ASSETS.level_editor_trans_non_tile.findRegion("icon_objects"));
		btn_shapes = new Button(Game.XML_ASSETS.GetAsset("icon_shapes"), Game.ASSETS.level_editor_trans_non_tile.findRegion("icon_shapes"));
		btn_edit = new Button(Game.XML_ASSETS.GetAsset("icon_edit"), Game.ASSETS.level_editor_trans_non_tile.findRegion("icon_edit"));
		btn_play_test = new Button(Game.XML_ASSETS.GetAsset("icon_play_test"), Game.ASSETS.level_editor_trans_non_tile.findRegion("icon_play_test"));
		turn_knob_bg = new Sprite(Game.XML_ASSETS.GetAsset("turn_knob_bg"), Game.ASSETS.level_editor_trans_non_tile.findRegion("turn_knob_bg"));
		turn_knob_fg = new Sprite(Game.XML_ASSETS.GetAsset("turn_knob_fg"), Game.ASSETS.level_editor_trans_non_tile.findRegion("turn_knob_fg"));

		// The editor opens with the pan tool; tools holds the buttons in tool-id order so that
		// tool_selected indexes it.
		tool_selected = PAN;
		tools = new Button[7];
		tools[PAN] = btn_pan;
		tools[MOVE] = btn_move;
		tools[DELETE] = btn_delete;
		tools[OBJECTS] = btn_objects;
		tools[SHAPES] = btn_shapes;
		tools[EDIT] = btn_edit;
		tools[PLAY] = btn_play_test;
		
		// Lays the tool buttons in a row: each x is the previous x plus its own width, so 60-wide
		// buttons starting at 0 land at 60, 120 and so on. The loop stops before PLAY, so the
		// play-test button keeps its asset position.
		for (int i=1; i<PLAY; i++) {
			tools[i].x = tools[i-1].x + tools[i].width;
		}


		// Region names are "<group>_<type>", one per tile group and tile type.
		tile_textures = new TextureRegion[Game.TILEGROUPS.size()][Tile.TILETYPES.length];
		for (int p=0; p<Game.TILEGROUPS.size(); p++) {
			for (int s=0; s<Tile.TILETYPES.length; s++) {
				tile_textures[p][s] = Game.ASSETS.ingame_trans_tiles.findRegion(Game.TILEGROUPS.get(p) + "_" + Tile.TILETYPES[s]);
			}
		}
		
		// Indexed by object type id; the asset gives each sprite its size, which becomes the size
		// of newly placed objects and of their icons.
		object_textures = new Sprite[8];
		object_textures[FLUFFLE] = new Sprite(Game.XML_ASSETS.GetAsset("fluffle_blink"), Game.ASSETS.level_editor_trans_non_tile.findRegion("lvl_edit_fluffle_plain"));
		object_textures[GOAL] = new Sprite(Game.XML_ASSETS.GetAsset("galaxy_goal"), Game.ASSETS.level_editor_trans_non_tile.findRegion("lvl_edit_galaxy_goal"));
		object_textures[BUNZO] = new Sprite(Game.XML_ASSETS.GetAsset("bunzo_berry"), Game.ASSETS.level_editor_trans_non_tile.findRegion("bunzo_berry"));
		object_textures[JETPACK] = new Sprite(Game.XML_ASSETS.GetAsset("jetpack"), Game.ASSETS.level_editor_trans_non_tile.findRegion("jetpack", 1));
		object_textures[BLACK_HOLE] = new Sprite(Game.XML_ASSETS.GetAsset("black_hole"), Game.ASSETS.level_editor_trans_non_tile.findRegion("black_hole"));
		object_textures[SPIKE] = new Sprite(Game.XML_ASSETS.GetAsset("spike_dark"), Game.ASSETS.level_editor_trans_non_tile.findRegion("spike_dark"));
		object_textures[SPIKE_LIGHT] = new Sprite(Game.XML_ASSETS.GetAsset("spike_light"), Game.ASSETS.level_editor_trans_non_tile.findRegion("spike_light"));
		object_textures[CONTROL_PAD] = new Sprite(Game.XML_ASSETS.GetAsset("control_pad"), Game.ASSETS.level_editor_trans_non_tile.findRegion("control_pad"));
		// Spike rows are built from units of this width and height, so a spike's width is its unit
		// count times unit_width.
		Spike.unit_width = object_textures[SPIKE].width;
		Spike.height = object_textures[SPIKE].height;
		
		// Indexed by shape id minus RECTANGLE.
		shape_textures = new TextureRegion[3];
		shape_textures[0] = Game.ASSETS.level_editor_trans_non_tile.findRegion("btn_side_obj_rect");
		shape_textures[1] = Game.ASSETS.level_editor_trans_non_tile.findRegion("btn_side_obj_circ");
		shape_textures[2] = Game.ASSETS.level_editor_trans_non_tile.findRegion("btn_side_obj_triangle");
		
		edit_textures = new TextureRegion[1];
		edit_textures[0] = Game.ASSETS.level_editor_trans_non_tile.findRegion("icon_edit_fill_edges");
		
		rotate = new Button(Game.XML_ASSETS.GetAsset("rotate"), Game.ASSETS.level_editor_trans_non_tile.findRegion("rotate"));
		scale_x = new Button(Game.XML_ASSETS.GetAsset("scale_x"), Game.ASSETS.level_editor_trans_non_tile.findRegion("scale_x"));
		scale_y = new Button(Game.XML_ASSETS.GetAsset("scale_y"), Game.ASSETS.level_editor_trans_non_tile.findRegion("scale_y"));
		LOG.d("LEVELEDITOR: rotate width/height: " + rotate.width + ", " + rotate.height + " : " +  scale_x.width + ", " + scale_x.height);
		
		// Slot size is 90% of the side bar's usable width; slots sit 5% in from the scroller and
		// 1.1 sizes apart from the top, so with a size of 100 slot 0 has y = SCREEN_HEIGHT - 110
		// and slot 1 y = SCREEN_HEIGHT - 220.
		int num_buttons = 9;
		btn_side_panel = new Button[num_buttons];
		float side_panel_item_size = (side_bar.width - side_bar_scroller.width) * 0.9f;
		for (int i=0; i<num_buttons; i++) {
			btn_side_panel[i] = new Button(side_bar.x + side_bar_scroller.width + (side_panel_item_size * 0.05f), Game.SCREEN_HEIGHT - (side_panel_item_size * 1.1f) - (i * side_panel_item_size * 1.1f), side_panel_item_size, side_panel_item_size);
		}
		
		// Three knobs share turn_knob_bg's position and size, stacked downward two knob heights
		// apart; UpdateMove sets their ranges for each selection.
		turn_knobs = new TurnKnob[3];
		for (int i=0; i<turn_knobs.length; i++) {
			turn_knobs[i] = new TurnKnob(turn_knob_bg.x, turn_knob_bg.y - (turn_knob_bg.height * 2) * i, turn_knob_bg.width, turn_knob_bg.height);
			turn_knobs[i].SetUp(0, 0, 100, 0.1f, "", 1);
		}
		
		// Each tile group is shown in the drop-down by its S tile.
		TextureRegion[] tiles_tex = new TextureRegion[Game.TILEGROUPS.size()];
		for (int i=0; i<Game.TILEGROUPS.size(); i++) {
			tiles_tex[i] = Game.ASSETS.ingame_trans_tiles.findRegion(Game.TILEGROUPS.get(i) + "_" + Tile.TILETYPES[Tile.S]);
		}
		// The tile drop-down sits 4.5 slot pitches below the top and the body-type one at 5.5, one
		// slot lower.
		drop_down_tiles = new DropDownList(side_bar.x + side_bar_scroller.width + (side_panel_item_size * 0.05f), Game.SCREEN_HEIGHT - (side_panel_item_size * 1.1f) * 4.5f, side_panel_item_size, side_panel_item_size, side_panel_item_size, side_panel_item_size, tiles_tex);
		
		TextureRegion[] body_types_tex = new TextureRegion[2];
		body_types_tex[0] = Game.ASSETS.level_editor_trans_non_tile.findRegion("icon_static");
		body_types_tex[1] = Game.ASSETS.level_editor_trans_non_tile.findRegion("icon_dynamic");
		// Item 0 shows the static icon and item 1 the dynamic one; the chosen index is stored as
		// the rectangle's body_type.
		drop_down_body_type = new DropDownList(side_bar.x + side_bar_scroller.width + (side_panel_item_size * 0.05f),  Game.SCREEN_HEIGHT - (side_panel_item_size * 1.1f) * 5.5f, side_panel_item_size, side_panel_item_size, side_panel_item_size, side_panel_item_size, body_types_tex);
		
		side_bar_scroll_amount = 0;
		
		zoom_bar = new Sprite(Game.XML_ASSETS.GetAsset("slider_bar_v"), Game.ASSETS.level_editor_trans_non_tile.findRegion("slider_bar_v"));
		zoom_btn = new Sprite(Game.XML_ASSETS.GetAsset("slider_btn_v"), Game.ASSETS.level_editor_trans_non_tile.findRegion("slider_btn_v"));
		// The slider takes the zoom bar's rectangle and the button's rectangle, plus a quarter of
		// the button height.
		zoom_scroll = new ScrollBar(zoom_bar.x, zoom_bar.y, zoom_bar.width, zoom_bar.height, ScrollBar.VERTICAL, zoom_btn.getRect(), zoom_btn.height / 4);
		// The button starts where CheckZoomSlider maps to the default scale: 0.5 / 4.5 with 1,
		// 0.5 and 5.
		float btn_percent = (default_scale - min_scale) / (max_scale - min_scale);
		zoom_scroll.SetButtonPercentage(btn_percent);
		
		save_dialog.SetupAfterTextures();
		
		// nearest filtering, used for pixelation
		tile_textures[0][0].getTexture().setFilter(Texture.TextureFilter.Nearest,Texture.TextureFilter.Nearest);
	}

	/**
	 * Routes input by touch phase: the touch-down frame only unprojects, held frames run the
	 * tools, and frames with no touch finish button taps and reset the per-touch state.
	 */
	public void UpdateLevelEditor(float deltaTime) {
		if (Gdx.input.justTouched()) {
			UpdateJustTouched(deltaTime);
		} else if (!Gdx.input.isTouched()) { // button up
			UpdateNotTouching(deltaTime);
		} else {
			UpdateTouching(deltaTime);
		}
	}
	
	/**
	 * Only the touch point is updated here; work that depends on first_frame_down runs on the
	 * following held frames.
	 */
	public void UpdateJustTouched(float deltaTime) {
		guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
	}

	/**
	 * Runs on every frame without a touch, not only on the release frame; buttons act on release
	 * through their down flags, and clearing those flags makes the later calls do nothing.
	 */
	public void UpdateNotTouching(float deltaTime) {
		guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
		Vector2 touch_point_screen = new Vector2(touchPoint.x, touchPoint.y);
		// Tool and side-panel releases are skipped when the touch began on save or exit.
		if (CheckBtnUpSaveExit(deltaTime, touch_point_screen) == false) {
			CheckBtnUpRightPanel(deltaTime, touch_point_screen);
		}
		// Clears every press state so the next touch starts fresh: buttons, slider drag, pan and
		// pinch flags, the dragged object and knob grabs.
		btn_save.down = false;
		btn_exit.down = false;
		rotate.down = false;
		scale_x.down = false;
		scale_y.down = false;
		for (int i=0; i<tools.length; i++) {
			tools[i].down = false;
		}
		
		zoom_scroll.dragging = false;
		
		first_frame_down = true;
		panning = false;
		multi_touch_zooming = false;

		// The selection (type and number) survives; only the dragged object is dropped.
		moving_object = null;
		tool_down = false;
		dragging = false;
		
		knob_down = false;
		
		for (int i=0; i<turn_knobs.length; i++) {
			turn_knobs[i].dragging = false;
			turn_knobs[i].last_point = null;
		}
	}
	
	/**
	 * Finishes a tap on save or exit, acting only if the release is still over the button; returns
	 * true when either was pressed during this touch, even if released elsewhere, so the caller
	 * skips the right panel.
	 */
	public Boolean CheckBtnUpSaveExit(float deltaTime, Vector2 touch_point_screen) {
		Boolean btn_down = false;
		if (btn_save.down) {
			btn_down = true;
			if (btn_save.CheckIntersectPoint(touch_point_screen)) {
				// A level needs a fluffle and a goal before it can be saved; otherwise a console
				// message names what is missing.
				if (fluffles.size() < 1 && goals.size() < 1) {
					ShowConsole("You must add a fluffle and \ngalaxy goal before saving");
				} else if (fluffles.size() < 1) {
					ShowConsole("You must add a fluffle \nbefore saving");
				} else if (goals.size() < 1) {
					ShowConsole("You must add a galaxy goal \nbefore saving");
				} else {
					// Saving goes through the dialog; SaveFile runs when the dialog reports 1.
					state = SAVE_DIALOG;
					save_dialog.input_sel = -1;   // do this in case the user had an input box selected prior
				}
			}
		} else if (btn_exit.down) {
			btn_down = true;
			// Leaving stops the banner ad and shows an interstitial before switching to the menu.
			if (btn_exit.CheckIntersectPoint(touch_point_screen)) {
				Game.ainterface.StopAd();
    			Game.ainterface.ShowInterstitial();
				game.ChangeToMenuFromLevelEditor();
			}
		}
		return btn_down;
	}
	
	/**
	 * Finishes taps on the tool row and then on the side panel: a released tool becomes
	 * tool_selected, and the PLAY tool saves and starts the level when it has a fluffle and a
	 * goal. With a rectangle selected, the drop-down choices are applied to it on release.
	 */
	public void CheckBtnUpRightPanel(float deltaTime, Vector2 touch_point_screen) {
		// check tool button's down
		Boolean down = false;
		for (int i=0; i<tools.length; i++) {
			if (tools[i].down) {
				if (tools[i].CheckIntersectPoint(touch_point_screen)) {
					Game.ainterface.TrackPageView("lvl_edit_tool_" + i);
					LOG.d("tool button down: " + i);
					down = true;
					// Switching to a different tool resets the side-panel choice to slot 0;
					// tapping the current tool keeps it.
					if (i != tool_selected) {
						btn_right_selected = 0;
					}
					tool_selected = i;
					if (i == PLAY) {
						Game.ainterface.TrackPageView("lvl_edit_play");
						if (fluffles.size() < 1 && goals.size() < 1) {
							ShowConsole("You must add a fluffle and \ngalaxy goal before saving");
						} else if (fluffles.size() < 1) {
							ShowConsole("You must add a fluffle \nbefore saving");
						} else if (goals.size() < 1) {
							ShowConsole("You must add a galaxy goal \nbefore saving");
						} else {
							// SaveFile assigns custom_level_num for a new level, so the game opens
							// the level just stored.
							SaveFile();
							game.ChangeToGame(0, custom_level_num, 2);
						}
					}
					break;
				}
			}
		}
		
		// check side_bar button's down
		if (!down) {
			// Only the first slot with a down flag is handled; its flag is cleared whether or not
			// the release is inside it.
			for (int i=0; i<btn_side_panel.length; i++) {
				if (btn_side_panel[i].down) {
					if (btn_side_panel[i].CheckIntersectPoint(touch_point_screen)) {
						btn_right_selected = i;
						
						// In EDIT mode, slot 0 runs FillEdges.
						if (tool_selected == EDIT && i == 0) {
							FillEdges();
						}
					}
					btn_side_panel[i].down = false;
					break;
				}
			}
			// Releasing with a rectangle selected copies the drop-down choices to it, so picking
			// an item takes effect on release.
			if (moving_object_type == RECTANGLE) {
				drop_down_tiles.Update(touch_point_screen, false);
				rectangles.get(moving_object_num).ChangeTileType(drop_down_tiles.selected_item);
				
				// The tile drop-down can overlap the body-type one, so the body type is only
				// updated when the pointer is not over the tile list.
				if (!drop_down_tiles.mouse_over) {
					drop_down_body_type.Update(touch_point_screen, false);
				}
				rectangles.get(moving_object_num).body_type = drop_down_body_type.selected_item;
			}
		}
	}
	
	/**
	 * Adds a one-tile-thick rectangle along each side of the grid unless a rectangle with exactly
	 * that geometry already exists. Top and bottom span the full width and left and right the full
	 * height, so corners are covered twice; for a 20x12 grid of 40-unit tiles the top edge is at y
	 * 440, 800 wide and 40 high, and the right edge at x 760.
	 */
	public void FillEdges() {
		// If edges do not exist, place edges
		Boolean top_edge_exists = false, bottom_edge_exists = false, left_edge_exists = false, right_edge_exists = false;
		for (int i=0; i<rectangles.size(); i++) {
			BasePhysical rect = rectangles.get(i);
			// Float equality means only a rectangle exactly on the edge counts; one that was moved
			// or resized by hand is not treated as an edge.
			if (rect.x == 0 && rect.width == num_x * TILE_WIDTH && rect.y + rect.height == num_y * TILE_HEIGHT && rect.height == TILE_HEIGHT) {
				top_edge_exists = true;
			}
			if (rect.x == 0 && rect.width == num_x * TILE_WIDTH && rect.y == 0 && rect.height == TILE_HEIGHT) {
				bottom_edge_exists = true;
			}
			if (rect.x == 0 && rect.width == TILE_WIDTH && rect.y == 0 && rect.height == TILE_HEIGHT * num_y) {
				left_edge_exists = true;
			}
			if (rect.x == num_x * TILE_WIDTH - TILE_WIDTH && rect.width == TILE_WIDTH && rect.y == 0 && rect.height == TILE_HEIGHT * num_y) {
				right_edge_exists = true;
			}
		}
		
		if (!top_edge_exists) {
			BasePhysical rect = new BasePhysical(0, 0, num_y * TILE_HEIGHT - TILE_HEIGHT, num_x * TILE_WIDTH, TILE_HEIGHT);
			rect.UpdateTiles();
			rectangles.add(rect);
		}
		if (!bottom_edge_exists) {
			BasePhysical rect = new BasePhysical(0, 0, 0, num_x * TILE_WIDTH, TILE_HEIGHT);
			rect.UpdateTiles();
			rectangles.add(rect);
		}
		if (!left_edge_exists) {
			BasePhysical rect = new BasePhysical(0, 0, 0, TILE_WIDTH, num_y * TILE_HEIGHT);
			rect.UpdateTiles();
			rectangles.add(rect);
		}
		if (!right_edge_exists) {
			BasePhysical rect = new BasePhysical(0, num_x * TILE_WIDTH - TILE_WIDTH, 0, TILE_WIDTH, TILE_HEIGHT * num_y);
			rect.UpdateTiles();
			rectangles.add(rect);
		}
	}
	
	/**
	 * Handles a held touch in a fixed order: pinch, zoom slider, button presses on the first
	 * frame, then the map tools unless the slider or a button owns the touch, then pan limits and
	 * handle positions. first_frame_down is cleared last, so every step sees the same value within
	 * one frame.
	 */
	public void UpdateTouching(float deltaTime) {
		guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
		// A horizontal move of the second finger is taken as a pinch.
		if (Gdx.input.getDeltaX(1) != 0) {
			PinchZoom(deltaTime);
		}
			
		CheckZoomSlider(deltaTime);

		Vector2 touch_point_screen = new Vector2(touchPoint.x, touchPoint.y);
		// Buttons are hit-tested once per touch, on the first held frame.
		if (first_frame_down) {
			CheckBtnsDown(touch_point_screen);
		}
		
		// A touch that grabbed the slider or a button does not also place, pan, move or delete.
		if (zoom_scroll.dragging || tool_down) {
			// Do Nothing
		} else {
			AddMapObjects(deltaTime);
			UpdatePanning(deltaTime);
			
			if (tool_selected == MOVE || moving_object != null) {
				UpdateMove(touchPoint);
			} else if (tool_selected == DELETE) {
				UpdateDelete(touchPoint);
			}
		}
		
		if (panning || zoom_scroll.dragging) {
			// Keeps at least one tile row and column of the map on screen: the top row may not go
			// below y 0 and the bottom row not above the screen top. With 12 rows of 40 at scale
			// 1, map_offset_y stays between -440 and SCREEN_HEIGHT - 40.
			if (map_offset_y + (TILE_HEIGHT * (num_y - 1) * map_scale_y) < 0) {
				map_offset_y = -(TILE_HEIGHT * (num_y - 1) * map_scale_y);
			} else if (map_offset_y + TILE_HEIGHT * map_scale_y > Game.SCREEN_HEIGHT) { 
				map_offset_y = Game.SCREEN_HEIGHT - (TILE_HEIGHT * map_scale_y);
			}
			
			// Horizontally, the right limit is the left edge of the right panel rather than the
			// screen width.
			if (map_offset_x + TILE_WIDTH * (num_x - 1) * map_scale_x < 0) {
				map_offset_x = -(TILE_WIDTH * (num_x - 1) * map_scale_x);
			} else if (map_offset_x + TILE_WIDTH * map_scale_x > Game.SCREEN_WIDTH - right_panel_width) { 
				map_offset_x = Game.SCREEN_WIDTH - right_panel_width - (TILE_WIDTH * map_scale_x);
			}
		}
		
		// position handles
		PositionHandles();
		
		first_frame_down = false;
	}
	
	/**
	 * Places the handles of a selected rectangle or spike in unrotated map coordinates: rotate on
	 * the top-right corner, scale_x centred on the right edge, scale_y centred on the top edge.
	 * Handles are drawn at fixed screen size, so their half-size is divided by the scale to centre
	 * them in map units. Drawing then rotates them around the object's centre.
	 */
	public void PositionHandles() {
		// moving_object_num must index the list for moving_object_type; only rectangles and spikes
		// have handles.
		if (moving_object_num != -1) {
			if (moving_object_type == RECTANGLE) {	
				rotate.x = rectangles.get(moving_object_num).x + rectangles.get(moving_object_num).width;
				rotate.y = rectangles.get(moving_object_num).y + rectangles.get(moving_object_num).height;
				
				scale_x.x = rectangles.get(moving_object_num).x + rectangles.get(moving_object_num).width;
				scale_x.y = rectangles.get(moving_object_num).y + (rectangles.get(moving_object_num).height / 2) - (scale_x.height / 2 / map_scale_y);
				
				scale_y.x = rectangles.get(moving_object_num).x + (rectangles.get(moving_object_num).width / 2) - (scale_y.width / 2 / map_scale_x);
				scale_y.y = rectangles.get(moving_object_num).y + rectangles.get(moving_object_num).height;
			} else if (moving_object_type == SPIKE) {
				// Spikes use the shared Spike.height in place of a per-object height.
				rotate.x = spikes.get(moving_object_num).x + spikes.get(moving_object_num).width;
				rotate.y = spikes.get(moving_object_num).y + Spike.height;
				
				scale_x.x = spikes.get(moving_object_num).x + spikes.get(moving_object_num).width;
				scale_x.y = spikes.get(moving_object_num).y + (Spike.height / 2) - (scale_x.height / 2 / map_scale_y);
				
				scale_y.x = spikes.get(moving_object_num).x + (spikes.get(moving_object_num).width / 2) - (scale_y.width / 2 / map_scale_x);
				scale_y.y = spikes.get(moving_object_num).y + Spike.height;
			}
		}
	}
	
	/**
	 * First-frame hit test: save, exit and tool buttons mark themselves down and set tool_down,
	 * which keeps the map tools off for the rest of the touch. Side-panel slots are tested only
	 * for tools after DELETE and do not set tool_down.
	 */
	public void CheckBtnsDown(Vector2 touch_point_screen) {
		if (btn_save.CheckIntersectPoint(touch_point_screen)) {
			btn_save.down = true;
			tool_down = true;
		} else if (btn_exit.CheckIntersectPoint(touch_point_screen)) {
			btn_exit.down = true;
			tool_down = true;
		} else {
			// Check next the tools
			Boolean down = false;
			for (int i=0; i<tools.length; i++) {
				if (tools[i].CheckIntersectPoint(touch_point_screen)) {
					tools[i].down = true;
					down = true;
					tool_down = true;
					break;
				}
			}
			if (!down && tool_selected > DELETE) {
				// Check next right panel
				for (int i=0; i<btn_side_panel.length; i++) {
					if (btn_side_panel[i].CheckIntersectPoint(touch_point_screen)) {
						btn_side_panel[i].down = true;
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Turns a two-finger move into slider steps: the finger with the larger x + y (nearer the
	 * bottom right, since input y grows downward) drives the zoom. When its summed delta is above
	 * 1 the slider button moves up a fifth of its height, when below -1 it moves down; the first
	 * step of a pinch records the view centre, like a slider drag.
	 */
	public void PinchZoom(float deltaTime) {
		// get change from input0 and 1
		LOG.d("input0: " + Gdx.input.getX(0) + ", " + Gdx.input.getY(0) + ", input1: " + Gdx.input.getX(1) + ", " + Gdx.input.getY(1));
		
		int delta_input0 = Gdx.input.getDeltaX(0) + Gdx.input.getDeltaY(0);
		int delta_input1 = Gdx.input.getDeltaX(1) + Gdx.input.getDeltaY(1);
		
		// zoom in or out depending on the movement of the touch point further towards the bottom-right
		int deltaMove;
		// Picking the finger nearer the bottom right makes spreading the fingers zoom in whichever
		// finger is listed first.
		if (Gdx.input.getX(1) + Gdx.input.getY(1) > Gdx.input.getX(0) + Gdx.input.getY(0)) {
			deltaMove = delta_input1;
		} else {  
			deltaMove = delta_input0;
		}
		
		if (deltaMove > 1) {
			// Zoom In
			zoom_scroll.btn_rect.y += zoom_scroll.btn_rect.height * 0.2f;
			if (!multi_touch_zooming) {
				multi_touch_zooming = true;
				zoom_scroll.dragging = true;
				map_offset_x_before_scale = map_offset_x;
				map_offset_y_before_scale = map_offset_y;
				// The map point at the viewport's centre, found by inverting the screen transform
				// with the pre-zoom offset and scale.
				map_center_coord_before = new Vector2(((Game.SCREEN_WIDTH - right_panel_width) / 2 - map_offset_x) / map_scale_x, (Game.SCREEN_HEIGHT / 2 - map_offset_y) / map_scale_y);
			}
		} else if (deltaMove < -1) {
			// Zoom Out
			zoom_scroll.btn_rect.y -= zoom_scroll.btn_rect.height * 0.2f;
			if (!multi_touch_zooming) {
				multi_touch_zooming = true;
				zoom_scroll.dragging = true;
				map_offset_x_before_scale = map_offset_x;
				map_offset_y_before_scale = map_offset_y;
				map_center_coord_before = new Vector2(((Game.SCREEN_WIDTH - right_panel_width) / 2 - map_offset_x) / map_scale_x, (Game.SCREEN_HEIGHT / 2 - map_offset_y) / map_scale_y);
			}
		}
	}
	
	/**
	 * Map point at the viewport centre when the current zoom gesture began; CheckZoomSlider keeps
	 * it centred.
	 */
	Vector2 map_center_coord_before;
	/**
	 * Converts the slider position into map_scale and recomputes the offsets so the map point
	 * captured at the start stays at the viewport centre. The scale is linear: a percentage of 0
	 * gives 0.5, 1 gives 5, and about 0.111 gives the default 1.
	 */
	public void CheckZoomSlider(float deltaTime) {
		// During a pinch the touch point belongs to the fingers, so the slider is only kept within
		// bounds.
		if (!multi_touch_zooming) {
			zoom_scroll.Update(touchPoint, first_frame_down);
		} else {
			zoom_scroll.CheckConstraints();
		}
		if (zoom_scroll.dragging) {
			// A slider drag captures its starting view on the first held frame; a pinch captures
			// it in PinchZoom.
			if (first_frame_down) {
				map_offset_x_before_scale = map_offset_x;
				map_offset_y_before_scale = map_offset_y;
				map_center_coord_before = new Vector2(((Game.SCREEN_WIDTH - right_panel_width) / 2 - map_offset_x) / map_scale_x, (Game.SCREEN_HEIGHT / 2 - map_offset_y) / map_scale_y);
			}
			float percent = zoom_scroll.GetButtonPercentage();
			float new_scale = (max_scale - min_scale) * percent + min_scale;
			
			map_scale_x = new_scale;
			map_scale_y = new_scale;

			// keep the map point that was at the center of the view in the center while zooming
			float coordinate_x = (((Game.SCREEN_WIDTH - right_panel_width) / 2 - map_offset_x_before_scale) / map_scale_x);
			// With the new scale, the remembered offset would show coordinate_x at the centre;
			// shifting by scale times the difference puts map_center_coord_before there instead.
			// For example, centre 360, old offset 0 and scale 1 give a centre point of 360; at
			// scale 2 coordinate_x is 180, the difference is -180 and the offset becomes -360, so
			// (360 + 360) / 2 = 360 is still centred.
			float delta_coord_x = coordinate_x - map_center_coord_before.x;
			map_offset_x = map_offset_x_before_scale + (map_scale_x * delta_coord_x);
			
			float coordinate_y = ((Game.SCREEN_HEIGHT / 2 - map_offset_y_before_scale) / map_scale_y);
			float delta_coord_y = coordinate_y - map_center_coord_before.y;
			map_offset_y = map_offset_y_before_scale + (map_scale_y * delta_coord_y);
		}				
	}
	
	/**
	 * Places an object or shape on the first held frame of a touch left of the side bar, choosing
	 * it by tool and side-panel slot. Fluffle, goal and control pad are kept to one each, so a
	 * further tap moves the existing one; other objects stop at ten and a further tap moves the
	 * last one. The object becomes moving_object, so UpdateMove picks it up in the same frame.
	 */
	public void AddMapObjects(float deltaTime) {
		// Add new objects
		if (touchPoint.x < side_bar.x) {
			if (tool_selected == OBJECTS) {
				// Only the first frame places; the rest of the touch drags the object through
				// UpdateMove.
				if (first_frame_down) {
					if (btn_right_selected == FLUFFLE) {
						Game.ainterface.TrackPageView("lvl_edit_add_fluffle");
						// Another tap with the fluffle slot moves the existing fluffle rather than
						// adding a second one.
						if (fluffles.size() < 1) {
							fluffles.add(new Fluffle(object_textures[FLUFFLE].x, object_textures[FLUFFLE].y, object_textures[FLUFFLE].width, object_textures[FLUFFLE].height));
						}
						// With dragging off, this call can only switch dragging on; the UpdateMove
						// call later in the same frame then centres the object on the touch.
						MoveSpriteMapCoordinates(fluffles.get(0), touchPoint);
						moving_object = fluffles.get(fluffles.size() - 1);
					} else if (btn_right_selected == GOAL) {
						Game.ainterface.TrackPageView("lvl_edit_add_goal");
						if (goals.size() < 1) {
							goals.add(new Goal(object_textures[GOAL].x, object_textures[GOAL].y, object_textures[GOAL].width, object_textures[GOAL].height));
						}
						MoveSpriteMapCoordinates(goals.get(0), touchPoint);
						moving_object = goals.get(goals.size() - 1);
					} else if (btn_right_selected == CONTROL_PAD - 1) {   // the control pad is shown one slot higher in the side panel
						Game.ainterface.TrackPageView("lvl_edit_add_control");
						if (control_pads.size() < 1) {
							control_pads.add(new ControlPad(object_textures[CONTROL_PAD].x, object_textures[CONTROL_PAD].y, object_textures[CONTROL_PAD].width, object_textures[CONTROL_PAD].height));
						}
						MoveSpriteMapCoordinates(control_pads.get(0), touchPoint);
						moving_object = control_pads.get(control_pads.size() - 1);
					} else if (btn_right_selected == BUNZO) {
						Game.ainterface.TrackPageView("lvl_edit_add_bunzo");
						for (int i=0; i<bunzo_berries.size(); i++) {
							LOG.d("bunzo before " + i + " at: " + bunzo_berries.get(i).x + ", " + bunzo_berries.get(i).y);
						}
						LOG.d("ADDING BUNZO!, size:" + bunzo_berries.size());
						// At ten berries no new one is made and the last berry is the one moved.
						if (bunzo_berries.size() < 10) {
							bunzo_berries.add(new Bunzo(object_textures[BUNZO].x, object_textures[BUNZO].y, object_textures[BUNZO].width, object_textures[BUNZO].height));
						}
						MoveSpriteMapCoordinates(bunzo_berries.get(bunzo_berries.size() - 1), touchPoint);
						moving_object = bunzo_berries.get(bunzo_berries.size() - 1);
						
						for (int i=0; i<bunzo_berries.size(); i++) {
							LOG.d("bunzo " + i + " at: " + bunzo_berries.get(i).x + ", " + bunzo_berries.get(i).y);
						}
					} else if (btn_right_selected == JETPACK) {
						Game.ainterface.TrackPageView("lvl_edit_add_jetpack");
						for (int i=0; i<jetpacks.size(); i++) {
							LOG.d("jetpacks before " + i + " at: " + jetpacks.get(i).x + ", " + jetpacks.get(i).y);
						}
						LOG.d("ADDING jetpacks!, size:" + jetpacks.size());
						if (jetpacks.size() < 10) {
							jetpacks.add(new JetPack(object_textures[JETPACK].x, object_textures[JETPACK].y, object_textures[JETPACK].width, object_textures[JETPACK].height));
						}
						MoveSpriteMapCoordinates(jetpacks.get(jetpacks.size() - 1), touchPoint);
						moving_object = jetpacks.get(jetpacks.size() - 1);
						
						for (int i=0; i<jetpacks.size(); i++) {
							LOG.d("jetpacks " + i + " at: " + jetpacks.get(i).x + ", " + jetpacks.get(i).y);
						}
					} else if (btn_right_selected == BLACK_HOLE) {
						Game.ainterface.TrackPageView("lvl_edit_add_blackhole");
						for (int i=0; i<black_holes.size(); i++) {
							LOG.d("black_holes before " + i + " at: " + black_holes.get(i).x + ", " + black_holes.get(i).y);
						}
						LOG.d("ADDING black_holes!, size:" + black_holes.size());
						if (black_holes.size() < 10) {
							black_holes.add(new BlackHole(object_textures[BLACK_HOLE].x, object_textures[BLACK_HOLE].y, object_textures[BLACK_HOLE].width, object_textures[BLACK_HOLE].height));
						}
						MoveSpriteMapCoordinates(black_holes.get(black_holes.size() - 1), touchPoint);
						moving_object = black_holes.get(black_holes.size() - 1);
						
						for (int i=0; i<black_holes.size(); i++) {
							LOG.d("black_holes " + i + " at: " + black_holes.get(i).x + ", " + black_holes.get(i).y);
						}
					} else if (btn_right_selected == SPIKE) {
						Game.ainterface.TrackPageView("lvl_edit_add_spike");
						for (int i=0; i<spikes.size(); i++) {
							LOG.d("spikes before " + i + " at: " + spikes.get(i).x + ", " + spikes.get(i).y);
						}
						LOG.d("ADDING spikes!, size:" + spikes.size());
						if (spikes.size() < 10) {
							spikes.add(new Spike(object_textures[SPIKE].x, object_textures[SPIKE].y, 3, 0));
						}
						MoveSpriteMapCoordinates(spikes.get(spikes.size() - 1), touchPoint);
						moving_object = spikes.get(spikes.size() - 1);
						
						for (int i=0; i<spikes.size(); i++) {
							LOG.d("spikes " + i + " at: " + spikes.get(i).x + ", " + spikes.get(i).y);
						}
					}
				}
			} else if (tool_selected == SHAPES) {
				if (first_frame_down) {
					// Slot 0 is the rectangle: a single-tile shape with group 0 and type S.
					if (btn_right_selected == 0) {
						rectangles.add(new BasePhysical(0, 0, 0, TILE_WIDTH, TILE_HEIGHT));
						BasePhysical rect = rectangles.get(rectangles.size() - 1);
						// A new rectangle gets a 1x1 tiles grid by hand; the scale handles grow it
						// later.
						rect.tiles = new Vector2DInt[1][1];
						rectangles.get(rectangles.size() - 1).tiles[0][0] = new Vector2DInt(0, Tile.S);
						MoveSpriteMapCoordinates(rectangles.get(rectangles.size() - 1), touchPoint);
						moving_object = rectangles.get(rectangles.size() - 1);
					} 
				}
			}
		}
	}
	
	/**
	 * Empties a grid cell and lets Tile.DecideTile pick new tiles for the filled cells in the
	 * surrounding 3x3 block, so their edges follow the change.
	 */
	public void DeleteTile(int x, int y) {
		tile_array[x][y].y = -1;

		// The upper bounds are exclusive, and both end up at most num_x and num_y; for x = 0 the
		// columns visited are 0 and 1.
		int lowest_x = x - 1, lowest_y = y - 1, highest_x = x + 2, highest_y = y + 2;
		if (lowest_x < 0) { lowest_x = 0; }
		if (lowest_y < 0) { lowest_y = 0; }
		if (highest_x > num_x - 1) { highest_x = num_x; }
		if (highest_y > num_y) { highest_y = num_y; }

		for (int i=lowest_x; i<highest_x; i++) {
			for (int j=lowest_y; j<highest_y; j++) {
				// The emptied cell itself is skipped.
				if (i == x && j == y) {   // skip current tile

				} else if (tile_array[i][j].y != -1) {					
					Tile.DecideTile(i, j, false, tile_array);
				}
			}
		}

	}

	/**
	 * Two-phase drag: until dragging is on, the object stays put, and dragging starts once the
	 * touch is more than half a tile from move_start_pos on either axis; after that the object is
	 * centred on the touch every frame.
	 */
	public void MoveSpriteMapCoordinates(BaseObject sprite, Vector3 touchPoint) {
		Vector2 map_coordinate = ConvertToMapCoordinates(touchPoint.x, touchPoint.y);
		if (dragging) {
			sprite.x = map_coordinate.x - (sprite.width / 2);
			sprite.y = map_coordinate.y - (sprite.height / 2);
		} else {
			// Squared distances avoid a square root; with 40-unit tiles, a move of more than 20 in
			// x or in y starts the drag.
			if ((move_start_pos.x - map_coordinate.x) * (move_start_pos.x - map_coordinate.x) > (TILE_WIDTH / 2) * (TILE_WIDTH / 2) ||
					(move_start_pos.y - map_coordinate.y) * (move_start_pos.y - map_coordinate.y) > (TILE_HEIGHT / 2) * (TILE_HEIGHT / 2)) {
				// They have dragged the image from starting point, begin dragging
				LOG.d("move_start_pos: " + move_start_pos);
				dragging = true;
			}
		}
	}
	
	/**
	 * Pans while the PAN tool is held: a pan starts only on the first frame of a touch over the
	 * map, then the offset moves by the finger's movement each frame.
	 */
	public void UpdatePanning(float deltaTime) {
		if (panning == false) {
			if (tool_selected == PAN) {
				if (first_frame_down) {
					if (touchPoint.x < side_bar.x) {
						panning = true;
						panning_start_pos = new Vector2(touchPoint.x, touchPoint.y);
					}
				}
			}
		}
		
		// The start point is reset every frame, so each frame adds only that frame's movement; a
		// finger going from x 100 to 130 adds 30 to map_offset_x.
		if (panning) {
			map_offset_x += touchPoint.x - panning_start_pos.x;
			map_offset_y += touchPoint.y - panning_start_pos.y;
			panning_start_pos = new Vector2(touchPoint.x, touchPoint.y);
		}
	}
	/**
	 * Screen position of the pan finger on the previous frame.
	 */
	Vector2 panning_start_pos;
	
	/**
	 * Handles MOVE (and dragging after placing). With nothing dragged, a touch on the side bar
	 * with a selection drives the turn knobs and, for rectangles, the drop-downs; a touch on the
	 * map first checks the handles, then on the first frame clears the selection and looks for an
	 * object under the touch. When an object is being dragged it follows the finger.
	 */
	public void UpdateMove(Vector3 touchPoint) {
		Vector2 map_coordinate = ConvertToMapCoordinates(touchPoint.x, touchPoint.y);
		if (moving_object == null) {
			// The side bar begins at side_bar.x; touches right of it with a selection go to the
			// object's controls.
			if (!(touchPoint.x < side_bar.x) && moving_object_type != -1) {
				// touching the side panel of the selected object
				if (moving_object_type != -1 && knobs_shown > 0) {
					// A grabbed knob writes its value into the selection every frame: for a
					// jetpack knob 0 is angle, 1 thrust time and 2 rotation speed; for a spike or
					// rectangle knob 0 is rotation speed.
					for (int i=0; i<knobs_shown; i++) {
						if (turn_knobs[i].dragging) {
							turn_knobs[i].Update(touchPoint);
							if (moving_object_type == JETPACK) {
								jetpacks.get(moving_object_num).angle = turn_knobs[0].value;
								jetpacks.get(moving_object_num).thrust_time = turn_knobs[1].value;
								jetpacks.get(moving_object_num).rot_speed = turn_knobs[2].value;
							} else if (moving_object_type == SPIKE) {
								spikes.get(moving_object_num).rot_speed = turn_knobs[0].value;
							} else if (moving_object_type == RECTANGLE) {
								rectangles.get(moving_object_num).rot_speed = turn_knobs[0].value;
							}
						} else if (!knob_down) {
							if (turn_knobs[i].CheckIntersectPoint(touchPoint)) {
								LOG.d("dragging knob: " + i);
								knob_down = true;
								turn_knobs[i].dragging = true;
							}
						}
					}
				}
				
				if (moving_object_type == RECTANGLE) {
					Vector2 touch_point_screen = new Vector2(touchPoint.x, touchPoint.y);
					drop_down_tiles.Update(touch_point_screen, true);
					if (!drop_down_tiles.mouse_over) {   // only update body type if the tiles dropdown menu is not being clicked
						drop_down_body_type.Update(touch_point_screen, true);
					}
				}
			} else {
				// Handles are checked first so that pressing one keeps the current selection.
				UpdateHandledObjects(map_coordinate);
				// A press that lands on a handle skips the reselection below.
				if (first_frame_down && !rotate.down && !scale_x.down && !scale_y.down) {
					if (!rotate.down && !scale_x.down && !scale_y.down) {
						moving_object_num = -1;
						moving_object_type = -1;
						knobs_shown = 0;
					}

					// Check if an object was clicked
					int i;
					// Lists are searched in a fixed order and later lists are skipped once an
					// object is found; within a list the loop runs on, so the last matching entry
					// wins.
					for (i=0; i<fluffles.size(); i++) {
						if (fluffles.get(i).CheckIntersectPointOffset(map_coordinate, new Vector2(0, 0))) {
							moving_object = fluffles.get(i);
							moving_object_type = FLUFFLE;
							moving_object_num = i;
							move_start_pos = new Vector2(map_coordinate.x, map_coordinate.y);
						}
					}

					if (moving_object == null) {
						for (i=0; i<goals.size(); i++) {
							if (goals.get(i).CheckIntersectPointOffset(map_coordinate, new Vector2(0, 0))) {
								moving_object = goals.get(i);
								moving_object_type = GOAL;
								moving_object_num = i;
								move_start_pos = new Vector2(map_coordinate.x, map_coordinate.y);
							}
						}
					}
					
					if (moving_object == null) {
						for (i=0; i<control_pads.size(); i++) {
							if (control_pads.get(i).CheckIntersectPointOffset(map_coordinate, new Vector2(0, 0))) {
								moving_object = control_pads.get(i);
								moving_object_type = CONTROL_PAD;
								moving_object_num = i;
								move_start_pos = new Vector2(map_coordinate.x, map_coordinate.y);
								LOG.d("selected cntrol pad, moving object type = " + moving_object_type);
							}
						}
					}

					if (moving_object == null) {
						for (i=0; i<bunzo_berries.size(); i++) {
							if (bunzo_berries.get(i).CheckIntersectPointOffset(map_coordinate, new Vector2(0, 0))) {
								moving_object = bunzo_berries.get(i);
								moving_object_type = BUNZO;
								moving_object_num = i;
								move_start_pos = new Vector2(map_coordinate.x, map_coordinate.y);
							}
						}
					}

					if (moving_object == null) {
						for (i=0; i<jetpacks.size(); i++) {
							if (jetpacks.get(i).CheckIntersectPointOffset(map_coordinate, new Vector2(0, 0))) {
								moving_object = jetpacks.get(i);
								moving_object_type = JETPACK;
								moving_object_num = i;
								move_start_pos = new Vector2(map_coordinate.x, map_coordinate.y);
								// Selecting a jetpack shows three knobs: angle (set up as an angle
								// dial), thrust time and rotation speed from 0 to 10 in steps of
								// 0.5.
								knobs_shown = 3;
								turn_knobs[0].SetUp(jetpacks.get(i).angle, 0, 0, JetPack.angle_increments, JetPack.angle_str, JetPack.angle_prec);
								turn_knobs[0].is_angle = true;
								turn_knobs[0].angle = jetpacks.get(i).angle;
								
								// A thrust time of 0 is raised to the minimum so the knob starts
								// in its range and the jetpack keeps that value.
								if (jetpacks.get(i).thrust_time == 0) {
									jetpacks.get(i).thrust_time = JetPack.min_thrust;
								}
								turn_knobs[1].SetUp(jetpacks.get(i).thrust_time, JetPack.min_thrust, JetPack.max_thrust, JetPack.thrust_increments, JetPack.thrust_str, JetPack.thrust_prec);
								turn_knobs[2].SetUp(jetpacks.get(i).rot_speed, 0, 10, 0.5f, BaseObject.rot_speed_str, 0);
								
							}
						}
					}

					if (moving_object == null) {
						for (i=0; i<black_holes.size(); i++) {
							if (black_holes.get(i).CheckIntersectPointOffset(map_coordinate, new Vector2(0, 0))) {
								moving_object = black_holes.get(i);
								moving_object_type = BLACK_HOLE;
								moving_object_num = i;
								move_start_pos = new Vector2(map_coordinate.x, map_coordinate.y);
							}
						}
					}
					
					if (moving_object == null) {
						for (i=0; i<spikes.size(); i++) {
							// Spikes and rectangles can be rotated, so the touch is turned into
							// the object's local frame before the box test.
							if (spikes.get(i).CheckIntersectPoint(spikes.get(i).RotatePointToLocalCoords(map_coordinate))) {
								moving_object = spikes.get(i);
								moving_object_type = SPIKE;
								moving_object_num = i;
								move_start_pos = new Vector2(map_coordinate.x, map_coordinate.y);
								knobs_shown = 1;
								turn_knobs[0].SetUp(spikes.get(i).rot_speed, 0, 10, 0.5f, BaseObject.rot_speed_str, 0);
							}
						}
					}
					
					if (moving_object == null) {
						for (i=0; i<rectangles.size(); i++) {
							if (!rectangles.get(i).CheckIntersectPoint(rectangles.get(i).RotatePointToLocalCoords(map_coordinate))) {
							} else {
								LOG.d("rectangle clicked!");
								moving_object = rectangles.get(i);
								moving_object_type = RECTANGLE;
								moving_object_num = i;
								move_start_pos = new Vector2(map_coordinate.x, map_coordinate.y);
								// A rectangle shows one knob and loads its tile group and body
								// type into the drop-downs, which apply back to it on release.
								knobs_shown = 1;
								turn_knobs[0].SetUp(rectangles.get(i).rot_speed, 0, 10, 0.5f, BaseObject.rot_speed_str, 0);
								drop_down_tiles.selected_item = rectangles.get(i).tiles[0][0].x;    // the first tile gives the rectangle's tile type
								drop_down_body_type.selected_item = rectangles.get(i).body_type;
							}
						}
					}
				}
			}
		} else {
			// User is dragging the object
			MoveSpriteMapCoordinates(moving_object, touchPoint);
		}
	}
	
	/**
	 * Drives the handles of a selected rectangle or spike. On press, the touch in the object's
	 * local frame is tested against each handle, scaled by the inverse zoom because handles are
	 * drawn at screen size. While held, scale_x changes width (or spike count) by one tile per
	 * tile of drag, scale_y changes a rectangle's height the same way, and rotate turns the object
	 * in 5-degree steps.
	 */
	public void UpdateHandledObjects(Vector2 map_coordinate) {
		Boolean is_rect = false, is_spike = false;
		if (moving_object_type == RECTANGLE) {
			is_rect = true;
		} else if (moving_object_type == SPIKE) {
			is_spike = true;
		}
		if (is_rect || is_spike) {  // basically any handled object
			BaseObject current_obj = null;
			if (is_rect) {
				current_obj = rectangles.get(moving_object_num);
			} else if (is_spike) {
				current_obj = spikes.get(moving_object_num);
			}
			// Once a handle is down it keeps the touch until release, even if the finger leaves
			// it.
			if (rotate.down || scale_x.down || scale_y.down) {
				// a handle is already down
				if (scale_x.down) {
					// Drag is measured in the object's local frame so it follows the rotated axis.
					Vector2 pos = current_obj.RotatePointToLocalCoords(map_coordinate);
					// Each tile of drag beyond the start adds one tile of width, and the start is
					// then reset to the touch, so a drag of 100 with 40-unit tiles gives two
					// steps.
					if (pos.x - scale_x_start_pos.x > TILE_WIDTH) {
						LOG.d("increasing witdth!!! to: " + (current_obj.width + TILE_WIDTH));
						if (is_rect) {
							// Resizing moves the centre the object rotates around, so its rotated
							// origin is found before and after and the object is shifted back by
							// the difference, keeping its corner in place on screen.
							Vector2 old_pos = rectangles.get(moving_object_num).RotatePointFromLocalCoords(new Vector2(rectangles.get(moving_object_num).x, rectangles.get(moving_object_num).y));
							rectangles.get(moving_object_num).ChangeWidth(current_obj.width + TILE_WIDTH);
							Vector2 new_pos = rectangles.get(moving_object_num).RotatePointFromLocalCoords(new Vector2(rectangles.get(moving_object_num).x, rectangles.get(moving_object_num).y));
							Vector2 diff = new Vector2(new_pos.x - old_pos.x, new_pos.y - old_pos.y);
							rectangles.get(moving_object_num).x -= diff.x;
							rectangles.get(moving_object_num).y -= diff.y;
						} else if (is_spike) {
							Vector2 old_pos = spikes.get(moving_object_num).RotatePointFromLocalCoords(new Vector2(spikes.get(moving_object_num).x, spikes.get(moving_object_num).y));
							// Spikes grow by adding a unit rather than setting a width.
							spikes.get(moving_object_num).SetSpikes(spikes.get(moving_object_num).spike_num + 1);
							Vector2 new_pos = spikes.get(moving_object_num).RotatePointFromLocalCoords(new Vector2(spikes.get(moving_object_num).x, spikes.get(moving_object_num).y));
							Vector2 diff = new Vector2(new_pos.x - old_pos.x, new_pos.y - old_pos.y);
							spikes.get(moving_object_num).x -= diff.x;
							spikes.get(moving_object_num).y -= diff.y;
						}
						scale_x_start_pos = pos;
					} else if (pos.x - scale_x_start_pos.x < -TILE_WIDTH) {
						LOG.d("scale_x difference: " + (pos.x - scale_x_start_pos.x));
						// Shrinking stops at one tile: a width of 80 with 40-unit tiles gives 1
						// and may shrink to 40, while 40 gives 0 and stays.
						if (((int)((current_obj.width - TILE_WIDTH) / TILE_WIDTH)) > 0) {
							LOG.d("decreasing witdth!!! to: " + (current_obj.width - TILE_WIDTH));
							if (is_rect) {
								Vector2 old_pos = rectangles.get(moving_object_num).RotatePointFromLocalCoords(new Vector2(rectangles.get(moving_object_num).x, rectangles.get(moving_object_num).y));
								rectangles.get(moving_object_num).ChangeWidth(current_obj.width - TILE_WIDTH);
								Vector2 new_pos = rectangles.get(moving_object_num).RotatePointFromLocalCoords(new Vector2(rectangles.get(moving_object_num).x, rectangles.get(moving_object_num).y));
								Vector2 diff = new Vector2(new_pos.x - old_pos.x, new_pos.y - old_pos.y);
								rectangles.get(moving_object_num).x -= diff.x;
								rectangles.get(moving_object_num).y -= diff.y;
							} else if (is_spike) {
								Vector2 old_pos = spikes.get(moving_object_num).RotatePointFromLocalCoords(new Vector2(spikes.get(moving_object_num).x, spikes.get(moving_object_num).y));
								spikes.get(moving_object_num).SetSpikes(spikes.get(moving_object_num).spike_num - 1);
								Vector2 new_pos = spikes.get(moving_object_num).RotatePointFromLocalCoords(new Vector2(spikes.get(moving_object_num).x, spikes.get(moving_object_num).y));
								Vector2 diff = new Vector2(new_pos.x - old_pos.x, new_pos.y - old_pos.y);
								spikes.get(moving_object_num).x -= diff.x;
								spikes.get(moving_object_num).y -= diff.y;
							}
							scale_x_start_pos = pos;
						}
					}
				} else if (scale_y.down) {
					Vector2 pos = current_obj.RotatePointToLocalCoords(map_coordinate);			
					// Height handles change rectangles only; spikes have a fixed height.
					if (pos.y - scale_y_start_pos.y > TILE_HEIGHT) {
						LOG.d("increasing height!!! to: " + (current_obj.height + TILE_HEIGHT));	
						if (is_rect) {
							Vector2 old_pos = rectangles.get(moving_object_num).RotatePointFromLocalCoords(new Vector2(rectangles.get(moving_object_num).x, rectangles.get(moving_object_num).y));
							rectangles.get(moving_object_num).ChangeHeight(current_obj.height + TILE_HEIGHT);
							Vector2 new_pos = rectangles.get(moving_object_num).RotatePointFromLocalCoords(new Vector2(rectangles.get(moving_object_num).x, rectangles.get(moving_object_num).y));
							Vector2 diff = new Vector2(new_pos.x - old_pos.x, new_pos.y - old_pos.y);
							rectangles.get(moving_object_num).x -= diff.x;
							rectangles.get(moving_object_num).y -= diff.y;
						}
						scale_y_start_pos = pos;
					} else if (pos.y - scale_y_start_pos.y < -TILE_HEIGHT) {
						if (((int)((current_obj.height - TILE_HEIGHT) / TILE_HEIGHT)) > 0) {
							LOG.d("decreasing height!!! to: " + (current_obj.height - TILE_HEIGHT));	
							if (is_rect) {
								Vector2 old_pos = rectangles.get(moving_object_num).RotatePointFromLocalCoords(new Vector2(rectangles.get(moving_object_num).x, rectangles.get(moving_object_num).y));
								rectangles.get(moving_object_num).ChangeHeight(current_obj.height - TILE_HEIGHT);
								Vector2 new_pos = rectangles.get(moving_object_num).RotatePointFromLocalCoords(new Vector2(rectangles.get(moving_object_num).x, rectangles.get(moving_object_num).y));
								Vector2 diff = new Vector2(new_pos.x - old_pos.x, new_pos.y - old_pos.y);
								rectangles.get(moving_object_num).x -= diff.x;
								rectangles.get(moving_object_num).y -= diff.y;
							}
							scale_y_start_pos = pos;
						}
					}
				} else if (rotate.down) {
					Vector2 pos = current_obj.RotatePointToLocalCoords(map_coordinate);
					// The angle of the start point and of the current point around the object's
					// centre are compared in degrees.
					Vector2 rect_center_pos = new Vector2(current_obj.x + (current_obj.width / 2), current_obj.y + (current_obj.height / 2));
					double angle_from_pt1 = Math.atan2(rotate_start_pos.y - rect_center_pos.y, rotate_start_pos.x - rect_center_pos.x) * 180 / Math.PI;
					double angle_from_pt2 = Math.atan2(pos.y - rect_center_pos.y, pos.x - rect_center_pos.x) * 180 / Math.PI;
					// A difference beyond 5 degrees turns the object by one 5-degree step, and the
					// start point is then reset, so rotation moves in 5-degree increments.
					if (angle_from_pt2 - angle_from_pt1 > 5) {
						current_obj.angle += 5;
						rotate_start_pos = current_obj.RotatePointToLocalCoords(map_coordinate);
					} else if (angle_from_pt2 - angle_from_pt1 < -5) {
						current_obj.angle -= 5;
						rotate_start_pos = current_obj.RotatePointToLocalCoords(map_coordinate);
					}
				}
			} else if (rotate.CheckIntersectPointScaled(current_obj.RotatePointToLocalCoords(map_coordinate), 1 / map_scale_x, 1 / map_scale_y)) {
				rotate.down = true;
				rotate_start_pos = current_obj.RotatePointToLocalCoords(map_coordinate);
			} else if (scale_x.CheckIntersectPointScaled(current_obj.RotatePointToLocalCoords(map_coordinate), 1 / map_scale_x, 1 / map_scale_y)) {
				scale_x.down = true;
				scale_x_start_pos = current_obj.RotatePointToLocalCoords(map_coordinate);
			} else if (scale_y.CheckIntersectPointScaled(current_obj.RotatePointToLocalCoords(map_coordinate), 1 / map_scale_x, 1 / map_scale_y)) {
				scale_y.down = true;
				scale_y_start_pos = current_obj.RotatePointToLocalCoords(map_coordinate);
			}
		}
	}
	
	/**
	 * Runs every held frame with the DELETE tool and removes any object of any kind under the
	 * touch. For the object lists that can hold up to ten entries, removing an entry before the
	 * selected one lowers moving_object_num by one so it still names the same object; removing the
	 * selected one clears the selection at the end.
	 */
	public void UpdateDelete(Vector3 touchPoint) {
		Vector2 map_coordinate = ConvertToMapCoordinates(touchPoint.x, touchPoint.y);
		int i = 0;
		Boolean object_type_deleted = false;
		// Fluffles, goals and control pads only clear the selection when the selected entry is
		// removed.
		for (i=0; i<fluffles.size(); i++) {
			if (fluffles.get(i).CheckIntersectPointOffset(map_coordinate, new Vector2(0, 0))) {
				if (moving_object_type == FLUFFLE && moving_object_num == i) {
					object_type_deleted = true;
				}
				fluffles.remove(i);
			}
		}

		for (i=0; i<goals.size(); i++) {
			if (goals.get(i).CheckIntersectPointOffset(map_coordinate, new Vector2(0, 0))) {
				if (moving_object_type == GOAL && moving_object_num == i) {
					object_type_deleted = true;
				}
				goals.remove(i);
			}
		}

		for (i=0; i<control_pads.size(); i++) {
			if (control_pads.get(i).CheckIntersectPointOffset(map_coordinate, new Vector2(0, 0))) {
				if (moving_object_type == CONTROL_PAD && moving_object_num == i) {
					object_type_deleted = true;
				}
				control_pads.remove(i);
			}
		}

		for (i=0; i<bunzo_berries.size(); i++) {
			if (bunzo_berries.get(i).CheckIntersectPointOffset(map_coordinate, new Vector2(0, 0))) {
				if (moving_object_type == BUNZO && moving_object_num == i) {
					object_type_deleted = true;
				} else if (moving_object_type == BUNZO && moving_object_num > i) {
					// For example, with berry 3 selected, deleting berry 1 makes the selection
					// berry 2.
					moving_object_num--;
				}
				bunzo_berries.remove(i);
			}
		}

		for (i=0; i<jetpacks.size(); i++) {
			if (jetpacks.get(i).CheckIntersectPointOffset(map_coordinate, new Vector2(0, 0))) {
				if (moving_object_type == JETPACK && moving_object_num == i) {
					object_type_deleted = true;
				} else if (moving_object_type == JETPACK && moving_object_num > i) {
					moving_object_num--;
				}
				jetpacks.remove(i);
			}
		}
		
		for (i=0; i<black_holes.size(); i++) {
			if (black_holes.get(i).CheckIntersectPointOffset(map_coordinate, new Vector2(0, 0))) {
				if (moving_object_type == BLACK_HOLE && moving_object_num == i) {
					object_type_deleted = true;
				} else if (moving_object_type == BLACK_HOLE && moving_object_num > i) {
					moving_object_num--;
				}
				black_holes.remove(i);
			}
		}
		
		for (i=0; i<spikes.size(); i++) {
			if (spikes.get(i).CheckIntersectPoint(spikes.get(i).RotatePointToLocalCoords(map_coordinate))) {
				if (moving_object_type == SPIKE && moving_object_num == i) {
					object_type_deleted = true;
				} else if (moving_object_type == SPIKE && moving_object_num > i) {
					moving_object_num--;
				}
				spikes.remove(i);
			}
		}
		
		for (i=0; i<rectangles.size(); i++) {
			if (!rectangles.get(i).CheckIntersectPoint(rectangles.get(i).RotatePointToLocalCoords(map_coordinate))) {
				
			} else {
				if (moving_object_type == RECTANGLE && moving_object_num == i) {
					object_type_deleted = true;
				} else if (moving_object_type == RECTANGLE && moving_object_num > i) {
					moving_object_num--;
				}
				rectangles.remove(i);
			}
		}


		// If the selected object was deleted, clear the selection
		if (object_type_deleted) {
			moving_object = null;
			moving_object_num = -1;
			moving_object_type = -1;
		}
	}
	
	/**
	 * Handle drag anchors in the selected object's local frame, reset after each step.
	 */
	Vector2 rotate_start_pos, scale_x_start_pos, scale_y_start_pos;
	/**
	 * Three knobs built in SetupTextureRegions; the first knobs_shown of them belong to the
	 * selection.
	 */
	TurnKnob[] turn_knobs;
	
	/**
	 * Draws the editor, or the editor dimmed behind the save dialog, and then the banner.
	 */
	@Override
	public void present(float deltaTime) {
		guiCam.update();
		batcher.setProjectionMatrix(guiCam.combined);
		
		// The atlas field is set in the constructor; drawing waits for it.
		if (Game.ASSETS.level_editor_non_trans != null) {
			// The clear colour set on the next line applies from the following glClear.
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			Gdx.gl.glClearColor(.0f, .0f, .0f, .0f);   // this is the default color here - for changing background color
		
			if (state == EDITING) {
				DrawLevelEditor(deltaTime);
			} 
			
			if (state == SAVE_DIALOG) {
				// The batch tint halves the alpha of everything the editor draws, dimming it
				// behind the dialog.
				batcher.setColor(new Color(1, 1, 1, 0.5f));
				DrawLevelEditor(deltaTime);
				batcher.setColor(new Color(1, 1, 1, 1));
				save_dialog.Render(deltaTime, batcher);
			}
			
			if (Game.show_ads) {
				batcher.begin();
				// The banner is drawn with blending off, so its transparent parts are not blended
				// with what is behind it.
				batcher.disableBlending();
				batcher.draw(banner_ad.tex, banner_ad.x, banner_ad.y, banner_ad.width, banner_ad.height);
				batcher.end();
			}
		}
	}
	
	/**
	 * Draws in layers, back to front: background, grid tiles, grid lines, objects, rectangles,
	 * handles, side panel for the current tool, tool row, zoom slider, labels and console, then
	 * the selection outline with the shape renderer. Map items go through screen = map * map_scale
	 * + map_offset.
	 */
	public void DrawLevelEditor(float deltaTime) {
		// -- Draw environment stuff ---
		batcher.begin();
		// The background fills the screen in its own begin/end, ahead of the main batch.
		batcher.enableBlending();
		batcher.draw(background, 0, 0, Game.SCREEN_WIDTH, Game.SCREEN_HEIGHT);
		batcher.end();

		batcher.enableBlending();
		batcher.begin();
		if (tile_array != null) {
			if (tile_array.length > 0) {
				if (tile_array[0].length > 0) {
					for (int i=0; i<num_x; i++) {
						for (int j=0; j<num_y; j++) {
							// Empty cells have type -1 and are not drawn.
							if (tile_array[i][j].y == -1) {
								// Don't draw it
							} else {
								batcher.draw(tile_textures[tile_array[i][j].x][tile_array[i][j].y], i * TILE_WIDTH * map_scale_x + map_offset_x, j * TILE_HEIGHT * map_scale_y + map_offset_y, TILE_WIDTH * map_scale_x, TILE_HEIGHT * map_scale_y);
							}
						}
					}
				}
			}
		}
		// num_x + 1 vertical lines bound num_x columns; lines stay 1 pixel wide at any zoom.
		for (int i=0; i<num_x + 1; i++) {
			batcher.draw(grid_line_v, i * TILE_WIDTH * map_scale_x + map_offset_x, 0 + map_offset_y, 1, num_y * TILE_HEIGHT * map_scale_y);
		}
		for (int j=0; j<num_y + 1; j++) {
			batcher.draw(grid_line_h, 0 + map_offset_x, j * TILE_HEIGHT * map_scale_y + map_offset_y, num_x * TILE_WIDTH * map_scale_x, 1);
		}

		// Objects are drawn at their texture's size, not their own width and height.
		for (int i=0; i<black_holes.size(); i++) {
			batcher.draw(object_textures[BLACK_HOLE].tex, black_holes.get(i).x * map_scale_x + map_offset_x, black_holes.get(i).y * map_scale_y + map_offset_y, object_textures[BLACK_HOLE].width * map_scale_x, object_textures[BLACK_HOLE].height * map_scale_y);
		}

		// Only the first fluffle, goal and control pad are drawn, matching the one-each rule in
		// AddMapObjects.
		if (fluffles.size() > 0) {
			batcher.draw(object_textures[FLUFFLE].tex, fluffles.get(0).x * map_scale_x + map_offset_x, fluffles.get(0).y * map_scale_y + map_offset_y, object_textures[FLUFFLE].width * map_scale_x, object_textures[FLUFFLE].height * map_scale_y);
		}
		if (goals.size() > 0) {
			batcher.draw(object_textures[GOAL].tex, goals.get(0).x * map_scale_x + map_offset_x, goals.get(0).y * map_scale_y + map_offset_y, object_textures[GOAL].width * map_scale_x, object_textures[GOAL].height * map_scale_y);
		}
		if (control_pads.size() > 0) {
			batcher.draw(object_textures[CONTROL_PAD].tex, control_pads.get(0).x * map_scale_x + map_offset_x, control_pads.get(0).y * map_scale_y + map_offset_y, object_textures[CONTROL_PAD].width * map_scale_x, object_textures[CONTROL_PAD].height * map_scale_y);
		}
		for (int i=0; i<bunzo_berries.size(); i++) {
			batcher.draw(object_textures[BUNZO].tex, bunzo_berries.get(i).x * map_scale_x + map_offset_x, bunzo_berries.get(i).y * map_scale_y + map_offset_y, object_textures[BUNZO].width * map_scale_x, object_textures[BUNZO].height * map_scale_y);
		}
		for (int i=0; i<jetpacks.size(); i++) {
			// Jetpacks rotate by their angle around their centre.
			batcher.draw(object_textures[JETPACK].tex, jetpacks.get(i).x * map_scale_x + map_offset_x, jetpacks.get(i).y * map_scale_y + map_offset_y, jetpacks.get(i).width / 2 * map_scale_x, jetpacks.get(i).height / 2 * map_scale_y, object_textures[JETPACK].width * map_scale_x, object_textures[JETPACK].height * map_scale_y, 1, 1, jetpacks.get(i).angle);
		}
		for (int i=0; i<spikes.size(); i++) {
			// A spike row draws spike_num units, alternating dark and light textures.
			for (int j=0; j<spikes.get(i).spike_num; j++) {
				TextureRegion spike_tex;
				if (j % 2 == 0) {
					spike_tex = object_textures[SPIKE].tex;
				} else {
					spike_tex = object_textures[SPIKE_LIGHT].tex;
				}
				
				// Each unit's origin points to the centre of the whole row, so the row rotates as
				// one piece: with 20-wide units and 3 units the width is 60, and unit 1 sits 20
				// along with origin x 30 - 20 = 10.
				batcher.draw(spike_tex, (spikes.get(i).x + (j * object_textures[SPIKE].width)) * map_scale_x + map_offset_x, 
						(spikes.get(i).y) * map_scale_y + map_offset_y, 
						(spikes.get(i).width / 2 - (j * object_textures[SPIKE].width)) * map_scale_x, (Spike.height / 2) * map_scale_y, 
						object_textures[SPIKE].width * map_scale_x, object_textures[SPIKE].height * map_scale_y, 1, 1, spikes.get(i).angle);
			}
		}
		
		for (int i=0; i<rectangles.size(); i++) {
			for (int j=0; j<rectangles.get(i).tiles.length; j++) {
				// Each tile's origin points at the rectangle's centre in the same way, so the
				// tiles turn together.
				for (int k=0; k<rectangles.get(i).tiles[j].length; k++) {
					// each tile rotates around the center of its rectangle
					batcher.draw(
							tile_textures[rectangles.get(i).tiles[j][k].x][rectangles.get(i).tiles[j][k].y],
							(rectangles.get(i).x + j * TILE_WIDTH) * map_scale_x + map_offset_x,
							(rectangles.get(i).y + k * TILE_HEIGHT) * map_scale_y + map_offset_y,
							map_scale_x * (rectangles.get(i).width / 2 - j * TILE_WIDTH), map_scale_y * (rectangles.get(i).height / 2 - k * TILE_HEIGHT),
							TILE_WIDTH * map_scale_x, TILE_HEIGHT * map_scale_y,
							1, 1, rectangles.get(i).angle);
				}
			}			
		}

		// Handles appear only for a selected rectangle or spike, with origins pointing back at the
		// object's centre so they rotate with it; spikes get no height handle.
		if (moving_object_type == RECTANGLE || moving_object_type == SPIKE) {
			BaseObject curr_obj = null;
			if (moving_object_type == RECTANGLE) {
				curr_obj = rectangles.get(moving_object_num);
			} else if (moving_object_type == SPIKE) {
				curr_obj = spikes.get(moving_object_num);
			}
			batcher.draw(rotate.tex, rotate.x * map_scale_x + map_offset_x, rotate.y * map_scale_y + map_offset_y, -curr_obj.width / 2 * map_scale_x, -curr_obj.height / 2 * map_scale_y, rotate.width, rotate.height, 1, 1, curr_obj.angle);
			batcher.draw(scale_x.tex, scale_x.x * map_scale_x + map_offset_x, scale_x.y * map_scale_y + map_offset_y, -curr_obj.width / 2 * map_scale_x, scale_x.height / 2, scale_x.width, scale_x.height, 1, 1, curr_obj.angle);
			if (moving_object_type != SPIKE) {
				batcher.draw(scale_y.tex, scale_y.x * map_scale_x + map_offset_x, scale_y.y * map_scale_y + map_offset_y, scale_y.width / 2, -curr_obj.height / 2 * map_scale_y, scale_y.width, scale_y.height, 1, 1, curr_obj.angle);
			}
		}
				
		// Side-panel icons use 90% of the slot with a 5% margin.
		float icon_icon_width = btn_side_panel[0].width * 0.9f;
		float icon_icon_height = btn_side_panel[0].height * 0.9f;
		float icon_icon_x = btn_side_panel[0].width * 0.05f;
		float icon_icon_y = btn_side_panel[0].height * 0.05f;
		// The side bar shows object icons for OBJECTS, shape icons for SHAPES, edit icons for
		// EDIT, and in MOVE the selection's icon, knobs and drop-downs.
		if (tool_selected == OBJECTS) {
			batcher.draw(side_bar.tex, side_bar.x, side_bar.y, side_bar.width, side_bar.height);
			batcher.draw(tile_selected_bg.tex, btn_side_panel[btn_right_selected].x, btn_side_panel[btn_right_selected].y, btn_side_panel[btn_right_selected].width, btn_side_panel[btn_right_selected].height);
			for (int i=0; i<btn_side_panel.length; i++) {
				if (side_bar_scroll_amount + i < object_textures.length) {
					// From index SPIKE_LIGHT on, each icon is drawn one slot up: the light spike
					// lands on the spike slot and the control pad in slot 6, matching the
					// CONTROL_PAD - 1 check in AddMapObjects.
					if (i < SPIKE_LIGHT) {
						batcher.draw(object_textures[side_bar_scroll_amount + i].tex, btn_side_panel[i].x + icon_icon_x, btn_side_panel[i].y + icon_icon_y, icon_icon_width, icon_icon_height); 
					} else {
						batcher.draw(object_textures[side_bar_scroll_amount + i].tex, btn_side_panel[i].x + icon_icon_x, btn_side_panel[i - 1].y + icon_icon_y, icon_icon_width, icon_icon_height); 
					}
				}
			}
		} else if (tool_selected == MOVE) {
			if (moving_object_type != -1) {
				batcher.draw(side_bar.tex, side_bar.x, side_bar.y, side_bar.width, side_bar.height);
				// Object ids index object_textures directly; shape ids are shifted down by
				// RECTANGLE into shape_textures.
				if (moving_object_type < RECTANGLE) {
					batcher.draw(object_textures[moving_object_type].tex, btn_side_panel[0].x + icon_icon_x, btn_side_panel[0].y + icon_icon_y, icon_icon_width, icon_icon_height);
				} else {
					batcher.draw(shape_textures[moving_object_type - RECTANGLE], btn_side_panel[0].x + icon_icon_x, btn_side_panel[0].y + icon_icon_y, icon_icon_width, icon_icon_height);
				}
				
				for (int i=0; i<knobs_shown; i++) {
					batcher.draw(turn_knob_bg.tex, turn_knobs[i].x, turn_knobs[i].y, turn_knob_bg.width, turn_knob_bg.height);
					// The knob's front image turns by the knob's angle around its own centre.
					batcher.draw(turn_knob_fg.tex, turn_knobs[i].x + turn_knob_fg.x, turn_knobs[i].y + turn_knob_fg.y, turn_knob_fg.width / 2, turn_knob_fg.height / 2, turn_knob_fg.width, turn_knob_fg.height, 1, 1, turn_knobs[i].angle);
				}
				
				// The body-type list is drawn before the tile list, so the tile list appears on
				// top where they overlap.
				if (moving_object_type == RECTANGLE) {
					drop_down_body_type.Render(batcher);
					drop_down_tiles.Render(batcher);
				}
			}
		} else if (tool_selected == SHAPES) {
			batcher.draw(side_bar.tex, side_bar.x, side_bar.y, side_bar.width, side_bar.height);
			batcher.draw(tile_selected_bg.tex, btn_side_panel[btn_right_selected].x, btn_side_panel[btn_right_selected].y, btn_side_panel[btn_right_selected].width, btn_side_panel[btn_right_selected].height);
			for (int i=0; i<btn_side_panel.length; i++) {
				if (side_bar_scroll_amount + i < shape_textures.length) {
					batcher.draw(shape_textures[side_bar_scroll_amount + i], btn_side_panel[i].x + icon_icon_x, btn_side_panel[i].y + icon_icon_y, icon_icon_width, icon_icon_height); 
				}
			}
		} else if (tool_selected == EDIT) {
			batcher.draw(side_bar.tex, side_bar.x, side_bar.y, side_bar.width, side_bar.height);
			batcher.draw(tile_selected_bg.tex, btn_side_panel[btn_right_selected].x, btn_side_panel[btn_right_selected].y, btn_side_panel[btn_right_selected].width, btn_side_panel[btn_right_selected].height);
			for (int i=0; i<btn_side_panel.length; i++) {
				if (side_bar_scroll_amount + i < edit_textures.length) {
					batcher.draw(edit_textures[side_bar_scroll_amount + i], btn_side_panel[i].x + icon_icon_x, btn_side_panel[i].y + icon_icon_y, icon_icon_width, icon_icon_height); 
				}
			}
		}
		
		batcher.draw(btn_save.tex, btn_save.x, btn_save.y, btn_save.width, btn_save.height);
		batcher.draw(btn_exit.tex, btn_exit.x, btn_exit.y, btn_exit.width, btn_exit.height);
		for (int i=0; i<tools.length; i++) {
			batcher.draw(tools[i].tex, tools[i].x, tools[i].y, tools[i].width, tools[i].height);
		}
		// The current tool gets a 30%-alpha highlight; the tint is restored right after.
		batcher.setColor(1, 1, 1, 0.3f);
		batcher.draw(tile_selected_bg.tex, tools[tool_selected].x, tools[tool_selected].y, tools[tool_selected].width, tools[tool_selected].height);
		batcher.setColor(1, 1, 1, 1);

		// The slider is drawn from its own rectangles, which PinchZoom and drags move.
		batcher.draw(zoom_bar.tex, zoom_scroll.x, zoom_scroll.y, zoom_scroll.width, zoom_scroll.height);
		batcher.draw(zoom_btn.tex, zoom_scroll.btn_rect.x, zoom_scroll.btn_rect.y, zoom_scroll.btn_rect.width, zoom_scroll.btn_rect.height);
		
		if (tool_selected == MOVE && moving_object_type != -1) {
			Game.ASSETS.SetFontScale(Game.SCALE_Y * 0.2f);
			if (moving_object_type < RECTANGLE) {
				// The label is the type name plus a 1-based number, e.g. the third berry reads
				// "Bunzo_3".
				Game.ASSETS.font44.draw(batcher, object_names[moving_object_type] + "_" + (moving_object_num + 1), btn_side_panel[0].x + icon_icon_x, btn_side_panel[0].y + icon_icon_y, icon_icon_width, Align.center, true);
			} else if (moving_object_type == RECTANGLE) {
				Game.ASSETS.font44.draw(batcher, "rectangle_" + (moving_object_num + 1), btn_side_panel[0].x + icon_icon_x, btn_side_panel[0].y + icon_icon_y, icon_icon_width, Align.center, true);
			}
			Game.ASSETS.SetFontScale(1);
			for (int i=0; i<knobs_shown; i++) {
				Game.ASSETS.SetFontScale(Game.SCALE_Y * 0.25f);
				Game.ASSETS.font44.draw(batcher, turn_knobs[i].label, turn_knobs[i].x, turn_knobs[i].y + turn_knobs[i].height * 1.5f, turn_knobs[i].width, Align.center, true);
				Game.ASSETS.font44.draw(batcher, String.valueOf(turn_knobs[i].value), turn_knobs[i].x, turn_knobs[i].y, turn_knobs[i].width, Align.center, true);
			}
		}
		
		if (show_console) {
			// The fade advances here at draw time; show_console turns off once alpha drops below
			// zero.
			console_timer += deltaTime;
			if (console_timer > console_delay) {
				console_alpha -= console_alpha_speed * deltaTime;
				if (console_alpha < 0) {
					show_console = false;
				}
			}
			Game.ASSETS.font44.setColor(1, 1, 1, console_alpha);
			Game.ASSETS.SetFontScale(Game.SCALE_Y * 0.7f);
			// The message is centred across the screen just below the save button.
			Game.ASSETS.font44.draw(batcher, console, 0, btn_save.y - btn_save.height, Game.SCREEN_WIDTH, Align.center, true);
			Game.ASSETS.SetFontScale(1);
			Game.ASSETS.font44.setColor(1, 1, 1, 1);
		}

		// The batch ends before the shape renderer starts, since the two must not draw at the same
		// time.
		batcher.end();
		
		// The selection outline is a green box from the object's x, y, width and height, without
		// its angle, so a rotated rectangle or spike shows its unrotated bounds.
		if (moving_object_type != -1) {
			BaseObject obj = null;
			if (moving_object_type == FLUFFLE)
				obj = fluffles.get(moving_object_num);
			else if (moving_object_type == GOAL)
				obj = goals.get(moving_object_num);
			else if (moving_object_type == BUNZO)
				obj = bunzo_berries.get(moving_object_num);
			else if (moving_object_type == JETPACK)
				obj = jetpacks.get(moving_object_num);
			else if (moving_object_type == SPIKE)
				obj = spikes.get(moving_object_num);
			else if (moving_object_type == CONTROL_PAD)
				obj = control_pads.get(moving_object_num);
			else if (moving_object_type == RECTANGLE)
				obj = rectangles.get(moving_object_num);
			else if (moving_object_type == BLACK_HOLE)
				obj = black_holes.get(moving_object_num);
			
			if (obj != null) {
				shape_renderer.begin(ShapeRenderer.ShapeType.Line);
				shape_renderer.identity();
				shape_renderer.setColor(0, 1, 0, 1);
				shape_renderer.box(obj.x * map_scale_x + map_offset_x, obj.y * map_scale_y + map_offset_y, 0, obj.width * map_scale_x, obj.height * map_scale_y, 0);
				shape_renderer.end();
			}
		}
	}
	
	/**
	 * Saves the edited level: picks a file number for a new level, fills an empty name, fits the
	 * tile grid to the dialog's size, builds a LevelNew from the lists and the merged static
	 * rectangles, puts it in Game.CustomLevels and writes it, then reports the result in the
	 * console and returns to EDITING.
	 */
	public void SaveFile() {
		String folder_name = "gardevio/fluffles";
		FileHandle FileH1 = Gdx.files.external(folder_name);   // external is sd card, local is where the jar is
		FileH1.mkdirs();	// creates the directory if it does not exist yet
		// An edited level keeps its number; only a new level searches for a free one.
		if (file_level_num == -1) {
			// A new level gets the next number after the count of saved .xml files, stepped past any
			// number whose file exists. Worked: three files give level004.xml, or level005.xml when
			// level004.xml is taken.
			int num_custom_files = FileH1.list("xml").length;
			file_level_num = num_custom_files + 1;
			// Stepping past existing files keeps a new level from overwriting an older one when
			// numbers have gaps.
			while (FileH1.child(String.format("level%03d.xml", file_level_num)).exists()) {
				file_level_num++;
			}
		}
		LOG.d("level num: " + file_level_num + "HERE");
		// Pads the number to three digits: 7 becomes "007", 42 "042" and 123 "123".
		String str_extra_zeros = "";
		if (file_level_num < 10) {
			str_extra_zeros = "00";
		} else if (file_level_num < 100) {
			str_extra_zeros = "0";
		} 
		save_dialog.ValidateInput();
		if (file_level_num == 0) {
			file_level_num = 1;
		}
		// An empty name defaults to "level " plus the padded number, e.g. "level 007".
		if (save_dialog.input_txts[SaveDialog.NAME].length() == 0) {
			save_dialog.input_txts[SaveDialog.NAME] = "level " + str_extra_zeros + file_level_num;
		}

		if (tile_array != null) {
			if (tile_array.length > 0) {
				// make sure it's not null and is bigger than zero
				if (tile_array.length == Game.SCREEN_WIDTH * save_dialog.lvl_width / TILE_WIDTH && tile_array[0].length == Game.SCREEN_HEIGHT * save_dialog.lvl_height / TILE_HEIGHT) {
					
				} else {
					// resize the tile grid to the level size chosen in the save dialog, keeping the existing tiles that still fit
					Vector2DInt[][] start = tile_array;
					// Builds a grid of the dialog's size, empty throughout, then copies the old
					// cells that fall inside both grids; growing a 20x12 grid to two screens wide
					// leaves columns 20 to 39 empty, and shrinking drops cells outside the new
					// size.
					int new_num_x = (int)(Game.SCREEN_WIDTH * save_dialog.lvl_width / TILE_WIDTH);
					int new_num_y = (int)(Game.SCREEN_HEIGHT * save_dialog.lvl_height / TILE_HEIGHT);
					tile_array = new Vector2DInt[new_num_x][new_num_y];
					for (int p=0; p<new_num_x; p++) {
						for (int s=0; s<new_num_y; s++) {
							tile_array[p][s] = new Vector2DInt(0, -1);
						}
					}
					for (int p=0; p<new_num_x; p++) {
						for (int s=0; s<new_num_y; s++) {
							if (p < num_x && s < num_y) {
								tile_array[p][s] = start[p][s];
							}
						}
					}
					// num_x and num_y follow the new grid so drawing and GetStaticRectangles stay
					// within it.
					num_x = new_num_x;
					num_y = new_num_y;
				}
			}
		}
		LevelNew level = new LevelNew(tile_array, save_dialog.input_txts[SaveDialog.NAME], save_dialog.input_txts[SaveDialog.DESCRIPTION], save_dialog.input_txts[SaveDialog.AUTHOR], save_dialog.min_flings, save_dialog.max_flings, save_dialog.min_time, save_dialog.max_time, file_level_num, save_dialog.lvl_width, save_dialog.lvl_height);
		// Maximum score is min_flings times the fling points plus min_time times the time points
		// plus the berry count times the berry points.
		level.max_score = save_dialog.min_flings * Game.POINTS_FLING + save_dialog.min_time * Game.POINTS_TIME + bunzo_berries.size() * Game.POINTS_BUNZO;
		level.file_level_num = file_level_num;
		Asset fluffle_phys_asset = Game.XML_ASSETS.GetAsset("fluffle_physical");
		Asset fluffle_blink_asset = Game.XML_ASSETS.GetAsset("fluffle_blink");
		if (fluffles.size() > 0) {
			level.fluffles = new Fluffle[fluffles.size()];
		}
		for (int i=0; i<fluffles.size(); i++) {	
			// Fluffles go back to the physical asset's size and frame by subtracting the offset
			// FinishLevelSetup added.
			level.fluffles[i] = new Fluffle(fluffles.get(i).x - (fluffle_blink_asset.x + (fluffle_blink_asset.width - fluffle_phys_asset.width)), fluffles.get(i).y - (fluffle_blink_asset.y + (fluffle_blink_asset.height - fluffle_phys_asset.height)), fluffle_phys_asset.width, fluffle_phys_asset.height);

		}
		if (goals.size() > 0) {
			level.goals = new Goal[goals.size()];
		}
		for (int i=0; i<goals.size(); i++) {
			level.goals[i] = new Goal(goals.get(i).x, goals.get(i).y, goals.get(i).width, goals.get(i).height);
		}

		// These arrays are created even when empty, while the fluffle and goal arrays are only
		// created when those lists have entries.
		level.control_pads = new ControlPad[control_pads.size()];
		for (int i=0; i<control_pads.size(); i++) {
			level.control_pads[i] = new ControlPad(control_pads.get(i).x, control_pads.get(i).y, control_pads.get(i).width, control_pads.get(i).height);
		}
		
		level.bunzo_berries = new Bunzo[bunzo_berries.size()];
		for (int i=0; i<bunzo_berries.size(); i++) {
			level.bunzo_berries[i] = new Bunzo(bunzo_berries.get(i).x, bunzo_berries.get(i).y, bunzo_berries.get(i).width, bunzo_berries.get(i).height);
		}

		level.jetpacks = new JetPack[jetpacks.size()];
		for (int i=0; i<jetpacks.size(); i++) {
			// Jetpacks, spikes and rectangles go into the level as the same objects the editor
			// holds, not copies, so ConvertToStandard and ConvertToScreen act on them too.
			level.jetpacks[i] = jetpacks.get(i);
		}

		level.black_holes = new BlackHole[black_holes.size()];
		for (int i=0; i<black_holes.size(); i++) {
			level.black_holes[i] = new BlackHole(black_holes.get(i).x, black_holes.get(i).y, black_holes.get(i).width, black_holes.get(i).height);
		}
		
		level.spikes = new Spike[spikes.size()];
		for (int i=0; i<spikes.size(); i++) {
			level.spikes[i] = spikes.get(i);
		}
		
		// The filled cells of the tile grid become merged static rectangles in map units.
		level.rectangles_static = GetStaticRectangles();
		debug_rectangles = level.rectangles_static;
		
		level.rectangles = new BasePhysical[rectangles.size()];
		for (int i=0; i<rectangles.size(); i++) {
			level.rectangles[i] = rectangles.get(i);
		}
		
		// The level is switched with ConvertToStandard for writing and back with ConvertToScreen
		// afterwards, since it also stays in Game.CustomLevels.
		level.ConvertToStandard();
		
		// add the level to the created levels
		if (custom_level_num == -1) {
			// A new level is appended to a copy of the array one longer, and its index becomes
			// custom_level_num, so later saves replace it in place and PLAY can open it.
			LevelNew[] new_levels = new LevelNew[Game.CustomLevels.length + 1];
			for (int i=0; i<Game.CustomLevels.length; i++) {
				new_levels[i] = Game.CustomLevels[i];
			}
			new_levels[new_levels.length-1] = level;
			custom_level_num = new_levels.length - 1;
			Game.CustomLevels = new_levels; 
		} else {
			Game.CustomLevels[custom_level_num] = level;
		}
		
		// The path has no extension here; the number padding matches the file names tested above.
		String file_string = folder_name + "/level" + str_extra_zeros + file_level_num;
		
		LOG.d("saving out file: " + file_string + ", with name: " + level.name + ", with level num = " + level.file_level_num);
		
		// The JSON form is only logged.
		Json json = new Json();
        String str = json.toJson(level);
        LOG.d(str);
		// The save result decides which console message appears.
		boolean saved = XMLLevelsNew.SaveCustomLevel(level, file_string);
		
		ShowConsole(saved ? "Level Saved!" : "Level could not be saved!");
		
		level.ConvertToScreen();

		state = EDITING;
	}
	
	/**
	 * Turns the filled cells of the tile grid into a small set of rectangles: one 1x1 rectangle
	 * per filled cell in tile units, merged repeatedly until a full pass merges nothing, then
	 * scaled to map units. Cells (0,0), (0,1) and (0,2), for example, become one rectangle 1 wide
	 * and 3 high, i.e. 0, 0, TILE_WIDTH, 3 * TILE_HEIGHT.
	 */
	public BaseObject[] GetStaticRectangles() {
		ArrayList<Rectangle> rectangles = new ArrayList<Rectangle>();
		if (tile_array != null) {
			if (tile_array.length > 0) {
				if (tile_array[0].length > 0) {
					for (int i=0; i<num_x; i++) {
						for (int j=0; j<num_y; j++) {
							// Empty cells (type -1) produce no rectangle.
							if (tile_array[i][j].y == -1) {
								// nothing 
							} else {
								// add a rectangle at position
								rectangles.add(new Rectangle(i, j, 1, 1, "", "", ""));
							}
						}
					}
				}
			}
		}
		
		LOG.d("rectangles length beforehand: " + rectangles.size());
		
		// merge neighbouring rectangles until no more can be merged
		Boolean two_rectangles_are_equal = true;
		while (two_rectangles_are_equal) {
			// The flag is set again by any merge in the pass, so the loop ends after a pass with
			// no merges.
			two_rectangles_are_equal = false;
			for (int i=0; i!=rectangles.size(); i++) {
				// check against all other tiles in the array
				Rectangle rect1 = rectangles.get(i);
				ArrayList<Integer> removed_rectangles = new ArrayList<Integer>();
				// A rectangle directly above rect1 with the same x and width is absorbed into its
				// height; one directly to the right with the same y and height is absorbed into
				// its width. Positions are whole tile numbers, so the "< 1" test means exactly
				// adjacent.
				for (int j=0; j<rectangles.size(); j++) {
					if (rectangles.get(j).x == rect1.x && Math.abs(rectangles.get(j).y - (rect1.y + rect1.height)) < 1) {
						// The y check keeps rect1 from matching itself.
						if (rectangles.get(j).y != rect1.y) {
							if (rectangles.get(j).width == rect1.width) {
								rect1.height += rectangles.get(j).height;
								removed_rectangles.add(j);
								two_rectangles_are_equal = true;
							}
						}
					} else if (rectangles.get(j).y == rect1.y && Math.abs(rectangles.get(j).x - (rect1.x + rect1.width)) < 1) {
						if (rectangles.get(j).x != rect1.x) {
							if (rectangles.get(j).height == rect1.height) {
								rect1.width += rectangles.get(j).width;
								removed_rectangles.add(j);
								two_rectangles_are_equal = true;
							}
						}
					}
				}

				// Merged rectangles are removed from the highest collected index down, so earlier
				// indexes stay valid while removing.
				for (int k=removed_rectangles.size() - 1; k>-1; k--) {
					rectangles.remove(rectangles.get(removed_rectangles.get(k)));
				}
			}
		}
		
		LOG.d("rectangles length afterwards: " + rectangles.size());
		BaseObject[] rectangle_array = new BaseObject[rectangles.size()];
		for (int i=0; i<rectangles.size(); i++) {
			// Tile units become map units here: a rectangle at tile (2, 0) with width 3 becomes x
			// 2 * TILE_WIDTH and width 3 * TILE_WIDTH.
			Rectangle rect = rectangles.get(i);
			// convert from tile units to map coordinates
			rectangle_array[i] = new BaseObject(rect.x * TILE_WIDTH, rect.y * TILE_HEIGHT, rect.width * TILE_WIDTH, rect.height * TILE_HEIGHT);
		}
		
		return rectangle_array;
	}
	
	/**
	 * Restarts the console fade with a new message at full alpha, even if one was already showing.
	 */
	public void ShowConsole(String message) {
		console = message;
		show_console = true;
		console_alpha = 1;
		console_timer = 0;
	}
	
	/**
	 * Inverse of the screen transform: with scale 2 and offset (100, 50), screen (300, 250)
	 * becomes map (100, 100).
	 */
	public Vector2 ConvertToMapCoordinates(float screen_coord_x, float screen_coord_y) {
		Vector2 position_vector = new Vector2();
		position_vector.x = (screen_coord_x - map_offset_x) / map_scale_x;
		position_vector.y = (screen_coord_y - map_offset_y) / map_scale_y;
		return position_vector;
	}
	
	/**
	 * Map to screen with the same scale and offset the drawing code uses.
	 */
	public Vector2 ConvertToScreenCoordinates(float map_coord_x, float map_coord_y) {
		Vector2 position_vector = new Vector2();
		position_vector.x = map_coord_x * map_scale_x + map_offset_x;
		position_vector.y = map_coord_y * map_scale_y + map_offset_y;
		return position_vector;
	}


	@Override
	public void pause() {
		
	}
	
	@Override
	public void resume() {
	}
	
	/**
	 * Releases the atlases, font and sprite batch made in the constructor.
	 */
	@Override
	public void dispose() {
		super.dispose();
		for (int i=0; i<atlases_loaded.length; i++) {
			atlases_loaded[i].dispose();
		}
		// The font is released along with the atlases, since the constructor created it for this
		// screen.
		Game.ASSETS.font44.dispose();
		batcher.dispose();
		if (shape_renderer != null) {
			shape_renderer.dispose();
		}
	}
}
