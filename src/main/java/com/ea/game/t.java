package com.ea.game;

/**
 * A rectangle. progress is the part of the width that is filled.
 */
public final class t
{
    public int x;
    public int y;
    public int width;
    public int height;
    public int progress;

    public final void setBounds(final int x, final int y, final int width, final int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // A new size starts full: progress equals width until it is set lower.
        this.progress = width;
    }
}
