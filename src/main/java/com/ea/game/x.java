package com.ea.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The menus: 1 asks for sound, 0 is the main menu, 15 the languages, 2 and 3 the home and away
 * teams, 4 the pause menu of a match. Up and down move, fire or the left soft key chooses. The
 * right soft key goes back where the menu's screen has a back, and otherwise chooses the last item.
 */
public final class x
{
    public static boolean exit;
    private static GameScreen game;
    /**
     * -1 while no menu is open.
     */
    private static int menu;
    // The items' text ids; updateMenu builds them after a menu is set
    private static int[] items;
    private static int cursor;
    // The key bits pressed in the menu and not released yet
    private static int pending;
    private static int home;
    private static int games;

    static void init(final GameScreen game) {
        x.game = game;
        x.menu = -1;
    }

    static void setMenu(final int menu) {
        x.menu = menu;
        x.items = null;
        // The language menu opens on the current language, or on the first when none is set.
        x.cursor = menu == 15 ? Math.max(0, GameScreen.getCurrentMap()) : 0;
    }

    static boolean isActive() {
        return x.menu != -1;
    }

    static void reset(final boolean full) {
        x.pending = 0;
        if (full) {
            x.items = null;
        }
    }

    /**
     * Builds the open menu's items when they are wanted. When the main menu is built again after a
     * choice, the cursor holds the chosen item's id, and stays on that item.
     */
    static void updateMenu(final int now) {
        if (x.items != null) {
            return;
        }
        switch (x.menu) {
            case 0: {
                // The load item is there only when the slot has a saved match. Indexes shift with
                // it, which is why the cursor comes back as an id.
                final int[] main = n.hasSave(GameScreen.getProfileSlot()) ? new int[] { 101, 102, 103, 2198, 105, 2203 } : new int[] { 101, 103, 2198, 105, 2203 };
                for (int i = 0; i < main.length; ++i) {
                    if (main[i] == x.cursor) {
                        x.cursor = i;
                    }
                }
                // Reads the slot's games count for the profile item, then zeroes it again.
                n.prepareSlot();
                x.games = n.games;
                n.releaseSlot();
                x.items = main;
                break;
            }
            case 1: {
                x.items = new int[] { 2204, 2205 };
                break;
            }
            case 15: {
                x.items = new int[GameScreen.getMapCount()];
                for (int i = 0; i < x.items.length; ++i) {
                    // Negative ids keep languages apart from text ids: language 0 is -1 and
                    // language 2 is -3.
                    x.items[i] = -1 - i;
                }
                break;
            }
            case 4: {
                x.items = new int[] { 2200, 106 };
                break;
            }
            default: {
                x.items = new int[30];
                for (int i = 0; i < 30; ++i) {
                    x.items[i] = 9000 + i;
                }
                break;
            }
        }
        // Keeps the cursor inside the list. A cursor id that matched no item ends on the last one.
        x.cursor = Math.min(x.cursor, x.items.length - 1);
    }

    static void handleKey(final int code) {
        final int key = v.mapKey(code);
        x.handleInput(key >>> 16, key & 0xFFFF, 1);
    }

    static boolean canAcceptKey() {
        // True when no press is waiting for its release.
        return x.pending == 0;
    }

    static void releaseKey(final int keys) {
        x.handleInput(0, keys, 0);
    }

    /**
     * A press is only noted; its release acts. So the release of a key that was pressed before
     * the menu opened does nothing.
     */
    static void handleInput(final int action, final int keys, final int pressed) {
        if (pressed != 0) {
            // Only the last press counts; a new press replaces one not yet released.
            x.pending = keys;
            return;
        }
        // A release of other keys, or one before the items are built, does nothing.
        if (keys != x.pending || x.items == null) {
            return;
        }
        x.pending = 0;
        if (keys == 1 << Canvas.UP) {
            // Adding the length keeps the value positive, so up from the first item wraps to the
            // last.
            x.cursor = (x.cursor + x.items.length - 1) % x.items.length;
        }
        else if (keys == 1 << Canvas.DOWN) {
            x.cursor = (x.cursor + 1) % x.items.length;
        }
        else if (keys == 1 << Canvas.FIRE || keys == v.SOFT_LEFT_BIT) {
            x.choose();
        }
        else if (keys == v.SOFT_RIGHT_BIT) {
            if (GameScreen.getScreen(x.screen()).back) {
                x.back();
            }
            else {
                x.cursor = x.items.length - 1;
                x.choose();
            }
        }
    }

    /**
     * The soft-key screen of each menu, passed to getScreen.
     */
    private static int screen() {
        switch (x.menu) {
            case 0: return 7;
            case 1: return 3;
            case 2: return 0;
            case 3: return 1;
            case 4: return 5;
            default: return 2;
        }
    }

    private static void choose() {
        final int id = x.items[x.cursor];
        switch (x.menu) {
            case 1: {
                // Setting 6 is the sound. The first item turns it on, the other turns it off.
                GameScreen.setSetting(6, x.cursor == 0 ? 1 : 0);
                if (x.cursor == 0) {
                    GameScreen.enableSound(true);
                    GameScreen.armDelay();
                }
                // The sound question closes the menus, and no menu follows it.
                x.menu = -1;
                break;
            }
            case 15: {
                GameScreen.setCurrentMap(x.cursor);
                GameScreen.saveSettings();
                x.back();
                break;
            }
            case 2: {
                // The home team's index, kept while the away team is chosen.
                x.home = x.cursor;
                x.setMenu(3);
                break;
            }
            case 3: {
                // cursor is the away team's index. Home and away may be the same team.
                GameScreen.startGame(x.home, x.cursor, 0, false, -1);
                x.menu = -1;
                break;
            }
            default: {
                x.chooseItem(id);
                break;
            }
        }
    }

    private static void chooseItem(final int id) {
        // The items are cleared for a rebuild, and cursor holds the id so updateMenu puts the
        // cursor back on that item.
        x.items = null;
        x.cursor = id;
        if (id == 101) {
            x.setMenu(2);
        }
        else if (id == 102 && GameScreen.loadGame()) {
            x.game.resumeGame();
            x.menu = -1;
        }
        else if (id == 103 && GameScreen.getSetting(6) != 0) {
            GameScreen.setSetting(6, 0);
            GameScreen.cancelDelay();
            GameScreen.stopSound();
        }
        else if (id == 103) {
            GameScreen.setSetting(6, 1);
            GameScreen.enableSound(true);
            GameScreen.armDelay();
        }
        else if (id == 2198) {
            x.setMenu(15);
        }
        else if (id == 105) {
            // Cycles through the three profile slots, 0 to 2.
            GameScreen.setProfileSlot((GameScreen.getProfileSlot() + 1) % 3);
        }
        else if (id == 2203) {
            GameScreen.instance.exit();
        }
        else if (id == 2200) {
            x.back();
        }
        else if (id == 106) {
            // The match is saved before leaveMatch releases the game.
            GameScreen.saveGame();
            x.leaveMatch();
        }
    }

    /**
     * Back from the teams and the languages to the menu before, from the pause menu to the
     * match, and from the main menu out of the game; the languages asked for at the first start
     * close the menus.
     */
    private static void back() {
        if (x.menu == 4) {
            x.game.resumeGame();
            x.menu = -1;
        }
        else if (x.menu == 0) {
            GameScreen.instance.exit();
        }
        else if (x.menu == 15 && x.exit) {
            x.menu = -1;
        }
        else {
            // From the away teams, back goes to the home teams; from anything else, to the main
            // menu.
            x.setMenu(x.menu == 3 ? 2 : 0);
        }
    }

    static void leaveMatch() {
        GameScreen.releaseGame();
        GameScreen.armDelay();
        x.setMenu(0);
    }

    static void draw(final j screen) {
        if (x.items != null) {
            final t area = new t();
            // Height is 16 plus 26 a row, for at most nine rows, plus 24 for the sound question.
            // Five items give 146.
            area.setBounds(24, 72, GameScreen.scrW - 48, 16 + 26 * Math.min(x.items.length, 9) + (x.menu == 1 ? 24 : 0));
            x.drawMenu(screen, area);
            GameScreen.getScreen(x.screen()).draw(screen);
        }
    }

    /**
     * A panel with up to nine items, scrolled to keep the cursor's one, which is marked. The
     * sound menu has its question above, the language menu marks the current language.
     */
    static void drawMenu(final j screen, final t area) {
        screen.fill(area, 0xFF202040);
        final int middle = area.x + (area.width >> 1);
        int y = area.y + 8;
        if (x.menu == 1) {
            screen.drawText(GameScreen.getMap(100).toString(), middle, y, Graphics.HCENTER | Graphics.TOP, -1);
            y += 24;
        }
        // Keeps the cursor on the fifth row where it can. With 30 items, cursor 20 shows items 16
        // to 24 and cursor 28 shows 21 to 29.
        final int first = Math.max(0, Math.min(x.cursor - 4, x.items.length - 9));
        final t row = new t();
        for (int i = first; i < x.items.length && i < first + 9; ++i, y += 26) {
            if (i == x.cursor) {
                row.setBounds(area.x + 4, y - 3, area.width - 8, 22);
                screen.fill(row, 0xFF4060C0);
            }
            final int id = x.items[i];
            // Item 103 shows text 104 while the sound is off.
            String text = GameScreen.getMap(id == 103 && GameScreen.getSetting(6) == 0 ? 104 : id).toString();
            if (id >= 9000) {
                // Team items add the text at id + 100.
                text += " " + GameScreen.getMap(id + 100);
            }
            else if (id == 105) {
                // Adds the slot, counted from 1, and that slot's games count.
                text += " " + (GameScreen.getProfileSlot() + 1) + ": " + x.games + " " + GameScreen.getMap(107);
            }
            else if (id == -1 - GameScreen.getCurrentMap()) {
                text += " *";
            }
            screen.drawText(text, middle, y, Graphics.HCENTER | Graphics.TOP, -1);
        }
    }
}
