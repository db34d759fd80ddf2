// Written as the view-binding generator would from res/layout/gallery_permission_view.xml (no Gradle here).
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dalverix.diwali.photo.editor.R;

/**
 * Binding for gallery_permission_view: a LinearLayout root holding the settings button, found once
 * by bind.
 */
public final class GalleryPermissionViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button settingsButton;

  private GalleryPermissionViewBinding(@NonNull LinearLayout rootView, @NonNull Button settingsButton) {
    this.rootView = rootView;
    this.settingsButton = settingsButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryPermissionViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent leaves the root's layout_ attributes unapplied until the caller
    // attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleryPermissionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is attached here rather than by the inflater, so bind gets the LinearLayout root; a
    // true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.gallery_permission_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleryPermissionViewBinding bind(@NonNull View rootView) {
    // If the layout has no settings_button, the lookup returns null, and the exception below names
    // that id.
    Button settingsButton = rootView.findViewById(R.id.settings_button);
    if (settingsButton == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.settings_button)));
    }
    // The root must be a LinearLayout, so the permission_description_view that
    // ActivityGalleryBinding passes in must be one as well, or this cast throws.
    return new GalleryPermissionViewBinding((LinearLayout) rootView, settingsButton);
  }
}
