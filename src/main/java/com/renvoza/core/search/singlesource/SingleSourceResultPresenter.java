/*
 * A frame layout that inflates a list, a progress view and an empty view, then lets a subclass
 * attach the list's adapter. bind decides which of these views is visible from a source result,
 * and clear puts the view back into the loading state.
 */
package com.renvoza.core.search.singlesource;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import app.source.MusicSource;

import com.renvoza.core.R;
import com.renvoza.core.view.ItemView;

import java.util.List;

public abstract class SingleSourceResultPresenter<T> extends FrameLayout
        implements ItemView<T> {

    /**
     * Assigned before initViews runs, so subclass initAdapter implementations can already read it.
     */
    protected final MusicSource resultSource;
    protected ListView listView;
    protected View progressView;
    protected View emptyView;

    public SingleSourceResultPresenter(Context context, MusicSource resultSource) {
        super(context);
        this.resultSource = resultSource;
        initViews(context);
    }

    /**
     * A result counts as usable only when it is non-null, has result code 0 and a non-empty list.
     * Anything else shows the empty view only if the adapter holds no rows. So a failed or empty
     * result that follows earlier results leaves both the rows and the view visibility unchanged.
     */
    @Override
    public void bind(int id, MusicSource.SourceResult<T> model) {

        if (model != null && model.getResultCode() == 0 &&
                !model.getResultList().isEmpty()) {
            emptyView.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.INVISIBLE);
            updateItems(model.getResultList());
        } else if (listView.getAdapter().getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.INVISIBLE);
        }
    }

    protected abstract void updateItems(List<T> items);

    /**
     * Returns the view to its loading state: progress shown, empty view hidden.
     */
    @Override
    public void clear() {
        emptyView.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Called from the constructor, so initAdapter runs before any subclass field initializers or
     * constructor body. listView must be looked up before initAdapter is handed it.
     */
    protected void initViews(Context context) {
        View view = inflate(context, R.layout.view_single_source_result, this);
        listView = (ListView) view.findViewById(R.id.single_source_result_list);
        progressView = view.findViewById(R.id.single_source_result_progress);
        emptyView = view.findViewById(R.id.single_source_result_empty);
        initAdapter(listView);
    }

    protected abstract void initAdapter(ListView listView);
}
