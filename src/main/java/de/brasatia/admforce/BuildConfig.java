package de.brasatia.admforce;

public final class BuildConfig {
	/** Whether the application is debuggable or not. */
	public static final boolean DEBUG = true;
}
