/*
 * Home screen with create, album, game, quiz and privacy-policy entries, plus a banner ad and an
 * interstitial loaded in the background. The create and album taps first check storage
 * permissions, make the pictures folder on devices below Q, and show the interstitial if one is
 * loaded; they then open the picture picker for result code 2 or the gallery. The picker's result
 * is looked up through the content resolver and handed to DiwaliPhotoEdit. Back opens an exit
 * dialog with its own banner ad. Game and quiz open web pages in Custom Tabs, tied to the package
 * com.android.chrome when it is present and enabled.
 */
package dalverix.diwali.photo.editor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import in.melnorix.ui.GalleryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DiwaliPhotoMainActivity extends AppCompatActivity {

    /**
     * Replaced each time back is pressed; both button handlers dismiss whichever dialog is stored
     * here.
     */
    AlertDialog exitDialog;
    CardView quizButton;
    CardView gameButton;
    CardView albumButton;
    CardView createButton;
    ImageView policyButton;

    List<HashMap<String, String>> historyItems = new ArrayList<>();
    /**
     * Static, and set only by the create and album handlers on devices below Q, to the app folder
     * under the public Pictures directory.
     */
    public static File photoDirectory;
    public static  ArrayList<Object> pendingItems = new ArrayList<>();
    /**
     * Opened by openGame in a Custom Tab.
     */
    public static String gamezopUrl = "https://www.gamezop.com/?id=YOUR_GAMEZOP_ID";
    /**
     * Opened by openQuiz in a Custom Tab.
     */
    public static String quizUrl = "https://YOUR_QUIZZOP_ID.play.quizzop.com";
    /**
     * Null when no ad is loaded, when loading failed, or once an ad has been shown; the create and
     * album handlers go straight to navigation when it is null.
     */
    private InterstitialAd interstitialAd;
    private String logTag = "MainActivity";

    /**
     * Calls the superclass back handling directly, since the overridden onBackPressed would only
     * open the dialog again; the default behavior finishes this activity.
     */
    private void onExitConfirmed(View v) {
        exitDialog.dismiss();
        super.onBackPressed();
    }

    private void onExitCancelled(View v) {
        exitDialog.dismiss();
    }

    /**
     * NameNotFoundException means the package is not installed; the intent then keeps no package
     * and the system chooses the app that opens the URL.
     */
    private void openGame(View view) {
        final CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();

        try {
            final ApplicationInfo info = getPackageManager().getApplicationInfo("com.android.chrome", 0);

            // An installed but disabled package is skipped as well, leaving the choice to the
            // system.
            if (info.enabled) {
                customTabsIntent.intent.setPackage("com.android.chrome");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        customTabsIntent.launchUrl(this, Uri.parse(DiwaliPhotoMainActivity.gamezopUrl));
    }

    /**
     * Works like openGame, but first gives the tab a dark color scheme.
     */
    private void openQuiz(View view) {
        final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // All three colors of the dark color scheme use colorPrimary.
        builder.setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_DARK, new CustomTabColorSchemeParams.Builder()
                .setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .build());
        final CustomTabsIntent customTabsIntent = builder.build();

        try {
            final ApplicationInfo info = getPackageManager().getApplicationInfo("com.android.chrome", 0);

            if (info.enabled) {
                customTabsIntent.intent.setPackage("com.android.chrome");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        customTabsIntent.launchUrl(this, Uri.parse(DiwaliPhotoMainActivity.quizUrl));
    }


    /**
     * Loads asynchronously with the afull ad unit id; until onAdLoaded runs the field stays as it
     * was, so a tap made during loading takes the no-ad path.
     */
    private void loadInterstitialAd() {
        final AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.afull), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i(logTag, "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i(logTag, loadAdError.getMessage());
                        interstitialAd = null;
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the one both picker launches in the create handler use.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            Uri uri = data.getData();
            // Below API 29 (Q) the path column is _data; from 29 on it is relative_path. The column
            // lookup below repeats the same test.
            Cursor query = getContentResolver().query(uri, new String[]{"_display_name", VERSION.SDK_INT < VERSION_CODES.Q ? "_data" : "relative_path"}, null, null, null);
            // The cursor is read from its first row, and both values come from that row.
            query.moveToFirst();
            // The path string comes from _data below Q and from relative_path on Q and later, so
            // it is an absolute file path on older devices and a folder path relative to storage
            // on newer ones.
            String pic = query.getString(query.getColumnIndex(VERSION.SDK_INT < VERSION_CODES.Q ? "_data" : "relative_path"));
            Intent intent = new Intent(getApplicationContext(), DiwaliPhotoEdit.class);
            intent.putExtra("image_uri", uri.toString());
            intent.putExtra("image_name", query.getString(query.getColumnIndex("_display_name")));
            intent.putExtra("pic", pic);
            // The editor receives the content URI, the display name, the path string and an index
            // of 1.
            intent.putExtra("index", 1);
            // The cursor is closed only after every value has been read from it.
            query.close();
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // The layout is inflated anew on each back press, so every dialog gets fresh buttons and a
        // new banner request.
        final View exitView = LayoutInflater.from(this).inflate(R.layout.layout_exit_dialog, null, false);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Are you sure to exit ?");
        builder.setView(exitView);
        // With cancelable off, the back key and outside taps do not close the dialog; only the two
        // buttons do.
        builder.setCancelable(false);
        exitDialog = builder.create();
        final AdView publisherAdViewl2 = exitView.findViewById(R.id.publisherAdViewl2);
        publisherAdViewl2.loadAd(new AdRequest.Builder().build());
        exitView.findViewById(R.id.exit_dialog_exit_button).setOnClickListener(view -> {
            onExitConfirmed(view);
        });
        exitView.findViewById(R.id.exit_dialog_cancel_button).setOnClickListener(view -> {
            onExitCancelled(view);
        });
        exitDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deepavali_main_activity);

        // Starting the load in onCreate gives the ad time to be ready before the first create or
        // album tap.
        loadInterstitialAd();

        final AdRequest adRequest = new AdRequest.Builder().build();
        final AdView publisherAdViewL = findViewById(R.id.publisherAdViewL);
        publisherAdViewL.loadAd(adRequest);
        createButton = findViewById(R.id.btn_create);
        albumButton = findViewById(R.id.btn_album);
        gameButton = findViewById(R.id.game);
        quizButton = findViewById(R.id.quiz);
        policyButton = findViewById(R.id.policy);

        createButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (VERSION.SDK_INT >= VERSION_CODES.M) {
                    // Indices 0, 1 and 2 hold the read, write and media-images checks. For
                    // example, a device that has granted only READ_MEDIA_IMAGES has index 2
                    // granted, so the test below is false and the tap goes on.
                    int[] permissionResults = new int[]{ContextCompat.checkSelfPermission(DiwaliPhotoMainActivity.this, "android.permission.READ_EXTERNAL_STORAGE"), ContextCompat.checkSelfPermission(DiwaliPhotoMainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE"), ContextCompat.checkSelfPermission(DiwaliPhotoMainActivity.this, "android.permission.READ_MEDIA_IMAGES")};
                    // The request is made only when none of the three is granted, so any one
                    // granted permission lets the action continue.
                    if (permissionResults[1] != PackageManager.PERMISSION_GRANTED && permissionResults[0] != PackageManager.PERMISSION_GRANTED && permissionResults[2] != PackageManager.PERMISSION_GRANTED) {
                        // The tap ends after the request, so the user has to tap again once
                        // permission is granted; the same three permissions are asked for in one
                        // request with code 123.
                        requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"
                                , "android.permission.READ_MEDIA_IMAGES"}, 123);
                        return;
                    }
                }
                // Below Q the app folder under the public Pictures directory is created if it does
                // not exist; on Q and later no folder is made here.
                if (VERSION.SDK_INT < VERSION_CODES.Q) {
                    photoDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/" + getResources().getString(R.string.file_pathnew));
                    if (!photoDirectory.isDirectory()) {
                        photoDirectory.mkdir();
                    }
                }
                // The reference is cleared once the ad shows or fails to, so each ad is tried once.
                // The picker opens after dismissal, or right away if showing fails.
                if (interstitialAd != null) {
                    interstitialAd.show(DiwaliPhotoMainActivity.this);
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        // Passes return_result as true and starts the picker for result with code
                        // 2, which onActivityResult handles, then drops the ad and loads a new
                        // one.
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Intent intent = new Intent(DiwaliPhotoMainActivity.this, DiwaliPictureActivity.class);
                            intent.putExtra("return_result", true);
                            startActivityForResult(intent, 2);
                            interstitialAd = null;
                            loadInterstitialAd();
                        }

                        public void onAdShowedFullScreenContent() {
                            // Clearing the field as soon as the ad appears means later taps take
                            // the no-ad path until the next load completes.
                            interstitialAd = null;
                            Log.d("TAG", "The ad was shown.");
                        }

                        // The field was already cleared in onAdShowedFullScreenContent, so this
                        // only opens the picker and starts the next load.
                        public void onAdDismissedFullScreenContent() {
                            Intent intent = new Intent(DiwaliPhotoMainActivity.this, DiwaliPictureActivity.class);
                            intent.putExtra("return_result", true);
                            startActivityForResult(intent, 2);
                            loadInterstitialAd();
                        }
                    });
                } else {
                    // With no ad ready the picker opens at once, and a new load starts for a later
                    // tap.
                    Intent intent = new Intent(DiwaliPhotoMainActivity.this, DiwaliPictureActivity.class);
                    intent.putExtra("return_result", true);
                    startActivityForResult(intent, 2);
                    loadInterstitialAd();
                }
            }
        });
        // Goes through the same permission and folder steps as the create button, but opens the
        // gallery instead of the picker.
        albumButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (VERSION.SDK_INT >= VERSION_CODES.M) {
                    int[] permissionResults = new int[]{ContextCompat.checkSelfPermission(DiwaliPhotoMainActivity.this, "android.permission.READ_EXTERNAL_STORAGE"), ContextCompat.checkSelfPermission(DiwaliPhotoMainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE"), ContextCompat.checkSelfPermission(DiwaliPhotoMainActivity.this, "android.permission.READ_MEDIA_IMAGES")};
                    if (permissionResults[1] != PackageManager.PERMISSION_GRANTED && permissionResults[0] != PackageManager.PERMISSION_GRANTED && permissionResults[2] != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"
                                , "android.permission.READ_MEDIA_IMAGES"}, 123);
                        return;
                    }
                }
                if (VERSION.SDK_INT < VERSION_CODES.Q) {
                    photoDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/" + getResources().getString(R.string.file_pathnew));
                    if (!photoDirectory.isDirectory()) {
                        photoDirectory.mkdir();
                    }
                }
                if (interstitialAd != null) {
                    interstitialAd.show(DiwaliPhotoMainActivity.this);
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // The gallery is given the path Pictures/ followed by the file_pathnew
                            // string, a null third argument and the album_two_adaptive_banner
                            // string.
                            startActivity(GalleryActivity.createGalleryIntent(getApplicationContext()
                                    , Environment.DIRECTORY_PICTURES + "/" + getString(R.string.file_pathnew)
                                    , null, getString(R.string.album_two_adaptive_banner)));
                            interstitialAd = null;
                            loadInterstitialAd();
                        }

                        public void onAdShowedFullScreenContent() {
                            interstitialAd = null;
                            Log.d("TAG", "The ad was shown.");
                        }

                        public void onAdDismissedFullScreenContent() {
                            startActivity(GalleryActivity.createGalleryIntent(getApplicationContext()
                                    , Environment.DIRECTORY_PICTURES + "/" + getString(R.string.file_pathnew)
                                    , null, getString(R.string.album_two_adaptive_banner)));
                            loadInterstitialAd();
                        }
                    });
                } else {
                    // The no-ad path opens the same gallery at once and starts loading an ad for
                    // the next tap.
                    startActivity(GalleryActivity.createGalleryIntent(getApplicationContext()
                            , Environment.DIRECTORY_PICTURES + "/" + getString(R.string.file_pathnew)
                            , null, getString(R.string.album_two_adaptive_banner)));
                    loadInterstitialAd();
                }
            }
        });

        gameButton.setOnClickListener(view -> {
            openGame(view);
        });
        quizButton.setOnClickListener(view -> {
            openQuiz(view);
        });
        // Opens the privacy policy screen, with no ad shown and no permission check.
        policyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });
    }
}
