// Stand-in for the BusinessObjects Enterprise SDK (see README.md): written from what UpdateClientActionsProp calls.
package com.crystaldecisions.celib.properties;

import com.crystaldecisions.sdk.properties.internal.PropertyIDs;

public class IDHelper {
	public static Integer nameToID(String name) {
		return PropertyIDs.nameToID(name);
	}
}
