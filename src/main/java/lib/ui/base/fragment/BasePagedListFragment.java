/*
 * Adds paging to BaseListFragment through three fields: loading blocks a second request,
 * loadingPage records the page requested, and currentPage advances only when setLoadMoreState
 * reports success. A scroll listener calls loadMore once the last row is visible, and refresh
 * restarts from getInitialPage with a new LoadMoreState.
 */
package lib.ui.base.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.ui.base.model.LoadMoreState;

/**
 * 分页列表页：refresh 从 getInitialPage 开始加载，列表滚动到最后一行时加载下一页，
 * 直到 setLoadMoreState 说没有更多。子类在 loadData 收到一页后依次调用适配器的 setPageData
 * 和 setLoadMoreState。
 */
public abstract class BasePagedListFragment extends BaseListFragment {

    // 最后一页加载成功的页码
    private int currentPage;
    // 正在加载的页码
    private int loadingPage;
    private boolean loading;
    private LoadMoreState loadMoreState = new LoadMoreState();

    public abstract void loadData(int page, int pageSize);

    protected abstract int getInitialPage();

    protected abstract int getPageSize();

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        // 布局变化后也会回调 onScrolled（dx、dy 为 0），所以一页没有占满时也会接着加载
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The cast holds because BaseListFragment installs a LinearLayoutManager in
                // onViewCreated.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int itemCount = recyclerView.getAdapter().getItemCount();
                // For example, with 20 rows a next page is requested once row 19 is visible. An
                // empty list never triggers this.
                if (itemCount > 0 && layoutManager.findLastVisibleItemPosition() >= itemCount - 1) {
                    loadMore();
                }
            }
        });
    }

    @Override
    protected void refresh() {
        // Discards the previous no-more state before reloading from the first page.
        loadMoreState = new LoadMoreState();
        loadPage(getInitialPage());
    }

    private void loadMore() {
        // Ignored while a page is loading, so repeated scroll callbacks send only one request.
        if (!loading && !loadMoreState.isNoMore()) {
            loadPage(currentPage + 1);
        }
    }

    private void loadPage(int page) {
        loading = true;
        loadingPage = page;
        loadData(page, getPageSize());
    }

    /**
     * 一页加载成功后调用：记下这一页，noMore 为 true 时不再加载下一页。
     */
    public void setLoadMoreState(LoadMoreState state) {
        loadMoreState = state;
        // For example, if initial page 1 succeeds, currentPage becomes 1 and the next scroll to
        // the end loads page 2.
        currentPage = loadingPage;
        loading = false;
    }

    /**
     * 加载失败时子类只调用 finishRefresh，这时允许再次加载同一页。
     */
    @Override
    protected void finishRefresh() {
        super.finishRefresh();
        // currentPage stays where it was, so after page 3 fails, the next scroll to the end asks
        // for page 3 again.
        loading = false;
    }
}
