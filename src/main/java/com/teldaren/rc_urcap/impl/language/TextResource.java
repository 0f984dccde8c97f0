package com.teldaren.rc_urcap.impl.language;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The user texts in the PolyScope language. They come from text*.properties beside this class; a
 * language without its own file gets the English text.properties, whatever the JVM's default
 * locale is.
 */
public class TextResource {
	private static final String BUNDLE = "com.teldaren.rc_urcap.impl.language.text";

	private final ResourceBundle bundle;

	public TextResource(Locale locale) {
		bundle = ResourceBundle.getBundle(BUNDLE, locale, TextResource.class.getClassLoader(),
				ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
	}

	/**
	 * Returns the stored text itself, so the same key always gives the same String instance. A
	 * missing key gives the key back.
	 */
	public String getStringByKey(String key) {
		return bundle.containsKey(key) ? bundle.getString(key) : key;
	}

	/** HTML fragment explaining the pose variable dropdown. */
	public String poseInfo() {
		return getStringByKey("poseInfo");
	}

	/** Label of the checkbox that stops the program when no result is found. */
	public String stopProgramNoPose() {
		return getStringByKey("stopProgramNoPose");
	}

	public String errorDefinePose() {
		return getStringByKey("errorDefinePose");
	}
}
