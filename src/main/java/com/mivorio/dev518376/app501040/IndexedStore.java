/*
 * Contract for putting and getting StoreItem objects by int index.
 */
package com.mivorio.dev518376.app501040;

public interface IndexedStore {
	
	void put(int index, StoreItem item);
	
	StoreItem get(int index);

}
