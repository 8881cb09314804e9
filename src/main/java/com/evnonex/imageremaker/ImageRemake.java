package com.evnonex.imageremaker;

/**
 * The share screen's picture remaker (it holds one; nothing is asked of it yet).
 */
public class ImageRemake {
}
