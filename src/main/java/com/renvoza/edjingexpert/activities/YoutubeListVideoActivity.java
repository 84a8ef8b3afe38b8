/*
 * Shows the tutorial titles from a string array in a horizontal, fixed-size RecyclerView through a
 * YoutubeVideoAdapter, and lets the toolbar's up arrow close the screen. The item height computed
 * in onCreate is read by the inner item decoration, which centres every item vertically in the
 * list.
 */
package com.renvoza.edjingexpert.activities;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.edjingexpert.adapter.YoutubeVideoAdapter;

public class YoutubeListVideoActivity extends AppCompatActivity {

    private static final String TAG = "YOUTUBE_VIDEO_ACTIVITY";

    public static final String BUNDLE_VIDEO_ID = "BUNDLE.video_id";

    /**
     * Height in pixels of one list item, the title height plus the icon's intrinsic height; the
     * decoration uses it to centre items.
     */
    private int mChildSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_youtube_video);

        Resources r = getResources();

        mChildSize =
                r.getDimensionPixelSize(R.dimen.height_title_tuto_item) + r.getDrawable(
                        R.drawable.ic_tuto_video_beatlist).getIntrinsicHeight();

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        final String[] videoTitles = r.getStringArray(R.array.tutorial_titles);
        // The adapter gets one item for each title in the array.
        YoutubeVideoAdapter youtubeVideoAdapter = new YoutubeVideoAdapter(this, videoTitles);

        RecyclerView videoList = (RecyclerView) findViewById(R.id.scrollview_youtube_video);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        videoList.setHasFixedSize(true);
        videoList.setLayoutManager(linearLayoutManager);
        int space = r.getDimensionPixelOffset(R.dimen.spaceBetweenItems);
        RecyclerView.ItemDecoration itemDecoration = new SpacesItemDecoration(space);
        videoList.addItemDecoration(itemDecoration);
        videoList.setAdapter(youtubeVideoAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow closes this screen instead of going to a parent screen.
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Puts space to the right of every item and to the left of the first only, so the gaps between
     * items and at both ends are equal.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = space;

            // Splits the leftover height evenly: a 300 px list with a 200 px item gets 50 px above
            // and 50 px below; a list shorter than the item gives negative offsets.
            int vspace = (parent.getMeasuredHeight() - mChildSize) / 2;
            outRect.top = vspace;
            outRect.bottom = vspace;

            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = space;
            }
        }

    }
}
