/*
 * Signs in through the free call-to-action screen and the web sign-in screen, then pages through
 * two lists of SoundCloud source 3 and checks the codes and lists it hands back. Each call returns
 * a result at once, and the fetched page reaches the registered listener later. That listener puts
 * users and tracks into one list in order of arrival. The indices into that list count deliveries,
 * so the two lists must be read in this order.
 */
package com.belberio.android.sdk.multisource.soundcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.datamodels.User;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.fragments.streaming.soundcloud.SoundcloudFreeCtaActivity;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.source.MusicSource;
import app.source.SourceListener;

@RunWith(RobolectricTestRunner.class)
public class SoundcloudSourceTest {

    /** Signs in from the sign-in screen to the replacement server's account. */
    private static SoundcloudSource signedIn() throws Exception {
        // The sign-in screen is started by a click on this call-to-action screen.
        Activity cta = Phone.launch(SoundcloudFreeCtaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SoundcloudFreeCtaActivity.class));
        Phone.click(cta.findViewById(R.id.soundcloudFreeCtaSignInButton));
        Activity signIn = Phone.follow(cta);
        // Drives the web view through the server's sign-in, after which the sign-in screen
        // finishes.
        Phone.browse(signIn, R.id.activity_connection_web_view);
        Phone.waitFor(signIn::isFinishing);
        // Hands the sign-in result back to the call-to-action screen by hand, and that screen
        // finishes once the sign-in has gone through.
        Phone.result(cta, signIn);
        assertTrue(Phone.waitFor(cta::isFinishing));
        return (SoundcloudSource) MultiSourceLibrary.getInstance().getSource(3);
    }

    /**
     * The account follows one user and has two uploads. A cursor-paged list (followings) ends with
     * the page that has no next link; an offset-paged one (uploads) only with the first empty
     * page, the pages merging into one list. An ended list is answered without a request.
     */
    @Test
    public void cursorListsEndAtThePageWithoutNextLinkOffsetListsAtTheFirstEmptyPage() throws Exception {
        SoundcloudSource source = signedIn();
        List<MusicSource.SourceResult<?>> delivered = new ArrayList<>();
        // Followings arrive through onUsersSearched and uploads through onTracksSorted, both into
        // the one list.
        source.register(new SourceListener() {
            @Override
            public void onUsersSearched(MusicSource.SourceResult<User> result) {
                delivered.add(result);
            }

            @Override
            public void onTracksSorted(MusicSource.SourceResult<Track> result) {
                delivered.add(result);
            }
        });

        // Page 0 of followings answers at once with code 1 while the page is fetched.
        assertEquals(1, source.getFollowings(0).getResultCode());
        assertTrue(Phone.waitFor(() -> delivered.size() == 1));
        // The delivered page has code 2 and the one followed user, because it has no next link and
        // so ends the list.
        assertEquals(2, delivered.get(0).getResultCode());
        assertEquals(1, delivered.get(0).getResultList().size());
        // Once the list has ended, page 1 gets code 2 at once and nothing is delivered.
        assertEquals(2, source.getFollowings(1).getResultCode());

        assertEquals(1, source.getDownloadedTracks(0).getResultCode());
        assertTrue(Phone.waitFor(() -> delivered.size() == 2));
        // The two uploads arrive with code 0, because a full offset page does not end the list.
        assertEquals(0, delivered.get(1).getResultCode());
        assertEquals(2, delivered.get(1).getResultList().size());
        // Page 2 is requested and comes back empty, so its delivery has code 2 and still holds the
        // same two tracks.
        assertEquals(1, source.getDownloadedTracks(2).getResultCode());
        assertTrue(Phone.waitFor(() -> delivered.size() == 3));
        assertEquals(2, delivered.get(2).getResultCode());
        assertEquals(2, delivered.get(2).getResultList().size());
        // The upload list has ended, so page 2 gets code 2 without a request.
        assertEquals(2, source.getDownloadedTracks(2).getResultCode());
        // Half a second passes to show that no further delivery follows.
        Phone.pass(500);
        assertEquals(3, delivered.size());
    }
}
