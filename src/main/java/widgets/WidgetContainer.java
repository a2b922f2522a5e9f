/*
 * Container widget that links its children back to itself. updateHierarchy walks depth first, so
 * every nested widget ends with its nearest enclosing container as parent.
 */
package widgets;

import java.util.ArrayList;

/**
 * A widget holding child widgets.
 */
public class WidgetContainer extends Widget {
    public final ArrayList<Widget> children = new ArrayList<>();
    public int paddingWidth;
    public int paddingHeight;

    /**
     * Makes this container the parent of each child, all the way down.
     */
    public void updateHierarchy() {
        for (Widget child : children) {
            child.parent = this;
            if (child instanceof WidgetContainer) {
                ((WidgetContainer) child).updateHierarchy();
            }
        }
    }
}
