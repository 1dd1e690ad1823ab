// Stand-in for the BusinessObjects Enterprise SDK (see README.md): written from what UpdateClientActionsProp calls.
package com.crystaldecisions.sdk.properties.internal;

import java.util.ArrayList;

/** Gives each property name one Integer ID, above the numbers 1, 2, ... of indexed items. */
public class PropertyIDs {
	private static final int FIRST_ID = 0x10000;
	private static final ArrayList NAMES = new ArrayList();

	public static final Integer SI_DISPLAY_NAME = nameToID("SI_DISPLAY_NAME");
	public static final Integer SI_TOOLTIP = nameToID("SI_TOOLTIP");
	public static final Integer SI_DEFAULT_PROPERTIES = nameToID("SI_DEFAULT_PROPERTIES");
	public static final Integer SI_APPLIED_PROPERTIES = nameToID("SI_APPLIED_PROPERTIES");
	public static final Integer SI_ML_DESCRIPTION = nameToID("SI_ML_DESCRIPTION");
	public static final Integer SI_ML_DISPLAY_NAME = nameToID("SI_ML_DISPLAY_NAME");

	public static synchronized Integer nameToID(String name) {
		int index = NAMES.indexOf(name);
		if (index < 0) {
			index = NAMES.size();
			NAMES.add(name);
		}
		return Integer.valueOf(FIRST_ID + index);
	}

	/** the name of an ID; the number itself for an indexed item */
	public static synchronized String idToName(Integer id) {
		int index = id.intValue() - FIRST_ID;
		return (index >= 0 && index < NAMES.size()) ? (String) NAMES.get(index) : id.toString();
	}
}
