/*
 * Drives VideoPreviewActivity under Robolectric with three test videos, checking the playlist
 * order, player release, buttons that follow the player controls, sharing and deletion. For each
 * test, setUp launches the activity at index 1. It keeps the ActivityController, the activity and
 * the Player taken from its StyledPlayerView, so tests can read the playlist directly and drive
 * the lifecycle. The delete, exists and sharedIntent helpers come from ImagePreviewActivityTest
 * and rely on this screen using the same delete_button id.
 */
package in.melnorix.ui;

import static in.melnorix.ui.ImagePreviewActivityTest.delete;
import static in.melnorix.ui.ImagePreviewActivityTest.exists;
import static in.melnorix.ui.ImagePreviewActivityTest.sharedIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.gms.ads.AdView;

import dalverix.diwali.photo.editor.R;
import dalverix.diwali.photo.editor.TestSupport;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class VideoPreviewActivityTest {
    /**
     * uris.get(i) is the video named i.mp4; the activity is given a separate copy of this list.
     */
    private final ArrayList<Uri> uris = new ArrayList<>();
    /**
     * Kept so leavingReleasesThePlayer can take the activity through pause, stop and destroy.
     */
    private ActivityController<VideoPreviewActivity> controller;
    private VideoPreviewActivity activity;
    private Player player;

    @Before
    public void setUp() {
        TestSupport.start();
        for (int i = 0; i < 3; i++) {
            uris.add(TestSupport.addVideo("Movies/Diwali/", i + ".mp4", 100 + i));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPreviewActivity.class)
                .putExtra("index", 1).putParcelableArrayListExtra("data", new ArrayList<>(uris))
                .putExtra("ad_manager_ad_id", " ").putExtra("ad_mob_ad_id", "admob-id");
        controller = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup();
        activity = controller.get();
        // Read only once here, so sharesAndDeletesCurrentVideo expects deletes to edit this same
        // player's playlist rather than replace the player.
        player = ((StyledPlayerView) activity.findViewById(R.id.player_view)).getPlayer();
    }

    @Test
    public void playsListFromTappedIndex() {
        // All three videos are queued, playback starts at index 1, and the player is set to play
        // as soon as it is ready.
        assertEquals(3, player.getMediaItemCount());
        assertEquals(1, player.getCurrentMediaItemIndex());
        assertEquals(uris.get(1), player.getCurrentMediaItem().localConfiguration.uri);
        assertTrue(player.getPlayWhenReady());
        assertTrue(((FrameLayout) activity.findViewById(R.id.ad_container)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void leavingReleasesThePlayer() {
        // The playback thread is captured before destroy; ExoPlayer's release quits that thread's
        // looper, so its end shows the player was released.
        Thread playback = ((ExoPlayer) player).getPlaybackLooper().getThread();
        controller.pause().stop().destroy();
        // Waited for because the thread stops asynchronously, after the lifecycle calls return.
        TestSupport.waitUntil(() -> !playback.isAlive());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void buttonsFollowControllerVisibility() {
        StyledPlayerView playerView = activity.findViewById(R.id.player_view);
        int[] buttons = {R.id.share_all_button, R.id.share_whats_app_button, R.id.delete_button};
        int[] words = {R.string.gallery_share, R.string.gallery_share_whatsapp, R.string.gallery_delete};
        // Each hide or show is followed by idling the main looper, so any visibility change posted
        // to the main thread has applied before the checks.
        playerView.hideController();
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : buttons) {
            // Either INVISIBLE or GONE passes.
            assertTrue(activity.findViewById(id).getVisibility() != View.VISIBLE);
        }
        playerView.showController();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < buttons.length; i++) {
            Button button = activity.findViewById(buttons[i]);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertEquals(activity.getString(words[i]), button.getText().toString());
            // Each visible button must not overlap the play/pause control or the fast-forward
            // control. Rect.intersect counts only shared area, so edges that merely touch pass: a
            // button ending at x = 200 and a control starting at x = 200 do not intersect.
            for (int control : new int[] {R.id.exo_play_pause, R.id.exo_ffwd_with_amount}) {
                assertFalse(onScreen(button).intersect(onScreen(activity.findViewById(control))));
            }
        }
    }

    /**
     * Rectangle in screen pixels, with getLocationOnScreen giving the top-left corner: a view at
     * (16, 500) that is 100 wide and 40 high gives Rect(16, 500, 116, 540).
     */
    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    public void sharesAndDeletesCurrentVideo() {
        Intent all = sharedIntent(activity, R.id.share_all_button);
        assertEquals(uris.get(1), all.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("video/*", all.getType());
        assertNull(all.getPackage());
        assertEquals("com.whatsapp", sharedIntent(activity, R.id.share_whats_app_button).getPackage());

        // Each delete removes the current video's row and its item in the same player's playlist.
        // After the third delete the playlist is empty, and the activity finishes with RESULT_OK.
        delete(activity);
        assertFalse(exists(uris.get(1)));
        assertTrue(exists(uris.get(0)) && exists(uris.get(2)));
        assertEquals(2, player.getMediaItemCount());
        assertFalse(activity.isFinishing());
        delete(activity);
        delete(activity);
        assertEquals(0, player.getMediaItemCount());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
