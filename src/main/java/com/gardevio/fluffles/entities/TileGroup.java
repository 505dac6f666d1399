/*
 * Pairs a name with a restitution value; toString returns just the name, or null after the empty
 * constructor.
 */
package com.gardevio.fluffles.entities;

public class TileGroup {
	public String name;
	public float restitution;
	
	public TileGroup(){
		
	}
	
	public TileGroup(String name, float restitution){
		this.name = name;
		this.restitution = restitution;
	}
	
	@Override
	public String toString(){
		return name;
	}
}
