package com.ea.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.GameMap;

/**
 * The save profile and the 30 teams. A team entry is an n with its city and nickname, read from
 * block 7, one "city;nickname" line a team. Each profile slot keeps its saved match in its own
 * store, and its count of games begun in store "profile<slot>".
 */
public final class n
{
    /**
     * Null until reloadTeams runs.
     */
    private static n[] entries;
    static int games;
    public GameMap city;
    public GameMap nickname;

    final void init(final GameScreen screen) throws IOException {
        n.reloadTeams();
    }

    static n getEntry(final int index) {
        return n.entries[index];
    }

    static void reloadTeams() throws IOException {
        // Block 7 needs at least 30 non-empty lines, each with a ';'. Fewer lines, or a line
        // without one, throws. "A;B" gives city "A" and nickname "B".
        final String[] lines = v.lines(v.loadBlock(7));
        n.entries = new n[30];
        for (int i = 0; i < 30; ++i) {
            final int split = lines[i].indexOf(';');
            n.entries[i] = new n();
            n.entries[i].city = new GameMap(lines[i].substring(0, split));
            n.entries[i].nickname = new GameMap(lines[i].substring(split + 1));
        }
    }

    static String slotRecord(final int slot) {
        // Slot 2 keeps its match in store "match2".
        return "match" + slot;
    }

    static boolean hasSave(final int slot) {
        // A store or record that cannot be read counts as no save.
        return v.readRecord(n.slotRecord(slot), 1) != null;
    }

    /**
     * The six ints that e.saveState writes first: two markers, a version, home, away and period.
     */
    static int[] readHeader(final DataInputStream in) throws IOException {
        final int[] header = new int[6];
        for (int i = 0; i < 6; ++i) {
            header[i] = in.readInt();
        }
        return header;
    }

    /**
     * Reads the current profile's count of games begun into games.
     */
    static void prepareSlot() {
        final byte[] record = v.readRecord("profile" + GameScreen.getProfileSlot(), 1);
        // A missing record, or one that fails to read, counts as 0 games.
        n.games = 0;
        try {
            if (record != null) {
                n.games = new DataInputStream(new ByteArrayInputStream(record)).readInt();
            }
        }
        catch (IOException ex) {}
    }

    /**
     * Adds one game to what prepareSlot read and writes it back.
     */
    static void commitSlot() {
        // The count goes up even when the write fails, because failures are swallowed.
        ++n.games;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            new DataOutputStream(bytes).writeInt(n.games);
            v.writeRecord("profile" + GameScreen.getProfileSlot(), 1, bytes.toByteArray());
        }
        catch (Exception ex) {}
    }

    static void releaseSlot() {
        n.games = 0;
    }
}
