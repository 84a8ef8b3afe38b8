/*
 * Shows a paged list of the Soundcloud accounts the signed-in user follows, read from the music
 * source whose id is passed to newInstance. onCreate resolves the source and builds a listener.
 * onCreateView binds the list, resets the paging state and requests the first page. Each request
 * goes through fetchData, which registers the listener before asking the source for followings
 * from mDataOffset. Every result ends in populateAdapter, which appends only the unseen rows,
 * advances the offset and controls whether onScroll and the reload button fetch more.
 */
package com.renvoza.core.fragments.streaming.soundcloud;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import app.source.MusicSource;
import app.source.SourceListener;

import com.andraskindler.quickscroll.QuickScroll;
import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.User;
import com.belberio.android.sdk.multisource.soundcloud.SoundcloudSource;
import com.renvoza.core.R;
import com.renvoza.core.adapters.UserLibraryAdapter;
import com.renvoza.core.fragments.ScrollingFragment;

import java.util.List;

public class FollowingUserForMeFragment extends ScrollingFragment {
    /**
     * The key for the music source argument.
     */
    private static final String ARG_MUSIC_SOURCE = "FollowingUserForMeFragment.Args.ARG_MUSIC_SOURCE";

    /**
     * Resolved in onCreate from the id argument; fetchData casts it to SoundcloudSource, so a
     * source of any other type makes the cast throw.
     */
    protected MusicSource mMusicSource;
    protected UserLibraryAdapter mAdapter;
    /**
     * Built once in onCreate, registered by each fetchData call, and removed after a delivered
     * result and in onDestroyView.
     */
    protected SourceListener mMusicSourceListener;
    /**
     * Number of users already received; handed to getFollowings as the start and set to the size
     * of the last result that added rows.
     */
    protected int mDataOffset;
    /**
     * Allows onScroll to fetch only after a result adds rows with a code other than
     * CODE_NO_MORE_DATA; onCreateView resets it to false.
     */
    protected boolean mHasMoreData;

    @Override
    protected void findEmptyViews(View fragmentView, String noDataMsg) {
        super.findEmptyViews(fragmentView, noDataMsg);
        // mReload comes from the base findEmptyViews; a tap fetches again from the current offset
        // and keeps the rows already shown.
        mReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                populateAdapter(fetchData());
            }
        });
    }

    private MusicSource.SourceResult<User> fetchData() {
        // The listener is registered before the request so a later result can reach it; it removes
        // itself after one result, hence the new registration on every fetch.
        mMusicSource.register(mMusicSourceListener);
        return ((SoundcloudSource) mMusicSource).getFollowings(mDataOffset);
    }

    /**
     * Static factory to create a new instance of this fragment.
     */
    public static FollowingUserForMeFragment newInstance(int musicSourceId,
                                                         int extraPaddingTop, int extraPaddingSide) {
        FollowingUserForMeFragment fragment = new FollowingUserForMeFragment();

        Bundle args = new Bundle();
        // The source id uses this fragment's key, while the paddings use keys prefixed with
        // ScrollingFragment; onCreateView reads extraPaddingTop and extraPaddingSide from the base
        // class.
        args.putInt(ARG_MUSIC_SOURCE, musicSourceId);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_TOP", extraPaddingTop);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_SIDE", extraPaddingSide);
        fragment.setArguments(args);

        return fragment;
    }

    public static FollowingUserForMeFragment newInstance(int musicSourceId) {
        // Both paddings default to 0 here.
        return newInstance(musicSourceId, 0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Without newInstance the source id is missing, and creation stops here instead of failing
        // later with no source.
        if (!arguments.containsKey(ARG_MUSIC_SOURCE)) {
            throw new IllegalStateException("Missing arg, music source not found." +
                    " Please use newInstance()");
        }

        int musicSourceId = arguments.getInt(ARG_MUSIC_SOURCE);

        MultiSourceLibrary sourceLibrary = MultiSourceLibrary.getInstance();
        mMusicSource = sourceLibrary.getSource(musicSourceId);

        mMusicSourceListener = new SourceListener() {
            @Override
            public void onUsersSearched(MusicSource.SourceResult<User> result) {
                populateAdapter(result);
                // Unregistering after one result means the next delivery needs a fresh fetchData
                // call.
                mMusicSource.unregister(mMusicSourceListener);
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // inflate View
        View fragmentView = inflater.inflate(R.layout.fragment_scrolling, container, false);

        // Find views
        findEmptyViews(fragmentView, getString(R.string.library_no_users_following));

        // Initialize adapters
        mAdapter = new UserLibraryAdapter(getActivity(), mMusicSource);

        View emptyView = fragmentView.findViewById(R.id.scrollingFragmentNoIgnoredUserMessage);
        mListView = (ListView) fragmentView.findViewById(R.id.scrollingFragmentListView);
        mQuickScroll = (QuickScroll) fragmentView.findViewById(R.id.scrollingFragmentQuickscroll);
        mListContainer = fragmentView.findViewById(R.id.scrollingFragmentQuickscrollContainer);

        // Bind adapters
        mListView.setEmptyView(emptyView);
        mListView.setAdapter(mAdapter);
        // Scroll events come back to this fragment, whose onScroll handles loading more rows.
        mListView.setOnScrollListener(this);
        // Only the top padding of the list is replaced; its other paddings from the layout stay as
        // they are.
        mListView.setPadding(mListView.getPaddingLeft(),
                extraPaddingTop, mListView.getPaddingRight(), mListView.getPaddingBottom());
        mQuickScroll.setPadding(0, extraPaddingTop, 0, 0);
        mListContainer.setPadding(extraPaddingSide, 0, extraPaddingSide, 0);
        mQuickScroll.init(4, mListView, mAdapter,
                1);
        mQuickScroll.setHandlebarColor(getResources().getColor(R.color.soundcloud),
                getResources().getColor(R.color.white_alpha30),
                getResources().getColor(R.color.holo_blue_light));

        // Set states
        mHasMoreData = false;
        // A new view starts paging from offset 0, in step with its new, empty adapter.
        mDataOffset = 0;

        populateAdapter(fetchData());

        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the listener here keeps a late result from populating the adapter of a
        // destroyed view.
        mMusicSource.unregister(mMusicSourceListener);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        // Load more data when scrolling to end
        if (mHasMoreData && totalItemCount >= visibleItemCount && view.getLastVisiblePosition()
                >= totalItemCount - visibleItemCount) {
            // Triggers when the last visible row is within one screen of the end: with 30 rows and
            // 8 visible, from last visible position 22 onward.
            populateAdapter(fetchData());
        }
    }

    protected void populateAdapter(MusicSource.SourceResult<User> result) {
        // Error results change neither the list nor the offset nor the paging flag; only the empty
        // and loading views see their code.
        if (result.getResultCode() != MusicSource.SourceResult.CODE_RANDOM_ERROR) {
            List<User> fetchedUsers = result.getResultList();
            // The list size is used as the new total, so the result is expected to contain all
            // users from the start, not just the newest page.
            int totalCount = fetchedUsers.size();

            // A result no larger than what is shown adds nothing and leaves the offset unchanged;
            // with code 2 it only stops paging.
            if (totalCount > mAdapter.getCount()) {
                // Example: 10 shown and a result of 25 appends items 10 to 24 and moves the offset
                // to 25.
                mAdapter.addUsers(fetchedUsers.subList(mAdapter.getCount(), totalCount));
                mAdapter.notifyDataSetChanged();
                mDataOffset = totalCount;

                mHasMoreData = (result.getResultCode() != MusicSource.SourceResult.CODE_NO_MORE_DATA);
            } else if (result.getResultCode() == MusicSource.SourceResult.CODE_NO_MORE_DATA) {
                mHasMoreData = false;
            }
        }
        // Called for every result code, errors included, so the empty, loading and reload views
        // match the last result.
        handleResultCodeForEmptyAndLoadingViews(result.getResultCode());
    }
}
