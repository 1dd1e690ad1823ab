// Stand-in for the BusinessObjects Enterprise SDK (see README.md): written from what UpdateClientActionsProp calls.
package com.crystaldecisions.sdk.properties;

import java.util.Locale;

public interface IProperties {
	/** the property of that name or Integer ID, or null */
	IProperty getProperty(Object nameOrID);

	boolean containsKey(Object id);

	void setString(Locale locale, String value);
}
