package com.ea.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The match: one player a side on a 352 by 416 court. Home (side 0) is the player's, moved with the
 * arrows, and attacks the top basket; away (side 1) is moved by the code and attacks the bottom
 * one. Fire shoots; every shot, made or missed, gives the ball to the other side. Four periods.
 */
public final class e
{
    /**
     * The centre of the 352-wide court. Basket y 40 is the top one, which home attacks; 376 is
     * away's.
     */
    private static final int BASKET_X = 176;
    private static final int[] BASKET_Y = { 40, 376 };
    /**
     * A shot's time in the air, in ms of update steps.
     */
    private static final int FLIGHT = 600;
    static int home;
    static int away;
    static int period;
    static final int[] score = new int[2];
    static boolean finished;
    // The side with the ball, -1 while a shot is in the air
    static int owner;
    private static int shooter;
    private static int points;
    private static int flight;
    private static int shotX;
    private static int shotY;
    // How near its basket the code's player goes before it shoots
    private static int range;
    static final int[] px = new int[2];
    static final int[] py = new int[2];
    private static int held;
    private static int last;

    e(final GameScreen screen, final n profile) {
    }

    /**
     * The clock starts full. last -1 makes the first update a zero step.
     */
    static void init() {
        e.score[0] = 0;
        e.score[1] = 0;
        e.period = 0;
        e.finished = false;
        e.held = 0;
        e.last = -1;
        d.left = d.length;
    }

    static void setup(final int home, final int away, final int period) {
        e.home = home;
        e.away = away;
        e.period = period;
    }

    /**
     * The tip-off: a random side gets the ball.
     */
    static void begin() {
        e.place(v.random(2));
    }

    static void setTimer(final int ms) {
        d.length = ms;
        d.left = ms;
    }

    /**
     * Gives the ball to a side in its own half, with the other side's player at the basket it
     * attacks.
     */
    private static void place(final int side) {
        e.owner = side;
        e.px[0] = e.BASKET_X;
        e.px[1] = e.BASKET_X;
        // The side with the ball starts in its own half, at y 300 for home or 116 for away. The
        // defender starts near the basket that side attacks, at 120 or 296.
        e.py[side] = side == 0 ? 300 : 116;
        e.py[1 - side] = side == 0 ? 120 : 296;
        // The code's player shoots as soon as it is within 40 to 159 pixels of its basket.
        e.range = 40 + v.random(120);
    }

    private static int distance(final int side) {
        final int dx = e.px[side] - e.BASKET_X;
        final int dy = e.py[side] - e.BASKET_Y[side];
        // The integer square root truncates, so 99.9 counts as 99.
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * The chance falls with the distance, and halves when the other player is within 24 pixels.
     * Beyond 120 a made shot scores 3.
     */
    private static void shoot(final int side) {
        final int distance = e.distance(side);
        // For example, 100 pixels gives 95 - 40 = 55 percent and 200 pixels gives 15. From 238
        // pixels on, the chance is 0 or less and the shot never scores.
        int chance = 95 - distance * 2 / 5;
        final int dx = e.px[0] - e.px[1];
        final int dy = e.py[0] - e.py[1];
        // 576 is 24 squared, so the 24-pixel test needs no square root.
        if (dx * dx + dy * dy < 576) {
            chance /= 2;
        }
        // The points are decided now and added only when the ball lands.
        e.points = v.random(100) < chance ? distance > 120 ? 3 : 2 : 0;
        e.shooter = side;
        // While the ball is in the air, nobody has it and fire does nothing.
        e.owner = -1;
        e.flight = 0;
        e.shotX = e.px[side];
        e.shotY = e.py[side];
    }

    /**
     * Players stay on the court, below the score bar.
     */
    private static void move(final int side, final int dx, final int dy) {
        e.px[side] = Math.max(16, Math.min(336, e.px[side] + dx));
        e.py[side] = Math.max(46, Math.min(400, e.py[side] + dy));
    }

    final void update(final int now) {
        // A step is capped at 100 ms, so a stall moves no more than one long frame. It is 0 on the
        // first update and once the match is finished.
        final int step = e.last == -1 || e.finished ? 0 : Math.min(now - e.last, 100);
        e.last = now;
        d.left -= step;
        if (d.left <= 0) {
            if (e.period == 3) {
                d.left = 0;
                e.finished = true;
                return;
            }
            // Periods run 0 to 3. Odd periods start with away's ball and even ones with home's. A
            // shot still in the air is dropped without scoring.
            ++e.period;
            d.left = d.length;
            e.place(e.period & 1);
            return;
        }
        // The 100 ms cap gives at most 12 pixels a step; a 40 ms step gives 5.
        final int speed = step / 8;
        // Opposite arrows held together cancel out: right minus left, down minus up.
        e.move(0, ((e.held >> Canvas.RIGHT & 1) - (e.held >> Canvas.LEFT & 1)) * speed, ((e.held >> Canvas.DOWN & 1) - (e.held >> Canvas.UP & 1)) * speed);
        // The code's player heads for its basket with the ball, and otherwise for the spot just
        // in front of the player, on the side of the basket it defends
        final int tx = e.owner == 1 ? e.BASKET_X : e.px[0];
        final int ty = e.owner == 1 ? e.BASKET_Y[1] : e.py[0] - 24;
        // The code's player moves at three quarters of the player's speed on each axis, so 5
        // becomes 3.
        final int fast = speed * 3 / 4;
        e.move(1, Math.max(-fast, Math.min(fast, tx - e.px[1])), Math.max(-fast, Math.min(fast, ty - e.py[1])));
        if (e.owner == 1 && e.distance(1) <= e.range) {
            e.shoot(1);
        }
        // Flight counts only while owner is -1.
        if (e.owner == -1 && (e.flight += step) >= e.FLIGHT) {
            e.score[e.shooter] += e.points;
            if (e.points > 0) {
                GameScreen.vibrate(200);
            }
            // The other side gets the ball, made or missed.
            e.place(1 - e.shooter);
        }
    }

    /**
     * Once the match is finished, a key leaves it. A soft key opens the pause menu, fire shoots.
     */
    static void onKeyDown(final int action, final int keys, final boolean repeat) {
        if (e.finished) {
            x.leaveMatch();
            return;
        }
        if ((keys & (v.SOFT_LEFT_BIT | v.SOFT_RIGHT_BIT)) != 0) {
            // Held keys are cleared so arrows held at the pause do not keep moving the player
            // afterwards.
            e.held = 0;
            x.setMenu(4);
            return;
        }
        e.held |= keys;
        // Only the side with the ball can shoot, so a second shot cannot start mid-flight.
        if (action == Canvas.FIRE && e.owner == 0) {
            e.shoot(0);
        }
    }

    static void onKeyUp(final int action, final int keys, final boolean repeat) {
        e.held &= ~keys;
    }

    static void pause() {
        e.held = 0;
    }

    /**
     * The next update starts the clock again from its own time; the music comes back after the
     * long delay.
     */
    static void resume() {
        // Without this reset, the whole pause would count as one step.
        e.last = -1;
        GameScreen.armDelay();
    }

    static boolean isFinished() {
        return e.finished;
    }

    static boolean canSave() {
        return !e.finished;
    }

    static void saveState(final DataOutputStream out) throws IOException {
        // Eleven ints are saved: the six-int header readHeader takes, then both scores, the clock
        // left and its length, and the side to get the ball. A shot in the air is saved as the
        // other side's ball, and its points are lost. loadState reads in this same order.
        final int[] state = { 2005406260, 536870915, 1, e.home, e.away, e.period, e.score[0], e.score[1], d.left, d.length, e.owner < 0 ? 1 - e.shooter : e.owner };
        for (int i = 0; i < state.length; ++i) {
            out.writeInt(state[i]);
        }
    }

    static void loadState(final DataInputStream in, final int now) throws IOException {
        final int[] header = n.readHeader(in);
        // Only home, away and period are used. The markers and version are read and not checked.
        e.setup(header[3], header[4], header[5]);
        e.score[0] = in.readInt();
        e.score[1] = in.readInt();
        d.left = in.readInt();
        d.length = in.readInt();
        // place also puts both players back on their start spots.
        e.place(in.readInt());
        // The first step after a load counts from now, not from the time of the save.
        e.last = now;
    }

    static void load(final int mode, final int now) {
        e.last = now;
    }

    private static void drawPlayer(final j screen, final t box, final int side, final int argb) {
        box.setBounds(e.px[side] - 6, e.py[side] - 10, 12, 20);
        screen.fill(box, argb);
    }

    /**
     * The court, both players, the ball, and a bar with the teams, the score, the period and the
     * clock; once finished, the final score in the middle.
     */
    static void render(final j screen) {
        // The pixel buffer goes first, as the background everything else covers.
        screen.drawPixels();
        final t box = new t();
        e.drawPlayer(screen, box, 0, 0xFF2050C0);
        e.drawPlayer(screen, box, 1, 0xFFC03020);
        if (e.owner >= 0) {
            box.setBounds(e.px[e.owner] + 4, e.py[e.owner] - 4, 6, 6);
        }
        else {
            // The ball moves in a straight line from the shot spot to the basket. At 300 of the
            // 600 ms it is halfway.
            box.setBounds(e.shotX + (e.BASKET_X - e.shotX) * e.flight / e.FLIGHT - 3, e.shotY + (e.BASKET_Y[e.shooter] - e.shotY) * e.flight / e.FLIGHT - 3, 6, 6);
        }
        screen.fill(box, 0xFFFF8000);
        box.setBounds(0, 0, GameScreen.scrW, 36);
        screen.fill(box, -16777216);
        // Rounded up, so the last part-second still shows 0:01. 125000 ms shows 2:05.
        final int seconds = (d.left + 999) / 1000;
        final String scoreText = e.score[0] + " - " + e.score[1];
        screen.drawText(GameScreen.getMap(9100 + e.home).toString(), 4, 2, Graphics.LEFT | Graphics.TOP, 0xFF6090FF);
        screen.drawText(scoreText, GameScreen.scrW >> 1, 2, Graphics.HCENTER | Graphics.TOP, -1);
        screen.drawText(GameScreen.getMap(9100 + e.away).toString(), GameScreen.scrW - 4, 2, Graphics.RIGHT | Graphics.TOP, 0xFFFF6040);
        screen.drawText("Q" + (e.period + 1) + "  " + seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60, GameScreen.scrW >> 1, 18, Graphics.HCENTER | Graphics.TOP, -1);
        if (e.finished) {
            box.setBounds(96, 188, 160, 40);
            screen.fill(box, -16777216);
            screen.drawText(scoreText, GameScreen.scrW >> 1, 198, Graphics.HCENTER | Graphics.TOP, -1);
        }
    }
}
