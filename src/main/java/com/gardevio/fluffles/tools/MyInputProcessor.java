package com.gardevio.fluffles.tools;

import com.badlogic.gdx.InputAdapter;

/**
 * Keeps the last key typed for SaveDialog, which reads and clears char_typed and back_pressed.
 * char_typed is 0 when nothing is pending, '\n' for enter; backspace sets back_pressed.
 */
public class MyInputProcessor extends InputAdapter {
	public char char_typed = 0;
	public boolean back_pressed = false;

	@Override
	public boolean keyTyped(char character) {
		if (character == '\r')
			character = '\n';
		if (character == '\b')
			back_pressed = true;
		else if (character != '\n' && (character < ' ' || character == 127))
			return false; //other control characters are not text
		char_typed = character;
		return true;
	}
}
