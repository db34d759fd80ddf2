/*
 * Robolectric tests of EditPhotoPreviewActivity. Each test opens the screen on a red picture in
 * the MediaStore, given by URI in image_uri with imagepath null. The share helper checks what
 * every share button has in common: a chooser around ACTION_SEND, with the photo as the stream and
 * text containing the package name. Tests then only compare the target package. Further tests
 * cover deleting through a confirm dialog, the menu's custom tab, leaving with back with and
 * without an interstitial, and the lifetime of native ads, using fakes for the ads.
 */
package dalverix.diwali.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.NativeAd;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class EditPhotoPreviewActivityTest {
    private Uri photo;
    private ActivityController<EditPhotoPreviewActivity> controller;
    private EditPhotoPreviewActivity activity;

    @Before
    public void setUp() {
        TestSupport.start();
        photo = TestSupport.addImage("Pictures/Diwali/", "framed.jpg", Color.RED, 1700000000L);
        // As the editor's Save opens it from Android 10 on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPhotoPreviewActivity.class)
                .putExtra("imagepath", (String) null).putExtra("image_uri", photo.toString());
        // setup() runs create, start and resume, and the controller is kept so that a test can
        // later pause, stop and destroy the screen.
        controller = Robolectric.buildActivity(EditPhotoPreviewActivity.class, intent).setup();
        activity = controller.get();
    }

    /** Clicks the button and returns the ACTION_SEND intent of the chooser it opens. */
    private Intent share(int button) {
        activity.findViewById(button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(photo, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getPackageName()));
        return send;
    }

    private boolean photoExists() {
        try (Cursor c = activity.getContentResolver().query(photo, null, null, null, null)) {
            // A query on the item URI returns one row while the photo exists; a null cursor or no
            // row means it is gone.
            return c != null && c.getCount() == 1;
        }
    }

    @Test
    public void showsTheSavedPhoto() throws Exception {
        ImageView image = activity.findViewById(R.id.ivImage);
        // The picture appears later, so the test waits for a drawable.
        TestSupport.waitUntil(() -> image.getDrawable() != null);
        // The saved photo is solid red (JPEG may shift it a little).
        int pixel = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 40 && Color.blue(pixel) < 40);
    }

    @Test
    public void shareOpensChooserWithThePhoto() {
        share(R.id.ivShare);
    }

    @Test
    public void whatsappFallsBackToBusinessWhenOnlyThatIsInstalled() {
        // With neither app installed the button targets the first package; with only the .w4b
        // package installed it targets that one; once both are installed, the first package is
        // chosen again.
        assertEquals("com.whatsapp", share(R.id.ivWhats).getPackage());
        install("com.whatsapp.w4b");
        assertEquals("com.whatsapp.w4b", share(R.id.ivWhats).getPackage());
        install("com.whatsapp");
        assertEquals("com.whatsapp", share(R.id.ivWhats).getPackage());
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The shadow package manager then reports the package as installed.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void facebookAndInstagramSendToTheirApps() {
        // Each of these buttons sends to its own fixed package.
        assertEquals("com.facebook.katana", share(R.id.ivfacebook).getPackage());
        assertEquals("com.instagram.android", share(R.id.ivInsta).getPackage());
    }

    @Test
    public void deleteAsksAndCancelKeepsThePhotoWhileDeleteRemovesIt() {
        AlertDialog dialog = askDelete();
        // The negative button closes the dialog and keeps both the photo row and the screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(photoExists());
        assertFalse(activity.isFinishing());

        // The positive button removes the MediaStore row and finishes the screen.
        askDelete().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(photoExists());
        assertTrue(activity.isFinishing());
    }

    private AlertDialog askDelete() {
        // Selecting the delete menu item shows an AlertDialog, which becomes the latest dialog.
        shadowOf(activity).clickMenuItem(R.id.delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    @Test
    public void quizOpensInCustomTab() {
        shadowOf(activity).clickMenuItem(R.id.quiz);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://726.win.qureka.com"), view.getData());
        // CustomTabsIntent.Builder adds EXTRA_SESSION to the intent it builds, so this extra shows
        // that the link was opened as a custom tab rather than as a plain view intent.
        assertTrue(view.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }

    @Test
    public void backLeaves() {
        activity.onBackPressed();
        // With no interstitial set, back finishes the screen at once.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backLeavesWhenTheInterstitialFailsToShow() throws Exception {
        // About every other press tries the ad, so each press is on a new screen until one has.
        TestSupport.DeadInterstitial ad = new TestSupport.DeadInterstitial();
        // Up to 40 fresh screens share one fake ad, and the loop stops as soon as one of them has
        // tried to show it; every screen must finish whether it tried or not.
        for (int i = 0; i < 40 && ad.shows == 0; i++) {
            EditPhotoPreviewActivity screen = Robolectric.buildActivity(EditPhotoPreviewActivity.class,
                    activity.getIntent()).setup().get();
            // The fake goes into the screen's interstitialAd field in place of a real ad.
            TestSupport.set(screen, "interstitialAd", ad);
            screen.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screen.isFinishing());
        }
        // Exactly one screen tried to show the ad before the loop stopped.
        assertEquals(1, ad.shows);
    }

    /** A loaded native ad with only its media, telling whether it was destroyed. */
    private static final class LoadedNativeAd extends NativeAd {
        /**
         * Set by destroy(), so a test can see whether the screen released the ad.
         */
        boolean destroyed;

        /**
         * The text parts and the icon are null, leaving only the media part filled.
         */
        @Override public String getHeadline() { return null; }
        @Override public String getBody() { return null; }
        @Override public String getCallToAction() { return null; }
        @Override public Image getIcon() { return null; }
        @Override public Double getStarRating() { return null; }
        @Override public String getAdvertiser() { return null; }
        @Override public void destroy() { destroyed = true; }

        @Override
        public MediaContent getMediaContent() {
            // The media reports a video controller with no video content, which ignores video
            // callbacks.
            return () -> new VideoController() {
                @Override public boolean hasVideoContent() { return false; }
                @Override public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) { }
            };
        }
    }

    @Test
    public void nativeAdIsDestroyedWhenReplacedAndWithTheScreen() throws Exception {
        // As the ad loader hands each loaded native ad on.
        Method show = EditPhotoPreviewActivity.class.getDeclaredMethod("showNativeAd", LinearLayout.class, NativeAd.class);
        // showNativeAd is private, so it is reached through reflection.
        show.setAccessible(true);
        LinearLayout placeholder = activity.findViewById(R.id.native_container);
        LoadedNativeAd first = new LoadedNativeAd();
        LoadedNativeAd second = new LoadedNativeAd();
        show.invoke(activity, placeholder, first);
        show.invoke(activity, placeholder, second);
        shadowOf(Looper.getMainLooper()).idle();
        // The second ad replaces the first in the placeholder, leaving one child.
        assertEquals(1, placeholder.getChildCount());
        // The replaced ad is destroyed at once; the ad still shown is not.
        assertTrue(first.destroyed);
        assertFalse(second.destroyed);
        controller.pause().stop().destroy();
        // Destroying the screen destroys the ad that is still shown.
        assertTrue(second.destroyed);
    }
}
