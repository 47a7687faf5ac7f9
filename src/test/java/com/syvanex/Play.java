package com.syvanex;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.syvanex.puzzle.score.ScoreBoard;
import com.syvanex.puzzle.score.ScoreItem;
import com.syvanex.tearheal.ImagePiece;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a player does and sees in the tests: touches on a view, the built-in pictures' colours,
 * and the games' inner state read where no view shows it.
 */
public class Play {
	/** The colour of the shape in the middle of each level's picture, level 1 first. */
	public static final int[] LEVEL_COLORS = { 0xFFD32F2F, 0xFF1565C0, 0xFF2E7D32, 0xFF6A1B9A, 0xFFEF6C00 };

	/** A score board for the five built-in levels, the first ones unlocked. */
	public static ScoreBoard scores(int unlocked) {
		ScoreBoard scores = new ScoreBoard();
		for (int level = 1; level <= LEVEL_COLORS.length; level++) {
			ScoreItem item = new ScoreItem();
			item.mLevel = level;
			item.mLevelName = "hello_kitty_" + level;
			item.mIsLocked = level <= unlocked ? 0 : 1;
			scores.addScoreItem(item);
		}
		return scores;
	}

	public static void touch(View view, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Presses at (x, y), drags by (dx, dy) and lets go. */
	public static void drag(View view, float x, float y, float dx, float dy) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
		touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	/** A point where the piece shows, in the coordinates of its mX and mY. */
	public static Point visiblePoint(ImagePiece piece) {
		for (int y = piece.mBound.height() / 2; y < piece.mBound.height(); y++) {
			for (int x = 0; x < piece.mBound.width(); x++) {
				if (piece.mBitmap.getPixel(x, y) != Color.TRANSPARENT) {
					return new Point(piece.mX + x, piece.mY + y);
				}
			}
		}
		throw new AssertionError("piece shows nothing");
	}

	public static int center(Bitmap surface) {
		return surface.getPixel(surface.getWidth() / 2, surface.getHeight() / 2);
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object object, String name) {
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(object);
			} catch (NoSuchFieldException e) {
				// declared further up
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	/** Waits for a game's worker thread, then runs what it posted to the main thread. */
	public static void finish(Thread thread, long postedDelayMs) throws InterruptedException {
		if (thread != null) {
			thread.join();
		}
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(postedDelayMs));
	}
}
