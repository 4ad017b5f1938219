package com.linecorp.LGWORLD2;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The variables the launcher gathers for the game (the GL strings, the real screen size); launch()
 * hands them to the game engine.
 */
public class PlatformConfig {
	/**
	 * Keeps insertion order. Adding a name again replaces its value but keeps its place.
	 */
	private final Map<String, String> m_variables = new LinkedHashMap<String, String>();

	public void addVariable(String name, String value) {
		m_variables.put(name, value);
	}

	public Map<String, String> getVariables() {
		// A read-only view; later addVariable calls show through it.
		return Collections.unmodifiableMap(m_variables);
	}
}
