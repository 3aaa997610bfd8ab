/*
 * Generic RecyclerView adapter that keeps its items in one list and hands view creation and
 * binding to an ItemHolder from createItemHolder, one per view holder. onCreateViewHolder wraps
 * that holder's view in a BaseViewHolder. onBindViewHolder binds the item at the position and
 * wires click and long-click to the external listeners and to the overridable hooks. Every mutator
 * changes the list and then calls notifyDataSetChanged, which redraws all rows; addAll defers both
 * steps to a posted task.
 */
package app.ui.adapter;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通用列表适配
 *
 * @param <T> 列表实体
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "BaseListAdapter";
    // 数据
    public final List<T> items = new ArrayList<>();
    // 项目点击事件
    public OnItemClickListener itemClickListener;
    // 项目长按事件
    public OnItemLongClickListener itemLongClickListener;

    /**
     * Called once per new view holder with its view type. The base getItemViewType returns 0 for
     * every position, so there is a single holder kind unless a subclass overrides it.
     */
    public abstract ItemHolder<T> createItemHolder(int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemHolder<T> itemHolder = createItemHolder(viewType);
        View itemView = itemHolder.createView(parent);
        return new BaseViewHolder<>(itemView, itemHolder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // onCreateViewHolder always returns a BaseViewHolder, so this throw can only fire when a
        // subclass overrides onCreateViewHolder.
        if (!(viewHolder instanceof BaseViewHolder)) {
            throw new IllegalArgumentException("The ViewHolder item must extend BaseViewHolder");
        }
        final BaseViewHolder<T> baseViewHolder = (BaseViewHolder<T>) viewHolder;
        final ItemHolder<T> holder = baseViewHolder.holder;
        holder.bind(getItem(position), position);
        // Both listeners are replaced on every bind. The external listener gets
        // getAdapterPosition, which can be RecyclerView.NO_POSITION (-1) while a change is
        // pending, but onItemClick gets the position captured at bind time.
        viewHolder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onClick(v, viewHolder.getAdapterPosition());
            }
            holder.onClicked();
            onItemClick(v, position);
        });
        // The long-click result is the listener's answer; with no listener it is false, so the
        // event stays unconsumed. onItemLongClick runs either way.
        viewHolder.itemView.setOnLongClickListener(v -> {
            boolean isLongClick = false;
            if (itemLongClickListener != null) {
                isLongClick = itemLongClickListener.onLongClick(v, viewHolder.getAdapterPosition());
            }
            onItemLongClick(v, position);
            return isLongClick;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // ---------------------------------------------------------------------------------------------

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void onItemClick(View v, int position) {
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * 项目长按事件
     */
    public interface OnItemLongClickListener {
        boolean onLongClick(View view, int position);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    @SuppressWarnings("unused")
    public void onItemLongClick(View v, int position) {
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * 增加一条数据到指定位置并更新显示
     *
     * @param index 位置
     * @param item  数据
     */
    @SuppressWarnings("unused")
    public void insert(int index, T item) {
        // index must lie in 0..size, or ArrayList throws IndexOutOfBoundsException.
        items.add(index, item);
        notifyDataSetChanged();
    }

    /**
     * 增加一条数据并更新显示
     *
     * @param item 数据
     */
    public void append(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * 增加一列数据并更新显示
     *
     * @param list 列表
     */
    public void addAll(List<T> list) {
        // The items change together with their notify, later on the calling thread's Looper, so no
        // layout pass sees a count that was not announced. A null list throws then. new Handler()
        // throws on a thread without a Looper.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The list is read when the posted task runs, not at the call. A clear or append
                // made right after addAll therefore runs first, and the posted items land after
                // it.
                items.addAll(list);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 清空所有数据并更新显示
     */
    @SuppressWarnings("unused")
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * 根据位置获取数据
     *
     * @param pos 位置
     * @return 数据
     */
    @SuppressWarnings("WeakerAccess")
    public T getItem(int pos) {
        // A pos outside 0..size-1 throws IndexOutOfBoundsException.
        return items.get(pos);
    }

    public int getSize() {
        return items.size();
    }

    public List<T> getItems() {
        // Returns a read-only live view, so later changes to items show through it. items itself
        // is public, though, and can still be changed directly without any notify.
        return Collections.unmodifiableList(items);
    }

    /**
     * 替换所有数据并更新显示
     *
     * @param list 列表
     */
    @SuppressWarnings("unused")
    public void replaceAll(List<T> list) {
        items.clear();
        // A null list leaves the adapter empty.
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void remove(T item) {
        // Removes only the first element equal to item. An absent item leaves the list unchanged
        // but still triggers a notify.
        items.remove(item);
        notifyDataSetChanged();
    }

    public void removeAll(List<T> list) {
        // Removes every element equal to any element of list; a null list throws
        // NullPointerException from ArrayList.removeAll.
        items.removeAll(list);
        notifyDataSetChanged();
    }
}
