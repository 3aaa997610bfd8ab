/*
 * Wraps a row view and finds its children by id, with shortcuts for visibility and text.
 */
package app.lock.base.item;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder of a BaseLockAdapter row, with lookups of the row's views.
 */
public class ItemHolder extends RecyclerView.ViewHolder {

    public ItemHolder(View itemView) {
        super(itemView);
    }

    /**
     * The result is cast to whatever V the caller expects, so a view of another type fails with
     * ClassCastException at the call site. A missing id gives null.
     */
    public <V extends View> V getView(int id) {
        return itemView.findViewById(id);
    }

    public View findViewById(int id) {
        return itemView.findViewById(id);
    }

    /**
     * Hidden views are GONE.
     */
    public void setVisible(int id, boolean visible) {
        findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setText(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
    }
}
