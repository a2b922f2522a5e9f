package recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A layout manager whose height field follows the height it was last laid out at.
 */
public abstract class LayoutManagerBase extends RecyclerView.LayoutManager {
    public int height;

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        this.height = getHeight();
    }
}
