package jp.selmelor.preference.pojo;

/**
 * A place on the screen as percentages of the room a view can move in (0 = left / top edge,
 * 100 = right / bottom edge), for one orientation. The flag marks a landscape layout.
 */
public class Layout {

    private int x;
    private int y;
    private final boolean landscape;

    public Layout(int x, int y, boolean landscape) {
        this.x = x;
        this.y = y;
        this.landscape = landscape;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public boolean isLandscape() {
        return landscape;
    }
}
