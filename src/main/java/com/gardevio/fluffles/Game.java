/*
 * Runs the application lifecycle: create() reads asset and level XML, saved data and custom
 * levels, then works out scale factors and the ad area. render() shows the main menu once
 * XML_ASSETS reports finished, sends analytics on a timer, and updates and draws the current
 * screen. The ChangeTo* methods only record a target and set screen_change; the next render()
 * calls SetScreen, which pauses and disposes the old screen before building the new one. Static
 * fields hold the loaded worlds, assets and scale values shared with the rest of the program.
 */
package com.gardevio.fluffles;

import com.gardevio.fluffles.entities.Asset;
import com.gardevio.fluffles.entities.BaseObject;
import com.gardevio.fluffles.entities.Fluffle;
import com.gardevio.fluffles.entities.Goal;
import com.gardevio.fluffles.entities.LevelNew;
import com.gardevio.fluffles.entities.TileGroup;
import com.gardevio.fluffles.entities.Vector2DInt;
import com.gardevio.fluffles.entities.WorldNew;
import com.gardevio.fluffles.entities.physical.BasePhysical;
import com.gardevio.fluffles.tools.LOG;
import com.gardevio.fluffles.tools.SavedGameData;
import com.gardevio.fluffles.tools.XMLAssets;
import com.gardevio.fluffles.tools.XMLLevelsNew;
import com.gardevio.fluffles.tools.XMLReaderCustom;
import com.gardevio.fluffles.ui.GameScreen2;
import com.gardevio.fluffles.ui.LevelEditor;
import com.gardevio.fluffles.ui.MainMenuScreen;
import com.gardevio.fluffles.ui.Screen;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.SerializationException;
import com.badlogic.gdx.utils.XmlWriter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;

public class Game implements ApplicationListener {

	public ArrayList<BaseObject> fluffles;
	public static WorldNew[] Worlds;
	public static LevelNew[] CustomLevels;
	public static Assets ASSETS;
	public static ArrayList<TileGroup> TILEGROUPS;
	public static final int POINTS_FLING = 1000;
	public static final int POINTS_TIME = 1000;
	public static final int POINTS_BUNZO = 1000;
	public static final float stars_1 = 0.50f;
	public static final float stars_2 = 0.80f;

	public static XMLAssets XML_ASSETS;
	public static SavedGameData SAVED_GAME_DATA;
	/**
	 * Set to true on the first frame where the screen's first atlas is loaded, so the loader is
	 * destroyed and the ad started only once.
	 */
	public static Boolean Loaded = false;
	public static Interface ainterface;
	/**
	 * The constructor clears this when paid is true, and create() then gives the ad rectangle zero
	 * width and height.
	 */
	public static Boolean show_ads=true;
	public static Boolean paid=false;
	public static Boolean html5=false;

	/**
	 * SCALE_X and SCALE_Y are actual size divided by the 800x480 reference. On a 1280x800 screen
	 * they are 1.6 and about 1.667; SCREEN_SCALE_X and SCREEN_SCALE_Y are the inverses, 0.625 and
	 * 0.6.
	 */
	public static float SCALE_X;
	public static float SCALE_Y;
	public static float SCREEN_SCALE_X;
	public static float SCREEN_SCALE_Y;

	public static int FOR_GOOGLE_PLAY = 0;
	public static int FOR_AMAZON=1;
	public static int FOR_SAMSUNG=2;

	//0 = google play, 1 = amazon, 2 = samsung
	public static int APP_VERSION=FOR_AMAZON;

	
	/**
	 * Set to 0.5 by create() when small_textures is chosen.
	 */
	public static float tex_scale = 1.0f;
	/**
	 * When true, create() and render() skip all loading, screen handling and drawing.
	 */
	public static Boolean super_safe_no_load=false;
	public static Boolean small_textures=false;

	public static int ORIGINAL_SCREEN_WIDTH=800;
	public static int ORIGINAL_SCREEN_HEIGHT=480;
	/**
	 * Defaults only; create() replaces them with the real backbuffer size.
	 */
	public static int SCREEN_WIDTH = 1280;
	public static int SCREEN_HEIGHT = 800;

	public static boolean USING_AMAZON_ADS=true;
	public static Rectangle ad_rectangle;

	public static long starting_time;

	/**
	 * Read by SetScreen(MENU_SCREEN) to choose which menu page opens. They are checked in order
	 * level select, level editor, custom levels, and each is cleared once used.
	 */
	Boolean go_to_level_select;
	Boolean screen_change;
	Boolean go_to_level_editor;
	Boolean go_to_custom_levels;

	int game_world;
	int game_level;
	int game_type;
	public int testing_screen_change_count;
	int level_editor_type;
	int level_editor_level_num;

	/**
	 * Holds the last type handled by SetScreen; the constants below are the values passed as
	 * screen types.
	 */
	public int state;
	public int LOADING_SCREEN=0;
	public int MENU_SCREEN=1;
	public int GAME_SCREEN=2;
	public int LEVEL_EDITOR=3;

	int screen_change_type;

	/**
	 * Counts pending analytics changes; render() dispatches only when this exceeds 2 and more than
	 * analytics_delay seconds (20) have built up.
	 */
	public static int analytics_modified = 0;
	float analytics_delay = 20.0f;
	float last_analytics = 0;


	private Screen screen;

	/**
	 * Stores the platform interface and flags. ad_rectangle is reset to null here, so create()
	 * uses its default unless a rectangle is assigned in between.
	 */
	public Game(Interface a_interface, Boolean _paid, Boolean _html5)
	{
		paid=_paid;
		html5=_html5;

		//Paid version shows NO advertisements!
		if (paid)
			show_ads=false;

		System.out.println("IN GAME CONSTRUCTOR");
		//Store interface
		ainterface = a_interface;
		System.out.println("AFTER GAME CONSTRUCTOR");

		analytics_modified = 0;
		last_analytics = 0;
		ad_rectangle = null;
	}

	@Override
	public void create() {		

		starting_time = System.currentTimeMillis();

		SCREEN_WIDTH=Gdx.graphics.getWidth();
		SCREEN_HEIGHT=Gdx.graphics.getHeight();
		// Example: 1280/800 gives SCALE_X 1.6 and 800/480 gives SCALE_Y about 1.667.
		SCALE_X=(float)Game.SCREEN_WIDTH/(float)Game.ORIGINAL_SCREEN_WIDTH;
		SCALE_Y=(float)Game.SCREEN_HEIGHT/(float)Game.ORIGINAL_SCREEN_HEIGHT;

		SCREEN_SCALE_X=(float)Game.ORIGINAL_SCREEN_WIDTH/(float)Game.SCREEN_WIDTH;
		SCREEN_SCALE_Y=(float)Game.ORIGINAL_SCREEN_HEIGHT/(float)Game.SCREEN_HEIGHT;
		
		LOG.d("Game ScaleX: " + Game.SCALE_X + ", scaley: " + Game.SCALE_Y);
		LOG.d("Game created with width: " + SCREEN_WIDTH + ", and screen height: " + SCREEN_HEIGHT);
		
		if (!super_safe_no_load)
		{
			//create global texture groups
			TILEGROUPS = new ArrayList<TileGroup>();
	
			//Gather XML information
			FileHandle handle = Gdx.files.internal("resources/xml/Assets.xml"); //assets
			// Must come first, because the tile asset is read from it and render() waits on its
			// finished flag before showing any screen.
			XML_ASSETS = new XMLAssets(handle);
	
			//Asset for tile information
			Asset tile=XML_ASSETS.GetAsset("tile");
			// Tile size is copied into BasePhysical before Assets and the level data are built.
			BasePhysical.TILE_WIDTH=tile.width;
			BasePhysical.TILE_HEIGHT=tile.height;
	
			//Load assets
			ASSETS = new Assets();
			LOG.d("Game: finished loading assets XML");
			
			//Load worlds and their levels
			LOG.d("Game: loading worlds with html5: " + html5);
			XMLLevelsNew levels = new XMLLevelsNew();
			// Worlds is taken from the reader only after LoadIntLevels has filled it.
			levels.LoadIntLevels();
			Worlds=levels.Worlds;
			LOG.d("Game: finished loading worlds");
	
			SAVED_GAME_DATA = new SavedGameData();
			// These flags are first given values here, so they stay null if super_safe_no_load
			// skips this block.
			screen_change=false;
			go_to_level_select=false;
			go_to_level_editor=false;
			go_to_custom_levels=false;
			level_editor_level_num=-1;
	
			// On HTML5 no external folder is scanned, so CustomLevels is not assigned on this
			// path.
			if (!html5)
				LoadCustomLevels();
	
			// Defaults used if the menu is entered for level select before any game has been
			// chosen.
			game_world=1;
			game_level=0;
	
			testing_screen_change_count=0;
	
			ainterface.GetDeviceInfo();
			Loaded=false;
			small_textures=false;
			
			// Screens 320 pixels wide or less use half-scale textures.
			if (SCREEN_WIDTH<321)
			{
				small_textures=true;
			}
			
			if (small_textures)
			{
				tex_scale=0.5f;
			}
			
			LOG.d("Game: finished game create, small_textures: " + small_textures);
			
			// A rectangle assigned between the constructor and create() is kept; otherwise the
			// default is 320x53 in density-independent units.
			if (ad_rectangle==null)
				ad_rectangle = new Rectangle (0,0, 320, 53);
	
			// Example: with density 2, the 320x53 default becomes 640x106. On a 1280-wide screen x
			// becomes 640, right-aligning the ad.
			float density = Gdx.graphics.getDensity(); 
	
			int ad_width = (int) (ad_rectangle.width * density);
			int ad_height = (int) (ad_rectangle.height * density);
	
			int ad_x = (int) (ad_rectangle.x * density);
			int ad_y = (int) (ad_rectangle.y * density);
	
			ad_rectangle.width = ad_width;
			ad_rectangle.height = ad_height;
			ad_rectangle.x = SCREEN_WIDTH - ad_rectangle.width;
	
			// The rectangle stays in place at the right edge but has zero size, so nothing is
			// reserved for ads.
			if (!show_ads)
			{
				ad_rectangle.height=0;
				ad_rectangle.width=0;
			}
		}
	}

	public void RequestScreenChange()
	{

	}

	/**
	 * Only records the request; render() applies it on the next frame through SetScreen.
	 */
	public void ChangeToGame(int world, int level, int type)
	{
		screen_change=true;
		screen_change_type=GAME_SCREEN;
		game_world=world;
		game_level=level;
		game_type=type;
	}

	/**
	 * Reopens the menu on level select for game_world.
	 */
	public void ChangeToMenuFromGame()
	{
		screen_change=true;
		screen_change_type=MENU_SCREEN;
		go_to_level_select=true;
	}

	/**
	 * level_num is passed to LevelEditor.Start and reset to -1 after use.
	 */
	public void ChangeToLevelEditor(int type, int level_num)
	{
		screen_change=true;
		screen_change_type=LEVEL_EDITOR;
		level_editor_type=type;
		level_editor_level_num = level_num;
	}

	public void ChangeToMenuFromLevelEditor()
	{
		screen_change=true;
		screen_change_type=MENU_SCREEN;
		go_to_level_editor=true;
	}

	public void ChangeToMenuFromCustomLevel()
	{
		screen_change=true;
		screen_change_type=MENU_SCREEN;
		go_to_custom_levels=true;
	}

	/**
	 * The old screen is paused and disposed before a new one is made, so only one screen is live
	 * at a time.
	 */
	public void SetScreen(int type)
	{
		if (screen!=null)
		{
			screen.pause();
			screen.dispose();
		}

		if (type==MENU_SCREEN)
		{
			state=MENU_SCREEN;
			MainMenuScreen main_menu = new MainMenuScreen(this);
			screen=main_menu;

			if (go_to_level_select)
			{
				main_menu.state=MainMenuScreen.LEVEL_SELECT;
				main_menu.world_selected=game_world;
				main_menu.FadeIn(0, 0, 0, 1, 0, 5, MainMenuScreen.LEVEL_SELECT);
				go_to_level_select=false;
			}
			else if (go_to_level_editor)
			{
				main_menu.state=MainMenuScreen.LEVEL_EDITOR;
				main_menu.FadeIn(0, 0, 0, 1, 0, 5, MainMenuScreen.LEVEL_EDITOR);
				go_to_level_editor=false;
			}
			else if (go_to_custom_levels)
			{
				main_menu.state=MainMenuScreen.LEVEL_SELECT_CUSTOM;
				main_menu.FadeIn(0, 0, 0, 1, 0, 5, MainMenuScreen.LEVEL_SELECT_CUSTOM);
				go_to_custom_levels=false;
			}
		}
		else if (type==GAME_SCREEN)
		{
			state=GAME_SCREEN;
			GameScreen2 game_screen = new GameScreen2(this);
			// The level is loaded from the world, level and type stored by ChangeToGame.
			game_screen.LoadLevel(game_world, game_level, game_type);
			screen=game_screen;
		}

		else if (type==LEVEL_EDITOR)
		{
			state=LEVEL_EDITOR;
			LevelEditor level_editor = new LevelEditor(this);
			level_editor.Start(level_editor_type, level_editor_level_num);
			screen=level_editor;
			// Reset so that a later editor opening does not reuse this level number unless
			// ChangeToLevelEditor supplies one.
			level_editor_level_num=-1;
		}
	}

	@Override
	public void dispose() {
		if (screen != null) screen.dispose();
		// Analytics are disposed even if no screen was ever created.
		ainterface.DisposeAnalytics();
	}

	@Override
	public void pause() {
		if (screen != null) screen.pause();
	}

	@Override
	public void render() {		

		if (!Game.super_safe_no_load)
		{

			float deltaTime = Gdx.graphics.getDeltaTime();

			//Show the menu once the assets are ready
			if (screen == null && XML_ASSETS.finished)
			{
				SetScreen(MENU_SCREEN);
			}

			if (screen!=null)
			{
				//Analytics cycle
				last_analytics+=Gdx.graphics.getDeltaTime();
				if (Game.analytics_modified>2 && last_analytics>analytics_delay)
				{
					ainterface.DispatchAnalytics();
					last_analytics=0;
					Game.analytics_modified=0;
				}

				// On a frame with a queued change the screen is neither updated nor drawn; it is
				// replaced, and the flag is cleared after SetScreen returns.
				if (!screen_change)
				{
					//Update and present
					screen.update(deltaTime);
					screen.present(deltaTime);

					//Kill loading screen on the first render screen
					if (!Loaded) 
					{
						// The loader is kept until the first screen's atlas 0 exists, then removed
						// once, with Loaded preventing repeats.
						if (screen.atlases_loaded[0]!=null)
						{
							LOG.d("Game: Atlas 0 no longer null!");
							ainterface.DestroyLoader();
							ainterface.StartAd();
							Loaded = true;
							LOG.d("Game: LOADED= true!");
						}
					}
				}

				else
				{
					SetScreen(screen_change_type);
					screen_change=false;
				}			
			}
		}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void resume() {
	}

	/**
	 * Reads every .xml file in the external gardevio/fluffles folder, creating the folder if absent.
	 */
	public void LoadCustomLevels()
	{
		// Each file is parsed on its own. An IOException or SerializationException skips only that
		// file, so three files with one bad one give two levels, in listing order.
		try 
		{
			String foldername = "gardevio/fluffles";
			FileHandle file_handle = Gdx.files.external(foldername);
			file_handle.mkdirs();

			FileHandle[] file_handles = file_handle.list("xml");

			ArrayList<LevelNew> temp_custom_levels = new ArrayList<LevelNew>();

			for (int i = 0; i < file_handles.length; i++)
			{
				LOG.d("Game: Custom level: file handle("+i+"): " + file_handles[i].name());

				FileHandle handle = file_handles[i];
				XMLReaderCustom xr = new XMLReaderCustom();
				XMLReaderCustom.Element e;

				try {
					e = xr.parse(handle);

					XMLReaderCustom.Element level_ele=e;
					LevelNew level = XMLLevelsNew.CreateLevelFromElement(level_ele);
					temp_custom_levels.add(level);
				} catch (IOException e1) {
					LOG.d("Error processing XML!");
					e1.printStackTrace();

				} catch (SerializationException e1) {
					// Level cannot be parsed
					LOG.d("Game: ERROR: could not read the previous level!");
					e1.printStackTrace();
				}
			}

			// Copies the successfully parsed levels into an array sized to their count.
			CustomLevels = new LevelNew[temp_custom_levels.size()];

			for (int i = 0; i < temp_custom_levels.size(); i++)
			{
				CustomLevels[i]=temp_custom_levels.get(i);
			}
		}

		catch (GdxRuntimeException e) 
		{
			LOG.d("ERROR TRYING TO LOAD CUSTOM LEVELS: =" + e.toString());

			CustomLevels = new LevelNew[0];
			return;
		}

	}

	/**
	 * Reads worlds.txt as a JSON array of WorldNew and calls ConvertToScreen on every level. The
	 * first level's first fluffle size is logged before and after conversion. Any Throwable is
	 * only logged, so Worlds may be left partly converted; the stream is closed in finally.
	 */
	public void LoadWorlds()
	{
		//Load worlds from JSON file

		FileHandle handle = Gdx.files.internal("resources/json/worlds.txt");
		InputStream in = handle.read(); 

		try {
			Json json = new Json();

			Worlds=json.fromJson(WorldNew[].class, in);
			for (int i = 0; i < Worlds.length; i++)
			{
				LOG.d("fluffle wxh standard = " + Worlds[i].Levels[0].fluffles[0].width + ", " + Worlds[i].Levels[0].fluffles[0].height);

				for (int j = 0; j < Worlds[i].Levels.length; j++) //j = level
				{
					Worlds[i].Levels[j].ConvertToScreen();
					LOG.d("Level Name: " + Worlds[i].Levels[j].name);
				}

				LOG.d("fluffle wxh screen = " + Worlds[i].Levels[0].fluffles[0].width + ", " + Worlds[i].Levels[0].fluffles[0].height);

			}

		}
		catch (Throwable e)
		{
			LOG.d("Error(Game.as) =" + e.toString());
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				LOG.d("Error2(Game.as) =" + e.toString());
			}
		}
	}
	
	/**
	 * Builds one world with one level holding a single fluffle and goal, with positions set before
	 * ConvertToScreen runs. create() must have set the screen size and scale first.
	 */
	public void LoadWorldsXML()
	{
		//Create a world and a level
		Worlds= new WorldNew[1];
		Worlds[0] = new WorldNew();
		Worlds[0].Levels= new LevelNew[1];
		
		int decrease_amount = 1;
		// Screen size divided by 20 times scale equals the reference size over 20, so the grid is
		// 40 by 24 cells (800/20, 480/20), subject to float rounding.
		int num_x = (int) ((Game.SCREEN_WIDTH * decrease_amount) / (20*Game.SCALE_X));
		int num_y = (int) ((Game.SCREEN_HEIGHT * decrease_amount) / (20*Game.SCALE_Y));
		
		Vector2DInt tile_array[][] = new Vector2DInt[num_x][num_y];
		
		for (int i = 0; i < num_x; i++)
		{
			for (int j = 0;  j < num_y; j++)
			{
				// Every cell starts as Vector2DInt(0, -1).
				tile_array[i][j] = new Vector2DInt(0, -1);
			}
		}
		
		//Create a level with 1 fluffle, 1 goal
		Worlds[0].Levels[0] = new LevelNew
				(
					tile_array,
					"level 1",
					"this is a level",
					"sam",
					0, //min flings
					0,
					0, //lvl_width
					0, //lvl height
					0, //file_lvl#
					1,
					1
				);
		Worlds[0].Levels[0].fluffles = new Fluffle[1];
		//x, y, width, height
		Worlds[0].Levels[0].fluffles[0] = new Fluffle(50,216,54,54);
		Worlds[0].Levels[0].goals = new Goal[1];
		Worlds[0].Levels[0].goals[0] = new Goal(672,211,64,64);
		Worlds[0].Levels[0].rectangles = new BasePhysical[0];
		Worlds[0].Levels[0].rectangles_static = new BasePhysical[0];
		Worlds[0].Levels[0].ConvertToScreen();
		
		Worlds[0].Levels[0].max_score = 100;
		
	}

	/**
	 * Writes Worlds[0].Levels[0] as XML: a level element with attributes, then one group element
	 * per object kind. Every array read below must be non-null. The text goes to standard output,
	 * then to XMLLevelTest.xml in external storage.
	 */
	public void SaveWorldsXML()
	{
		LevelNew level = Worlds[0].Levels[0];
		StringWriter writer = new StringWriter();


		XmlWriter xml = new XmlWriter(writer); 

		try {

			xml.element("level")
			.attribute("min_flings", level.min_flings)
			.attribute("max_flings", level.max_flings)
			.attribute("lvl_width", level.lvl_width)
			.attribute("lvl_height", level.lvl_height) 
			.attribute("file_lvl_num", level.file_level_num)
			.attribute("name", level.name);

			xml.element("goals");
			for (int i = 0; i < level.goals.length; i++)
			{
				// Goals and fluffles record only position; rectangles_static omit the material
				// attribute that rectangles include.
				xml.element("goal")
				.attribute("x", level.goals[i].x)
				.attribute("y", level.goals[i].y)
				.pop();
			}
			xml.pop();

			xml.element("rectangles");
			for (int i = 0; i < level.rectangles.length; i++)
			{
				xml.element("rectangle")
				.attribute("x", level.rectangles[i].x)
				.attribute("y", level.rectangles[i].y)
				.attribute("width", level.rectangles[i].width)
				.attribute("height", level.rectangles[i].height)
				.attribute("angle", level.rectangles[i].angle)
				.attribute("material", level.rectangles[i].material)
				.pop();
			}
			xml.pop();

			xml.element("rectangles_static");
			for (int i = 0; i < level.rectangles_static.length; i++)
			{
				xml.element("rectangle")
				.attribute("x", level.rectangles_static[i].x)
				.attribute("y", level.rectangles_static[i].y)
				.attribute("width", level.rectangles_static[i].width)
				.attribute("height", level.rectangles_static[i].height)
				.attribute("angle", level.rectangles_static[i].angle)
				.pop();
			}
			xml.pop();

			xml.element("spikes");
			for (int i = 0; i < level.spikes.length; i++)
			{
				xml.element("spike")
				.attribute("x", level.spikes[i].x)
				.attribute("y", level.spikes[i].y)
				.attribute("width", level.spikes[i].width)
				.attribute("height", level.spikes[i].height)
				.attribute("angle", level.spikes[i].angle)
				.attribute("spike_num", level.spikes[i].spike_num)
				.pop();

			}
			xml.pop();

			xml.element("fluffles");
			for (int i = 0; i < level.fluffles.length; i++)
			{
				xml.element("fluffle")
				.attribute("x", level.fluffles[i].x)
				.attribute("y", level.fluffles[i].y)
				.pop();
			}
			xml.pop();

			xml.element("bunzo_berries");
			for (int i = 0; i < level.bunzo_berries.length; i++)
			{
				xml.element("bunzo_berry")
				.attribute("x", level.bunzo_berries[i].x)
				.attribute("y", level.bunzo_berries[i].y)
				.pop();
			}
			xml.pop();

			xml.element("tooltips");
			for (int i = 0; i < level.tooltips.length; i++)
			{
				// Each tooltip nests black_box and fluffle_paw children, so three pops close paw,
				// tooltip and the loop entry in that order.
				xml.element("tooltip")
				.attribute("text", level.tooltips[i].text)
				.attribute("font_scale", level.tooltips[i].font_scale)
				.element("black_box")
				.attribute("x", level.tooltips[i].black_box.x)
				.attribute("y", level.tooltips[i].black_box.y)
				.attribute("width", level.tooltips[i].black_box.width)
				.attribute("height", level.tooltips[i].black_box.height)
				.pop()
				.element("fluffle_paw")
				.attribute("start_x", level.tooltips[i].paw_start_x)
				.attribute("start_y", level.tooltips[i].paw_start_y)
				.attribute("end_x", level.tooltips[i].paw_end_x)
				.attribute("end_y", level.tooltips[i].paw_end_y)
				.pop()
				.pop();
			}

			xml.pop();

			// Closes the level element; every element() call above must be matched by one pop() or
			// the document is malformed.
			xml.pop();
		} catch (IOException e) {
			e.printStackTrace();
		}

		System.out.println(writer);

		String level_str = writer.toString();
		String file = "XMLLevelTest.xml";

		BufferedWriter out = null;
		try  
		{
			// write(false) replaces any existing file instead of appending.
			out = new BufferedWriter(new OutputStreamWriter(Gdx.files.external(file).write(false)));
			out.write(level_str);
		}
		catch (Throwable e)
		{
			LOG.d("error =" + e.toString());
		}
		finally 
		{
			try 
			{
				if (out != null)
					out.close();
			} catch (IOException e) {
				LOG.d("error2 =" + e.toString());
			}
		}
	}
}
