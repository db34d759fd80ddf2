// Written as the view-binding generator would from res/layout/gallery_app_bar.xml (no Gradle here).
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import dalverix.diwali.photo.editor.R;

/**
 * Typed handle for gallery_app_bar: its AppBarLayout root and the Toolbar inside it.
 * ActivityGalleryBinding also builds one of these from its app_bar view.
 */
public final class GalleryAppBarBinding {
  @NonNull
  private final AppBarLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  private GalleryAppBarBinding(@NonNull AppBarLayout rootView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryAppBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent leaves the root's layout_ attributes unapplied until it is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleryAppBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view; the root is added here instead, so bind receives the
    // AppBarLayout itself, and a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.gallery_app_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleryAppBarBinding bind(@NonNull View rootView) {
    // With only one required child, there is no labelled block; a missing toolbar throws at once,
    // naming its resource.
    Toolbar toolbar = rootView.findViewById(R.id.toolbar);
    if (toolbar == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.toolbar)));
    }
    // The root must be an AppBarLayout, so the app_bar view that ActivityGalleryBinding passes in
    // must be one too, or this cast throws.
    return new GalleryAppBarBinding((AppBarLayout) rootView, toolbar);
  }
}
