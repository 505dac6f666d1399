/*
 * Lets the user edit a level's name, description, author, fling and time limits and size, then
 * confirm or cancel. Setup copies a LevelNew's values into strings. SetupAfterTextures must run
 * after Setup and before Update or Render: it builds the popup, the buttons and the field
 * rectangles, and copies those strings into input_txts, the array every later step edits. Update
 * is polled each frame for touches and typing and returns 0, 1 for save or 2 for cancel. Render
 * draws everything raised by input_curr_offset, and ValidateInput parses and clamps the texts into
 * the public int fields.
 */
package com.gardevio.fluffles.ui;

import com.gardevio.fluffles.Game;
import com.gardevio.fluffles.entities.LevelNew;
import com.gardevio.fluffles.entities.Rectangle;
import com.gardevio.fluffles.entities.Sprite;
import com.gardevio.fluffles.tools.LOG;
import com.gardevio.fluffles.tools.MyInputProcessor;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;

public class SaveDialog {
	
	Button btn_cancel;
	Button btn_confirm;
	
	Rectangle input_txt_name;
	Rectangle input_txt_desc;
	Rectangle input_txt_author;
	Rectangle input_txt_min_flings;
	Rectangle input_txt_max_flings;
	Rectangle input_txt_min_time;
	Rectangle input_txt_max_time;
	Rectangle input_txt_lvl_width;
	Rectangle input_txt_lvl_height;
	
	Rectangle[] input_rects;
	
	/**
	 * Index constants shared by input_rects and input_txts, so slot i of both arrays is the same
	 * field.
	 */
	public static int NAME = 0;
	public static int DESCRIPTION = 1;
	public static int AUTHOR = 2;
	public static int MIN_FLINGS = 3;
	public static int MAX_FLINGS = 4;
	public static int MIN_TIME = 5;
	public static int MAX_TIME = 6;
	public static int LVL_WIDTH = 7;
	public static int LVL_HEIGHT = 8;
	
	/**
	 * Index of the selected field; it is never assigned before the first touch, so it starts at 0
	 * and typed characters go to the name field until another field is touched.
	 */
	int input_sel;
	String input_txt_name_tx = "";
	String input_txt_desc_tx = "";
	String input_txt_author_tx = "";
	String input_txt_min_flings_tx = "";
	String input_txt_max_flings_tx = "";
	String input_txt_min_time_tx = "";
	String input_txt_max_time_tx = "";
	String input_txt_lvl_width_tx = "1";
	String input_txt_lvl_height_tx = "1";
	
	int max_input_chars;
	/**
	 * Working copies of the field texts; the selected field carries a trailing '-' as a cursor,
	 * which ValidateInput strips.
	 */
	String[] input_txts;
	
	public int min_flings;
	public int max_flings;
	public int min_time;
	public int max_time;
	public int lvl_width;
	public int lvl_height;
	
	MyInputProcessor input_proc = new MyInputProcessor();
	/**
	 * input_offset is the height at which a selected field is placed while the keyboard is up;
	 * input_curr_offset is the current upward shift applied to both drawing and hit tests.
	 */
	float input_offset;
	float input_curr_offset;
	
	Boolean keyboard_shown;
	
	Sprite dialog_save_popup;
	
	public SaveDialog() {
		
		// Update reads typed characters and backspace from this processor's char_typed and
		// back_pressed fields.
		Gdx.input.setInputProcessor(input_proc);
		input_offset = (Game.SCREEN_HEIGHT * 2) / 3;
		input_curr_offset = 0;
		keyboard_shown = false;
		
	}
	
	public void Setup(LevelNew lvl) {
		
		// Only fills the loose strings; they reach input_txts when SetupAfterTextures copies them,
		// so a Setup call after that has no visible effect.
		input_txt_name_tx = lvl.name;
		input_txt_desc_tx = lvl.desc;
		input_txt_author_tx = lvl.author;
		input_txt_min_flings_tx = "" + lvl.min_flings;
		input_txt_max_flings_tx = "" + lvl.max_flings;
		input_txt_min_time_tx = "" + lvl.min_time;
		input_txt_max_time_tx = "" + lvl.max_time;
		input_txt_lvl_width_tx = "" + lvl.lvl_width;
		input_txt_lvl_height_tx = "" + lvl.lvl_height;
		
	}
	
	public void SetupAfterTextures() {
		dialog_save_popup = new Sprite(Game.XML_ASSETS.GetAsset("dialog_save_popup"), 
				Game.ASSETS.level_editor_trans_non_tile.findRegion("dialog_save_popup"));
		
		btn_confirm = new Button(Game.XML_ASSETS.GetAsset("btn_lvl_edit_confirm"), 
				Game.ASSETS.level_editor_trans_non_tile.findRegion("btn_save_cancel"));
		
		// Button positions from the asset data are treated as relative to the popup, so the popup
		// origin is added.
		btn_confirm.x += dialog_save_popup.x;
		btn_confirm.y += dialog_save_popup.y;
		
		btn_cancel = new Button(Game.XML_ASSETS.GetAsset("btn_lvl_edit_cancel"), 
				Game.ASSETS.level_editor_trans_non_tile.findRegion("btn_save_cancel"));
		
		btn_cancel.x += dialog_save_popup.x;
		btn_cancel.y += dialog_save_popup.y;
		
		input_txt_name = new Rectangle(Game.XML_ASSETS.GetAsset("dialog_save_popup"), 
								 Game.XML_ASSETS.GetAsset("input_txt_lvl_edit_name"));
		
		input_txt_desc = new Rectangle(Game.XML_ASSETS.GetAsset("dialog_save_popup"), 
				 					Game.XML_ASSETS.GetAsset("input_txt_lvl_edit_desc"));
		
		input_txt_author = new Rectangle(Game.XML_ASSETS.GetAsset("dialog_save_popup"), 
										Game.XML_ASSETS.GetAsset("input_txt_lvl_edit_author"));
		
		input_txt_min_flings = new Rectangle(Game.XML_ASSETS.GetAsset("dialog_save_popup"), 
				Game.XML_ASSETS.GetAsset("input_txt_lvl_edit_min_flings"));
		
		input_txt_max_flings = new Rectangle(Game.XML_ASSETS.GetAsset("dialog_save_popup"), 
				Game.XML_ASSETS.GetAsset("input_txt_lvl_edit_max_flings"));
		
		input_txt_min_time = new Rectangle(Game.XML_ASSETS.GetAsset("dialog_save_popup"), 
				Game.XML_ASSETS.GetAsset("input_txt_lvl_edit_min_time"));
		
		input_txt_max_time = new Rectangle(Game.XML_ASSETS.GetAsset("dialog_save_popup"), 
				Game.XML_ASSETS.GetAsset("input_txt_lvl_edit_max_time"));
		
		input_txt_lvl_width = new Rectangle(Game.XML_ASSETS.GetAsset("dialog_save_popup"), 
				Game.XML_ASSETS.GetAsset("input_txt_lvl_edit_lvl_width"));
		
		input_txt_lvl_height = new Rectangle(Game.XML_ASSETS.GetAsset("dialog_save_popup"), 
				Game.XML_ASSETS.GetAsset("input_txt_lvl_edit_lvl_height"));
		
		input_rects = new Rectangle[9];
		input_rects[NAME] = input_txt_name;
		input_rects[DESCRIPTION] = input_txt_desc;
		input_rects[AUTHOR] = input_txt_author;
		input_rects[MIN_FLINGS] = input_txt_min_flings;
		input_rects[MAX_FLINGS] = input_txt_max_flings;
		input_rects[MIN_TIME] = input_txt_min_time;
		input_rects[MAX_TIME] = input_txt_max_time;
		input_rects[LVL_WIDTH] = input_txt_lvl_width;
		input_rects[LVL_HEIGHT] = input_txt_lvl_height;
		
		input_txts = new String[9];
		input_txts[NAME] = input_txt_name_tx;
		input_txts[DESCRIPTION] = input_txt_desc_tx;
		input_txts[AUTHOR] = input_txt_author_tx;
		input_txts[MIN_FLINGS] = input_txt_min_flings_tx;
		input_txts[MAX_FLINGS] = input_txt_max_flings_tx;
		input_txts[MIN_TIME] = input_txt_min_time_tx;
		input_txts[MAX_TIME] = input_txt_max_time_tx;
		input_txts[LVL_WIDTH] = input_txt_lvl_width_tx;
		input_txts[LVL_HEIGHT] = input_txt_lvl_height_tx;
		
		max_input_chars = 11;
		
	}
	
	public void setOnscreenKeyboardVisible(Boolean answer) {
		Gdx.input.setOnscreenKeyboardVisible(answer);
		
		// Hiding the keyboard also drops the upward shift, so the dialog returns to its resting
		// position.
		if(!answer) input_curr_offset = 0;
	}

	public int Update(float delta, OrthographicCamera guiCam, Vector3 touchPoint) {
		
		int decision = 0; //0=nothing, 1=save, 2=cancel
		
		// A new touch presses a button or selects a field; release is handled in the branch below.
		if(Gdx.input.justTouched()) {			
			guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
			
			Vector2 touchPointScreen = new Vector2(touchPoint.x, touchPoint.y);
			LOG.d("touch point = " + touchPointScreen);
			
			// Hit tests pass the same vertical offset that Render draws with, so touches line up
			// with the shifted dialog.
			if(btn_confirm.CheckIntersectPointOffset(touchPointScreen, new Vector2(0, input_curr_offset))) {
				btn_confirm.down = true;
				LOG.d("confirm touched!");
			} else if(btn_cancel.CheckIntersectPointOffset(touchPointScreen, new Vector2(0, input_curr_offset))) {
				btn_cancel.down = true;
			} else {
				for(int i = 0; i < input_rects.length; i++) {
					if(input_rects[i].CheckIntersectPointOffset(touchPointScreen, new Vector2(0, input_curr_offset))) {
						
						// Selecting a different field appends the cursor dash to it; touching the
						// already selected field adds nothing.
						if(input_sel != i) {
							LOG.d("added dash");
							input_txts[i] += "-";
						}
						
						// Removes the cursor dash from the previously selected field, if it has
						// one.
						for(int s = 0; s < input_rects.length; s++) {
							if(i != s && input_sel == s && input_txts[s].endsWith("-")) {
								input_txts[s] = input_txts[s].substring(0, input_txts[s].length() - 1);
								LOG.d("removing dash from: " + s);
							}
						}
						
						LOG.d("touched input" + i);
						setOnscreenKeyboardVisible(true);
						
						// Only fields lower than input_offset are lifted. With input_offset 500
						// and a field at y 120, the dialog shifts up 380 so that field sits at
						// 500; a field already higher keeps the current shift.
						if(input_rects[i].y < input_offset) {
							input_curr_offset = input_offset - input_rects[i].y;
						}
						
						input_sel = i;
						
						break;
					}
				}
			}
		} else if(!Gdx.input.isTouched()) {
			// Runs on every frame with no finger down. A button fires only when it was pressed and
			// the release point is still inside it, and both pressed flags are cleared afterwards.
			guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
			
			Vector2 touchPointScreen = new Vector2(touchPoint.x, touchPoint.y);
			
			if(btn_confirm.down == true) {
				if(btn_confirm.CheckIntersectPointOffset(touchPointScreen, new Vector2(0, input_curr_offset))) {
					// Saving or cancelling resets the shift so the dialog is drawn unshifted.
					input_curr_offset = 0;
					decision = 1;
				}				
			} else if(btn_cancel.down == true) {
				if(btn_cancel.CheckIntersectPointOffset(touchPointScreen, new Vector2(0, input_curr_offset))) {
					input_curr_offset = 0;
					decision = 2;
				}				
			}
			
			btn_confirm.down = false;
			btn_cancel.down = false;
		}
		
		if(input_sel != -1) {
			
			if(Gdx.input.isKeyPressed(Keys.BACK)) {
				setOnscreenKeyboardVisible(false);
			}
			
			// A char_typed of 0 means nothing new; it is reset to 0, along with back_pressed, at
			// the end so each key is handled once.
			if(input_proc.char_typed != 0) {
				
				LOG.d("char typed is valid! = " + input_proc.char_typed);
				
				for(int i = 0; i < input_rects.length; i++) {
					if(input_sel == i) {
						
						if(input_proc.back_pressed == false) {
								
								if(input_proc.char_typed != '\n') {
									// Drops the last character, taken to be the cursor dash, then
									// appends the typed character and a new dash: "ab-" plus 'c'
									// gives "abc-".
									if(input_txts[i].length() > 0)input_txts[i] = input_txts[i].substring(0, input_txts[i].length() - 1);
										input_txts[i] += input_proc.char_typed;
										LOG.d("input_txts[i] = " + input_txts[i]);
										
										input_txts[i] += "-";
								} else {
									// Enter hides the keyboard instead of being added to the text.
									setOnscreenKeyboardVisible(false);
								}
								
						} else { //back pressed
							
							
							// Backspace strips the dash, removes one character and restores the
							// dash: "ab-" becomes "a-", and "a-" becomes "-". A one-character text
							// such as "-" is left unchanged.
							if(input_txts[i].length() > 1) {
								LOG.d("last character = " + input_txts[i].charAt(input_txts[i].length()-1));
								if(input_txts[i].charAt(input_txts[i].length()-1) == '-') {
									input_txts[i] = input_txts[i].substring(0, input_txts[i].length() - 1);
									LOG.d("removing minus sign");
								}
								
								if(input_txts[i].length()-1 > -1) {
									LOG.d("removing last character");
									input_txts[i] = input_txts[i].substring(0, input_txts[i].length() - 1);
									input_txts[i] += "-";
								}
								
								
								LOG.d("Backspace pressed!");
							}
						}
					}
				}
				
				input_proc.char_typed = 0;
				input_proc.back_pressed = false;
			}
				
		}
		
		return decision;
	}
	
	public void Render(float delta, SpriteBatch batcher) {
		
		// The popup, buttons, labels and field texts are all drawn inside one begin/end pair and
		// raised by input_curr_offset.
		batcher.begin();

		batcher.enableBlending();
		
		batcher.draw(dialog_save_popup.tex, dialog_save_popup.x, dialog_save_popup.y + input_curr_offset, dialog_save_popup.width, dialog_save_popup.height);
		batcher.draw(btn_confirm.tex, btn_confirm.x, btn_confirm.y + input_curr_offset, btn_confirm.width, btn_confirm.height);
		batcher.draw(btn_cancel.tex, btn_cancel.x, btn_cancel.y + input_curr_offset, btn_cancel.width, btn_cancel.height);
		
		// Label y is the confirm button's vertical middle plus half the cap height, so capitals
		// sit centred on it; the cancel label reuses this y.
		float btn_y = btn_confirm.y + Game.ASSETS.font44.getCapHeight()/2 + btn_confirm.height/2 + input_curr_offset;
		
		Game.ASSETS.SetFontScale(btn_confirm.asset.scale);
		// The label is centred inside the button width; the field text below is left-aligned.
		Game.ASSETS.font44.draw(batcher, btn_confirm.asset.text, btn_confirm.x, btn_y , btn_confirm.width, Align.center, true);
		
		Game.ASSETS.font44.draw(batcher, btn_cancel.asset.text, btn_cancel.x, btn_y, btn_confirm.width, Align.center, true);
		
		// Field texts are drawn at 80% of the button label scale.
		Game.ASSETS.SetFontScale(btn_confirm.asset.scale*0.8f);
		
		for(int i = 0; i < input_rects.length; i++) {
			Game.ASSETS.font44.draw(batcher, input_txts[i], input_rects[i].x, input_rects[i].y + Game.ASSETS.font44.getCapHeight() + input_curr_offset, input_rects[i].width, Align.left, true);
		}
		
		batcher.end();
		
	}
	
	/**
	 * Must run before the public int fields are read, and needs input_txts from
	 * SetupAfterTextures; it also rewrites the number texts so the dialog shows the values that
	 * will be kept.
	 */
	public void ValidateInput() {
		
		//make sure no input txts end with dash
		for(int i = 0; i < input_txts.length; i++) {
			// Strips the trailing cursor dash from each text; empty texts are skipped.
			if(input_txts[i].length() > 0) {
				if(input_txts[i].charAt(input_txts[i].length()-1) == '-') {
					input_txts[i] = input_txts[i].substring(0, input_txts[i].length() - 1);
				}
			}
		}
		
		//min flings and max
		min_flings = 0;
		
		try {
			// Unparseable text, including an empty field, becomes 0. For example, min 6 and max 3
			// give min 4, and then max is raised to 4; min 0 with max 5 gives min 1.
			min_flings = Integer.parseInt(input_txts[MIN_FLINGS]);
		} catch(NumberFormatException e) {
			min_flings = 0;
		}
		//max is 4
		if(min_flings > 4) min_flings = 4;
		else if(min_flings < 0) min_flings = 0;
		
		max_flings = 0;
		
		try {
			max_flings = Integer.parseInt(input_txts[MAX_FLINGS]);
		} catch(NumberFormatException e) {
			max_flings = 0;
		}
		//max is 10
		if(max_flings > 10) max_flings = 10;
		else if(min_flings < 0) min_flings = 0;
		
		//make sure max isn't less than min
		if(max_flings < min_flings) max_flings = min_flings;
		
		//if max flings are set to anything min flings must be set to at least 1 fling
		if(max_flings > 0 && min_flings == 0) min_flings = 1;
		
		// Writes back the normalized values so the texts match the integers.
		input_txts[MIN_FLINGS] = "" + min_flings;
		input_txts[MAX_FLINGS] = "" + max_flings;
		
		//min and max time
		min_time = 0;
		
		try {
			min_time = Integer.parseInt(input_txts[MIN_TIME]);
		} catch(NumberFormatException e) {
			min_time = 0;
		}
		
		//max is set to 600 seconds
		if(min_time > 600) min_time = 600;
		else if(min_time < 0) min_time = 0;
		
		max_time = 0;
		
		try {
			max_time = Integer.parseInt(input_txts[MAX_TIME]);
		} catch(NumberFormatException e) {
			max_time = 0;
		}
		
		//max is set to 600 seconds
		if(max_time > 600) max_time = 600;
		else if(max_time < 0) max_time = 0;
		
		// For example, min 30 and max 30 give max 31; min 0 and max 90 give min 1; both at 0 stay
		// 0.
		if(!(max_time == 0 && min_time == 0)) {
			//only if they're set make sure max is a little bit bigger than min
			if(max_time < min_time + 1) max_time = min_time + 1;
		}
		
		//if max time is set min time must be set as well
		if(max_time > 0 && min_time == 0) min_time = 1;
				
		input_txts[MIN_TIME] = "" + min_time;
		input_txts[MAX_TIME] = "" + max_time;
		
		//level width and height
		lvl_width = 1;
		
		// An empty or unparseable size falls back to 1, and the result is clamped to the range 1
		// through 3.
		try {
			lvl_width = Integer.parseInt(input_txts[LVL_WIDTH]);
		} catch(NumberFormatException e) {
			lvl_width = 1;
		}
		
		//max is 3
		if(lvl_width > 3) lvl_width = 3;
		else if(lvl_width < 1) lvl_width = 1;
		
		lvl_height = 1;
		
		try {
			lvl_height = Integer.parseInt(input_txts[LVL_HEIGHT]);
		} catch(NumberFormatException e) {
			lvl_height = 1;
		}
		
		//height level max is 3
		if(lvl_height > 3) lvl_height = 3;
		else if(lvl_height < 1) lvl_height = 1;		
		
		input_txts[LVL_WIDTH] = "" + lvl_width;
		input_txts[LVL_HEIGHT] = "" + lvl_height;
		
	}
	
}
