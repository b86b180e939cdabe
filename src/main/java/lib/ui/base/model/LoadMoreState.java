/*
 * Holds the one flag a paged list checks before it asks for another page; a new instance starts
 * with it false.
 */
package lib.ui.base.model;

/**
 * 分页列表的加载状态：noMore 为 true 时不再加载下一页（BasePagedListFragment.setLoadMoreState）。
 */
public class LoadMoreState {

    // 是否已经没有更多数据
    private boolean noMore;

    public boolean isNoMore() {
        return noMore;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }
}
