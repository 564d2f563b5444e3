// Stand-in for libGDX's Android backend class com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
// (not served by any registry here): only the fields the player sets.
package com.badlogic.gdx.backends.android;

public class AndroidApplicationConfiguration {
	/** Bits per colour channel of the GL surface. */
	public int r = 8, g = 8, b = 8, a = 0;
	/** Hide the navigation bar (API 19+). */
	public boolean useImmersiveMode = false;
}
