package com.gardevio.fluffles.tools;

import com.gardevio.fluffles.Game;
import com.badlogic.gdx.Gdx;

public class LOG {
	//wrapper method for logging data during debugging sessions; prints to stdout on html5.
	public static void d(String string){
		if(!Game.html5){
			Gdx.app.log("FLUFFLES", string);
		}else{
			System.out.println(string);
		}

	}
}
