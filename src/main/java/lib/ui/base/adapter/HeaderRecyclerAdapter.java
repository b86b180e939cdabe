/*
 * Adds one header row to BaseRecyclerAdapter by passing headerCount 1 and choosing the view type
 * from the position. Subclasses supply creation and binding for both row kinds, and item rows also
 * get the row click from bindItemClick.
 */
package lib.ui.base.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 带一行表头的适配器：表头在位置 0，数据从位置 1 开始。
 * getItem、indexOf、updateItem、removeItem 用的都是适配器位置，所以第 i 条数据在位置 i + 1。
 */
public abstract class HeaderRecyclerAdapter<T> extends BaseRecyclerAdapter<T> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public HeaderRecyclerAdapter(Context context) {
        super(context, 1);
    }

    public abstract RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent);

    public abstract void bindHeader(RecyclerView.ViewHolder holder);

    public abstract RecyclerView.ViewHolder createItemHolder(ViewGroup parent);

    public abstract void bindItem(RecyclerView.ViewHolder holder, int position, T item);

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; this type tells onCreateViewHolder which holder to build.
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return createHeaderHolder(parent);
        }
        return createItemHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            bindHeader(holder);
        } else {
            // position is the adapter position, one more than the item's index in the list.
            bindItem(holder, position, getItem(position));
            // The listener is set again on every bind. It reads the position when tapped, so a
            // recycled holder always points at its current row.
            bindItemClick(holder);
        }
    }
}
