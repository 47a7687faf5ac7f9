/*
 * Produces a bitmap of exactly dstWidth x dstHeight from a source image. It takes the largest
 * centered region of the source that has the destination's aspect ratio and scales it to the
 * destination width. For landscape sources it also rotates the region by -90 degrees. The
 * file-based overload loads a pre-scaled image and always treats it as portrait.
 */
package com.syvanex.mybitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.syvanex.puzzle.setting.Orientation;
import com.syvanex.tearheal.Gallery;

public class MyBitmap {
	private static final String TAG = "MyBitmap";

	/**
	 * Loads the file scaled toward the target size, then center-crops it to exactly dstWidth x
	 * dstHeight, taking it as a portrait source, so no rotation is applied.
	 */
	public static Bitmap cropImage(String fileName, int dstWidth, int dstHeight) {
		Bitmap srcImage = Gallery.getScaleImage(fileName, dstWidth, dstHeight);

		return cropImage(srcImage, dstWidth, dstHeight, Orientation.PORTRAIT);
	}
	
	public final static Bitmap cropImage(Bitmap srcBmp, 
						int dstWidth, 
						int dstHeight, 
						int orientation) {
		Rect dstRegion = new Rect() ;
		
		int srcImageWidth = srcBmp.getWidth() ;
		int srcImageHeight = srcBmp.getHeight() ;

		MyDbgLog(TAG, "dst image: wxh "+dstWidth+", "+dstHeight) ;
		MyDbgLog(TAG, "external src image: wxh "+srcImageWidth+", "+srcImageHeight) ;
		
		boolean isLandscape = (orientation==Orientation.LANDSCAPE);
		if (isLandscape) 
			MyDbgLog(TAG, "landscape image") ;
		// Swapping the source dimensions lets the crop be computed in the upright frame that
		// exists after the -90 degree rotation.
		if ( isLandscape )  {
			int tmp = srcImageWidth ;
			srcImageWidth = srcImageHeight ;
			srcImageHeight = tmp ;
		}
		
		final int 
			look_width = srcImageWidth;
		final int 
			look_height = srcImageHeight;
		
		Rect srcRegion = null ;
		int _x = 0 ;
		int _y = 0 ;
		int _w = 0 ;
		int _h = 0 ;
		// Compares aspect ratios by cross-multiplying instead of dividing. For example, with dst
		// 480x800 and source 600x800, 384000 is not greater than 480000, so the else branch crops
		// the width: _w=480, _h=800, _x=60, _y=0.
		if (dstWidth * look_height > look_width * dstHeight) {
			_w = look_width;
			_h = look_width * dstHeight / dstWidth;
			_x = 0;
			_y = (look_height - _h) / 2;
		} else {
			_w = look_height * dstWidth / dstHeight;
			_h = look_height;
			_x = (look_width - _w) / 2;
			_y = 0;
		}
		if (isLandscape) {
			// Maps the rectangle from the rotated frame back into the unrotated source coordinates
			// that createBitmap expects.
			srcRegion = new Rect( look_height - (_y + _h), _x, look_height - _y, _x + _w);
		} else {
			srcRegion = new Rect(_x, _y, _x + _w, _y + _h);
		}
			
		dstRegion = new Rect( 0, 0, dstWidth, dstHeight) ;

		Matrix matrix = new Matrix() ;
		// The scale is taken from the width only. Because the region already has the destination's
		// aspect ratio, the height lands at or near dstHeight.
		float factor = dstWidth*1f/_w ;
		matrix.postScale(factor, factor);
		if ((isLandscape)) {
			int degree = -90 ;
            matrix.postRotate(degree);
		}
		Bitmap cropImage1 = 
			Bitmap.createBitmap(srcBmp, 
					srcRegion.left, srcRegion.top,
					srcRegion.width(), srcRegion.height(),
					matrix, true) ;
		
		// Drawing onto a bitmap of exactly the destination size absorbs any one-pixel rounding
		// from the integer crop math.
		Bitmap retval = 
			Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
		Canvas cropCanvas = new Canvas(retval);
    	cropCanvas.drawBitmap(cropImage1, 0, 0, null);
		
		return retval;
	}
	
	private final static void MyDbgLog(String tag, String msg) {
	}

}
