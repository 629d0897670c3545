/*
 * Maps six bundled Roboto font files to integer ids, so that a font picked by number can be turned
 * back into its asset file name.
 */
package com.belledor.common.android.ui.widget;

public enum CustomFont {

	Roboto_Regular(0, "Roboto_Regular.ttf"), 
	Roboto_Italic(1, "Roboto_Italic.ttf"), 
	Roboto_LightItalic(2, "Roboto_LightItalic.ttf"), 
	Roboto_Thin(3, "Roboto_Thin.ttf"), 
	Roboto_Light(4, "Roboto_Light.ttf"), 
	Roboto_Bold(5, "Roboto_Bold.ttf");
	
	private final int _id;
	
	private final String _resourcePath;
	
	private CustomFont(int id, String resourcePath) {
		this._id = id;
		this._resourcePath = resourcePath;
	}
	
	public int getId() {
		return _id;
	}
	
	public String getResourcePath() {
		return _resourcePath;
	}
	
	/**
	 * Scans values() in declaration order; any id that no constant carries, such as 6 or -1,
	 * returns null.
	 */
	public static CustomFont fromId(int id) {
		for (CustomFont customFont : CustomFont.values()) {
			if (id == customFont.getId()) {
				return customFont;
			}
		}
		return null;
	}
}
