package com.ea.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Tests share one running match and rely on name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest extends Phone
{
    /**
     * A match drawn on the court; fire, near the basket, scores 2.
     */
    @Test
    public void a_aShotScores() throws Exception {
        // Play, then the first home and away teams; the main menu text sits at the same position
        // whatever the language.
        toMainMenu();
        key(Canvas.FIRE);
        key(Canvas.FIRE);
        key(Canvas.FIRE);
        // 208 is half of the 416 rows, the court's white half line.
        await(() -> GameScreen.getGame() != null && pixel(100, 208) == 0xFFFFFF);
        ui(() -> {
            e.owner = 0;
            // Column 176 is the centre and row 60 is 20 below the basket's row of 40; the other
            // side's player is moved off to column 30.
            e.px[0] = 176;
            e.py[0] = 60;
            e.px[1] = 30;
            // Random(1) draws 85 first: under the chance of 87 at 20 pixels
            v.setSeed(1);
            return true;
        });
        key(Canvas.FIRE);
        // After a score, the ball passes to the other side.
        await(() -> e.score[0] == 2 && e.owner == 1);
    }

    /**
     * While the game is paused its clock stands still, and it goes on from there.
     */
    @Test
    public void b_theClockStandsStillWhilePaused() throws Exception {
        GameScreen.requestPause();
        await(() -> (Boolean) get(GameScreen.class, "suspended"));
        final int left = d.left;
        Thread.sleep(300);
        assertEquals(left, d.left);
        GameScreen.requestResume();
        await(() -> d.left < left);
        // The clock has moved only a little since resuming, so the 300 ms of sleep were not
        // counted.
        assertTrue(left - d.left < 200);
    }

    /**
     * A saved match loads back equal, once; a period's end starts the next, and the fourth's ends
     * the match. Nothing is saved once the clock has run out or the match is over.
     */
    @Test
    public void c_saveLoadAndPeriods() throws Exception {
        assertTrue(ui(() -> {
            e.score[1] = 5;
            e.period = 2;
            final int left = d.left;
            assertTrue(GameScreen.saveGame());
            // Overwrites the match, so only the load can bring back the saved values.
            GameScreen.startGame(7, 8, 0, false, -1);
            assertTrue(GameScreen.loadGame());
            GameScreen.instance.resumeGame();
            // Loading uses up the save.
            return e.home == 0 && e.away == 0 && e.score[0] == 2 && e.score[1] == 5 && e.period == 2 && d.left == left && !n.hasSave(0);
        }));
        ui(() -> {
            d.left = 0;
            assertFalse(GameScreen.saveGame());
            // With 1 left, the period ends on the next tick.
            d.left = 1;
            return true;
        });
        // The next period starts with a full clock.
        await(() -> e.period == 3 && d.left > 1000);
        // An assignment inside the check; it always returns true.
        ui(() -> (d.left = 1) == 1);
        await(() -> e.isFinished());
        assertFalse(ui(GameScreen::saveGame));
        // Fire after the end goes back to the main menu and drops the match.
        key(Canvas.FIRE);
        awaitMenu(0);
        assertTrue(ui(() -> GameScreen.getGame() == null));
    }
}
