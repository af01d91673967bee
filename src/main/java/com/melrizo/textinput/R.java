package com.melrizo.textinput;

/** Automatically generated ID file */
public final class R {
	public static final class drawable {
		public static final int ic_launcher = 0x7f02012f;
	}
	public static final class string {
		public static final int kibo_app_name = 0x7f070177;
	}
}
