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
 * One phone runs per test class, so each test starts where the one before, in name order, left
 * off.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LanguageTest extends Phone
{
    /**
     * With no locale and no settings, loading asks for the language; Spanish, once chosen, gives
     * the texts and is read back from the settings by the next start. A broken record resets them.
     */
    @Test
    public void a_chosenLanguageIsKept() throws Exception {
        // Soft left answers yes to sound; menu 15 is the language menu.
        key(v.SOFT_LEFT);
        awaitMenu(15);
        ui(() -> {
            // Packs are listed in block order, so Spanish is pack 1.
            assertEquals("English Español Português", GameScreen.getMap(-1) + " " + GameScreen.getMap(-2) + " " + GameScreen.getMap(-3));
            return true;
        });
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        awaitMenu(0);
        assertTrue(ui(() -> "Juego en pausa".equals(GameScreen.lookupMap(262).toString())));
        assertTrue(ui(() -> {
            // Starting again reads the choice back from the settings.
            GameScreen.instance.start();
            return GameScreen.getCurrentMap() == 1 && "Juego en pausa".equals(GameScreen.lookupMap(262).toString());
        }));
        assertTrue(ui(() -> {
            // The start rejects this record, so no language is chosen and setting 6 returns to 1.
            v.writeRecord("settings.dat", 1, new byte[] { 0, 0, 82, 82 });
            GameScreen.instance.start();
            return GameScreen.getCurrentMap() == -1 && GameScreen.getSetting(6) == 1;
        }));
    }

    /**
     * A locale that starts with a language's tag picks it; one that a longer tag only starts with
     * picks none. Choosing the applied language again is no change, and an unknown text is null.
     */
    @Test
    public void b_languageRules() throws Exception {
        final String[] locales = { "en-US", "es-co-x", "pt" };
        final int[] expected = { 0, 1, -1 };
        for (int i = 0; i < 3; ++i) {
            System.setProperty("microedition.locale", locales[i]);
            final int language = expected[i];
            assertTrue(ui(() -> {
                // Without settings, the locale alone decides.
                v.removeRecord("settings.dat");
                GameScreen.instance.start();
                return GameScreen.getCurrentMap() == language;
            }));
        }
        ui(() -> {
            // True only for a change of the applied pack; the second call changes nothing.
            assertTrue(GameScreen.setCurrentMap(2));
            assertFalse(GameScreen.setCurrentMap(2));
            assertNull(GameScreen.lookupMap(999));
            return true;
        });
    }
}
