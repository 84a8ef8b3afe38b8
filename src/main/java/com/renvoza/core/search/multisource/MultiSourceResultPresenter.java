package com.renvoza.core.search.multisource;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.source.MusicSource;
import app.source.MusicSource.SourceResult;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Data;
import com.renvoza.core.R;
import com.renvoza.core.activities.library.SearchDetailActivity;
import com.renvoza.core.view.ItemView;
import com.renvoza.core.util.CoreUtils;
import com.renvoza.core.util.MusicSourceUtils;

import java.util.List;

/**
 * {@link MultiSourceResultPresenter} presents {@link Data} results into a {@link ListView}
 * divided by {@link MusicSource}.
 */
public abstract class MultiSourceResultPresenter<T extends Data>
    extends FrameLayout
    implements ItemView<T> {

    /**
     * The {@link ListView} where {@link T} are displayed.
     */
    protected ListView listView;
    /**
     * Main view used while {@link T} are loaded.
     */
    protected View loadingView;
    /**
     * Main view used if there are no results to display from the search.
     */
    protected View emptyView;
    /**
     * The {@link BaseAdapter} binding the {@link SourceSection}s into {@link #listView}.
     */
    protected MultiSourceAdapter<T> adapter;
    /**
     * The sections data.
     */
    protected SparseArray<SourceSection<T>> sections;

    /**
     * Public constructor.
     *
     * @param context {@link Context} of this {@link View}.
     */
    public MultiSourceResultPresenter(Context context) {
        super(context);
        // initViews runs inside this constructor, so createAdapter in a subclass runs before that
        // subclass's field initializers. Overrides must not read subclass fields.
        initViews(context);
    }

    /**
     * Binds the {@link SourceResult} for {@link T}s into this {@link ListView}.
     * Instantiate the {@link SourceSection} view for the {@link MusicSource} ID {@code sourceId} if needed.
     *
     * @param sourceId the {@link MusicSource} ID for this {@code results}.
     * @param results  the {@link SourceResult} for {@link MusicSource} {@code sourceId}.
     */
    @Override
    public void bind(int sourceId, SourceResult<T> results) {
        // Empty results never create a section. The empty view is shown only when no section
        // exists yet, and a later non-empty result for any source hides it again.
        if (results.getResultList().size() == 0) {
            // Check if it's the first section coming
            if (sections.size() == 0) {
                // INVISIBLE rather than GONE keeps both views' space in the layout.
                loadingView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }
            return;
        }

        // We have new results to display
        loadingView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);


        int searchIndex = CoreUtils.findSearchOrderIndex(getContext(), sourceId);
        SourceSection<T> section = sections.get(searchIndex);
        if (section == null) {
            MusicSource source = MultiSourceLibrary.getInstance().getSource(sourceId);
            String title = MusicSourceUtils.getNameForSource(getContext(), source);
            section = new SourceSection<>(source, title, results);

            // Put in sections at search order
            // Keys are search-order indices, and SparseArray iterates in ascending key order, so
            // sections are listed in search order whatever order results arrive in.
            sections.put(searchIndex, section);

            // A new section adds a header and up to three rows, so the list has to recount.
            adapter.notifyDataSetChanged();
        } else {
            section.setResults(results);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Call the createAdapter() method (implemented by concretes),
     * then the layout is inflated and the listview is populated with the adapter.
     *
     * @param context the context for this instance.
     */
    protected void initViews(Context context) {
        // The adapter keeps this same SparseArray instance, so bind and clear change the adapter's
        // data directly. It must exist before createAdapter is called.
        sections = new SparseArray<>();
        createAdapter(sections);
        if (adapter == null) {
            throw new IllegalStateException("You have to instantiate mAdapter in initAdapter. Found null.");
        }

        // Inflating with this as root attaches the layout into this FrameLayout, so the returned
        // view is this presenter.
        View view = FrameLayout.inflate(context, R.layout.view_multi_source_result, this);
        listView = (ListView) view.findViewById(R.id.c7);
        loadingView = view.findViewById(R.id.d7);
        emptyView = view.findViewById(R.id.e7);
        listView.setAdapter(adapter);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Clear the data of this presenter.
     */
    @Override
    public void clear() {
        // Emptying the shared array leaves the adapter with a count of 0.
        sections.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Instantiate the {@link MultiSourceAdapter} to display.
     *
     * @param sections the {@link SparseArray} of {@link SourceSection}s.
     */
    protected abstract void createAdapter(SparseArray<SourceSection<T>> sections);

    /**
     * Move the section of {@code sectionId} to the given {@code newIndex}.
     * Shift items according to the move.
     *
     * @param sectionId the section ID to move.
     * @param newIndex  the index where the section should be placed.
     */
    public void moveSection(int sectionId, int newIndex) {
        if (sections == null)
            return;
        // Returns without change when no section is stored under sectionId.
        SourceSection section = sections.get(sectionId);
        if (section == null)
            return;

        sections.remove(sectionId);
        if (sectionId < newIndex) {
            for (int i = sectionId + 1; i <= newIndex; i++) {
                if (sections.get(i) instanceof SourceSection) {
                    SourceSection update = sections.get(i);
                    sections.put(i - 1, update);
                }
            }
        } else {
            for (int i = sectionId - 1; i >= newIndex; i--) {
                if (sections.get(i) instanceof SourceSection) {
                    SourceSection update = sections.get(i);
                    sections.put(i + 1, update);
                }
            }
        }
        sections.put(newIndex, section);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * {@link MultiSourceAdapter} implementation for {@link MultiSourceResultPresenter} {@link ListView} container.
     */
    public static abstract class MultiSourceAdapter<T extends Data> extends BaseAdapter {

        /**
         * Subclasses use this to get the application context for Glide.
         */
        Context context;
        /**
         * The {@link SparseArray} of {@link SourceSection}s.
         */
        protected final SparseArray<SourceSection<T>> sections;

        /**
         * Public constructor.
         *
         * @param sections the {@link SparseArray} of {@link SourceSection}s.
         */
        public MultiSourceAdapter(SparseArray<SourceSection<T>> sections, Context context) {
            this.sections = sections;
            this.context = context;
        }

        /**
         * {@inheritDoc}
         */

        @Override
        public int getViewTypeCount() {
            // Type 0 is a section header and type 1 an item row. This lets ListView recycle each
            // kind only into rows of the same kind, so the holder casts in bindItem and bindView
            // hold.
            return 2;
        }

        @SuppressWarnings("unchecked")
        @Override
        public int getItemViewType(int position) {
            // Go through all items, count by viewtype to find index
            int index = 0;
            // Each section takes one header position followed by at most 3 item positions. This
            // walk must stay in step with getCount and getItem.
            for (int i = 0; i < sections.size(); i++) {
                SourceSection section = sections.valueAt(i);


                // Check section head index
                if (index == position) {
                    return 0;
                }
                index++;

                // Check items index
                List<T> items = section.getResults().getResultList();
                for (int j = 0; j < Math.min(3, items.size()); j++) {
                    // Check detail index
                    if (index == position) {
                        return 1;
                    }
                    index++;
                }
            }

            // Reached only for a position at or past getCount().
            throw new IllegalArgumentException("Index out of range. Found: " + position);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public long getItemId(int position) {
            // IDs are positions, so they change whenever sections are added or cleared.
            return position;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getCount() {
            // One header per section plus up to 3 rows each. For example, sections with 5 and 2
            // results give 2 + 3 + 2 = 7.
            int count = sections.size();
            for (int i = 0; i < sections.size(); i++) {
                count += Math.min(3, sections.valueAt(i).getResults().getResultList().size());
            }
            return count;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getItem(int position) {
            // Same walk as getItemViewType. Returns the SourceSection for a header position and
            // the result for an item position.
            int index = 0;
            for (int i = 0; i < sections.size(); i++) {
                SourceSection section = sections.valueAt(i);


                // Check section head index
                if (index == position) {
                    return section;
                }
                index++;

                // Check items index
                List<T> items = section.getResults().getResultList();
                for (int j = 0; j < Math.min(3, items.size()); j++) {
                    // Check detail index
                    if (index == position) {
                        return items.get(j);
                    }
                    index++;
                }
            }

            throw new IllegalArgumentException("Index out of range. Found: " + position);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The view is created only when there is nothing to recycle, but it is bound on every
            // call. Binders must reset every field they set conditionally.
            Object object = getItem(position);
            if (convertView == null) {
                convertView = createItemView(position, object, parent);
            }

            bindItem(position, convertView, object);
            return convertView;
        }

        /**
         * Find the {@link SourceSection} containing the {@link T} {@code item}.
         *
         * @param item the {@link T} to find.
         * @return the {@link SourceSection} containing the {@code item}.
         */
        protected SourceSection<T> findSection(T item) {
            // Matches with contains, so by equals. The first section in key order wins, and an
            // item found in no section throws.
            for (int i = 0; i < sections.size(); i++) {
                SourceSection section = sections.valueAt(i);
                if (section.getResults().getResultList().contains(item)) {
                    return section;
                }
            }
            throw new IllegalArgumentException("MultiSourceSearchResults not found for item: " + item);
        }

        /**
         * Binds an {@link Object} to the {@link View} instance.
         *
         * @param view the {@link View} instance to bind.
         * @param item the {@link Object} for this position.
         */
        private void bindItem(int position, View view, Object item) {
            if (item instanceof SourceSection) {
                // Override with section view
                SourceSection section = (SourceSection) item;
                // Safe cast, because header positions get type 0 and only ever receive views made
                // in createItemView.
                ItemViewHolder holder = (ItemViewHolder) view.getTag();
                holder.title.setText(section.getTitle());
                holder.section = section;
                ((GradientDrawable) holder.moreButton.getBackground().mutate()).setColor(MusicSourceUtils.getColorForSource(holder.moreButton.getContext(), section.getSource().getId()));
                holder.cover.setImageResource(MusicSourceUtils.getIconForSource(section.getSource()));
                holder.cover.setColorFilter(MusicSourceUtils.getColorForSource(holder.moreButton.getContext(), section.getSource().getId()));
                // The more button is shown only when a source has more results than the 3 rows
                // shown. For example, 4 results give 3 rows and a visible button.
                if (3 >= section.getResults().getResultList().size()) {
                    holder.moreButton.setVisibility(View.INVISIBLE);
                } else {
                    holder.moreButton.setVisibility(View.VISIBLE);
                }
            } else {
                bindView(position, view, (T) item);
            }
        }

        /**
         * Creates a new instance of {@link View} used into this {@link ListView}.
         *
         * @param position the position of the item into the {@link ListView}.
         * @param item     the {@link Object} for this position.
         * @param parent   the parent {@link ViewGroup} in which this {@link View} should be.
         * @return the {@link View} instance for the item at the given position.
         */
        private View createItemView(int position, Object item, ViewGroup parent) {
            if (item instanceof SourceSection) {
                // Use section view
                View section = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_multi_source_section, parent, false);
                section.setTag(new ItemViewHolder(section));
                return section;
            } else {
                // Item rows are delegated to the subclass, which attaches its own holder.
                return newView(position, (T) item, parent);
            }
        }

        /**
         * Binds the given {@link T} to the {@link View} instance.
         *
         * @param view     the {@link View} instance to bind.
         * @param position the position of this {@link T} in order to inflate
         *                 or not the section header in the {@link ListView}.
         * @param item     the {@link T} for this position.
         */
        protected abstract void bindView(int position, View view, T item);

        /**
         * Creates a new instance of {@link View} used into this {@link ListView}.
         *
         * @param position the position of the item into the {@link ListView}.
         * @param item     the {@link T} for this position.
         * @param parent   the parent {@link ViewGroup} in which this {@link View} should be.
         * @return the {@link View} instance for the item at the given position.
         */
        protected abstract View newView(int position, T item, ViewGroup parent);

        /**
         * The View holder for a section.
         */
        private static class ItemViewHolder<T extends Data> implements View.OnClickListener {
            public ImageView cover;
            public TextView title;
            public View moreButton;
            public SourceSection<T> section;

            public ItemViewHolder(View v) {
                super();
                this.cover = (ImageView) v.findViewById(R.id.E5);
                this.title = (TextView) v.findViewById(R.id.F5);
                this.moreButton = v.findViewById(R.id.D5);
                // The whole header and the more button share this listener, but onClick acts only
                // on the more button.
                v.setOnClickListener(this);
                moreButton.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The button is visible only with more than 3 results, and an INVISIBLE view gets
                // no clicks, so get(0) has an element.
                if (v.getId() == R.id.D5) {
                    SourceResult<T> response = section.getResults();
                    int type = response.getResultList().get(0).getDataType();
                    int source = section.getSource().getId();
                    // Passes the request ID with the source and data type so the detail screen can
                    // show the full result list of this same search.
                    SearchDetailActivity.startForSearch(v.getContext(), response.getRequestId(), source, type);
                }
            }
        }
    }

    /**
     * A section of the {@link ListView} holding the results of one {@link MusicSource}.
     */
    public static class SourceSection<T> {

        /**
         * The {@link MusicSource} returning {@link #results}.
         */
        protected final MusicSource source;
        /**
         * The source {@link String} as a title.
         */
        protected final String title;
        /**
         * The {@link T} results derived from {@link #source}.
         */
        protected SourceResult<T> results;

        /**
         * Public constructor.
         *
         * @param source {@link MusicSource} returning {@code results}.
         * @param title  the {@link MusicSource} title as a {@link String}.
         * @param result the {@link SourceResult}.
         */
        public SourceSection(MusicSource source, String title, SourceResult<T> result) {
            // Source and title are fixed for the section's lifetime. Only results can be replaced,
            // through setResults.
            this.source = source;
            this.title = title;
            this.results = result;
        }

        /**
         * @return the {@link MusicSource} derived to the {@link #results}.
         */
        public MusicSource getSource() {
            return source;
        }

        /**
         * @return the section {@link String} title.
         */
        public String getTitle() {
            return title;
        }

        /**
         * @return the {@link T} associated to this {@code source}.
         */
        public SourceResult<T> getResults() {
            return results;
        }

        /**
         * @param results the new {@link SourceResult} of this section.
         */
        public void setResults(SourceResult<T> results) {
            this.results = results;
        }
    }
}
