package com.ea.game;

import javax.microedition.lcdui.Graphics;

/**
 * The screen buffer: an ARGB pixel buffer for the background, and the Graphics that fills and
 * text are drawn on.
 */
public final class j
{
    private Graphics graphics;
    private int width;
    private int height;
    private int[] pixels;
    private final t clip;

    j(final Graphics graphics, final int width, final int height) {
        this.clip = new t();
        this.attach(graphics, width, height);
    }

    final void attach(final Graphics graphics, final int width, final int height) {
        this.graphics = graphics;
        this.width = width;
        this.height = height;
        // A buffer of the same size is kept along with its content; a new size starts all zero.
        if (this.pixels == null || this.pixels.length != width * height) {
            this.pixels = new int[width * height];
        }
    }

    final int getHeight() {
        return this.height;
    }

    final void setClip(final int x, final int y, final int width, final int height) {
        // Kept so that fill(null) covers the same area as the Graphics clip.
        this.clip.setBounds(x, y, width, height);
        this.graphics.setClip(x, y, width, height);
    }

    final void clear() {
        for (int i = 0; i < this.pixels.length; ++i) {
            this.pixels[i] = 0;
        }
    }

    final int[] getPixels() {
        return this.pixels;
    }

    /**
     * Puts the pixel buffer on the Graphics.
     */
    final void drawPixels() {
        // With processAlpha false, the buffer's alpha bytes are ignored and every pixel is drawn
        // opaque.
        this.graphics.drawRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height, false);
    }

    /**
     * Fills x, y, progress, height of the rectangle, or the clip when it is null.
     */
    final void fill(final t rect, final int argb) {
        final t area = rect == null ? this.clip : rect;
        // Graphics takes RGB only. The alpha byte is dropped, so -1 draws white.
        this.graphics.setColor(argb & 0xFFFFFF);
        this.graphics.fillRect(area.x, area.y, area.progress, area.height);
    }

    final void drawText(final String text, final int x, final int y, final int anchor, final int argb) {
        this.graphics.setColor(argb & 0xFFFFFF);
        this.graphics.drawString(text, x, y, anchor);
    }
}
