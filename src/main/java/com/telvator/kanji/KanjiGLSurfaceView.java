package com.telvator.kanji;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The surface the native engine runs on. Its GL thread is the engine's thread: setEvent hands the
 * Java wrappers' callbacks (BfgLibWrapper, AmazonLibWrapper) to it.
 */
public class KanjiGLSurfaceView extends GLSurfaceView {

	public KanjiGLSurfaceView(Context context) {
		super(context);
		// The GL thread, and so queueEvent, exists only once a renderer is set. The engine's own
		// renderer is native and not part of this build, so this one draws nothing.
		setRenderer(new Renderer() {
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			}

			public void onSurfaceChanged(GL10 gl, int width, int height) {
			}

			public void onDrawFrame(GL10 gl) {
			}
		});
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * Runs r on the GL thread, where the engine runs its events.
	 */
	public void setEvent(Runnable r) {
		queueEvent(r);
	}
}
