/*
 * Exposes a single permission name constant inside a nested permission class.
 */
package com.belvofen.webtv.client.android;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.zaaptv.mw.client.atv.permission.C2D_MESSAGE";
	}
}
