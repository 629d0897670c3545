/*
 * Holds one custom permission name as a compile-time string constant.
 */
package com.belledor.amdm.samsungnew;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String SUPPORT_PERMISSION = "com.example.supportlibclient.SUPPORT_PERMISSION";
	}
}
