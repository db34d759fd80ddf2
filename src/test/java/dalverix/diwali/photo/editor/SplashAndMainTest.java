/*
 * Robolectric tests for the splash screen, the main screen and the app-open ad manager. Tests
 * drive activities through ActivityController and move the main looper's clock with idle. They
 * read the next started intent through nextStarted, which returns the component class name, or the
 * action for an implicit intent. The cases cover the splash delay and its pause/resume path, a URL
 * extra, app-open ad attempts on each foregrounding, the permission check on the create button,
 * the other main-screen buttons, the exit dialog, and full-screen ads that fail to show.
 */
package dalverix.diwali.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

import dalverix.diwali.photo.editor.TestAdData.AppController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashAndMainTest {
    /**
     * All three are denied in the create test, then only READ_MEDIA_IMAGES is granted, which shows
     * that one permission is enough for the picker to open.
     */
    private static final String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_MEDIA_IMAGES"};

    @Before
    public void setUp() {
        TestSupport.start();
    }

    private static void idle(Duration duration) {
        // idleFor advances the looper clock by the duration and runs every task that falls due, so
        // the splash timer fires without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Explicit intents are identified by class name. Implicit ones, such as a permission
        // request, carry only an action, so the action is returned. Null means nothing was
        // started.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    @Test
    public void splashOpensMainAfterDelayOrAtOnceAfterPause() {
        // The splash animation runs (and moves the clock) while the activity is set up.
        long created = SystemClock.uptimeMillis();
        Activity splash = Robolectric.buildActivity(DeepawaliSplashActivity.class).setup().get();
        // The clock is measured from before setup because setup itself advances it. Nothing has
        // started by 4400 ms after creation, but main has started 200 ms later, so the delay lies
        // between 4400 and 4600 ms.
        idle(Duration.ofMillis(created + 4400 - SystemClock.uptimeMillis()));
        assertNull(nextStarted(splash));
        idle(Duration.ofMillis(200));
        assertEquals(DiwaliPhotoMainActivity.class.getName(), nextStarted(splash));
        assertTrue(splash.isFinishing());

        // Pausing before the timer ends holds the start back; resume then opens main at once,
        // without any idling.
        ActivityController<DeepawaliSplashActivity> paused =
                Robolectric.buildActivity(DeepawaliSplashActivity.class).setup().pause();
        assertNull(nextStarted(paused.get()));
        paused.resume();
        assertEquals(DiwaliPhotoMainActivity.class.getName(), nextStarted(paused.get()));
        assertTrue(paused.get().isFinishing());
    }

    @Test
    public void splashWithUrlOpensItAndCloses() {
        // The "url" extra makes the splash open the link with ACTION_VIEW and finish during setup,
        // with no delay.
        Intent intent = new Intent().putExtra("url", "https://example.com/offer");
        Activity splash = Robolectric.buildActivity(DeepawaliSplashActivity.class, intent).setup().get();
        Intent view = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/offer"), view.getData());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void eachForegroundingTriesToShowAppOpenAdAndLoadsOne() throws Exception {
        // This test's application made its own manager (earlier tests' managers stay observers
        // of the process lifecycle, a singleton, so the logs alone could come from them).
        Field callbacks = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        callbacks.setAccessible(true);
        // mActivityLifecycleCallbacks is the private list in which Application keeps its
        // registered callbacks; an AppOpenManager must be among them.
        assertTrue(((List<?>) callbacks.get(RuntimeEnvironment.getApplication())).stream()
                .anyMatch(callback -> callback instanceof AppOpenManager));
        // Clearing first means the check below sees only messages from starting main.
        ShadowLog.clear();
        ActivityController<DiwaliPhotoMainActivity> main =
                Robolectric.buildActivity(DiwaliPhotoMainActivity.class).setup();
        // With no ad loaded, foregrounding logs "Can not show ad." under the AppOpenManager tag.
        assertTrue(appOpenLogs().contains("Can not show ad."));
        main.pause().stop();
        // ProcessLifecycleOwner sends its pause and stop events after a short delay. Idling a
        // second lets them go out, so the restart counts as a new foregrounding.
        idle(Duration.ofSeconds(1));
        ShadowLog.clear();
        main.restart().start().resume();
        List<String> logs = appOpenLogs();
        // On return, the show attempt is the first message logged and "onStart" is the last.
        assertEquals("Can not show ad.", logs.get(0));
        assertEquals("onStart", logs.get(logs.size() - 1));
    }

    private static List<String> appOpenLogs() {
        List<String> messages = new ArrayList<>();
        // ShadowLog keeps every Log call; only messages under the "AppOpenManager" tag are
        // collected, in order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppOpenManager")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void createOpensPickerOnlyWithPermission() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        Activity main = Robolectric.buildActivity(DiwaliPhotoMainActivity.class).setup().get();
        main.findViewById(R.id.btn_create).performClick();
        // Without the permissions, the button sends the platform's permission request with request
        // code 123 instead of opening the picker.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(main));
        assertEquals(123, shadowOf(main).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        main.findViewById(R.id.btn_create).performClick();
        // After the grant, the same button opens the picker directly.
        assertEquals(DiwaliPictureActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void albumGameQuizAndPolicyOpenTheirPages() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Activity main = Robolectric.buildActivity(DiwaliPhotoMainActivity.class).setup().get();
        main.findViewById(R.id.btn_album).performClick();
        // The album button starts GalleryActivity by its class name, in another package.
        assertEquals("in.melnorix.ui.GalleryActivity", nextStarted(main));

        main.findViewById(R.id.game).performClick();
        Intent game = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, game.getAction());
        // Game and quiz open the static URLs of DiwaliPhotoMainActivity with ACTION_VIEW.
        assertEquals(Uri.parse(DiwaliPhotoMainActivity.gamezopUrl), game.getData());
        main.findViewById(R.id.quiz).performClick();
        assertEquals(Uri.parse(DiwaliPhotoMainActivity.quizUrl), shadowOf(main).getNextStartedActivity().getData());

        main.findViewById(R.id.policy).performClick();
        Intent policy = shadowOf(main).getNextStartedActivity();
        // The policy intent is run through Robolectric so that its text view can be read; the
        // check only needs the word "ads" in it.
        Activity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, policy).setup().get();
        String text = ((TextView) page.findViewById(R.id.privacy_policy_text)).getText().toString();
        assertTrue(text.contains("ads"));
    }

    @Test
    public void backShowsExitDialogWhoseCancelDismissesAndExitCloses() {
        Activity main = Robolectric.buildActivity(DiwaliPhotoMainActivity.class).setup().get();
        // Back does not finish main; it shows a dialog whose cancel button only hides that dialog.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.exit_dialog_cancel_button).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        // A second back press opens a new dialog, fetched again as the latest one.
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // Exit finishes main and also hides the dialog.
        exit.findViewById(R.id.exit_dialog_exit_button).performClick();
        assertTrue(main.isFinishing());
        assertFalse(exit.isShowing());
    }

    @Test
    public void interstitialThatFailsToShowIsTriedOnceAndTheButtonsStillOpenTheirScreens() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Activity main = Robolectric.buildActivity(DiwaliPhotoMainActivity.class).setup().get();
        // buttons and screens are paired by index: create opens the picker, album opens the
        // gallery.
        int[] buttons = {R.id.btn_create, R.id.btn_album};
        String[] screens = {DiwaliPictureActivity.class.getName(), "in.melnorix.ui.GalleryActivity"};
        for (int i = 0; i < buttons.length; i++) {
            // Each button gets a new DeadInterstitial, put into main's "interstitialAd" field by
            // reflection, so each count starts at zero.
            TestSupport.DeadInterstitial ad = new TestSupport.DeadInterstitial();
            TestSupport.set(main, "interstitialAd", ad);
            // There are two taps per button, and both must open the screen. shows must end at 1,
            // so an ad that failed to show is not tried again.
            for (int tap = 0; tap < 2; tap++) {
                main.findViewById(buttons[i]).performClick();
                // The failure callback is posted to the main looper, so idling runs it before the
                // check.
                idle(Duration.ofSeconds(1));
                assertEquals(screens[i], nextStarted(main));
            }
            assertEquals(1, ad.shows);
        }
    }

    @Test
    public void appOpenAdThatFailsToShowIsDropped() throws Exception {
        // The application's manager is read from the private "appOpenManager" field of
        // AppController.
        Field field = AppController.class.getDeclaredField("appOpenManager");
        field.setAccessible(true);
        AppOpenManager manager = (AppOpenManager) field.get(RuntimeEnvironment.getApplication());
        TestSupport.DeadInterstitial dead = new TestSupport.DeadInterstitial();
        // The anonymous AppOpenAd passes its callback and show to a DeadInterstitial, so it counts
        // tries and fails one looper pass later.
        TestSupport.set(manager, "appOpenAd", new AppOpenAd() {
            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                dead.setFullScreenContentCallback(callback);
            }

            @Override
            public void show(Activity activity) {
                dead.show(activity);
            }
        });
        Robolectric.buildActivity(DiwaliPhotoMainActivity.class).setup();
        // Runs the posted failure callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dead.shows);
        // After the failed show, the manager drops the ad and no longer reports one as available.
        assertFalse(manager.isAdAvailable());
    }
}
