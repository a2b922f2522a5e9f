/*
 * Plain holder of measurement state, whose width and height take any int without checks. parent
 * stays null until an enclosing WidgetContainer runs updateHierarchy.
 */
package widgets;

/**
 * A measurable element of a layout: its size, how each dimension is sized (index 0 width, 1
 * height), its ratio and its baseline.
 */
public class Widget {
    public int[] dimensionBehaviors = new int[2];
    public int[] dimensionBehaviorsCopy = new int[2];
    public float dimensionRatio;
    public boolean hasBaseline;
    public int baselineDistance;
    public WidgetContainer parent;
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
