// Stand-in for the ad service's configuration, which is not rebuilt here: only the placements that the app names.
package com.mivorio.dev518376.app501040;

public final class AdConfig {
	public enum Placement {
		CONTENT
	}
}
