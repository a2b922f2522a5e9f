/*
 * A single-method strategy, so different measuring rules can sit behind one call.
 */
package layout;

import measure.MeasureState;
import widgets.Widget;

/**
 * Measures a widget from the state it is given and writes the measured values into it.
 */
public interface LayoutPass {
    void measure(Widget widget, MeasureState state);
}
