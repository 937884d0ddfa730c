/*
 * Binds the views of the single_video_item layout, with a RelativeLayout root, to final fields so
 * each item can be filled without repeated searches. inflate builds the tree and calls bind. bind
 * looks up six children by ID in a fixed order, and for the parent field it reuses the root
 * itself. bind returns a complete binding or throws on the first absent view, so every field is
 * non-null once the binding is built.
 */
package com.valtalix.anyscrn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtalix.anyscrn.R;

public final class SingleVideoItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout cont;

  @NonNull
  public final TextView details;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView more;

  @NonNull
  public final TextView name;

  /**
   * Not a child: bind assigns the root here, so parent and getRoot return the same RelativeLayout.
   */
  @NonNull
  public final RelativeLayout parent;

  /**
   * Typed as plain View, so any view class with the selected ID is accepted.
   */
  @NonNull
  public final View selected;

  private SingleVideoItemBinding(@NonNull RelativeLayout rootView, @NonNull ConstraintLayout cont,
      @NonNull TextView details, @NonNull ImageView imageView, @NonNull ImageView more,
      @NonNull TextView name, @NonNull RelativeLayout parent, @NonNull View selected) {
    this.rootView = rootView;
    this.cont = cont;
    this.details = details;
    this.imageView = imageView;
    this.more = more;
    this.name = name;
    this.parent = parent;
    this.selected = selected;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleVideoItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * This parent argument is the container passed in, not the parent field, which bind sets to the
   * inflated root. It supplies layout parameters and, when attachToParent is true, gets the root
   * through addView.
   */
  @NonNull
  public static SingleVideoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.single_video_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleVideoItemBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out so the first missing view's ID is reported.
    int id;
    missingId: {
      id = R.id.cont;
      ConstraintLayout cont = ViewBindings.findChildViewById(rootView, id);
      if (cont == null) {
        break missingId;
      }

      id = R.id.details;
      TextView details = ViewBindings.findChildViewById(rootView, id);
      if (details == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.more;
      ImageView more = ViewBindings.findChildViewById(rootView, id);
      if (more == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // The root is cast before the selected lookup, so a root that is not a RelativeLayout fails
      // with ClassCastException only if the five views above were found.
      RelativeLayout parent = (RelativeLayout) rootView;

      id = R.id.selected;
      View selected = ViewBindings.findChildViewById(rootView, id);
      if (selected == null) {
        break missingId;
      }

      return new SingleVideoItemBinding((RelativeLayout) rootView, cont, details, imageView, more,
          name, parent, selected);
    }
    // For example, "com.valtalix.anyscrn:id/imageView" if that lookup is the first to fail.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
