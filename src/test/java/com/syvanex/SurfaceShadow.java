package com.syvanex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the host's surface: as on Android, the holder gives no canvas until the surface
 * is created; after create() it gives a canvas on a bitmap of the view's size.
 */
@Implements(SurfaceView.class)
public class SurfaceShadow extends ShadowSurfaceView {
	private final Holder mHolder = new Holder();

	@Implementation
	protected SurfaceHolder getHolder() {
		return mHolder;
	}

	/** Lays the view out, creates its surface and returns the bitmap behind it. */
	public static Bitmap create(SurfaceView view) {
		shadowOf(Looper.getMainLooper()).idle();
		Holder holder = ((SurfaceShadow) Shadow.extract(view)).mHolder;
		holder.mBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return holder.mBitmap;
	}

	static class Holder extends FakeSurfaceHolder {
		volatile Bitmap mBitmap;

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			if (mBitmap == null) {
				return null;
			}
			Canvas canvas = new Canvas(mBitmap);
			if (dirty != null) {
				canvas.clipRect(dirty);
			}
			return canvas;
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
		}
	}
}
