/*
 * Drives ImagePreviewActivity under Robolectric against three images added to the media store,
 * checking paging, the banner, sharing, deletion and the permission request. setUp keeps the
 * images' Uris in the order they were added, so uris.get(i) is the photo at page i. launch hands
 * that whole list, a start index and the ad ids to the activity through Intent extras. The static
 * helpers delete, sharedIntent and exists press the activity's buttons, unwrap what it starts and
 * query the content resolver. VideoPreviewActivityTest imports these helpers too, so they depend
 * only on ids that both screens use.
 */
package in.melnorix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.admanager.AdManagerAdView;

import dalverix.diwali.photo.editor.R;
import dalverix.diwali.photo.editor.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;

import mediastore.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest {
    /**
     * JUnit makes a new test instance per test, so this list is filled afresh in each setUp; index
     * i is the image named i.jpg.
     */
    private final ArrayList<Uri> uris = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.start();
        for (int i = 0; i < 3; i++) {
            uris.add(TestSupport.addImage("Pictures/Diwali/", i + ".jpg", 0xFF00FF00, 100 + i));
        }
    }

    /**
     * Builds the Intent the activity reads: index picks the first page, data is the full Uri list,
     * and a null adManagerId reaches the activity as null. setup() takes the activity through
     * create, start and resume, so its views and the pager adapter exist when this returns.
     */
    private ImagePreviewActivity launch(int index, String adManagerId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class)
                .putExtra("index", index).putParcelableArrayListExtra("data", uris)
                .putExtra("ad_manager_ad_id", adManagerId).putExtra("ad_mob_ad_id", "admob-id");
        return Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
    }

    /**
     * True only when the query finds at least one row, so a deleted Uri or a null cursor both read
     * as gone; try-with-resources closes the cursor and skips a null one.
     */
    static boolean exists(Uri uri) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return cursor != null && cursor.moveToFirst();
        }
    }

    /** Taps Delete and answers Yes. */
    static void delete(Activity activity) {
        activity.findViewById(R.id.delete_button).performClick();
        // getLatestDialog is the most recent dialog shown, so the click must open a confirmation
        // before anything is deleted.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the positive button posted to the main thread before the caller asserts on
        // rows, pages or finishing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a share button and returns the ACTION_SEND Intent wrapped in the chooser it started.
     * getNextStartedActivity takes that Intent off Robolectric's queue, so two calls in a row each
     * see their own share.
     */
    static Intent sharedIntent(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void pagesFromTappedIndexWithBanner() {
        ImagePreviewActivity activity = launch(2, "manager-id");
        ViewPager2 pager = activity.findViewById(R.id.view_pager_image_preview);
        // All three Uris become pages, and the pager opens at index 2, the last page, rather than
        // at page 0.
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals(2, pager.getCurrentItem());
        FrameLayout banner = activity.findViewById(R.id.banner_container);
        // A non-null ad-manager id is expected to put an AdManagerAdView first in
        // banner_container; the other tests pass null there.
        assertTrue(banner.getChildAt(0) instanceof AdManagerAdView);
    }

    @Test
    public void sharesCurrentPhotoToAllAndToWhatsApp() {
        // Start index 1 means both shares must carry uris.get(1), the middle photo.
        ImagePreviewActivity activity = launch(1, null);
        Intent all = sharedIntent(activity, R.id.share_to_all_button);
        assertEquals(uris.get(1), all.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/*", all.getType());
        assertNull(all.getPackage());

        Intent whatsApp = sharedIntent(activity, R.id.share_to_whats_app_button);
        assertEquals(uris.get(1), whatsApp.getParcelableExtra(Intent.EXTRA_STREAM));
        // Neither com.whatsapp nor com.whatsapp.w4b is installed in the shadow package manager at
        // this point, and the activity still targets com.whatsapp.
        assertEquals("com.whatsapp", whatsApp.getPackage());
        // Only WhatsApp Business installed: it gets the photo.
        PackageInfo business = new PackageInfo();
        business.packageName = "com.whatsapp.w4b";
        // Installing the package only in Robolectric's package manager is enough to change the
        // target on the next tap, so the activity checks what is installed at share time, not at
        // launch.
        shadowOf(activity.getPackageManager()).installPackage(business);
        assertEquals("com.whatsapp.w4b", sharedIntent(activity, R.id.share_to_whats_app_button).getPackage());
    }

    @Test
    public void deleteAsksThenRemovesAndReportsOkWhenLastIsGone() {
        ImagePreviewActivity activity = launch(1, null);
        ViewPager2 pager = activity.findViewById(R.id.view_pager_image_preview);
        assertTrue(exists(uris.get(1)));
        // The first delete removes page 1's row. Its neighbours stay, the adapter shrinks from 3
        // to 2 items, and the activity stays open.
        delete(activity);
        assertFalse(exists(uris.get(1)));
        assertTrue(exists(uris.get(0)) && exists(uris.get(2)));
        assertEquals(2, pager.getAdapter().getItemCount());
        assertFalse(activity.isFinishing());
        // The next two deletes act on whichever page is current after each removal; the test
        // checks only that both remaining rows go. Once the list is empty, the activity must
        // finish with RESULT_OK.
        delete(activity);
        delete(activity);
        assertFalse(exists(uris.get(0)) || exists(uris.get(2)));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** The media store as Android 9 and older keep it for an app without the write permission. */
    public static final class NoWriteMediaStore extends MediaStoreProvider {
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Thrown for every delete, so no row can be removed while this provider serves the
            // media authority.
            throw new SecurityException("No write permission");
        }
    }

    @Test
    public void deleteWithoutWritePermissionBelowAndroid10AsksForIt() {
        // Registers the throwing provider under the media authority before launch, so the
        // activity's delete reaches it instead of the regular MediaStoreProvider.
        Robolectric.buildContentProvider(NoWriteMediaStore.class).create("media");
        ImagePreviewActivity activity = launch(0, null);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered to 28 only after launch, so the activity starts on the runner's own
        // level and only the delete path sees Android 9.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            delete(activity);
        } finally {
            // Restored in finally, so a failing delete cannot leave SDK_INT at 28 for the
            // assertions and any later code in the sandbox.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The SecurityException must turn into a request for exactly WRITE_EXTERNAL_STORAGE, and
        // the photo must still exist afterwards.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertTrue(exists(uris.get(0)));
    }
}
