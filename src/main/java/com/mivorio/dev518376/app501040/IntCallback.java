/*
 * Callback interface with one method for passing a chosen index back.
 */
package com.mivorio.dev518376.app501040;

/**
 * Receives the index that the user picked.
 */
public interface IntCallback {
	void onIndexSelected(int index);
}
