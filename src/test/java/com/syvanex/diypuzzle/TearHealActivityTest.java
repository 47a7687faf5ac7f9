/*
 * Robolectric tests that play TearHealActivity through its TearView the way a user would: tear the
 * picture with finger strokes, cut it with the scissors into pieces, drop the pieces home, and use
 * the buttons, menus, dialogs and the level picker. Each test calls start first, which sets mGame,
 * mView and mSurface for all the helpers. Pixels are read from mSurface, the bitmap that
 * SurfaceShadow puts behind the view. State no view shows, such as mLevelIndex, mPuzzleManager and
 * mFocusedPiece, is read through Play.field by reflection.
 */
package com.syvanex.diypuzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syvanex.Photos;
import com.syvanex.Play;
import com.syvanex.SurfaceShadow;
import com.syvanex.levelpicker.LevelPickerActivity;
import com.syvanex.puzzle.score.ScoreBoard;
import com.syvanex.tearheal.BunchPieces;
import com.syvanex.tearheal.ImagePiece;
import com.syvanex.tearheal.JigsawPuzzleManager;
import com.syvanex.tearheal.kitty.R;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes drawing land in real bitmap pixels, so getPixel on the surface and
 * the pieces reads what the game drew, and SurfaceShadow gives the view a holder that has a canvas
 * once create runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SurfaceShadow.class)
public class TearHealActivityTest {
	/**
	 * Set by start; helpers called before start find these null.
	 */
	private TearHealActivity mGame;
	private TearView mView;
	private Bitmap mSurface;

	/** Starts the game as ImageTypeSelector does, and the host creates its surface. */
	private void start(boolean builtIn, String photo) {
		// With level_index -1 the tests do not rely on which level comes first; a test that needs
		// one steps with swizzle until level() reports it.
		Intent intent = new Intent().putExtra("build_in", builtIn).putExtra("level_index", -1)
				.putExtra("photo_name", photo);
		mGame = Robolectric.buildActivity(TearHealActivity.class, intent).setup().get();
		mView = (TearView) mGame.findViewById(R.id.tearview);
		// Runs after setup so the view already has its laid-out size, which SurfaceShadow.create
		// uses for the bitmap; create then calls surfaceCreated and idles the main looper.
		mSurface = SurfaceShadow.create(mView);
	}

	private void click(int id) {
		// Idling afterwards runs whatever the click posted to the main thread before the caller
		// asserts.
		mGame.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int level() {
		// Play.field looks for the field on the class and then on each superclass, and fails the
		// test if it is found on none.
		return Play.<Integer>field(mGame, "mLevelIndex");
	}

	private JigsawPuzzleManager pieces() {
		return Play.field(mGame, "mPuzzleManager");
	}

	/** Tears from edge to edge along the given columns and rows of the picture's region. */
	private void tear(int columns, int rows) {
		// Vertical strokes split the span from x 20 to 300 evenly: with one column i/(columns+1)
		// is 1/2, so x = 20 + 140 = 160. Each stroke runs from y 25 to height - 25.
		for (int i = 1; i <= columns; i++) {
			float x = 20 + 280f * i / (columns + 1);
			// Strokes stop 5 px short of the region's edges, and the game carries ends that close
			// across the edge (see strokeEndsWithinTwentyPixelsOfTheEdgeAreCarriedAcrossIt), so
			// every stroke cuts all the way through; tear(1, 1) therefore makes 4 pieces.
			Play.drag(mView, x, 25, 0, mView.getHeight() - 50);
		}
		for (int i = 1; i <= rows; i++) {
			// Rows split the height in the same way, from y 20 to height - 20, and each stroke
			// runs from x 25 to 295.
			float y = 20 + (mView.getHeight() - 40f) * i / (rows + 1);
			Play.drag(mView, 25, y, 270, 0);
		}
	}

	private AlertDialog cut() {
		// The returned dialog shows the piece count and difficulty only when the strokes made
		// pieces; with no stroke the scissors show a toast, and this returns whichever dialog was
		// shown before.
		click(R.id.scissor);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Drops the top piece on its place. */
	private void dropTopPieceHome() {
		JigsawPuzzleManager manager = pieces();
		// The last bunch in mZOrderList is the one drawn on top, so a press on its visible pixel
		// can only pick that bunch.
		ImagePiece piece = manager.mZOrderList.get(manager.mZOrderList.size() - 1).getFirstPiece();
		// visiblePoint returns an opaque pixel; the middle of a piece's bounds may be transparent,
		// and a press there could pick a piece lying below.
		Point at = Play.visiblePoint(piece);
		// Adding mOrigX and mOrigY turns picture coordinates into view coordinates, and dragging
		// by mOrigX - mX and mOrigY - mY carries the piece exactly onto its own place.
		Play.drag(mView, at.x + mView.mOrigX, at.y + mView.mOrigY, piece.mOrigX - piece.mX, piece.mOrigY - piece.mY);
	}

	/** The bunch whose piece shows at (x, y) of the picture, or null. */
	private BunchPieces drawnAt(int x, int y) {
		List<BunchPieces> order = pieces().mZOrderList;
		// Walking from the end of the list down means the first opaque hit is the bunch drawn on
		// top at that point.
		for (int i = order.size() - 1; i >= 0; i--) {
			ImagePiece piece = order.get(i).getFirstPiece();
			int px = x - piece.mX, py = y - piece.mY;
			// The range checks must come first, because getPixel throws for a point outside the
			// piece's bitmap.
			if (px >= 0 && py >= 0 && px < piece.mBound.width() && py < piece.mBound.height()
					&& piece.mBitmap.getPixel(px, py) != Color.TRANSPARENT) {
				return order.get(i);
			}
		}
		return null;
	}

	/** A point of the picture where a piece shows and a hit test on view coordinates finds another. */
	private Point spotFoundElsewhereInViewCoordinates() {
		// Such a spot may not exist for every layout, so the pieces are reshuffled and searched
		// again, up to 20 times, before the test fails.
		for (int shuffles = 0; shuffles < 20; shuffles++) {
			// Stepping by 4 px in each direction keeps the search short while still finding
			// overlaps a few pixels wide.
			for (int y = 0; y < mView.mImageHeight; y += 4) {
				for (int x = 0; x < mView.mImageWidth; x += 4) {
					// getFocusPiece is given view coordinates here, and it returns -1 where it
					// finds no bunch.
					int found = pieces().getFocusPiece(x + mView.mOrigX, y + mView.mOrigY);
					BunchPieces drawn = drawnAt(x, y);
					if (drawn != null && found != -1 && pieces().mZOrderList.get(found) != drawn) {
						return new Point(x, y);
					}
				}
			}
			click(R.id.grid_puzzle_reshuffle);
		}
		throw new AssertionError("no such spot");
	}

	private void heal() {
		// Each drop locks the top piece; the assertion stops a drop that never locks anything from
		// looping forever, since more drops than pieces cannot be needed.
		for (int drops = 0; !pieces().isAllSet(); drops++) {
			assertTrue(drops < pieces().getPuzzlePiecesNumber());
			dropTopPieceHome();
		}
	}

	/** Opens the options menu as the menu key does, and reads its items. */
	private String menu() {
		// Each menu item's title is followed by a space and trim drops the last one, so the result
		// looks like "New Reshuffle Levels"; closing the menu lets the next call open it afresh.
		mGame.openOptionsMenu();
		Menu menu = shadowOf(mGame).getOptionsMenu();
		String titles = "";
		for (int i = 0; i < menu.size(); i++) {
			titles += menu.getItem(i).getTitle() + " ";
		}
		mGame.closeOptionsMenu();
		return titles.trim();
	}

	@Test
	public void aTornPictureHealsToTheNextLevelAndASecondPictureTearsToo() throws Exception {
		start(true, "nofile");
		// Swizzle moves one level on at a time, so this loop stops at level 1 whatever level the
		// game started on.
		while (level() != 1) {
			click(R.id.grid_puzzle_swizzle);
		}
		// Point (10, 10) lies outside the picture and is black; the middle of the surface shows
		// the level's shape.
		assertEquals(Color.BLACK, mSurface.getPixel(10, 10));
		assertEquals(Play.LEVEL_COLORS[0], Play.center(mSurface));

		tear(1, 1);
		AlertDialog info = cut();
		assertEquals("4 Pieces!", text(info, R.id.piece_number));
		assertEquals("Difficulty: Easy", text(info, R.id.diff_text));
		// The rating is (pieces + 5) / 10 with an upper bound of 5: 4 pieces give 9 / 10 = 0.9.
		assertEquals(0.9f, ((RatingBar) info.findViewById(R.id.difficulty)).getRating(), 0.01);
		assertEquals(View.INVISIBLE, mGame.findViewById(R.id.scissor).getVisibility());
		assertEquals(View.VISIBLE, mGame.findViewById(R.id.grid_puzzle_peek).getVisibility());

		heal();
		// Waits for the cheer animation thread, which may be null, and then runs what it posted to
		// the main thread.
		Play.finish((Thread) Play.field(mGame, "mAnimationCheerThread"), 0);
		assertEquals(Play.LEVEL_COLORS[0], Play.center(mSurface));
		ScoreBoard saved = new ScoreBoard();
		// The result is checked in the score file that finishing the level wrote, not only in
		// memory: level 2 is unlocked and level 3 stays locked.
		saved.loadScores(mGame, "diypuzzle_score.xml");
		assertEquals(0, saved.getScore(2).mIsLocked);
		assertEquals(1, saved.getScore(3).mIsLocked);

		click(R.id.grid_puzzle_swizzle);
		assertEquals(Play.LEVEL_COLORS[1], Play.center(mSurface));
		tear(2, 0);
		assertEquals("3 Pieces!", text(cut(), R.id.piece_number));
	}

	@Test
	public void withNoStrokeTheScissorsCutNothing() {
		start(true, "nofile");
		int toasts = ShadowToast.shownToastCount();
		click(R.id.scissor);
		// Exactly one new toast is expected, with no pieces made and the scissors still showing,
		// so the player can try again.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("Use your finger to tear image to pieces", ShadowToast.getTextOfLatestToast());
		assertEquals(0, pieces().getPuzzlePiecesNumber());
		assertEquals(View.VISIBLE, mGame.findViewById(R.id.scissor).getVisibility());
		click(R.id.grid_puzzle_reshuffle);
		assertEquals("Tear puzzle first.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backWhileHealingAsksBeforeLeaving() {
		start(true, "nofile");
		tear(1, 0);
		cut();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// True means the back key was taken by the game and not by the default handling.
		assertTrue(mGame.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit", shadowOf(exit).getTitle().toString());
		// The neutral button keeps the player in the game; only the positive button ends the
		// activity.
		exit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(mGame.isFinishing());

		mGame.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mGame.isFinishing());
	}

	@Test
	public void menuPeeksReshuffleAndSwizzle() {
		start(true, "nofile");
		// Before any tear the menu holds only the item that cuts the picture.
		assertEquals("Tear", menu());
		tear(1, 1);
		// Menu item 16 cuts the picture as the scissors do.
		shadowOf(mGame).clickMenuItem(16);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, pieces().getPuzzlePiecesNumber());
		assertEquals("New Reshuffle Levels", menu());
		ImagePiece top = pieces().mZOrderList.get(3).getFirstPiece();
		int x = top.mBound.width() / 2, y = top.mBound.height() / 2;
		// A piece is drawn at mOrigX + mX and mOrigY + mY on the surface, so its middle pixel must
		// match the surface there.
		assertEquals(top.mBitmap.getPixel(x, y), mSurface.getPixel(mView.mOrigX + top.mX + x, mView.mOrigY + top.mY + y));

		Point spot = spotFoundElsewhereInViewCoordinates();
		BunchPieces drawn = drawnAt(spot.x, spot.y);
		Play.touch(mView, MotionEvent.ACTION_DOWN, spot.x + mView.mOrigX, spot.y + mView.mOrigY);
		// At this spot a hit test on view coordinates finds some other bunch, yet the touch has to
		// focus the bunch that is drawn there.
		assertEquals(drawn, Play.field(mGame, "mFocusedPiece"));
		Play.touch(mView, MotionEvent.ACTION_UP, spot.x + mView.mOrigX, spot.y + mView.mOrigY);
		dropTopPieceHome();
		// The piece dropped home is locked and moved to the front of mZOrderList, under all the
		// loose pieces.
		assertTrue(pieces().mZOrderList.get(0).mIsLocked);
		click(R.id.grid_puzzle_reshuffle);
		// A reshuffle keeps the same four bunches and unlocks every one of them, including the
		// piece already placed.
		assertEquals(4, pieces().mZOrderList.size());
		for (BunchPieces bunch : pieces().mZOrderList) {
			assertFalse(bunch.mIsLocked);
		}
		for (int peek = 1; peek <= 3; peek++) {
			click(R.id.grid_puzzle_peek);
			assertEquals(peek + " of 3 Peek", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		}
		// Three peeks are allowed; the fourth press only shows a toast.
		click(R.id.grid_puzzle_peek);
		assertEquals("No more peek left", ShadowToast.getTextOfLatestToast());

		while (level() != 5) {
			click(R.id.grid_puzzle_swizzle);
		}
		// A swizzle on level 5 wraps to level 1 and brings a fresh, untorn picture, so the menu
		// offers only the cut item again.
		click(R.id.grid_puzzle_swizzle);
		assertEquals(1, level());
		assertEquals(Play.LEVEL_COLORS[0], Play.center(mSurface));
		assertEquals("Tear", menu());
		tear(2, 0);
		shadowOf(mGame).clickMenuItem(16);
		assertEquals(3, pieces().getPuzzlePiecesNumber());
		// Menu item 32 ends the activity.
		shadowOf(mGame).clickMenuItem(32);
		assertTrue(mGame.isFinishing());
	}

	@Test
	public void theLevelPickerHandsBackALevelReadyToTear() {
		// Levels 1 to 3 are saved as unlocked before the game starts, so the level picker reads
		// them from the file.
		Play.scores(3).SaveScoreFile(RuntimeEnvironment.getApplication(), "diypuzzle_score.xml");
		start(true, "nofile");
		tear(1, 0);
		cut();
		// Menu item 64 starts LevelPickerActivity, and the intent it starts is captured here to
		// hand over to the picker.
		shadowOf(mGame).clickMenuItem(64);
		Intent picking = shadowOf(mGame).getNextStartedActivity();
		assertEquals(LevelPickerActivity.class.getName(), picking.getComponent().getClassName());

		Activity picker = Robolectric.buildActivity(LevelPickerActivity.class, picking).setup().get();
		Gallery gallery = (Gallery) picker.findViewById(R.id.gallery);
		assertEquals(5, gallery.getAdapter().getCount());
		// Levels 1 to 3 show their own pictures as thumbnails; locked levels 4 and 5 show the
		// icon.
		int[] thumbs = { R.drawable.hello_kitty_1, R.drawable.hello_kitty_2, R.drawable.hello_kitty_3,
				R.drawable.icon, R.drawable.icon };
		for (int i = 0; i < thumbs.length; i++) {
			ImageView thumb = (ImageView) gallery.getAdapter().getView(i, null, gallery);
			assertEquals(thumbs[i], shadowOf(thumb.getDrawable()).getCreatedFromResId());
		}
		gallery.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		ImageSwitcher switcher = (ImageSwitcher) picker.findViewById(R.id.switcher);
		ImageView large = (ImageView) switcher.getCurrentView();
		assertEquals(R.drawable.hello_kitty_3, shadowOf(large.getDrawable()).getCreatedFromResId());
		switcher.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The chosen gallery position 2 comes back as level_index 3, since levels are counted from
		// 1.
		assertEquals(3, shadowOf(picker).getResultIntent().getIntExtra("level_index", 0));

		// The picker's result is handed back to the game as the answer to its own request; the
		// game then shows level 3, untorn and ready for the scissors.
		shadowOf(mGame).receiveResult(picking, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals(Play.LEVEL_COLORS[2], Play.center(mSurface));
		assertEquals(View.VISIBLE, mGame.findViewById(R.id.scissor).getVisibility());
		tear(1, 0);
		assertEquals("2 Pieces!", text(cut(), R.id.piece_number));
	}

	@Test
	public void anOwnPhotoTearsAndSwizzleTakesAnotherPhoto() throws Exception {
		int teal = 0xFF00897B;
		// Photos.write mounts the SD card and puts the photo under DCIM/Camera, where a swizzle
		// looks for photos.
		String photo = Photos.write("photo.png", teal, 560, 760);
		start(false, photo);
		assertEquals(teal, Play.center(mSurface));
		assertEquals("Tear Gallery", menu());
		// A single horizontal stroke across the photo makes 2 pieces.
		tear(0, 1);
		assertEquals("2 Pieces!", text(cut(), R.id.piece_number));
		assertEquals("New Reshuffle Gallery", menu());
		// This photo is the only one on the card, so the swizzle shows the same teal picture
		// again, but untorn, with the scissors back.
		click(R.id.grid_puzzle_swizzle);
		assertEquals(teal, Play.center(mSurface));
		assertEquals(View.VISIBLE, mGame.findViewById(R.id.scissor).getVisibility());

		File outside = new File(Environment.getExternalStorageDirectory(), "photo.png");
		// Once the only photo is moved out of DCIM, none is found there and a swizzle shows the
		// "No photos." toast.
		new File(photo).renameTo(outside);
		photo = outside.getPath();
		start(false, photo);
		click(R.id.grid_puzzle_swizzle);
		assertEquals("No photos.", ShadowToast.getTextOfLatestToast());
		// With the card unmounted the swizzle shows the SD card toast in place of the photos one.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		start(false, photo);
		click(R.id.grid_puzzle_swizzle);
		assertEquals("No SD Card.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cropCentersThePictureAndTurnsALandscapeSourceUpright() {
		start(true, "nofile");
		Paint paint = new Paint();
		Bitmap landscape = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		landscape.eraseColor(Color.BLUE);
		paint.setColor(Color.RED);
		new Canvas(landscape).drawRect(0, 0, 200, 200, paint);
		// The 400 x 200 landscape source is turned upright, so its red left half ends up at the
		// top of the 100 x 200 result and its blue right half at the bottom.
		Bitmap upright = mGame.cropImage(landscape, 100, 200);
		assertEquals(100, upright.getWidth());
		assertEquals(200, upright.getHeight());
		assertEquals(Color.RED, upright.getPixel(50, 20));
		assertEquals(Color.BLUE, upright.getPixel(50, 180));

		Bitmap tall = Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888);
		tall.eraseColor(Color.GREEN);
		paint.setColor(Color.YELLOW);
		new Canvas(tall).drawRect(0, 100, 100, 300, paint);
		// From a 100 x 400 source the middle 200 rows are kept, skipping (400 - 200) / 2 = 100 at
		// the top, so the yellow band of rows 100 to 300 fills the crop almost from edge to edge.
		Bitmap middle = mGame.cropImage(tall, 100, 200);
		assertEquals(Color.YELLOW, middle.getPixel(50, 2));
		assertEquals(Color.YELLOW, middle.getPixel(50, 197));
	}

	@Test
	public void strokeEndsWithinTwentyPixelsOfTheEdgeAreCarriedAcrossIt() {
		start(true, "nofile");
		// The mask is read 20 px up and left of the touches: the stroke at view y 100 shows at
		// mask y 80. Its start, 5 px in, is carried to x 0 and leaves a torn, non-white pixel
		// there, while its end at 180 stays short, so x 190 stays white.
		Play.drag(mView, 25, 100, 175, 0);
		// This start lies 25 px in, more than 20, so it is not carried and x 10 stays white.
		Play.drag(mView, 45, 300, 155, 0);
		// The top end lies 10 px below the edge, so the tear reaches row 0.
		Play.drag(mView, 150, 30, 0, 40);
		Bitmap mask = mView.getMask();
		assertFalse(mask.getPixel(0, 80) == Color.WHITE);
		assertEquals(Color.WHITE, mask.getPixel(190, 80));
		assertEquals(Color.WHITE, mask.getPixel(10, 280));
		assertFalse(mask.getPixel(130, 0) == Color.WHITE);
	}

	@Test
	public void theDifficultyWordFollowsThePieceCount() {
		start(true, "nofile");
		// Columns and rows give (c + 1) * (r + 1) pieces: 20, 40, 60 and 63, with ratings of 2.5,
		// 4.5, then 5 and 5 where the upper bound applies.
		int[][] cuts = { { 3, 4 }, { 4, 7 }, { 5, 9 }, { 6, 8 } };
		String[] words = { "Easy", "Medium", "Hard", "Extreme Hard" };
		for (int i = 0; i < cuts.length; i++) {
			// Each round swizzles first so that it tears a fresh, untorn picture.
			click(R.id.grid_puzzle_swizzle);
			tear(cuts[i][0], cuts[i][1]);
			AlertDialog info = cut();
			int pieces = (cuts[i][0] + 1) * (cuts[i][1] + 1);
			assertEquals(pieces + " Pieces!", text(info, R.id.piece_number));
			assertEquals("Difficulty: " + words[i], text(info, R.id.diff_text));
			assertEquals(Math.min(5, (pieces + 5) / 10f), ((RatingBar) info.findViewById(R.id.difficulty)).getRating(), 0.01);
		}
	}
}
