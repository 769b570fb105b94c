package com.ea.game;

import javax.microedition.lcdui.Graphics;

/**
 * A screen's soft keys: the text ids of the left, middle and right labels (-1 for none), and
 * whether the right soft key goes back.
 */
public final class b
{
    final int id;
    private int left;
    private int middle;
    private int right;
    boolean back;

    b(final int id) {
        this.id = id;
    }

    final void setSoftKeys(final int left, final int middle, final int right, final boolean back) {
        this.left = left;
        this.middle = middle;
        this.right = right;
        this.back = back;
    }

    final void setSoftKeys(final int left, final int right, final boolean back) {
        // -1 means no middle label.
        this.setSoftKeys(left, -1, right, back);
    }

    /**
     * The labels, on a bar at the bottom of the screen.
     */
    final void draw(final j screen) {
        final t bar = new t();
        // A bar 20 pixels high along the bottom edge, filled black.
        bar.setBounds(0, GameScreen.scrH - 20, GameScreen.scrW, 20);
        screen.fill(bar, -16777216);
        final int y = GameScreen.scrH - 2;
        // Left and right are always drawn, so they need real text ids; only the middle may be -1.
        // Labels sit 2 pixels above the bottom, in white.
        screen.drawText(GameScreen.getMap(this.left).toString(), 4, y, Graphics.LEFT | Graphics.BOTTOM, -1);
        if (this.middle != -1) {
            screen.drawText(GameScreen.getMap(this.middle).toString(), GameScreen.scrW >> 1, y, Graphics.HCENTER | Graphics.BOTTOM, -1);
        }
        screen.drawText(GameScreen.getMap(this.right).toString(), GameScreen.scrW - 4, y, Graphics.RIGHT | Graphics.BOTTOM, -1);
    }
}
