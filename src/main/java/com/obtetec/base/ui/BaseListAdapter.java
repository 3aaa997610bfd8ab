/*
 * ListView adapter that keeps its items in a public list and builds each row through an ItemHolder
 * from createViewHolder. Holders are stored as view tags, so a recycled row reuses its holder.
 */
package com.obtetec.base.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.ui.adapter.ItemHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Supports: adding item, clearing, getting list's size.
 *
 * @param <T> item type
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
  public List<T> items = new ArrayList<>();

  public void insertItem(int index, T item) {
    this.items.add(index, item);
    notifyDataSetChanged();
  }

  public void addItem(T item) {
    this.items.add(item);
    notifyDataSetChanged();
  }

  public void addItems(List<T> items) {
    this.items.addAll(items);
    notifyDataSetChanged();
  }

  /**
   * Makes no notifyDataSetChanged() call, so the list shows the old rows until a later add or
   * replace notifies.
   */
  public void clear() {
    this.items.clear();
  }

  public int getSize() {
    return this.items.size();
  }

  // return unmodifiable list.
  public List<T> getItems() {
    return Collections.unmodifiableList(items);
  }

  @Override public int getCount() {
    return this.items.size();
  }

  @Override public T getItem(int position) {
    return this.items.get(position);
  }

  /**
   * Ids are only positions, so an item's id changes when rows are inserted or removed before it.
   */
  @Override public long getItemId(int position) {
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    ItemHolder<T> holder;
    View view;
    // A holder is created only for a fresh view. ListView hands back convertViews of the same view
    // type, so the tagged holder matches this position's type.
    if (convertView == null) {
      holder = createViewHolder(getItemViewType(position));
      view = holder.createView(parent);
      view.setTag(holder);
      holder.onViewCreated();
    } else {
      view = convertView;
      holder = (ItemHolder<T>) view.getTag();
    }
    holder.bind(getItem(position), position);
    return view;
  }

  /**
   * Create view holder for the given view type
   *
   * @param viewType view item type
   * @return view holder
   */
  public abstract ItemHolder<T> createViewHolder(int viewType);

  /**
   * 用给定列表替换所有数据
   */
  public void replaceItems(List<T> items) {
    this.items.clear();
    this.items.addAll(items);
    notifyDataSetChanged();
  }

  public void removeItem(T item) {
    // Removes only the first equal item, and still notifies when nothing was removed.
    this.items.remove(item);
    notifyDataSetChanged();
  }

}
