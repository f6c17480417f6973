package unnamed;

/**
 * A saved VIP style as ColorNames.putColor takes it: username holds the crown index, color the name
 * colour and style the frame effect index.
 */
public final class SaveResult {
    public final int username;
    public final String color;
    public final int style;

    public SaveResult(int crownIndex, String nameColor, int frameIndex) {
        this.username = crownIndex;
        this.color = nameColor;
        this.style = frameIndex;
    }
}
