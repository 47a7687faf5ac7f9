/*
 * Runs a drag-and-swap picture puzzle: a picture, either a built-in level drawable or a chosen
 * photo, is cropped to a square as wide as the puzzle view and shown faded until the player picks
 * 3x3, 4x4 or 5x5. The picture is then cut into that many tile bitmaps whose positions are
 * shuffled. Touch events drag a tile, and dropping it over another tile swaps the two. A
 * background thread animates each move and, once every tile is in its right cell, posts
 * PUZZLE_RESOLVED to the main-thread handler; the one-second Timer and the shake sensor report
 * through that same handler. mPuzzleStatus gates what each action may do, and startPuzzle always
 * begins with releaseResource, which waits for the animation thread before recycling tile bitmaps.
 */
package com.syvanex.gridpuzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.admob.android.ads.AdView;
import com.syvanex.admob.AdmobAdsListener;
import com.syvanex.levelpicker.LevelPickerActivity;
import com.syvanex.mybitmap.MyBitmap;
import com.syvanex.puzzle.score.ScoreItem;
import com.syvanex.puzzle.setting.LevelManager;
import com.syvanex.tearheal.Gallery;
import com.syvanex.tearheal.kitty.R;
import com.syvanex.util.MySensor;
import com.flurry.android.FlurryAgent;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the touch listener for the puzzle surface, the click listener for every button and the
 * Admob view, and the listener for Mobclix banner events; the Mobclix callbacks only log and
 * change the banner's visibility.
 */
public class GridPuzzleActivity extends Activity implements View.OnTouchListener,
        View.OnClickListener, MobclixAdViewListener {

    protected GridPuzzleView mPuzzleView;
    protected ArrayList<String> mPhotoNameList;
    private MobclixMMABannerXLAdView mMobclixAdsView;
    private AdmobAdsListener mAdmobListener;
    private AdView mAdmobAdsView;
    protected LevelManager mLevelManager;
    /**
     * Tiles of the current board. List order is drawing order, so a tile later in the list is
     * painted over earlier ones; that is why bringGridToFront moves a tile to the end.
     */
    private ArrayList<Grid> mGridList = new ArrayList<Grid>();
    /**
     * Message codes handled by GridPuzzleHandler; ANIMATE_PUZZLE_CREATION falls through to the
     * default case and does nothing.
     */
    public static final int PUZZLE_VIEW_CREATED = 100;
    public static final int UPDATE_TIMER = 101;
    public static final int ANIMATE_PUZZLE_CREATION = 102;
    public static final int PUZZLE_RESOLVED = 103;

    public static final int PUZZLE_NOTREADY = 200;
    public static final int PUZZLE_READY = 201;
    public static final int PUZZLE_INPROGRESS = 202;
    public static final int PUZZLE_COMPLETE = 203;
    /**
     * PUZZLE_NOTREADY shows the whole picture and waits for a difficulty choice, PUZZLE_READY
     * accepts drags, and PUZZLE_COMPLETE, set once every tile is in place, blocks drags until
     * restartPuzzle.
     */
    protected int mPuzzleStatus = PUZZLE_NOTREADY;

    protected Handler mHandler;
    protected int mPuzzleHeight;
    protected int mPuzzleWidth;
    protected int mLevelIndex;
    protected String mPhotoName;
    protected boolean mIsBuiltInImage = true;
    protected Bitmap mPuzzleRawPicture;
    protected MySensor mySensor;
    protected Random mRandom = new Random();
    /**
     * Durations in milliseconds: the shuffle animation, in which tiles slide from their right
     * cells to their shuffled cells, and a single drop animation.
     */
    static int PUZZLE_CREATION_DURATION = 300;
    static int PUZZLE_SWITCH_DURATION = 100;
    long mAnimStopTime;
    protected int mElapseSec;
    /**
     * Peeks remaining in this game. resetProgress refills it from mMaxPeekTimes, which initPuzzle
     * sets to 2 for 3x3 boards and to 3 for larger ones.
     */
    protected int mPeekTimesLeft = 3;
    protected Timer mTimer;
    protected TimerTask mTimerTask;
    /**
     * The running animation thread, or null. startAnimPuzzleMove starts a new thread only when
     * this is null, and the thread clears it when its animation ends.
     */
    protected animPuzzleMoveThread mAnimPuzzleMoveThread ;
    Timer mAnimationTimer;
    protected int mMoves;
    protected int mMaxPeekTimes;
    static final int DIALOG_PUZZLE_COMPLETE_ID = 0;
    static final int DIALOG_PUZZLE_EXIT_ID = 1;
    /**
     * Starts at 0, which is neither ANIM_INPROGRESS nor ANIM_STOP, so onTearViewTouch ignores
     * every touch until the first animation thread finishes and sets ANIM_STOP.
     */
    private int mAnimStatus;
    protected boolean mIsNewHigh;
    /**
     * File names passed both to LevelManager and to the level picker, so both read the same level
     * settings and scores.
     */
    protected String mSettingFile = "gridpuzzle_setting.xml";
    protected String mScoreFile = "gridpuzzle_score.xml";

    protected final int COMMAND_RESHUFFLE = 0;
    protected final int COMMAND_CHOOSE_LEVEL = 1;
    protected final int COMMAND_MORE = 10;
    protected final int COMMAND_SCORE = 20;
    protected final int COMMAND_QUIT = 40;
    protected final int COMMAND_CHOOSE_PHOTO = 60;
    protected final int COMMAND_SETTING = 50;
    /**
     * Request codes that onActivityResult matches to tell a level pick from a photo pick.
     */
    int REQUEST_CHOOSE_LEVEL = 1001;
    int REQUEST_CHOOSE_PHOTO = 1002;

    private int ANIM_INPROGRESS = 1;
    private int ANIM_STOP = 2;

    public void onCreate(Bundle savedInstanceState) {
        MyDbgLog(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.grid_puzzle);

        // Intent extras choose between a built-in level and a photo; the level_index read here is
        // replaced below by a random level.
        Intent intent = getIntent();
        mIsBuiltInImage = intent.getBooleanExtra("build_in", true);
        mLevelIndex = intent.getIntExtra("level_index", 1);
        mPhotoName = intent.getStringExtra("photo_name");

        mHandler = new GridPuzzleHandler();
        mPuzzleView = (GridPuzzleView) findViewById(R.id.grid_puzzle_view);

        // The puzzle area is a square whose side is the width Resolution.width returns.
        // loadRawPicture crops the picture to this same size, so tile coordinates match the
        // picture's pixels.
        int width = Resolution.width(this);
        mPuzzleWidth = width;
        mPuzzleHeight = width;

        ViewGroup.LayoutParams params = mPuzzleView.getLayoutParams();
        params.height = width;
        params.width = width;
        mPuzzleView.setLayoutParams(params);
        mPuzzleView.setOnTouchListener(this);
        // Gives the view this handler; its PUZZLE_VIEW_CREATED case restarts or repaints the
        // puzzle.
        mPuzzleView.mHandler = this.mHandler;
        mPuzzleView.setFocusable(true);

        mAdmobListener = new AdmobAdsListener();
        mAdmobAdsView = (AdView) findViewById(R.id.ad);
        mAdmobAdsView.setAdListener(mAdmobListener);
        mAdmobAdsView.setOnClickListener(this);

        Button MenuButton = (Button) findViewById(R.id.grid_puzzle_menu);
        MenuButton.setOnClickListener(this);
        Button MoreButton = (Button) findViewById(R.id.grid_puzzle_more);
        MoreButton.setOnClickListener(this);
        Button NextLevelButton = (Button) findViewById(R.id.grid_puzzle_next_level);
        NextLevelButton.setOnClickListener(this);
        Button PrevLevelButton = (Button) findViewById(R.id.grid_puzzle_prev_level);
        PrevLevelButton.setOnClickListener(this);
        Button PeekButton = (Button) findViewById(R.id.grid_puzzle_peek);
        PeekButton.setOnClickListener(this);
        Button ScoreButton = (Button) findViewById(R.id.grid_puzzle_score);
        ScoreButton.setOnClickListener(this);
        Button ReshuffleButton = (Button) findViewById(R.id.grid_puzzle_reshuffle);
        ReshuffleButton.setOnClickListener(this);
        Button SwizzleButton = (Button) findViewById(R.id.grid_puzzle_swizzle);
        SwizzleButton.setOnClickListener(this);

        ImageButton Puzzle3x3 = (ImageButton) findViewById(R.id.grid_puzzle_3x3);
        Puzzle3x3.setOnClickListener(this);
        ImageButton Puzzle4x4 = (ImageButton) findViewById(R.id.grid_puzzle_4x4);
        Puzzle4x4.setOnClickListener(this);
        ImageButton Puzzle5x5 = (ImageButton) findViewById(R.id.grid_puzzle_5x5);
        Puzzle5x5.setOnClickListener(this);

        // Hidden here; startPuzzle shows it again once the new picture has been loaded.
        showDifficultyChooser(false);

        // Level status must be loaded before getNextRandomLevel runs, because that method needs
        // the level count.
        mLevelManager = new LevelManager(this, mSettingFile, mScoreFile);
        mLevelManager.loadLevelStatus();
        if (mLevelIndex < 1)
            mLevelIndex = getNextRandomLevel();

        // always starts on a random level, whatever was passed in
        mLevelIndex = getNextRandomLevel();

        // May be null. goToNextPuzzle and switchPuzzle both treat null as no SD card.
        mPhotoNameList = Gallery.getPhotoNames();
        mPuzzleStatus = PUZZLE_NOTREADY;
        startPuzzle();
        // Shake events come back to mHandler as SENSOR_SHAKE. The listener itself is started in
        // onResume, which runs after onCreate.
        mySensor = new MySensor(this, mHandler);

    }

    /**
     * The Photos entry is added only for photo puzzles; built-in puzzles get Reshuffle, More,
     * Scores and Quit.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.add(0, COMMAND_RESHUFFLE, 0, "Reshuffle");

        if (!mIsBuiltInImage) {
            menu.add(0, COMMAND_CHOOSE_PHOTO, 0, "Photos");
        }

        menu.add(0, COMMAND_MORE, 0, "More");
        menu.add(0, COMMAND_SCORE, 0, "Scores");
        menu.add(0, COMMAND_QUIT, 0, "Quit");

        return true;
    }

    /**
     * Every selection returns true, marking it handled, including ids that have no case.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        MyDbgLog(TAG, "onOptionsItemSelected");
        switch (item.getItemId()) {
            case COMMAND_RESHUFFLE:
                restartPuzzle();
                break;
            case COMMAND_CHOOSE_LEVEL:
                chooseLevel();
                break;
            case COMMAND_CHOOSE_PHOTO:
                choosePhoto();
                break;
            case COMMAND_MORE:
                getMorePuzzle();
                break;
            case COMMAND_SCORE:
                showScore();
                break;

            case COMMAND_QUIT:
                finish();
                break;
        }

        return true;
    }

    @Override
    protected void onPause() {
        MyDbgLog(TAG, "onPause");
        // Saves level status through LevelManager and stops shake detection. The elapsed-time
        // Timer keeps running until onStop.
        super.onPause();
        mLevelManager.storeLevelStatus();
        mySensor.stopShakeListener();
    }

    @Override
    protected void onResume() {
        MyDbgLog(TAG, "onResume");

        super.onResume();
        // A puzzle still waiting for its difficulty has no clock yet. Otherwise the clock
        // restarts, and because resumeTimer's first tick fires at once, each resume adds one
        // second.
        if (mPuzzleStatus != PUZZLE_NOTREADY)
            resumeTimer();
        // onPause stops the shake listener, so it starts again here.
        mySensor.startShakeListener();
    }

    @Override
    public void onStart() {
        super.onStart();
        MyDbgLog(TAG, "onStart");
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        MyDbgLog(TAG, "onStop");
        FlurryAgent.onEndSession(this);
        // Stopping the clock here and restarting it in onResume leaves time spent off screen out
        // of the elapsed seconds.
        stopTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Waits for any animation thread, then recycles the tile bitmaps and the picture.
        releaseResource();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The level picker returns its choice in level_index, which defaults to 1 when absent; a
        // canceled pick keeps the current game.
        if (requestCode == REQUEST_CHOOSE_LEVEL) {
            MyDbgLog(TAG, "return from levelpicker");
            if (resultCode == RESULT_OK) {
                int level = data.getIntExtra("level_index", 1);
                MyDbgLog(TAG, "pick level: " + level);
                mLevelIndex = level;
                startPuzzle();
            }
        } else if (requestCode == REQUEST_CHOOSE_PHOTO) {
            if (resultCode == RESULT_OK) {
                // Gallery.getImagePath turns the returned data into the photo path that
                // loadCropedPicture crops.
                mPhotoName = Gallery.getImagePath(this, data);
                startPuzzle();
            }
        }

    }

    /**
     * One handler serves every button. 3x3, 4x4 and 5x5 go to initPuzzle, which builds a board
     * only while the puzzle waits for a difficulty.
     */
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.grid_puzzle_reshuffle:
                restartPuzzle();
                break;
            case R.id.grid_puzzle_peek:
                peekPuzzle();
                break;
            case R.id.grid_puzzle_swizzle:
                switchPuzzle();
                break;
            case R.id.ad:
                // An ad click is reported to Flurry only when the Admob listener has flagged a
                // loaded ad.
                if (mAdmobListener.mHasNewAds)
                    FlurryAgent.onEvent("Admob Ads Click", null);

                break;

            case R.id.grid_puzzle_menu:
                goToMenu();
                break;
            case R.id.grid_puzzle_more:
                getMorePuzzle();
                break;
            case R.id.grid_puzzle_score:
                showScore();
                break;

            case R.id.grid_puzzle_next_level:
                goToNextPuzzle();
                break;
            case R.id.grid_puzzle_prev_level:
                goToPrevPuzzle();
                break;
            case R.id.grid_puzzle_3x3:
                initPuzzle(3);
                break;
            case R.id.grid_puzzle_4x4:
                initPuzzle(4);
                break;
            case R.id.grid_puzzle_5x5:
                initPuzzle(5);
                break;

            default:
                break;
        }
    }

    /**
     * Passes the same setting and score files so the picker shows this game's levels; the result
     * returns to onActivityResult under REQUEST_CHOOSE_LEVEL.
     */
    protected void chooseLevel() {
        Intent intent = new Intent();
        intent.setClass(this, LevelPickerActivity.class);
        intent.putExtra("setting_file", mSettingFile);
        intent.putExtra("score_file", mScoreFile);
        startActivityForResult(intent, REQUEST_CHOOSE_LEVEL);
    }

    protected void choosePhoto() {
        Gallery.startGallery(this, REQUEST_CHOOSE_PHOTO);
    }

    /**
     * Opens a market search through ACTION_VIEW. If no installed app handles the market scheme,
     * startActivity throws ActivityNotFoundException.
     */
    protected void getMorePuzzle() {
        Uri uri = Uri.parse("market://search?q=ExampleStudio");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    /**
     * Lists each level's best moves and seconds, and "-" for a level with no finished game yet.
     */
    protected void showScore() {
        StringBuilder scores = new StringBuilder();
        for (int level = 1; level <= mLevelManager.getLevelCount(); level++) {
            ScoreItem score = mLevelManager.getLevelScore(level);
            scores.append("Level " + level + ": ");
            if (score.mScore == ScoreItem.NO_SCORE) {
                scores.append("-\n");
            } else {
                scores.append(score.mMoves + " moves, " + score.mScore + " seconds\n");
            }
        }
        new AlertDialog.Builder(this).setTitle("Scores").setMessage(scores)
                .setPositiveButton("OK", null).show();
    }

    /**
     * No peek is allowed before a board exists. The counter drops after the dialog is built, so
     * the dialog title counts this peek: with 3 allowed and 3 left it reads 1 of 3.
     */
    protected void peekPuzzle() {
        if (mPuzzleStatus != PUZZLE_NOTREADY) {
            if (mPeekTimesLeft > 0) {
                buildPeekPuzzleDialog();
                mPeekTimesLeft--;
            } else {
                Toast.makeText(this, "No more peek left", Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Reloads the cropped picture when it is null or recycled, so the peek and completion dialogs
     * get a fresh bitmap after releaseResource has recycled the old one.
     */
    private void validateRawPicture(){
        if (mPuzzleRawPicture==null || mPuzzleRawPicture.isRecycled()){
            loadRawPicture();
        }
    }
    
    protected void buildPeekPuzzleDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.peek_dialog,
                (ViewGroup) findViewById(R.id.peek_layout_root));

        ImageView image = (ImageView) layout.findViewById(R.id.peek_image);
        validateRawPicture();
        // A picture still missing after the reload means loadCropedPicture returned null; the
        // event is logged and the ImageView receives null.
        if (mPuzzleRawPicture==null || mPuzzleRawPicture.isRecycled()){
            FlurryAgent.onEvent("Grid Puzzle 2, recycled puzzle", null);
        }
        image.setImageBitmap(mPuzzleRawPicture);

        // Computed before peekPuzzle decrements mPeekTimesLeft: with a maximum of 2 and 1 left,
        // this gives 2 + 1 - 1 = 2, shown as 2 of 2.
        int peak = mMaxPeekTimes + 1 - mPeekTimesLeft;
        String peakInfo = peak + " of " + mMaxPeekTimes + " Peek";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout).setTitle(peakInfo).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alertDialog = builder.create();
        // Tapping the picture closes the dialog just as the OK button does; setCancelable(false)
        // keeps the back key from closing it.
        image.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });
        alertDialog.show();
    }

    protected void goToMenu() {
        super.openOptionsMenu();

    }

    /**
     * Called once per Timer tick on the main thread. Formats m:ss and pads seconds below 10: 65
     * gives 1:05, and 600 gives 10:00.
     */
    protected void updateElapseSec() {
        mElapseSec++;
        TextView elapse = (TextView) findViewById(R.id.grid_puzzle_time);

        String time;
        if ((mElapseSec % 60) < 10) {
            time = (mElapseSec / 60) + ":" + "0" + (mElapseSec % 60);
        } else {
            time = (mElapseSec / 60) + ":" + (mElapseSec % 60);
        }
        elapse.setText("Time: " + time);

    }

    /**
     * Clears moves and time and refills peeks. initPuzzle calls this after setting mMaxPeekTimes,
     * so a new board gets the right peek count.
     */
    protected void resetProgress() {
        mElapseSec = 0;
        mMoves = 0;
        mPeekTimesLeft = mMaxPeekTimes;
        updateProgress();
    }

    /**
     * For photo puzzles the level label is left unchanged.
     */
    protected void updateProgress() {
        TextView moves = (TextView) findViewById(R.id.grid_puzzle_moves);
        TextView level = (TextView) findViewById(R.id.grid_puzzle_level);

        moves.setText("Moves: " + mMoves);
        if (mIsBuiltInImage) {
            level.setText("Level: " + mLevelIndex + " of "
                    + mLevelManager.getLevelCount());
        }
    }

    /**
     * Recycles any live picture before loading, then crops a new one to the puzzle square; the
     * result is null when loading fails.
     */
    private void loadRawPicture() {
        if (mPuzzleRawPicture != null && !mPuzzleRawPicture.isRecycled()){
        	mPuzzleRawPicture.recycle();
        	mPuzzleRawPicture = null;
        }
        mPuzzleRawPicture = loadCropedPicture(mPuzzleWidth, mPuzzleHeight);
    }    
    
    /**
     * Returns the game to the waiting state: the old tiles, clock and picture are released, the
     * new picture is loaded and shown whole, and the difficulty buttons replace the play buttons.
     * initPuzzle builds the tiles later.
     */
    protected void startPuzzle() {

        releaseResource();
        mPuzzleStatus = PUZZLE_NOTREADY;

        loadRawPicture();
        drawUnshuffledPuzzle();
        showDifficultyChooser(true);
        showPuzzleButtons(false);
    }

    /**
     * INVISIBLE rather than GONE, so the surrounding layout keeps its space when the chooser and
     * the play buttons swap.
     */
    protected void showDifficultyChooser(boolean show) {
        View difficult = findViewById(R.id.grid_puzzle_difficulty);
        difficult.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    protected void showPuzzleButtons(boolean show) {
        int visibility = show ? View.VISIBLE : View.INVISIBLE;
        View bar = findViewById(R.id.grid_puzzle_status_bar);
        bar.setVisibility(visibility);

        Button peek = (Button) findViewById(R.id.grid_puzzle_peek);
        peek.setVisibility(visibility);

        Button shuffle = (Button) findViewById(R.id.grid_puzzle_reshuffle);
        shuffle.setVisibility(visibility);
    }

    /**
     * Builds a board only while the puzzle waits for a difficulty; otherwise it just repaints, so
     * a second tap cannot add a second set of tiles to mGridList.
     */
    protected void initPuzzle(int rowcol) {
        if (mPuzzleStatus == PUZZLE_NOTREADY) {
            MyDbgLog(TAG, "init Puzzle");
            showDifficultyChooser(false);
            // generate grid list
            int width = mPuzzleView.mWidth;
            int height = mPuzzleView.mHeight;
            mLevelManager.getLevelSetting(mLevelIndex);
            int colNum = rowcol;
            int rowNum = rowcol;
            // Peek allowance by tile count: 3x3 is 9 tiles and gets 2 peeks, while 4x4 (16 tiles)
            // and 5x5 (25 tiles) both get 3.
            if (colNum * rowNum < 16)
                mMaxPeekTimes = 2;
            else if (colNum * rowNum < 25)
                mMaxPeekTimes = 3;
            else
                mMaxPeekTimes = 3;
            int index = 0;

            // Integer division trims the board to whole tiles. For example, a 481-pixel view at
            // 4x4 gives 120-pixel tiles and a 480-pixel board, dropping the last pixel column.
            int gridW = width / colNum;
            int gridH = height / rowNum;
            // use equal size of grids
            width = gridW * colNum;
            height = gridH * rowNum;

            // Tiles are created row by row, so index runs left to right, then top to bottom. Each
            // tile's index is both its right slot and its starting current slot.
            for (int y = 0; y < height; y = y + gridH) {
                for (int x = 0; x < width; x = x + gridW) {
                    Grid grid = new Grid();
                    grid.mCurrGrid = index;
                    grid.mRightGrid = index;
                    grid.mRightPosition = new Point(x, y);
                    grid.mCurrPosition = new Point(x, y);
                    Bitmap bitmap = Bitmap.createBitmap(gridW, gridH,
                            Bitmap.Config.RGB_565);
                    Canvas c = new Canvas(bitmap);
                    // Drawing the picture shifted by (-x, -y) copies this tile's part of the
                    // picture into the tile bitmap; the RGB_565 format keeps no alpha.
                    c.drawBitmap(this.mPuzzleRawPicture, -x, -y, null);
                    grid.mBitmap = bitmap;
                    mGridList.add(grid);

                    index++;
                }
            }

            // Order matters here. Progress and peeks reset first. shuffleGrids then assigns
            // shuffled positions, and the creation animation slides each tile from its right cell
            // to that position. Drags are accepted only after the status becomes ready and the
            // animation ends.
            resetProgress();
            shuffleGrids();
            startAnimatePuzzleCreation();
            mPuzzleStatus = PUZZLE_READY;
            startTimer();
            showPuzzleButtons(true);

        } else {
            Log.e(TAG, "init a ready puzzle?");
            drawGrids();
        }
    }

    /**
     * lockCanvas returns null while the surface does not exist. In that case nothing is drawn
     * here, and the preview appears only when PUZZLE_VIEW_CREATED arrives and the handler calls
     * startPuzzle again.
     */
    protected void drawUnshuffledPuzzle() {

        mLevelManager.getLevelSetting(mLevelIndex);

        Canvas c = mPuzzleView.mHolder.lockCanvas(null);
        if (c != null) {
            Paint paint = new Paint();
            // Alpha 220 of 255 over a white background shows the preview slightly faded.
            paint.setAlpha(220);
            c.drawColor(Color.WHITE);
            c.drawBitmap(this.mPuzzleRawPicture, 0, 0, paint);
            mPuzzleView.mHolder.unlockCanvasAndPost(c);
        }

    }

    /**
     * Reshuffles the existing tiles without rebuilding them, so it does nothing while no board
     * exists. Setting PUZZLE_READY also reopens a completed puzzle for play.
     */
    protected void restartPuzzle() {
        if (mPuzzleStatus != PUZZLE_NOTREADY) {
            resetProgress();
            shuffleGrids();
            startAnimatePuzzleCreation();
            mPuzzleStatus = PUZZLE_READY;
            resumeTimer();
        }
    }

    /**
     * Called by the animation thread whenever an animation ends, including the shuffle animation.
     * If any tile is out of place it returns false and changes nothing.
     */
    private boolean checkPuzzleComplete() {
        for (Grid g : mGridList) {
            if (!g.isRightPositioned())
                return false;
        }
         // Runs on the animation thread, so the result is posted to mHandler and completePuzzle
         // runs on the main thread. The 800 ms delay lets the last move show before the dialog.
         // A complete puzzle takes no more moves until it is reshuffled.
         mPuzzleStatus = PUZZLE_COMPLETE;
         mHandler.sendEmptyMessageDelayed(PUZZLE_RESOLVED, 800); 
        return true;
    }

    /**
     * Gives each tile a copy of its right position, so later swaps exchange the copies and never
     * share a Point with mRightPosition.
     */
    private void resetGrids() {
        for (Grid g : mGridList) {
            g.mCurrPosition = new Point(g.mRightPosition);
        }
    }

    /**
     * Shuffles with 30 random swaps starting from the solved layout. Draws where i equals j are
     * skipped, so fewer than 30 swaps may happen. Each swap exchanges both position and mCurrGrid
     * through switchGrid.
     */
    private void shuffleGrids() {
        resetGrids();
        Random random = new Random();
        int grids = mGridList.size();
        int exchangeTimes = 30;
        for (int t = 0; t < exchangeTimes; t++) {
            int i = random.nextInt(grids);
            int j = random.nextInt(grids);
            if (i != j) {
                Grid grid1 = mGridList.get(i);
                Grid grid2 = mGridList.get(j);
                switchGrid(grid1, grid2);
            }
        }
    }

    /**
     * A built-in level resolves its mLevelName to a drawable id by name and crops that image with
     * the level's orientation; a photo is cropped from its file path. getIdentifier returns 0 for
     * an unknown name.
     */
    protected Bitmap loadCropedPicture(int w, int h) {
        Bitmap bitmap;

        if (mIsBuiltInImage) {

            String picname = mLevelManager.getLevelSetting(mLevelIndex).mLevelName;
            int orient = mLevelManager.getLevelSetting(mLevelIndex).mOritentation;
            int id = this.getResources().getIdentifier(picname, "drawable",
                    getPackageName());

            bitmap = MyBitmap.cropImage(BitmapFactory.decodeResource(
                    getResources(), id), w, h, orient);
            if (bitmap == null)
                Log.e(TAG, "missing source image " + picname);
        } else {
            bitmap = MyBitmap.cropImage(mPhotoName, w, h);
        }
        
        if (bitmap==null){
        	FlurryAgent.onEvent("Grid Puzzle 3, recycled puzzle", null);
        }        
        return bitmap;
    }

    protected void reDraw() {
        drawGrids();
    }

    /**
     * Repaints only the union of the tiles' dirty rectangles when any is set, and the whole
     * surface otherwise. Tiles are painted in list order, and the focused tile is painted once
     * more at the end, so a dragged tile covers the tiles it passes over. Runs on the main thread
     * during drags and on the animation thread during animations.
     */
    private void drawGrids() {
        Canvas c = null;
        Rect dirtyRect = new Rect();
        for (Grid g : mGridList) {
            if (!g.mDirtyRect.isEmpty())
                dirtyRect.union(g.mDirtyRect);
        }
        if (!dirtyRect.isEmpty()) {
            c = mPuzzleView.mHolder.lockCanvas(dirtyRect);
            MyDbgLog(TAG, "dirty " + dirtyRect.toString());
        } else {
            c = mPuzzleView.mHolder.lockCanvas(null);
            MyDbgLog(TAG, "no dirty " + dirtyRect.toString());
        }
        if (c != null) {
            c.drawColor(Color.GRAY);
            if (c != null) {
                for (Grid g : mGridList) {
                    g.draw(c);
                }
                if (mFocusedGrid != null)
                    mFocusedGrid.draw(c);
                mPuzzleView.mHolder.unlockCanvasAndPost(c);
            }
        }
    }

    /**
     * Each tile slides from its right cell to its shuffled cell over PUZZLE_CREATION_DURATION, so
     * the player briefly sees the solved picture come apart.
     */
    private void startAnimatePuzzleCreation() {
        long start = System.currentTimeMillis();
        long duration = PUZZLE_CREATION_DURATION;

        for (Grid g : mGridList) {
            g.setAnim(g.mRightPosition, g.mCurrPosition, start, duration);
        }
        mAnimStopTime = start + duration;
        startAnimPuzzleMove();
    }

    /**
     * Only sets the stop time and starts the thread. The caller must already have given each
     * moving tile its animation through setAnim, as releaseFocusGrid does.
     */
    protected void startAnimatePuzzleSwitch() {
        long start = System.currentTimeMillis();
        long duration = PUZZLE_SWITCH_DURATION;
        mAnimStopTime = start + duration;
        startAnimPuzzleMove();
    }

    /**
     * Steps every tile's animation, repaints, then sleeps about 20 ms. Once all tiles report their
     * animation ended, it clears mAnimPuzzleMoveThread before setting ANIM_STOP, so a drop allowed
     * by ANIM_STOP finds the field null and can start a fresh thread.
     */
    class animPuzzleMoveThread extends Thread {
        public void run() {
            mAnimStatus = ANIM_INPROGRESS;
            while (true) {
                long currTime = System.currentTimeMillis();
                boolean isEnd = animatePuzzleMove(currTime);
                if (isEnd) {
                    mAnimPuzzleMoveThread = null;
                    mAnimStatus = ANIM_STOP;
                    checkPuzzleComplete();
                    break;
                } else {                	
                    try {
                        sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Starts a thread only when none is running. Because touches are ignored until ANIM_STOP, a
     * drop normally finds no thread running.
     */
    protected void startAnimPuzzleMove() {
        if (mAnimPuzzleMoveThread == null) {
            mAnimPuzzleMoveThread = new animPuzzleMoveThread();
            mAnimPuzzleMoveThread.start();
        }
    }

    /**
     * Steps every tile even after one reports it is unfinished, so all tiles move in the same
     * frame. Returns true only when every tile's anim reports its end.
     */
    private boolean animatePuzzleMove(long currTime) {
        boolean animEnd = true;

        for (Grid g : mGridList) {
            boolean end = g.anim(currTime);
            if (end == false)
                animEnd = false;
        }
        drawGrids();
        return animEnd;
    }

    public boolean onTouch(View view, MotionEvent event) {
        boolean result = false;
        if (view.getId() == R.id.grid_puzzle_view) {
            result = onTearViewTouch(event);
        } else {
            Log.e(TAG, "touch event not handled");

        }
        return result;
    }

    /**
     * Returns true for every event so the view keeps receiving the move and up events of a
     * gesture, even ones it ignores. Drags act only while the board is in play and no animation is
     * running.
     */
    private boolean onTearViewTouch(MotionEvent event) {
        if (mPuzzleStatus == PUZZLE_READY && mAnimStatus == ANIM_STOP) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            MyDbgLog(TAG, "touch " + x + " " + y);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    changeFocusGrid(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    releaseFocusGrid(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveFocusGird(x, y);
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * The tile being dragged, and a copy of its position when the drag began: the cell it returns
     * to, or the cell the swapped tile takes.
     */
    private Grid mFocusedGrid = null;
    private Point mFocusedPostion = null;

    /**
     * Takes the first tile in list order that reports isFocused under the touch, records the drag
     * start for translate, and clears the previous focus. A touch over no tile leaves nothing
     * focused, so the rest of that gesture does nothing.
     */
    private void changeFocusGrid(int x, int y) {
        Grid g = null;
        for (Grid grid : mGridList) {
            if (grid.isFocused(x, y)) {
                g = grid;
                if (mFocusedGrid != null)
                    mFocusedGrid.mIsFocus = false;
                g.mDragStartPoint = new Point(x, y);
                g.mIsFocus = true;
                mFocusedGrid = g;
                mFocusedPostion = new Point(g.mCurrPosition);
                break;
            }
        }
        if (g == null) {
            Log.e(TAG, "no focus");
            mFocusedGrid = null;
        }

    }

    /**
     * Moving a tile to the end of mGridList makes drawGrids paint it last, on top of the others.
     */
    private void bringGridToFront(Grid front) {
        mGridList.remove(front);
        mGridList.add(front);
    }

    protected void moveFocusGird(int x, int y) {
        if (mFocusedGrid != null) {
            mFocusedGrid.translate(x, y);
            drawGrids();
        }
    }

    /**
     * Every release of a focused tile counts as a move, even when the tile is dropped back on its
     * own cell.
     */
    private void releaseFocusGrid(int x, int y) {
        if (mFocusedGrid != null) {
            mMoves++;
            updateProgress();
            mFocusedGrid.translate(x, y);
            drawGrids();
            // check if focused grid will replace another grid
            Point cp = mFocusedGrid.getCenterPoint();

            // The target is the first unfocused tile whose area contains the dragged tile's center
            // point.
            Grid toGrid = null;
            for (Grid g : mGridList) {
                if (!g.mIsFocus && g.isContain(cp.x, cp.y)) {
                    toGrid = g;
                    break;
                }
            }
            if (toGrid != null) {
                // Both tiles animate at once: the dragged tile from where it was dropped to the
                // target's cell, and the target to the dragged tile's starting cell.
                mFocusedGrid.setAnim(mFocusedGrid.mCurrPosition,
                        toGrid.mCurrPosition, System.currentTimeMillis(),
                        PUZZLE_SWITCH_DURATION);
                toGrid.setAnim(toGrid.mCurrPosition, mFocusedPostion,
                        System.currentTimeMillis(), PUZZLE_SWITCH_DURATION);
                // Restoring the starting position first means switchGrid hands the target the
                // pre-drag cell rather than the drop point, and gives the dragged tile the
                // target's cell and slot number.
                mFocusedGrid.mCurrPosition = mFocusedPostion;
                switchGrid(mFocusedGrid, toGrid);
                // The dragged tile goes to the end last, so it stays on top while both tiles
                // slide.
                bringGridToFront(toGrid);
                bringGridToFront(mFocusedGrid);
            } else {
                mFocusedGrid.setAnim(mFocusedGrid.mCurrPosition,
                        mFocusedPostion, System.currentTimeMillis(),
                        PUZZLE_SWITCH_DURATION);
                bringGridToFront(mFocusedGrid);

            }
            // When this animation ends, the thread runs checkPuzzleComplete, which is where a
            // finishing swap is detected.
            startAnimatePuzzleSwitch();
            vibrator(20);
            mFocusedGrid.mIsFocus = false;
            mFocusedGrid = null;
        } else {
            Log.e(TAG, "no grid to release");
        }
    }

    /**
     * Runs on the main thread from PUZZLE_RESOLVED. Best moves and best seconds are kept
     * separately, and each is lowered only by a strictly better value, so the two records can come
     * from different games. Either improvement counts as a new high. The next level is unlocked
     * whether or not a record was set.
     */
    protected void completePuzzle() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        ScoreItem score = this.mLevelManager.getLevelScore(mLevelIndex);
        boolean isNew = false;
        if (score.mMoves > mMoves) {
            score.mMoves = mMoves;
            isNew = true;
        }
        if (score.mScore > mElapseSec) {
            score.mScore = mElapseSec;
            isNew = true;
        }
        mLevelManager.unlockLevel(mLevelIndex + 1);
        mIsNewHigh = isNew;
        buildPuzzleCompleteDialog(mIsNewHigh);
    }

    protected Runnable updateGrids = new Runnable() {
        public void run() {
            vibrator(20);
            drawGrids();
        }
    };

    protected Runnable promptCompelteDialog = new Runnable() {
        public void run() {
            buildPuzzleCompleteDialog(mIsNewHigh);
        }
    };

    /**
     * Returns null for every id; the dialogs are built directly with AlertDialog.Builder instead.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_PUZZLE_COMPLETE_ID:
                break;
            case DIALOG_PUZZLE_EXIT_ID:
                break;
        }
        return dialog;
    }

    /**
     * Replay reshuffles the same tiles through restartPuzzle, and Next Level moves on through
     * goToNextPuzzle. If the picture was released, it is reloaded before being shown.
     */
    protected void buildPuzzleCompleteDialog(boolean newHigh) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.puzzle_complete_dialog,
                (ViewGroup) findViewById(R.id.puzzle_complete_layout_root));

        TextView text = (TextView) layout
                .findViewById(R.id.puzzle_complete_notes);
        text.setText("Congratullations! You resolve this puzzle in "
                + mElapseSec + " seconds.");

        ImageView image = (ImageView) layout
                .findViewById(R.id.puzzle_complete_image);
        validateRawPicture();
        if (mPuzzleRawPicture==null || mPuzzleRawPicture.isRecycled()){
            FlurryAgent.onEvent("Grid Puzzle 1, recycled puzzle", null);
        }        
        image.setImageBitmap(mPuzzleRawPicture);

        String title;
        if (newHigh) {
            title = "Level " + mLevelIndex + " - New High Score";
        } else {
            title = "Level " + mLevelIndex + " Complete";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton("Replay",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                restartPuzzle();
                            }
                        })
                .setNegativeButton("Next Level",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                goToNextPuzzle();
                            }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void freeGridList() {
        // The animation thread draws the grids, so it ends before they are freed.
        Thread anim = mAnimPuzzleMoveThread;
        if (anim != null) {
            try {
                anim.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Each tile bitmap is recycled before the list is cleared, so a later call finds nothing
        // to recycle.
        for (Grid grid : mGridList) {
            grid.mBitmap.recycle();
            grid.mBitmap = null;
        }
        mGridList.clear();
    }

    /**
     * Order matters: the tiles go first, because freeGridList waits for the animation thread that
     * draws them; then the clock stops and the full picture is recycled.
     */
    protected void releaseResource() {
        freeGridList();
        stopTimer();

        if (mPuzzleRawPicture != null) {
            mPuzzleRawPicture.recycle();
            mPuzzleRawPicture = null;
        }
    }

    /**
     * Exchanges both screen position and slot number, so each tile's placement state moves with
     * the tile. The Point objects themselves are swapped, not copied.
     */
    public void switchGrid(Grid g1, Grid g2) {
        Point p = g1.mCurrPosition;
        g1.mCurrPosition = g2.mCurrPosition;
        g2.mCurrPosition = p;

        int grid = g1.mCurrGrid;
        g1.mCurrGrid = g2.mCurrGrid;
        g2.mCurrGrid = grid;
    }

    /**
     * Built-in levels wrap from the last level back to 1; with 20 levels, level 20 goes to 1. A
     * photo puzzle takes a random photo from the list, which may be the current one again.
     */
    protected void goToNextPuzzle() {
        releaseResource();
        if (mIsBuiltInImage) {
            if (mLevelIndex >= mLevelManager.getLevelCount()) {
                mLevelIndex = 1;
            } else {
                mLevelIndex++;
            }
        } else {
            if (mPhotoNameList == null) {
                Toast.makeText(this, "No SD Card.", Toast.LENGTH_SHORT).show();
                return;
            }
            if (mPhotoNameList.size() > 0) {
                mPhotoName = mPhotoNameList.get(mRandom.nextInt(mPhotoNameList
                        .size()));
                startPuzzle();
            } else {
                Toast.makeText(this, "No photos.", Toast.LENGTH_SHORT).show();
            }

        }

        startPuzzle();
    }

    protected void goToPrevPuzzle() {
        if (mIsBuiltInImage) {
            // Levels are numbered from 1, so level 1 has no previous level and keeps its game.
            if (mLevelIndex <= 1) {
                Toast.makeText(this, "no more levels",
                        Toast.LENGTH_SHORT).show();
            } else {
                releaseResource();
                --mLevelIndex;
                startPuzzle();
            }
        }
    }

    /**
     * Releases the current board first, then starts the given level; a level below 1 only shows a
     * toast.
     */
    protected void gotoBuiltInPuzzle(int level) {
        releaseResource();
        mLevelIndex = level;
        if (mLevelIndex < 1)
            Toast.makeText(this, "no more levels",
                    Toast.LENGTH_SHORT).show();
        else
            startPuzzle();
    }

    /**
     * Uniform over 1 to getLevelCount. nextInt throws IllegalArgumentException when the count is
     * 0.
     */
    private int getNextRandomLevel() {
        int level = mRandom.nextInt(mLevelManager.getLevelCount()) + 1;
        return level;
    }

    /**
     * Used by the swizzle button and by a shake. Built-in levels advance and wrap around (level 12
     * of 12 goes to 1), and photo puzzles pick a random photo.
     */
    private void switchPuzzle() {

        if (mIsBuiltInImage) {
            int newlevel = mLevelIndex;
            newlevel++;
            if (newlevel > mLevelManager.getLevelCount())
                newlevel = 1;
            mLevelIndex = newlevel;
            gotoBuiltInPuzzle(newlevel);

        } else {
            if (mPhotoNameList != null && mPhotoNameList.size() > 0) {
                mPhotoName = mPhotoNameList.get(mRandom.nextInt(mPhotoNameList
                        .size()));
                startPuzzle();
            } else {
                Toast.makeText(this, mPhotoNameList == null ? "No SD Card." : "No photos.", Toast.LENGTH_SHORT).show();
            }
        }

    }

    private void onShake() {
        switchPuzzle();
    }

    /**
     * Created in onCreate on the main thread, so messages from the Timer, the sensor and the
     * animation thread are all handled there.
     */
    class GridPuzzleHandler extends Handler {
        public GridPuzzleHandler() {
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Restarts a puzzle that is still waiting, whose preview may not have been drawn
                // yet, and only repaints a board that is already in play.
                case PUZZLE_VIEW_CREATED:
                    if (mPuzzleStatus == PUZZLE_NOTREADY) {
                        startPuzzle();
                    } else {
                        reDraw();
                    }
                    break;
                // shake message from MySensor
                case MySensor.SENSOR_SHAKE:
                    onShake();
                    break;
                case UPDATE_TIMER:
                    updateElapseSec();
                    break;
                case PUZZLE_RESOLVED:
                    completePuzzle();
                    break;
                case ANIMATE_PUZZLE_CREATION:
                default:
                    break;

            }
        }
    }

    // timer counter
    protected void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mAnimationTimer != null) {
            mAnimationTimer.cancel();
            mAnimationTimer = null;
        }
    }

    protected void startTimer() {
        resumeTimer();
    }

    /**
     * Does nothing while a Timer exists, so repeated resumes do not stack clocks. Timer runs the
     * task on its own thread, so the task posts UPDATE_TIMER rather than touching views. With
     * delay 0 and period 1000 ms, the first second is counted immediately.
     */
    protected void resumeTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
            mTimerTask = new TimerTask() {
                public void run() {
                    mHandler.sendEmptyMessage(UPDATE_TIMER);
                }
            };
            mTimer.schedule(mTimerTask, 0, 1000);
        }
    }

    /**
     * Vibrates for the given number of milliseconds; drops call it with 20.
     */
    protected void vibrator(int time) {
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        v.vibrate(time);
    }

    /**
     * The Mobclix banner becomes visible only after a successful load; a failed load removes it
     * from the layout with GONE.
     */
    public void onSuccessfulLoad(MobclixAdView view) {
        AdsDbgLog("MobclixAdvertisingView",
                "The ad request was successful!");
        // use this method to show mobclixAdViewReference
        view.setVisibility(View.VISIBLE);

    }

    public void onFailedLoad(MobclixAdView view, int errorCode) {
        AdsDbgLog("MobclixAdvertisingView", "The ad request failed with error code: "
                        + errorCode);
        // use this method to hide mobclixAdViewReference
        view.setVisibility(View.GONE);
    }

    public void onAdClick(MobclixAdView adView) {
        AdsDbgLog("MobclixAdvertisingView", "Ad clicked!");
    }

    public void onCustomAdTouchThrough(MobclixAdView adView, String string) {
        AdsDbgLog("MobclixAdvertisingView", "The custom ad responded with '"
                + string + "' when touched!");
    }

    public boolean onOpenAllocationLoad(MobclixAdView adView,
                                        int openAllocationCode) {
        // This gets called when an ad request returns with
        // specific openAllocationCode that you should handle.
        AdsDbgLog("MobclixAdvertisingView", "The ad request returned open allocation code: "
                        + openAllocationCode);
        // return true if the event was handled
        return false;
    }

    /**
     * Keyword string returned to the Mobclix listener interface.
     */
    public String keywords() {
        return "game,puzzle,video,casual";
    }

    public String query() {
        return "query";
    }

    private String TAG = "GridPuzzle";

    /**
     * Discards every message, so MyDbgLog calls produce no log output; ad events go through
     * AdsDbgLog to Log.d.
     */
    private void MyDbgLog(String tag, String msg) {
    }

    private void AdsDbgLog(String tag, String msg) {
        Log.d(tag, msg);
    }

}
