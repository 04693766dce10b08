/*
 * Mutable container for a map theme's name, id, ARGB colours and route width. Layers read its
 * colours when they build their paints.
 */
package com.beldelio.maptilerenderlib.renderer;

public class MapStyle {
	public String name = "";
	public int mainColor = 0xffffffff;
	public int areaColor = 0xffdddddd;
	public int textColor = 0xffffffff;
	public int routeWidth = 20;
	public int background = 0xff084370;
	public int streetColor = 0xff82d5ff;
	public int routeColor = 0xff437008;
	public long id;
}
