package com.syvanex.gridpuzzle;

public class GridPuzzleScore {
}
