/*
 * Callback pair reporting a fetched result or a failure, tagged by an int.
 */
package com.ZensaRen.ui;

public interface ViewInterface {
	void fetchDataFinished(Object result, int what);

    void fetchDataFailure(int what);
}
