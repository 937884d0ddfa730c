/*
 * Gathers the views of the activity_share_screen1 layout into one object that holds the
 * ConstraintLayout root and a final field for each of fifteen views, among them three
 * MaterialButtons and a switch. The inflate methods inflate the layout and pass its root to bind,
 * and bind may also be used on a view inflated elsewhere. bind finds each view by id in the order
 * written and builds the object only when all fifteen are present; otherwise it throws a
 * NullPointerException naming the first id that was not found.
 */
package com.valtalix.anyscrn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.rm.rmswitch.RMSwitch;
import com.valtalix.anyscrn.R;
import com.valtalix.anyscrn.views.StatusBarView;

public final class ActivityShareScreen1Binding implements ViewBinding {
  /**
   * Holds the view handed to bind after its cast to ConstraintLayout; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RMSwitch audioSwitch;

  @NonNull
  public final ImageView back;

  @NonNull
  public final TextView code;

  @NonNull
  public final ImageView copy;

  @NonNull
  public final ConstraintLayout extra;

  @NonNull
  public final FrameLayout flAdplaceholder;

  @NonNull
  public final MaterialButton recordButton;

  @NonNull
  public final RelativeLayout recordConatiner;

  @NonNull
  public final MaterialButton shareCodeBtn;

  @NonNull
  public final MaterialButton shareLinkBtn;

  @NonNull
  public final RelativeLayout sharingView;

  @NonNull
  public final StatusBarView status2;

  @NonNull
  public final Toolbar toolbar2;

  @NonNull
  public final TextView tvNavads;

  @NonNull
  public final LinearLayout waitLayout;

  /**
   * Private, so every instance comes from bind with all sixteen arguments already checked for
   * null.
   */
  private ActivityShareScreen1Binding(@NonNull ConstraintLayout rootView,
      @NonNull RMSwitch audioSwitch, @NonNull ImageView back, @NonNull TextView code,
      @NonNull ImageView copy, @NonNull ConstraintLayout extra, @NonNull FrameLayout flAdplaceholder,
      @NonNull MaterialButton recordButton, @NonNull RelativeLayout recordConatiner,
      @NonNull MaterialButton shareCodeBtn, @NonNull MaterialButton shareLinkBtn,
      @NonNull RelativeLayout sharingView, @NonNull StatusBarView status2,
      @NonNull Toolbar toolbar2, @NonNull TextView tvNavads, @NonNull LinearLayout waitLayout) {
    this.rootView = rootView;
    this.audioSwitch = audioSwitch;
    this.back = back;
    this.code = code;
    this.copy = copy;
    this.extra = extra;
    this.flAdplaceholder = flAdplaceholder;
    this.recordButton = recordButton;
    this.recordConatiner = recordConatiner;
    this.shareCodeBtn = shareCodeBtn;
    this.shareLinkBtn = shareLinkBtn;
    this.sharingView = sharingView;
    this.status2 = status2;
    this.toolbar2 = toolbar2;
    this.tvNavads = tvNavads;
    this.waitLayout = waitLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShareScreen1Binding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and attachToParent false, leaving the inflated root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShareScreen1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so inflate returns the layout root itself, which bind needs to
    // search; parent, when given, only shapes the root's layout params here.
    View root = inflater.inflate(R.layout.activity_share_screen1, parent, false);
    // With attachToParent true, parent must be non-null or addView throws NullPointerException;
    // the add happens before bind, so the view stays in parent even when bind throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShareScreen1Binding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The first null lookup breaks out of this block with id still naming that view, and the
    // lookups after it are skipped. For example, if copy is missing, audio_switch, back and code
    // are found, id is set to copy's id, and control goes straight to the throw.
    missingId: {
      id = R.id.audio_switch;
      RMSwitch audioSwitch = ViewBindings.findChildViewById(rootView, id);
      if (audioSwitch == null) {
        break missingId;
      }

      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.code;
      TextView code = ViewBindings.findChildViewById(rootView, id);
      if (code == null) {
        break missingId;
      }

      id = R.id.copy;
      ImageView copy = ViewBindings.findChildViewById(rootView, id);
      if (copy == null) {
        break missingId;
      }

      id = R.id.extra;
      ConstraintLayout extra = ViewBindings.findChildViewById(rootView, id);
      if (extra == null) {
        break missingId;
      }

      id = R.id.fl_adplaceholder;
      FrameLayout flAdplaceholder = ViewBindings.findChildViewById(rootView, id);
      if (flAdplaceholder == null) {
        break missingId;
      }

      id = R.id.recordButton;
      // The result type follows this declaration; a view with the recordButton id that is not a
      // MaterialButton would throw ClassCastException here rather than reach the null check.
      MaterialButton recordButton = ViewBindings.findChildViewById(rootView, id);
      if (recordButton == null) {
        break missingId;
      }

      id = R.id.record_conatiner;
      RelativeLayout recordConatiner = ViewBindings.findChildViewById(rootView, id);
      if (recordConatiner == null) {
        break missingId;
      }

      id = R.id.shareCodeBtn;
      MaterialButton shareCodeBtn = ViewBindings.findChildViewById(rootView, id);
      if (shareCodeBtn == null) {
        break missingId;
      }

      id = R.id.shareLinkBtn;
      MaterialButton shareLinkBtn = ViewBindings.findChildViewById(rootView, id);
      if (shareLinkBtn == null) {
        break missingId;
      }

      id = R.id.sharing_view;
      RelativeLayout sharingView = ViewBindings.findChildViewById(rootView, id);
      if (sharingView == null) {
        break missingId;
      }

      id = R.id.status2;
      StatusBarView status2 = ViewBindings.findChildViewById(rootView, id);
      if (status2 == null) {
        break missingId;
      }

      id = R.id.toolbar2;
      Toolbar toolbar2 = ViewBindings.findChildViewById(rootView, id);
      if (toolbar2 == null) {
        break missingId;
      }

      id = R.id.tv_navads;
      TextView tvNavads = ViewBindings.findChildViewById(rootView, id);
      if (tvNavads == null) {
        break missingId;
      }

      id = R.id.wait_layout;
      LinearLayout waitLayout = ViewBindings.findChildViewById(rootView, id);
      if (waitLayout == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups succeed; the cast throws ClassCastException if the
      // view passed to bind is not a ConstraintLayout.
      return new ActivityShareScreen1Binding((ConstraintLayout) rootView, audioSwitch, back, code,
          copy, extra, flAdplaceholder, recordButton, recordConatiner, shareCodeBtn, shareLinkBtn,
          sharingView, status2, toolbar2, tvNavads, waitLayout);
    }
    // e.g. "com.valtalix.anyscrn:id/wait_layout" when the wait layout is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Because this throw ends bind, no caller ever receives a binding with some fields unset.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
