package com.ea.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: builds the game screen the first time the phone starts the MIDlet, and hands pause,
 * resume and destroy on to it.
 */
public final class NBAMIDlet extends MIDlet
{
    public String errorMessage;
    private GameScreen screen;

    protected final void startApp() {
        // A resume after a pause also calls startApp, so the existing screen is resumed and never
        // built twice.
        if (this.screen != null) {
            GameScreen.requestResume();
            return;
        }
        this.screen = new GameScreen(this, Display.getDisplay(this));
        Display.getDisplay(this).setCurrent(this.screen);
        this.screen.start();
    }

    protected final void pauseApp() {
        GameScreen.requestPause();
    }

    protected final void destroyApp(final boolean unconditional) {
        GameScreen.instance.destroy();
    }

    /**
     * Ends the game: 0 is a plain exit, 1 an error and 2 out of memory. A non-zero code reports
     * errorMessage first.
     */
    public final void terminate(final int code) {
        if (code != 0) {
            // Only error codes are printed; a plain exit stays silent.
            System.err.println("error " + code + ": " + this.errorMessage);
        }
        // The phone does not call destroyApp after notifyDestroyed, so it is called here first.
        this.destroyApp(true);
        this.notifyDestroyed();
    }
}
