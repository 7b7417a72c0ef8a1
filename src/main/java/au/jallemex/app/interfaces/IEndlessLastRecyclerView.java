package au.jallemex.app.interfaces;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when a list is scrolled to its last row. loading stays set from the
 * request until the list grows; its owner clears it when no page came.
 */
public abstract class IEndlessLastRecyclerView extends RecyclerView.OnScrollListener {
    public boolean loading = false;
    private int currentPage = 1;
    private int previousTotal = 0;
    private final LinearLayoutManager layoutManager;

    public IEndlessLastRecyclerView(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int total = layoutManager.getItemCount();
        if (loading && total > previousTotal) {
            loading = false;
            previousTotal = total;
            currentPage++;
        }
        if (!loading && total > 0 && layoutManager.findLastVisibleItemPosition() >= total - 1) {
            previousTotal = total;
            onLoadMore(currentPage + 1, total, recyclerView);
            loading = true;
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
