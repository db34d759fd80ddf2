/*
 * Full-screen pager over the image URIs passed in the launching intent, opening at a given index,
 * with buttons to share the current image, send it to WhatsApp, or delete it after a confirmation
 * dialog. Deletion first tries the content resolver directly. On a SecurityException it falls
 * back, by API level, to a system consent request or a permission request, whose results come back
 * through the two launchers registered in onCreate. urisList is the state shared by the adapter
 * and the delete paths and shrinks with each removal, while photoDeleted decides whether RESULT_OK
 * is returned on back. A banner ad is shown when an ad ID is supplied.
 */
package in.melnorix.ui;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowMetrics;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;

import core.AdBannerFactory;
import common.PreviewImageView;
import common.ShareType;

import compat.RecoverableSecurityCompat;

import databinding.ActivityImagePreviewBinding;

import extensions.ToastUtils;

import java.util.ArrayList;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class ImagePreviewActivity extends AppCompatActivity {

    private ActivityImagePreviewBinding binding;

    /**
     * Taken from the "index" extra, 0 when absent, and applied once in onCreate.
     */
    private int startPosition;

    /**
     * Used only when adManagerId is null or blank.
     */
    private String adMobId;
    /**
     * Set by checkStoragePermission at startup and by the permission launcher's callback.
     */
    private boolean isStoragePermissionGranted;
    /**
     * Becomes true after the first successful removal and is never reset, so onBackPressed reports
     * RESULT_OK from then on.
     */
    private boolean photoDeleted;
    /**
     * Both launchers are registered in onCreate, because the Activity Result API requires
     * registration before the activity is started.
     */
    private ActivityResultLauncher<String> permissionLauncher;
    private ActivityResultLauncher<IntentSenderRequest> intentSenderLauncher;

    /**
     * Backing list for the pager adapter; entries are removed in place, so later positions shift
     * down by one after each deletion.
     */
    private ArrayList<Uri> urisList = new ArrayList<>();

    private String adManagerId;
    /**
     * Built on first use and then reused for every delete tap.
     */
    private final Lazy<AlertDialog> deleteConfirmationDialog = LazyKt.lazy(() -> createDeleteConfirmationDialog(this));

    /**
     * The adaptive banner API takes its width in dp, so the window width in pixels is divided by
     * density, e.g. 1080 px at density 2.75 gives (int) 392.7 = 392 dp.
     */
    private final AdSize getAdaptiveBannerSize() {
        int adWidthPixels;
        // API 30 offers WindowMetrics; older levels read the default display's metrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            android.graphics.Rect bounds = windowMetrics.getBounds();
            adWidthPixels = bounds.width();
        } else {
            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            adWidthPixels = outMetrics.widthPixels;
        }
        float density = getResources().getDisplayMetrics().density;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Needs a non-empty list; the pager's visible page is used directly as the list index.
     */
    private final Uri getCurrentUri() {
        return this.urisList.get(binding.viewPagerImagePreview.getCurrentItem());
    }

    private final AlertDialog getDeleteConfirmationDialog() {
        return this.deleteConfirmationDialog.getValue();
    }

    private final void showAd() {
        // Cleared first so repeated calls leave at most one banner, and none when the pager has no
        // pages.
        binding.bannerContainer.removeAllViews();
        RecyclerView.Adapter adapter = binding.viewPagerImagePreview.getAdapter();
        if ((adapter != null ? adapter.getItemCount() : 0) == 0) {
            return;
        }
        // The Ad Manager ID takes priority when both IDs are set.
        if (this.adManagerId != null && !StringsKt.isBlank(this.adManagerId)) {
            binding.bannerContainer.addView(AdBannerFactory.INSTANCE.createAdManagerBanner(getApplicationContext(), this.adManagerId, getAdaptiveBannerSize()));
            return;
        }
        if (!(this.adMobId == null || StringsKt.isBlank(this.adMobId))) {
            binding.bannerContainer.addView(AdBannerFactory.INSTANCE.createAdMobBanner(getApplicationContext(), this.adMobId, getAdaptiveBannerSize()));
        }
    }

    private static final void onPermissionResult(ImagePreviewActivity activity, Boolean isGranted) {
        activity.isStoragePermissionGranted = isGranted.booleanValue();
    }

    private static final void onIntentSenderResult(ImagePreviewActivity activity, ActivityResult result) {
        // Any other code than RESULT_OK, including the user cancelling, leaves the list
        // untouched.
        if (result.getResultCode() == RESULT_OK) {
            // On API 29 the consent only grants access, so the delete is run again through
            // deleteCurrentImage; on API 30+ the system delete request has already removed the
            // item, so only the list is updated.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                activity.deleteCurrentImage();
                return;
            }
            // The list shrinks before the adapter is notified, so getItemCount already matches the
            // removal.
            activity.urisList.remove(activity.binding.viewPagerImagePreview.getCurrentItem());
            RecyclerView.Adapter adapter = activity.binding.viewPagerImagePreview.getAdapter();
            if (adapter != null) {
                adapter.notifyItemRemoved(activity.binding.viewPagerImagePreview.getCurrentItem());
            }
            activity.photoDeleted = true;
            ToastUtils.showToast(activity, "Photo deleted");
            // Closing through onBackPressed sends RESULT_OK, since photoDeleted was just set.
            if (activity.urisList.isEmpty()) {
                activity.onBackPressed();
                return;
            }
            return;
        }
        ToastUtils.showToast(activity, "Photo could not be delete");
    }

    private static final void onShareToAllClick(ImagePreviewActivity activity, View view) {
        activity.shareImage(ShareType.SHARE_TO_ALL);
    }

    private static final void onShareToWhatsAppClick(ImagePreviewActivity activity, View view) {
        activity.shareImage(ShareType.SHARE_TO_WHATSAPP);
    }

    /**
     * Only shows the dialog; deletion happens in the positive-button handler.
     */
    private static final void onDeleteClick(ImagePreviewActivity activity, View view) {
        activity.getDeleteConfirmationDialog().show();
    }

    /**
     * Both buttons dismiss the dialog; only "Yes" deletes, through performDelete, before
     * dismissing.
     */
    private static final AlertDialog createDeleteConfirmationDialog(final ImagePreviewActivity activity) {
        return new AlertDialog.Builder(activity).setTitle("Delete").setMessage("Are you sure to delete current photo").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                ImagePreviewActivity.onDeleteConfirmed(activity, dialogInterface, i);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                ImagePreviewActivity.onDeleteCancelled(dialogInterface, i);
            }
        }).create();
    }

    private static final void onDeleteConfirmed(ImagePreviewActivity activity, DialogInterface dialogInterface, int i) {
        performDelete(activity);
        dialogInterface.dismiss();
    }

    private static final void onDeleteCancelled(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private final void shareImage(ShareType shareType) {
        Uri currentUri = getCurrentUri();
        Intent shareIntent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, currentUri).setType("image/*");
        switch (shareType) {
            case SHARE_TO_WHATSAPP:
                // Prefer WhatsApp; fall back to WhatsApp Business only when it is the one installed
                if (!isPackageInstalled("com.whatsapp") && isPackageInstalled("com.whatsapp.w4b")) {
                    shareIntent.setPackage("com.whatsapp.w4b");
                } else {
                    // This branch also runs when neither app is installed.
                    shareIntent.setPackage("com.whatsapp");
                }
                break;
            default:
                break;
        }
        // The chooser wraps the intent, so the system picker is shown even when a package is set.
        startActivity(Intent.createChooser(shareIntent, "Share with"));
    }

    /**
     * A lookup that throws NameNotFoundException counts as not installed; any successful lookup
     * counts as installed.
     */
    private final boolean isPackageInstalled(String packageName) {
        try {
            PackageManager packageManager = getPackageManager();
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private final void checkStoragePermission() {
        boolean hasWritePermission;
        // Above API 29 the flag is always true whatever the permission state.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            hasWritePermission = true;
        } else {
            hasWritePermission = false;
        }
        this.isStoragePermissionGranted = hasWritePermission;
    }

    /**
     * Static entry points used by the dialog handler and the pager adapter.
     */
    public static final void performDelete(ImagePreviewActivity activity) {
        activity.deleteCurrentImage();
    }

    public static final ArrayList<Uri> getUrisList(ImagePreviewActivity activity) {
        return activity.urisList;
    }

    /**
     * When the resolver delete succeeds, the list, the adapter and photoDeleted are updated right
     * here, and the activity closes once the last image is gone.
     */
    private final void deleteCurrentImage() {
        IntentSender intentSender;
        try {
            // Throws SecurityException when the app may not delete this item directly, which sends
            // control to the consent paths below.
            getContentResolver().delete(getCurrentUri(), null, null);
            this.urisList.remove(this.binding.viewPagerImagePreview.getCurrentItem());
            RecyclerView.Adapter adapter = this.binding.viewPagerImagePreview.getAdapter();
            if (adapter != null) {
                adapter.notifyItemRemoved(this.binding.viewPagerImagePreview.getCurrentItem());
            }
            this.photoDeleted = true;
            if (this.urisList.isEmpty()) {
                onBackPressed();
            }
        } catch (SecurityException e) {
            // Without direct access, ask the user to confirm the deletion
            // API 30 and later asks the user through a MediaStore delete request. API 29 uses the
            // action carried by the RecoverableSecurityException. Below 29 no sender is built and
            // the write permission is requested instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                PendingIntent pendingDelete = MediaStore.createDeleteRequest(getContentResolver(), CollectionsKt.listOf(getCurrentUri()));
                intentSender = pendingDelete.getIntentSender();
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                // A null action or a null action intent leaves no sender, so nothing is launched.
                RemoteAction userAction = RecoverableSecurityCompat.getUserAction((RecoverableSecurityException) e);
                if (userAction != null) {
                    PendingIntent actionIntent = userAction.getActionIntent();
                    if (actionIntent != null) {
                        intentSender = actionIntent.getIntentSender();
                    } else {
                        intentSender = null;
                    }
                } else {
                    intentSender = null;
                }
            } else {
                intentSender = null;
                // Below 29 the delete needs the write permission, so it is asked for; once granted
                // the user deletes again.
                permissionLauncher.launch("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            if (intentSender != null) {
                // Shows the system consent dialog; its outcome arrives in onIntentSenderResult.
                this.intentSenderLauncher.launch(new IntentSenderRequest.Builder(intentSender).build());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is sent only once a photo was deleted so the caller knows its list changed.
        if (this.photoDeleted) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = ActivityImagePreviewBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());
        // A missing "index" extra opens the first page.
        this.startPosition = getIntent().getIntExtra("index", 0);
        ArrayList<Uri> parcelableArrayListExtra = getIntent().getParcelableArrayListExtra("data");
        // A missing "data" extra yields an empty list, so the pager has no pages and showAd adds
        // no banner.
        if (parcelableArrayListExtra == null) {
            parcelableArrayListExtra = new ArrayList<>();
        }
        this.urisList.addAll(parcelableArrayListExtra);
        this.adManagerId = getIntent().getStringExtra("ad_manager_ad_id");
        this.adMobId = getIntent().getStringExtra("ad_mob_ad_id");
        // Registered before the adapter and click listeners, so both launchers exist before any
        // delete tap can use them.
        this.permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
            @Override
            public final void onActivityResult(Boolean isGranted) {
                ImagePreviewActivity.onPermissionResult(ImagePreviewActivity.this, isGranted);
            }
        });
        this.intentSenderLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                ImagePreviewActivity.onIntentSenderResult(ImagePreviewActivity.this, result);
            }
        });
        checkStoragePermission();
        binding.viewPagerImagePreview.setAdapter(new RecyclerView.Adapter<PreviewHolder>() {
                @Override
                public int getItemCount() {
                    // Reads urisList live, so removals change the count as soon as the adapter is
                    // notified.
                    return getUrisList(ImagePreviewActivity.this).size();
                }

                @Override
                public void onBindViewHolder(PreviewHolder holder, int position) {
                    // The listener sets the drawable on the holder's view itself; Glide's own
                    // target update is skipped.
                    Glide.with(getApplicationContext()).load(getUrisList(ImagePreviewActivity.this).get(position)).listener(new ImageLoadListener(ImagePreviewActivity.this, holder)).into(holder.getView());
                }

                @Override
                public PreviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    PreviewImageView imageView = new PreviewImageView(getApplicationContext());
                    // ViewPager2 requires each page to fill the pager.
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    return ImagePreviewActivity.this.new PreviewHolder(imageView);
                }
            }
        );
        // Set after the adapter so the pager has pages to jump to; false skips the scroll
        // animation.
        binding.viewPagerImagePreview.setCurrentItem(this.startPosition, false);
        binding.shareToAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ImagePreviewActivity.onShareToAllClick(ImagePreviewActivity.this, view);
            }
        });
        binding.shareToWhatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ImagePreviewActivity.onShareToWhatsAppClick(ImagePreviewActivity.this, view);
            }
        });
        binding.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ImagePreviewActivity.onDeleteClick(ImagePreviewActivity.this, view);
            }
        });
        // Called last so the adapter is in place and its item count decides whether a banner is
        // shown.
        showAd();
    }

    /**
     * Holds a page's image view so that ImageLoadListener can set the loaded drawable on it.
     */
    public final class PreviewHolder extends RecyclerView.ViewHolder {
        private final PreviewImageView view;

        public PreviewHolder(PreviewImageView view) {
            super(view);
            this.view = view;
        }

        public final PreviewImageView getView() {
            return this.view;
        }
    }
}
