package com.mivorio.dev518376.app501040;

/**
 * A value kept in an IndexedStore.
 */
public class StoreItem {
}
