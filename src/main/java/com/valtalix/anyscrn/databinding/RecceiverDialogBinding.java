/*
 * Binds the recceiver_dialog layout, a LinearLayout root holding a MaterialButton and a
 * SessionKeyView, to final fields. Both inflate overloads build the tree and pass it to bind. bind
 * looks up connect before session_key and returns a binding only if both are found.
 */
package com.valtalix.anyscrn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.valtalix.anyscrn.R;
import com.valtalix.anyscrn.views.SessionKeyView;

public final class RecceiverDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton connect;

  /**
   * Typed as SessionKeyView, so the view with ID session_key must be that class or a subclass, or
   * the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final SessionKeyView sessionKey;

  private RecceiverDialogBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton connect,
      @NonNull SessionKeyView sessionKey) {
    this.rootView = rootView;
    this.connect = connect;
    this.sessionKey = sessionKey;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecceiverDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecceiverDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only lends layout parameters; attaching happens through addView
    // below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.recceiver_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecceiverDialogBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out so the first missing view's ID is reported.
    int id;
    missingId: {
      id = R.id.connect;
      MaterialButton connect = ViewBindings.findChildViewById(rootView, id);
      if (connect == null) {
        break missingId;
      }

      id = R.id.session_key;
      SessionKeyView sessionKey = ViewBindings.findChildViewById(rootView, id);
      if (sessionKey == null) {
        break missingId;
      }

      // This cast fails with ClassCastException if the layout's top view is not a LinearLayout.
      return new RecceiverDialogBinding((LinearLayout) rootView, connect, sessionKey);
    }
    // For example, "com.valtalix.anyscrn:id/session_key".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
