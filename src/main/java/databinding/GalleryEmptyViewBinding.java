// Written as the view-binding generator would from res/layout/gallery_empty_view.xml (no Gradle here).
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dalverix.diwali.photo.editor.R;

/**
 * Binding for gallery_empty_view, whose root is itself the only view, a TextView, so there are no
 * child lookups.
 */
public final class GalleryEmptyViewBinding {
  @NonNull
  private final TextView rootView;

  private GalleryEmptyViewBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryEmptyViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the TextView's layout_ attributes are not applied until it is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleryEmptyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.gallery_empty_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleryEmptyViewBinding bind(@NonNull View rootView) {
    // This only checks the argument; when called from ActivityGalleryBinding.bind, a missing
    // empty_view has already been caught there.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The cast throws ClassCastException if the view passed in is not a TextView.
    return new GalleryEmptyViewBinding((TextView) rootView);
  }
}
