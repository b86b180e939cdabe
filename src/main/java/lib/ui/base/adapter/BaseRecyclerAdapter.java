/*
 * Holds a list of items for a RecyclerView and maps adapter positions to list indices by
 * subtracting headerCount, so subclasses with header rows share the same add, remove, update and
 * lookup code. Each mutator changes the list and then sends the matching notify call. getItems
 * exposes the list itself, so a caller that changes it must notify on its own. bindItemClick
 * connects a row to onItemClick using the row's position at tap time.
 */
package lib.ui.base.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.welsania.p2p.support.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器的基类：持有数据并在数据变化时通知 RecyclerView。
 * 位置参数都是适配器中的位置；带表头的子类把表头占用的行数交给构造方法，数据从其后开始。
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    private final List<T> items = new ArrayList<>();
    // 数据之前的行数（表头）
    private final int headerCount;

    public BaseRecyclerAdapter(Context context) {
        this(context, 0);
    }

    /**
     * headerCount is fixed for the adapter's life. With headerCount 2 and 3 items, getItemCount is
     * 5 and getItem(2) returns items.get(0).
     */
    protected BaseRecyclerAdapter(Context context, int headerCount) {
        this.context = context;
        this.headerCount = headerCount;
    }

    /**
     * 当前的数据（不含表头），直接返回内部列表。
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * 用 list 替换全部数据，null 视为空列表。
     */
    public void setData(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // notifyDataSetChanged rebinds every row, header included, without item animations.
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        // A position below headerCount gives a negative index and throws
        // IndexOutOfBoundsException.
        return items.get(position - headerCount);
    }

    /**
     * 返回 item 所在的适配器位置，没有时返回 -1。
     */
    public int indexOf(T item) {
        int index = items.indexOf(item);
        // Matches with equals, so when there are duplicates the first match's position is
        // returned.
        return index < 0 ? -1 : index + headerCount;
    }

    public void addItem(T item) {
        items.add(item);
        // Position of the appended item: with 1 header row and 4 items after the add, 4 - 1 + 1 =
        // 4.
        notifyItemInserted(items.size() - 1 + headerCount);
    }

    public void removeItem(int position) {
        items.remove(position - headerCount);
        // For example, after removing position 2 from 6 rows, 5 remain, and the next call rebinds
        // positions 2 to 4 (count 5 - 2 = 3).
        notifyItemRemoved(position);
        // the rows after it are bound again, so the positions they captured stay right
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    public void updateItem(int position, T item) {
        items.set(position - headerCount, item);
        // Only this one row rebinds, because the list size is unchanged.
        notifyItemChanged(position);
    }

    /**
     * 点按整行时调用 onItemClick，位置在点按时读取，所以增删行之后仍然正确。
     */
    protected void bindItemClick(RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(view -> {
            // NO_POSITION means the row is being removed or the data changed since the last
            // layout; the tap is ignored in that case.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onItemClick(position, getItem(position));
            }
        });
    }

    /**
     * 行被点按；只在子类绑定了行点击（bindItemClick）时调用，没有重写时只记录日志。
     */
    public void onItemClick(int position, T item) {
        Logger.debug(getClass().getSimpleName(), "onItemClick: " + position);
    }

    @Override
    public int getItemCount() {
        return items.size() + headerCount;
    }
}
