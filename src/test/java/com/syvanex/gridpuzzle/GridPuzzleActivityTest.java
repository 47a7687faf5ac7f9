/*
 * Robolectric tests that play GridPuzzleActivity through its GridPuzzleView. The picture is shown
 * faded until a size button cuts it into tiles; dragging a tile onto another swaps them and counts
 * a move, and solving the level shows a dialog and records moves and seconds. The tests also cover
 * the level buttons, peeks, the menu, own photos with the photo picker, and a shake read from the
 * accelerometer. Tile creation and tile moves run on mAnimPuzzleMoveThread, so each test calls
 * settle after anything that moves tiles and before it reads them.
 */
package com.syvanex.gridpuzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import com.syvanex.Photos;
import com.syvanex.Play;
import com.syvanex.SurfaceShadow;
import com.syvanex.puzzle.score.ScoreBoard;
import com.syvanex.tearheal.kitty.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SurfaceShadow provides the surface bitmap that mSurface reads, and native graphics mode puts
 * real pixels in it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SurfaceShadow.class)
public class GridPuzzleActivityTest {
	/**
	 * The controller is kept so that tests can pause the activity and check what it saves or
	 * releases.
	 */
	private ActivityController<GridPuzzleActivity> mController;
	private GridPuzzleActivity mGame;
	private GridPuzzleView mView;
	private Bitmap mSurface;

	/** Starts the game as ImageTypeSelector does, and the host creates its surface. */
	private void start(boolean builtIn, String photo) {
		Intent intent = new Intent().putExtra("build_in", builtIn).putExtra("level_index", -1)
				.putExtra("photo_name", photo);
		// setup runs the activity up to resumed, so the view is laid out before
		// SurfaceShadow.create sizes the surface from it.
		mController = Robolectric.buildActivity(GridPuzzleActivity.class, intent).setup();
		mGame = mController.get();
		mView = (GridPuzzleView) mGame.findViewById(R.id.grid_puzzle_view);
		mSurface = SurfaceShadow.create(mView);
	}

	private void click(int id) {
		mGame.findViewById(id).performClick();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) mGame.findViewById(id)).getText().toString();
	}

	private List<Grid> grids() {
		// The tiles, read by reflection; their objects keep their identity across swaps, so a test
		// can follow one tile.
		return Play.field(mGame, "mGridList");
	}

	private void settle(long postedDelayMs) throws InterruptedException {
		// Idling first lets a click's posted work start the move thread; the field is read only
		// after that, when Play.finish is called, so the current thread is the one joined.
		idle();
		Play.finish(mGame.mAnimPuzzleMoveThread, postedDelayMs);
	}

	/** Drags the tile onto the slot at (toX, toY). */
	private void swap(Grid grid, int toX, int toY) throws InterruptedException {
		// The press lands on the tile's middle, using the bitmap's width for both axes, and
		// dragging by the offset between the two top-left corners puts that middle on the middle
		// of the target slot.
		int half = grid.mBitmap.getWidth() / 2;
		Play.drag(mView, grid.mCurrPosition.x + half, grid.mCurrPosition.y + half,
				toX - grid.mCurrPosition.x, toY - grid.mCurrPosition.y);
		settle(0);
	}

	private void solve() throws InterruptedException {
		// Iterates a copy, so any change to the list during a swap cannot disturb the loop. Every
		// swap drags a tile onto a slot held by a misplaced tile, so tiles already in place are
		// never moved again.
		for (Grid grid : new ArrayList<Grid>(grids())) {
			if (!grid.isRightPositioned()) {
				swap(grid, grid.mRightPosition.x, grid.mRightPosition.y);
			}
		}
		// The extra 800 ms runs main-thread work posted with a delay, so the end-of-level dialog
		// can be read afterwards.
		settle(800);
	}

	private void goToLevel(int level) {
		// Next level wraps from 5 to 1, so any level from 1 to 5 is reached.
		while (mGame.mLevelIndex != level) {
			click(R.id.grid_puzzle_next_level);
		}
	}

	private static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	private static int faded(int color) {
		// Each channel is mixed with white at 35 parts in 255: a red of 211 becomes (211 * 220 +
		// 8925) / 255 = 217.
		return Color.rgb((Color.red(color) * 220 + 255 * 35) / 255, (Color.green(color) * 220 + 255 * 35) / 255,
				(Color.blue(color) * 220 + 255 * 35) / 255);
	}

	private static void assertColor(int expected, int actual) {
		// Alpha is ignored and each channel may differ by 2 to allow for rounding; the message
		// shows the actual colour in hex.
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) <= 2
				&& Math.abs(Color.green(expected) - Color.green(actual)) <= 2
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) <= 2);
	}

	@Test
	public void builtInLevelShowsFadedAndDraggingATileOntoAnotherSwapsThem() throws Exception {
		start(true, "no");
		int level = mGame.mLevelIndex;
		assertColor(faded(Play.LEVEL_COLORS[level - 1]), Play.center(mSurface));

		click(R.id.grid_puzzle_3x3);
		settle(0);
		assertEquals(9, grids().size());
		assertEquals("Level: " + level + " of 5", text(R.id.grid_puzzle_level));
		assertEquals("Moves: 0", text(R.id.grid_puzzle_moves));
		// The time label must already show at least one second and fewer than ten.
		assertTrue(text(R.id.grid_puzzle_time).matches("Time: 0:0[1-9]"));

		Grid first = grids().get(0);
		Grid second = grids().get(1);
		Point from = new Point(first.mCurrPosition);
		Point to = new Point(second.mCurrPosition);
		swap(first, to.x, to.y);
		assertEquals(to, first.mCurrPosition);
		assertEquals(from, second.mCurrPosition);
		assertEquals("Moves: 1", text(R.id.grid_puzzle_moves));

		// A drag that ends where it started leaves the tile in its place but still counts as a
		// move.
		Play.drag(mView, to.x + 10, to.y + 10, 0, 0);
		settle(0);
		assertEquals(to, first.mCurrPosition);
		assertEquals("Moves: 2", text(R.id.grid_puzzle_moves));
	}

	@Test
	public void aWholeGameKeepsItsRecordsThroughAPauseAndShowsThemInScores() throws Exception {
		start(true, "no");
		int level = mGame.mLevelIndex;
		click(R.id.grid_puzzle_3x3);
		settle(0);
		solve();

		assertEquals("Level " + level + " - New High Score", title(ShadowAlertDialog.getLatestAlertDialog()));
		int moves = mGame.mMoves;
		int seconds = mGame.mElapseSec;
		assertTrue(seconds > 0);
		click(R.id.grid_puzzle_score);
		String scores = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(scores, scores.contains("Level " + level + ": " + moves + " moves, " + seconds + " seconds"));
		// The following level, wrapping from 5 to 1, has no record yet and is listed with a dash.
		assertTrue(scores, scores.contains("Level " + (level % 5 + 1) + ": -"));

		// Pausing writes the score file, which is then read as raw XML and by a new activity that
		// loads it again.
		mController.pause();
		String file = new String(Files.readAllBytes(
				new File(mGame.getFilesDir(), "gridpuzzle_score.xml").toPath()), "UTF-8");
		assertTrue(file, file.contains("<Moves>" + moves + "</Moves>"));
		assertTrue(file, file.contains("<Score>" + seconds + "</Score>"));
		GridPuzzleActivity again = Robolectric.buildActivity(GridPuzzleActivity.class).setup().get();
		assertEquals(moves, again.mLevelManager.getLevelScore(level).mMoves);
		assertEquals(seconds, again.mLevelManager.getLevelScore(level).mScore);
	}

	@Test
	public void aLevelNotBeatenUnlocksTheNextReplayReshufflesAndNextLevelGoesOn() throws Exception {
		ScoreBoard saved = Play.scores(1);
		// A stored record of 0 moves and 0 seconds cannot be beaten, so finishing level 1 shows
		// the Complete title and not New High Score, and it still unlocks level 2.
		saved.getScore(1).mMoves = 0;
		saved.getScore(1).mScore = 0;
		saved.SaveScoreFile(RuntimeEnvironment.getApplication(), "gridpuzzle_score.xml");
		start(true, "no");
		goToLevel(1);
		click(R.id.grid_puzzle_3x3);
		settle(0);
		solve();
		assertEquals("Level 1 Complete", title(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(0, mGame.mLevelManager.getLevelScore(2).mIsLocked);
		assertEquals(1, mGame.mLevelManager.getLevelScore(3).mIsLocked);

		// The positive button plays the level again: the move count goes back to 0 and at least
		// one tile starts out of place.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(0);
		assertEquals(0, mGame.mMoves);
		boolean shuffled = false;
		for (Grid grid : grids()) {
			shuffled |= !grid.isRightPositioned();
		}
		assertTrue(shuffled);

		solve();
		// The negative button goes on to the next level and shows its faded picture.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(2, mGame.mLevelIndex);
		assertColor(faded(Play.LEVEL_COLORS[1]), Play.center(mSurface));
	}

	@Test
	public void peeksAreCountedBySize() throws Exception {
		start(true, "no");
		click(R.id.grid_puzzle_3x3);
		settle(0);
		for (int peek = 1; peek <= 2; peek++) {
			click(R.id.grid_puzzle_peek);
			assertEquals(peek + " of 2 Peek", title(ShadowAlertDialog.getLatestAlertDialog()));
			// Each peek dialog is dismissed so that the next peek's dialog is the latest one.
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		click(R.id.grid_puzzle_peek);
		assertEquals("No more peek left", ShadowToast.getTextOfLatestToast());

		click(R.id.grid_puzzle_next_level);
		// A 4 x 4 grid allows three peeks where 3 x 3 allows two.
		click(R.id.grid_puzzle_4x4);
		settle(0);
		click(R.id.grid_puzzle_peek);
		assertEquals("1 of 3 Peek", title(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void levelButtonsAndTheMenu() throws Exception {
		start(true, "no");
		goToLevel(5);
		click(R.id.grid_puzzle_swizzle);
		assertEquals(1, mGame.mLevelIndex);
		click(R.id.grid_puzzle_prev_level);
		// Previous level on level 1 does nothing while no grid is set, and the game stays on level
		// 1.
		click(R.id.grid_puzzle_prev_level);
		assertEquals(1, mGame.mLevelIndex);
		goToLevel(5);
		click(R.id.grid_puzzle_3x3);
		// Kept before the next click so the test can wait for the thread that is still creating
		// the tiles when the level changes.
		Thread creation = mGame.mAnimPuzzleMoveThread;
		click(R.id.grid_puzzle_next_level);
		Play.finish(creation, 800);
		// Changing the level while the tiles are being created shows no dialog, and the next
		// level's faded picture is shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, mGame.mLevelIndex);
		assertColor(faded(Play.LEVEL_COLORS[0]), Play.center(mSurface));

		click(R.id.grid_puzzle_3x3);
		settle(0);
		click(R.id.grid_puzzle_prev_level);
		// With a grid set, previous level on level 1 shows a toast.
		assertEquals("no more levels", ShadowToast.getTextOfLatestToast());
		// A reshuffle keeps nine tiles and sets the move count back to 0.
		click(R.id.grid_puzzle_reshuffle);
		settle(0);
		assertEquals(9, grids().size());
		assertEquals(0, mGame.mMoves);

		click(R.id.grid_puzzle_menu);
		Menu menu = shadowOf(mGame).getOptionsMenu();
		assertNotNull(menu);
		String[] items = { "Reshuffle", "More", "Scores", "Quit" };
		assertEquals(items.length, menu.size());
		for (int i = 0; i < items.length; i++) {
			assertEquals(items[i], menu.getItem(i).getTitle().toString());
		}
		shadowOf(mGame).clickMenuItem(mGame.COMMAND_MORE);
		Intent market = shadowOf(mGame).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://search?q=ExampleStudio"), market.getData());
		shadowOf(mGame).clickMenuItem(mGame.COMMAND_QUIT);
		assertTrue(mGame.isFinishing());
	}

	@Test
	public void ownPhotosPlayAndNextOrSwizzleTakeAnotherOne() throws Exception {
		String beach = Photos.write("beach.png", 0xFF00ACC1, 480, 480);
		String forest = Photos.write("forest.jpg", 0xFF33691E, 480, 480);
		start(false, beach);
		assertColor(faded(0xFF00ACC1), Play.center(mSurface));
		click(R.id.grid_puzzle_3x3);
		settle(0);
		click(R.id.grid_puzzle_swizzle);
		// Which of the two photos the swizzle takes is not fixed, so either one is accepted.
		assertTrue(beach.equals(mGame.mPhotoName) || forest.equals(mGame.mPhotoName));
		click(R.id.grid_puzzle_next_level);
		// The expected colour follows whichever photo the game now holds.
		int color = mGame.mPhotoName.equals(beach) ? 0xFF00ACC1 : 0xFF33691E;
		assertColor(faded(color), Play.center(mSurface));

		click(R.id.grid_puzzle_menu);
		Menu menu = shadowOf(mGame).getOptionsMenu();
		// With own photos the second menu item reads Photos in place of More.
		assertEquals("Photos", menu.getItem(1).getTitle().toString());
		String sunset = Photos.write("sunset.png", 0xFFFF7043, 480, 480);
		shadowOf(mGame).clickMenuItem(mGame.COMMAND_CHOOSE_PHOTO);
		Intent picker = shadowOf(mGame).getNextStartedActivity();
		// Photos.picked backs the picker's answer with a media provider that returns the file path
		// of sunset.
		shadowOf(mGame).receiveResult(picker, Activity.RESULT_OK, Photos.picked(sunset));
		assertEquals(sunset, mGame.mPhotoName);
		assertColor(faded(0xFFFF7043), Play.center(mSurface));
	}

	@Test
	public void ownPhotosWithoutPhotosOrWithoutSdCard() throws Exception {
		String beach = Photos.write("beach.png", 0xFF00ACC1, 480, 480);
		// Moved out of DCIM, the photo can still be shown at start, but next level and swizzle
		// find no other photo.
		new File(beach).renameTo(new File(Environment.getExternalStorageDirectory(), "beach.png"));
		beach = new File(Environment.getExternalStorageDirectory(), "beach.png").getPath();
		start(false, beach);
		click(R.id.grid_puzzle_next_level);
		assertEquals("No photos.", ShadowToast.getTextOfLatestToast());
		click(R.id.grid_puzzle_swizzle);
		assertEquals("No photos.", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		start(false, beach);
		click(R.id.grid_puzzle_swizzle);
		assertEquals("No SD Card.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aShakeSwitchesToTheNextPicture() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.SENSOR_SERVICE);
		// The accelerometer is added before start so the activity finds it when it registers its
		// listener.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		shadowSensors.addSensor(accelerometer);
		start(true, "no");
		int level = mGame.mLevelIndex;
		shadowSensors.sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 1, 1, 9 }).build());
		// The first reading is close to rest; the 150 ms sleep puts real time between it and the
		// strong second reading.
		Thread.sleep(150);
		shadowSensors.sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 120, 80, 9 }).build());
		idle();
		// The shake moves on one level, wrapping from 5 to 1.
		assertEquals(level % 5 + 1, mGame.mLevelIndex);

		mController.pause();
		// Pausing leaves no sensor listener registered.
		assertFalse(shadowSensors.getListeners().size() > 0);
	}
}
