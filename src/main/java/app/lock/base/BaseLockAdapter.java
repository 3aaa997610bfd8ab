/*
 * Row kinds are registered with append before data is shown. getItemViewType returns a kind's
 * index in that list, and onCreateViewHolder and onBindViewHolder use the index to find the kind
 * again, so the order of types must not change once rows exist. Clicks on any row go to one
 * listener with the holder's current position.
 */
package app.lock.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.lock.base.item.ItemHolder;
import app.lock.base.item.ItemType;

/**
 * List adapter with several row kinds: each item is shown by the first appended ItemType that
 * matches it.
 *
 * @param <T> item type
 */
public class BaseLockAdapter<T> extends RecyclerView.Adapter<ItemHolder> {

    private final Context context;
    private final List<T> items = new ArrayList<>();
    private final List<ItemType<T>> types = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public BaseLockAdapter(Context context) {
        this.context = context;
    }

    public void append(ItemType<T> type) {
        types.add(type);
    }

    /**
     * This is the live list, not a copy, so a change made through it shows only after a notify
     * call.
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * Replaces the items; null leaves the list empty.
     */
    public void setData(List<T> data) {
        items.clear();
        if (data != null) {
            // Entries are copied, so later changes to the caller's list do not reach the adapter.
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).matches(items.get(position), position)) {
                return i;
            }
        }
        // Some type must match every item, or this exception is thrown.
        throw new IllegalStateException("no item type matches position " + position);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(types.get(viewType).getLayoutId(), parent, false);
        ItemHolder holder = new ItemHolder(view);
        // The listener field is read at click time, so it may be set after rows exist.
        // getAdapterPosition can be NO_POSITION (-1) while an update is pending.
        view.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, holder, holder.getAdapterPosition());
            }
        });
        // Without a listener the long click returns false and is not consumed.
        view.setOnLongClickListener(v -> onItemClickListener != null
                && onItemClickListener.onItemLongClick(v, holder, holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        types.get(holder.getItemViewType()).bind(holder, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }
}
