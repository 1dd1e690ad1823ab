// Stand-in for the BusinessObjects Enterprise SDK (see README.md): written from what UpdateClientActionsProp calls.
package com.crystaldecisions.sdk.framework;

import com.crystaldecisions.sdk.exception.SDKException;

public interface IEnterpriseSession {
	Object getService(String name) throws SDKException;

	void logoff();
}
