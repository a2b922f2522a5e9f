/*
 * Checks the carousel debug decoration's paint width, and that drawing a carousel with no items
 * draws no keyline strokes.
 */
package app.carousel;

import static android.view.View.MeasureSpec.*;
import static org.junit.Assert.*;

import android.graphics.*;
import androidx.recyclerview.widget.*;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.iode.jelly.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class CarouselDebugDecorationTest {
    final CarouselLayoutManager manager = new CarouselLayoutManager();
    final RecyclerView view = new RecyclerView(RuntimeEnvironment.getApplication());

    @Before public void setUp() {
        view.setLayoutManager(manager);
        // An empty ConcatAdapter leaves the carousel with no items to mark.
        view.setAdapter(new ConcatAdapter());
        // Exact 100 by 80 measurement and layout give the view a real size before drawing.
        view.measure(makeMeasureSpec(100, EXACTLY), makeMeasureSpec(80, EXACTLY));
        view.layout(0, 0, 100, 80);
    }

    @Test public void drawsWithKeylineStrokeWidth() {
        var decoration = new CarouselDebugDecoration();
        view.addItemDecoration(decoration);
        // A one-element array lets the anonymous canvas count its drawLine calls.
        int[] lines = {0};
        view.draw(new Canvas() {
            @Override public void drawLine(float x0, float y0, float x1, float y1, Paint paint) { lines[0]++; }
        });
        assertEquals(view.getResources().getDimension(R.dimen.m3_carousel_debug_keyline_width), decoration.paint.getStrokeWidth(), 0f);
        assertEquals(0, lines[0]);
    }
}
