package recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An item decoration whose onDraw(Canvas, RecyclerView) the RecyclerView calls when it draws.
 */
public abstract class ItemDecorationBase extends RecyclerView.ItemDecoration {
}
