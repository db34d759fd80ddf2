/*
 * Runs a photo editing screen that loads the image named by the "path" extra through Glide and
 * shows it in a StickerOverlayView. Around that image the user can mirror it, preview and apply
 * colour effects, pick a frame, and add image or text stickers as child views of the main layout.
 * Two bitmaps drive the effects: originalBitmap feeds the small preview strip, while editedBitmap,
 * replaced by each flip, is what a tapped effect runs on in full size on one background thread.
 * Each toolbar button shows its own recycler panel (frames, effects or stickers) and hides the
 * other two. Saving snapshots the main layout into a JPEG in the shared Pictures folder and opens
 * a preview activity, and back asks for confirmation before leaving.
 */
package dalverix.diwali.photo.editor;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import adapters.FrameAdapter;
import adapters.StickerAdapter;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import overlay.StickerOverlayListener;
import overlay.StickerOverlayView;

/**
 * Passed as the listener to FrameAdapter, StickerAdapter and StickerOverlayView, so their
 * callbacks (setFrameResource, addSticker, onSelectionCleared) run on this activity.
 */
public class DiwaliPhotoEdit extends AppCompatActivity implements StickerOverlayListener, FrameAdapter.FrameListener, StickerAdapter.StickerListener {
    Dialog pickerDialog;
    /**
     * Resolves to the same view as mainLayout (both use R.id.rlMain); this reference is what gets
     * captured when saving.
     */
    ViewGroup rootLayout;
    ImageView colorButton;
    EditText textInput;
    /**
     * Parent of every added sticker view; clearStickerSelection scans only its direct children.
     */
    RelativeLayout mainLayout;
    ImageView flipButton, galleryButton;
    String imagePath;
    ShimmerFrameLayout shimmerLayout;
    LinearLayout bannerContainer;
    RecyclerView mainRecycler,effectRecycler,stickerRecycler;
    ImageView frameSelectButton, frameImage, stickerButton, textButton, effectsButton;
    FramedImageView photoView;
    private RelativeLayout imageContainer;
    private StickerOverlayView overlayView;
    int selectedIndex = 0;
    boolean effectsActive = false;
    /**
     * Colour of the next text sticker and the picker's starting colour; only the picker's OK
     * button changes it.
     */
    int textColor = Color.WHITE;
    /**
     * Id given to the next added sticker view; starts at 1000 and grows by one per sticker, so
     * each added sticker gets a distinct id.
     */
    int nextViewId = 1000;
    /**
     * Bitmap as delivered by the most recent load; source of the 250x250 effect previews and never
     * replaced by flips or effects.
     */
    private Bitmap originalBitmap;
    /**
     * Full-size image that effect taps read from; starts as the same instance as originalBitmap
     * and is replaced by each flip, but never by an applied effect.
     */
    private Bitmap editedBitmap;
    /** Runs the tapped effects one at a time, in the order tapped; shut down with the activity. */
    private final ExecutorService effectExecutor = Executors.newSingleThreadExecutor();
    /**
     * Font assets; the text dialog's grid position is used directly as an index into this array,
     * so its order decides which font a tap picks.
     */
    String[] fontFiles = {"a.ttf", "b.ttf", "c.ttf", "d.TTF", "e.TTF", "g.TTF", "h.TTF", "i.TTF", "j.TTF", "k.TTF", "l.TTF", "m.TTF", "n.OTF", "o.TTF"};
    Dialog confirmDialog;

    /**
     * Frame drawables handed to FrameAdapter as a boxed Integer array.
     */
    public Integer[] frameResIds = {
            R.drawable.frame1,
            R.drawable.frame2,
            R.drawable.frame3,
            R.drawable.frame4,
            R.drawable.frame5,
            R.drawable.frame6,
            R.drawable.frame7,
            R.drawable.frame8,
            R.drawable.frame9,
            R.drawable.frame10,
            R.drawable.frame11,
            R.drawable.frame12,
            R.drawable.frame13,
            R.drawable.frame14,
            R.drawable.frame15,
            R.drawable.frame16,

    };

    /**
     * The 29 sticker drawables handed to StickerAdapter.
     */
    int[] emojiResIds = {
            R.drawable.emoj1,
            R.drawable.emoj2,
            R.drawable.emoj3,
            R.drawable.emoj4,
            R.drawable.emoj5,
            R.drawable.emoj6,
            R.drawable.emoj7,
            R.drawable.emoj8,
            R.drawable.emoj9,
            R.drawable.emoj10,
            R.drawable.emoj11,
            R.drawable.emoj12,
            R.drawable.emoj13,
            R.drawable.emoj14,
            R.drawable.emoj15,
            R.drawable.emoj16,
            R.drawable.emoj17,
            R.drawable.emoj18,
            R.drawable.emoj19,
            R.drawable.emoj20,
            R.drawable.emoj21,
            R.drawable.emoj22,
            R.drawable.emoj23,
            R.drawable.emoj24,
            R.drawable.emoj25,
            R.drawable.emoj26,
            R.drawable.emoj27,
            R.drawable.emoj28,
            R.drawable.emoj29,


    };

    /**
     * Renders the text once into a bitmap with the chosen font and current textColor, then adds it
     * to mainLayout as a new StickerView, the same way addSticker adds image stickers.
     */
    private void addTextSticker(String text, int fontIndex) {
        try {
            Typeface customFont = Typeface.createFromAsset(getAssets(), fontFiles[fontIndex]);

            Paint paint = new Paint();
            paint.setTextSize(100);
            paint.setTypeface(customFont);
            paint.setColor(textColor);
            paint.setTextAlign(Paint.Align.LEFT);
            // The top of the text sits at y=0 once the baseline is moved down by the font's
            // ascent; e.g. an ascent of -93.4 gives a baseline of 93.
            float baseline = (int) (-paint.ascent() + 0.5f);
            int width = (int) (paint.measureText(text) + 0.5f);
            // Height is baseline plus descent plus 50 pixels of room below; e.g. baseline 93 and
            // descent 24 give 167 pixels. Empty text measures 0 wide, createBitmap rejects a zero
            // width, and the empty catch below drops the sticker without notice, as it does for a
            // missing font file.
            Bitmap image = Bitmap.createBitmap(width, (int) (baseline + paint.descent() + 50), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(image);
            canvas.drawText(text, 0, baseline, paint);

            BitmapDrawable drawable = new BitmapDrawable(getResources(), image);
            StickerView textStickerView = new StickerView(this);

            // The drawable goes through StickerView's static imageView field, not through the
            // textStickerView reference.
            StickerView.imageView.setImageDrawable(drawable);
            mainLayout.addView(textStickerView);

            textStickerView.setId(nextViewId++);

            // A tap on any sticker deselects every sticker in mainLayout.
            textStickerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearStickerSelection();
                }
            });


        } catch (Exception e) {}

    }

    /**
     * Returns a grayscale copy and leaves the input untouched: the source is copied into a mutable
     * ARGB_8888 bitmap, which is redrawn onto itself through a colour matrix with saturation 0.
     */
    private Bitmap toGrayscale(Bitmap bmpOriginal) {
        final ColorMatrix grayMatrix = new ColorMatrix();
        grayMatrix.setSaturation(0);

        final ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(grayMatrix);

        Bitmap grayBitmap = bmpOriginal.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColorFilter(colorFilter);

        Canvas canvas = new Canvas(grayBitmap);
        canvas.drawBitmap(grayBitmap, 0, 0, paint);

        return grayBitmap;
    }

    /**
     * Builds the back-confirmation dialog once; onBackPressed only shows it, so this must run in
     * onCreate before any back press.
     */
    private void setupConfirmDialog() {
        confirmDialog = new Dialog(this);
        confirmDialog.setContentView(R.layout.confirm_dialogue);
        confirmDialog.setCancelable(true);

        TextView yesButton = confirmDialog.findViewById(R.id.tv_yes);
        TextView noButton = confirmDialog.findViewById(R.id.tv_no);

        // Load AdMob banner in confirm dialog
        AdView publisherAdView = confirmDialog.findViewById(R.id.publisherAdView);
        // The banner inside the dialog starts loading now, so it may be ready by the time the
        // dialog is first shown.
        AdRequest adRequest = new AdRequest.Builder().build();
        publisherAdView.loadAd(adRequest);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the superclass back handling directly, skipping this class's override,
                // which would only reopen the dialog.
                DiwaliPhotoEdit.super.onBackPressed();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * Computes the adaptive banner size from the screen width in density-independent pixels.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // E.g. 1080 pixels at density 2.75 gives 392 dp.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Loads the image asynchronously with both Glide caches skipped, so every call decodes the
     * image fresh; the path may be a file path or a content URI string.
     */
    private void loadImage(String imagePath) {
        Glide.with(this).asBitmap()
                .load(imagePath)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        // A new load resets both bitmaps to the same instance, which discards
                        // earlier flips, and rebuilds the preview strip from the new image.
                        originalBitmap = bitmap;
                        editedBitmap = bitmap;
                        overlayView.setImageBitmap(bitmap);
                        setupEffectList(originalBitmap);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

    /**
     * Draws the view's current state into a new bitmap of its laid-out size. RGB_565 stores no
     * alpha and uses two bytes per pixel, so the result is opaque.
     */
    public static Bitmap captureView(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * The previews are built from a 250x250 unfiltered copy, so all 16 thumbnails stay cheap to
     * compute; the aspect ratio is not kept.
     */
    private void setupEffectList(Bitmap bitmap) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        effectRecycler.setLayoutManager(layoutManager);
        bitmap = Bitmap.createScaledBitmap(bitmap, 250, 250, false);
        EffectAdapter effectAdapter = new EffectAdapter(bitmap);
        effectRecycler.setAdapter(effectAdapter);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 under Pictures/<file_path>, named from the
     * current time as yyyyMMdd_HHmmss followed by _Image.jpg, then opens EditPhotoPreviewActivity
     * with the result.
     */
    private void saveImage(Bitmap bitmap) {
        OutputStream output = null;
        Uri imageUri = null;
        String displayName = null;
        String fullPath = null;
        String relative_location = Environment.DIRECTORY_PICTURES;
        relative_location = relative_location + "/"+getResources().getString(R.string.file_path);
        try {
            // On Q and later the file is created through MediaStore with a relative path, so no
            // direct file access is needed; fullPath stays null on this branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                displayName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + "_Image.jpg";
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relative_location);
                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                // requireNonNull turns a failed insert into an immediate NullPointerException
                // instead of a null stream.
                output = resolver.openOutputStream(Objects.requireNonNull(imageUri));
            } else {
                // Before Q the file is written directly into the public Pictures directory; a
                // failure to open it is an IOException and ends in the toast below.
                String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/" + getResources().getString(R.string.file_path);
                displayName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + "_Image" + ".jpg";
                fullPath = imagesDir + "/" + displayName;
                File file = new File(fullPath);
                output = new FileOutputStream(file);

                imageUri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
                        FileProvider.getUriForFile(getApplicationContext(), "dalverix.diwali.photo.editor.provider", file) : Uri.fromFile(file);

                // This first scan runs before any bytes are written; the scan after close below is
                // the one that sees the finished file.
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{fullPath}, null, null);
            }

            // Quality 100 is the highest JPEG quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);

            Objects.requireNonNull(output);
            output.close();

            Toast.makeText(getApplicationContext(), "Photo saved successfully", Toast.LENGTH_LONG).show();


            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{fullPath}, null, null);
            }

            Intent intent = new Intent(this,  EditPhotoPreviewActivity.class);
            // On Q and later this extra is null, so the preview activity has to rely on image_uri.
            intent.putExtra("imagepath", fullPath);
            intent.putExtra("image_uri", imageUri.toString());
            startActivity(intent);

        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "Something problem, please try again", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

    }

    /**
     * Hides all three panels and deselects every sticker, returning the screen to its plain
     * editing state.
     */
    private void hideAllPanels() {
        clearStickerSelection();
        mainRecycler.setVisibility(View.GONE);
        effectRecycler.setVisibility(View.GONE);
        stickerRecycler.setVisibility(View.GONE);
        effectsActive = false;
    }

    /**
     * Shows one thumbnail per effect index, precomputed in the constructor, and applies the tapped
     * effect to the full-size image.
     */
    private class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder> {
        Bitmap sourceBitmap;
        ArrayList<Bitmap> effectBitmaps;
        public class EffectViewHolder extends RecyclerView.ViewHolder {
            ImageView effectImage;
            public EffectViewHolder(@NonNull View itemView) {
                super(itemView);
                effectImage = itemView.findViewById(R.id.effectitem);
            }
        }
        int selectedBackground;

        public EffectAdapter(Bitmap sourceBitmap) {
            this.sourceBitmap = sourceBitmap;
            // Resolves the theme's selectableItemBackground to a drawable used behind every
            // preview. 1 is the fallback if the theme does not define it.
            TypedArray typedArray = obtainStyledAttributes(R.styleable.EffectItem);
            selectedBackground = typedArray.getResourceId(R.styleable.EffectItem_android_selectableItemBackground, 1);
            typedArray.recycle();
            buildEffects(sourceBitmap);
        }

        /**
         * Builds previews for indices 0 to 15, 16 in all; applyEffect leaves indices 0 and 15
         * unchanged, so those two thumbnails show the plain image.
         */
        public void buildEffects(Bitmap sourceBitmap) {
            effectBitmaps = new ArrayList<>();
            for (int i = 0; i <= 15; i++) {
                Bitmap resultBitmap = applyEffect(sourceBitmap, i);
                effectBitmaps.add(resultBitmap);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull EffectViewHolder holder, int position) {
            // The list position doubles as the effect index passed to applyEffect.
            holder.effectImage.setImageBitmap(effectBitmaps.get(position));
            holder.effectImage.setBackgroundResource(selectedBackground);
            holder.effectImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The full-size effect runs off the main thread, and the result is posted back
                    // to the main looper because views may only be touched there. Every tap uses
                    // the activity's one effect thread.
                    effectExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Reads editedBitmap at the moment the task runs. The result only
                            // replaces what the overlay shows and is never stored back, so effects
                            // do not stack and a later flip starts from the image without the
                            // effect.
                            Bitmap resultBitmap = applyEffect(editedBitmap, position);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    overlayView.setImageBitmap(resultBitmap);
                                }
                            });
                        }
                    });
                }
            });
        }

        @NonNull
        @Override
        public EffectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.effect_item, parent, false);
            return new EffectViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Always 16 once the constructor has run.
            return effectBitmaps.size();
        }
    }

    /**
     * Returns a tinted copy of the bitmap, one pixel narrower and one pixel shorter than the input
     * (a 100x80 input gives 99x79). LightingColorFilter scales each channel by the matching
     * channel of effectColor divided by 255 and then adds the channel of the add colour, which
     * here is 1 and so adds 1 to blue only.
     */
    public Bitmap applyLighting(Bitmap bitmap, int effectColor) {
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1);
        Paint paint = new Paint();
        // E.g. with Color.RED as multiplier, a pixel (200, 100, 40) becomes (200, 0, 1): red is
        // kept, green and blue are zeroed, and blue then gets the added 1.
        paint.setColorFilter(new LightingColorFilter(effectColor, 1));
        Canvas canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(outputBitmap, 0, 0, paint);
        canvas.save();
        canvas.restore();
        return outputBitmap;
    }

    /**
     * Shows the effects strip when hidden and hides it otherwise; the button handlers hide the
     * other two panels after calling this.
     */
    public void toggleEffectList() {
        if (effectRecycler.getVisibility() == View.GONE) {
            effectRecycler.setVisibility(View.VISIBLE);
        } else {
            effectRecycler.setVisibility(View.GONE);
        }
    }

    public void toggleStickerList() {
        if (stickerRecycler.getVisibility() == View.GONE) {
            stickerRecycler.setVisibility(View.VISIBLE);
        } else {
            stickerRecycler.setVisibility(View.GONE);
        }
    }
    public void toggleFrameList() {
        if (mainRecycler.getVisibility() == View.GONE) {
            mainRecycler.setVisibility(View.VISIBLE);
        } else {
            mainRecycler.setVisibility(View.GONE);
        }

    }

    /**
     * Opens a colour wheel starting at the current textColor. Only the OK button applies a colour,
     * setting textColor and the text field's colour; the live change and selection listeners do
     * nothing.
     */
    public void showColorPicker() {

        ColorPickerDialogBuilder.with(this)
                .setTitle(R.string.color_dialog_title)
                .initialColor(textColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorChangedListener(new OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int p) {

                    }
                })
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {

                    }
                })
                .setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        textColor = selectedColor;
                        // textInput is assigned when the text dialog opens, and this picker is
                        // opened only from that dialog's colour button.
                        textInput.setTextColor(selectedColor);
                        if (allColors != null) {
                            StringBuilder sb = null;
                            for (Integer color : allColors) {
                                if (color == null) continue;
                                if (sb == null) sb = new StringBuilder("Color List:");
                                sb.append("\r\n#");
                                sb.append(Integer.toHexString(color).toUpperCase());
                            }
                        }

                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .showColorEdit(true)
                .setColorEditTextColor(ContextCompat.getColor(this, android.R.color.holo_blue_bright))
                .build()
                .show();
    }

    /**
     * Deselects every StickerView among mainLayout's direct children, so at most the one a later
     * touch selects stays selected.
     */
    public void clearStickerSelection() {
        for (int i = 0; i < mainLayout.getChildCount(); i++) {
            if (mainLayout.getChildAt(i) instanceof StickerView) {
                StickerView stickerView = (StickerView) mainLayout.getChildAt(i);
                stickerView.deselect();
            }
        }
    }

    /**
     * Registered in a field initialiser, so registration happens while the activity is being
     * constructed, before it is started, as the Activity Result API requires.
     */
    ActivityResultLauncher<Intent> imagePickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Intent data = result.getData();
                    // A result without data, as when the picker is closed, is ignored; the result
                    // code is not checked. A returned URI is reloaded, which replaces both bitmaps
                    // and the previews.
                    if (data != null) {
                        Uri selectedImageUri = data.getData();
                        loadImage(selectedImageUri.toString());

                    }
                }
            });

    /**
     * Maps an effect index to a transform: 1 to 13 tint through applyLighting with a fixed
     * multiplier colour, and 14 returns a grayscale copy.
     */
    public Bitmap applyEffect(Bitmap bitmap, int effectIndex) {
        Bitmap effectBitmap = bitmap;
        int effectColor;
        switch (effectIndex) {
            case 0:
                // Returns the same instance it was given, not a copy.
                return effectBitmap;
            case 1:
                effectColor = Color.LTGRAY;
                effectBitmap = applyLighting(effectBitmap, effectColor);
                return effectBitmap;
            case 2:
                effectColor = Color.RED;
                effectBitmap = applyLighting(effectBitmap, effectColor);
                return effectBitmap;
            case 3:
                effectColor = Color.GREEN;
                effectBitmap = applyLighting(effectBitmap, effectColor);
                return effectBitmap;
            case 4:
                effectColor = Color.BLUE;
                effectBitmap = applyLighting(effectBitmap, effectColor);
                return effectBitmap;
            case 5:
                effectColor = Color.GRAY;
                effectBitmap = applyLighting(effectBitmap, effectColor);
                return effectBitmap;
            case 6:
                effectColor = Color.MAGENTA;
                effectBitmap = applyLighting(effectBitmap, effectColor);
                return effectBitmap;
            case 7:
                effectColor = Color.YELLOW;
                effectBitmap = applyLighting(effectBitmap, effectColor);
                return effectBitmap;
            case 8:
                // E.g. multiplier (50, 200, 50) turns a pixel (200, 100, 40) into roughly (39, 78,
                // 8): each channel is scaled by 50/255 or 200/255, and blue then gets the added 1.
                effectColor = Color.rgb(50, 200, 50);
                effectBitmap = applyLighting(effectBitmap, effectColor);
                return effectBitmap;
            case 9:
                effectColor = Color.CYAN;
                effectBitmap = applyLighting(effectBitmap, effectColor);
                return effectBitmap;
            case 10:
                effectColor = 0xff444444;
                effectBitmap = applyLighting(effectBitmap, effectColor);
                return effectBitmap;
            case 11:
                effectColor = Color.rgb(200, 100, 100);
                effectBitmap = applyLighting(effectBitmap, effectColor);
                return effectBitmap;
            case 12:
                effectColor = Color.rgb(200, 100, 200);
                effectBitmap = applyLighting(effectBitmap, effectColor);
                return effectBitmap;
            case 13:
                effectColor = Color.rgb(150, 150, 50);
                effectBitmap = applyLighting(effectBitmap, effectColor);
                return effectBitmap;
            case 14:
                effectBitmap = toGrayscale(effectBitmap);
                return effectBitmap;

        }
        // Any other index leaves the bitmap unchanged
        return effectBitmap;
    }

    /**
     * Adds a sticker for the tapped drawable as a new child of mainLayout, with a fresh id and a
     * tap handler that deselects every sticker.
     */
    @Override
    public void addSticker(int resId) {

        StickerView stickerView = new StickerView(this);
        StickerView.imageView.setImageResource(resId);
        mainLayout.addView(stickerView);

        stickerView.setId(nextViewId++);

        stickerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearStickerSelection();
            }
        });
    }
    /**
     * Back never leaves directly; it opens the confirmation dialog, whose Yes button does the real
     * back handling.
     */
    @Override
    public void onBackPressed(){
        confirmDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frames_activity);


        Intent intent = getIntent();
        imagePath = intent.getStringExtra("path");

        // loadImage's callback uses overlayView and effectRecycler, which are assigned further
        // down, so those assignments have to stay in this method and the load must not finish
        // before onCreate returns.
        loadImage(imagePath);
        setupConfirmDialog();

        shimmerLayout = findViewById(R.id.shimmer_smart_container);
        bannerContainer = findViewById(R.id.smart_banner_container);
        // The shimmer placeholder runs until the banner either loads or fails; the listener below
        // stops it in both cases.
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();

        AdSize adSize = getAdSize();
        AdView adView = new AdView(this);
        adView.setAdSize(adSize);
        adView.setAdUnitId(getString(R.string.frame_edit_adaptive_banner));
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerContainer.addView(adView);
        adView.loadAd(adRequest);

        // On failure the banner container is removed from the layout; on success the shimmer is
        // hidden and the container shown.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                bannerContainer.setVisibility(View.GONE);
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
            }


            @Override
            public void onAdLoaded() {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                bannerContainer.setVisibility(View.VISIBLE);
            }
        });


        mainRecycler = findViewById(R.id.mRecycleview);
        effectRecycler = findViewById(R.id.effectRv);
        stickerRecycler = findViewById(R.id.stickerRv);
        frameSelectButton = findViewById(R.id.ivFrameSelect);
        frameImage = findViewById(R.id.ivFrame);
        photoView = findViewById(R.id.ivPhto);
        imageContainer = findViewById(R.id.main_image);
        mainLayout = findViewById(R.id.rlMain);
        effectsButton = findViewById(R.id.ivEffeccts);
        stickerButton = findViewById(R.id.ivSticker);
        textButton = findViewById(R.id.ivText);
        rootLayout = findViewById(R.id.rlMain);
        galleryButton = findViewById(R.id.ivGallery);
        flipButton = findViewById(R.id.ivFlip);

        pickerDialog = new Dialog(this);
        // The overlay is created in code rather than inflated, and it fills imageContainer; this
        // activity is passed as its listener.
        overlayView = new StickerOverlayView(this, this);
        overlayView.scaleEnabled = true;
        overlayView.rotateEnabled = true;
        // The rule is added after setLayoutParams, which still takes effect because the same
        // params object is held by the view.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        overlayView.setLayoutParams(params);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageContainer.addView(overlayView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(DiwaliPhotoEdit.this, LinearLayoutManager.HORIZONTAL, false);
        mainRecycler.setLayoutManager(layoutManager);
        FrameAdapter frameAdapter = new FrameAdapter(this, frameResIds, this);
        mainRecycler.setAdapter(frameAdapter);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(DiwaliPhotoEdit.this, LinearLayoutManager.HORIZONTAL, false);
        stickerRecycler.setLayoutManager(layoutManager2);
        StickerAdapter stickerAdapter = new StickerAdapter(this, emojiResIds, this);
        stickerRecycler.setAdapter(stickerAdapter);

        // Each panel button toggles its own panel and hides the other two, so the buttons never
        // leave two panels open.
        frameSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFrameList();
                effectRecycler.setVisibility(View.GONE);
                stickerRecycler.setVisibility(View.GONE);

            }
        });

        // A tap on the photo closes every panel and deselects all stickers.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainRecycler.setVisibility(View.GONE);
                effectRecycler.setVisibility(View.GONE);
                stickerRecycler.setVisibility(View.GONE);
                clearStickerSelection();
                if (effectsActive) {
                    hideAllPanels();
                }
            }
        });

        effectsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEffectList();
                mainRecycler.setVisibility(View.GONE);
                stickerRecycler.setVisibility(View.GONE);
            }
        });
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleStickerList();
                mainRecycler.setVisibility(View.GONE);
                effectRecycler.setVisibility(View.GONE);
            }
        });

        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides only the first panel found visible; since the buttons keep at most one
                // panel open, this closes all of them.
                if (mainRecycler.getVisibility() == View.VISIBLE) {
                    mainRecycler.setVisibility(View.GONE);
                } else if (effectRecycler.getVisibility() == View.VISIBLE) {
                    effectRecycler.setVisibility(View.GONE);
                } else if (stickerRecycler.getVisibility() == View.VISIBLE) {
                    stickerRecycler.setVisibility(View.GONE);
                }

                try {
                    // A fresh dialog is built on every tap, and textInput and colorButton are
                    // reassigned to the new dialog's views each time.
                    final Dialog textDialog = new Dialog(DiwaliPhotoEdit.this, android.R.style.Theme_Translucent_NoTitleBar);
                    textDialog.setCancelable(true);
                    textDialog.setContentView(R.layout.text_tab_text_dialog);

                    textInput = textDialog.findViewById(R.id.edtText);
                    colorButton = textDialog.findViewById(R.id.bcolor);
                    colorButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showColorPicker();
                        }
                    });

                    FontAdapter fontAdapter = new FontAdapter(DiwaliPhotoEdit.this, fontFiles);
                    GridView gridView = textDialog.findViewById(R.id.list);
                    gridView.setAdapter(fontAdapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // The tapped grid position becomes the font index; the dialog closes
                            // right after the sticker is added.
                            addTextSticker(textInput.getText().toString(), i);
                            textDialog.cancel();
                        }
                    });
                    textDialog.show();
                } catch (Exception e) {
                    return;
                }

            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The picked image comes back through imagePickerLauncher, which reloads it.
                    Intent intent = new Intent(DiwaliPhotoEdit.this, DiwaliPictureActivity.class);
                    intent.putExtra("value", 1);
                    imagePickerLauncher.launch(intent);
                } catch (Exception e) {
                }

            }
        });

        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matrix matrix = new Matrix();
                // preScale(-1, 1) mirrors along the x axis, and createBitmap shifts the result
                // back into view, so the flipped bitmap keeps its width and height.
                matrix.preScale(-1, 1);
                // Replacing editedBitmap means a second flip restores the original orientation and
                // later effect taps use the flipped image.
                editedBitmap = Bitmap.createBitmap(editedBitmap, 0, 0, editedBitmap.getWidth(), editedBitmap.getHeight(), matrix, true);
                overlayView.setImageBitmap(editedBitmap);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets an effect task already queued finish but rejects new ones.
        effectExecutor.shutdown();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.saves) {
            // Panels are hidden and stickers deselected before rootLayout is drawn, so the saved
            // image reflects that cleared state.
            mainRecycler.setVisibility(View.GONE);
            effectRecycler.setVisibility(View.GONE);
            stickerRecycler.setVisibility(View.GONE);
            clearStickerSelection();
            if (effectsActive)
                hideAllPanels();
            // rootLayout has to be laid out, with non-zero width and height, for captureView to
            // create its bitmap.
            Bitmap saveImagebitmap = captureView(rootLayout);
            saveImage(saveImagebitmap);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Forwards the overlay's selection-cleared event by deselecting every sticker view as well.
     */
    @Override
    public void onSelectionCleared() {
        clearStickerSelection();
    }

    @Override
    public void setFrameResource(int resId) {
        // Decodes the frame drawable at full resource size on every tap and shows it in the frame
        // view.
        Bitmap frameBitmap = BitmapFactory.decodeResource(getResources(), resId);
        frameImage.setImageBitmap(frameBitmap);
    }
}
