package com.gardevio.fluffles.tools;

import com.gardevio.fluffles.entities.Circle;
import com.gardevio.fluffles.entities.FluffleDef;
import com.gardevio.fluffles.entities.GoalDef;
import com.gardevio.fluffles.entities.Level;
import com.gardevio.fluffles.entities.Rectangle;
import com.gardevio.fluffles.entities.Tile;
import com.gardevio.fluffles.entities.ToolDef;
import com.gardevio.fluffles.entities.World;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.SerializationException;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlReader.Element;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Walks a level XML tree depth first. Tags must nest as world, then level, then atlas, tile,
 * circle, tool, goal and fluffle, because each outer tag creates the lists the inner ones add to.
 */
public class XMLLevels
{
	//loop through worlds, then loop through levels in each world
	
	public World[] Worlds; //the returned array of worlds
	public String current_tag;
	public Boolean in_asset_properties = false;
	public Boolean finished = false;
	ArrayList<World> worlds = new ArrayList<World>(); //stores all worlds
	/**
	 * Null until the first world tag, and replaced per world so each world's levels stay separate.
	 */
	ArrayList<Level> levels; //array to store all levels in the world being processed in, storing in worlds
	
	Vector2 starting_point;
	ArrayList<Tile> tiles;
	ArrayList<Circle> circles;
	ArrayList<ToolDef> tools;
	ArrayList<GoalDef> goals;
	ArrayList<FluffleDef> fluffles;
	ArrayList<String> atlases;
	int max_score, least_time;
	Level[] Levels;
	
	/**constructor - will process the whole xml file and add everything to arrays and stuff*/
	public XMLLevels(FileHandle file)
	{
		//set up XML
		XmlReader xml = new XmlReader();
		Element xml_root = null;
		
		try {xml_root = xml.parse(file);} 
		catch (SerializationException e) {LOG.d("Error processing XML!"); e.printStackTrace();}
		
		LOG.d("XML LOADED");
		
		CreateObjects(xml_root);
		
		ConvertWorldsToArrays();
	}

	/**Handles the root element and all of its children.*/
	public void CreateObjects(Element start_el)
	{
		HandleElement(start_el); //start handling
	}

	/**called for every element, then looks at children
	 * when there are no more children for an element, call EndElement*/
	public void HandleElement(Element element)
	{
		//loop through all children of an element until there are none left
		
		//go through the element and read it's data
		//only loop through children if there are any
		LOG.d("looking at element: "+element.getName());
		
		UseElement(element); //get data from element
		
		if (element.getChildCount()!=0)
		{
			for (int el=0; el<element.getChildCount(); el++)
				HandleElement(element.getChild(el));
		}
		
		EndElement(element);
	}
	
	/**Do this to an element based on it's tag.*/
	public void UseElement(Element element)
	{
		current_tag = element.getName();
		
		if (current_tag.equals("world")) {
			worlds.add(new World());
			// A new list per world. The previous world already holds its own array, built at its
			// end tag.
			levels = new ArrayList<Level>(); //recreate level array so that each world is different
			
		} else if (current_tag.equals("level")) {
			//add all level things only when a level is starting, so that there isn't problems
			atlases = new ArrayList<String>(); //recreate atlas array so each level has different ones
			tiles = new ArrayList<Tile>();
			circles = new ArrayList<Circle>();
			starting_point = new Vector2();
			tools = new ArrayList<ToolDef>();
			goals = new ArrayList<GoalDef>();
			fluffles = new ArrayList<FluffleDef>();
			// max_score and least_time are required integers on every level; a missing or
			// non-numeric value makes parseInt throw.
			max_score = Integer.parseInt(getAttribute(element, "max_score"));
			least_time = Integer.parseInt(getAttribute(element, "least_time"));
			
		} else if (current_tag.equals("atlas")) {
			atlases.add(getAttribute(element, "file"));
		}
		
		else if (current_tag.equals("tile")) {
			// Tile positions are integers in tile units. Each tile later becomes a 1 by 1
			// rectangle.
			tiles.add(new Tile(
					Integer.parseInt(getAttribute(element, "x")), 
					Integer.parseInt(getAttribute(element, "y")), 
					getAttribute(element, "tile")));
		}
		
		else if (current_tag.equals("circle")) {
			circles.add(new Circle(
					Float.valueOf(getAttribute(element, "x")), 
					Float.valueOf(getAttribute(element, "y")), 
					Float.valueOf(getAttribute(element, "radius")),
					getAttribute(element, "texture"),
					getAttribute(element, "desc"),
					getAttribute(element, "atlas")));
		}
		else if (current_tag.equals("tool")) {
			tools.add(new ToolDef(
					Float.valueOf(getAttribute(element, "x")), 
					Float.valueOf(getAttribute(element, "y")), 
					Float.valueOf(getAttribute(element, "radius")),
					getAttribute(element, "texture"),
					getAttribute(element, "desc"),
					getAttribute(element, "atlas")));
		}
		else if (current_tag.equals("goal")) {
			goals.add(new GoalDef(
					Float.valueOf(getAttribute(element, "x")), 
					Float.valueOf(getAttribute(element, "y")), 
					Float.valueOf(getAttribute(element, "radius")),
					getAttribute(element, "texture"),
					getAttribute(element, "desc"),
					getAttribute(element, "atlas")));
		}
		else if (current_tag.equals("fluffle")) {
			fluffles.add(new FluffleDef(
					Float.valueOf(getAttribute(element, "x")),
					Float.valueOf(getAttribute(element, "y")),
					Float.valueOf(getAttribute(element, "radius")),
					getAttribute(element, "texture"),
					getAttribute(element, "desc"),
					getAttribute(element, "atlas")));
		}
		
	}
	
	/**Gets an attribute and returns it as a String. Returns it as null if it doesn't exist.*/
	public String getAttribute(Element el, String attr)
	{
		String string = null;
		try {string = el.getAttribute(attr);}
		catch (GdxRuntimeException e) {return null;}
		
		return string;
	}
	
	public void EndElement(Element element)
	{
		//everything here is done based on which element was ended
		//we know what element was ended now
		current_tag = element.getName();
		
		if (current_tag.equals("world")) {
			ConvertLevelsToArrays();
			// The closing world is the last one added, given that world tags do not nest.
			worlds.get(worlds.size()-1).Levels = Levels;
			
		} else if (current_tag.equals("level")) {
			String[] atlases_array = new String[atlases.size()];
			for (int i=0; i<atlases.size(); i++)
				atlases_array[i] = atlases.get(i);
			
			//convert the collected lists to arrays
			Tile[] tiles_array = new Tile[tiles.size()];
			for (int i=0; i<tiles.size(); i++) {
				tiles_array[i] = tiles.get(i);
			}
			Circle[] circles_array = new Circle[circles.size()];
			for (int i=0; i<circles.size(); i++) {
				circles_array[i] = circles.get(i);
			}
			ToolDef[] tools_array = new ToolDef[tools.size()];
			for (int i=0; i<tools.size(); i++) {
				tools_array[i] = tools.get(i);
			}
			GoalDef[] goals_array = new GoalDef[goals.size()];
			for (int i=0; i<goals.size(); i++) {
				goals_array[i] = goals.get(i);
			}
			FluffleDef[] fluffles_array = new FluffleDef[fluffles.size()];
			for (int i=0; i<fluffles.size(); i++) {
				fluffles_array[i] = fluffles.get(i);
			}
			
			//first, convert Tiles to rectangles with correct names
			ArrayList<Rectangle> rectangles = new ArrayList<Rectangle>();
			// Every tile starts as a unit square at its grid position. tiles_array still keeps the
			// unmerged tiles for the level.
			for (int i=0; i<tiles_array.length; i++)
				rectangles.add(new Rectangle(tiles_array[i].x_tile_pos, tiles_array[i].y_tile_pos, 1, 1, "", "", ""));
			Rectangle rect;
			
			int current_tile = 0;
			
			//now, because the tiles most likely are not in a grid pattern, simplify and combine
			//add any touching rectangles to get a smaller array
			//loop through tiles, remove once they have been used
			while (current_tile!=rectangles.size())
			{
				rect = rectangles.get(current_tile);
				ArrayList<Integer> removed_rects = new ArrayList<Integer>();
				
				//check through all other tiles to find ones which share it's
				//height or width and touch it
				for (int i=0; i<rectangles.size(); i++)
				{
					// Positions are whole tile units, so a difference under 1 means the neighbour
					// starts exactly at this rectangle's top edge.
					if (rectangles.get(i).x == rect.x && Math.abs(rectangles.get(i).y-(rect.y+rect.height))<1) //if the rectangles x positions match, and if it is touching this one
					{
						// The inequality rejects the rectangle itself.
						if (rectangles.get(i).y != rect.y && rectangles.get(i).width == rect.width) //and if the rectangles are not duplicates of themselves
						{
							rect.height += rectangles.get(i).height; //combine the rectangles
							removed_rects.add(i); //remove this one as it has been added to the original one
						}
					}
					else if (rectangles.get(i).y == rect.y && Math.abs(rectangles.get(i).x-(rect.x+rect.width))<1) //if the rectangles y positions match, and if it is touching this one
					{
						if (rectangles.get(i).x != rect.x && rectangles.get(i).height == rect.height) //add if heights are the same
						{
							rect.width += rectangles.get(i).width; //combine the rectangles
							removed_rects.add(i); //remove this one as it has been added to the original one
						}
					}
				}
				
				//now remove rectangles from the original array, in reverse order so as not to mess things up
				for (int r=removed_rects.size()-1; r>-1; r--)
				{
					// Indices were collected in ascending order, so removing from the end leaves
					// the remaining indices pointing at the same rectangles.
					rectangles.remove(rectangles.get(removed_rects.get(r)));
					if (removed_rects.get(r) < current_tile)
						current_tile--; //an earlier removal moves the current rectangle down
				}
				
				//move on to next rectangle
				current_tile++;
			}
			
			Rectangle[] rectangles_array = new Rectangle[rectangles.size()];
			for (int i=0; i<rectangles.size(); i++) {
				rectangles_array[i] = rectangles.get(i);
			}
			
			//add level to world's levels array
			levels.add(new Level(
					atlases_array,
					tiles_array,
					rectangles_array,
					circles_array,
					tools_array, 
					goals_array,
					fluffles_array,
					max_score,
					least_time));
		}
	}
	
	//handler for text between xml tags
	public void characters(char ch[], int start, int length)
	{
		//only log text that starts with a printable character
		String string = new String(ch, start, length);
		// Characters at or below 32 are spaces and control characters, so text starting with one
		// is not logged. length must be at least 1 or charAt throws.
		if (string.charAt(0)>32)
			LOG.d("CHARACTERS CALLED, with string ="+string+", length = "+string.length());
	}
	
	public void ConvertWorldsToArrays()
	{
		Worlds = new World[worlds.size()];
		for (int i=0; i<worlds.size(); i++)
			Worlds[i] = worlds.get(i);
		
		// Set only after Worlds is filled, so a reader seeing true gets the complete array.
		finished = true;
		
		LOG.d("XMLLevels finished loading");
	}

	/**
	 * Needs levels from a preceding world tag. It copies the list into Levels for EndElement to
	 * attach to the world.
	 */
	public void ConvertLevelsToArrays()
	{
		Levels = new Level[levels.size()];
		for (int i=0; i<levels.size(); i++)
			Levels[i] = levels.get(i);
	}
}
