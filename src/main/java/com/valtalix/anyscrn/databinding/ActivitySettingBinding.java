/*
 * Gathers the views of the activity_setting layout into one object with a final field for each of
 * eighteen views under a RelativeLayout root, including a SeekBar, a switch, two FrameLayouts and
 * a CustomPointersView. Inflation goes through the two inflate methods, which end in bind, or bind
 * is called on a view inflated elsewhere. bind looks up the ids one after another and calls the
 * private constructor only once every view is found. The first missing id is reported by resource
 * name in a NullPointerException, so no binding with a null field is ever returned.
 */
package com.valtalix.anyscrn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rm.rmswitch.RMSwitch;
import com.valtalix.anyscrn.R;
import com.valtalix.anyscrn.views.CustomPointersView;

public final class ActivitySettingBinding implements ViewBinding {
  /**
   * Cast from the view passed to bind; getRoot returns it, and it is the only field not exposed
   * directly.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout adViewContainer;

  @NonNull
  public final RelativeLayout audio;

  @NonNull
  public final RMSwitch audioSwitch;

  @NonNull
  public final ImageView back;

  @NonNull
  public final LinearLayout banneradsPlacement;

  @NonNull
  public final RelativeLayout color;

  @NonNull
  public final ImageView colorView;

  @NonNull
  public final FrameLayout flAdplaceholder;

  @NonNull
  public final RelativeLayout folder;

  @NonNull
  public final RelativeLayout pointerSize;

  @NonNull
  public final RelativeLayout privacy;

  @NonNull
  public final RelativeLayout rateUs;

  @NonNull
  public final SeekBar seekbar;

  @NonNull
  public final RelativeLayout share;

  @NonNull
  public final RelativeLayout sizePt;

  @NonNull
  public final CustomPointersView sizeView;

  @NonNull
  public final Toolbar toolbar2;

  @NonNull
  public final TextView tvNavads;

  /**
   * Private and reached only from bind, which supplies all nineteen arguments after checking each
   * looked-up view for null.
   */
  private ActivitySettingBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout adViewContainer, @NonNull RelativeLayout audio,
      @NonNull RMSwitch audioSwitch, @NonNull ImageView back,
      @NonNull LinearLayout banneradsPlacement, @NonNull RelativeLayout color,
      @NonNull ImageView colorView, @NonNull FrameLayout flAdplaceholder,
      @NonNull RelativeLayout folder, @NonNull RelativeLayout pointerSize,
      @NonNull RelativeLayout privacy, @NonNull RelativeLayout rateUs, @NonNull SeekBar seekbar,
      @NonNull RelativeLayout share, @NonNull RelativeLayout sizePt,
      @NonNull CustomPointersView sizeView, @NonNull Toolbar toolbar2, @NonNull TextView tvNavads) {
    this.rootView = rootView;
    this.adViewContainer = adViewContainer;
    this.audio = audio;
    this.audioSwitch = audioSwitch;
    this.back = back;
    this.banneradsPlacement = banneradsPlacement;
    this.color = color;
    this.colorView = colorView;
    this.flAdplaceholder = flAdplaceholder;
    this.folder = folder;
    this.pointerSize = pointerSize;
    this.privacy = privacy;
    this.rateUs = rateUs;
    this.seekbar = seekbar;
    this.share = share;
    this.sizePt = sizePt;
    this.sizeView = sizeView;
    this.toolbar2 = toolbar2;
    this.tvNavads = tvNavads;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and attachToParent false: the root is inflated detached and without layout params
    // taken from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root itself rather than parent;
    // parent is still passed so the root's layout params are built for it.
    View root = inflater.inflate(R.layout.activity_setting, parent, false);
    if (attachToParent) {
      // This requires a non-null parent; with attachToParent true and a null parent, addView
      // throws NullPointerException. The view is added before bind runs, so a bind failure leaves
      // it attached.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failing lookup breaks out of this block, leaving id at the failed view's id for the
    // message below. Lookups run in the order written, so only the first missing view is reported;
    // with both seekbar and share missing, id names seekbar and share is never searched.
    missingId: {
      id = R.id.ad_view_container;
      FrameLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (adViewContainer == null) {
        break missingId;
      }

      id = R.id.audio;
      RelativeLayout audio = ViewBindings.findChildViewById(rootView, id);
      if (audio == null) {
        break missingId;
      }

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

      id = R.id.bannerads_placement;
      LinearLayout banneradsPlacement = ViewBindings.findChildViewById(rootView, id);
      if (banneradsPlacement == null) {
        break missingId;
      }

      id = R.id.color;
      RelativeLayout color = ViewBindings.findChildViewById(rootView, id);
      if (color == null) {
        break missingId;
      }

      id = R.id.color_view;
      ImageView colorView = ViewBindings.findChildViewById(rootView, id);
      if (colorView == null) {
        break missingId;
      }

      id = R.id.fl_adplaceholder;
      FrameLayout flAdplaceholder = ViewBindings.findChildViewById(rootView, id);
      if (flAdplaceholder == null) {
        break missingId;
      }

      id = R.id.folder;
      RelativeLayout folder = ViewBindings.findChildViewById(rootView, id);
      if (folder == null) {
        break missingId;
      }

      id = R.id.pointer_size;
      RelativeLayout pointerSize = ViewBindings.findChildViewById(rootView, id);
      if (pointerSize == null) {
        break missingId;
      }

      id = R.id.privacy;
      RelativeLayout privacy = ViewBindings.findChildViewById(rootView, id);
      if (privacy == null) {
        break missingId;
      }

      id = R.id.rate_us;
      RelativeLayout rateUs = ViewBindings.findChildViewById(rootView, id);
      if (rateUs == null) {
        break missingId;
      }

      id = R.id.seekbar;
      // The declared type here decides the implicit cast of the generic result: if the view with
      // the seekbar id were some other class, this line would throw ClassCastException instead of
      // the missing-view NullPointerException.
      SeekBar seekbar = ViewBindings.findChildViewById(rootView, id);
      if (seekbar == null) {
        break missingId;
      }

      id = R.id.share;
      RelativeLayout share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      id = R.id.size_pt;
      RelativeLayout sizePt = ViewBindings.findChildViewById(rootView, id);
      if (sizePt == null) {
        break missingId;
      }

      id = R.id.size_view;
      CustomPointersView sizeView = ViewBindings.findChildViewById(rootView, id);
      if (sizeView == null) {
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

      // Reached only after all eighteen lookups succeeded; the cast throws ClassCastException if
      // bind was handed a view that is not a RelativeLayout.
      return new ActivitySettingBinding((RelativeLayout) rootView, adViewContainer, audio,
          audioSwitch, back, banneradsPlacement, color, colorView, flAdplaceholder, folder,
          pointerSize, privacy, rateUs, seekbar, share, sizePt, sizeView, toolbar2, tvNavads);
    }
    // getResourceName yields "package:type/entry", e.g. "com.valtalix.anyscrn:id/seekbar" when the
    // seekbar is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means bind never returns a partly filled binding: a caller either gets every
    // field set or gets this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
