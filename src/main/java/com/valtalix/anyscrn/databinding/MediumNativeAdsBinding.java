/*
 * Binds the views of the medium_native_ads layout, whose root is a NativeAdView, to typed final
 * fields so callers can fill in a native ad without searching for views themselves. Either inflate
 * overload builds the view tree and hands it to bind. bind looks up seven children by ID in a
 * fixed order and passes them, with the root, to the private constructor. A binding is created
 * only when every lookup succeeds; otherwise bind throws, so callers never get a partly filled
 * instance.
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

public final class MediumNativeAdsBinding implements ViewBinding {
  /**
   * The same object as nativeAdView; getRoot returns it to meet the ViewBinding contract.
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
   * Not looked up by ID: bind fills it by casting the root, so it is always the root view itself.
   */
  @NonNull
  public final NativeAdView nativeAdView;

  @NonNull
  public final AppCompatTextView primary;

  @NonNull
  public final ConstraintLayout topView;

  private MediumNativeAdsBinding(@NonNull NativeAdView rootView,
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

  @NonNull
  public static MediumNativeAdsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes parent so the root gets layout parameters from it, but never lets the inflater attach;
   * addView does the attaching when attachToParent is true. With a null parent and attachToParent
   * true, parent.addView throws a NullPointerException.
   */
  @NonNull
  public static MediumNativeAdsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.medium_native_ads, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediumNativeAdsBinding bind(@NonNull View rootView) {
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

      // The cast runs after the first five lookups, so a root of another type fails here with
      // ClassCastException only if those views were found; a missing earlier view is reported
      // first.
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

      return new MediumNativeAdsBinding((NativeAdView) rootView, adAppIcon, adBody, adCallToAction,
          adMedia, adNotificationView, nativeAdView, primary, topView);
    }
    // The resource name has the form package:id/name, for example
    // "com.valtalix.anyscrn:id/ad_body".
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException that names the resource, not as a null
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
