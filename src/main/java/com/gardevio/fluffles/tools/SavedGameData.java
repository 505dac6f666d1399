/*
 * Keeps the player's progress and settings in the ".fluffles" preferences store and derives unlock
 * counts and star totals from them. The constructor loads at once, so Game.Worlds must already be
 * filled; scores are keyed "level_score_<world>_<level>". SaveSavedGameData writes everything,
 * flushes, and recomputes the same derived values that loading produces. RefreshScore turns each
 * score into one to three stars by comparing it with the level's max_score.
 */
package com.gardevio.fluffles.tools;

import com.gardevio.fluffles.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class SavedGameData {
	public int last_unlocked_world;
	/**
	 * Counts levels with a score above zero in each world, e.g. scores 120, 0, 300 give 2,
	 * whatever their positions.
	 */
	public int[] last_level_unlocked; //derived from level_scores
	public int[][] level_scores; //the high score for each level
	public Boolean music;
	public Boolean sound;
	public int[] world_stars;
	public int total_stars;
	public int total_possible_stars;
	
	/**
	 * Set once in the constructor and used by every later load and save.
	 */
	private Preferences prefs;
	
	public SavedGameData(){
		prefs = Gdx.app.getPreferences(".fluffles");
		LOG.d("preferences retrieved, with value =  "+ prefs);
		
		LoadSavedGameData();
	}

	public void LoadSavedGameData(){
		try{
			last_unlocked_world = prefs.getInteger("last_unlocked_world");
			LOG.d("last world unlocked = " + last_unlocked_world);

			LOG.d(" worlds length: " + Game.Worlds.length );

			last_level_unlocked = new int[Game.Worlds.length];
			int max_levels = 0;
			for(int i=0;i<Game.Worlds.length; i++){
				if(Game.Worlds[i].Levels.length > max_levels){
					max_levels = Game.Worlds[i].Levels.length;
				}
			}
			// Every row is as wide as the largest world, so shorter worlds have spare slots;
			// libgdx getInteger gives 0 for missing keys, so those slots load as 0 and are also
			// written on save.
			level_scores = new int[Game.Worlds.length][max_levels];
			
			for(int w=0; w<level_scores.length; w++){
				int num_levels_over_zero_score = 0;
				for(int l=0; l<level_scores[w].length; l++){
					level_scores[w][l] = prefs.getInteger("level_score_" + w + "_" + l);
					if (level_scores[w][l] > 0){
						num_levels_over_zero_score++;
					}
				}
				last_level_unlocked[w] = num_levels_over_zero_score;			
				LOG.d("last level unlocked (world: " + w + "): " + last_level_unlocked[w]);
			}			
	
			// The "exists" key is written only on save, so a first run defaults sound and music to
			// on.
			if(prefs.getBoolean("exists")){
				sound = prefs.getBoolean("sound");
				music = prefs.getBoolean("music");
			}else{
				sound = true;
				music = true;
			}
			
			LOG.d("preferences retrieved, with sound =  "+ sound);
			RefreshScore();
		}catch (java.lang.NullPointerException nullpointer_exception){
			LOG.d("ERROR: could not load saved game data due to null value (probably not able to get built in game level worlds length");
		}
		catch (Exception e){
			LOG.d("ERROR2(SAVED GAME DATA): could not load saved game data due to null value (probably not able to get built in game level worlds length");
		}
		
	}

	public void SaveSavedGameData(){
		prefs.putInteger("last_unlocked_world", last_unlocked_world);

		for(int w=0; w<level_scores.length; w++){
			int num_levels_over_zero_score = 0;
			for(int l=0; l<level_scores[w].length; l++){
				prefs.putInteger("level_score_" + w + "_" + l, level_scores[w][l]);
				if (level_scores[w][l] > 0){
					num_levels_over_zero_score++;
				}
			}
			last_level_unlocked[w] = num_levels_over_zero_score;
		}
		
		prefs.putBoolean("music", music);
		prefs.putBoolean("sound", sound);
		// Marks the store as saved so later loads read sound and music instead of the defaults.
		prefs.putBoolean("exists", true);
		
		// Libgdx keeps put values in memory until flush writes them to storage.
		prefs.flush();//must do this.
		
		RefreshScore();
	}
	
	/**
	 * Clears the scores and the world unlock, then saves, which also recomputes unlock counts and
	 * stars; sound and music are kept.
	 */
	public void ResetGame(){
		last_unlocked_world = 0;
		
		for(int w=0; w<level_scores.length; w++){
			for(int l=0; l<level_scores[w].length; l++){
				level_scores[w][l] = 0;
			}
		}
		
		SaveSavedGameData();
	}
	
	public void RefreshScore(){
		// Allocated once, sized by the score table's world count.
		if(world_stars == null){
			world_stars = new int[level_scores.length]; 
		}
		total_possible_stars = 0;
		total_stars = 0;
		LOG.d("total worlds: " + Game.Worlds.length + ", total levels/ first world: " + Game.Worlds[0].Levels.length);
		for (int i=0; i<Game.Worlds.length; i++){
			int world_num_stars = 0;
			for (int j=0; j<Game.Worlds[i].Levels.length; j++){
				int score = 0;
				// The bounds check lets Game.Worlds list more worlds or levels than the loaded
				// table holds; those count as score 0.
				if(level_scores.length > i && level_scores[i].length > j){
					score = level_scores[i][j];
				}
					

				if (score > 0){
					int max_score = Game.Worlds[i].Levels[j].max_score;
					// Example: with max_score 1000 and star factors 0.5 and 0.8, a score of 700
					// fails the first check, passes the second, and earns 2 stars.
					if(score < max_score * Game.stars_1){
						world_num_stars++;
					}else if (score < max_score * Game.stars_2){
						world_num_stars += 2;
					}else{
						world_num_stars += 3;
					}				
				}
				// Every level adds 3 possible stars, scored or not.
				total_possible_stars += 3;
			}
			world_stars[i] = world_num_stars;
			total_stars += world_num_stars;
		}		
		LOG.d("total stars collected: " + total_stars + " / " + total_possible_stars);
	}
}
