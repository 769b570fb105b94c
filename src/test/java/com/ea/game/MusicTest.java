package com.ea.game;

import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MusicTest extends Phone
{
    static boolean playing() {
        return v.isSlotActive(GameScreen.musicSlot);
    }

    /**
     * Yes to sound arms the delay: the music is not playing 400 ms after the key and starts looping
     * once 500 ms have passed. A pause stops it. The main menu's Sound item turns it off, and on
     * again after the delay.
     */
    @Test
    public void musicFollowsTheDelayAndTheSetting() throws Exception {
        final long pressed = System.currentTimeMillis();
        key(v.SOFT_LEFT);
        // Sleep until 400 ms after the press; the delay has not run out yet.
        Thread.sleep(Math.max(0, pressed + 400 - System.currentTimeMillis()));
        assertFalse(ui(MusicTest::playing));
        await(MusicTest::playing);
        GameScreen.requestPause();
        await(() -> !playing());
        GameScreen.requestResume();
        // Resuming returns to the language menu, whose answer is still due.
        awaitMenu(15);
        key(Canvas.FIRE);
        awaitMenu(0);
        await(MusicTest::playing);
        key(Canvas.DOWN);
        // The main menu's second item, Sound, stops the music at once.
        key(Canvas.FIRE);
        assertFalse(ui(() -> playing() || GameScreen.getSetting(6) != 0));
        // Turning sound back on waits out the delay again.
        key(Canvas.FIRE);
        assertFalse(ui(MusicTest::playing));
        await(() -> playing() && GameScreen.getSetting(6) == 1);
    }
}
