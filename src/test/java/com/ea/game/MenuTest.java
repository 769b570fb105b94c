package com.ea.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Later tests rely on the save and profile left by earlier ones.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends Phone
{
    static boolean hasContinue() throws Exception {
        // Continue, when shown, is the main menu's second item, with id 102.
        return ((int[]) get(x.class, "items"))[1] == 102;
    }

    static void down(final int times) throws Exception {
        for (int i = 0; i < times; ++i) {
            key(Canvas.DOWN);
        }
    }

    /**
     * Keys alone: Play, a home and an away team start a match; the pause menu's Quit saves it,
     * and Continue, which shows only while there is a save, brings it back once.
     */
    @Test
    public void a_playQuitAndContinue() throws Exception {
        toMainMenu();
        assertFalse(ui(MenuTest::hasContinue));
        key(Canvas.FIRE);
        // Two downs pick home team 2, then one down picks away team 1.
        down(2);
        key(Canvas.FIRE);
        down(1);
        key(Canvas.FIRE);
        await(() -> GameScreen.getGame() != null && !x.isActive() && e.home == 2 && e.away == 1);
        // Either soft key opens pause menu 4; its second item is Quit, which saves.
        key(v.SOFT_RIGHT);
        awaitMenu(4);
        down(1);
        key(Canvas.FIRE);
        awaitMenu(0);
        assertTrue(ui(() -> GameScreen.getGame() == null && n.hasSave(0) && hasContinue()));
        down(1);
        key(Canvas.FIRE);
        // Continuing uses up the save.
        await(() -> GameScreen.getGame() != null && !x.isActive() && e.home == 2 && e.away == 1 && !n.hasSave(0));
        key(v.SOFT_LEFT);
        awaitMenu(4);
        down(1);
        key(Canvas.FIRE);
        awaitMenu(0);
    }

    /**
     * Profile 1 has no save of profile 0's; a game begun there counts once, in profile 1 alone.
     */
    @Test
    public void b_profilesKeepTheirOwnSaveAndCount() throws Exception {
        down(4);
        key(Canvas.FIRE);
        assertTrue(ui(() -> GameScreen.getProfileSlot() == 1 && !hasContinue()));
        assertTrue(ui(() -> {
            GameScreen.startGame(3, 4, 0, false, -1);
            GameScreen.releaseGame();
            // The games count is read when a slot is prepared. A game started in profile 1 counts
            // only there, and profile 0 keeps the save from a_playQuitAndContinue.
            n.prepareSlot();
            assertEquals(1, n.games);
            GameScreen.setProfileSlot(0);
            n.prepareSlot();
            assertEquals(0, n.games);
            return n.hasSave(0);
        }));
    }

    /**
     * Teams 0 to 29 have a city and a nickname and no other. A missing store reads as null, and
     * a save whose header is wrong does not load.
     */
    @Test
    public void c_teamsAndBadRecords() throws Exception {
        assertTrue(ui(() -> {
            // Team cities are 9000 to 9029, and nicknames are 9100 to 9129. Ids past either range
            // have no text.
            assertEquals("Ashford Elmstead Hawks", GameScreen.lookupMap(9000) + " " + GameScreen.lookupMap(9029) + " " + GameScreen.lookupMap(9129));
            assertNull(GameScreen.lookupMap(9030));
            assertNull(GameScreen.lookupMap(9130));
            assertNull(v.readRecord("none", 1));
            GameScreen.setProfileSlot(2);
            assertFalse(GameScreen.loadGame());
            // Profile 2 had no save; a 24-byte record of zeros fails the header check as well.
            v.writeRecord(n.slotRecord(2), 1, new byte[24]);
            assertFalse(GameScreen.loadGame());
            return GameScreen.getGame() == null;
        }));
    }
}
