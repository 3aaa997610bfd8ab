/*
 * RecyclerView adapter over an in-memory list that hands binding to subclasses. It routes each row
 * click first to the overridable onItemClick hook and then to an optional listener.
 */
package com.obtetec.base.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseRecyclerAdapter<E,VH extends RecyclerView.ViewHolder>
    extends RecyclerView.Adapter<VH> {
  public final List<E> items = new ArrayList<>();
  public OnItemClickListener itemClickListener;

  @Override public void onBindViewHolder(VH holder, int position) {
    this.bindItem(holder, getItem(position), position);
    // The click listener is set again on every bind, so a row moved without a rebind reports the
    // position it had when last bound.
    setClickListener(holder.itemView, position);
  }

  @Override public int getItemCount() {
    return items.size();
  }

  public abstract void bindItem(VH holder, E item, int position);

  public void onItemClick(View v, int position) {
  }

  public void addItem(E item) {
    items.add(item);
    this.notifyDataSetChanged();
  }

  public void addItems(List<E> items) {
    this.items.addAll(items);
    this.notifyDataSetChanged();
  }

  public E getItem(int position) {
    return items.get(position);
  }

  public List<E> getItems() {
    return Collections.unmodifiableList(items);
  }

  /**
   * Relies on addItems for the notifyDataSetChanged() call, since clear() does not make one.
   */
  public void replaceItems(List<E> items) {
    this.clear();
    this.addItems(items);
  }

  /**
   * Makes no notifyDataSetChanged() call; replaceItems relies on this and notifies through
   * addItems.
   */
  public void clear() {
    this.items.clear();
  }

  /**
   * Unlike the add methods, this makes no notifyDataSetChanged() call. Only the first equal item is removed.
   */
  public void removeItem(E item) {
    this.items.remove(item);
  }

  public void setOnItemClickListener(OnItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  public interface OnItemClickListener {
    void onClick(View v, int position);
  }

  private void setClickListener(View v, int position) {
    v.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        onItemClick(view, position);

        if (itemClickListener != null) {
          // Passes the row's itemView v rather than the view argument. Both are the same view,
          // because the listener is set on v.
          itemClickListener.onClick(v, position);
        }

      }
    });
  }
}
