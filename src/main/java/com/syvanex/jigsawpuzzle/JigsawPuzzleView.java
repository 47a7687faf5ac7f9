/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.syvanex.jigsawpuzzle;

public class JigsawPuzzleView {
}
