/*
 * Declares an empty public class with no members.
 */
package com.syvanex.tearheal;

public class Mask {
}
