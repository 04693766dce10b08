package com.beldelio.maptilerenderlib.renderer;

public class MapStyle {
	public String name = "";
	public int mainColor = 0xffffff;
	public int areaColor = 0xdddddd;
	public int textColor = 0xffffff;
	public int routeWidth = 20;
	public int background = 0xff084370;
	public int streetColor = 0x82d5ff;
	public int routeColor = 0xff437008;
	public long id;
}
