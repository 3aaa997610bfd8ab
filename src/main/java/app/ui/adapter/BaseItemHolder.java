/*
 * Base ItemHolder that inflates the subclass's getLayoutId layout and keeps that view and its
 * context. createView must run first, because until then getView and getContext return null and
 * findById throws.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseItemHolder<T> implements ItemHolder<T> {

    public Context context;
    public View itemView;

    @Override
    public View createView(ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the view itself, while the parent still
        // supplies the layout params.
        itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        this.context = parent.getContext();
        return itemView;
    }

    @Override
    public void onClicked() {
    }

    @SuppressWarnings("WeakerAccess")
    public abstract int getLayoutId();

    public <V extends View> V findById(int viewId) {
        return itemView.findViewById(viewId);
    }

    public Context getContext() {
        return this.context;
    }

    public View getView() {
        return itemView;
    }
}
