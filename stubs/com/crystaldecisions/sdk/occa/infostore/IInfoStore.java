// Stand-in for the BusinessObjects Enterprise SDK (see README.md): written from what UpdateClientActionsProp calls.
package com.crystaldecisions.sdk.occa.infostore;

import com.crystaldecisions.sdk.exception.SDKException;

public interface IInfoStore {
	IInfoObjects query(String statement) throws SDKException;

	IInfoObjects newInfoObjectCollection();

	void commit(IInfoObjects objects) throws SDKException;
}
