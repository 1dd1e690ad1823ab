// Stand-in for the BusinessObjects Enterprise SDK (see README.md): written from what UpdateClientActionsProp calls.
package com.crystaldecisions.sdk.framework;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.InfoStore;

import java.io.File;

/** The CMS is the XML file that the cms argument names; sign-in is not rebuilt: user, password and authType are taken as given. */
public class CrystalEnterprise {
	public static ISessionMgr getSessionMgr() {
		return new ISessionMgr() {
			public IEnterpriseSession logon(String user, String password, String cms, String authType) throws SDKException {
				final InfoStore store = new InfoStore(new File(cms));
				return new IEnterpriseSession() {
					public Object getService(String name) throws SDKException {
						if (!"InfoStore".equals(name)) {
							throw new SDKException("No service " + name, null);
						}
						return store;
					}

					public void logoff() {
					}
				};
			}
		};
	}
}
