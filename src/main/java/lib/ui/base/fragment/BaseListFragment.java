/*
 * Builds a pull-to-refresh list from fragment_base_list and switches between the list and an empty
 * view as the adapter's data changes. Android calls onViewCreated(View, Bundle), which hands off
 * to onViewCreated(View). There the views are found, a new adapter from createAdapter is
 * registered with emptyObserver and attached, and the empty state is set once. Both
 * pull-to-refresh and a tap on the empty view end in refresh, which the subclass implements and
 * finishes by calling finishRefresh.
 */
package lib.ui.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welsania.pglive.R;

import lib.ui.base.adapter.BaseRecyclerAdapter;

/**
 * 列表页的基类：下拉刷新的列表（fragment_base_list），适配器没有数据时显示空视图（图片加文字），
 * 点按空视图调用 onEmptyAction。子类在 onViewCreated(View) 里先调用 super，再开始加载。
 */
public abstract class BaseListFragment extends Fragment {

    protected String tag = getClass().getSimpleName();

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * Replaced through createAdapter each time the view is created.
     */
    private BaseRecyclerAdapter adapter;

    // 数据有变化就重新判断是否显示空视图
    private final RecyclerView.AdapterDataObserver emptyObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            // onChanged covers setData, and the inserted and removed callbacks cover addItem,
            // removeItem and appended pages. Item-changed events are not handled because they
            // leave the count unchanged.
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public abstract BaseRecyclerAdapter createAdapter();

    /**
     * 加载（或重新加载）列表数据；下拉刷新也调用它，加载结束时调用 finishRefresh。
     */
    protected abstract void refresh();

    public abstract int getEmptyImageRes();

    public abstract String getEmptyText();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses override the one-argument overload, as BasePagedListFragment does to add its
        // scroll listener.
        onViewCreated(view);
    }

    /**
     * 找到列表和空视图，装上适配器、分隔线和下拉刷新。
     */
    public void onViewCreated(View view) {
        refreshLayout = view.findViewById(R.id.list_refresh);
        recyclerView = view.findViewById(R.id.list_recycler);
        emptyView = view.findViewById(R.id.list_empty);

        refreshLayout.setOnRefreshListener(this::refresh);
        emptyView.setOnClickListener(v -> onEmptyAction());

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(createItemDecoration());
        adapter = createAdapter();
        // Registered before setAdapter so the first data change already updates the empty view. A
        // second registration of the same observer throws, which the unregister in onDestroyView
        // prevents when a reused adapter comes back.
        adapter.registerAdapterDataObserver(emptyObserver);
        recyclerView.setAdapter(adapter);
        // Sets the starting state, because an adapter that starts empty sends no change event.
        updateEmptyView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 适配器可能被子类缓存并在重建视图时再用，观察者必须先取消
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(emptyObserver);
        }
    }

    /**
     * 点按空视图时调用，默认重新加载。
     */
    public void onEmptyAction() {
        refresh();
    }

    /**
     * 列表项之间的装饰，默认是一条分隔线。
     */
    public RecyclerView.ItemDecoration createItemDecoration() {
        return new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
    }

    /**
     * 结束下拉刷新的动画。
     */
    protected void finishRefresh() {
        // refreshLayout is null until the view has been created, so a load that finishes before
        // then changes nothing here.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    public BaseRecyclerAdapter getListAdapter() {
        return adapter;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * 适配器没有数据（表头不算）时显示空视图并隐藏列表，否则相反。
     */
    private void updateEmptyView() {
        // Uses getItems rather than getItemCount, so a header row alone still counts as empty.
        boolean empty = adapter.getItems().isEmpty();
        if (empty) {
            ((ImageView) emptyView.findViewById(R.id.list_empty_image)).setImageResource(getEmptyImageRes());
            ((TextView) emptyView.findViewById(R.id.list_empty_text)).setText(getEmptyText());
        }
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        // The refresh layout is hidden while the list is empty, so pull-to-refresh is unavailable
        // and tapping the empty view is the way to reload.
        refreshLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
    }
}
