/*
 * Declares an empty class with no fields or methods.
 */
package com.syvanex.diypuzzle;

public class DiyPuzzleActivity {
}
