/*
 * Blurs a mutable ARGB_8888 copy of the source. It runs three rounds of box blurring: horizontal
 * into buffer, then vertical back into pixels. boxBlur slides a running per-channel sum along each
 * row or column, repeating the edge pixels past the borders.
 */
package com.evnonex.photoeditorformen.util;

import android.graphics.Bitmap;

/**
 * A fast blur close to a Gaussian one: three box-blur passes each way.
 */
public class GaussianBlur {

    /** Returns a new blurred bitmap; radius 0 gives an unblurred copy. */
    public static Bitmap fastblur(Bitmap source, int radius) {
        // Works on a copy, so the source bitmap is left as it was.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return result;
        }
        int w = result.getWidth(), h = result.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each box gets a third of the radius, at least 1. Radius 10 gives box 3, a 7-pixel
        // window; radius 1 or 2 gives box 1.
        int box = Math.max(1, radius / 3);
        for (int pass = 0; pass < 3; pass++) {
            // The pair ping-pongs through buffer, so after each round the result is back in
            // pixels.
            boxBlur(pixels, buffer, w, h, box, true);
            boxBlur(buffer, pixels, w, h, box, false);
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** One box-blur pass along rows (horizontal) or columns, from src into dst. */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w, length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            long a = 0, red = 0, g = 0, b = 0;
            // The window for position 0 spans -r..r, with clamp repeating the first pixel on the
            // left.
            for (int i = -r; i <= r; i++) {
                int p = src[index(line, clamp(i, length), w, horizontal)];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            int n = 2 * r + 1;
            for (int i = 0; i < length; i++) {
                // Each channel's average is packed back into an ARGB int. Then the window slides
                // one step: pixel i-r leaves and pixel i+r+1 enters, both clamped to the line.
                dst[index(line, i, w, horizontal)] = (int) (a / n) << 24 | (int) (red / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
                int out = src[index(line, clamp(i - r, length), w, horizontal)];
                int in = src[index(line, clamp(i + r + 1, length), w, horizontal)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return Math.max(0, Math.min(length - 1, i));
    }

    /**
     * Rows are stored one after another; in column mode the roles of line and i swap.
     */
    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
