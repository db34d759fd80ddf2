// Written as the view-binding generator would from res/layout/activity_image_preview.xml (no Gradle here).
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import dalverix.diwali.photo.editor.R;

/**
 * Typed handles for activity_image_preview: a banner container, delete and two share buttons, and
 * the ViewPager2 of image pages, all looked up once by bind.
 */
public final class ActivityImagePreviewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final Button deleteButton;

  @NonNull
  public final Button shareToAllButton;

  @NonNull
  public final Button shareToWhatsAppButton;

  @NonNull
  public final ViewPager2 viewPagerImagePreview;

  private ActivityImagePreviewBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout bannerContainer, @NonNull Button deleteButton,
      @NonNull Button shareToAllButton, @NonNull Button shareToWhatsAppButton,
      @NonNull ViewPager2 viewPagerImagePreview) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.deleteButton = deleteButton;
    this.shareToAllButton = shareToAllButton;
    this.shareToWhatsAppButton = shareToWhatsAppButton;
    this.viewPagerImagePreview = viewPagerImagePreview;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImagePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating without a parent leaves the root's layout_ attributes unapplied until the caller
    // attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImagePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always done here rather than by the inflater, so bind gets the layout root
    // itself; a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_image_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImagePreviewBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks to the throw below with id still naming the view that failed; the
    // constructor runs only when every view was found.
    missingId: {
      id = R.id.banner_container;
      FrameLayout bannerContainer = rootView.findViewById(id);
      if (bannerContainer == null) {
        break missingId;
      }
      id = R.id.delete_button;
      Button deleteButton = rootView.findViewById(id);
      if (deleteButton == null) {
        break missingId;
      }
      id = R.id.share_to_all_button;
      Button shareToAllButton = rootView.findViewById(id);
      if (shareToAllButton == null) {
        break missingId;
      }
      // Lookups stop at the first null, so if both share buttons are missing, only
      // share_to_all_button is named in the exception.
      id = R.id.share_to_whats_app_button;
      Button shareToWhatsAppButton = rootView.findViewById(id);
      if (shareToWhatsAppButton == null) {
        break missingId;
      }
      id = R.id.view_pager_image_preview;
      // The pager is looked up last, so a missing view earlier in the list is reported even if the
      // pager is also missing.
      ViewPager2 viewPagerImagePreview = rootView.findViewById(id);
      if (viewPagerImagePreview == null) {
        break missingId;
      }
      // The cast assumes the root of activity_image_preview is a LinearLayout; otherwise it throws
      // ClassCastException.
      return new ActivityImagePreviewBinding((LinearLayout) rootView, bannerContainer, deleteButton,
          shareToAllButton, shareToWhatsAppButton, viewPagerImagePreview);
    }
    // The exception message carries the readable resource name of the missing id rather than its
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
