/*
 * Lets the user reorder music sources for search by dragging rows in a DynamicListView. initUI
 * loads the saved feature ids from CoreState, keeps those that MultiSourceLibrary resolves to a
 * source, and hands that list to the adapter. After each drag the stored order is overwritten from
 * that list and saved, and a broadcast reports the old and new positions.
 */
package com.renvoza.core.activities.library;

import androidx.appcompat.widget.Toolbar;

import app.source.MusicSource;
import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.renvoza.core.CoreState;
import com.renvoza.core.R;
import com.renvoza.core.adapters.MusicSourceSettingsAdapter;
import com.renvoza.core.receivers.SearchOrderReceiverReceiver;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;

import java.util.ArrayList;
import java.util.List;

public class SearchSettingsActivity extends AbstractLibraryActivity {
    private Toolbar mToolbar;
    private DynamicListView mListView;

    private MusicSourceSettingsAdapter mAdapter;

    private List<Integer> sourceIdList;

    private void findViews() {
        mListView = (DynamicListView) findViewById(R.id.p0);
        mToolbar = (Toolbar) findViewById(R.id.q0);
    }

    private void initUI() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.search_settings_title));

        // Set id list
        sourceIdList = new ArrayList<>();

        // Ids that MultiSourceLibrary cannot resolve are dropped, so this list may be shorter than
        // the stored order.
        List<Integer> sourceIds = CoreState.loadFeatureIds(this);
        for (Integer sourceId : sourceIds) {
            MusicSource source = MultiSourceLibrary.getInstance().getSource(sourceId);
            if (source != null) {
                sourceIdList.add(source.getId());
            }
        }

        // The adapter receives this same list instance, which the move handler later reads back.
        mAdapter = new MusicSourceSettingsAdapter(this, sourceIdList);

        mListView.setAdapter(mAdapter);
        mListView.enableDragAndDrop();
        // Dragging starts only from the view with this id inside each row.
        mListView.setDraggableManager(new TouchViewDraggableManager(R.id.P5));
        mListView.setOnItemMovedListener(new OnItemMovedListener() {
            @Override
            public void onItemMoved(final int originalPosition, final int newPosition) {
                // Reads the id at the original position and passes the list from a fresh
                // loadFeatureIds call as the list to overwrite.
                moveSearchOrderItem(sourceIdList.get(originalPosition), originalPosition, newPosition,
                        CoreState.loadFeatureIds(SearchSettingsActivity.this));
                CoreState.saveFeatureIds(SearchSettingsActivity.this);

                SearchOrderReceiverReceiver
                        .sendOrderChanged(getApplicationContext(), originalPosition, newPosition);
            }
        });
    }

    /**
     * Only the list argument is used: it is emptied, refilled with sourceIdList in its current
     * order, and then saveFeatureIds is called, which takes only a context.
     */
    private void moveSearchOrderItem(Integer featureId, int originalPosition, int newPosition, List<Integer> searchOrderWithoutItem) {
        searchOrderWithoutItem.clear();
        searchOrderWithoutItem.addAll(sourceIdList);
        CoreState.saveFeatureIds(this);
    }

    @Override
    protected void onCreateDelegate() {
        setContentView(R.layout.v);
        findViews();
        initUI();
    }

    @Override
    protected void onDestroyDelegate() {
    }
}
