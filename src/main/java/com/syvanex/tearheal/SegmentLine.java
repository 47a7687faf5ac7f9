/*
 * Holds one horizontal run on a mask row, from fromX up to toX exclusive, and the block index it
 * joins.
 */
package com.syvanex.tearheal;

public class SegmentLine {
	public int scanline;
	public int fromX;
	public int toX;
	public int fillColor;
	public int blockIndex;
	public SegmentLine(int scanline, int fromX, int toX, int fillColor) {
		this.scanline = scanline;
		this.fromX = fromX;
		this.toX = toX;
		this.fillColor = fillColor;
		this.blockIndex = -1;  //-1: not belong to any block
	}
}
