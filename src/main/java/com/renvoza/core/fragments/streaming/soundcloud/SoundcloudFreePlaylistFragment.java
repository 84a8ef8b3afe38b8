/*
 * Shows the Soundcloud playlist screen with a header that opens the sign-in screen, followed by
 * the playlists from the core component's playlist source. onCreate resolves source 3 from the
 * library. onCreateView sets up the toolbar and adapter and fills the adapter once.
 * onActivityResult asks the hosting activity to refresh source 3 when the request code matches the
 * sign-in screen's code.
 */
package com.renvoza.core.fragments.streaming.soundcloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.source.MusicSource;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.renvoza.core.R;
import com.renvoza.core.adapters2.PlaylistLibraryAdapter;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.fragments.MusicSourceLibraryFragment;
import com.renvoza.core.listeners.FragmentListener;

import java.util.List;

public class SoundcloudFreePlaylistFragment extends MusicSourceLibraryFragment {

    /**
     * Initialized along with the instance, before onCreate; the lambda calls getActivity only when
     * the header is clicked, while the fragment is attached.
     */
    private final View.OnClickListener headerOnClickListener = createHeaderOnClickListener();
    private PlaylistLibraryAdapter libraryAdapter;
    private MusicSource musicSource;

    private View.OnClickListener createHeaderOnClickListener() {
        // startForConnection starts the sign-in screen for a result only when getActivity returns
        // an Activity.
        return view -> SoundcloudFreeCtaActivity.startForConnection(getActivity());
    }

    public static SoundcloudFreePlaylistFragment newInstance() {
        SoundcloudFreePlaylistFragment fragment = new SoundcloudFreePlaylistFragment();

        Bundle args = new Bundle();
        // The arguments bundle is empty; this fragment reads no arguments.
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void initToolbar(View view) {
        super.initToolbar(view);

        // Action bar changes apply only when the host is an AppCompatActivity with a support
        // action bar; otherwise only the base toolbar setup runs.
        if (!(getActivity() instanceof AppCompatActivity)) {
            return;
        }

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.my_soundcloud));
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.holo_blue_light)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MultiSourceLibrary sourceLibrary = MultiSourceLibrary.getInstance();
        // The adapter and the header share this source; it is resolved before onCreateView needs
        // it.
        musicSource = sourceLibrary.getSource(3);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The adapter is given the application context rather than the activity.
        Context applicationContext = getActivity().getApplicationContext();

        View fragmentView = inflater.inflate(R.layout.fragment_offline_playlist, container, false);
        initToolbar(fragmentView);

        // Init adapters
        libraryAdapter = new PlaylistLibraryAdapter(applicationContext, musicSource);

        // Set adapters
        ListView listView = fragmentView.findViewById(R.id.fragment_offline_playlist_listview);
        listView.setAdapter(libraryAdapter);

        // Playlists are read synchronously from the core component's playlist source, once for
        // each created view.
        List<Playlist> availablePlaylistFromSoundCloud = BaseApplication.getCoreComponent()
                .getPlaylistSource()
                .getPlaylists();
        populateAdapter(availablePlaylistFromSoundCloud);

        return fragmentView;
    }

    /**
     * Back from the sign-in screen, the library loads the source again: its library once signed in.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code that startForConnection uses, and asks for a refresh only if
        // the host activity implements FragmentListener.
        if (requestCode == SoundcloudFreeCtaActivity.REQUEST_CODE_CONNECTION && getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentNeedRefresh(3);
        }
    }

    protected void populateAdapter(List<Playlist> list) {
        // Clearing first and adding the header before the playlists keeps the header at the top
        // and avoids duplicates when this is called again.
        libraryAdapter.clear();
        libraryAdapter.addSoundcloudHeader(headerOnClickListener);
        libraryAdapter.addPlaylists(list);
        libraryAdapter.notifyDataSetChanged();
    }

}
