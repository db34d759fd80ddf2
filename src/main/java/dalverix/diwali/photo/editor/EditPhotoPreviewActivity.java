/*
 * Shows a saved photo passed in through intent extras and lets the user share it, delete it, or
 * open a web page in a Custom Tab, with ads shown around these actions. onCreate reads the image
 * URI and file path, starts an interstitial load whose result is stored in interstitialAd, and
 * starts a native ad load on a background thread. Each loaded native ad goes to showNativeAd,
 * which inflates an ad layout, has populateNativeAdView fill it field by field through posted
 * tasks, and keeps the ad in nativeAd until it is replaced or onDestroy releases it. Back
 * navigation shows a ready interstitial on about half of presses and finishes only once that ad
 * closes. Deleting removes the image by URI or by file path, depending on the OS level, and then
 * navigates back.
 */
package dalverix.diwali.photo.editor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.Random;

public class EditPhotoPreviewActivity extends AppCompatActivity {

    ImageView imageView, shareButton;
    /**
     * File path read from the "imagepath" extra; only the file-based delete used below Android N
     * reads it, while display, sharing, deletion on newer versions and the media scan all go
     * through imageUri.
     */
    String imagePath;
    private Uri imageUri;
    ImageView whatsappButton, facebookButton, instagramButton;
    /**
     * Set by the load callback in onCreate and set back to null when the ad fails to load or has
     * been shown, so a non-null value means a loaded ad that has not been shown yet.
     */
    private InterstitialAd interstitialAd;
    /**
     * The native ad currently on screen; showNativeAd destroys the previous one before storing a
     * new one, and onDestroy destroys the last one.
     */
    private NativeAd nativeAd;

    @Override
    public void onBackPressed() {
        // nextInt(2) returns 0 or 1, so when an interstitial is ready it is shown on about one
        // back press in two; otherwise back navigation happens at once.
        Random rand = new Random();
        int check = rand.nextInt(2);


        if (interstitialAd != null && check == 0) {
            interstitialAd.show(EditPhotoPreviewActivity.this);
            // Back navigation completes when the ad is dismissed or fails to show, not when the ad
            // is shown.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // The qualified super call reaches the base back handling rather than this
                    // override, so dismissing the ad does not roll the random check again or try
                    // to show another ad.
                    EditPhotoPreviewActivity.super.onBackPressed();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.d("TAG", "The ad failed to show.");
                    EditPhotoPreviewActivity.super.onBackPressed();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Clearing the reference makes later back presses go straight back instead of
                    // trying to show this same ad again.
                    interstitialAd = null;
                    Log.d("TAG", "The ad was shown.");
                }
            });

        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_activity);

        Intent intent = getIntent();
        // The launching intent must carry both extras; if getExtras() returns null or "image_uri"
        // is missing, these calls throw before the screen is built.
        imagePath = intent.getExtras().getString("imagepath");
        imageUri = Uri.parse(intent.getExtras().getString("image_uri"));


        AdRequest adRequest = new AdRequest.Builder().build();
        // The load is asynchronous; until onAdLoaded runs, interstitialAd stays null and
        // onBackPressed simply goes back.
        InterstitialAd.load(this, getString(R.string.afull), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {

                        interstitialAd = ad;
                        Log.i("ContentValues", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("ContentValues", loadAdError.getMessage());
                        interstitialAd = null;
                    }
                });


        LinearLayout nativeAdLayout;
        nativeAdLayout = findViewById(R.id.native_container);
        // The native ad request is started off the main thread; showNativeAd posts the actual
        // insertion of the ad view to the placeholder, so that layout change runs on the UI
        // thread.
        Thread thread = new Thread(() -> EditPhotoPreviewActivity.this.loadNativeAd(nativeAdLayout));
        thread.start();


        imageView = findViewById(R.id.ivImage);
        shareButton = findViewById(R.id.ivShare);
        whatsappButton = findViewById(R.id.ivWhats);
        facebookButton = findViewById(R.id.ivfacebook);
        instagramButton = findViewById(R.id.ivInsta);

        // Glide loads the image from its URI asynchronously; passing the application context ties
        // the request to the application rather than to this activity.
        Glide.with(getApplicationContext()).load(imageUri).into(imageView);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                // The shared text includes a store link built from this app's own package name, so
                // it follows whatever package the app is installed under.
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hey!\nTry This app '' at\nhttps://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() +
                        "\nThis Photo Frame shared with you..\n");
                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);
                // The grant lets the app picked in the chooser read imageUri; setFlags replaces
                // any flags the intent already had.
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share Image Using"));
            }
        });


        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks the first package and then the alternative one; when neither is installed
                // it still falls back to the first package name.
                if (isPackageInstalled("com.whatsapp")) {
                    shareWithApp("com.whatsapp", "Whatsapp");
                } else if (isPackageInstalled("com.whatsapp.w4b")) {
                    shareWithApp("com.whatsapp.w4b", "Whatsapp");
                } else {
                    shareWithApp("com.whatsapp", "Whatsapp");
                }
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the button above, this passes its package name without checking whether
                // the package is installed.
                shareWithApp("com.facebook.katana", "Facebook");
            }
        });

        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWithApp("com.instagram.android", "Instagram");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // nativeAd stays null when no native ad ever loaded, so the check avoids calling destroy
        // on nothing.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The image is deleted only after the user confirms with the positive button; Cancel just
        // dismisses the dialog and leaves the file alone.
        if (id == R.id.delete) {
            new AlertDialog.Builder(this)
                    .setTitle("Delete")
                    .setMessage("Do you want to Delete this Image")
                    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            deleteImage();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        } else if (id == R.id.quiz) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            // The toolbar and navigation colors are registered only for the dark color scheme,
            // because they are passed with COLOR_SCHEME_DARK.
            builder.setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_DARK, new CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(ContextCompat.getColor(EditPhotoPreviewActivity.this, R.color.colorPrimary))
                    .setSecondaryToolbarColor(ContextCompat.getColor(EditPhotoPreviewActivity.this, R.color.colorPrimary))
                    .setNavigationBarColor(ContextCompat.getColor(EditPhotoPreviewActivity.this, R.color.colorPrimary))
                    .build());
            CustomTabsIntent customTabsIntent = builder.build();

            // verify whether chrome is installed in the user's mobile or not
            try {
                PackageManager pm = getPackageManager();
                // If the named browser package exists and is enabled, the tab is pinned to it; if
                // it is absent, NameNotFoundException is ignored and launchUrl leaves the choice
                // of browser to the system.
                ApplicationInfo info = pm.getApplicationInfo("com.android.chrome", 0);
                if (info.enabled) {
                    customTabsIntent.intent.setPackage("com.android.chrome");
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            // open the quiz page in a Custom Tab
            customTabsIntent.launchUrl(EditPhotoPreviewActivity.this, Uri.parse("https://726.win.qureka.com"));
        }

        // Every selected item, whether handled above or not, is still passed to the superclass,
        // and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    private void deleteImage() {
        // From Android R the overload taking a Bundle of extras is used, from N the
        // selection-based overload, and below N the file at imagePath is removed directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getContentResolver().delete(imageUri, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getContentResolver().delete(imageUri, null, null);
        } else {
            // Below N, deletion falls back through up to three attempts: the path as given, then
            // its canonical form (symlinks resolved), then deleteFile by name, which only looks in
            // the app's private files directory.
            File fdelete = new File(imagePath);
            fdelete.delete();
            if (fdelete.exists()) {
                try {
                    fdelete.getCanonicalFile().delete();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fdelete.exists()) {
                        getApplicationContext().deleteFile(fdelete.getName());
                    }
                }
            }

        }
        // Back navigation starts before the broadcast is sent; this method keeps running
        // afterwards, so the media scan request below is still sent even if an interstitial is
        // being shown.
        onBackPressed();
        // Ask the media scanner to refresh the deleted image
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(imageUri);
        sendBroadcast(mediaScanIntent);

    }

    /**
     * Returns true only when the package manager resolves the name; the GET_ACTIVITIES flag just
     * widens the returned info, which is discarded.
     */
    private boolean isPackageInstalled(String packagename) {
        try {
            getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void showNativeAd(LinearLayout nativeAdPlaceholder, NativeAd nativeAd) {
        // The ad it replaces is released, and the one shown is kept for onDestroy to release.
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
        this.nativeAd = nativeAd;
        // The layout is inflated without a parent so that addNativeAdToLayout can attach it to the
        // placeholder later.
        NativeAdView adView = (NativeAdView) ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.native_medium, null);
        // This method sets the text, images and the native ad, etc into the ad
        // view.
        populateNativeAdView(nativeAd, adView);
        // The insertion is posted to the placeholder's message queue, so it runs on the UI thread
        // whichever thread called this method.
        nativeAdPlaceholder.post(() -> addNativeAdToLayout(nativeAdPlaceholder, adView));

    }

    /**
     * Builds a loader for the native unit named in R.string.aadvance_native; each loaded ad is
     * routed to showNativeAd, videos start with sound on, and ad events go to PreviewAdListener.
     */
    private void loadNativeAd(LinearLayout nativeAdPlaceholder) {

        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.aadvance_native));
        builder.forNativeAd(nativeAd -> EditPhotoPreviewActivity.this.showNativeAd(nativeAdPlaceholder, nativeAd));

// Set video options
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        builder.withAdListener(new PreviewAdListener(this)).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Clearing the placeholder first ensures it holds exactly one ad view, even when a new ad
     * replaces an earlier one.
     */
    private static void addNativeAdToLayout(LinearLayout adPlaceholder, NativeAdView adView) {
        adPlaceholder.removeAllViews();
        adPlaceholder.addView(adView);
    }

    /**
     * Registers each asset view with the NativeAdView, then for each asset either hides its view
     * when the ad lacks it or posts a task that fills and shows it; binding the ad itself is also
     * posted.
     */
    public static void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // The layout must contain every asset view and the ad must have media content;
        // requireNonNull throws NullPointerException when one is missing.
        Objects.requireNonNull(adView.getMediaView()).setMediaContent(Objects.requireNonNull(nativeAd.getMediaContent()));

        if (nativeAd.getHeadline() == null) {
            Objects.requireNonNull(adView.getHeadlineView()).setVisibility(View.GONE);
        } else {
            adView.getHeadlineView().post(() -> populateHeadline(adView, nativeAd));

        }

        if (nativeAd.getBody() == null) {
            Objects.requireNonNull(adView.getBodyView()).setVisibility(View.GONE);
        } else {
            adView.getBodyView().post(() -> populateBody(adView, nativeAd));
        }

        if (nativeAd.getCallToAction() == null) {
            Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.GONE);
        } else {

            adView.getCallToActionView().post(() -> populateCallToAction(adView, nativeAd));
        }

        if (nativeAd.getIcon() == null) {
            Objects.requireNonNull(adView.getIconView()).setVisibility(View.GONE);
        } else {
            adView.getIconView().post(() -> populateIcon(adView, nativeAd));

        }

        if (nativeAd.getStarRating() == null) {
            Objects.requireNonNull(adView.getStarRatingView()).setVisibility(View.GONE);
        } else {
            adView.getStarRatingView().post(() -> populateStarRating(adView, nativeAd));

        }

        if (nativeAd.getAdvertiser() == null) {
            Objects.requireNonNull(adView.getAdvertiserView()).setVisibility(View.GONE);
        } else {

            adView.getAdvertiserView().post(() -> populateAdvertiser(adView, nativeAd));

        }

        adView.post(() -> setNativeAdOnView(adView, nativeAd));

        VideoController vc = Objects.requireNonNull(nativeAd.getMediaContent()).getVideoController();

        // A lifecycle callback is attached only when the media actually holds a video.
        if (vc.hasVideoContent()) {
            // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
            // VideoController will call methods on this object when events occur in the video
            // lifecycle.
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }

            });
        }

    }

    /**
     * Runs as a posted task on the headline view, so the text and visibility are set on the UI
     * thread; the other populate methods work the same way for their own views.
     */
    private static void populateHeadline(NativeAdView adView, NativeAd nativeAd) {
        Objects.requireNonNull(adView.getHeadlineView()).setVisibility(View.VISIBLE);
        ((TextView) Objects.requireNonNull(adView.getHeadlineView())).setText(nativeAd.getHeadline());
    }

    private static void populateBody(NativeAdView adView, NativeAd nativeAd) {
        Objects.requireNonNull(adView.getBodyView()).setVisibility(View.VISIBLE);
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
    }

    private static void populateCallToAction(NativeAdView adView, NativeAd nativeAd) {
        Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
    }

    /**
     * The icon was checked for null before this task was posted, so getIcon() is read again here
     * only to take its drawable.
     */
    private static void populateIcon(NativeAdView adView, NativeAd nativeAd) {
        adView.getIconView().setVisibility(View.VISIBLE);
        ((ImageView) Objects.requireNonNull(adView.getIconView())).setImageDrawable(nativeAd.getIcon().getDrawable());
    }

    /**
     * getStarRating() returns a Double, converted to float for the RatingBar; the rating is set
     * before the view is made visible.
     */
    private static void populateStarRating(NativeAdView adView, NativeAd nativeAd) {
        ((RatingBar) Objects.requireNonNull(adView.getStarRatingView())).setRating(nativeAd.getStarRating().floatValue());
        adView.getStarRatingView().setVisibility(View.VISIBLE);
    }

    private static void populateAdvertiser(NativeAdView adView, NativeAd nativeAd) {
        ((TextView) Objects.requireNonNull(adView.getAdvertiserView())).setText(nativeAd.getAdvertiser());
        adView.getAdvertiserView().setVisibility(View.VISIBLE);
    }

    /**
     * Binding the ad to the view connects the registered asset views to the ad, which the ads
     * library relies on for click and impression handling.
     */
    private static void setNativeAdOnView(NativeAdView adView, NativeAd nativeAd) {
        adView.setNativeAd(nativeAd);

    }

    private void shareWithApp(String packageName, String appName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);
            shareIntent.setType("image/*");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hey!\nTry This app '' at\nhttps://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() +
                    "\nThis Photo Frame shared with you..\n");
            shareIntent.setPackage(packageName);
            startActivity(Intent.createChooser(shareIntent, "Share with"));
        } else {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);
            shareIntent.setType("image/*");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hey!\nTry This app '' at\nhttps://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() +
                    "\nThis Photo Frame shared with you..\n");
            shareIntent.setPackage(packageName);
            startActivity(Intent.createChooser(shareIntent, "Share with"));
        }
    }
}
