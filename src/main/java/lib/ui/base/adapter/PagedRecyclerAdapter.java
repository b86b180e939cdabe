/*
 * An adapter with no header and a single row type, whose data arrives page by page. setPageData
 * compares the page number with the last one received: a number not above it replaces everything
 * through setData, and a higher one appends the list and notifies only the inserted range.
 */
package lib.ui.base.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 分页列表的适配器：一种行，每页的数据由 setPageData 放入。
 */
public abstract class PagedRecyclerAdapter<T> extends BaseRecyclerAdapter<T> {

    // 最后放入的页码，null 表示还没有放入过
    private Integer lastPage;

    public PagedRecyclerAdapter(Context context) {
        super(context);
    }

    public abstract RecyclerView.ViewHolder createItemHolder(ViewGroup parent);

    public abstract void bindItem(RecyclerView.ViewHolder holder, int position, T item);

    /**
     * 首页（页码不大于上次放入的页码，即重新从头加载）替换全部数据，之后的页追加到末尾。
     */
    public void setPageData(int page, List<T> list) {
        // For example, pages 1, 2 and 3 append, and a later page 1, as after a pull to refresh,
        // replaces everything.
        if (lastPage == null || page <= lastPage) {
            setData(list);
        } else if (list != null && !list.isEmpty()) {
            // With no header, getItemCount equals the list size, which is the position of the
            // first new row.
            int start = getItemCount();
            // getItems returns the adapter's own list, so this adds without notifying; the next
            // line sends the notification.
            getItems().addAll(list);
            notifyItemRangeInserted(start, list.size());
        }
        lastPage = page;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(holder, position, getItem(position));
        bindItemClick(holder);
    }
}
