/*
 * Loads level definitions from an internal XML asset into worlds of levels, and writes levels back
 * out as XML to external storage. LoadIntLevels parses the file with XMLReaderCustom and reads the
 * nesting worlds, then world, then levels, then level. It sets the tile size shared through
 * BasePhysical's static fields, then passes each level element to CreateLevelFromElement, which
 * fills every entity array, computes the maximum score and converts the level to screen
 * coordinates. Both save methods walk a LevelNew's arrays with libGDX XmlWriter into a
 * StringWriter and then write that text through Gdx.files.external. SaveIntLevelsAsCustom reads
 * Game.Worlds, not this object's Worlds field.
 */
package com.gardevio.fluffles.tools;

import com.gardevio.fluffles.Game;
import com.gardevio.fluffles.entities.BaseObject;
import com.gardevio.fluffles.entities.BlackHole;
import com.gardevio.fluffles.entities.Bunzo;
import com.gardevio.fluffles.entities.ControlPad;
import com.gardevio.fluffles.entities.Fluffle;
import com.gardevio.fluffles.entities.Goal;
import com.gardevio.fluffles.entities.JetPack;
import com.gardevio.fluffles.entities.LevelNew;
import com.gardevio.fluffles.entities.Spike;
import com.gardevio.fluffles.entities.ToolTip;
import com.gardevio.fluffles.entities.WorldNew;
import com.gardevio.fluffles.entities.physical.BasePhysical;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.XmlWriter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;

public class XMLLevelsNew 
{
	
	/**
	 * Filled by LoadIntLevels with one entry per child of the root element, in file order; it
	 * stays null until that method has run.
	 */
	public WorldNew[] Worlds;
	


	public XMLLevelsNew()
	{

	}

	public void LoadIntLevels()
	{
		// Resolved against the application's internal assets, so this file is read-only at run
		// time.
		FileHandle file = Gdx.files.internal("resources/xml/Levels.xml");
		XMLReaderCustom xml_reader = new XMLReaderCustom();
		
		XMLReaderCustom.Element worlds_ele = null;
		
		// A parse failure is only logged here, which leaves worlds_ele null, so the attribute read
		// just below then throws NullPointerException.
		try {
			worlds_ele = xml_reader.parse(file);
		} catch (IOException e) {
			LOG.d("Error processing XML!");
			e.printStackTrace();
		}

		// These are static and shared by every BasePhysical. They are set before any level is
		// built, so code in CreateLevelFromElement that reads them sees this file's values.
		BasePhysical.TILE_WIDTH = Integer.parseInt(worlds_ele.getAttribute("tile_width"));
		BasePhysical.TILE_HEIGHT = Integer.parseInt(worlds_ele.getAttribute("tile_height"));

		// Every child of the root is taken as a world, so the array length equals the root's child
		// count.
		Worlds = new WorldNew[worlds_ele.getChildCount()];

		LOG.d("created worlds of length: " + Worlds.length + ", name: " +worlds_ele.getName());

		for(int i=0; i< Worlds.length; i++)
		{

			// Only the first child of each world element is read and used as its levels container;
			// any later children of that world are ignored.
			XMLReaderCustom.Element levels_ele = worlds_ele.getChild(i).getChild(0); /** Gets the (levels) object */

			Worlds[i] = new WorldNew();
			Worlds[i].Levels = new LevelNew[levels_ele.getChildCount()];

			LOG.d("created levels with lenght: " + Worlds[i].Levels.length + ", namme: " +levels_ele.getName());
			
			
			// Levels keep their order in the file, so Levels[j] is the j-th level element under
			// that world.
			for(int j=0; j<levels_ele.getChildCount(); j++)
			{
				/** Creates Level OBJECT */
				XMLReaderCustom.Element level_ele = levels_ele.getChild(j);

				LevelNew level;
				level = CreateLevelFromElement(level_ele);

				Worlds[i].Levels[j] = level;
			}
		}
		LOG.d("XML LOADED");

	}
	/**
	 * Builds one level from a level element. Every container child (goals, rectangles, spikes,
	 * fluffles, bunzo_berries, tooltips, black_holes, jetpacks, control_pads) must be present. Each array is
	 * sized to its container's child count, so an empty container gives a zero-length array.
	 * Numeric attributes go through Integer.parseInt or Float.valueOf, which throw
	 * NumberFormatException on text that is not a number.
	 */
	public static LevelNew CreateLevelFromElement(XMLReaderCustom.Element level_ele)
	{
		// Missing integer attributes reach Integer.parseInt as null and throw
		// NumberFormatException. Missing float attributes reach Float.valueOf as null and throw
		// NullPointerException.
		LevelNew level = new LevelNew(level_ele.getAttribute("name"), level_ele.getAttribute("desc"), level_ele.getAttribute("author"), 
				Integer.parseInt(level_ele.getAttribute("min_flings")), Integer.parseInt(level_ele.getAttribute("max_flings")), 
				Integer.parseInt(level_ele.getAttribute("min_time")), Integer.parseInt(level_ele.getAttribute("max_time")),
				Integer.parseInt(level_ele.getAttribute("file_lvl_num")), Integer.parseInt(level_ele.getAttribute("lvl_width")), Integer.parseInt(level_ele.getAttribute("lvl_height")));


		XMLReaderCustom.Element goals_ele = level_ele.getChildByName("goals"); /** Gets the (goals) object */
		// Goals are built from x and y alone; width and height are passed as 0.
		level.goals = new Goal[goals_ele.getChildCount()];

		for(int k=0; k<goals_ele.getChildCount(); k++)
		{
			level.goals[k] = new Goal(Float.valueOf(goals_ele.getChild(k).getAttribute("x")),
					Float.valueOf(goals_ele.getChild(k).getAttribute("y")),0,0);
		}


		XMLReaderCustom.Element rectangles_ele = level_ele.getChildByName("rectangles"); /** Gets the (rectangles) object */
		level.rectangles = new BasePhysical[rectangles_ele.getChildCount()];


		for(int k=0; k<rectangles_ele.getChildCount(); k++)
		{
			// The first constructor argument is the literal 0. Body type, position and size all
			// come from the element's attributes.
			level.rectangles[k]= new BasePhysical(0,
					Integer.parseInt(rectangles_ele.getChild(k).getAttribute("body_type")), 
					Float.valueOf(rectangles_ele.getChild(k).getAttribute("x")), 
					Float.valueOf(rectangles_ele.getChild(k).getAttribute("y")), 
					Float.valueOf(rectangles_ele.getChild(k).getAttribute("width")), 
					Float.valueOf(rectangles_ele.getChild(k).getAttribute("height")));

			// Angle and rotation speed are assigned after construction because the constructor
			// does not take them.
			level.rectangles[k].angle=Float.valueOf(rectangles_ele.getChild(k).getAttribute("angle"));
			level.rectangles[k].rot_speed=Float.valueOf(rectangles_ele.getChild(k).getAttribute("rot_speed"));
			// UpdateTiles runs after position, size, angle and rot_speed are set, and
			// ChangeTileType then applies the material attribute.
			level.rectangles[k].UpdateTiles();
			level.rectangles[k].ChangeTileType(Integer.parseInt(rectangles_ele.getChild(k).getAttribute("material")));

		}

		XMLReaderCustom.Element spikes_ele = level_ele.getChildByName("spikes"); /** Gets the (spikes) object */
		level.spikes = new Spike[spikes_ele.getChildCount()];

		for(int k=0; k<spikes_ele.getChildCount(); k++)
		{
			// Spike takes its angle and spike_num through the constructor, while rot_speed is
			// assigned afterwards.
			level.spikes[k] = new Spike(Float.valueOf(spikes_ele.getChild(k).getAttribute("x")), 
					Float.valueOf(spikes_ele.getChild(k).getAttribute("y")), 
					Integer.parseInt(spikes_ele.getChild(k).getAttribute("spike_num")),
					Float.valueOf(spikes_ele.getChild(k).getAttribute("angle")));
			level.spikes[k].rot_speed=Float.valueOf(spikes_ele.getChild(k).getAttribute("rot_speed"));
		}

		XMLReaderCustom.Element fluffles_ele = level_ele.getChildByName("fluffles"); /** Gets the (fluffles) object */
		level.fluffles = new Fluffle[fluffles_ele.getChildCount()];

		for(int k=0; k<fluffles_ele.getChildCount(); k++)
		{
			level.fluffles[k]= new Fluffle(Float.valueOf(fluffles_ele.getChild(k).getAttribute("x")),
					Float.valueOf(fluffles_ele.getChild(k).getAttribute("y")),0,0);
		}


		XMLReaderCustom.Element bunzo_berries_ele = level_ele.getChildByName("bunzo_berries"); /** Gets the (bunzo_berries) object */
		level.bunzo_berries = new Bunzo[bunzo_berries_ele.getChildCount()];

		for(int k=0; k<bunzo_berries_ele.getChildCount(); k++)
		{
			level.bunzo_berries[k]= new Bunzo(Float.valueOf(bunzo_berries_ele.getChild(k).getAttribute("x")),
					Float.valueOf(bunzo_berries_ele.getChild(k).getAttribute("y")),0,0);
		}


		XMLReaderCustom.Element tooltips_ele = level_ele.getChildByName("tooltips"); /** Gets the (tooltips) object */
		level.tooltips = new ToolTip[tooltips_ele.getChildCount()];


		for(int k=0; k<tooltips_ele.getChildCount(); k++)
		{
			// Each tooltip needs both a black_box child and a fluffle_paw child, because the
			// attributes of both are read without a null check.
			XMLReaderCustom.Element blck_bx_ele = tooltips_ele.getChild(k).getChildByName("black_box");
			BaseObject black_box;
			Boolean has_paw = false;

			// The flag is true when the trimmed toString of the fluffle_paw child is non-empty.
			// The paw's start and end attributes are parsed below whether the flag is true or
			// false.
			Boolean fluffle_paw = (tooltips_ele.getChild(k).getChildByName("fluffle_paw").toString().trim().length()!=0);

			black_box = new BaseObject(Float.valueOf(blck_bx_ele.getAttribute("x")),
					Float.valueOf(blck_bx_ele.getAttribute("y")), 
					Float.valueOf(blck_bx_ele.getAttribute("width")), 
					Float.valueOf(blck_bx_ele.getAttribute("height")));

			// The third ToolTip argument is the literal 0; the rest come from the tooltip element
			// and its two children.
			level.tooltips[k] = new ToolTip(tooltips_ele.getChild(k).getAttribute("text"), black_box, 0, 
					Float.valueOf(tooltips_ele.getChild(k).getAttribute("font_scale")),fluffle_paw,
					Integer.parseInt(tooltips_ele.getChild(k).getChildByName("fluffle_paw").getAttribute("start_x")),
					Integer.parseInt(tooltips_ele.getChild(k).getChildByName("fluffle_paw").getAttribute("start_y")),
					Integer.parseInt(tooltips_ele.getChild(k).getChildByName("fluffle_paw").getAttribute("end_x")),
					Integer.parseInt(tooltips_ele.getChild(k).getChildByName("fluffle_paw").getAttribute("end_y")));

		}

		XMLReaderCustom.Element black_holes_ele = level_ele.getChildByName("black_holes"); /** Gets the (black_holes) object */
		level.black_holes = new BlackHole[black_holes_ele.getChildCount()];

		for(int k=0; k<black_holes_ele.getChildCount(); k++)
		{
			level.black_holes[k]= new BlackHole(Float.valueOf(black_holes_ele.getChild(k).getAttribute("x")),
					Float.valueOf(black_holes_ele.getChild(k).getAttribute("y")),0,0);
		}


		XMLReaderCustom.Element jetpacks_ele = level_ele.getChildByName("jetpacks"); /** Gets the (jetpacks) object */
		level.jetpacks = new JetPack[jetpacks_ele.getChildCount()];

		for(int k=0; k<jetpacks_ele.getChildCount(); k++)
		{
			// Unlike goals, fluffles and black holes, jetpacks take width and height from the file
			// and also carry angle, thrust_time and rot_speed.
			level.jetpacks[k]= new JetPack(Float.valueOf(jetpacks_ele.getChild(k).getAttribute("x")),
					Float.valueOf(jetpacks_ele.getChild(k).getAttribute("y")),
					Float.valueOf(jetpacks_ele.getChild(k).getAttribute("width")),
					Float.valueOf(jetpacks_ele.getChild(k).getAttribute("height")));
			level.jetpacks[k].angle=Float.valueOf(jetpacks_ele.getChild(k).getAttribute("angle"));
			level.jetpacks[k].thrust_time=Float.valueOf(jetpacks_ele.getChild(k).getAttribute("thrust_time"));
			level.jetpacks[k].rot_speed=Float.valueOf(jetpacks_ele.getChild(k).getAttribute("rot_speed"));
		}


		/** Load Control Pads */

		XMLReaderCustom.Element control_pads_ele = level_ele.getChildByName("control_pads"); /** Gets the (control_pads) object */
		level.control_pads = new ControlPad[control_pads_ele.getChildCount()];

		for(int k=0; k<control_pads_ele.getChildCount(); k++)
		{
			level.control_pads[k]= new ControlPad(Float.valueOf(control_pads_ele.getChild(k).getAttribute("x")),
					Float.valueOf(control_pads_ele.getChild(k).getAttribute("y")),0,0);
		}



		// The maximum score adds the minimum flings, the minimum time and the berry count, each
		// scaled by its Game constant. For example, min_flings 3, min_time 20 and 2 berries give
		// 3*POINTS_FLING + 20*POINTS_TIME + 2*POINTS_BUNZO.
		level.max_score = (level.min_flings * Game.POINTS_FLING) +  (level.min_time * Game.POINTS_TIME)
				+ (level.bunzo_berries.length * Game.POINTS_BUNZO);



		// Runs once, after every entity array has been filled, so the conversion sees the complete
		// level.
		level.ConvertToScreen();
		return level;

	}
	/**
	 * Only the first world is written. The root's tile size is always the literal "20", whatever
	 * BasePhysical currently holds.
	 */
	public void SaveIntLevelsAsCustom()
	{
		/** Saves the levels of the first world as one external XML file. */

		StringWriter stringWriter = new StringWriter();
		XmlWriter xmlWriter = new XmlWriter(stringWriter);

		try {
			// These three elements stay open across the loop and are closed by the triple pop
			// after it.
			xmlWriter.element("worlds").attribute("tile_width", "20").attribute("tile_height", "20")
			.element("world")
			.element("levels");
		} catch (IOException e1) {
			e1.printStackTrace();
		}


		for(int i=0; i<Game.Worlds[0].Levels.length; i++)
		{

			// Levels come from the static Game.Worlds, so that array must already be populated or
			// this line throws.
			LevelNew level = Game.Worlds[0].Levels[i];


			int k = i+1;


			try {
				// Each level element opened here is closed by the pop marked End LEVEL. An
				// IOException in between skips the rest of this level and leaves the writer's
				// nesting wherever it stopped.
				xmlWriter.element("level")

				.attribute("min_flings", level.min_flings).attribute("max_flings", level.max_flings)
				.attribute("lvl_width", level.lvl_width).attribute("lvl_height", level.lvl_height).attribute("file_lvl_num", level.file_level_num)
				.attribute("name", level.name).attribute("desc", level.desc).attribute("author", level.author)
				.attribute("min_time", level.min_time).attribute("max_time", level.max_time)

				.element("goals");

				for(int g=0; g<level.goals.length; g++)
				{

					xmlWriter.element("goal")
					.attribute("x", level.goals[g].x)
					.attribute("y", level.goals[g].y)
					.pop();
				}
				// Each container is popped right after its loop, so its children stay nested
				// inside it.
				xmlWriter.pop(); /** End goals */

				xmlWriter.element("rectangles");
				for(int g=0; g<level.rectangles.length; g++)
				{
					xmlWriter.element("rectangle")
					.attribute("x", level.rectangles[g].x).attribute("y", level.rectangles[g].y)
					.attribute("width", level.rectangles[g].width).attribute("height", level.rectangles[g].height)
					.attribute("angle", level.rectangles[g].angle).attribute("material", level.rectangles[g].material)
					.attribute("body_type", level.rectangles[g].body_type)
					.pop();
				}
				xmlWriter.pop(); /** End rectangles */

				xmlWriter.element("spikes");
				for(int g=0; g<level.spikes.length; g++)
				{
					xmlWriter.element("spike")
					.attribute("x", level.spikes[g].x).attribute("y", level.spikes[g].y)
					.attribute("width", level.spikes[g].width).attribute("height", Spike.height)
					.attribute("angle", level.spikes[g].angle).attribute("spike_num", level.spikes[g].spike_num)
					.pop();
				}
				xmlWriter.pop(); /** End spikes */




				xmlWriter.element("fluffles");
				for(int g=0; g<level.fluffles.length; g++)
				{

					xmlWriter.element("fluffle")
					.attribute("x", level.fluffles[g].x)
					.attribute("y", level.fluffles[g].y)
					.pop();
				}
				xmlWriter.pop(); /** End fluffles */



				xmlWriter.element("bunzo_berries");
				for(int g=0; g<level.bunzo_berries.length; g++)
				{

					xmlWriter.element("bunzo_berry")
					.attribute("x", level.bunzo_berries[g].x)
					.attribute("y", level.bunzo_berries[g].y)
					.pop();
				}
				xmlWriter.pop(); /** End bunzo_berries */




				// A null tooltips array is replaced on the level itself with an empty one, so the
				// loop below writes an empty container instead of throwing.
				if(level.tooltips==null)
				{
					level.tooltips = new ToolTip[0];
				}

				xmlWriter.element("tooltips");


				for(int g=0; g<level.tooltips.length; g++)
				{
					// Black_box and fluffle_paw are each popped inside the chain, and the final
					// pop closes the tooltip itself.
					xmlWriter.element("tooltip")
					.attribute("text", level.tooltips[g].text)
					.attribute("font_scale", level.tooltips[g].font_scale)


					.element("black_box")
					.attribute("x", level.tooltips[g].black_box.x)
					.attribute("y", level.tooltips[g].black_box.y)
					.attribute("width", level.tooltips[g].black_box.width)
					.attribute("height", level.tooltips[g].black_box.height)
					.pop()

					.element("fluffle_paw")
					.attribute("start_x", level.tooltips[g].paw_start_x).attribute("start_y", level.tooltips[g].paw_start_y)
					.attribute("end_x", level.tooltips[g].paw_end_x).attribute("end_y", level.tooltips[g].paw_end_y)
					.pop()

					.pop();

				}
				xmlWriter.pop(); /** End tooltips */

				xmlWriter.element("black_holes");
				for(int g=0; g<level.black_holes.length; g++)
				{

					xmlWriter.element("black_hole")
					.attribute("x", level.black_holes[g].x)
					.attribute("y", level.black_holes[g].y)
					.pop();
				}
				xmlWriter.pop(); /** End black_holes */

				xmlWriter.element("control_pads");
				for(int g=0; g<level.control_pads.length; g++)
				{

					// Each entry uses the container's own name. The loader reads children by
					// index, so it still finds them.
					xmlWriter.element("control_pads")
					.attribute("x", level.control_pads[g].x)
					.attribute("y", level.control_pads[g].y)

					.pop();
				}
				xmlWriter.pop(); /** End control_pads */


				xmlWriter.pop(); /** End LEVEL */

			} catch (IOException e) 
			{
				e.printStackTrace();

			}

			// Prints the whole buffer so far on every pass, so each print repeats the earlier
			// levels.
			System.out.println(stringWriter);

		}

		try {
			// Closes levels, then world, then worlds, in that order.
			xmlWriter.pop().pop().pop();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Taken after the closing pops so that the string holds complete, nested XML.
		String level_str = stringWriter.toString();

		BufferedWriter out = null;
		String file = "gardevio/fluffles/xml/ALLLEVELS.xml";

		try
		{
			// The path is relative to the external storage root, and write(false) replaces any
			// existing file instead of appending to it.
			out = new BufferedWriter(new OutputStreamWriter(Gdx.files.external(file).write(false)));
			out.write(level_str);
		}
		catch (Throwable t)
		{
			// Every failure, including ones thrown while opening the stream, is only logged; the
			// caller gets no status.
			LOG.d("error =" + t.toString());
		}
		finally
		{
			try
			{
				// out stays null when the stream could not be opened, so there is nothing to
				// close.
				if (out != null)
				{
					out.close();
				}
			}
			catch (IOException e)
			{
				LOG.d("error2 ="+e.toString());
			}
		}

	

	}
	/**
	 * Empty body: calling it has no effect.
	 */
	public void LoadCustomLevels()
	{
	}
	/**
	 * Writes a single level as the root element, the shape CreateLevelFromElement reads, with no
	 * worlds wrapper. ".xml" is appended to the given name. Returns false when the file could not be
	 * written.
	 */
	public static boolean SaveCustomLevel(LevelNew level, String name)
	{
		// XML is built completely in memory first, so nothing touches the file until every element
		// has been written.
		StringWriter stringWriter = new StringWriter();
		XmlWriter xmlWriter = new XmlWriter(stringWriter);

		try {
			xmlWriter.element("level")
			.attribute("min_flings", level.min_flings).attribute("max_flings", level.max_flings)
			.attribute("lvl_width", level.lvl_width).attribute("lvl_height", level.lvl_height).attribute("file_lvl_num", level.file_level_num)
			.attribute("name", level.name).attribute("desc", level.desc).attribute("author", level.author)
			.attribute("min_time", level.min_time).attribute("max_time", level.max_time)

			.element("goals");

			for(int i=0; i<level.goals.length; i++)
			{

				xmlWriter.element("goal")
				.attribute("x", level.goals[i].x)
				.attribute("y", level.goals[i].y)
				.pop();
			}
			xmlWriter.pop(); /** End goals */

			xmlWriter.element("rectangles");
			for(int i=0; i<level.rectangles.length; i++)
			{
				xmlWriter.element("rectangle")
				.attribute("x", level.rectangles[i].x).attribute("y", level.rectangles[i].y)
				.attribute("width", level.rectangles[i].width).attribute("height", level.rectangles[i].height)
				.attribute("angle", level.rectangles[i].angle).attribute("material", level.rectangles[i].material)
				.attribute("body_type", level.rectangles[i].body_type).attribute("rot_speed", level.rectangles[i].rot_speed)
				.pop();
			}
			// Entries of rectangles_static go into the same rectangles container with material,
			// body_type and rot_speed all 0. Loading the file back puts them into level.rectangles
			// as body type 0.
			for(int i=0; i<level.rectangles_static.length; i++)
			{
				xmlWriter.element("rectangle")
				.attribute("x", level.rectangles_static[i].x).attribute("y", level.rectangles_static[i].y)
				.attribute("width", level.rectangles_static[i].width).attribute("height", level.rectangles_static[i].height)
				.attribute("angle", level.rectangles_static[i].angle).attribute("material", 0)
				.attribute("body_type", 0).attribute("rot_speed", 0)
				.pop();
			}
			xmlWriter.pop(); /** End rectangles */

			xmlWriter.element("spikes");
			for(int i=0; i<level.spikes.length; i++)
			{
				xmlWriter.element("spike")
				.attribute("x", level.spikes[i].x).attribute("y", level.spikes[i].y)
				.attribute("width", level.spikes[i].width).attribute("height", Spike.height)
				.attribute("angle", level.spikes[i].angle).attribute("spike_num", level.spikes[i].spike_num)
				.attribute("rot_speed", level.spikes[i].rot_speed)
				.pop();
			}
			xmlWriter.pop(); /** End spikes */

			// The loader fetches containers by name, so writing jetpacks between spikes and
			// fluffles does not affect reading.
			xmlWriter.element("jetpacks");
			for(int i=0; i<level.jetpacks.length; i++)
			{
				xmlWriter.element("jetpack")
				.attribute("x", level.jetpacks[i].x).attribute("y", level.jetpacks[i].y)
				.attribute("width", level.jetpacks[i].width).attribute("height", level.jetpacks[i].height)
				.attribute("angle", level.jetpacks[i].angle).attribute("thrust_time", level.jetpacks[i].thrust_time)
				.attribute("rot_speed", level.jetpacks[i].rot_speed)
				.pop();
			}
			xmlWriter.pop(); /** End jetpacks */

			xmlWriter.element("fluffles");
			for(int i=0; i<level.fluffles.length; i++)
			{

				xmlWriter.element("fluffle")
				.attribute("x", level.fluffles[i].x)
				.attribute("y", level.fluffles[i].y)
				.pop();
			}
			xmlWriter.pop(); /** End fluffles */



			xmlWriter.element("bunzo_berries");
			for(int i=0; i<level.bunzo_berries.length; i++)
			{

				xmlWriter.element("bunzo_berry")
				.attribute("x", level.bunzo_berries[i].x)
				.attribute("y", level.bunzo_berries[i].y)
				.pop();
			}
			xmlWriter.pop(); /** End bunzo_berries */




			// The same null-to-empty replacement as in SaveIntLevelsAsCustom, and it also changes
			// the level passed in.
			if(level.tooltips==null)
			{
				level.tooltips = new ToolTip[0];
			}

			xmlWriter.element("tooltips");


			for(int i=0; i<level.tooltips.length; i++)
			{
				xmlWriter.element("tooltip")
				.attribute("text", level.tooltips[i].text)
				.attribute("font_scale", level.tooltips[i].font_scale)


				.element("black_box")
				.attribute("x", level.tooltips[i].black_box.x)
				.attribute("y", level.tooltips[i].black_box.y)
				.attribute("width", level.tooltips[i].black_box.width)
				.attribute("height", level.tooltips[i].black_box.height)
				.pop()

				.element("fluffle_paw")
				.attribute("start_x", level.tooltips[i].paw_start_x).attribute("start_y", level.tooltips[i].paw_start_y)
				.attribute("end_x", level.tooltips[i].paw_end_x).attribute("end_y", level.tooltips[i].paw_end_y)
				.pop()

				.pop();

			}
			xmlWriter.pop(); /** End tooltips */

			xmlWriter.element("black_holes");
			for(int i=0; i<level.black_holes.length; i++)
			{

				xmlWriter.element("black_hole")
				.attribute("x", level.black_holes[i].x)
				.attribute("y", level.black_holes[i].y)
				.pop();
			}

			xmlWriter.pop(); /** End black_holes */

			xmlWriter.element("control_pads");
			for(int i=0; i<level.control_pads.length; i++)
			{

				// Entries again share the name control_pads with their container; the loader reads
				// them by index.
				xmlWriter.element("control_pads")
				.attribute("x", level.control_pads[i].x)
				.attribute("y", level.control_pads[i].y)

				.pop();
			}

			xmlWriter.pop(); /** End control_pads */


			xmlWriter.pop(); /** End LEVEL */

		} catch (IOException e) 
		{
			e.printStackTrace();

		}

		// Prints the finished document to standard output before it is written to disk.
		System.out.println(stringWriter);


		String level_str = stringWriter.toString();



		BufferedWriter out = null;
		// The name is used as a path under external storage, with only the extension added. For
		// example, "lvl1" becomes "lvl1.xml".
		String file = name+".xml";
		// Stays false unless the write completes. A failed close sets it back to false, because
		// buffered text may not have reached the file.
		boolean saved = false;

		try
		{
			// write(false) replaces any existing file with the same name.
			out = new BufferedWriter(new OutputStreamWriter(Gdx.files.external(file).write(false)));
			out.write(level_str);
			saved = true;
		}
		catch (Throwable t)
		{
			LOG.d("error =" + t.toString());
		}
		finally
		{
			try
			{
				if (out != null)
				{
					out.close();
				}
			}
			catch (IOException e)
			{
				LOG.d("error2 ="+e.toString());
				saved = false;
			}
		}
		// True only when both the write and the close succeeded.
		return saved;




	}



}
