/*
 * Robolectric tests of the DiwaliPhotoEdit editor screen. Each test starts from a fresh screen
 * opened on a red test picture, passed as a URI in the "path" extra. Helpers reach into the view
 * tree: the photo is the StickerOverlayView that is the first child of main_image, stickers are
 * the StickerView children of rlMain, and taps idle the main looper so that posted work lands
 * before the asserts. The tests drive the panels, sticker and text dialogs, effects, flip, gallery
 * result, both save paths and the back confirmation, then the touch gestures of the overlay and of
 * FramedImageView.
 */
package dalverix.diwali.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.widget.TextView;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.flask.colorpicker.ColorPickerView;
import overlay.StickerOverlayView;

@RunWith(RobolectricTestRunner.class)
public class DiwaliPhotoEditTest {
    private DiwaliPhotoEdit activity;

    @Before
    public void setUp() {
        TestSupport.start();
        Uri photo = TestSupport.addImage("Pictures/Camera/", "a.jpg", Color.RED, 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiwaliPhotoEdit.class)
                .putExtra("path", photo.toString());
        activity = Robolectric.buildActivity(DiwaliPhotoEdit.class, intent).setup().get();
        // setup() can return before the picture appears, so every test starts only once the
        // overlay holds a bitmap.
        TestSupport.waitUntil(() -> shown() != null);
    }

    private StickerOverlayView overlay() {
        return (StickerOverlayView) ((ViewGroup) activity.findViewById(R.id.main_image)).getChildAt(0);
    }

    private Bitmap shown() {
        BitmapDrawable drawable = (BitmapDrawable) overlay().getDrawable();
        // Returns null until a picture is set, which is what the wait in setUp polls for.
        return drawable == null ? null : drawable.getBitmap();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs what the click posted, so the assertions see its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Binds and taps one item of a panel through its own adapter. */
    private void tapItem(int recyclerId, int position) {
        RecyclerView list = activity.findViewById(recyclerId);
        // A holder of view type 0 is made and bound outside the list's layout, so the tap reaches
        // whatever click handling the bind step attaches to the item view.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        holder.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<StickerView> stickers() {
        List<StickerView> found = new ArrayList<>();
        ViewGroup main = activity.findViewById(R.id.rlMain);
        // Only direct children count, and they are kept in child order.
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i) instanceof StickerView) found.add((StickerView) main.getChildAt(i));
        }
        return found;
    }

    private static void touch(View view, int action, float x, float y) {
        // Builds a single pointer with id 0, at coordinates relative to the view;
        // dispatchTouchEvent also runs any touch listener set on the view, which a call to
        // onTouchEvent alone would skip.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void photoLoadsWithSixteenEffectPreviews() {
        // Once loaded, the picture is red at (5, 5) and 40 px wide.
        assertTrue(Color.red(shown().getPixel(5, 5)) > 200 && Color.green(shown().getPixel(5, 5)) < 50);
        assertEquals(40, shown().getWidth());
        assertEquals(16, ((RecyclerView) activity.findViewById(R.id.effectRv)).getAdapter().getItemCount());
    }

    @Test
    public void tappedFrameIsDrawnOverThePhoto() {
        click(R.id.ivFrameSelect);
        assertEquals(View.VISIBLE, visibility(R.id.mRecycleview));
        // Position 2 is the third item, so the frame bitmap must come from frame3; the shadow
        // records which resource a bitmap was decoded from.
        tapItem(R.id.mRecycleview, 2);
        Bitmap frame = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivFrame)).getDrawable()).getBitmap();
        assertEquals(R.drawable.frame3, shadowOf(frame).getCreatedFromResId());
    }

    @Test
    public void stickersAreAddedMovedAndDeselected() {
        click(R.id.ivSticker);
        assertEquals(View.VISIBLE, visibility(R.id.stickerRv));
        tapItem(R.id.stickerRv, 0);
        tapItem(R.id.stickerRv, 4);
        List<StickerView> added = stickers();
        // Positions 0 and 4 each add one sticker.
        assertEquals(2, added.size());
        StickerView first = added.get(0);
        assertTrue(((ImageView) first.getChildAt(0)).getDrawable() != null);
        float x = first.getX();
        touch(first, MotionEvent.ACTION_DOWN, 10, 10);
        // A drag from (10, 10) to (60, 30) moves the sticker by the finger's 50 px in x.
        touch(first, MotionEvent.ACTION_MOVE, 60, 30);
        touch(first, MotionEvent.ACTION_UP, 60, 30);
        assertEquals(x + 50, first.getX(), 0.01);
        // After the drag both stickers are selected, and the next steps clear that.
        assertTrue(first.isSelected() && added.get(1).isSelected());
        // A tap on a sticker deselects all of them, and so does a touch on the photo.
        touch(added.get(1), MotionEvent.ACTION_DOWN, 5, 5);
        // A down and an up at the same point, with no move between them, count as a tap.
        touch(added.get(1), MotionEvent.ACTION_UP, 5, 5);
        assertFalse(first.isSelected() || added.get(1).isSelected());
        touch(first, MotionEvent.ACTION_DOWN, 5, 5);
        // Here the clearing comes from the overlay's ACTION_DOWN, which calls its
        // StickerOverlayListener.
        touch(overlay(), MotionEvent.ACTION_DOWN, 5, 5);
        assertFalse(first.isSelected());
    }

    private Dialog typeText(String text) {
        click(R.id.ivText);
        // Clicking ivText shows a dialog, and the latest dialog is taken to be that one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtText)).setText(text);
        return dialog;
    }

    private static void tapFont(Dialog dialog, int position) {
        GridView fonts = dialog.findViewById(R.id.list);
        // performItemClick needs a view, so the adapter's own view for that position is passed,
        // with the position also used as the id.
        fonts.performItemClick(fonts.getAdapter().getView(position, null, fonts), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void textDialogAddsTextStickerInFontAndColour() {
        Dialog dialog = typeText("Hi");
        dialog.findViewById(R.id.bcolor).performClick();
        // bcolor opens a colour picker as an AlertDialog, which becomes the latest dialog.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 3 of the picker holds the full hues; cell 4 of 12 is green.
        ((ViewGroup) find(picker.getWindow().getDecorView(), ColorPickerView.class).getChildAt(3)).getChildAt(4).performClick();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button applies the picked colour to the typed text.
        assertEquals(Color.GREEN, ((EditText) dialog.findViewById(R.id.edtText)).getCurrentTextColor());
        GridView fonts = dialog.findViewById(R.id.list);
        TextView cell = (TextView) fonts.getAdapter().getView(2, null, fonts);
        // The cell at position 2 previews its own font, loaded from c.ttf.
        assertEquals("c.ttf", shadowOf(cell.getTypeface()).getFontDescription().getFamilyName());
        tapFont(dialog, 2);
        // Tapping a font closes the dialog, adds exactly one sticker drawn as a bitmap, and leaves
        // the chosen colour in textColor.
        assertFalse(dialog.isShowing());
        assertEquals(1, stickers().size());
        assertEquals(Color.GREEN, activity.textColor);
        assertTrue(((ImageView) stickers().get(0).getChildAt(0)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void emptyTextAddsNoSticker() {
        Dialog dialog = typeText("");
        // A font tap still closes the dialog when nothing was typed, but no sticker is made.
        tapFont(dialog, 0);
        assertFalse(dialog.isShowing());
        assertEquals(0, stickers().size());
    }

    @Test
    public void tappedEffectIsShownOnThePhoto() {
        Bitmap loaded = shown();
        click(R.id.ivEffeccts);
        assertEquals(View.VISIBLE, visibility(R.id.effectRv));
        tapItem(R.id.effectRv, 14);
        // Effect 14 gives a new bitmap drawn through a ColorMatrixColorFilter; it appears later,
        // so the test waits for the shown bitmap to change.
        TestSupport.waitUntil(() -> shown() != loaded);
        assertTrue(shadowOf(shown()).getDescription().contains("ColorMatrixColorFilter"));
        tapItem(R.id.effectRv, 15);
        // Effect 15 brings back the loaded bitmap itself, compared by identity.
        TestSupport.waitUntil(() -> shown() == loaded);
    }

    @Test
    public void effectIndexMapping() {
        Bitmap source = shown();
        for (int i = 0; i < 16; i++) {
            // Called directly, applyEffect shows the mapping: 0 and 15 return the same instance,
            // 14 returns a 40 px colour-matrix copy, and 1 to 13 return LightingColorFilter copies
            // 1 px narrower than the 40 px source.
            Bitmap result = activity.applyEffect(source, i);
            String description = shadowOf(result).getDescription();
            if (i == 0 || i == 15) {
                assertSame(source, result);
            } else if (i == 14) {
                assertEquals(40, result.getWidth());
                assertTrue(description.contains("ColorMatrixColorFilter"));
            } else {
                assertEquals(39, result.getWidth());
                assertTrue(description.contains("LightingColorFilter"));
            }
        }
    }

    @Test
    public void flipMirrorsThePhoto() {
        Bitmap loaded = shown();
        click(R.id.ivFlip);
        // The flipped bitmap is made from the loaded one through a matrix.
        assertSame(loaded, shadowOf(shown()).getCreatedFromBitmap());
        float[] point = {1, 0};
        // mapVectors ignores translation, so (1, 0) maps to (-1, 0) only when the matrix mirrors
        // x.
        shadowOf(shown()).getCreatedFromMatrix().mapVectors(point);
        assertEquals(-1, point[0], 0);
    }

    @Test
    public void galleryPictureReplacesThePhoto() {
        click(R.id.ivGallery);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiwaliPictureActivity.class.getName(), request.getComponent().getClassName());
        // The gallery button asks DiwaliPictureActivity for a picture, with 1 in the value extra.
        assertEquals(1, request.getIntExtra("value", 0));
        Uri green = TestSupport.addImage("Pictures/Camera/", "b.jpg", Color.GREEN, 2);
        // The result carries the green picture's URI as its data.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(green));
        TestSupport.waitUntil(() -> Color.green(shown().getPixel(5, 5)) > 200);
    }

    @Test
    public void saveWritesJpegAndOpensPreview() throws Exception {
        click(R.id.ivSticker);
        tapItem(R.id.stickerRv, 0);
        shadowOf(activity).clickMenuItem(R.id.saves);
        // Saving hides the sticker panel and deselects the stickers.
        assertEquals(View.GONE, visibility(R.id.stickerRv));
        assertFalse(stickers().get(0).isSelected());
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditPhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // From Android 10 on, the preview gets the MediaStore URI in image_uri.
        Uri saved = Uri.parse(preview.getStringExtra("image_uri"));
        ContentResolver resolver = activity.getContentResolver();
        try (Cursor row = resolver.query(saved, new String[]{MediaStore.MediaColumns.RELATIVE_PATH}, null, null, null)) {
            assertTrue(row.moveToFirst());
            // The row lies under Pictures, in a folder named by the file_path string.
            assertEquals("Pictures/" + activity.getString(R.string.file_path) + "/", row.getString(0));
        }
        try (InputStream in = resolver.openInputStream(saved)) {
            Bitmap jpeg = BitmapFactory.decodeStream(in);
            // The JPEG is as wide as rlMain, the layout that holds the photo and its stickers.
            assertEquals(activity.findViewById(R.id.rlMain).getWidth(), jpeg.getWidth());
        }
    }

    @Test
    public void saveBelowAndroid10WritesIntoTheAppFolder() {
        // Made by the main screen's Create and Album below Android 10.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.file_path));
        // mkdirs returns true only if it created the folder, so the folder did not exist before.
        assertTrue(folder.mkdirs());
        // As on a device, Pictures lies in external storage, the file provider's root.
        ShadowEnvironment.setExternalStorageDirectory(folder.getParentFile().getParentFile().toPath());
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, so it is changed through reflection and restored in finally
        // even if saving throws, which keeps later tests on the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            shadowOf(activity).clickMenuItem(R.id.saves);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Below Android 10 the preview gets a file path in imagepath instead of a URI.
        File saved = new File(shadowOf(activity).getNextStartedActivity().getStringExtra("imagepath"));
        assertEquals(folder, saved.getParentFile());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void backAsksFirst() {
        activity.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // tv_no closes the dialog and keeps the screen; tv_yes finishes it.
        confirm.findViewById(R.id.tv_no).performClick();
        assertFalse(confirm.isShowing() || activity.isFinishing());
        activity.onBackPressed();
        confirm.findViewById(R.id.tv_yes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void panelTogglesCloseTheOthers() {
        click(R.id.ivFrameSelect);
        click(R.id.ivEffeccts);
        // Opening effects closes frames; ivSticker then replaces effects, and a second click on it
        // closes its own panel.
        assertEquals(View.GONE, visibility(R.id.mRecycleview));
        assertEquals(View.VISIBLE, visibility(R.id.effectRv));
        click(R.id.ivSticker);
        assertEquals(View.GONE, visibility(R.id.effectRv));
        assertEquals(View.VISIBLE, visibility(R.id.stickerRv));
        click(R.id.ivSticker);
        assertEquals(View.GONE, visibility(R.id.stickerRv));
        click(R.id.ivFrameSelect);
        click(R.id.ivText);
        // The text button also closes the frame panel.
        assertEquals(View.GONE, visibility(R.id.mRecycleview));
    }

    private static MotionEvent twoFingers(int action, float x, float y) {
        // Pointer 0 keeps the default coordinates (0, 0) and pointer 1 is put at (x, y), so the
        // span is the distance from the origin to (x, y).
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[1].x = x;
        at[1].y = y;
        // The arguments after the coordinates are meta state and button state, x and y precision
        // of 1, then device, edge flags, source and flags, all 0.
        return MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void photoDragsZoomsAndTurns() {
        StickerOverlayView view = overlay();
        float[] before = new float[9], after = new float[9];
        view.getImageMatrix().getValues(before);
        touch(view, MotionEvent.ACTION_DOWN, 0, 0);
        touch(view, MotionEvent.ACTION_MOVE, 40, 0);
        view.getImageMatrix().getValues(after);
        // At angle 0, a drag of 40 px adds 40 to the x translation.
        assertEquals(before[Matrix.MTRANS_X] + 40, after[Matrix.MTRANS_X], 0.01);
        // 1 << 8 puts pointer index 1 into the action's pointer-index bits, so this event is the
        // second finger going down.
        view.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 100, 0));
        view.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 100, 0));
        // The pinch starts past the detector's minimum span, then doubles it.
        view.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 200, 0));
        view.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 400, 0));
        view.getImageMatrix().getValues(after);
        assertEquals(before[Matrix.MSCALE_X] * 2, after[Matrix.MSCALE_X], 0.05);
        // Moving the second finger from (400, 0) to (0, 400) keeps the 400 px span but turns the
        // pair by 90 degrees.
        view.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 0, 400));
        view.getImageMatrix().getValues(after);
        // At 90 degrees the scale entries are s times cos 90, which is 0, and the skew entries are
        // plus or minus s.
        assertEquals(0, after[Matrix.MSCALE_X], 0.01);
        assertTrue(Math.abs(after[Matrix.MSKEW_X]) > 0.1);
    }

    @Test
    public void framedImageViewKeepsFrameRatioFitsDragsAndTurns() {
        FramedImageView view = activity.findViewById(R.id.ivPhto);
        int exactly = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        view.measure(exactly, exactly);
        // An exact 1080 x 1080 space gives 810 x 1080, a width of 0.75 of the height.
        assertEquals(810, view.getMeasuredWidth());
        assertEquals(1080, view.getMeasuredHeight());
        view.measure(0, 0);
        // With unspecified specs the size is 120 x 160, again 3:4.
        assertEquals(120, view.getMeasuredWidth());
        assertEquals(160, view.getMeasuredHeight());
        view.setImage(Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888));
        // 0.3125 matches a 2000 x 1000 picture fitted into 120 x 160: scale 0.06 gives 120 x 60,
        // centred with (160 - 60) / 2 = 50 px above it, and 50 / 160 = 0.3125.
        assertEquals(0.3125f, view.getOffset().y, 1e-4);
        touch(view, MotionEvent.ACTION_DOWN, 0, 0);
        touch(view, MotionEvent.ACTION_MOVE, 30, 0);
        // A 30 px drag over the 120 px width gives 30 / 120 = 0.25, matching the offset.
        assertEquals(0.25f, view.getOffset().x, 1e-4);
        view.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 130, 0));
        view.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 130, 0));
        view.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 0, -100));
        // The pair turns from pointing right, (0, 0) to (130, 0), to pointing up, (0, 0) to (0,
        // -100), with y growing downward on screen, so the view turns by -90 degrees.
        assertEquals(-90, view.getRotation(), 1e-3);
    }

    private static <T> T find(View root, Class<T> type) {
        // Searches depth-first, returning the root itself if it matches, or null when nothing in
        // the tree does.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
