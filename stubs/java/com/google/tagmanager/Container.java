/*
 * Stand-in for Google Tag Manager v3's Container: keeps the custom macro and tag
 * handlers registered on it.
 */
package com.google.tagmanager;

import java.util.HashMap;
import java.util.Map;

public class Container {

	public interface FunctionCallMacroHandler {
		Object getValue(String name, Map<String, Object> parameters);
	}

	public interface FunctionCallTagHandler {
		void execute(String tagName, Map<String, Object> parameters);
	}

	/**
	 * Handlers are only stored; nothing here calls them.
	 */
	final Map<String, FunctionCallMacroHandler> macroHandlers = new HashMap<String, FunctionCallMacroHandler>();
	final Map<String, FunctionCallTagHandler> tagHandlers = new HashMap<String, FunctionCallTagHandler>();

	public void registerFunctionCallMacroHandler(String name,
			FunctionCallMacroHandler handler) {
		macroHandlers.put(name, handler);
	}

	public void registerFunctionCallTagHandler(String name,
			FunctionCallTagHandler handler) {
		tagHandlers.put(name, handler);
	}
}
