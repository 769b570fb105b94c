package com.ea.game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Engine services: resource blocks, record stores, the clock, keys, random numbers and the sound
 * channels.
 */
public final class v
{
    /**
     * These are raw key codes, not game actions, so mapKey checks them first.
     */
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;
    // The soft keys' bits in the low half of mapKey
    static final int SOFT_LEFT_BIT = 1 << 13;
    static final int SOFT_RIGHT_BIT = 1 << 14;
    /**
     * Frames are at least 40 ms apart, so there are at most 25 a second.
     */
    private static final int FRAME_TIME = 40;
    private static int cacheSize;
    private static int cacheUsed;
    private static int reserveSize;
    /**
     * Maps block id to bytes. Their total size is kept in cacheUsed.
     */
    private static final Hashtable blocks = new Hashtable();
    private static final Hashtable stores = new Hashtable();
    private static final Hashtable channels = new Hashtable();
    private static int channelCount;
    private static boolean soundOn;
    private static Random random = new Random();
    /**
     * now() counts from this moment.
     */
    private static final long origin = System.currentTimeMillis();
    private static long frameTime = v.origin;

    static void setCacheSize(final int size) {
        v.cacheSize = size;
    }

    static void setReserveSize(final int size) {
        v.reserveSize = size;
    }

    /**
     * Block id is the resource /block<id>.txt. Blocks are kept until the cache would grow past its
     * size, which empties it first.
     */
    public static byte[] loadBlock(final int id) throws IOException {
        final Integer key = new Integer(id);
        byte[] block = (byte[]) v.blocks.get(key);
        if (block == null) {
            block = v.read(v.class.getResourceAsStream("/block" + id + ".txt"));
            // A block bigger than the room left clears everything, then still goes in. With size
            // 1000 and 800 used, a 300-byte block leaves 300 used.
            if (v.cacheUsed + block.length > v.cacheSize) {
                v.prepare();
            }
            v.blocks.put(key, block);
            v.cacheUsed += block.length;
        }
        return block;
    }

    static void prepare() {
        v.blocks.clear();
        v.cacheUsed = 0;
    }

    static boolean isReady() {
        // Used to check free memory stays above the reserve; the reserve is 0 until setReserveSize
        // is called.
        return Runtime.getRuntime().freeMemory() > v.reserveSize;
    }

    public static byte[] read(final InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("no resource");
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[1024];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int count; (count = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * The UTF-8 lines of a text, trimmed, with the empty ones left out.
     */
    public static String[] lines(final byte[] data) throws IOException {
        final String text = new String(data, "UTF-8");
        final Vector lines = new Vector();
        for (int start = 0, end; start < text.length(); start = end + 1) {
            end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            // trim also removes a '\r' left by CRLF line ends.
            final String line = text.substring(start, end).trim();
            if (line.length() > 0) {
                lines.addElement(line);
            }
        }
        final String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Stores stay open once opened, until flush or removeRecord closes them.
     */
    private static RecordStore open(final String name, final boolean create) throws RecordStoreException {
        RecordStore store = (RecordStore) v.stores.get(name);
        // Each name has one open handle, so the same store is never opened twice.
        if (store == null) {
            store = RecordStore.openRecordStore(name, create);
            v.stores.put(name, store);
        }
        return store;
    }

    static byte[] readRecord(final String store, final int id) {
        try {
            // RMS record ids start at 1. A missing store or record gives null.
            return v.open(store, false).getRecord(id);
        }
        catch (RecordStoreException ex) {
            return null;
        }
    }

    static int writeRecord(final String store, final int id, final byte[] data) throws RecordStoreException {
        final RecordStore recordStore = v.open(store, true);
        // With fewer records than id, the data is added under the next free id, and that id is
        // returned. Otherwise, record id is overwritten.
        if (recordStore.getNumRecords() < id) {
            return recordStore.addRecord(data, 0, data.length);
        }
        recordStore.setRecord(id, data, 0, data.length);
        return id;
    }

    static void removeRecord(final String store) {
        try {
            // The store is closed and dropped from the cache first, because RMS will not delete an
            // open store.
            final RecordStore recordStore = (RecordStore) v.stores.remove(store);
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
            RecordStore.deleteRecordStore(store);
        }
        catch (RecordStoreException ex) {}
    }

    static void closeStream(final Object stream) {
        try {
            if (stream instanceof InputStream) {
                ((InputStream) stream).close();
            }
            else if (stream instanceof OutputStream) {
                ((OutputStream) stream).close();
            }
        }
        catch (IOException ex) {}
    }

    static void flush() {
        // A store that fails to close does not stop the others; all are dropped from the cache.
        for (final Enumeration stores = v.stores.elements(); stores.hasMoreElements(); ) {
            try {
                ((RecordStore) stores.nextElement()).closeRecordStore();
            }
            catch (RecordStoreException ex) {}
        }
        v.stores.clear();
    }

    /**
     * Reads the clock; a frame that comes sooner than FRAME_TIME after the previous one waits for
     * the rest.
     */
    static void tick() {
        // For example, with the last frame at 1000 and the clock at 1025, the wait is 15 ms.
        final long wait = v.frameTime + FRAME_TIME - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            }
            catch (InterruptedException ex) {}
        }
        // Read after the sleep, so now() gives the frame's start and stays fixed for the whole
        // frame.
        v.frameTime = System.currentTimeMillis();
    }

    static int now() {
        // Milliseconds since the class loaded. The int wraps after about 24 days.
        return (int) (v.frameTime - v.origin);
    }

    static void setSeed(final int seed) {
        // The same seed gives the same sequence of random numbers.
        v.random = new Random(seed);
    }

    static int random(final int bound) {
        // Returns 0 to bound - 1; bound must be above 0.
        return v.random.nextInt(bound);
    }

    /**
     * The game action in the high 16 bits and one bit for the key in the low 16: bit 1 << action,
     * 13 and 14 for the left and right soft keys, 15 for any other key.
     */
    static int mapKey(final int code) {
        if (code == v.SOFT_LEFT || code == v.SOFT_RIGHT) {
            // Soft keys have action 0 in the high half.
            return code == v.SOFT_LEFT ? v.SOFT_LEFT_BIT : v.SOFT_RIGHT_BIT;
        }
        int action = 0;
        try {
            // A code that is not a key throws IllegalArgumentException and counts as action 0.
            action = GameScreen.instance.getGameAction(code);
        }
        catch (IllegalArgumentException ex) {}
        // FIRE (8) gives 8 << 16 | 1 << 8, which is 0x80100. A key with no action gives 1 << 15.
        return action << 16 | 1 << (action != 0 ? action : 15);
    }

    static void pulse() {
        // Lights the backlight for 10000 ms.
        Display.getDisplay(GameScreen.midlet).flashBacklight(10000);
    }

    /**
     * Reserves count sound channels and gives the first one's number, counting from 1.
     */
    static int allocate(final int count) {
        // A first allocate(3) gives 1, for channels 1 to 3; a following allocate(2) gives 4.
        v.channelCount += count;
        return v.channelCount - count + 1;
    }

    /**
     * Loads the MIDI resource /<resource>.mid into the channel.
     */
    static void loadSound(final int resource, final int slot, final int flags) throws IOException {
        try {
            final Player player = Manager.createPlayer(v.class.getResourceAsStream("/" + resource + ".mid"), "audio/midi");
            // Prefetched now, so start has less to do.
            player.prefetch();
            v.channels.put(new Integer(slot), player);
        }
        catch (MediaException ex) {
            // Wrapped in the IOException this method declares.
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * Plays the channel loops times, -1 for ever; a channel that is already playing goes on.
     */
    static void playSlot(final int slot, final int loops) {
        final Player player = (Player) v.channels.get(new Integer(slot));
        // A started player is left alone, so a loop already playing does not restart.
        if (player != null && player.getState() != Player.STARTED) {
            try {
                player.setLoopCount(loops);
                player.start();
            }
            catch (MediaException ex) {}
        }
    }

    static void stopSlot(final int slot) {
        final Player player = (Player) v.channels.get(new Integer(slot));
        if (player != null) {
            try {
                player.stop();
            }
            catch (MediaException ex) {}
        }
    }

    static boolean isSlotActive(final int slot) {
        final Player player = (Player) v.channels.get(new Integer(slot));
        // A channel never loaded counts as not active.
        return player != null && player.getState() == Player.STARTED;
    }

    static void setSoundOn(final boolean on) {
        v.soundOn = on;
    }

    static boolean isSoundOn() {
        return v.soundOn;
    }

    /**
     * Rewinds every channel, so the next play starts from the top.
     */
    static void rewindSlots() {
        for (final Enumeration players = v.channels.elements(); players.hasMoreElements(); ) {
            try {
                ((Player) players.nextElement()).setMediaTime(0);
            }
            catch (MediaException ex) {}
        }
    }

    /**
     * Stops every channel.
     */
    static void stopSlots() {
        for (final Enumeration slots = v.channels.keys(); slots.hasMoreElements(); ) {
            v.stopSlot(((Integer) slots.nextElement()).intValue());
        }
    }

    /**
     * Stops and rewinds every channel when a match is left; the menus arm the music again.
     */
    static void resetSlots() {
        // Stopping comes first, so the rewind does not happen under a playing channel.
        v.stopSlots();
        v.rewindSlots();
    }
}
