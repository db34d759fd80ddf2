/*
 * Robolectric tests for GalleryActivity, started through createGalleryIntent with a folder path
 * and two ad unit IDs. Pictures are added through TestSupport before launch. Loading finishes
 * after setup, so checks poll with waitUntil or idleUntil. The tests cover the newest-first grid
 * and the preview intent, the permission request, denial with the settings button and a new
 * request on return, the empty view with no banner, the choice of banner ID, video mode, the up
 * button, and reloading after an OK result from the preview.
 */
package in.melnorix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static dalverix.diwali.photo.editor.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import dalverix.diwali.photo.editor.R;
import dalverix.diwali.photo.editor.TestSupport;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    private static final String DIR = "Pictures/Diwali/";
    /**
     * The Application the activities run in, used for permissions, intents and the package name.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.start();
    }

    private void grantAll() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES);
    }

    private ActivityController<GalleryActivity> launch(String adManagerId, String adMobId) {
        // The path is passed without the trailing slash that DIR carries, and the listing still
        // finds the pictures written under DIR.
        return Robolectric.buildActivity(GalleryActivity.class,
                GalleryActivity.createGalleryIntent(app, "Pictures/Diwali", adManagerId, adMobId)).setup();
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private static int count(Activity activity) {
        return list(activity).getAdapter().getItemCount();
    }

    private static View shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Returns the view only while it is VISIBLE, so null covers both GONE and INVISIBLE.
        return view.getVisibility() == View.VISIBLE ? view : null;
    }

    @Test
    public void listsFolderNewestFirstInGridAndOpensTappedImage() throws Exception {
        grantAll();
        Uri old = TestSupport.addImage(DIR, "a.jpg", 0xFFFF0000, 100);
        Uri newest = TestSupport.addImage(DIR, "b.jpg", 0xFF00FF00, 300);
        Uri middle = TestSupport.addImage(DIR, "c.jpg", 0xFF0000FF, 200);
        TestSupport.addImage("Pictures/Other/", "d.jpg", 0xFF000000, 400);
        // Dates 100, 300 and 200 are added out of order, so the list must sort them: b (300), c
        // (200), a (100). A null manager ID with an empty AdMob ID adds no banner.
        GalleryActivity activity = launch(null, "").get();
        // Waits for both the three items and the list becoming visible, since these may happen at
        // different times.
        waitUntil(() -> count(activity) == 3 && shown(activity, R.id.recycler_view) != null);
        RecyclerView recyclerView = list(activity);
        assertEquals(Arrays.asList(newest, middle, old), ((adapter.MediaAdapter) recyclerView.getAdapter()).getCurrentList());
        // The grid has three columns.
        assertEquals(3, ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount());
        assertNull(shown(activity, R.id.empty_view));
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.ad_container)).getChildCount());

        // A holder for position 1 exists only after layout has run on the looper.
        waitUntil(() -> recyclerView.findViewHolderForAdapterPosition(1) != null);
        recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), started.getComponent().getClassName());
        // The preview gets the tapped index and the whole list in display order, so index 1 is
        // middle.
        assertEquals(1, started.getIntExtra("index", -1));
        assertEquals(Arrays.asList(newest, middle, old), started.getParcelableArrayListExtra("data"));
    }

    @Test
    public void asksForMissingPermissionsThenLoadsOnGrant() throws Exception {
        TestSupport.addImage(DIR, "a.jpg", 0xFFFF0000, 100);
        GalleryActivity activity = launch(null, null).get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // READ_MEDIA_IMAGES is requested first, then READ_EXTERNAL_STORAGE. Nothing loads while
        // the request is open, so the count stays 0.
        assertEquals(Arrays.asList(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count(activity));

        // Two grants, one for each requested permission, hide the explanation and load the single
        // picture.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNull(shown(activity, R.id.permission_description_view));
        waitUntil(() -> count(activity) == 1);
    }

    @Test
    public void deniedPermissionShowsSettingsAndIsAskedAgainOnReturn() {
        ActivityController<GalleryActivity> controller = launch(null, null);
        GalleryActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Denying the first of the two permissions is enough to keep the explanation and its
        // settings button on screen.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // Nothing is loaded, so no empty list takes the explanation's place.
        assertFalse(TestSupport.idleUntil(() -> shown(activity, R.id.empty_view) != null, 1000));
        assertTrue(shown(activity, R.id.permission_description_view) != null);

        activity.findViewById(R.id.settings_button).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Settings opens the app's own details page, addressed by a "package" URI with the app's
        // package name.
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());
        // Pausing and resuming stands for coming back from settings; a new request object shows
        // the activity asked again.
        controller.pause().resume();
        assertTrue(shadowOf(activity).getLastRequestedPermission() != request);
    }

    @Test
    public void emptyFolderShowsEmptyViewAndNoBanner() throws Exception {
        grantAll();
        TestSupport.addImage("Pictures/Other/", "d.jpg", 0xFF000000, 400);
        // Both IDs are set, but the folder has no picture, so no banner is added.
        GalleryActivity activity = launch("manager-id", "admob-id").get();
        waitUntil(() -> shown(activity, R.id.empty_view) != null);
        assertNull(shown(activity, R.id.recycler_view));
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.ad_container)).getChildCount());
    }

    @Test
    public void bannerPrefersAdManagerIdOverAdMob() throws Exception {
        grantAll();
        TestSupport.addImage(DIR, "a.jpg", 0xFFFF0000, 100);
        // " " is blank, so the AdMob ID is used; a non-blank manager ID wins over the AdMob ID.
        for (String managerId : new String[]{"manager-id", " "}) {
            GalleryActivity activity = launch(managerId, "admob-id").get();
            FrameLayout ads = activity.findViewById(R.id.ad_container);
            waitUntil(() -> ads.getChildCount() == 1);
            Class<?> expected = managerId.isBlank() ? AdView.class : AdManagerAdView.class;
            assertEquals(expected, ads.getChildAt(0).getClass());
        }
    }

    @Test
    public void videoTypeListsVideosAndOpensVideoPreview() throws Exception {
        grantAll();
        TestSupport.addImage(DIR, "a.jpg", 0xFFFF0000, 100);
        Uri video = TestSupport.addVideo(DIR, "v.mp4", 200);
        Intent intent = GalleryActivity.createGalleryIntent(app, DIR, null, null)
                .putExtra("media_type", core.MediaType.VIDEO);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        waitUntil(() -> list(activity).findViewHolderForAdapterPosition(0) != null);
        assertEquals(Arrays.asList(video), ((adapter.MediaAdapter) list(activity).getAdapter()).getCurrentList());
        list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(VideoPreviewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upCloses() {
        GalleryActivity activity = launch(null, null).get();
        // android.R.id.home is the menu ID of the up button; selecting it finishes the activity.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void okResultFromPreviewReloads() throws Exception {
        grantAll();
        TestSupport.addImage(DIR, "a.jpg", 0xFFFF0000, 100);
        GalleryActivity activity = launch(null, null).get();
        waitUntil(() -> list(activity).findViewHolderForAdapterPosition(0) != null);
        list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        // Added after the preview opens and before the result arrives, so it shows only if the OK
        // result makes the activity query again.
        TestSupport.addImage(DIR, "b.jpg", 0xFF00FF00, 200);
        shadowOf(activity).receiveResult(preview, Activity.RESULT_OK, null);
        waitUntil(() -> count(activity) == 2);
    }
}
