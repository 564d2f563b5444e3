// Stand-in for libGDX's Android backend class com.badlogic.gdx.backends.android.AndroidGraphics
// (not served by any registry here). There is no OpenGL here, so no render thread runs on the
// view; only the member the player calls is here.
package com.badlogic.gdx.backends.android;

public class AndroidGraphics {

	/** The real one pauses the GLSurfaceView's render thread; here nothing renders to stop. */
	public void onPauseGLSurfaceView() {
	}
}
