/*
 * Tells whether a package name starts with the fixed theme-package prefix; null gives false.
 */
package com.lantavel.themestudio.common;

public class Utils {
	private static final String THEME_PKG_PREFIX = "com.lantavel.themestudio.";

	/**
	 * True for a theme package of this family.
	 */
	public static boolean isKeyboradTheme(String pkg) {
		return pkg != null && pkg.startsWith(THEME_PKG_PREFIX);
	}
}
