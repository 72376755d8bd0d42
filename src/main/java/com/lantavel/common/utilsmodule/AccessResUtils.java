/*
 * Looks up a resource id by name, type and package through the context's resources.
 */
package com.lantavel.common.utilsmodule;

import android.content.Context;

public class AccessResUtils {

	/**
	 * The id of resource name of type in package pkg, 0 when it has none.
	 */
	public static int getResId(Context context, String name, String type, String pkg) {
		return context.getResources().getIdentifier(name, type, pkg);
	}
}
