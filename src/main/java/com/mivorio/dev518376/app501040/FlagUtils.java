/*
 * Reports whether the bit with value 8 is set in an int.
 */
package com.mivorio.dev518376.app501040;

public final class FlagUtils {
	
	public static boolean hasFlagBit(int flags) {
		return (flags & 8) != 0;
	}
	
}
