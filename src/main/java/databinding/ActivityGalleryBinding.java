// Written as the view-binding generator would from res/layout/activity_gallery.xml (no Gradle here).
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import dalverix.diwali.photo.editor.R;

/**
 * Holds typed references to the views of activity_gallery, all found once by bind. Three of these
 * children are wrapped in their own bindings: the app bar, the empty view and the permission view.
 */
public final class ActivityGalleryBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final GalleryAppBarBinding appBar;

  @NonNull
  public final GalleryEmptyViewBinding emptyView;

  @NonNull
  public final GalleryPermissionViewBinding permissionDescriptionView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  private ActivityGalleryBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout adContainer,
      @NonNull GalleryAppBarBinding appBar, @NonNull GalleryEmptyViewBinding emptyView,
      @NonNull GalleryPermissionViewBinding permissionDescriptionView,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.appBar = appBar;
    this.emptyView = emptyView;
    this.permissionDescriptionView = permissionDescriptionView;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and the root is added by hand, so bind receives
    // the layout's own root and not the parent; when attachToParent is true, parent must not be
    // null.
    View root = inflater.inflate(R.layout.activity_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGalleryBinding bind(@NonNull View rootView) {
    // id always holds the id currently being checked, so after a break it names the view that was
    // missing.
    int id;
    // Each lookup breaks out of this block at the first missing view, skipping the constructor and
    // reaching the throw below; because the lookups run in the order shown, only the first missing
    // id is reported.
    missingId: {
      id = R.id.ad_container;
      FrameLayout adContainer = rootView.findViewById(id);
      if (adContainer == null) {
        break missingId;
      }
      id = R.id.app_bar;
      View appBar = rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }
      // A nested binding is built as soon as its view is found, so if the toolbar inside app_bar
      // is missing, GalleryAppBarBinding.bind throws before any later ids here are checked.
      GalleryAppBarBinding binding_appBar = GalleryAppBarBinding.bind(appBar);
      id = R.id.empty_view;
      View emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }
      GalleryEmptyViewBinding binding_emptyView = GalleryEmptyViewBinding.bind(emptyView);
      id = R.id.permission_description_view;
      View permissionDescriptionView = rootView.findViewById(id);
      if (permissionDescriptionView == null) {
        break missingId;
      }
      GalleryPermissionViewBinding binding_permissionDescriptionView =
          GalleryPermissionViewBinding.bind(permissionDescriptionView);
      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }
      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }
      // The cast assumes the root of activity_gallery is a LinearLayout; any other root throws
      // ClassCastException.
      return new ActivityGalleryBinding((LinearLayout) rootView, adContainer, binding_appBar,
          binding_emptyView, binding_permissionDescriptionView, progressBar, recyclerView);
    }
    // getResourceName gives the package:type/entry form of the id, such as an id entry named
    // ad_container, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
