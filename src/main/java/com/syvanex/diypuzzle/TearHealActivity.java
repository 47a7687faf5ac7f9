/*
 * Lets the player cut a picture apart by drawing strokes across it, then drag the resulting pieces
 * back together. Touches on the TearView go through onTouch to onTearViewTouch, which acts
 * according to mStatus. While tearing, each stroke is saved in mSplitPaths and painted into the
 * view's tear bitmap and mask. The scissor button or the Tear menu item calls tearImage, which
 * hands the stroked picture and mask to JigsawPuzzleManager, shuffles the pieces and switches to
 * healing. While healing, a touch picks a piece, drags it and glues or locks it; a finished
 * built-in level unlocks the next one and starts a thread that reveals the original picture.
 */
package com.syvanex.diypuzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.admob.android.ads.AdView;
import com.syvanex.admob.AdmobAdsListener;
import com.syvanex.levelpicker.LevelPickerActivity;
import com.syvanex.puzzle.setting.LevelManager;
import com.syvanex.tearheal.BunchPieces;
import com.syvanex.tearheal.Gallery;
import com.syvanex.tearheal.JigsawPuzzleManager;
import com.syvanex.tearheal.kitty.R;
import com.flurry.android.FlurryAgent;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.util.ArrayList;
import java.util.Random;

/*
 * Tear an image into pieces with the finger, then drag the pieces back together.
 */
public class TearHealActivity extends Activity implements View.OnTouchListener, View.OnClickListener, MobclixAdViewListener {
	
	/**
	 * Minimum movement in pixels on either axis before a move event extends the stroke: a move
	 * from (100,100) to (103,102) is ignored, while a move to (104,100) adds a segment.
	 */
	private static final float TOUCH_TOLERANCE = 4;

	/**
	 * Stroke currently being drawn, in view coordinates; it is reset on finger down and again
	 * after finger up.
	 */
	private Path mSplitPath = new Path();
	/**
	 * Finished strokes in view coordinates, replayed by prepareRawTearImage when the picture is
	 * torn; releaseResoruce clears them when a new picture starts.
	 */
	private ArrayList<Path> mSplitPaths = new ArrayList<Path>();
	/**
	 * Last accepted stroke point, used as the control point of the next quadratic segment.
	 */
	private float mX,  mY;
    /**
     * Paints the stroke into the TearView mask that JigsawPuzzleManager receives together with the
     * picture.
     */
    private Paint mMaskPaint;
    /**
     * A 3 px white line drawn over the wider, blurred edge stroke, so each cut shows as a light
     * gap with dark soft borders.
     */
    private Paint mTearCutPaint;
    /**
     * A 6 px black stroke softened by a blur mask filter; it is always drawn before the cut paint
     * so the white line lies on top.
     */
    private Paint mTearEdgePaint;

    private String mPhotoName;
    /**
     * A built-in picture chosen by drawable id; it stands until the player changes picture.
     */
    private int mImageId;

	String mSettingFile = "gridpuzzle_setting.xml";
	String mScoreFile = "diypuzzle_score.xml";
    /**
     * Only ever compared for equality with mStatus; the numeric values carry no other meaning.
     */
    private static final int STATUS_TEARING = 0x0100;
    private static final int STATUS_HEALING = 0x0101;
    /**
     * Switched to healing after a successful tear, and back to tearing by the New menu item and by
     * startPuzzle.
     */
    private int mStatus = STATUS_TEARING;
    
    /**
     * True when the picture comes from a level's drawable resource, false for a gallery photo;
     * this also decides the menu entries, level unlocking and what swizzle does.
     */
    private boolean mIsBuiltInImage;
    /**
     * Level numbers are 1-based, matching getNextRandomLevel and the wrap in swizzlePuzzle.
     */
    private int mLevelIndex;
	LevelManager 	mLevelManager;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    int REQUEST_CHOOSE_LEVEL = 1001;
    int REQUEST_CHOOSE_PHOTO = 1002;
    
    /**
     * Photo names that swizzle picks from at random; a null list is reported as no SD card.
     */
    private ArrayList<String> mPhotoNameList;
    private Button mScissorBg;
    private ImageButton mScissorButton;
    private TearView mTearView;
    /**
     * Cached cropped picture shared by the peek dialog and the cheer animation through
     * getSrcImage; startPuzzle recycles it and loads a new one.
     */
    private Bitmap   mPuzzleRawPicture;
    private JigsawPuzzleManager mPuzzleManager = new JigsawPuzzleManager();
    private Random mRandom = new Random();
    /**
     * A stroke's start or end point that lies within this many pixels inside the image edge is
     * moved just outside it, so the cut runs through the border.
     */
    float ADJUST_THREASHOLD = 20;
	/**
	 * Becomes true after a successful tear; it switches the options menu and decides whether
	 * onDestroy removes the pending ad callback.
	 */
	private boolean mIsTeared = false;
	private int mTotalPieceCnt = 0;
	/**
	 * Fills the image region, while mBorderColor fills the rest of the view in drawBackground.
	 */
	private int mBackgroundColor = Color.argb(0xff, 255, 255, 255);
	/**
	 * Bounds passed to offsetTo, in image-local coordinates; it is filled from the image region on
	 * the first drag that finds it empty.
	 */
	Rect    insideRect = new Rect();
	private int mBorderColor = Color.argb(0xff, 0, 64, 128);
	private int testCaseId = 1;
	private int testCaseNum = 7;
	/**
	 * View position of the last accepted drag point; each drag passes the finger's distance from
	 * this point to offsetTo.
	 */
	private int mOrigFocusedX;
    private int mOrigFocusedY;
    /**
     * Index of the dragged piece in the z-order list, or -1 when the finger went down on no piece;
     * move and up events do nothing while it is -1.
     */
    private int mFocusedPieceIndex = -1;
	private BunchPieces mFocusedPiece = null;
	/**
	 * Runs mRunnable, which shows the AdMob view, after the delay set in showAdmobAds.
	 */
	private Handler		mHandler;
	private Runnable	mRunnable;
	/**
	 * Non-null while the cheer animation runs, so a second completion check starts no new thread;
	 * the thread clears it when it ends.
	 */
	private Thread      mAnimationCheerThread;
	/**
	 * Lower layers drawn once per drag start, so each move only copies this bitmap and redraws the
	 * front piece over it.
	 */
	private Bitmap		mUnderlyingBitmap;
	private boolean 	isProVersion = false;
	private int 		mMsToWait = 20000;

	private boolean mStopMyAds = false;
	/**
	 * Star rating equal to (pieces + 5) / 10; for example 25 pieces give 3.0 stars.
	 */
	private float 		mDifficultyLevel;
	private AdView 		mAdmobAdsView;
	private AdmobAdsListener	mAdmobListener;

	private MobclixMMABannerXLAdView mMobclixAdsView;
	/**
	 * Peeks left in this activity; peekPuzzle decrements it and the dialog title counts against
	 * mMaxPeekTimes.
	 */
	private int mPeekTimesLeft = 3;
	private int mMaxPeekTimes = 3;

	
	/**
	 * Loads the picture only when it is missing or recycled; w and h are used only for that load,
	 * so a cached bitmap is returned at whatever size it was loaded.
	 */
	public Bitmap getSrcImage(int w, int h) {
		if (mPuzzleRawPicture == null || mPuzzleRawPicture.isRecycled()) {
			mPuzzleRawPicture = loadPuzzleRawPicture(w,h);
		}
		
		return mPuzzleRawPicture;
	}

	/**
	 * Center-crops the source to the w:h aspect ratio and scales it to w by h. A landscape source
	 * is handled as if it were portrait by swapping its sides; the crop rectangle is computed in
	 * that frame, swapped back, and the result is rotated 90 degrees.
	 */
	public Bitmap cropImage(Bitmap srcImage, int w, int h) {
		Rect srcRect = new Rect();
		int w1 = srcImage.getWidth();
		int h1 = srcImage.getHeight();

		MyDbgLog(TAG, "dst image: wxh " + w + ", " + h);
		MyDbgLog(TAG, "external src image: wxh " + w1 + ", " + h1);
		boolean isLandscape = false;
		if (w1 > h1) { 
			MyDbgLog(TAG, "landscape image");
			isLandscape = true;
			int hh = h1;
			h1 = w1;
			w1 = hh;
		}
		// Compares aspect ratios without division. For a 300x400 target and a 600x1000 source,
		// 300000 > 240000, so the height is cropped: h2 = 800, rows 100 to 900, scale 0.5, giving
		// 300x400.
		if (w*h1 > w1*h) {
			int h2 = w1*h/w;
			srcRect.left = 0;
			srcRect.right = w1;
			srcRect.top = (h1 - h2)/2;
			srcRect.bottom = srcRect.top + h2;
		} else {
			// Wider source than target: for a 300x400 target and a 600x600 source, w2 = 450,
			// columns 75 to 525, scale 300/450, giving 300x400.
			int w2 = h1*w/h;
			srcRect.left = (w1 - w2)/2;
			srcRect.right = srcRect.left + w2;
			srcRect.top = 0;
			srcRect.bottom = h1; 
		}
		
		Rect dst = new Rect(0, 0, w, h);

		//scale to dst
		Matrix matrix = new Matrix();
		float scale = w*1.0f/(srcRect.right - srcRect.left);
		matrix.postScale(scale, scale);
		// For a 1000x600 source the portrait-frame rectangle (0,100)-(600,900) becomes columns 100
		// to 900 and rows 0 to 600 of the real image; scaling by 0.5 and rotating 90 degrees turns
		// that 800x600 crop into 300x400.
		if (isLandscape) {
			Rect tmpRect = new Rect(srcRect);
			//flip src rect
			srcRect.left = tmpRect.top;
			srcRect.right = tmpRect.bottom;
			srcRect.top   = tmpRect.left;
			srcRect.bottom = tmpRect.right;
			matrix.postRotate(90);
		}
		Bitmap tmpBitmap = Bitmap.createBitmap(srcImage, srcRect.left, srcRect.top, srcRect.width(), srcRect.height(), matrix, true);
		// Drawing onto a fresh ARGB_8888 bitmap gives an exact w by h result that is mutable,
		// which prepareRawTearImage needs to wrap it in a Canvas.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(tmpBitmap, 0, 0, null);

		return bitmap;
	}

	private void testMaskImage() {
	}
	
	private void test(Canvas canvas) {
		if (testCaseId > testCaseNum) {
			testCaseId = 1;
		}
		switch (testCaseId) {
		case 1:
			test1(canvas);
			break;
		case 2:
			test2(canvas);
			break;
		case 3:
			test3(canvas);
			break;
		case 4:
			test4(canvas);
			break;
		case 5:
			test5(canvas);
			break;
		case 6:
			test6(canvas);
			break;			
		case 7:
			test7(canvas);
			break;						
		default:
			break;
		}
		
		testCaseId++;
	}
	
	private void test3(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		
		Path path = new Path();
		path.moveTo(0, 0);
		path.lineTo(canvas.getWidth(), canvas.getHeight());
		canvas.drawPath(path, paint);
		path.reset();
		path.moveTo(0, canvas.getHeight());
		path.lineTo(canvas.getWidth(), 0);
		canvas.drawPath(path, paint);
	}

	private void test2(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		
		Path path = new Path();
		path.moveTo(0, canvas.getHeight());
		path.lineTo(canvas.getWidth() - 1, 0);
		canvas.drawPath(path, paint);
	}
	
	private void test4(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		
		Path path = new Path();
		path.moveTo(1, canvas.getHeight()/2);
		path.lineTo(canvas.getWidth(), canvas.getHeight()/2);
		canvas.drawPath(path, paint);
	}	
	
	private void test1(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		Path path = new Path();
		path.moveTo(canvas.getWidth()/2, 0);
		path.lineTo(canvas.getWidth()/2, canvas.getHeight());
		canvas.drawPath(path, paint);
	}

	private void test5(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		
		Path path = new Path();
		int gap = 30;
		int y0 = 0;
		int x0 = 0;
		for (x0 = 0; x0 < canvas.getWidth(); x0 += gap) {
			path.reset();
			path.moveTo(x0, 0);
			path.lineTo(x0, canvas.getHeight());
			canvas.drawPath(path, paint);
		}
		for (y0 = 0; y0 < canvas.getHeight(); y0 += gap) {
			path.reset();
			path.moveTo(0, y0);
			path.lineTo(canvas.getWidth(), y0);
			canvas.drawPath(path, paint);
		}
		
	}	
	private void test6(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		
		Path path = new Path();
		int gap = 30;
		int y0 = 0;
		int x0 = 0;
		int x1 = 0;
		for (x0 = 0; x0 < canvas.getWidth(); x0 += gap) {
			path.reset();
			path.moveTo(x0, y0);
			path.lineTo(x1, x0);
			canvas.drawPath(path, paint);
		}
	}
	
	private void test7(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		
		Path path = new Path();
		int gap = 30;
		int y0 = 0;
		int x0 = 0;
		for (x0 = 0; x0 < canvas.getWidth(); x0 += gap) {
			path.reset();
			path.moveTo(x0, y0);
			path.lineTo(canvas.getWidth(), x0);
			canvas.drawPath(path, paint);
		}
	}

	/**
	 * Touch coordinates arrive in view space; the healing branch subtracts the image origin before
	 * hit testing because pieces are laid out in image-local space.
	 */
	private boolean onTearViewTouch(MotionEvent ev) {
		float x = ev.getX(); 
		float y = ev.getY();

		MyDbgLog(TAG, "touch " + x + " " + y);
		if (mStatus == STATUS_TEARING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				splitTouchStart(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				splitTouchMove(x, y);
				break;
			case MotionEvent.ACTION_UP:
				splitTouchUp(x, y);
				break;
			default:
				break;
			}
		} else if (mStatus == STATUS_HEALING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				//findout the piece to focus, rearrange layer
				mFocusedPieceIndex = mPuzzleManager.getFocusPiece((int)x - mTearView.mOrigX, (int)y - mTearView.mOrigY);
				if (mFocusedPieceIndex != -1) {
					mOrigFocusedX = (int) x;
			    	mOrigFocusedY = (int) y;
					//grab focus move to top
					mPuzzleManager.bringToFront(mFocusedPieceIndex);
					mFocusedPieceIndex = mPuzzleManager.mZOrderList.size() - 1;
					mFocusedPiece = mPuzzleManager.mZOrderList.get(mFocusedPieceIndex);
					// The layer snapshot is rebuilt after the reordering, and every move event
					// then reuses it.
					generateDrawingOfUnderlyingPiece();
				} else {
					Log.w(TAG, "no focus");
				}
				break;
			case MotionEvent.ACTION_UP:
				//drop
				if (mFocusedPieceIndex != -1) {
					// The piece is moved to the exact release point before the manager tries to
					// glue it to its neighbours.
					dragFocusedPiece((int)x, (int)y);
					BunchPieces p = mPuzzleManager.glueBunch(mFocusedPiece);
					// p is the bunch to lock: the merged bunch when glueing joined something,
					// which vibrates, or the dropped piece itself otherwise.
					if (p == null) p = mFocusedPiece; else notifyGlued() ;
					lockBunch(p);
					reDraw();
				}
				
				// Checked on every finger up, even when no piece was dragged.
				if (isAllSet()) {
					startAnmationToCheerThread();
				}				
				break; 
			case MotionEvent.ACTION_MOVE:
				if (mFocusedPieceIndex != -1) {
					dragFocusedPiece((int)x, (int)y);
				}
				break;
			}
		}
		return true;
	}

	/**
	 * Apart from answering, this unlocks and stores the next level whenever a built-in puzzle is
	 * complete, so it writes again each time it is called on a finished puzzle.
	 */
	private boolean isAllSet() {
		boolean isComplete = mPuzzleManager.isAllSet();
		if (isComplete) {			
			if (mIsBuiltInImage) {
				mLevelManager.unlockLevel(mLevelIndex +1);
				mLevelManager.storeLevelStatus();
			}
		}
	    
		return  isComplete;
	}

	private boolean neglectPoint(float x, float y) {
		boolean neglect = true;
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx > TOUCH_TOLERANCE || dy > TOUCH_TOLERANCE) {
        	neglect = false;
            mX = x;
            mY = y;
        }	
        
        return neglect;
	}
	
    /**
     * With mOrigX = 40, x = 55 is 15 px inside the left edge and becomes 38; with the right edge
     * at 340, x = 330 becomes 342. Points on or outside an edge are left unchanged.
     */
    private float adjustX(float x) {
        if (x > mTearView.mOrigX && x - mTearView.mOrigX < ADJUST_THREASHOLD) {
	    	x = mTearView.mOrigX - 2;

        }
        
        if (x < mTearView.mImageRegion.right && mTearView.mImageRegion.right - x < ADJUST_THREASHOLD) {
	    	x = mTearView.mImageRegion.right + 2;
        }
    	return x;
    }

    /**
     * The same snapping as adjustX, against the top edge at mOrigY and the bottom of the image
     * region.
     */
    private float adjustY(float y) {
    	if (y > mTearView.mOrigY && y - mTearView.mOrigY < ADJUST_THREASHOLD) {
	    	y = mTearView.mOrigY - 2;
        }
    	
    	if (y < mTearView.mImageRegion.bottom && mTearView.mImageRegion.bottom - y < ADJUST_THREASHOLD) {
	    	y = mTearView.mImageRegion.bottom + 2;
        }
    	return y;
    }
	
    /**
     * Only the stroke's first and last points are snapped, so a stroke that starts near the border
     * begins outside the picture.
     */
    public void splitTouchStart(float x, float y) {
        mSplitPath.reset();
    	x = adjustX(x);
    	y = adjustY(y);
        mSplitPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    /**
     * Each accepted point ends a quadratic segment at the midpoint between it and the previous
     * point, using the previous point as the control, which smooths the stroke. The screen is
     * repainted even when the point is ignored.
     */
    public void splitTouchMove(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mSplitPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY = y;
        }
        drawTearingProgress();
    }

	/**
	 * The end point is snapped and joined with a straight line. A copy is stored because
	 * mSplitPath is reset at the end, and ripImage burns the stroke into the persistent tear
	 * bitmap and mask.
	 */
	public void splitTouchUp(float x, float y) {

    	x = adjustX(x);
    	y = adjustY(y);
		mSplitPath.lineTo(x, y);
		drawTearingProgress();	
		
		Path path = new Path(mSplitPath);
		mSplitPaths.add(path);
		ripImage(mSplitPath);
		
		mSplitPath.reset();
	}			
	
	/**
	 * Composes one frame from the screen bitmap, the tear image at the image origin, and the live
	 * stroke clipped to the image region; the canvas is locked and posted within this call.
	 */
	private void drawTearingProgress() {
		SurfaceHolder holder = mTearView.mHolder;
		Bitmap tearScreen = mTearView.getScreen();
		Canvas canvas = holder.lockCanvas(null);
		canvas.drawBitmap(tearScreen, 0, 0, null);

		canvas.drawBitmap(mTearView.getTearImage(), mTearView.mOrigX, mTearView.mOrigY, null);
		canvas.clipRect(mTearView.mImageRegion);
		
        canvas.drawPath(mSplitPath, mTearEdgePaint);
        canvas.drawPath(mSplitPath, mTearCutPaint);
        holder.unlockCanvasAndPost(canvas);
	}
	
	/**
	 * Strokes are in view coordinates, so both canvases are shifted by minus the image origin;
	 * save and restore keep the shift from piling up across calls.
	 */
	private void ripImage(Path path) {
		Canvas tearCanvas = mTearView.mTearBitmapCanvas;
		tearCanvas.save();
		tearCanvas.translate(-mTearView.mOrigX, -mTearView.mOrigY);	
		tearCanvas.drawPath(path, mTearEdgePaint);
        tearCanvas.drawPath(path, mTearCutPaint);
        tearCanvas.restore();
        
		Canvas maskCanvas = mTearView.mMaskCanvas;
		maskCanvas.save();
		maskCanvas.translate(-mTearView.mOrigX, -mTearView.mOrigY);		
		maskCanvas.drawPath(path, mMaskPaint);
		maskCanvas.restore();
	}
	
    /**
     * Called in onCreate and again at the end of prepareRawTearImage, which changes these paints
     * while it draws.
     */
    private void initPaints() {
        mMaskPaint = new Paint();
        mMaskPaint.setAntiAlias(true);
        mMaskPaint.setColor(Color.BLACK);
        mMaskPaint.setStyle(Paint.Style.STROKE);
        mMaskPaint.setStrokeJoin(Paint.Join.ROUND);
        mMaskPaint.setStrokeCap(Paint.Cap.ROUND);
        mMaskPaint.setStrokeWidth(0.4f);
        
        mTearCutPaint = new Paint();
        mTearCutPaint.setAntiAlias(true);
        mTearCutPaint.setColor(0xffffffff);
        mTearCutPaint.setStyle(Paint.Style.STROKE);
        mTearCutPaint.setStrokeJoin(Paint.Join.ROUND);
        mTearCutPaint.setStrokeCap(Paint.Cap.ROUND);
        mTearCutPaint.setStrokeWidth(3);
        
        mTearEdgePaint = new Paint();
        mTearEdgePaint.setAntiAlias(true);
        mTearEdgePaint.setColor(0xff000000);
        mTearEdgePaint.setStyle(Paint.Style.STROKE);
        mTearEdgePaint.setStrokeJoin(Paint.Join.ROUND);
        mTearEdgePaint.setStrokeCap(Paint.Cap.ROUND);
        mTearEdgePaint.setStrokeWidth(6);
       
        float w = 4;
        MaskFilter mBlur = new BlurMaskFilter(w, BlurMaskFilter.Blur.NORMAL);
        mTearEdgePaint.setMaskFilter(mBlur);
    }
 
	/**
	 * Vibrates only when the manager reports that it locked the bunch.
	 */
	private void lockBunch(BunchPieces bunch) {
		if (mPuzzleManager.lockBunch(bunch)) {		
			notifyGlued();
		}
	}
	
	/**
	 * Runs on its own thread: each 30 ms step redraws the view image and then shows the original
	 * picture over the top h rows, adding 12 rows per step. A 400 px high image takes 34 steps,
	 * about one second.
	 */
	class AnimationCheer implements Runnable {
		private int sleepMs = 30;
		@Override
		public void run() {
			Bitmap coverBmp = getSrcImage(mTearView.mImageWidth, mTearView.mImageHeight);
			int h = 0;
			int w = mTearView.mImageWidth;
			while (h < mTearView.mImageHeight) {
				h += 12;
				// The clamp makes the last step reveal exactly the full height instead of
				// overshooting it.
				h = Math.min(mTearView.mImageHeight, h);
				try {
					Thread.sleep(sleepMs);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Canvas tearViewCanvas = mTearView.lockCanvas();
				tearViewCanvas.drawBitmap(mTearView.getImage(), 0, 0, null);
				tearViewCanvas.save();
				tearViewCanvas.clipRect(mTearView.mOrigX, mTearView.mOrigY, mTearView.mOrigX + w, mTearView.mOrigY + h);
				tearViewCanvas.drawBitmap(coverBmp, mTearView.mOrigX, mTearView.mOrigY, null);
				tearViewCanvas.restore();
				mTearView.unlockCanvas(tearViewCanvas);
			}
			// Cleared when the reveal ends, so a later completion check may start the animation
			// again.
			mAnimationCheerThread= null;
		}	
	}
	
    /**
     * The layout must be set before the views are looked up. The intent extras default to a
     * built-in picture at level 1, and the level manager is loaded before its level count is used.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	MyDbgLog(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

        
        setContentView(R.layout.diy_puzzle);
        
		mTearView = (TearView)findViewById(R.id.tearview);
		mTearView.setOnTouchListener(this);
		
		mScissorButton    = (ImageButton) findViewById(R.id.scissor);
		mScissorBg = (Button)findViewById(R.id.scissor_bg);
		mScissorButton.setOnClickListener(this);
		mScissorBg.setOnClickListener(this);
		

    	mAdmobAdsView = (AdView)findViewById(R.id.ad);
    	mAdmobListener = new AdmobAdsListener();
    	mAdmobAdsView.setAdListener(mAdmobListener);
		mAdmobAdsView.setOnClickListener(this);
		mAdmobAdsView.setVisibility(View.INVISIBLE);   
		
		Button peek = (Button) findViewById(R.id.grid_puzzle_peek);
		peek.setOnClickListener(this);
		Button reshuffle = (Button)findViewById(R.id.grid_puzzle_reshuffle);
		reshuffle.setOnClickListener(this);
		Button swizzle = (Button)findViewById(R.id.grid_puzzle_swizzle);
		swizzle.setOnClickListener(this);
		showShufflePeek(false);
		
		//get level index from intent.
		Intent intent =  getIntent();
		mIsBuiltInImage = intent.getBooleanExtra("build_in", true);
		mLevelIndex   = intent.getIntExtra("level_index", 1);
		mPhotoName  = intent.getStringExtra("photo_name");
		mImageId = intent.getIntExtra("image_id", 0);
		
		initPaints();		
		
		mHandler = new Handler();

		// Posted by showAdmobAds after a tear; the AdMob view stays invisible until then.
		mRunnable = new Runnable() {
		    @Override
		    public void run() {
			    MyDbgLog(TAG, Thread.currentThread().getName() + " show ads");
			    mAdmobAdsView.setVisibility(View.VISIBLE);
		    }
		};
		//start action
		mLevelManager = new LevelManager(this, mSettingFile, mScoreFile);
		mLevelManager.loadLevelStatus();
		
		if (mLevelIndex < 1) {
			mLevelIndex = mLevelManager.getLastUnLockedLevel();
		}
		// Whatever index the intent or the last unlocked level supplied, the starting level is
		// replaced here by a random one.
		mLevelIndex = getNextRandomLevel();
		mPhotoNameList = Gallery.getPhotoNames();
		Toast.makeText(this, "Use your finger to tear image to pieces", Toast.LENGTH_SHORT).show();		
    }

    /**
     * nextInt(n) + 1 yields 1..n, for example 1..10 for ten levels; Random.nextInt throws when the
     * count is zero.
     */
    private int getNextRandomLevel() {
		return mRandom.nextInt(mLevelManager.getLevelCount()) + 1;
	}

	/**
	 * The menu is rebuilt each time it opens: before tearing it holds Tear, plus Gallery for
	 * photos; after tearing it holds New, Reshuffle, and Levels or Gallery.
	 */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	super.onPrepareOptionsMenu(menu);
    	if (!mIsTeared) {
        	menu.clear();
    		MenuItem item;
    		item = menu.add(Menu.NONE, CMD_TEAR, Menu.NONE, "Tear");
    		item.setIcon(R.drawable.scissor);
     		if (!mIsBuiltInImage) {
	    		item = menu.add(Menu.NONE, CMD_CHOOSE_PHOTO, Menu.NONE, "Gallery");
	    	}
    	} else {
    		menu.clear();
    		menu.add(Menu.NONE, CMD_NEW, Menu.NONE, "New");
    		menu.add(Menu.NONE, CMD_SHUFFLE, Menu.NONE, "Reshuffle");
    		MenuItem item;
    		if (mIsBuiltInImage) {
    			item = menu.add(Menu.NONE, CMD_CHOOSE_LEVEL, Menu.NONE, "Levels");
        		item.setIcon(R.drawable.scissor);
    		} else {
	    		item = menu.add(Menu.NONE, CMD_CHOOSE_PHOTO, Menu.NONE, "Gallery");
	    		item.setIcon(R.drawable.scissor);
	    	}
    	}
    	return true;
    }
    
    /**
     * Menu item ids, matched in onOptionsItemSelected.
     */
    private final int CMD_TEAR       = 16;
    private final int CMD_NEW        = 32;
    private final int CMD_SHUFFLE    = 48;
    private final int CMD_CHOOSE_LEVEL  = 64;
    private final int CMD_CHOOSE_PHOTO  = 80;
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case CMD_NEW:
    		newGame();
    		mStatus = STATUS_TEARING;
    		break;
    	case CMD_TEAR:
    		// The same sequence as the scissor button in onClick: tear, hide the scissor, shuffle,
    		// switch to healing, redraw.
    		if (tearImage()) {
		    	mScissorButton.setVisibility(View.INVISIBLE);
		    	mScissorBg.setVisibility(View.INVISIBLE);
    			mPuzzleManager.shufflePieces();
    			mStatus = STATUS_HEALING;
    			drawAllSplittedPieces();
    		}
    		break;
    	case CMD_SHUFFLE:
    		reshufflePuzzle();
    		break;
    	case CMD_CHOOSE_LEVEL:
    		chooseLevel();   
    		break;
    	case CMD_CHOOSE_PHOTO:
    		choosePhoto();   
    		break;    		
    	default:
    		break;
    	}
    	return super.onOptionsItemSelected(item);
    }

	private void chooseLevel() {
		Intent intent = new Intent();
		intent.setClass(this, LevelPickerActivity.class);
		intent.putExtra("setting_file", mSettingFile);
		intent.putExtra("score_file", mScoreFile);
		startActivityForResult(intent, REQUEST_CHOOSE_LEVEL);

	}
	
	private void choosePhoto() {
		Gallery.startGallery(this, REQUEST_CHOOSE_PHOTO);
	}
	
	/**
	 * A picked level index or a resolved photo path restarts the puzzle through startPuzzle; a
	 * cancelled result leaves the current puzzle as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CHOOSE_LEVEL) {
			MyDbgLog(TAG, "return from levelpicker");
			if (resultCode == Activity.RESULT_OK) {
				int level = data.getIntExtra("level_index", 1);
				MyDbgLog(TAG, "pick level: " + level);
				mLevelIndex = level;
				startPuzzle();
			}
		} else if (requestCode == REQUEST_CHOOSE_PHOTO) {
			if (resultCode == Activity.RESULT_OK) {
				mPhotoName = Gallery.getImagePath(this, data);
				startPuzzle();
			}
		}
	}
    
	private void newGame() {
		finish();
	}

	/**
	 * Reshuffling is refused until the picture has been torn.
	 */
	private void reshufflePuzzle() {
		if (mStatus == STATUS_TEARING) {
			Toast.makeText(this, "Tear puzzle first.", Toast.LENGTH_SHORT).show();
		} else {
			mPuzzleManager.shufflePieces();
			drawAllSplittedPieces();
			mStatus = STATUS_HEALING;
		}
	}
	/*
	 * generate painted tear mask image
	 */
	private Bitmap prepareRawTearImage() {
		
		mMaskPaint.setColor(Color.argb(200, 0, 0, 0));
		mTearEdgePaint.setStrokeWidth(4);
     
        float w = 4;
        MaskFilter mBlur = new BlurMaskFilter(w, BlurMaskFilter.Blur.NORMAL);
        mTearEdgePaint.setMaskFilter(mBlur);
		
        // These paint changes hold for this picture's cut lines only; initPaints restores the
        // paints below, so the strokes on a later picture still mark the mask.
        mMaskPaint.setColor(Color.argb(0xff, 0xff, 0xff, 0xff));
		mMaskPaint.setStrokeWidth(0.5f);
		
		// Builds the picture handed to the puzzle manager by drawing every stored stroke on a
		// freshly loaded copy. Using a fresh copy keeps the strokes off mPuzzleRawPicture, which
		// peek and the cheer animation show.
		Bitmap tearImage = loadPuzzleRawPicture(mTearView.mImageWidth, mTearView.mImageHeight);
		Canvas canvas = new Canvas(tearImage);

		// Moves the canvas by minus the image origin because the strokes were recorded in view
		// coordinates.
		canvas.translate(-(mTearView.mOrigX), -(mTearView.mOrigY));
		for (int i = 0; i < mSplitPaths.size(); i++) {
			Path path = mSplitPaths.get(i);
			canvas.drawPath(path, mTearEdgePaint);
			canvas.drawPath(path, mMaskPaint);					
		}
		initPaints();
		
		return tearImage;
	}
	
	/**
	 * With no strokes it shows a hint and returns false. Otherwise it builds the puzzle, draws it,
	 * reports the piece count, schedules the ad and shows the peek and reshuffle buttons; the
	 * caller shuffles and switches status.
	 */
	private boolean tearImage() {
		MyDbgLog(TAG, "teatImage");
		boolean immStatus = false;
		if (mSplitPaths.size() == 0) {
			Toast.makeText(this, "Use your finger to tear image to pieces", Toast.LENGTH_SHORT).show();
		} else {
			ProgressDialog dialog = ProgressDialog.show(this, "", "Tearing. Please wait...", true);
		    dialog.show(); 
		    
			Bitmap bmp = prepareRawTearImage();
		    mPuzzleManager.createPuzzle(bmp, mTearView.getMask());
			
			drawAllSplittedPieces();
			mIsTeared = true;
			dialog.dismiss();
			reportPieceNumber(mTotalPieceCnt);
			showAdmobAds();
			showShufflePeek(true);
			immStatus = true;
		}
		
		return immStatus;
	}
	/**
	 * The ad appears 600 ms after the call, through mRunnable on the main handler.
	 */
	private void showAdmobAds() {
		mHandler.postDelayed(mRunnable, 600);
	}
	private void reportPieceNumber() {
		mTotalPieceCnt = mPuzzleManager.getPuzzlePiecesNumber();
		String info = "Total " + mTotalPieceCnt + " pieces!";
		Toast.makeText(this, info, Toast.LENGTH_LONG).show();
	}

	/**
	 * The count is read from the manager. The labels use thresholds of 20, 40 and 60 pieces: 20
	 * pieces read Easy, 21 read Medium, and 61 read Extreme Hard.
	 */
	private void reportPieceNumber(int number) {
		mTotalPieceCnt = mPuzzleManager.getPuzzlePiecesNumber();
		mDifficultyLevel = (mTotalPieceCnt + 5)/10f;
		
		//build dialog
		LayoutInflater factory = LayoutInflater.from(this);
		final View pieceInfoView = factory.inflate(R.layout.piece_info, null);
		TextView pieceNumberView = (TextView) pieceInfoView.findViewById(R.id.piece_number);
		TextView difficultyTextView = (TextView) pieceInfoView.findViewById(R.id.diff_text);
		
		RatingBar difficultBar = (RatingBar) pieceInfoView.findViewById(R.id.difficulty);
		difficultBar.setRating(mDifficultyLevel);
		pieceNumberView.setText(mTotalPieceCnt + " Pieces!");

		String diffText = "Difficulty: Easy";
		if (mTotalPieceCnt <= 20) {
			diffText = "Difficulty: Easy";
		} else if (mTotalPieceCnt <= 40) {
			diffText = "Difficulty: Medium";
		} else if (mTotalPieceCnt <= 60) {
			diffText = "Difficulty: Hard";
		} else {
			diffText = "Difficulty: Extreme Hard";
		}
		
		difficultyTextView.setText(diffText);
		
		AlertDialog.Builder builder;
		AlertDialog alertDialog;

		builder = new AlertDialog.Builder(this);
		builder.setView(pieceInfoView);
		builder.setPositiveButton("OK", null);
		builder.setCancelable(false);
		alertDialog = builder.create();
		alertDialog.show();
	}
	

	public void translatePiecesToScreenCoord(int offsetX, int offsetY) {
	}

	private int darker(int c) {
		float[] hsv = new float[3];
		
		Color.colorToHSV(c, hsv);
		hsv[2] = 0.1f;		
		return Color.HSVToColor(hsv);
	}

	private int brighter(int c) {
		float[] hsv = new float[3];
		
		Color.colorToHSV(c, hsv);
		hsv[2] = 1.0f;		
		return Color.HSVToColor(hsv);		
	}
	
	/**
	 * Composes the background and all pieces in the view's own bitmap, then copies that bitmap to
	 * the surface; nothing is drawn while the manager has no pieces.
	 */
	private void drawAllSplittedPieces() {
		if (mPuzzleManager.getPuzzlePiecesNumber() != 0) {
			Bitmap bmp = mTearView.getImage();
			Canvas bmpCanvas = new Canvas(bmp);
			drawBackground(bmpCanvas);
			bmpCanvas.save();
			bmpCanvas.translate(mTearView.mOrigX, mTearView.mOrigY);
			mPuzzleManager.draw(bmpCanvas);                                 
			bmpCanvas.restore();
			
			Canvas canvas = mTearView.lockCanvas();
			canvas.drawBitmap(bmp, 0, 0, null);
			mTearView.unlockCanvas(canvas);
		}		
	}
	 
	/**
	 * The same composition as drawAllSplittedPieces but gated on the view bitmap; the translation
	 * is not restored because the canvas is thrown away.
	 */
	private void reDraw() {
		Bitmap bmp = mTearView.getImage();
		if (bmp != null) {
			Canvas bmpCanvas = new Canvas(bmp);
			drawBackground(bmpCanvas);
			bmpCanvas.translate(mTearView.mOrigX, mTearView.mOrigY);
			mPuzzleManager.draw(bmpCanvas);
			
			Canvas canvas = mTearView.lockCanvas();
			canvas.drawBitmap(bmp, 0, 0, null);
			mTearView.unlockCanvas(canvas);
		}
	}
	
	/**
	 * The snapshot bitmap is allocated once at the size of the view image and redrawn on each
	 * pick.
	 */
	private void generateDrawingOfUnderlyingPiece() {
		if (mUnderlyingBitmap == null) {
			Bitmap ref = mTearView.getImage();
			mUnderlyingBitmap = Bitmap.createBitmap(ref.getWidth(), ref.getHeight(), Bitmap.Config.ARGB_8888);
		}
		
		Canvas canvas = new Canvas(mUnderlyingBitmap);
		drawBackground(canvas);
		canvas.save();
		canvas.translate(mTearView.mOrigX, mTearView.mOrigY);
		mPuzzleManager.drawUnderlying(canvas);
		canvas.restore();
	}
	
	/**
	 * Restores the cached lower layers, moves the piece and redraws only the front puzzle. With
	 * the anchor at (100,100) and the finger at (110,105), offsetTo gets (10,5); only an accepted
	 * move updates the anchor, so a refused move is measured again from the old point.
	 */
	private void dragFocusedPiece(int x, int y) {
		Canvas dstCanvas = new Canvas(mTearView.getImage());
		dstCanvas.drawBitmap(mUnderlyingBitmap, 0,0, null);

		if (insideRect.isEmpty()) {
			insideRect.set(mTearView.mImageRegion);
			//convert to local coordinate
			insideRect.offset(-mTearView.mOrigX, -mTearView.mOrigY);
		} 	
		if (mFocusedPiece.offsetTo(x - mOrigFocusedX, y - mOrigFocusedY, insideRect)) {
			mOrigFocusedX = x;
        	mOrigFocusedY = y;
		} else {
			MyDbgLog(TAG, "drag not move");
		}
		dstCanvas.save();
		dstCanvas.translate(mTearView.mOrigX, mTearView.mOrigY);
		mPuzzleManager.drawFrontPuzzle(dstCanvas);
		dstCanvas.restore();

		mTearView.updateView();		
	}

	/**
	 * Fills the whole canvas with the border color, then the image region with the background
	 * color; save and restore limit the clip to this call.
	 */
	private void drawBackground(Canvas canvas) {
		canvas.drawColor(mBorderColor);
		canvas.save();
		canvas.clipRect(mTearView.mImageRegion);
		canvas.drawColor(mBackgroundColor);
		canvas.restore();
	}
	
	/**
	 * A 60 ms vibration, which on Android needs the VIBRATE permission.
	 */
	private void notifyGlued() {
		Vibrator vibrator = ((Vibrator)getSystemService(VIBRATOR_SERVICE));
		vibrator.vibrate(60);
	}
    
	/**
	 * Only touches on the tear view are handled; any other view gets false.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (view.getId() == R.id.tearview) {
			return onTearViewTouch(event);
		} else {
			return false;
		}
	}

	
    private String TAG = "TearHeal";
	@Override
	public void onStart() {
		super.onStart();
		// Flurry sessions are opened in onStart and closed in onStop, so they pair with the
		// visible lifetime.
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
		MyDbgLog(TAG, "onStart");
		MyDbgLog(TAG, "Flurry start");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		MyDbgLog(TAG, "Flurry end");
		MyDbgLog(TAG, "onStop");
	}
    
	/**
	 * Only tearImage posts the ad callback, so the callback is removed only after a tear.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();  
		mTearView.freeResource();
		mPuzzleManager.recycle();
		if (mIsTeared) {
			mHandler.removeCallbacks(mRunnable);
		}

	}
    
    @Override
	protected void onPause(){
		super.onPause();
		MyDbgLog(TAG, "onPause - store preference");
	}

	@Override
	public void onResume(){
		super.onResume();
		MyDbgLog(TAG, "onResume - restore preference");
	}

	/**
	 * While healing, a back press on an unfinished puzzle asks before leaving and returns true. In
	 * every other case the superclass runs, but its result is not passed on and false is returned.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyDown = false;
		MyDbgLog(TAG, "key down");
		if (mStatus == STATUS_HEALING) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				MyDbgLog(TAG, "back key down");
				if (!isAllSet()) {
					MyDbgLog(TAG, "back key close movie");
					confirmExit();
					keyDown = true;
				} else {
					super.onKeyDown(keyCode, event);
				}
			} else {
				super.onKeyDown(keyCode, event);
			}
		} else {
			super.onKeyDown(keyCode, event);
		}
		
		return keyDown;
	}
	
	/**
	 * Exit finishes the activity; Cancel only closes the dialog.
	 */
	private void confirmExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Exit");
		String adText;
		if (!isProVersion) {
			adText  = "\nPuzzle not complete yet. Exit?\n";
		} else {
			adText  = "\nPuzzle not complete yet. Exit?\n";
		}
		builder.setMessage(adText)
	    .setCancelable(true)
	    .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int id) {
				finish();
	        }
	    })
	    .setNeutralButton("Cancel",  new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int id) {
	        }
	    });
		
		AlertDialog alert = builder.create();
		alert.show();

	}
	
	/**
	 * The null check allows at most one cheer thread at a time.
	 */
	private void startAnmationToCheerThread() {
		if (mAnimationCheerThread == null) {
			MyDbgLog(TAG, "start animation");
			mMsToWait = 10000;
			mAnimationCheerThread = new Thread(new AnimationCheer());
			mAnimationCheerThread.start();
		}
	}

	private void elapseListenTimer(int ms) {
		mMsToWait -= ms;
	}
	
	private boolean isListenTimerExpire() {
		return mMsToWait < 0;
	}
	
	/**
	 * The scissor and its background button both tear. The ad click event is sent to Flurry only
	 * when the listener has seen a new ad.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.scissor || view.getId() == R.id.scissor_bg) {
	    	if (tearImage()) {
		    	mScissorButton.setVisibility(View.INVISIBLE);
		    	mScissorBg.setVisibility(View.INVISIBLE);
    			mPuzzleManager.shufflePieces();
    			mStatus = STATUS_HEALING;
    			drawAllSplittedPieces();
    		}
		}
		
		switch (view.getId()) {
			case R.id.ad:
				if (mAdmobListener.mHasNewAds) {
			    	FlurryAgent.onEvent("Admob Ads Click", null);
				}
				break;
			case R.id.grid_puzzle_peek:
				peekPuzzle();
				break;
			case R.id.grid_puzzle_reshuffle:
				reshufflePuzzle();
				break;
			case R.id.grid_puzzle_swizzle:
				swizzlePuzzle();
				break;
		}
	}

	/**
	 * Peeking works only after the tear; the counter drops after the dialog is built, so the title
	 * numbers this peek.
	 */
	private void peekPuzzle() {
		if (mStatus != STATUS_TEARING) {
			if (mPeekTimesLeft > 0) {
				buildPeekPuzzleDialog();
				mPeekTimesLeft--;
			} else {
				Toast.makeText(this, "No more peek left", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void buildPeekPuzzleDialog() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);   
		View layout = inflater.inflate(R.layout.peek_dialog,   (ViewGroup) findViewById(R.id.peek_layout_root)); 
		ImageView image = (ImageView)layout.findViewById(R.id.peek_image);
		Bitmap rawPicture = getSrcImage(mTearView.mImageWidth, mTearView.mImageHeight);
		image.setImageBitmap(rawPicture);
		
		// With 3 peeks left out of 3, this is peek 1, shown as "1 of 3 Peek".
		int peak = mMaxPeekTimes + 1 - mPeekTimesLeft;
		String title = peak + " of " + mMaxPeekTimes + " Peek";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout)
				.setTitle(title)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		
		final AlertDialog alertDialog = builder.create();
		
		// Tapping the picture dismisses the dialog as well as the OK button does.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		
		alertDialog.show();
	}

	private void releaseResoruce() {
		if (mSplitPaths != null) {
			mSplitPaths.clear();
		}
	}
	
	/**
	 * Clears the strokes, drops the fixed drawable id so the level name picks the picture,
	 * recycles the old bitmap before loading the new one, and resets the view and the buttons to
	 * tearing.
	 */
	private void startPuzzle() {
		releaseResoruce();
		mImageId = 0;
		mIsTeared = false;
		if (mPuzzleRawPicture != null) {
			mPuzzleRawPicture.recycle();
			mPuzzleRawPicture = null;
		}
		mPuzzleRawPicture = loadPuzzleRawPicture(mTearView.mImageWidth, mTearView.mImageHeight);
		mTearView.initPuzzle();
		mStatus = STATUS_TEARING;
		showShufflePeek(false);
		Toast.makeText(this, "Use your finger to tear image to pieces", Toast.LENGTH_SHORT).show();		
	}

	/**
	 * Built-in pictures step to the next level and wrap: with 10 levels, level 10 goes to 1.
	 * Photos pick a random name from the list.
	 */
	private void swizzlePuzzle() {
		if (mIsBuiltInImage) {
			int newlevel = mLevelIndex;
			newlevel++;
			if (newlevel > mLevelManager.getLevelCount()) {
				newlevel = 1;
			}
			mLevelIndex = newlevel;
			startPuzzle();
		} else {
			if (mPhotoNameList != null) {
				if (mPhotoNameList.size() > 0) {
					mPhotoName = mPhotoNameList.get(mRandom.nextInt(mPhotoNameList.size()));
					startPuzzle();
				} else {
					Toast.makeText(this, "No photos.", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "No SD Card.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	

	/**
	 * The peek and reshuffle buttons are visible exactly when the scissor buttons are hidden; the
	 * swizzle button is not touched.
	 */
	private void showShufflePeek(boolean show) {
		int visibility = show ? View.VISIBLE : View.INVISIBLE;
		Button peek = (Button) findViewById(R.id.grid_puzzle_peek);
		peek.setVisibility(visibility);
		Button reshuffle = (Button)findViewById(R.id.grid_puzzle_reshuffle);
		reshuffle.setVisibility(visibility);
		
		visibility = show ? View.INVISIBLE : View.VISIBLE;		
        ImageButton scissor = (ImageButton)findViewById(R.id.scissor);
		scissor.setVisibility(visibility);
		Button scissorbg = (Button)findViewById(R.id.scissor_bg);
		scissorbg.setVisibility(visibility);
	}


	/**
	 * A built-in picture uses mImageId when it is nonzero, or else the drawable named after the
	 * level; a photo is loaded scaled through Gallery. Both are then center-cropped to w by h.
	 */
	public Bitmap loadPuzzleRawPicture(int w, int h) {
		Bitmap raw;

		if (mIsBuiltInImage) {
			String name = mLevelManager.getLevelSetting(mLevelIndex).mLevelName;
			int id = mImageId != 0 ? mImageId : getResources().getIdentifier(name, "drawable", getPackageName());
			raw = BitmapFactory.decodeResource(getResources(), id);
		} else {
			raw = Gallery.getScaleImage(mPhotoName, w, h);
		}
		Bitmap bitmap = cropImage(raw, w, h);
		if (bitmap == null) {
			FlurryAgent.onEvent("Diy Puzzle, null image", null);
		}
		return bitmap;
	}
	
////////////////////////////////mobclix ads start//////////////////////////////////////////	
	
	@Override
	public void onSuccessfulLoad(MobclixAdView view) {
		// A loaded Mobclix ad is shown, while a failed one is removed from the layout with GONE.
		AdsDbgLog("MobclixAdvertisingView", "The ad request was successful!");
		view.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFailedLoad(MobclixAdView view, int errorCode) {
		AdsDbgLog("MobclixAdvertisingView", "The ad request failed with error code: " + errorCode);
		view.setVisibility(View.GONE);
	}      

	@Override
	public void onAdClick(MobclixAdView ad) {
		AdsDbgLog("MobclixAdvertisingView", "Ad clicked!");
	}
	
	@Override
	public void onCustomAdTouchThrough(MobclixAdView ad, String s) {
		AdsDbgLog("MobclixAdvertisingView", "The custom ad responded with '" + s + "' when touched!");
	}

	@Override
	public boolean onOpenAllocationLoad(MobclixAdView ad, int code) {
		// Returning false leaves open allocation handling to the Mobclix SDK.
		AdsDbgLog("MobclixAdvertisingView", "The ad request returned open allocation code: " + code);
		// open allocation code is not handled here
		return false;
	}

	@Override
	public String keywords() {
		// Keywords the Mobclix SDK reads through this listener.
		return "game,puzzle,video,casual";
	}

	@Override
	public String query() {
		return "query";
	}
////////////////////////////////mobclix ads end//////////////////////////////////////////	


	private void MyDbgLog(String TAG, String msg) {
	}

	private void AdsDbgLog(String TAG, String msg) {
		// Ad callbacks log at debug level under the tag they pass in.
		Log.d(TAG, msg);
	}
	
}
