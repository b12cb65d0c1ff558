// Stand-in for Umeng's UpdateConfig (com.umeng.update), written from the app's callers.
package com.umeng.update;

public class UpdateConfig {
	public static void setDebug(boolean debug) {
	}
}
