package app.example;

/**
 * The theme's colours for drawables built in code; primary is @color/colorPrimary.
 */
public class ThemeColors {
    /**
     * A literal, not read from resources, so it has to be changed together with colorPrimary by
     * hand.
     */
    public static final ThemeColors palette = new ThemeColors(0xFF3F51B5);

    private final int primary;

    private ThemeColors(int primary) {
        this.primary = primary;
    }

    public int getPrimary() {
        return primary;
    }
}
