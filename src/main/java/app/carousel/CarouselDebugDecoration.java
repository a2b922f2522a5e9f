/*
 * Item decoration that draws, beneath the carousel items, one line per entry in its keylines list.
 * Each line runs from the CarouselLayoutManager's parent top down to the layout's height minus its
 * bottom padding.
 */
package app.carousel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.iode.jelly.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class CarouselDebugDecoration extends RecyclerView.ItemDecoration {
    public final Paint paint;
    /**
     * Wraps a new empty list as unmodifiable, so add calls through this field throw
     * UnsupportedOperationException.
     */
    public final List keylines;

    public CarouselDebugDecoration() {
        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(5.0F);
        linePaint.setColor(Color.MAGENTA);
        this.paint = linePaint;
        this.keylines = Collections.unmodifiableList(new ArrayList());
    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent) {
        // Stroke width is reread from the dimension resource on every draw, replacing the 5 pixels
        // set in the constructor.
        this.paint.setStrokeWidth(parent.getResources().getDimension(R.dimen.m3_carousel_debug_keyline_width));
        Iterator<Keyline> iterator = ((List<Keyline>) this.keylines).iterator();

        while(iterator.hasNext()) {
            Keyline keyline = iterator.next();
            keyline.getClass();
            // blendARGB with ratio 0 returns the first color, so each line is magenta.
            this.paint.setColor(ColorUtils.blendARGB(Color.MAGENTA, Color.BLUE, 0.0F));
            keyline.getClass();
            float startX = 0;
            // The parent must use a CarouselLayoutManager, or these casts throw
            // ClassCastException. Both ends of the line sit at x = 0, so it runs down the left
            // edge.
            CarouselLayoutManager topManager = (CarouselLayoutManager)parent.getLayoutManager();
            float top = topManager.getParentTop();
            keyline.getClass();
            RecyclerView.LayoutManager bottomManager = (CarouselLayoutManager)parent.getLayoutManager();
            c.drawLine(startX, top, 0, (float)bottomManager.getHeight() - bottomManager.getPaddingBottom(), this.paint);
        }

    }
}
