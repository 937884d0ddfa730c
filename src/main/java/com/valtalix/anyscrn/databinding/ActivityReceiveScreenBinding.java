/*
 * Gathers the views of the activity_receive_screen layout into one object that holds the root and
 * a final field for each of eleven views. Both inflate methods end in bind, and bind can also be
 * called directly on a view inflated elsewhere. bind looks up each view by id in a fixed order and
 * calls the private constructor only after every lookup has returned a view, so a returned binding
 * never holds a null field. The first id that is not found is turned into its resource name and
 * thrown inside a NullPointerException.
 */
package com.valtalix.anyscrn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.valtalix.anyscrn.R;
import com.valtalix.anyscrn.views.StatusBarView;

public final class ActivityReceiveScreenBinding implements ViewBinding {
  /**
   * Kept as ConstraintLayout because bind casts the view it was given to that type; getRoot
   * returns this same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView back1;

  @NonNull
  public final LinearLayout bottom;

  @NonNull
  public final EditText codeInput;

  @NonNull
  public final MaterialButton connect;

  @NonNull
  public final FrameLayout flAdplaceholder;

  @NonNull
  public final ImageView receiverIv;

  @NonNull
  public final ConstraintLayout receivingView;

  @NonNull
  public final StatusBarView status3;

  @NonNull
  public final Toolbar toolbar3;

  @NonNull
  public final TextView tutTxt;

  @NonNull
  public final TextView tvNavads;

  /**
   * Private, so bind is the only caller, and it passes each argument only after checking that
   * lookup for null.
   */
  private ActivityReceiveScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView back1, @NonNull LinearLayout bottom, @NonNull EditText codeInput,
      @NonNull MaterialButton connect, @NonNull FrameLayout flAdplaceholder,
      @NonNull ImageView receiverIv, @NonNull ConstraintLayout receivingView,
      @NonNull StatusBarView status3, @NonNull Toolbar toolbar3, @NonNull TextView tutTxt,
      @NonNull TextView tvNavads) {
    this.rootView = rootView;
    this.back1 = back1;
    this.bottom = bottom;
    this.codeInput = codeInput;
    this.connect = connect;
    this.flAdplaceholder = flAdplaceholder;
    this.receiverIv = receiverIv;
    this.receivingView = receivingView;
    this.status3 = status3;
    this.toolbar3 = toolbar3;
    this.tutTxt = tutTxt;
    this.tvNavads = tvNavads;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as calling the three-argument form with no parent and attachToParent false, so the root
   * gets no layout params from a parent and stays detached.
   */
  @NonNull
  public static ActivityReceiveScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReceiveScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params that suit
    // parent without attaching. It also makes inflate return the layout's own root rather than
    // parent, which is the view bind has to search.
    View root = inflater.inflate(R.layout.activity_receive_screen, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws NullPointerException;
    // attaching happens before bind, so a layout that then fails bind is still left inside parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReceiveScreenBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each failed check breaks out of this labelled block with id still set to the lookup that
    // failed. For example, if bottom is missing, back1 is found, id becomes the bottom id,
    // findChildViewById returns null, and control jumps past the return to the throw, so later
    // views such as connect are never looked up.
    missingId: {
      id = R.id.back1;
      ImageView back1 = ViewBindings.findChildViewById(rootView, id);
      if (back1 == null) {
        break missingId;
      }

      id = R.id.bottom;
      LinearLayout bottom = ViewBindings.findChildViewById(rootView, id);
      if (bottom == null) {
        break missingId;
      }

      id = R.id.code_input;
      EditText codeInput = ViewBindings.findChildViewById(rootView, id);
      if (codeInput == null) {
        break missingId;
      }

      id = R.id.connect;
      MaterialButton connect = ViewBindings.findChildViewById(rootView, id);
      if (connect == null) {
        break missingId;
      }

      id = R.id.fl_adplaceholder;
      FrameLayout flAdplaceholder = ViewBindings.findChildViewById(rootView, id);
      if (flAdplaceholder == null) {
        break missingId;
      }

      id = R.id.receiver_iv;
      ImageView receiverIv = ViewBindings.findChildViewById(rootView, id);
      if (receiverIv == null) {
        break missingId;
      }

      id = R.id.receiving_view;
      ConstraintLayout receivingView = ViewBindings.findChildViewById(rootView, id);
      if (receivingView == null) {
        break missingId;
      }

      id = R.id.status3;
      StatusBarView status3 = ViewBindings.findChildViewById(rootView, id);
      if (status3 == null) {
        break missingId;
      }

      id = R.id.toolbar3;
      Toolbar toolbar3 = ViewBindings.findChildViewById(rootView, id);
      if (toolbar3 == null) {
        break missingId;
      }

      id = R.id.tut_txt;
      TextView tutTxt = ViewBindings.findChildViewById(rootView, id);
      if (tutTxt == null) {
        break missingId;
      }

      id = R.id.tv_navads;
      TextView tvNavads = ViewBindings.findChildViewById(rootView, id);
      if (tvNavads == null) {
        break missingId;
      }

      // Reached only when all eleven lookups found a view; the cast throws ClassCastException if
      // the view handed to bind is not a ConstraintLayout.
      return new ActivityReceiveScreenBinding((ConstraintLayout) rootView, back1, bottom, codeInput,
          connect, flAdplaceholder, receiverIv, receivingView, status3, toolbar3, tutTxt,
          tvNavads);
    }
    // getResourceName gives the "package:type/entry" form, e.g. "com.valtalix.anyscrn:id/back1"
    // when back1 is absent. This local shares its name with the label above; Java keeps labels in
    // a separate namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
