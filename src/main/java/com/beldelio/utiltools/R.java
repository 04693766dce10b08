package com.beldelio.utiltools;

/** Class that wrap all the resources and found by id
 * 
 *
 */
public final class R {
		
	public static final class animator	{
		public static final int card_flip_left_in=0x7f050000;
        public static final int card_flip_left_out=0x7f050001;
        public static final int card_flip_right_in=0x7f050002;
        public static final int card_flip_right_out=0x7f050003;
	}
	
	public static final class drawable	{
		public static final int ic_launcher=0x7f020044;
	}
	
	public static final class integer	{
		public static final int card_flip_time_full=0x7f060000;
        public static final int card_flip_time_half=0x7f060001;
	}
	
	public static final class string	{
		public static final int app_name=0x7f070000;
	}
	
	public static final class style	{
		public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
	}
	
}
