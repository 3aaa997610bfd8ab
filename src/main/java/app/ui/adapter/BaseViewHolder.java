/*
 * Pairs an inflated item view with the ItemHolder that made it, and calls onViewCreated once at
 * construction, before any bind.
 */
package app.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 适配项目 ViewHolder
 *
 * @param <T> 数据实体
 */
public class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    // 列表项目接口
    public ItemHolder<T> holder;

    /**
     * 列表项 ViewHolder
     */
    public BaseViewHolder(View itemView, ItemHolder<T> holder) {
        super(itemView);
        this.holder = holder;
        holder.onViewCreated();
    }
}
