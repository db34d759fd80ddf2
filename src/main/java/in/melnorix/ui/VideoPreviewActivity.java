package in.melnorix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowMetrics;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.gms.ads.AdSize;

import compat.RecoverableSecurityCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import common.ShareType;
import core.AdBannerFactory;

import extensions.ToastUtils;

import databinding.ActivityVideoPreviewBinding;

/**
 * VideoPreviewActivity
 * <p>
 * Video Preview screen which contains exoplayer. This screen also
 * has share and delete option
 */
public final class VideoPreviewActivity extends AppCompatActivity
{

    private ActivityVideoPreviewBinding binding;

    private ArrayList<Uri> videoUris;
    private String adManagerAdId, adMobAdId;
    private ActivityResultLauncher<IntentSenderRequest> intentSenderLauncher;
    private boolean videoDeleted;

    /**
     * Built on first use with the application context, so the player does not hold a reference to
     * this activity.
     */
    private final Lazy<ExoPlayer> player = LazyKt.lazy(new Function0<ExoPlayer>()
    {
        @Override
        public ExoPlayer invoke()
        {
            return new ExoPlayer.Builder(VideoPreviewActivity.this.getApplicationContext()).build();
        }
    });

    private ExoPlayer getPlayer()
    {
        return player.getValue();
    }

    /**
     * Dialog that will be displayed before deletion of video
     */
    private final Lazy<AlertDialog> deleteConfirmationDialog = LazyKt.lazy(new Function0<AlertDialog>()
    {
        @Override
        public AlertDialog invoke()
        {
            // Built once on first show, and needs the activity context to own a window.
            return new AlertDialog.Builder(VideoPreviewActivity.this)
                    .setTitle("Delete")
                    .setMessage("Are you sure to delete current video")
                    .setPositiveButton("Yes", (dialog, which) -> {
                        deleteCurrentVideo();
                        dialog.dismiss();
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                    .create();
        }
    });

    private AlertDialog getDeleteConfirmationDialog()
    {
        return deleteConfirmationDialog.getValue();
    }

    /**
     * Helper function that returns the current playing video
     * URI
     */
    private Uri getCurrentVideoUri()
    {
        // Valid only while videoUris and the playlist stay the same length and order.
        return videoUris.get(getPlayer().getCurrentMediaItemIndex());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityVideoPreviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());


        // A missing "data" extra yields an empty list, so the player gets no items.
        videoUris = getIntent().getParcelableArrayListExtra("data");
        if (videoUris == null) {
            videoUris = new ArrayList<>();
        }
        // Playlist position to start from, defaulting to the first video.
        int initialIndex = getIntent().getIntExtra("index", 0);

        // Extract the Ad Ids from the intent
        adManagerAdId = getIntent().getStringExtra("ad_manager_ad_id");
        adMobAdId = getIntent().getStringExtra("ad_mob_ad_id");

        List<MediaItem> items = new ArrayList<>(videoUris.size());
        for (Uri uri : videoUris) {
            items.add(MediaItem.fromUri(uri));
        }


        // Register activity result registry that will handle the deletion result
        // from deletion request
        intentSenderLauncher =
                registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // Handling the Android 10
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                            // On Android 10 the user's consent only grants this app write access,
                            // so the delete is retried here. On newer versions the system has
                            // already deleted the item, and only the local list and playlist are
                            // updated.
                            deleteCurrentVideo();
                        } else {
                            // videoUris and the player's playlist share indices. Removing from
                            // both at the same current index keeps getCurrentVideoUri pointing at
                            // the playing item.
                            videoUris.remove(getPlayer().getCurrentMediaItemIndex());
                            getPlayer().removeMediaItem(getPlayer().getCurrentMediaItemIndex());
                            videoDeleted = true;
                            ToastUtils.showToast(this, "Video deleted");
                            // videoDeleted is set before leaving, so onBackPressed still reports
                            // the deletion when the last video is gone.
                            if (videoUris.isEmpty()) {
                                onBackPressed();
                            }
                        }
                    } else {
                        ToastUtils.showToast(this, "Video could not be delete");
                    }
                });

        binding.playerView.setPlayer(getPlayer());
        getPlayer().setMediaItems(items);
        getPlayer().seekTo(initialIndex, 0L);
        getPlayer().prepare();
        getPlayer().setPlayWhenReady(true);

        binding.playerView.setControllerVisibilityListener(new StyledPlayerView.ControllerVisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                // The action buttons follow the player controller's visibility.
                if (visibility == View.VISIBLE) {
                    binding.shareAllButton.show();
                    binding.shareWhatsAppButton.show();
                    binding.deleteButton.show();
                } else {
                    binding.shareAllButton.hide();
                    binding.shareWhatsAppButton.hide();
                    binding.deleteButton.hide();
                }
            }
        });

        setupAd();

        binding.shareAllButton.setOnClickListener(v->{
            shareVideo(ShareType.SHARE_TO_ALL);
        });

        binding.shareWhatsAppButton.setOnClickListener(v->{
            shareVideo(ShareType.SHARE_TO_WHATSAPP);
        });

        binding.deleteButton.setOnClickListener(v->{
            getDeleteConfirmationDialog().show();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts playback that onPause stopped.
        getPlayer().setPlayWhenReady(true);
    }

    @Override
    protected void onPause() {
        getPlayer().pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Frees the player's decoders, buffers and playback thread with the screen.
        getPlayer().release();
        super.onDestroy();
    }

    private void shareVideo(ShareType target) {
        Uri uri = getCurrentVideoUri();
        Intent shareIntent = new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .setType("video/*");

        switch (target) {
            case SHARE_TO_ALL:
                // No package set, so the chooser lists every app that accepts a video.
                break;
            case SHARE_TO_WHATSAPP:
                // Limits the share to a single app package.
                shareIntent.setPackage("com.whatsapp");
        }

        // Start the chooser intent to allow the user to select an app to share the video with.
        startActivity(Intent.createChooser(shareIntent, "Share with"));
    }

    private void deleteCurrentVideo() {
        try {
            // Try to delete the video using the media content resolver
            getContentResolver().delete(getCurrentVideoUri(), null, null);
            // Same alignment rule as the result callback: drop the list entry and the playlist
            // item at the same index, list first.
            videoUris.remove(getPlayer().getCurrentMediaItemIndex());
            getPlayer().removeMediaItem(getPlayer().getCurrentMediaItemIndex());
            videoDeleted = true;

            // If there are no videos left, go back to the previous screen
            if (videoUris.isEmpty()) {
                onBackPressed();
            }
        } catch (SecurityException e) {
            PendingIntent pendingIntent;
            IntentSender intentSender = null;

            // On Android 11 or higher, you can delete the video using the MediaStore API
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Shows the system consent dialog for this one URI. The outcome arrives in
                // intentSenderLauncher.
                pendingIntent = MediaStore.createDeleteRequest(getContentResolver(), Collections.singletonList(getCurrentVideoUri()));
                intentSender = pendingIntent.getIntentSender();
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                // On devices running Android 10, if the app does not have the necessary permissions to delete the video
                // using the media content resolver, it will throw a RecoverableSecurityException.
                // In this case, you can create a delete action using the RecoverableSecurityException
                // and start the intent sender if there is an associated intent sender
                RecoverableSecurityException recoverableSecurityException = (RecoverableSecurityException) e;
                RemoteAction deleteAction = RecoverableSecurityCompat.getUserAction(recoverableSecurityException);
                if (deleteAction != null) {
                    PendingIntent actionIntent = deleteAction.getActionIntent();
                    if (actionIntent != null) {
                        intentSender = actionIntent.getIntentSender();
                    }
                }
            }

            // If there is an associated intent sender, start the intent sender using the intent sender launcher
            if (intentSender != null) {
                IntentSenderRequest intentSenderRequest =
                        new IntentSenderRequest.Builder(intentSender)
                        .build();
                intentSenderLauncher.launch(intentSenderRequest);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // If the video was deleted, set the result to Activity.RESULT_OK.
        if (videoDeleted) {
            // The result is set only when at least one video was deleted during this visit.
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    /**
     * Setting up the ad, If they are Ad Ids are present.
     */
    private void setupAd()
    {
        // Remove any previous ads
        binding.adContainer.removeAllViews();

        // Load ad if AdManager id is present.
        if(adManagerAdId != null && adManagerAdId.isBlank()==false) {
            // The ad manager id takes priority. Returning here keeps at most one ad view in the
            // container.
            binding.adContainer.addView(AdBannerFactory.INSTANCE.createAdManagerBanner(getApplicationContext(),
                    adManagerAdId, getAdSize()));
            return;
        }

        // Load Admob ads if the admob id is present.
        if(adMobAdId != null && adMobAdId.isBlank()==false) {
            binding.adContainer.addView(AdBannerFactory.INSTANCE.createAdMobBanner(getApplicationContext(),
                    adMobAdId, getAdSize()
            ));
        }
    }

    /**
     * Helper function used to get the AdSize according to
     * Screen dimension.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        int adWidth;

        // From SDK R, [WindowMetrics.getBounds] is used instead of [Display.getMetrics]
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();
            // Uses the full window bounds, so the width in pixels includes any system bar insets.
            adWidth = bounds.width();
        } else {
            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            adWidth = outMetrics.widthPixels;
        }

        float density = getResources().getDisplayMetrics().density;
        // Ad width in dp
        int adWidthDp = (int)(adWidth/density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidthDp);
    }

}
