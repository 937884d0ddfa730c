/*
 * Binds the single EditText of the receive_layout layout, whose root is a RelativeLayout, to a
 * final field; inflate builds the tree and bind checks for the view before building the binding.
 */
package com.valtalix.anyscrn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtalix.anyscrn.R;

public final class ReceiveLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText edittext;

  private ReceiveLayoutBinding(@NonNull RelativeLayout rootView, @NonNull EditText edittext) {
    this.rootView = rootView;
    this.edittext = edittext;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * The returned tree has no parent; the caller must place getRoot in a hierarchy.
   */
  @NonNull
  public static ReceiveLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiveLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so root is always the RelativeLayout from
    // the layout. addView then attaches it when asked, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.receive_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceiveLayoutBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out so the missing view's ID is reported.
    int id;
    missingId: {
      id = R.id.edittext;
      EditText edittext = ViewBindings.findChildViewById(rootView, id);
      if (edittext == null) {
        break missingId;
      }

      // Throws ClassCastException here if the root is not a RelativeLayout.
      return new ReceiveLayoutBinding((RelativeLayout) rootView, edittext);
    }
    // For example, "com.valtalix.anyscrn:id/edittext".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
