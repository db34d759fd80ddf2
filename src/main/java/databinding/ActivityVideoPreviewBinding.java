// Written as the view-binding generator would from res/layout/activity_video_preview.xml (no Gradle here).
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import dalverix.diwali.photo.editor.R;

/**
 * Typed handles for activity_video_preview: an ad container, a StyledPlayerView for playback, and
 * three extended floating action buttons for delete and the two kinds of share.
 */
public final class ActivityVideoPreviewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final ExtendedFloatingActionButton deleteButton;

  @NonNull
  public final StyledPlayerView playerView;

  @NonNull
  public final ExtendedFloatingActionButton shareAllButton;

  @NonNull
  public final ExtendedFloatingActionButton shareWhatsAppButton;

  private ActivityVideoPreviewBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout adContainer, @NonNull ExtendedFloatingActionButton deleteButton,
      @NonNull StyledPlayerView playerView, @NonNull ExtendedFloatingActionButton shareAllButton,
      @NonNull ExtendedFloatingActionButton shareWhatsAppButton) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.deleteButton = deleteButton;
    this.playerView = playerView;
    this.shareAllButton = shareAllButton;
    this.shareWhatsAppButton = shareWhatsAppButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes have no effect until the root is attached
    // elsewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added to the parent here rather than by the inflater, so bind sees the layout
    // root and not the parent; a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_video_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoPreviewBinding bind(@NonNull View rootView) {
    int id;
    // The first null lookup breaks out of this block to the throw, with id naming that view; later
    // views are not checked.
    missingId: {
      id = R.id.ad_container;
      FrameLayout adContainer = rootView.findViewById(id);
      if (adContainer == null) {
        break missingId;
      }
      id = R.id.delete_button;
      // findViewById's result is cast on assignment, so if the id names a view of another type,
      // this throws ClassCastException instead of reaching the missing-id message.
      ExtendedFloatingActionButton deleteButton = rootView.findViewById(id);
      if (deleteButton == null) {
        break missingId;
      }
      id = R.id.player_view;
      // The same implicit cast applies to the player view: a plain View under player_view fails
      // here, not at the null check.
      StyledPlayerView playerView = rootView.findViewById(id);
      if (playerView == null) {
        break missingId;
      }
      id = R.id.share_all_button;
      ExtendedFloatingActionButton shareAllButton = rootView.findViewById(id);
      if (shareAllButton == null) {
        break missingId;
      }
      id = R.id.share_whats_app_button;
      ExtendedFloatingActionButton shareWhatsAppButton = rootView.findViewById(id);
      if (shareWhatsAppButton == null) {
        break missingId;
      }
      // The cast assumes the root of activity_video_preview is a LinearLayout; any other root
      // throws ClassCastException.
      return new ActivityVideoPreviewBinding((LinearLayout) rootView, adContainer, deleteButton,
          playerView, shareAllButton, shareWhatsAppButton);
    }
    // The message uses the resource name of the first missing id, so the missing view can be found
    // in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
