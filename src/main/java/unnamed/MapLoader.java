package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

import com.ea.game.v;

/**
 * The language packs, and the background drawn under the match. Block 6 names one pack resource a
 * line; a pack is a UTF-8 text resource with one "id=text" line a text, and its text 0 is its
 * language's own name.
 */
public final class MapLoader
{
    /**
     * Resources are read through the MIDlet's own class, so names resolve from the jar root with a
     * leading "/".
     */
    private static Class source;
    private static Hashtable[] packs;
    private static int selected;
    private static int applied;
    private static int version;
    private static int mode;
    private static int[] court;

    /**
     * Neither index names a pack at first, so loadMap(id, reuse) returns null until selectMap
     * succeeds, even before loadMapCount has run.
     */
    public static void init(final MIDlet midlet) {
        MapLoader.source = midlet.getClass();
        MapLoader.selected = -1;
        MapLoader.applied = -1;
    }

    public static int loadMapCount(final byte[] block) throws IOException {
        final String[] names = v.lines(block);
        // Each call replaces every pack, so a selected index past the new count makes loadMap
        // return null.
        MapLoader.packs = new Hashtable[names.length];
        for (int i = 0; i < names.length; ++i) {
            MapLoader.packs[i] = new Hashtable();
            final String[] lines = v.lines(v.read(MapLoader.source.getResourceAsStream("/" + names[i])));
            for (int k = 0; k < lines.length; ++k) {
                // The id runs up to the first '='; the text may hold more. A line needs an '=' and
                // a decimal id before it, or substring or valueOf throws. A repeated id keeps its
                // last text.
                final int split = lines[k].indexOf('=');
                MapLoader.packs[i].put(Integer.valueOf(lines[k].substring(0, split)), lines[k].substring(split + 1));
            }
        }
        return names.length;
    }

    /**
     * Returns null for an unknown pack or id. A given reuse object is overwritten and returned, so
     * every holder of it sees the new text.
     */
    public static GameMap loadMap(final int pack, final int id, final GameMap reuse) {
        if (pack < 0 || pack >= MapLoader.packs.length) {
            return null;
        }
        // Keys were stored as Integer, and Hashtable matches them by equals.
        final String text = (String) MapLoader.packs[pack].get(new Integer(id));
        if (text == null) {
            return null;
        }
        if (reuse == null) {
            return new GameMap(text);
        }
        reuse.text = text;
        return reuse;
    }

    public static GameMap loadMap(final int id, final GameMap reuse) {
        return loadMap(MapLoader.selected, id, reuse);
    }

    public static boolean selectMap(final int pack) {
        if (pack < 0 || pack >= MapLoader.packs.length) {
            return false;
        }
        MapLoader.selected = pack;
        return true;
    }

    /**
     * Only a change of the applied pack moves the version.
     */
    public static void applyMap(final int pack) {
        // The version starts at 0, and applied starts at -1. So the first apply of any real pack
        // gives version 1, and applying -1 straight after init gives nothing.
        if (pack != MapLoader.applied) {
            MapLoader.applied = pack;
            ++MapLoader.version;
        }
    }

    public static int getMapVersion() {
        return MapLoader.version;
    }

    public static void setMode(final int mode) {
        MapLoader.mode = mode;
    }

    /**
     * Mode 1 copies the court into the 352 pixel wide buffer; it is computed on first use.
     */
    public static void drawTiles(final int[] pixels) {
        // Any other mode leaves the buffer as it was.
        if (MapLoader.mode == 1) {
            if (MapLoader.court == null) {
                // The height comes from the first buffer: 352 × 416 pixels gives 416 rows. The
                // court is kept, so later buffers must be no longer than that first one.
                MapLoader.court = drawCourt(352, pixels.length / 352);
            }
            System.arraycopy(MapLoader.court, 0, pixels, 0, pixels.length);
        }
    }

    /**
     * Floor boards 16 pixels wide in two shades, and white lines: the edges, the half line, the
     * centre circle and, round each basket (40 pixels in from its end), the key and the
     * three-point arc of radius 120.
     */
    private static int[] drawCourt(final int width, final int height) {
        final int[] pixels = new int[width * height];
        final int half = height >> 1;
        for (int y = 0; y < height; ++y) {
            // dy is the row distance from the nearer basket, 40 rows in from its end, and is
            // positive toward the centre. The bottom half mirrors the top: y = height - 1 gives
            // -39.
            final int dy = y < half ? y - 40 : height - 40 - y;
            for (int x = 0; x < width; ++x) {
                final int dx = x - (width >> 1);
                // These are squared distances: 14400 to 14640 is the ring from radius 120 up to
                // 121 (121² = 14641), and 1600 to 1680 is the ring from radius 40 up to 41. The
                // arc is drawn only where dy >= 0.
                final int arc = dx * dx + dy * dy;
                final int centre = dx * dx + (y - half) * (y - half);
                final boolean line = x == 8 || x == width - 9 || y == 8 || y == height - 9 || y == half
                        || centre >= 1600 && centre < 1681 || dy >= 0 && arc >= 14400 && arc < 14641
                        || dy > -32 && dy < 80 && (dx == -40 || dx == 40) || dy == 80 && dx >= -40 && dx <= 40;
                // -1 is opaque white. Bit 4 of x switches the board shade every 16 pixels.
                pixels[y * width + x] = line ? -1 : ((x >> 4) & 1) == 0 ? 0xFFC8965A : 0xFFB48246;
            }
        }
        return pixels;
    }
}
