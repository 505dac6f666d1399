package com.gardevio.fluffles.tools;

import com.gardevio.fluffles.Game;
import com.gardevio.fluffles.entities.Asset;
import com.gardevio.fluffles.entities.TileGroup;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.SerializationException;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlReader.Element;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Walks a parsed asset XML tree depth first. It registers tile groups in Game.TILEGROUPS and
 * builds one Asset per element inside asset_properties. The results are in Assets once finished is
 * true.
 */
public class XMLAssets
{
	public Asset[] Assets;
	public String current_tag; //the current xml tag being processed
	/**
	 * Set when asset_properties opens and cleared when it closes, so only its descendants become
	 * assets.
	 */
	public Boolean in_asset_properties = false; //turned on when in asset_properties part of XML
	public Boolean finished = false;
	ArrayList<Asset> assets = new ArrayList<Asset>();
	
	/**Parses the given XML file into tile groups and assets.*/
	@SuppressWarnings("deprecation")
	public XMLAssets(FileHandle file)
	{
		//set up XML
		XmlReader xml = new XmlReader();
		Element xml_root = null;
		
		try {xml_root = xml.parse(file);} 
		catch (SerializationException e) {LOG.d("Error processing XML!"); e.printStackTrace(); throw e;}
		
		LOG.d("XML LOADED");
		
		// The tree walk must finish before ConvertToArrays, which copies the list the walk fills.
		CreateObjects(xml_root);
		
		ConvertToArrays();
	}
		
	public void CreateObjects(Element start_el)
	{
		HandleElement(start_el); //start handling
		LOG.d("END DOCUMENT CALLED2");
	}
	
	/**
	 * UseElement runs before the children and EndElement after them, which keeps
	 * in_asset_properties true for exactly the nested elements. Recursion depth equals the XML
	 * nesting depth.
	 */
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
		
		//main logic
		if (current_tag.equals("asset_properties"))
			in_asset_properties = true;
		else if (current_tag.equals("tile_group"))
		{
			Game.TILEGROUPS.add(new TileGroup(getAttribute(element, "name"), Float.valueOf(getAttribute(element, "restitution")) ));
			LOG.d("tile group: "+Game.TILEGROUPS.get(Game.TILEGROUPS.size()-1)+", restitution: "+Game.TILEGROUPS.get(Game.TILEGROUPS.size()-1).restitution);
		}
		else if (in_asset_properties)
		{
			//if its in the asset properties section, go make an asset object!
			Asset asset;
			
			LOG.d("current_tag: "+current_tag);
			
			// Branch order picks the constructor: type wins over image, and image over x. With
			// none of these, only width and height are read.
			if (getAttribute(element, "type")!=null)
			{
				//if there is a type attribute, then do stuff with it
				if (getAttribute(element, "type").equals("text"))
				{
					int align = Asset.ALIGN_LEFT; //default to left align
					// Only "C" selects centering; any other value, or none, keeps left.
					if ("C".equals(getAttribute(element, "align"))) align = Asset.ALIGN_CENTER;
					
					String text = ""; //default text
					text = getAttribute(element, "text");
					// When the text attribute is absent, text stays null and is passed on as null.
					if (text!=null) 
					{
						// The attribute holds a backslash followed by n, and this turns it into a
						// real line break, so "Play\nNow" spreads over two lines.
						text = text.replace("\\n", "\n");
						LOG.d("text has removed \n and is now: "+text);
					}
					
					//load a new asset which is text instead of texture like usual
					asset = new Asset(Float.valueOf(getAttribute(element, "x")), Float.valueOf(getAttribute(element, "y")), 
							Float.valueOf(getAttribute(element, "width")), 
							current_tag,
							Float.valueOf(getAttribute(element, "scale")), 
							align, text);
				}
				else if (getAttribute(element, "type").equals("btn"))
				{
					//if it starts with btn, then it is a button!
					if (getAttribute(element, "image")!=null) //check if its image button and not just text
					{
						if (getAttribute(element, "text")!=null) //check if button has text on it or not
						{
							String text = getAttribute(element, "text").replace("\\n", "\n");
							
							int align = Asset.ALIGN_LEFT; //default to left align
							if ("C".equals(getAttribute(element, "align"))) align = Asset.ALIGN_CENTER;
							
							asset = new Asset(Float.valueOf(getAttribute(element, "x")), Float.valueOf(getAttribute(element, "y")), //rect
									Float.valueOf(getAttribute(element, "width")), Float.valueOf(getAttribute(element, "height")),
									current_tag, //tag
									getAttribute(element, "image"), //image
									Float.valueOf(getAttribute(element, "scale")), //text scale
									align, text); //align + text
						}
						else //image only
						{
							asset = new Asset(Float.valueOf(getAttribute(element, "x")), Float.valueOf(getAttribute(element, "y")), //rect
									Float.valueOf(getAttribute(element, "width")), Float.valueOf(getAttribute(element, "height")),
									current_tag, //tag
									getAttribute(element, "image")); //image
						}
					}
					else if (getAttribute(element, "text")!=null) //check if button has text on it or not
					{
						String text = getAttribute(element, "text").replace("\\n", "\n");
						
						int align = Asset.ALIGN_LEFT; //default to left align
						if ("C".equals(getAttribute(element, "align"))) align = Asset.ALIGN_CENTER;
						
						// With no image attribute, an empty image name is passed alongside the
						// text.
						asset = new Asset(Float.valueOf(getAttribute(element, "x")), Float.valueOf(getAttribute(element, "y")), //rect
								Float.valueOf(getAttribute(element, "width")), Float.valueOf(getAttribute(element, "height")),
								current_tag, //tag
								"", //image
								Float.valueOf(getAttribute(element, "scale")), //text scale
								align, text); //align + text
					}
					else //no image and no text
					{
						asset = new Asset(Float.valueOf(getAttribute(element, "x")), Float.valueOf(getAttribute(element, "y")), //rect
								Float.valueOf(getAttribute(element, "width")), Float.valueOf(getAttribute(element, "height")),
								current_tag, //tag
								""); //image
					}
				}
				else if (getAttribute(element, "type").equals("animation"))
				{
					// start, end and frame_rate must be integers. loop is true only for "true" in
					// any letter case; any other value, including absence, gives false.
					asset = new Asset(Float.valueOf(getAttribute(element, "x")), Float.valueOf(getAttribute(element, "y")), //rect
							Float.valueOf(getAttribute(element, "width")), Float.valueOf(getAttribute(element, "height")),
							current_tag, //tag
							Integer.parseInt(getAttribute(element, "start")), //start
							Integer.parseInt(getAttribute(element, "end")), //end
							Boolean.parseBoolean(getAttribute(element, "loop")), //loop
							Integer.parseInt(getAttribute(element, "frame_rate"))); //rate
				}
				else //unknown type, so make an empty asset
				{
					// An unrecognised type still adds an Asset built with no arguments, so each
					// element inside the section yields one entry.
					asset = new Asset();
				}
			}
			else if (getAttribute(element, "image")!=null)
			{
				asset = new Asset(Float.valueOf(getAttribute(element, "x")), Float.valueOf(getAttribute(element, "y")), //rect
						Float.valueOf(getAttribute(element, "width")), Float.valueOf(getAttribute(element, "height")),
						current_tag, //tag
						getAttribute(element, "image")); //image
			}
			else if (getAttribute(element, "x")!=null)
			{
				asset = new Asset(Float.valueOf(getAttribute(element, "x")), Float.valueOf(getAttribute(element, "y")), 
						Float.valueOf(getAttribute(element, "width")), Float.valueOf(getAttribute(element, "height")), 
						current_tag);
				LOG.d(current_tag+" width: "+asset.width+", height: "+asset.height+" (after)");
			}
			else //this asset has no image, type or position, so make it from width and height
			{
				// Only width and height are read here, so an element with none of type, image or x
				// must still carry both or Float.valueOf throws.
				asset = new Asset(Float.valueOf(getAttribute(element, "width")), 
						Float.valueOf(getAttribute(element, "height")), 
						current_tag);
			}
			
			assets.add(asset);
		}
	}
	
	/**Gets an attribute and returns it as a String. Returns it as null if it doesn't exist.*/
	public String getAttribute(Element el, String attr)
	{
		// libGDX Element.getAttribute throws GdxRuntimeException for an absent attribute. Catching
		// it lets callers test for null instead.
		String string = null;
		try {string = el.getAttribute(attr);}
		catch (GdxRuntimeException e) {return null;}
		
		return string;
	}
	
	public void EndElement(Element element)
	{
		//when the element's end is found
		current_tag = element.getName();
		
		// Only closing asset_properties ends the asset section; other closing tags just update
		// current_tag.
		if (current_tag.equals("asset_properties"))
			in_asset_properties = false;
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
	
	public void ConvertToArrays()
	{
		Assets = new Asset[assets.size()];
		for (int i=0; i<assets.size(); i++)
			Assets[i] = assets.get(i);
		
		// Set only after Assets is filled, so a reader seeing true gets the complete array.
		finished = true;
		
		LOG.d("XMLAssets finished loading");
	}
	
	public void AssignTexture(){}
	
	/**
	 * Returns the first asset whose region_name equals name, or null when none does. It needs
	 * Assets, which the constructor builds.
	 */
	public Asset GetAsset(String name)
	{
		Asset r = null;
		for (int i=0; i<Assets.length; i++)
		{
			if (Assets[i].region_name.equals(name))
			{
				r = Assets[i];
				break;
			}
		}
		return r;
	}
}
