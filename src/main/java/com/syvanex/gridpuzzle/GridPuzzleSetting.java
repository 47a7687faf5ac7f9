package com.syvanex.gridpuzzle;

public class GridPuzzleSetting {
}
