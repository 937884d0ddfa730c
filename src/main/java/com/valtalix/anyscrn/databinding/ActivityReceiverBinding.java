/*
 * Gathers the views of the activity_receiver layout, whose root is a RelativeLayout, into one
 * object with a final field for each of nine views, among them a WebRTC SurfaceViewRenderer. The
 * inflate methods inflate the layout and pass its root to bind. bind finds each view by id in a
 * fixed order and builds the object only when all nine are present; otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package com.valtalix.anyscrn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtalix.anyscrn.R;
import com.valtalix.anyscrn.views.CustomTouchView;

import org.webrtc.SurfaceViewRenderer;

public final class ActivityReceiverBinding implements ViewBinding {
  /**
   * The view given to bind, cast to RelativeLayout; getRoot returns it unchanged.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final ImageView mic;

  @NonNull
  public final ImageView more;

  @NonNull
  public final RelativeLayout resizeView;

  @NonNull
  public final View spacer;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CustomTouchView touchView;

  @NonNull
  public final SurfaceViewRenderer videoRenderer;

  @NonNull
  public final RelativeLayout view;

  private ActivityReceiverBinding(@NonNull RelativeLayout rootView, @NonNull ImageView back,
      @NonNull ImageView mic, @NonNull ImageView more, @NonNull RelativeLayout resizeView,
      @NonNull View spacer, @NonNull Toolbar toolbar, @NonNull CustomTouchView touchView,
      @NonNull SurfaceViewRenderer videoRenderer, @NonNull RelativeLayout view) {
    this.rootView = rootView;
    this.back = back;
    this.mic = mic;
    this.more = more;
    this.resizeView = resizeView;
    this.spacer = spacer;
    this.toolbar = toolbar;
    this.touchView = touchView;
    this.videoRenderer = videoRenderer;
    this.view = view;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReceiverBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the inflated root is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReceiverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so the returned view is the layout root, which bind needs;
    // attaching, when asked for, is done separately below.
    View root = inflater.inflate(R.layout.activity_receiver, parent, false);
    // parent may be null only when attachToParent is false; otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReceiverBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A break jumps out of this block with id naming the view that was not found, skipping every
    // lookup after it.
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.mic;
      ImageView mic = ViewBindings.findChildViewById(rootView, id);
      if (mic == null) {
        break missingId;
      }

      id = R.id.more;
      ImageView more = ViewBindings.findChildViewById(rootView, id);
      if (more == null) {
        break missingId;
      }

      id = R.id.resize_view;
      RelativeLayout resizeView = ViewBindings.findChildViewById(rootView, id);
      if (resizeView == null) {
        break missingId;
      }

      id = R.id.spacer;
      // findChildViewById is generic, so its type comes from this assignment. spacer is taken as a
      // plain View and accepts any view class with that id, while for the other lookups a view of
      // another class would fail the implicit cast with ClassCastException.
      View spacer = ViewBindings.findChildViewById(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.touchView;
      CustomTouchView touchView = ViewBindings.findChildViewById(rootView, id);
      if (touchView == null) {
        break missingId;
      }

      id = R.id.videoRenderer;
      SurfaceViewRenderer videoRenderer = ViewBindings.findChildViewById(rootView, id);
      if (videoRenderer == null) {
        break missingId;
      }

      id = R.id.view;
      RelativeLayout view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // Only reached once all nine views were found; the cast fails with ClassCastException if
      // bind was given a view that is not a RelativeLayout.
      return new ActivityReceiverBinding((RelativeLayout) rootView, back, mic, more, resizeView,
          spacer, toolbar, touchView, videoRenderer, view);
    }
    // e.g. "com.valtalix.anyscrn:id/videoRenderer" when the renderer is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
