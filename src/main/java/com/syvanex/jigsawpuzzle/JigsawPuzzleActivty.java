package com.syvanex.jigsawpuzzle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.syvanex.gridpuzzle.GridPuzzleActivity;
import com.syvanex.tearheal.BunchPieces;
import com.syvanex.tearheal.JigsawPuzzleManager;
import com.syvanex.tearheal.MaskPaint;
import com.syvanex.tearheal.kitty.R;

import java.util.ArrayList;

/**
 * Jigsaw mode of the grid puzzle. mPuzzleStatus PUZZLE_NOTREADY means no puzzle has been built
 * yet, and PUZZLE_READY means a puzzle is in play and accepts drags.
 */
public class JigsawPuzzleActivty extends GridPuzzleActivity {
	
	private String TAG = "JigsawPuzzle";
	
	/**
	 * The brain, run logic and manages state
	 */
	private JigsawPuzzleManager mPuzzleManager = new JigsawPuzzleManager();
	
	MaskPaint maskPaint = new MaskPaint();
	
	// GridPuzzleActivity reads these fields, so its own ones are set rather than hidden.
	{
		mSettingFile = "gridpuzzle_setting.xml";
		mScoreFile = "jigsawpuzzle_score.xml";
	}
	
	/**
	 * the index and pointer of currently focused piece of bunch
	 */
	private int mFocusedPieceIndex = -1;
	private BunchPieces mFocusedPiece = null;
	
	/**
	 * A cached picture before some piece is lifted
	 */
	private Bitmap mUnderlyingBitmap;
	
	private int mOrigFocusedX,mOrigFocusedY;
	
	Rect mPuzzleRegion;
	
	ArrayList<Path> mSplitPaths;
	
	/**
	 * a thread to show all animation when all pieces set together
	 */
	private Thread mAnimationCheerThread;
	
	   /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        TextView title = (TextView)findViewById(R.id.grid_puzzle_title);
        title.setText("Jigsaw Puzzle");
    }

	@Override
	protected void reDraw() {
		drawPuzzle();
	}
	@Override
	protected void startPuzzle() {
		super.startPuzzle();
	}
	@Override
	protected void restartPuzzle() {
		// Reshuffles only once initPuzzle has built the pieces. Before that there is nothing to
		// shuffle.
		if(mPuzzleStatus != PUZZLE_NOTREADY) {
			resetProgress();
			mPuzzleManager.shufflePieces();
			drawPuzzle();
			resumeTimer();
		}
	}
	@Override
	protected void releaseResource() {
		stopTimer();
		if(mPuzzleRawPicture != null) {
			mPuzzleRawPicture.recycle();
			mPuzzleRawPicture = null;
		}
	}
	@Override
	protected void initPuzzle(int rowcol) {
		// A second init while a puzzle exists only repaints. The pieces are built only from
		// PUZZLE_NOTREADY.
		if(mPuzzleStatus != PUZZLE_NOTREADY) {
			Log.e(TAG, "init a ready puzzle?");
			reDraw();
		}
		else {
			MyDbgLog(TAG,"init Puzzle");
			showDifficultyChooser(false);
			int screenWidth = mPuzzleView.mWidth;
	        int screenHeight = mPuzzleView.mHeight;
	        
	        mPuzzleRegion = new Rect(0,0,screenWidth, screenHeight);
	        mLevelManager.getLevelSetting(mLevelIndex);
	        
	        // Only square grids come in here, so row*column is 9, 16, 25, 36, 49 or 64. Each of
	        // these is a count JigsawShape.getRowColumnNumber maps.
	        int row = rowcol;
	        int column = rowcol;
	        
	        // Peeks by grid: 3x3 gives 2, 4x4 gives 3, 5x5 and larger give 4.
	        if(row * column < 16) {
	        	mMaxPeekTimes = 2;
	        }
	        else if(row * column < 25) {
	        	mMaxPeekTimes = 3;
	        }
	        else {
	        	mMaxPeekTimes = 4;
	        }
	        
	        int tileWidth  = screenWidth/column;
	        int tileHeight = screenHeight/row;
	        int widthUsed  = tileWidth * column;
	        int heightUsed = tileHeight * row;
	        
	        // Must run first. getMask and getEdgeMarkedPicture both read mSplitPaths.
	        getSplitPath(row,column);
	        Bitmap mask = getMask();
	        
	        Bitmap markedPicture = getEdgeMarkedPicture(mPuzzleRawPicture);
	        mPuzzleManager.createPuzzle(markedPicture, mask);
			resetProgress();
	        mPuzzleManager.shufflePieces();
	        drawPuzzle();
	        mPuzzleStatus = PUZZLE_READY;
	        startTimer();
	        showPuzzleButtons(true);
		}
	}
	
	private void getSplitPath(int row, int column) {
		//note the width and height of PuzzleView may differ with screen dimension, after the View has been
		//added to VeiwManager
		mSplitPaths = JigsawShape.getPuzzleTearPaths(
					mPuzzleView.mWidth, mPuzzleView.mHeight, row * column, JigsawShape.CurveShape);
	}
	
	/**
	 * The mask is sized to the view, not to the picture. It is white, with every split path
	 * stroked in the mask paint.
	 */
	private Bitmap getMask() {
		Bitmap mask = Bitmap.createBitmap(mPuzzleView.mWidth,mPuzzleView.mHeight, Bitmap.Config.ARGB_8888);
		
		Canvas maskCanvas = new Canvas(mask);
		maskCanvas.drawColor(Color.WHITE);
		for(int i=0; i<mSplitPaths.size(); i++) {
			Path path = mSplitPaths.get(i);
			maskCanvas.drawPath(path, maskPaint.mMaskPaint);
		}
		return mask;
		
	}
	
	/**
	 * Returns a new bitmap and leaves raw unchanged. The edge paint is drawn after the mark paint,
	 * so it lies on top.
	 */
	private Bitmap getEdgeMarkedPicture(Bitmap raw) {
		Bitmap bmp= Bitmap.createBitmap(raw.getWidth(),raw.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawBitmap(raw,0,0,null);
		for(int i=0; i< mSplitPaths.size(); i++) {
			Path path = mSplitPaths.get(i);
			canvas.drawPath(path, maskPaint.mEdgeMarkPaint);
			canvas.drawPath(path, maskPaint.mEdgePaint);
		}
		return bmp;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean ret = false;
		MyDbgLog(TAG, "touch event ");
		if(view.getId() == R.id.grid_puzzle_view) {
			ret = onTearViewTouch(event);
		}
		else{
			Log.e(TAG,"touch event not handled");
		}
		return ret;
	}
	
	/***********************FOR JIGSAW PUZZLE VIEW*************************************/
	
	//draw puzzle with cleaning the background of View first
	private void drawPuzzle() {
    	// lockCanvas returns null while the surface is not ready. The frame is then skipped rather
    	// than failing.
    	Canvas canvas = mPuzzleView.mHolder.lockCanvas(null);
    	if (canvas != null) {
    		//cleanup background
    		drawBackground(canvas);
    		//then draw the manager which manages all pieces
    		mPuzzleManager.draw(canvas);
    		mPuzzleView.mHolder.unlockCanvasAndPost(canvas);
    	}
    }
	
	private void drawBackground(Canvas canvas) {
		canvas.drawColor(0xFF888888);
	}

	/**
	 * Handles touch events on the puzzle view while the puzzle is being played.
	 * Pressing picks up a piece, moving drags it and releasing drops it.
	 * @param event the touch event
	 * @return always true, the event is consumed
	 */
	protected boolean onTearViewTouch(MotionEvent event) {
		// Touches outside play are still consumed, so nothing else reacts to them.
		if(mPuzzleStatus != PUZZLE_READY) {
			return true;
		}
		
			int x = (int)event.getX();
			int y = (int)event.getY();
	    	MyDbgLog(TAG, "touch " + x + " " +y);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				changeFocusPuzzle(x,y);
				break;
			case MotionEvent.ACTION_UP:
				// Every release counts as a move, even one on empty space.
				mMoves++;
				updateProgress();
	    		releaseFocusPuzzle(x,y);
				break;
			case MotionEvent.ACTION_MOVE:
	    		moveFocusPuzzle(x,y);
				break;
			default:
				break;
			}
		return true;
	}
	
	private void changeFocusPuzzle(int x, int y) {
		mFocusedPieceIndex = mPuzzleManager.getFocusPiece(x,y);
		if(mFocusedPieceIndex != -1) {
			//remember the pixle position of this initial press
			mOrigFocusedX = x;
			mOrigFocusedY = y;
			mPuzzleManager.bringToFront(mFocusedPieceIndex);
			// bringToFront puts the piece last in mZOrderList. From here on the index is a z-order
			// index, not the one getFocusPiece returned.
			mFocusedPieceIndex = mPuzzleManager.mZOrderList.size() - 1;
			mFocusedPiece = mPuzzleManager.mZOrderList.get(mFocusedPieceIndex);

			//for "previous img" drawing type
			generateDrawingOfUnderlyingPiece();
		}
		else {//press on empty screen
			Log.w(TAG, "no focus");
		}
	}
	
	/**
	 * Caches everything except the lifted front piece, so a drag only blits this bitmap and
	 * redraws one piece. It is allocated once at view size and reused. RGB_565 is enough because
	 * the background is opaque.
	 */
	private void generateDrawingOfUnderlyingPiece() {
		if(mUnderlyingBitmap == null) {
			mUnderlyingBitmap = Bitmap.createBitmap(mPuzzleView.getWidth(), mPuzzleView.getHeight(),Bitmap.Config.RGB_565);
		}
		Canvas canvas = new Canvas(mUnderlyingBitmap);
		drawBackground(canvas);
		mPuzzleManager.drawUnderlying(canvas);
	}
	
	private void moveFocusPuzzle(int x, int y) {
		if(mFocusedPieceIndex != -1) {
			dragFocusedPiece(x,y);
		}
	}


	private void dragFocusedPiece(int x, int y) {
		// The delta is measured from the last accepted position. When offsetTo refuses a move, the
		// origin stays put, so the next move is measured from there.
		if(mFocusedPiece.offsetTo(x - mOrigFocusedX, y - mOrigFocusedY, mPuzzleRegion)) {
			//if moved, draw, else drawing nothing
			mOrigFocusedX = x;
			mOrigFocusedY = y;

			//using Predrawed underlying layout
			Canvas canvas = mPuzzleView.mHolder.lockCanvas(null);
			if (canvas != null) {
				canvas.drawBitmap(mUnderlyingBitmap, 0,0,null);
				mPuzzleManager.drawFrontPuzzle(canvas);
				mPuzzleView.mHolder.unlockCanvasAndPost(canvas);
			}
		}
		else {//nothing moved
			MyDbgLog(TAG,"drag not move");
		}
	}
	
	private void releaseFocusPuzzle(int x, int y) {
		if(mFocusedPieceIndex != -1) {//if found a focus piece before
			BunchPieces gluedBunch = mPuzzleManager.glueBunch(mFocusedPiece);
			// null means nothing was glued. The focused bunch is still passed to lockBunch, so a
			// piece dropped in place can lock.
			if(gluedBunch == null) {
				gluedBunch = mFocusedPiece;//rebunch whatever
			}
			else {
				// Can vibrate twice on one drop: once for gluing and again if lockBunch locks.
				notifyGlued();
			}
			lockBunch(gluedBunch);
			reDraw();
		}
		
		// Checked on every release, even when nothing was focused.
		if(isAllSet()) {
			startAnmationToCheerThread();
		}
	}
	
	private void notifyGlued() {
		//vibrate
    	Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
    	vibrator.vibrate(60);
	}
	
	private boolean isAllSet() {
		if(!mPuzzleManager.isAllSet()) {
			return false;
		}
		else {
			// Runs on every check that finds the puzzle complete, so the level status is stored
			// again each time.
			if(mIsBuiltInImage) {
				mLevelManager.unlockLevel(mLevelIndex + 1);
				mLevelManager.storeLevelStatus();
			}
			return true;
		}
	}
	
	private void lockBunch(BunchPieces bunch) {
		if(mPuzzleManager.lockBunch(bunch)) {
			notifyGlued();
		}
	}
	
	/**
	 * Start a thread to do the animation
	 */
	private void startAnmationToCheerThread() {
		// At most one cheer thread at a time. run() clears the field when it finishes.
		if(mAnimationCheerThread == null) {
			MyDbgLog(TAG, "start animation");
			mMsToWait = 10000;
			mAnimationCheerThread = new Thread(new AnimationCheer());
			mAnimationCheerThread.start();
		}
	}
	
	
	private boolean mStopMyAds = false;
	private int mMsToWait = 20000;
	
	private void elapseListenTimer(int ms) {
		mMsToWait -= ms;
	}
	private boolean isListenTimerExpire() {
		return mMsToWait < 0;
	}
	
	/**
	 * The thread for running animation
	 *
	 */
	class AnimationCheer implements Runnable {
		private int sleepMs = 30;
		
		@Override
		public void run() {
	        // Runs off the UI thread and draws straight to the surface holder. The picture is
	        // revealed top-down over its edge-marked copy, 5 rows per 30 ms step. An
	        // 800-pixel-tall picture takes 160 steps, about 4.8 s plus drawing time.
	        Bitmap coverBmp=mPuzzleRawPicture;
	        Bitmap bkBmp = JigsawPuzzleActivty.this.getEdgeMarkedPicture(mPuzzleRawPicture);
	        
	        int h = 0;
	        int w = 0;
	        int stepHeight = 5;//height in pixels exposed per step
	        w = coverBmp.getWidth();
	        int height = coverBmp.getHeight();
	        while(h < height) {
	        	h += stepHeight;
	        	// Clamps the last step to exactly height so the loop ends with the whole picture
	        	// shown.
	        	h = Math.min(height,h);
        
	        	try {
					Thread.sleep(sleepMs);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Canvas canvas = mPuzzleView.mHolder.lockCanvas(null);
				if (canvas != null) {
			        canvas.drawBitmap(bkBmp, 0,0,null);//draw background
			        
			        canvas.save();
			        canvas.clipRect(0,0,w,h);
			        canvas.drawBitmap(coverBmp, 0,0,null);
			        canvas.restore();
			        mPuzzleView.mHolder.unlockCanvasAndPost(canvas);
				}
	        }
	        // PUZZLE_RESOLVED goes to the handler 400 ms after the final frame.
	        mHandler.sendEmptyMessageDelayed(PUZZLE_RESOLVED, 400);
	        
	        mAnimationCheerThread = null;
		}
	}
	
	/**
	 * Discards every message, so MyDbgLog calls never log.
	 */
	private void MyDbgLog(String tag, String msg){
	}
}
