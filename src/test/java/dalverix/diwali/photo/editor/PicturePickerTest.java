/*
 * Robolectric tests for the picture picker activity. Each test fills the MediaStore provider
 * through TestSupport, then starts DiwaliPictureActivity with an intent. It waits for the loading
 * view to go GONE before asserting anything. The tap helper creates and binds a view holder
 * straight from a list's adapter and clicks it, so folder and picture taps work without a laid-out
 * RecyclerView. The tests cover the folder list, picture counts after switching folders, the two
 * results of a picture tap depending on the "value" extra, and an empty store.
 */
package dalverix.diwali.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mediastore.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PicturePickerTest {
    /**
     * URI of the only picture in the Zeta folder, set by addPictures, so the mode test can compare
     * it with what the picker passes on.
     */
    private Uri zeta;

    @Before
    public void setUp() {
        // Registers a fresh MediaStore provider and attaches the process lifecycle for this test's
        // application; it must run before any picture is added.
        TestSupport.start();
    }

    /**
     * The test expects "alpha" at position 0 and "Zeta" at 1. That is not plain case-sensitive
     * character order, in which "Z" sorts before "a". It is not newest-first either, since Zeta's
     * picture has the latest date, 300.
     */
    private void addPictures() {
        TestSupport.addImage("Pictures/alpha/", "a1.jpg", Color.RED, 100);
        TestSupport.addImage("Pictures/alpha/", "a2.jpg", Color.GREEN, 200);
        zeta = TestSupport.addImage("Pictures/Zeta/", "z1.jpg", Color.BLUE, 300);
    }

    private static Activity open(Intent intent) {
        // setup() runs create, start and resume, but loading finishes later, so the loading view
        // is polled until it is GONE.
        Activity picker = Robolectric.buildActivity(DiwaliPictureActivity.class, intent).setup().get();
        View loading = picker.findViewById(R.id.loadingView);
        TestSupport.waitUntil(() -> loading.getVisibility() == View.GONE);
        return picker;
    }

    /** Binds the item at position as the list would and taps it. */
    private static String tap(Activity picker, int listId, int position) {
        RecyclerView list = picker.findViewById(listId);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creating and binding a holder by hand gives a clickable item view for any position
        // without layout or scrolling. The returned label is the item's text when the item view is
        // a TextView, and null otherwise.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
        return holder.itemView instanceof TextView ? ((TextView) holder.itemView).getText().toString() : null;
    }

    private static int pictureCount(Activity picker) {
        return ((RecyclerView) picker.findViewById(R.id.picture_recycler)).getAdapter().getItemCount();
    }

    @Test
    public void listsFoldersByNameShowsFirstAndSwitchesOnTap() throws Exception {
        addPictures();
        Activity picker = open(new Intent());
        // There are two folders, and the first one (alpha, with two pictures) is shown at start.
        assertEquals(2, ((RecyclerView) picker.findViewById(R.id.folder_name_rv)).getAdapter().getItemCount());
        assertEquals(2, pictureCount(picker));
        // Labels are the folder name with its picture count in brackets, so Zeta with one picture
        // reads "Zeta (1)".
        assertEquals("Zeta (1)", tap(picker, R.id.folder_name_rv, 1));
        assertEquals(1, pictureCount(picker));
        assertEquals("alpha (2)", tap(picker, R.id.folder_name_rv, 0));
        assertEquals(2, pictureCount(picker));
        // The banner and shimmer containers are expected to be GONE in this environment.
        assertEquals(View.GONE, picker.findViewById(R.id.smart_banner_container).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.shimmer_smart_container).getVisibility());
    }

    @Test
    public void pictureTapOpensEditorInMode0AndReturnsItInMode1() throws Exception {
        addPictures();
        Activity picker = open(new Intent());
        // Position 1 is Zeta, so position 0 of the picture list below is its single picture, zeta.
        tap(picker, R.id.folder_name_rv, 1);
        tap(picker, R.id.picture_recycler, 0);
        // With no "value" extra, the tap starts DiwaliPhotoEdit with the picture's URI as a string
        // under "path" and finishes the picker.
        Intent edit = shadowOf(picker).getNextStartedActivity();
        assertEquals(DiwaliPhotoEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals(zeta.toString(), edit.getStringExtra("path"));
        assertTrue(picker.isFinishing());

        // With "value" set to 1, the picker hands the URI back as result data and starts nothing.
        Activity returning = open(new Intent().putExtra("value", 1));
        tap(returning, R.id.folder_name_rv, 1);
        tap(returning, R.id.picture_recycler, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(returning).getResultCode());
        assertEquals(zeta, shadowOf(returning).getResultIntent().getData());
        assertNull(shadowOf(returning).getNextStartedActivity());
        assertTrue(returning.isFinishing());
    }

    /** The media store, remembering the last cursor it gave. */
    public static final class WatchedMediaStore extends MediaStoreProvider {
        /**
         * Static so the test can reach the cursor after the activity has queried; it holds only
         * the latest cursor.
         */
        static Cursor given;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Assigns and returns in one expression, so the caller gets the same cursor the parent
            // provider made.
            return given = super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    @Test
    public void emptyMediaStoreListsNothingAndClosesItsCursor() throws Exception {
        // Registered under the "media" authority with no pictures added, so the picker's query
        // goes through this class and sets given.
        Robolectric.buildContentProvider(WatchedMediaStore.class).create("media");
        Activity picker = open(new Intent());
        assertEquals(0, ((RecyclerView) picker.findViewById(R.id.folder_name_rv)).getAdapter().getItemCount());
        // With no folders, the picture list gets no adapter at all rather than an empty one.
        assertNull(((RecyclerView) picker.findViewById(R.id.picture_recycler)).getAdapter());
        // The picker must close its query cursor even when it found no rows.
        assertTrue(WatchedMediaStore.given.isClosed());
    }
}
