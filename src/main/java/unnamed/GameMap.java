package unnamed;

/**
 * One text of a language pack.
 */
public final class GameMap
{
    /**
     * Package-visible so MapLoader.loadMap can put another text into an existing object.
     */
    String text;

    public GameMap(final String text) {
        this.text = text;
    }

    public final String toString() {
        return this.text;
    }
}
