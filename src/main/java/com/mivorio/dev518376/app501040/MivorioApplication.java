/*
 * Application subclass that publishes itself in a static field when onCreate runs.
 */
package com.mivorio.dev518376.app501040;

import android.app.Application;

/**
 * The application; getInstance() hands the running instance to code that has no context of its own.
 */
public class MivorioApplication extends Application {
	private static MivorioApplication instance;

	public static MivorioApplication getInstance() {
		// Null before onCreate, which includes while content providers are being created.
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
