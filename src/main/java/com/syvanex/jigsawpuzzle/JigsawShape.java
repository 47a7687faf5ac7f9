package com.syvanex.jigsawpuzzle;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.ArrayList;

/**
 * Builds the split paths that cut the picture into pieces. The activity draws them into the mask
 * and the edge marks.
 */
public class JigsawShape {
	
	/**
	 * Tear style: 1 rectangle, 2 jigsaw, 3 curved, 4 triangle
	 */
	public static final int RectangelShape = 1;
	public static final int JigsawShape = 2;
	public static final int CurveShape = 3;
	public static final int TriangleShape = 4;
	
	/**
	 * @param w total screen width used to draw puzzle
	 * @param h screen height used 
	 * @param pieces total number of pieces to generate
	 * @param shape tear style
	 * @return the list of separating paths
	 */
	public static ArrayList<Path> getPuzzleTearPaths(int w, int h, int pieces, int shape) {
		// A piece count missing from the table leaves row and column at 0.
		int[] rowcol = new int[2];
		getRowColumnNumber(pieces, rowcol);
		int row = rowcol[0];
		int column = rowcol[1];
		
		ArrayList<Path> pathList = new ArrayList<Path>();
		
		// Only the interior lines are built, at each multiple of h/row in integer pixels. For
		// h=800 and row=3 they fall at 266 and 532.
		if(RectangelShape == shape) {
			int tileWidth = w/column;
			int tileHeight = h/row;
			//draw horizontal rectangle lines
			float y = 0, x=0;
			for(int i=0;i<row-1;i++) {
				y += h/row;
				Path path = new Path();
				path.moveTo(0, y);
				path.lineTo(w, y);
				pathList.add(path);
			}
			//draw vertical rectangle lines
			for(int i=0;i<column-1;i++) {
				x += w/column;
				Path path = new Path();
				path.moveTo(x, 0);
				path.lineTo(x,h);
				pathList.add(path);
			}
		}
		else {//draw jigsaw
			//horizontal pathes
			Path oddPath = getHorizontalOddPath(shape,0,w*1.0f/column);
			Path evenPath= getHorizontalEvenPath(shape,0, w*1.0f/column);
			Matrix matrix = new Matrix();
			//horizontal path
			float curY = 0;//the X path, y = 0 line is border, not needed
			float curX;
			curY += h*1.0f/row;//first y-th line
			// Only the row-1 interior lines are built, because the outer border needs no cut. For
			// h=800 and row=4 they fall at 200, 400 and 600.
			for(int i=1;i < row; i++) {//row is Y count, count of horizontal separating lines is row-1
				Path p = new Path();
				curX = 0;
				for(int j=0; j < column; j++) {//pieces in i-th Y-th line
					matrix.setTranslate(curX, curY);
					if(j%2==0) {
						p.addPath(evenPath, matrix);
					}
					else {
						p.addPath(oddPath, matrix);
					}
					curX += w*1.0f/column;
				}
				pathList.add(p);
				curY += h*1.0f/row;
			}
			
			//vertical paths
			oddPath = getVerticalOddPath(shape,0,1.0f*h/row);
			evenPath = getVerticalEvenPath(shape,0,1.0f*h/row);
			
			//vertical path matrix
			curX = 0;
			curX += w*1.0f/column;//start from first X-th line
			for(int i=1;i<column; i++) {//column is X count, count of vertical separating lines is column-1
				Path p = new Path();
				curY = 0;
				for(int j=0; j< row; j++) {
					matrix.setTranslate(curX, curY);
					if(j%2==0) {
						p.addPath(evenPath, matrix);
					}
					else {
						p.addPath(oddPath, matrix);
					}
					curY += h*1.0f/row;
				}
				pathList.add(p);
				curX += w*1.0f/column;
			}
		}
		return pathList;
	}
	
	/**
	 * Unit edge from (0,0) to (1,0). The tab rises to y=-0.2 around x=0.5, and the shoulders dip
	 * to +0.1. At a 160-pixel tile width the tab reaches 32 px above the line.
	 */
	private static Path getUniformHorizontalPath() {
		Path path = new Path();
		float dismatch = 0.08f,//this is mismatch value
				cur = 0.1f,//this is the curvy level
				tearX = 0.15f;
		float top = 0.2f;
		
		path.moveTo(0, 0);
		path.quadTo(0.33f + dismatch, cur, 0.33f, 0);
		path.quadTo(0.33f - tearX, -top, 0.5f, -top);
		path.quadTo(0.66f + tearX, -top, 0.66f, 0);
		path.quadTo(0.66f - dismatch, cur, 1, 0);
		return path;
	}
	
	/**
	 * Same edge with x and y swapped. It runs down to (0,1), and the tab bulges left to x=-0.2.
	 */
	private static Path getUniformVerticalPath() {
		Path path = new Path();
		float dismatch = 0.08f,//this is mismatch value
				cur = 0.1f,//this is the curvy level
				tearY = 0.15f,
				top = 0.2f;

		path.moveTo(0,0);
		path.quadTo(cur, 0.33f + dismatch, 0, 0.33f);
		path.quadTo(-top, 0.33f - tearY, -top, 0.5f);
		path.quadTo(-top, 0.66f + tearY, 0, 0.66f);
		path.quadTo(cur, 0.66f - dismatch, 0, 1);
		return path;
	}
	
	private static Path getHorizontalOddPath(int shape, float start, float end) {
		//it is horizontal because it moves along x-axis
		Path maxPath = getUniformHorizontalPath();
		Path targetPath = new Path();
		Matrix matrix = new Matrix();
		// Equal scale on both axes keeps the tab proportions. Every caller passes start 0, so the
		// scale is the tile size.
		matrix.setScale(end - start, end - start);
		targetPath.addPath(maxPath, matrix);
		return targetPath;
	}
	
	private static Path getHorizontalEvenPath(int shape, float start, float end) {
		//it is horizontal because it moves along x-axis
		Path maxPath = getUniformHorizontalPath();
		Path targetPath = new Path();
		Matrix matrix = new Matrix();
		matrix.setScale(end - start, end - start);
		targetPath.addPath(maxPath, matrix);
		return targetPath;
	}
	
	private static Path getVerticalOddPath(int shape, float start, float end) {//zoom into a box
		
		Path maxPath = getUniformVerticalPath();
		Path targetPath = new Path();
		Matrix matrix = new Matrix();
		
		matrix.setScale(end - start, end - start);
		targetPath.addPath(maxPath, matrix);
		return targetPath;
	}

	private static Path getVerticalEvenPath(int shape, float start, float end) {
		
		Path maxPath = getUniformVerticalPath();
		Path targetPath = new Path();
		Matrix matrix = new Matrix();
		
		matrix.setScale(end - start, end - start);
		targetPath.addPath(maxPath, matrix);
		return targetPath;
	}
	
	/**
	 * Counts other than those listed leave 0 rows and 0 columns. The rectangle branch then divides
	 * an int by zero and throws. The jigsaw branch divides a float, gets Infinity, skips its loops
	 * and returns an empty list.
	 */
	private static void getRowColumnNumber(int pieces, int[] rowcolPack) {
		int row=0, column=0;
		switch (pieces) {
			case 9:
				row = 3;
				column = 3;
				break;
			case 16:
				row = 4;
				column = 4;
				break;
			case 20:
				row = 5;
				column = 4;
				break;
			case 25:
				row = 5;
				column = 5;
				break;
			case 30:
				row = 6;
				column = 5;
				break;
			case 36:
				row = 6;
				column = 6;
				break;
			case 42:
				row = 7;
				column = 6;
				break;
			case 49:
				row = 7;
				column = 7;
				break;
			case 64:
				row = 8;
				column = 8;
				break;
		}
		rowcolPack[0] = row;
		rowcolPack[1] = column;
	}
}
