/*
 * Holds typed references to the views of the native_small_ads1 layout, whose root is a
 * NativeAdView, so ad content can be placed in them directly. inflate builds the tree from that
 * layout and delegates to bind. bind finds each required child by ID and stops at the first one
 * absent; otherwise it builds the binding through the private constructor. The seven looked-up IDs
 * and their order match the two medium ad bindings.
 */
package com.valtalix.anyscrn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.valtalix.anyscrn.R;

public final class NativeSmallAds1Binding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns the narrower NativeAdView type instead
   * of View.
   */
  @NonNull
  private final NativeAdView rootView;

  @NonNull
  public final AppCompatImageView adAppIcon;

  @NonNull
  public final AppCompatTextView adBody;

  @NonNull
  public final AppCompatTextView adCallToAction;

  @NonNull
  public final MediaView adMedia;

  @NonNull
  public final AppCompatTextView adNotificationView;

  /**
   * Set by casting the root in bind; no ID lookup is done for it.
   */
  @NonNull
  public final NativeAdView nativeAdView;

  @NonNull
  public final AppCompatTextView primary;

  @NonNull
  public final ConstraintLayout topView;

  private NativeSmallAds1Binding(@NonNull NativeAdView rootView,
      @NonNull AppCompatImageView adAppIcon, @NonNull AppCompatTextView adBody,
      @NonNull AppCompatTextView adCallToAction, @NonNull MediaView adMedia,
      @NonNull AppCompatTextView adNotificationView, @NonNull NativeAdView nativeAdView,
      @NonNull AppCompatTextView primary, @NonNull ConstraintLayout topView) {
    this.rootView = rootView;
    this.adAppIcon = adAppIcon;
    this.adBody = adBody;
    this.adCallToAction = adCallToAction;
    this.adMedia = adMedia;
    this.adNotificationView = adNotificationView;
    this.nativeAdView = nativeAdView;
    this.primary = primary;
    this.topView = topView;
  }

  @Override
  @NonNull
  public NativeAdView getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false): the result is not attached to any parent, and
   * its root has no layout parameters from a parent.
   */
  @NonNull
  public static NativeSmallAds1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeSmallAds1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.native_small_ads1, parent, false);
    // Attaching after inflation, not inside the inflater call, keeps root equal to the inflated
    // view. A null parent with attachToParent true throws a NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeSmallAds1Binding bind(@NonNull View rootView) {
    // Each failed lookup breaks out so the first missing view's ID is reported.
    int id;
    missingId: {
      id = R.id.ad_app_icon;
      AppCompatImageView adAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (adAppIcon == null) {
        break missingId;
      }

      id = R.id.ad_body;
      AppCompatTextView adBody = ViewBindings.findChildViewById(rootView, id);
      if (adBody == null) {
        break missingId;
      }

      id = R.id.ad_call_to_action;
      AppCompatTextView adCallToAction = ViewBindings.findChildViewById(rootView, id);
      if (adCallToAction == null) {
        break missingId;
      }

      id = R.id.ad_media;
      MediaView adMedia = ViewBindings.findChildViewById(rootView, id);
      if (adMedia == null) {
        break missingId;
      }

      id = R.id.ad_notification_view;
      AppCompatTextView adNotificationView = ViewBindings.findChildViewById(rootView, id);
      if (adNotificationView == null) {
        break missingId;
      }

      // A root that is not a NativeAdView throws ClassCastException here, but only once the five
      // lookups above have found their views.
      NativeAdView nativeAdView = (NativeAdView) rootView;

      id = R.id.primary;
      AppCompatTextView primary = ViewBindings.findChildViewById(rootView, id);
      if (primary == null) {
        break missingId;
      }

      id = R.id.top_view;
      ConstraintLayout topView = ViewBindings.findChildViewById(rootView, id);
      if (topView == null) {
        break missingId;
      }

      return new NativeSmallAds1Binding((NativeAdView) rootView, adAppIcon, adBody, adCallToAction,
          adMedia, adNotificationView, nativeAdView, primary, topView);
    }
    // Formatted as package:id/name, for example "com.valtalix.anyscrn:id/primary".
    String missingId = rootView.getResources().getResourceName(id);
    // The message names only the first absent ID; views checked after it are never looked up.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
