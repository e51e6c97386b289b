/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.zaldefen.gocamhd.uilib;

public final class Manifest {
	
	public final static class permission {
		public final static String C2D_MESSAGE="com.zaldefen.gocamhd.uilib.permission.C2D_MESSAGE";
	}
}
