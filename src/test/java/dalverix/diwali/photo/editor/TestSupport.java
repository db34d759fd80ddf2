package dalverix.diwali.photo.editor;

import android.app.Activity;
import android.app.Application;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleInitializer;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreProvider;

/**
 * Does for each Robolectric test (and for the start) what Android's own providers do on a device:
 * androidx.startup's initialisation of ProcessLifecycleOwner, and the MediaStore provider (here
 * the stand-in of stubs/). Also adds pictures and videos to it.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static void start() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            attachProcessLifecycle(app);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
    }

    /**
     * ProcessLifecycleOwner is a static singleton that outlives each test's Application: the first
     * call initialises it as InitializationProvider would, later calls attach it to the new one.
     */
    private static void attachProcessLifecycle(Application app) throws ReflectiveOperationException {
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        LifecycleRegistry registry = (LifecycleRegistry) owner.getLifecycle();
        if (registry.getCurrentState() == Lifecycle.State.INITIALIZED) {
            AppInitializer.getInstance(app).initializeComponent(ProcessLifecycleInitializer.class);
            return;
        }
        if (registry.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            registry.setCurrentState(Lifecycle.State.CREATED);
        }
        set(owner, "mStartedCounter", 0);
        set(owner, "mResumedCounter", 0);
        set(owner, "mPauseSent", true);
        set(owner, "mStopSent", true);
        Method attach = ProcessLifecycleOwner.class.getDeclaredMethod("attach", Context.class);
        attach.setAccessible(true);
        attach.invoke(owner, app);
    }

    public static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Idles the main looper until done holds or millis have passed, as Glide, Dispatchers.IO and
     * the ad loader work on other threads; tells whether done holds.
     */
    public static boolean idleUntil(BooleanSupplier done, long millis) {
        for (long waited = 0; waited < millis && !done.getAsBoolean(); waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return done.getAsBoolean();
    }

    /** Fails unless done holds within 5 s. */
    public static void waitUntil(BooleanSupplier done) {
        assertTrue(idleUntil(done, 5000));
    }

    /** A loaded full-screen ad that fails to show (later, on the main looper); counts its tries. */
    public static final class DeadInterstitial extends InterstitialAd {
        public int shows;
        private FullScreenContentCallback callback;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            shows++;
            new Handler(Looper.getMainLooper()).post(() ->
                    callback.onAdFailedToShowFullScreenContent(new AdError(0, "Ad expired", "test")));
        }
    }

    /** Writes a small solid-colour JPEG through MediaStore; relativePath ends with '/'. */
    public static Uri addImage(String relativePath, String displayName, int colour, long dateModifiedSeconds) {
        Uri uri = insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL),
                relativePath, displayName, "image/jpeg", dateModifiedSeconds);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (OutputStream out = resolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return uri;
    }

    /** Adds a video row and a few bytes behind it (not a playable video). */
    public static Uri addVideo(String relativePath, String displayName, long dateModifiedSeconds) {
        Uri uri = insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL),
                relativePath, displayName, "video/mp4", dateModifiedSeconds);
        try (OutputStream out = resolver().openOutputStream(uri)) {
            out.write(new byte[]{0, 0, 0, 24});
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return uri;
    }

    private static Uri insert(Uri table, String relativePath, String displayName, String mimeType,
                              long dateModifiedSeconds) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, dateModifiedSeconds);
        return resolver().insert(table, values);
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }
}
