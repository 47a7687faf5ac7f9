/*
 * Draws a puzzle picture inside a black frame on a SurfaceView and hands out its bitmaps and
 * canvases so other code can paint on them. The first time the surface is created, initPuzzle
 * computes an inner region inset by mBorderWidth on every side. It asks the owning
 * TearHealActivity for a picture of that size and prepares a full-size frame bitmap plus a white
 * mask the size of the inner region. Later repaints go through updateView, or through lockCanvas
 * and unlockCanvas used as a pair. The hosting context must be a TearHealActivity.
 */
package com.syvanex.diypuzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class TearView extends SurfaceView implements SurfaceHolder.Callback {

	
    public Handler mHandler; 

    private String TAG = "TearView";
	private TearHealActivity mParent;

	private Bitmap  mBitmap;
	private Canvas  mCanvas;
	private Path    mPath;
	private Paint   mBitmapPaint;
	private Bitmap  mMaskBitmap;
	public  Canvas  mMaskCanvas;
	
    /** The surface holder that can access the physical surface */
    public SurfaceHolder mHolder;
    
	private Context mContext;
	
    private void MyDbgLog(String tag, String msg) {
    }

	public TearView(Context context, AttributeSet attrs) {
		super(context, attrs);

	    // The cast throws ClassCastException if the view is inflated in any other kind of context.
	    mParent = (TearHealActivity) context;
        mHolder = getHolder();
        mHolder.addCallback(this);

        mContext = context;

        mHandler = new Handler() {
            public void handleMessage(Message m) {
            }
        };

		setFocusable(true);
	}
	
    
    public Bitmap getImage(){
    	return mBitmap;
	}
    
    public Bitmap getScreen(){
    	return mBitmap;
	}

	public void setImage(Bitmap bmp){
		mBitmap = bmp;
	}

	public Bitmap getMask(){
    	return mMaskBitmap;
	}

	public void setMask(Bitmap bmp){
		mMaskBitmap = bmp;
	}

	public Canvas getCanvas() {
		return mCanvas;
	}

	public Canvas getMaskCanvas() {
		return mMaskCanvas;
	}

	public Bitmap getTearImage() {
		return mTearBitmap;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		MyDbgLog(TAG, "On surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		MyDbgLog(TAG, "On surfaceCreated");
	    // A null mBitmap means setup has not run, or setImage was given null, so full
	    // initialisation happens; otherwise the existing frame bitmap is only copied to the new
	    // surface.
	    if (mBitmap == null) {
	    	initPuzzle();
        } else {
            Canvas canvas = mHolder.lockCanvas(null);

            canvas.drawBitmap(mBitmap, 0, 0, null);
            mHolder.unlockCanvasAndPost(canvas);
        }
	}

	public int mOrigX;
	public int mOrigY;
	public int mImageWidth;
	public int mImageHeight;
	public int mBorderWidth = 20;
	public Rect mImageRegion = new Rect();

	public Bitmap mTearBitmap;
    public Canvas mTearBitmapCanvas;

	public void initPuzzle() {
		mOrigX = mBorderWidth;
		mOrigY = mBorderWidth;
		// Example: a 480x800 view with the 20-pixel border gives a 440x760 region starting at
		// (20,20).
		mImageWidth = getWidth()-mBorderWidth*2;
		mImageHeight = getHeight()-mBorderWidth*2;
		mImageRegion.set(mOrigX, mOrigY, mOrigX+mImageWidth, mOrigY+mImageHeight);

		MyDbgLog(TAG, mImageRegion.toString());
		MyDbgLog(TAG, "w , h "+getWidth()+", "+getHeight());

		// The picture is drawn at (mOrigX, mOrigY) below, so it fills the inner region exactly
		// when the returned bitmap has the requested size.
		mTearBitmap = mParent.loadPuzzleRawPicture(mImageWidth, mImageHeight);			
		mTearBitmapCanvas = new Canvas(mTearBitmap);

		// A bitmap supplied earlier through setImage is kept and painted over below.
		if (mBitmap == null)
			mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

		// Black border around a white image region
		mCanvas = new Canvas(mBitmap);
		// save/restore confines the clip to the white fill, so later drawing on mCanvas is not
		// limited to the inner region.
		mCanvas.save();
		mCanvas.drawColor(Color.BLACK);
		mCanvas.clipRect(mImageRegion);
		mCanvas.drawColor(Color.WHITE);
		mCanvas.restore();

		// The mask has the inner region's size, not the whole view's.
		if (mMaskBitmap == null)
			mMaskBitmap = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_8888);

		mMaskCanvas = new Canvas(mMaskBitmap);
		mMaskCanvas.drawColor(Color.WHITE);

		// lockCanvas can return null when the surface is not ready; the frame is then skipped.
		Canvas canvas = mHolder.lockCanvas(null);
		if (canvas != null) {
			canvas.drawBitmap(mBitmap, 0, 0, null);
			// In the code shown, this is the only place mTearBitmap is composited; updateView and
			// the surfaceCreated repaint draw mBitmap alone.
			canvas.drawBitmap(mTearBitmap, mOrigX, mOrigY, null);
			mHolder.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		MyDbgLog(TAG, "On surfaceDestroyed");
	}

	
	public void updateView() {
		Canvas canvas = mHolder.lockCanvas(null);

		canvas.drawBitmap(mBitmap, 0, 0, null);
		mHolder.unlockCanvasAndPost(canvas);
	}

	public Canvas lockCanvas(){
		return mHolder.lockCanvas(null);
	}
	
	public void unlockCanvas(Canvas canvas){
        mHolder.unlockCanvasAndPost(canvas);
	}

    /**
     * drawColor is not clipped here, so the black border of mBitmap is whitened too; mCanvas and
     * mMaskCanvas exist only after initPuzzle has run.
     */
    public void clearPaint(){
        mCanvas.drawColor(Color.WHITE);
        mMaskCanvas.drawColor(Color.WHITE);
        updateView();
    }

	@Override
	public void onDraw(Canvas canvas) {
		MyDbgLog(TAG, "onDraw");
	}

	/**
	 * Recycled bitmaps cannot be drawn again, so the view should not be repainted afterwards;
	 * nulling the fields makes the null checks elsewhere treat the bitmaps as absent.
	 */
	public void freeResource(){
		mParent = null;

		if (mBitmap != null){
			mBitmap.recycle();
			mBitmap = null;
		}

		if (mTearBitmap != null){
			mTearBitmap.recycle();
			mTearBitmap = null;
		}

		if (mMaskBitmap != null){
			mMaskBitmap.recycle();
			mMaskBitmap = null;
		}
	}
	
}
