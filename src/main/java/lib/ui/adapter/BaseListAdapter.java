package lib.ui.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter over a list of items that the subclass binds in getView.
 *
 * @param <T> type of the items.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private final List<T> items = new ArrayList<>();

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * @return the adapter's own list; changes to it show after notifyDataSetChanged.
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * Replaces the items and redraws the list.
     */
    public void setItems(List<? extends T> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }
}
