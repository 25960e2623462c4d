/*
 * GL surface view that creates its own shdGLRenderer and installs it at construction.
 */
package jp.elritec.DGunsSPF;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class shdGLSurfaceView extends GLSurfaceView {

	public shdGLRenderer	mRenderer;

	public shdGLSurfaceView(Context context) {
		super(context);
		mRenderer = new shdGLRenderer();
		setRenderer(mRenderer);
	}
}
