/*
 * Plain public fields with no initializers, so any field that no one has written reads as 0 or
 * false.
 */
package measure;

/**
 * What a measure pass is given of a widget, and what it gives back.
 */
public final class MeasureState {
    public int widthBehavior;
    public int heightBehavior;
    public int width;
    public int height;
    public boolean isRoot;
    public boolean needsMeasure;
    public int measuredWidth;
    public int measuredHeight;
    public boolean measuredHasBaseline;
    public int measuredBaseline;
}
