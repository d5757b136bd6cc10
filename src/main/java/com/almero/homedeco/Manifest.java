/*
 * Names the app's custom read and write settings permissions as string constants.
 */
package com.almero.homedeco;

public final class Manifest {
	public static final class permission {
		public static final String READ_SETTINGS = "com.almero.homedeco.permission.READ_SETTINGS";
		public static final String WRITE_SETTINGS = "com.almero.homedeco.permission.WRITE_SETTINGS";
	}
}
