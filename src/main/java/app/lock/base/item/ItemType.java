/*
 * Contract between BaseLockAdapter and each row kind: matches picks the kind, getLayoutId gives
 * the row to inflate, and bind fills it.
 */
package app.lock.base.item;

/**
 * One row kind of a BaseLockAdapter: its layout, the items it shows and how it binds them.
 *
 * @param <T> item type of the adapter
 */
public interface ItemType<T> {

    int getLayoutId();

    /**
     * Whether this row kind shows the item; the adapter takes the first kind that matches.
     */
    boolean matches(T item, int position);

    void bind(ItemHolder holder, T item, int position);
}
