package com.ea.game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends Phone
{
    /**
     * The first menu asks for sound. Once it is answered, the loading bar's blue part grows
     * stage by stage to 13, and with no locale the language menu opens.
     */
    @Test
    public void loadsAfterTheFirstMenu() throws Exception {
        key(v.SOFT_LEFT);
        // Indexed by initStage, 0 to 13.
        final int[] width = new int[14];
        await(() -> {
            if (!x.isActive()) {
                int blue = 0;
                for (int i = 0; i < 352; ++i) {
                    // Counts the bar's blue pixels along row 213.
                    blue += pixel(i, 213) == (-16167797 & 0xFFFFFF) ? 1 : 0;
                }
                // Only the last width sampled at each stage is kept.
                width[(Integer) get(GameScreen.class, "initStage")] = blue;
            }
            return menu() == 15;
        });
        int seen = 0;
        // Stages never sampled are skipped. Each sampled stage must be wider than the last, and at
        // least four must be seen.
        for (int stage = 1, last = 0; stage <= 13; ++stage) {
            if (width[stage] > 0) {
                assertTrue(width[stage] > last);
                last = width[stage];
                ++seen;
            }
        }
        assertTrue(seen > 3);
    }
}
