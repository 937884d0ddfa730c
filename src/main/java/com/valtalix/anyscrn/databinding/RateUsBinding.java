/*
 * Binds the rate_us layout, a LinearLayout root holding three TextViews, to final fields; inflate
 * delegates to bind, which finds each child by ID and throws if any is absent.
 */
package com.valtalix.anyscrn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtalix.anyscrn.R;

public final class RateUsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView later;

  @NonNull
  public final TextView never;

  @NonNull
  public final TextView rate;

  private RateUsBinding(@NonNull LinearLayout rootView, @NonNull TextView later,
      @NonNull TextView never, @NonNull TextView rate) {
    this.rootView = rootView;
    this.later = later;
    this.never = never;
    this.rate = rate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the result is detached and the caller must add it to a view
   * hierarchy.
   */
  @NonNull
  public static RateUsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RateUsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater never attaches, so root is the inflated LinearLayout itself. With
    // attachToParent true the parent must be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.rate_us, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RateUsBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out so the first missing view's ID is reported.
    int id;
    missingId: {
      id = R.id.later;
      TextView later = ViewBindings.findChildViewById(rootView, id);
      if (later == null) {
        break missingId;
      }

      id = R.id.never;
      TextView never = ViewBindings.findChildViewById(rootView, id);
      if (never == null) {
        break missingId;
      }

      id = R.id.rate;
      TextView rate = ViewBindings.findChildViewById(rootView, id);
      if (rate == null) {
        break missingId;
      }

      // The root must be a LinearLayout; otherwise this cast throws ClassCastException after all
      // three lookups succeed.
      return new RateUsBinding((LinearLayout) rootView, later, never, rate);
    }
    // For example, "com.valtalix.anyscrn:id/later" if the first lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    // Checks run in the order later, never, rate, so only the first of those that is missing gets
    // named.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
