// Stand-in for the BusinessObjects Enterprise SDK (see README.md): written from what UpdateClientActionsProp calls.
package com.crystaldecisions.celib.properties;

import com.crystaldecisions.sdk.properties.IProperties;
import com.crystaldecisions.sdk.properties.IProperty;

import java.util.LinkedHashMap;
import java.util.Locale;

/** Property ID (Integer) to value: an Integer, a String or a PropertyBag. */
public class PropertyBag extends LinkedHashMap implements IProperties {

	public IProperty getProperty(Object nameOrID) {
		Object id = (nameOrID instanceof String) ? IDHelper.nameToID((String) nameOrID) : nameOrID;
		if (!containsKey(id)) {
			return null;
		}
		final Object value = get(id);
		return new IProperty() {
			public Object getValue() {
				return value;
			}
		};
	}

	public PropertyBag getPropertyBag(Integer id) {
		return (PropertyBag) get(id);
	}

	/** stores the string under the locale's name, such as de or zh_CN */
	public void setString(Locale locale, String value) {
		put(IDHelper.nameToID(locale.toString()), value);
	}
}
