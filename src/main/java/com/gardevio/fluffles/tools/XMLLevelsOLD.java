/*
 * Declares an empty class in the tools package, without any members.
 */
package com.gardevio.fluffles.tools;

public class XMLLevelsOLD 
{
}
