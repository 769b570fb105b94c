/*
 * Runs a full-screen game canvas. start loads the settings, the map count and the soft-key
 * screens, then schedules run with Display.callSerially. run queues itself again after each frame
 * until exit is set. Each frame handles the pause and resume flags, drains the key ring buffer
 * that keyPressed and keyReleased fill, counts a delay before starting the music, steps the menu,
 * the game scene or the class preloader, and draws into a shared render target. Static helpers
 * save and load the settings record and the game-state record, and give other classes access to
 * settings, maps and screens. Nearly all state is static and shared; only the key queue is guarded
 * by a lock.
 */
package com.ea.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.GameMap;
import unnamed.MapLoader;

/**
 * One instance exists, stored in instance by the constructor; other classes reach the canvas state
 * through the static members.
 */
public final class GameScreen extends GameCanvas implements Runnable, CommandListener
{
    /**
     * Display used to queue run through callSerially and to vibrate.
     */
    private static Display dsp;
    public static NBAMIDlet midlet;
    /**
     * Starts at 352 and is clamped to at most 352 by sizeChanged; together with scrH it places the
     * loading bar.
     */
    public static int scrW;
    public static int scrH;
    public static GameScreen instance;
    /**
     * True from the first pause that run handles until the next resume; key events are dropped
     * while it is set.
     */
    private static boolean suspended;
    /**
     * paused and resumed are requests set from outside the frame (hide, show, requestPause,
     * requestResume) and consumed by run.
     */
    private static boolean paused;
    private static boolean resumed;
    private static boolean exit;
    /**
     * Wraps the canvas Graphics at 352 by 416; run rebuilds or reattaches it when the Graphics
     * object or the height changes.
     */
    private static j renderTarget;
    private static Graphics g_prev;
    /**
     * keyState and keyCode form a 16-entry ring buffer of events and raw codes at the same index;
     * keyStart is the head and keyCount the fill. keyState is also the lock for both.
     */
    private static int[] keyState;
    private static int[] keyCode;
    private static int keyStart;
    private static int keyCount;
    /**
     * Map count read from data block 6 in start; it sizes mapBuffer and bounds every map index.
     */
    private static int maxMapBuffer;
    private static GameMap[] mapBuffer;
    /**
     * Advances by one each frame while loading; 13 ends loading and selects the first menu.
     */
    private static int initStage;
    private static t progressBar;
    /**
     * Set when the delayed music starts in a slot above 0. Pause, stopSound, clearInterrupted and
     * any frame whose delay condition fails clear it.
     */
    private static boolean interrupted;
    /**
     * Milliseconds counted toward the music start; -1 until armDelay or a resume sets it to 0.
     */
    public static int frameDelay;
    /**
     * Raises the delay threshold from 500 to 3000; it is set when an unfinished game resumes.
     */
    private static boolean longDelay;
    private static boolean delayArmed;
    public static int musicSlot;
    /**
     * Time of the previous frame from v.now, or -1 before the first frame.
     */
    private static int startTime;
    /**
     * While not -1 and its slot is active, the delay stops counting; armDelay resets it to -1.
     */
    private static int activeSlot;
    private static b[] screens;
    private static boolean gameStarted;
    private static boolean loadingGame;
    private static n saveProfile;
    private static e gameScene;
    private static boolean vibrate;
    private static int homeTeam;
    private static int awayTeam;
    private static int mode;
    /**
     * Twelve persisted values. Index 0 must be 48 for a loaded record to count as valid, index 6
     * nonzero allows the delayed music, and index 10 holds the bit flags.
     */
    private static int[] settings;
    /**
     * Picks the save record through n.slotRecord; 0 skips the slot steps in startGame and
     * loadGame.
     */
    private static int profileSlot;
    /**
     * A value of 0 or more is the chosen map. start reads a negative value v as index -1 - v, so
     * -1 gives 0. A value left outside 0 to the map count at the end of loading selects menu 15.
     */
    private static int current_map;
    /**
     * Matched against the device locale in start; the matching position becomes the map index.
     */
    private static final String[] languages;
    private Alert pauseAlert;
    private static Command okCommand;
    /**
     * Set when the pause alert appears or is dismissed, so the next key event is swallowed.
     */
    private static boolean leavingAlert;
    /**
     * Cap in milliseconds on the time one frame may add to frameDelay.
     */
    private static final int FRAME_SPLIT = 200;
    
    /**
     * Takes the whole screen at a fixed 352 by 416 and sets the delay, music slot and frame clock
     * to -1 so the first frame initializes them.
     */
    public GameScreen(final NBAMIDlet midlet, final Display dsp) {
        super(false);
        this.pauseAlert = null;
        GameScreen.midlet = midlet;
        GameScreen.dsp = dsp;
        instance = this;
        this.setFullScreenMode(true);
        GameScreen.scrW = 352;
        GameScreen.scrH = 416;
        GameScreen.frameDelay = -1;
        GameScreen.musicSlot = -1;
        GameScreen.startTime = -1;
    }
    
    /**
     * Must run before the first frame: it sets up storage, settings and maps, then queues run. Any
     * throwable ends the midlet, with code 2 for out of memory and 1 otherwise.
     */
    public final void start() {
        v.setCacheSize(150000);
        v.setReserveSize(30000);
        v.setSeed((int) System.currentTimeMillis());
        // Defaults are written before loading so that a missing or rejected record still leaves
        // valid settings, which are then saved.
        GameScreen.profileSlot = 0;
        GameScreen.saveProfile = new n();
        resetSettings();
        try {
            GameScreen.saveProfile.init(GameScreen.instance);
            if (!this.loadSettings()) {
                saveSettings();
            }
            MapLoader.init(GameScreen.midlet);
            // The map count must be known before mapBuffer is sized and before a saved map index
            // is bounded.
            GameScreen.maxMapBuffer = MapLoader.loadMapCount(v.loadBlock(6));
            // Nine screens, indexes 0 to 8, each with its soft-key labels; three-argument calls
            // give a middle label as well.
            screens[0] = new b(0);
            screens[0].setSoftKeys(2194, 2196, 2195, true);
            screens[1] = new b(1);
            screens[1].setSoftKeys(2194, 2197, 2195, true);
            screens[2] = new b(2);
            screens[2].setSoftKeys(2194, 2198, 2195, true);
            screens[8] = new b(8);
            screens[8].setSoftKeys(2194, 2206, 2195, false);
            screens[3] = new b(3);
            screens[3].setSoftKeys(2204, 2205, false);
            screens[4] = new b(4);
            screens[4].setSoftKeys(2199, 2200, true);
            screens[5] = new b(5);
            screens[5].setSoftKeys(2199, 2201, 2200, true);
            screens[6] = new b(6);
            screens[6].setSoftKeys(2202, 2196, 2203, true);
            screens[7] = new b(7);
            screens[7].setSoftKeys(2202, 2206, 2203, true);
            int lang;
            // With no saved choice the locale picks the map. For example "en-us" matches "en" and
            // gives 0, while "es" is a prefix of the longer "es-co" and stays -1.
            if (GameScreen.current_map == -1) {
                lang = -1;
                final String property = System.getProperty("microedition.locale");
                if (property != null) {
                    final String locale = property.toLowerCase().trim();
                    if (locale.length() >= 2) {
                        for (int i = 0; i < GameScreen.languages.length; ++i) {
                            // A longer language tag that merely starts with the locale is ambiguous
                            if (GameScreen.languages[i].length() > locale.length() && GameScreen.languages[i].startsWith(locale)) {
                                lang = -1;
                                break;
                            }
                            if (locale.startsWith(GameScreen.languages[i])) {
                                lang = i;
                                break;
                            }
                        }
                    }
                }
            }
            else {
                lang = GameScreen.current_map;
            }
            // The raw value, which may be negative, is stored so that loading can still see that
            // no choice was made.
            GameScreen.current_map = lang;
            // A negative value becomes -1 - value, so -1 gives 0 and -3 gives 2; an index past the
            // map count falls back to 0.
            if (lang <= -1) {
                lang = -1 - lang;
            }
            if (lang >= GameScreen.maxMapBuffer) {
                lang = 0;
            }
            // Every map is loaded up front; lookupMap and resolveMap read them back with negative
            // ids, -1 being index 0.
            GameScreen.mapBuffer = new GameMap[GameScreen.maxMapBuffer];
            for (byte i = 0; i < GameScreen.maxMapBuffer; ++i) {
                GameScreen.mapBuffer[i] = MapLoader.loadMap(i, 0, null);
            }
            // With a single map there is nothing to choose, so the index becomes the stored choice
            // and loading goes straight to menu 0.
            if (GameScreen.maxMapBuffer <= 1) {
                GameScreen.current_map = lang;
            }
            MapLoader.selectMap(lang);
            MapLoader.setMode(1);
            x.init(this);
            x.setMenu(1);
            GameScreen.instance.repaint();
            // Starts the frame loop; each run ends by queuing itself again.
            GameScreen.dsp.callSerially(this);
        }
        catch (OutOfMemoryError outOfMemoryError) {
            GameScreen.midlet.errorMessage = "onStart " + outOfMemoryError.getClass().getName();
            GameScreen.midlet.terminate(2);
        }
        catch (Throwable ex) {
            GameScreen.midlet.errorMessage = "onStart " + ex.getClass().getName();
            GameScreen.midlet.terminate(1);
        }
    }
    
    /**
     * Saves the settings and, if a scene is running and not finished, the game, ignoring any save
     * error. It then flushes storage, stops vibration and sets exit so the next run returns at
     * once.
     */
    public final void destroy() {
        saveSettings();
        try {
            if (GameScreen.gameScene != null && !e.isFinished()) {
                saveGame();
            }
        }
        catch (Throwable ex) {}
        v.flush();
        vibrate(0);
        GameScreen.exit = true;
    }
    
    /**
     * requestResume and requestPause only set flags; the state change happens in the next frame.
     */
    public static void requestResume() {
        resumed = true;
    }
    
    public static void requestPause() {
        paused = true;
    }
    
    /**
     * The platform hide and show callbacks feed the same flags as requestPause and requestResume.
     */
    public final void hideNotify() {
        paused = true;
    }
    
    public final void showNotify() {
        resumed = true;
    }
    
    /**
     * One frame, run on the UI thread through callSerially. An OutOfMemoryError or any other
     * throwable ends the midlet with code 2 or 1.
     */
    public final void run() {
        if (GameScreen.exit) {
            return;
        }
        // While suspended with no request pending, the frame only queues itself again, so the loop
        // stays alive at no cost.
        if (GameScreen.suspended && !GameScreen.resumed && !GameScreen.paused) {
            GameScreen.dsp.callSerially(this);
            return;
        }
        // The canvas was hidden without going through hideNotify. The game is paused and an alert
        // with an Ok command is shown. leavingAlert is set so the next key event, which belongs to
        // leaving the alert, is not taken as a press: keyPressed turns it into a release, and
        // keyReleased drops it.
        if (!GameScreen.suspended && !this.isShown()) {
            GameScreen.paused = true;
            GameScreen.leavingAlert = true;
            // The alert text comes from map id 262 when that lookup gives a map; otherwise a fixed
            // English text is used.
            if (this.pauseAlert == null) {
                if (lookupMap(262) != null) {
                    this.pauseAlert = new Alert(null, lookupMap(262).toString(), null, AlertType.INFO);
                }
                else {
                    this.pauseAlert = new Alert(null, "Game Paused", null, AlertType.INFO);
                }
            }
            this.pauseAlert.setTimeout(Alert.FOREVER);
            this.pauseAlert.addCommand(GameScreen.okCommand);
            Display.getDisplay(GameScreen.midlet).setCurrent(this.pauseAlert, this);
            this.pauseAlert.setCommandListener(this);
        }
        try {
            // Pause takes priority over resume within the same frame. Only the first pause after
            // running changes state: it rewinds and stops the sound slots, clears interrupted and
            // pauses the scene. The frame then returns without ticking or drawing.
            if (GameScreen.paused) {
                GameScreen.paused = false;
                if (!GameScreen.suspended) {
                    GameScreen.suspended = true;
                    v.rewindSlots();
                    v.stopSlots();
                    GameScreen.interrupted = false;
                    if (GameScreen.gameScene != null) {
                        e.pause();
                    }
                }
                GameScreen.dsp.callSerially(this);
                return;
            }
            // A resume only acts when suspended. An unfinished game gets the 3000 ms delay before
            // the music; without a scene the delay is armed through armDelay.
            if (GameScreen.resumed) {
                GameScreen.resumed = false;
                if (GameScreen.suspended) {
                    GameScreen.suspended = false;
                    if (GameScreen.gameScene != null && !e.isFinished()) {
                        GameScreen.frameDelay = 0;
                        GameScreen.longDelay = true;
                    }
                    if (GameScreen.gameScene != null) {
                        e.resume();
                    }
                    else {
                        armDelay();
                    }
                }
            }
            // Timers and sound are stepped before keys are drained, so handlers see this frame's
            // time.
            v.tick();
            checkKeys();
            v.pulse();
            final int now = v.now();
            // On the first frame startTime equals now, so the first step is 0.
            if (GameScreen.startTime == -1) {
                GameScreen.startTime = now;
            }
            // The step added to frameDelay is the time since the previous frame, capped at
            // FRAME_SPLIT. For example, 350 elapsed gives 200.
            int step = now - GameScreen.startTime;
            if (step > FRAME_SPLIT) {
                step = FRAME_SPLIT;
            }
            GameScreen.startTime = now;
            // The delay counts only while sound is on, the delay is armed and nothing
            // interrupted it. In every other case interrupted is cleared.
            if (!GameScreen.interrupted && v.isSoundOn() && GameScreen.delayArmed) {
                boolean allowed = true;
                // Counting stops while a finished or not ready game is up, or while activeSlot is
                // still playing.
                if (GameScreen.gameScene != null && (e.isFinished() || !v.isReady()) || GameScreen.activeSlot != -1 && v.isSlotActive(GameScreen.activeSlot)) {
                    allowed = false;
                }
                if (allowed) {
                    // Below the threshold the music is loaded once and the step is added. For
                    // example, with the short delay, steps of 200, 200 and 150 reach 550 on the
                    // third frame.
                    if (GameScreen.frameDelay < (GameScreen.longDelay ? 3000 : 500)) {
                        if (GameScreen.musicSlot == -1) {
                            GameScreen.musicSlot = loadMusic();
                        }
                        GameScreen.frameDelay += step;
                    }
                    else if (GameScreen.frameDelay >= (GameScreen.longDelay ? 3000 : 500)) {
                        GameScreen.longDelay = false;
                        GameScreen.delayArmed = false;
                        final boolean enabled = GameScreen.settings[6] != 0;
                        if (GameScreen.musicSlot <= 0) {
                            GameScreen.musicSlot = loadMusic();
                        }
                        // The music plays only when settings[6] allows it, no interruption is
                        // pending and at least 500 ms were counted.
                        if (enabled && !GameScreen.interrupted && GameScreen.frameDelay != -1 && GameScreen.frameDelay >= 500) {
                            if (GameScreen.musicSlot != -1) {
                                v.playSlot(GameScreen.musicSlot, -1);
                            }
                            if (GameScreen.musicSlot > 0) {
                                GameScreen.interrupted = true;
                            }
                        }
                        // With the music setting off, interrupted is cleared so a later armDelay
                        // can go ahead.
                        if (GameScreen.settings[6] == 0) {
                            GameScreen.interrupted = false;
                        }
                    }
                }
            }
            else {
                GameScreen.interrupted = false;
            }
            // The menu takes precedence over the game scene, and the scene over loading.
            if (x.isActive()) {
                x.updateMenu(now);
            }
            else if (GameScreen.gameScene != null) {
                GameScreen.gameScene.update(now);
            }
            else if (initStage == 13) {
                // A stored map in range goes to menu 0; otherwise menu 15 opens with x.exit set.
                // initStage is not advanced here, so this branch runs again until a menu is
                // active.
                if (GameScreen.current_map >= 0 && GameScreen.current_map < GameScreen.maxMapBuffer) {
                    x.setMenu(0);
                }
                else {
                    x.setMenu(15);
                    x.exit = true;
                }
                x.reset(true);
            }
            else {
                // Preload one class per frame while the loading bar is shown
                try {
                    // Each frame below stage 13 loads one class by name and advances the stage; a
                    // missing class is ignored.
                    switch (initStage) {
                        case 0: {
                            Class.forName("com.ea.game.e");
                            break;
                        }
                        case 1: {
                            Class.forName("com.ea.game.x");
                            break;
                        }
                        case 2: {
                            Class.forName("com.ea.game.f");
                            break;
                        }
                        case 3: {
                            Class.forName("com.ea.game.n");
                            break;
                        }
                        case 4: {
                            Class.forName("com.ea.game.h");
                            break;
                        }
                        case 5: {
                            Class.forName("com.ea.game.l");
                            break;
                        }
                        case 6: {
                            Class.forName("com.ea.game.d");
                            break;
                        }
                        case 7: {
                            Class.forName("com.ea.game.v");
                            break;
                        }
                        case 8: {
                            Class.forName("com.ea.game.j");
                            break;
                        }
                        case 9: {
                            Class.forName("com.ea.game.aa");
                            break;
                        }
                        case 10: {
                            Class.forName("com.ea.game.b");
                            break;
                        }
                        case 11: {
                            Class.forName("com.ea.game.y");
                            break;
                        }
                        case 12: {
                            Class.forName("com.ea.game.z");
                            break;
                        }
                        case 13: {
                            Class.forName("com.ea.game.s");
                            break;
                        }
                        case 14: {
                            Class.forName("com.ea.game.c");
                            break;
                        }
                        case 15: {
                            Class.forName("com.ea.game.w");
                            break;
                        }
                        case 16: {
                            Class.forName("com.ea.game.o");
                            break;
                        }
                        case 19: {
                            Class.forName("com.ea.game.g");
                            break;
                        }
                        case 20: {
                            Class.forName("com.ea.game.k");
                            break;
                        }
                        case 21: {
                            Class.forName("com.ea.game.u");
                            break;
                        }
                        case 22: {
                            Class.forName("com.ea.game.q");
                            break;
                        }
                        case 23: {
                            Class.forName("com.ea.game.t");
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                catch (ClassNotFoundException ex) {}
                ++GameScreen.initStage;
            }
            GameScreen.instance.repaint();
            // exit may have been set by a handler during this frame; drawing stops before the
            // Graphics is used.
            if (GameScreen.exit) {
                return;
            }
            final Graphics graphics = this.getGraphics();
            try {
                // The target is rebuilt on first use and reattached when the canvas hands out
                // another Graphics or the height differs from 416.
                if (GameScreen.renderTarget == null || GameScreen.g_prev != graphics || 416 != GameScreen.renderTarget.getHeight()) {
                    if (GameScreen.renderTarget == null) {
                        GameScreen.g_prev = graphics;
                        GameScreen.renderTarget = new j(graphics, 352, 416);
                    }
                    else {
                        GameScreen.renderTarget.attach(graphics, 352, 416);
                    }
                }
                // The Graphics clip is copied so the target only touches the area the canvas will
                // repaint.
                GameScreen.renderTarget.setClip(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
                GameScreen.renderTarget.clear();
                MapLoader.drawTiles(GameScreen.renderTarget.getPixels());
                if (GameScreen.gameScene != null) {
                    e.render(GameScreen.renderTarget);
                }
                else {
                    // Without a scene a loading screen is drawn: a grey fill, then a black bar
                    // centred vertically and 20 pixels in from each side, then the progress fill
                    // over it.
                    GameScreen.renderTarget.fill(null, -7829368);
                    GameScreen.progressBar.setBounds(20, GameScreen.scrH >> 1, GameScreen.scrW - 40, 10);
                    GameScreen.renderTarget.fill(GameScreen.progressBar, -16777216);
                    GameScreen.progressBar.progress = GameScreen.progressBar.progress * initStage / 13;
                    GameScreen.renderTarget.fill(GameScreen.progressBar, -16167797);
                }
                if (x.isActive()) {
                    x.draw(GameScreen.renderTarget);
                }
            }
            catch (OutOfMemoryError outOfMemoryError) {
                GameScreen.midlet.errorMessage = "paint " + outOfMemoryError.getClass().getName();
                GameScreen.midlet.terminate(2);
            }
            catch (Throwable ex) {
                GameScreen.midlet.errorMessage = "paint " + ex.getClass().getName();
                GameScreen.midlet.terminate(1);
            }
            // The frame queues its own successor; missing this call would stop the loop.
            GameScreen.dsp.callSerially(this);
        }
        catch (OutOfMemoryError outOfMemoryError) {
            GameScreen.midlet.errorMessage = "run " + outOfMemoryError.getClass().getName();
            GameScreen.midlet.terminate(2);
        }
        catch (Throwable ex) {
            GameScreen.midlet.errorMessage = "run " + ex.getClass().getName();
            GameScreen.midlet.terminate(1);
        }
    }
    
    /**
     * Drawing happens in run through getGraphics; paint only hands over to GameCanvas.
     */
    public final void paint(final Graphics graphics) {
        super.paint(graphics);
    }
    
    /**
     * The logical size never grows beyond 352 by 416, the size the render target is built for.
     */
    public final void sizeChanged(final int width, final int height) {
        GameScreen.scrW = Math.min(width, 352);
        GameScreen.scrH = Math.min(height, 416);
        GameScreen.instance.repaint();
    }
    
    /**
     * A press while leavingAlert is set is turned into a release and clears the flag. This stops a
     * key held across the pause alert from staying down.
     */
    protected final void keyPressed(final int code) {
        if (GameScreen.leavingAlert) {
            GameScreen.leavingAlert = false;
            this.keyReleased(code);
            return;
        }
        if (GameScreen.suspended) {
            return;
        }
        doQueueEvent(v.mapKey(code), code);
    }
    
    /**
     * A release normally queues the mapped key with the top bit set, which checkKeys uses to tell
     * releases from presses.
     */
    protected final void keyReleased(final int code) {
        if (GameScreen.leavingAlert) {
            GameScreen.leavingAlert = false;
            return;
        }
        if (GameScreen.suspended) {
            return;
        }
        doQueueEvent(v.mapKey(code) | 0x80000000, code);
    }
    
    /**
     * Ok returns to the canvas and drops the alert so the next pause builds a new one;
     * leavingAlert swallows the key that dismissed it.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == GameScreen.okCommand) {
            GameScreen.leavingAlert = true;
            Display.getDisplay(GameScreen.midlet).setCurrent(this);
            this.pauseAlert = null;
        }
    }
    
    /**
     * Called from the key callbacks under the keyState lock. The slot is head plus count modulo
     * 16, for example head 14 with 3 queued gives 1. A full queue drops the new event.
     */
    private static void doQueueEvent(final int event, final int code) {
        synchronized (GameScreen.keyState) {
            if (GameScreen.keyCount < 16) {
                final int index = (GameScreen.keyStart + GameScreen.keyCount) % 16;
                GameScreen.keyState[index] = event;
                GameScreen.keyCode[index] = code;
                ++GameScreen.keyCount;
            }
        }
    }
    
    /**
     * Runs on the frame thread and holds the lock only while taking one entry, so handlers run
     * unlocked. An event of 0 reads as an empty queue and ends the pass.
     */
    private static void checkKeys() {
        while (true) {
            int event = 0;
            int code = 0;
            synchronized (GameScreen.keyState) {
                if (GameScreen.keyCount > 0) {
                    event = GameScreen.keyState[GameScreen.keyStart];
                    code = GameScreen.keyCode[GameScreen.keyStart];
                    --GameScreen.keyCount;
                    if (++GameScreen.keyStart == 16) {
                        GameScreen.keyStart = 0;
                    }
                }
            }
            if (event == 0) {
                return;
            }
            // A clear top bit marks a press. The menu gets the raw key code, while the scene gets
            // the mapped value split into its high and low 16 bits.
            if ((event & 0x80000000) == 0) {
                final int high = (event >> 16) & 0xFFFF;
                final int low = event & 0xFFFF;
                if (x.isActive()) {
                    x.handleKey(code);
                    continue;
                }
                if (GameScreen.gameScene != null) {
                    e.onKeyDown(high, low, false);
                }
                continue;
            }
            // The release bit is masked off before the same split into high and low halves.
            final int released = event & Integer.MAX_VALUE;
            final int high = (released >> 16) & 0xFFFF;
            final int low = released & 0xFFFF;
            if (x.isActive()) {
                // A release goes to the menu through releaseKey only when canAcceptKey is false.
                if (!x.canAcceptKey()) {
                    x.releaseKey(low);
                }
                continue;
            }
            if (GameScreen.gameScene != null) {
                e.onKeyUp(high, low, false);
            }
        }
    }
    
    /**
     * Ends the midlet with code 0 and a fixed message.
     */
    public final void exit() {
        GameScreen.midlet.errorMessage = "exit No Error";
        GameScreen.midlet.terminate(0);
    }
    
    /**
     * Drops the scene so that run goes back to the menu or loading path, and resets the sound
     * slots.
     */
    public static void releaseGame() {
        GameScreen.gameScene = null;
        v.resetSlots();
    }
    
    /**
     * Returns true only when MapLoader accepts the map and its map version then differs from
     * before; current_map is updated whenever the selection is accepted.
     */
    public static boolean setCurrentMap(final int current_map) {
        final int mapVersion = MapLoader.getMapVersion();
        boolean changed = MapLoader.selectMap(current_map);
        if (changed) {
            GameScreen.current_map = current_map;
            MapLoader.applyMap(current_map);
        }
        if (MapLoader.getMapVersion() == mapVersion) {
            changed = false;
        }
        return changed;
    }
    
    /**
     * getMapCount and getCurrentMap return the values start set up; the current map may be
     * negative when no choice is stored.
     */
    public static int getMapCount() {
        return GameScreen.maxMapBuffer;
    }
    
    public static int getCurrentMap() {
        return GameScreen.current_map;
    }
    
    public static GameMap getMap(final int id) {
        return lookupMap(id);
    }
    
    /**
     * A non-negative id is loaded through MapLoader with gameMap passed along; a negative id reads
     * mapBuffer, -1 giving index 0.
     */
    public static GameMap resolveMap(final int id, final GameMap gameMap) {
        if (id >= 0) {
            return MapLoader.loadMap(id, gameMap);
        }
        return GameScreen.mapBuffer[-id - 1];
    }
    
    /**
     * Ids from 9100 up give the nickname of team entry id - 9100. Ids from 9000 to 9099 give the
     * city of entry id - 9000. Only entries 0 to 29 are accepted, so 9030 to 9099 and 9130 and
     * above return null. Ids below 9000 follow resolveMap's rule.
     */
    public static GameMap lookupMap(final int id) {
        if (id >= 9000) {
            int index = id;
            if (id >= 9100) {
                index -= 9100;
                if (index >= 0 && index < 30) {
                    return n.getEntry(index).nickname;
                }
                return null;
            }
            if (index >= 9000) {
                index -= 9000;
                if (index >= 0 && index < 30) {
                    return n.getEntry(index).city;
                }
                return null;
            }
            return null;
        }
        // Below 9000 the rule matches resolveMap, with no map passed to the loader.
        if (id >= 0) {
            return MapLoader.loadMap(id, null);
        }
        return GameScreen.mapBuffer[-id - 1];
    }
    
    /**
     * Index must be 0 to 8; all nine were created in start.
     */
    public static b getScreen(final int index) {
        return GameScreen.screens[index];
    }
    
    /**
     * Sets loadingGame and turns sound on whatever the flag is.
     */
    public static void enableSound(final boolean flag) {
        GameScreen.loadingGame = true;
        v.setSoundOn(true);
        if (!GameScreen.loadingGame) {
            v.stopSlots();
            GameScreen.interrupted = false;
        }
    }
    
    /**
     * Allocates one sound slot and loads the music, sound resource slot + 2304, into it. A load
     * failure is ignored, and the slot is returned regardless.
     */
    private static int loadMusic() {
        final int slot = v.allocate(1);
        try {
            v.loadSound(slot + 2304, slot, 0);
        }
        catch (IOException ex) {}
        return slot;
    }
    
    /**
     * Tells callers whether the delayed music is holding the sound.
     */
    public static boolean isInterrupted() {
        return GameScreen.interrupted;
    }
    
    /**
     * Clears the flag whatever the argument.
     */
    public static void clearInterrupted(final boolean flag) {
        GameScreen.interrupted = false;
    }
    
    /**
     * Arms only when no interruption is pending and the music slot is not already active. The
     * counter restarts at 0.
     */
    public static void armDelay() {
        if (!GameScreen.interrupted && !v.isSlotActive(GameScreen.musicSlot)) {
            GameScreen.frameDelay = 0;
            GameScreen.delayArmed = true;
            GameScreen.activeSlot = -1;
        }
    }
    
    /**
     * Stops a still-playing music slot before disarming, so no slot stays held after a cancel.
     */
    public static void cancelDelay() {
        if (GameScreen.musicSlot != -1 && v.isSlotActive(GameScreen.musicSlot)) {
            v.stopSlot(GameScreen.musicSlot);
        }
        GameScreen.delayArmed = false;
        GameScreen.frameDelay = 0;
    }
    
    /**
     * Stops every slot and clears interrupted so a later armDelay can go ahead.
     */
    public static void stopSound() {
        v.stopSlots();
        GameScreen.interrupted = false;
    }
    
    /**
     * Does nothing unless vibration is enabled, which loadSettings always turns on. A positive
     * duration also pulses v.
     */
    public static void vibrate(final int duration) {
        if (GameScreen.vibrate) {
            GameScreen.dsp.vibrate(duration);
            if (duration > 0) {
                v.pulse();
            }
        }
    }
    
    /**
     * Writes the scene state to the current profile slot's record. It returns true only when the
     * scene allows saving, d is not expired and the write returns 1; any exception returns false.
     * The stream is closed on every path.
     */
    public static boolean saveGame() {
        boolean result = false;
        if (e.canSave() && !d.isExpired()) {
            DataOutputStream dataOutputStream = null;
            try {
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                e.saveState(dataOutputStream = new DataOutputStream(byteArrayOutputStream));
                if (v.writeRecord(n.slotRecord(GameScreen.profileSlot), 1, byteArrayOutputStream.toByteArray()) == 1) {
                    result = true;
                }
            }
            catch (Exception ex) {
                return result;
            }
            finally {
                v.closeStream(dataOutputStream);
            }
        }
        return result;
    }
    
    /**
     * Builds and initializes a fresh scene; if init throws, the message is set and the method
     * returns without setup. The teams and mode are stored, and when resumeOnly is false the game
     * begins.
     */
    public static void startGame(final int home, final int away, final int gameMode, final boolean resumeOnly, final int time) {
        v.prepare();
        // A positive profile slot first goes through the prepare, commit and release steps of n.
        if (GameScreen.profileSlot > 0) {
            n.prepareSlot();
            n.commitSlot();
            n.releaseSlot();
        }
        GameScreen.gameScene = new e(GameScreen.instance, GameScreen.saveProfile);
        try {
            e.init();
        }
        catch (Exception ex) {
            GameScreen.midlet.errorMessage = "startGame " + ex.getClass().getName();
            return;
        }
        GameScreen.gameStarted = true;
        GameScreen.mode = gameMode;
        GameScreen.homeTeam = home;
        GameScreen.awayTeam = away;
        e.setup(GameScreen.homeTeam, GameScreen.awayTeam, 0);
        if (!resumeOnly) {
            e.begin();
        }
        // A time of -1 means the default timer of 120000.
        if (time == -1) {
            e.setTimer(120000);
            return;
        }
        e.setTimer(time);
    }
    
    /**
     * Builds a scene from the current slot's save record after three header values match. Any
     * mismatch or exception returns false, and the stream is closed on every path.
     */
    public static boolean loadGame() {
        boolean result = false;
        DataInputStream dataInputStream = null;
        try {
            if (n.hasSave(GameScreen.profileSlot)) {
                // Clearing gameStarted makes resumeGame restore from the save record instead of
                // calling e.load.
                GameScreen.gameStarted = false;
                final byte[] data = v.readRecord(n.slotRecord(GameScreen.profileSlot), 1);
                final int[] header = n.readHeader(dataInputStream = new DataInputStream(new ByteArrayInputStream(data)));
                if (header[0] != 2005406260) {
                    return false;
                }
                if (header[1] != 536870915) {
                    return false;
                }
                if (header[2] != 1) {
                    return false;
                }
                GameScreen.gameScene = new e(GameScreen.instance, GameScreen.saveProfile);
                e.init();
                // Header values 3 to 5 are the home team, the away team and the third setup
                // argument, in that order.
                e.setup(header[3], header[4], header[5]);
                if (GameScreen.profileSlot > 0) {
                    // Team indexes from 30 up are outside the entries lookupMap reads, so the
                    // teams are reloaded first.
                    if (header[3] >= 30 || header[4] >= 30) {
                        n.reloadTeams();
                    }
                    n.prepareSlot();
                    n.commitSlot();
                    n.releaseSlot();
                }
                result = true;
            }
        }
        catch (Exception ex) {
            return result;
        }
        finally {
            v.closeStream(dataInputStream);
        }
        return result;
    }
    
    /**
     * Record layout: two marker ints, the 12 settings, then current_map, 15 ints or 60 bytes. It
     * returns true only when the write returns 1.
     */
    public static boolean saveSettings() {
        boolean result = false;
        DataOutputStream dataOutputStream = null;
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(21074);
            dataOutputStream.writeInt(262);
            for (int i = 0; i < 12; ++i) {
                dataOutputStream.writeInt(GameScreen.settings[i]);
            }
            dataOutputStream.writeInt(GameScreen.current_map);
            if (v.writeRecord("settings.dat", 1, byteArrayOutputStream.toByteArray()) == 1) {
                result = true;
            }
        }
        catch (Exception ex) {
            return result;
        }
        finally {
            v.closeStream(dataOutputStream);
        }
        return result;
    }
    
    /**
     * Reads the record written by saveSettings. A missing record, read error, wrong marker or
     * settings[0] other than 48 restores the defaults and returns false. A short record leaves the
     * values read so far in place until the check resets them.
     */
    private boolean loadSettings() {
        boolean result = false;
        int marker1 = 0;
        int marker2 = 0;
        DataInputStream dataInputStream = null;
        try {
            final byte[] array = v.readRecord("settings.dat", 1);
            if (array != null) {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(array));
                marker1 = dataInputStream.readInt();
                marker2 = dataInputStream.readInt();
                for (int i = 0; i < 12; ++i) {
                    GameScreen.settings[i] = dataInputStream.readInt();
                }
                GameScreen.current_map = dataInputStream.readInt();
                result = true;
            }
        }
        catch (Exception ex) {}
        finally {
            v.closeStream(dataInputStream);
        }
        if (!result || marker1 != 21074 || marker2 != 262 || GameScreen.settings[0] != 48) {
            resetSettings();
            result = false;
        }
        // Vibration is enabled on every path, whether the record loaded or not.
        GameScreen.vibrate = true;
        return result;
    }
    
    /**
     * Replaces the array rather than clearing it, and sets current_map to -1 so start picks the
     * map from the locale again.
     */
    private static void resetSettings() {
        GameScreen.settings = new int[12];
        GameScreen.settings[0] = 48;
        GameScreen.settings[6] = 1;
        GameScreen.settings[7] = 1;
        GameScreen.settings[8] = 0;
        GameScreen.settings[9] = 0;
        GameScreen.settings[1] = 1;
        GameScreen.settings[2] = 1;
        GameScreen.settings[3] = 1;
        GameScreen.settings[4] = 1;
        GameScreen.settings[5] = 1;
        GameScreen.settings[11] = 1;
        GameScreen.current_map = -1;
    }
    
    public static int getSetting(final int index) {
        return GameScreen.settings[index];
    }
    
    /**
     * No bounds or value check; the value is persisted only by the next saveSettings.
     */
    public static void setSetting(final int index, final int value) {
        GameScreen.settings[index] = value;
    }
    
    /**
     * Flags live as bits of settings[10]; bit 3 sets the value 8. isFlagSet tests the same bit.
     */
    public static void markFlag(final int bit) {
        GameScreen.settings[10] |= 1 << bit;
    }
    
    public static boolean isFlagSet(final int bit) {
        return (GameScreen.settings[10] & 1 << bit) != 0;
    }
    
    static int getProfileSlot() {
        return GameScreen.profileSlot;
    }
    
    public static e getGame() {
        return GameScreen.gameScene;
    }
    
    /**
     * After startGame the scene loads by mode and time. Otherwise the state is restored from the
     * slot's save record and the record is then removed, so a save restores once; an error returns
     * without removing it.
     */
    public final void resumeGame() {
        if (GameScreen.gameStarted) {
            try {
                e.load(GameScreen.mode, v.now());
            }
            catch (Exception ex) {}
            return;
        }
        final int slot = GameScreen.profileSlot;
        DataInputStream dataInputStream = null;
        try {
            final byte[] data = v.readRecord(n.slotRecord(slot), 1);
            e.loadState(dataInputStream = new DataInputStream(new ByteArrayInputStream(data)), v.now());
            v.removeRecord(n.slotRecord(slot));
        }
        catch (Exception ex) {
            return;
        }
        finally {
            v.closeStream(dataInputStream);
        }
    }
    
    public static void setProfileSlot(final int slot) {
        GameScreen.profileSlot = slot;
    }
    
    /**
     * forwardInput and drawMenu pass straight through to x.
     */
    public static void forwardInput(final int action, final int keys, final int pressed) {
        x.handleInput(action, keys, pressed);
    }
    
    public static void drawMenu(final j screenBuffer, final t area) {
        x.drawMenu(screenBuffer, area);
    }
    
    static {
        // Static defaults match the constructor's; the key arrays hold 16 entries to match the
        // queue's modulo.
        GameScreen.renderTarget = null;
        GameScreen.g_prev = null;
        GameScreen.keyState = new int[16];
        GameScreen.keyCode = new int[16];
        GameScreen.initStage = 0;
        GameScreen.progressBar = new t();
        GameScreen.interrupted = false;
        GameScreen.frameDelay = -1;
        GameScreen.longDelay = false;
        GameScreen.delayArmed = false;
        GameScreen.musicSlot = -1;
        GameScreen.startTime = -1;
        GameScreen.activeSlot = -1;
        GameScreen.screens = new b[9];
        languages = new String[] { "en", "es-co", "pt-br" };
        GameScreen.okCommand = new Command("Ok", Command.OK, 1);
        GameScreen.leavingAlert = false;
    }
}
