package com.valtalix.anyscrn;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Loads a native ad into a placeholder. Until an ad arrives the placeholder keeps its own content
 * (the "ad" text); a failed load only logs.
 */
public class AdsHelper {
    private static final String TAG = "AdsHelper";

    /**
     * Fills adView from the loaded ad, replaces the placeholder's children with it and calls back.
     * With showMedia false the media view is hidden and only the icon and texts are shown.
     * Nothing is shown when the activity is gone by the time the ad arrives.
     */
    public static void loadNativeAd(Context context, Activity activity, FrameLayout placeholder, boolean showMedia,
                                    NativeAdView adView, NativeAdCallback callback) {
        AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.native_ad_unit))
                .forNativeAd(nativeAd -> {
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    TextView headline = adView.findViewById(R.id.primary);
                    TextView body = adView.findViewById(R.id.ad_body);
                    TextView callToAction = adView.findViewById(R.id.ad_call_to_action);
                    ImageView icon = adView.findViewById(R.id.ad_app_icon);
                    MediaView mediaView = adView.findViewById(R.id.ad_media);

                    headline.setText(nativeAd.getHeadline());
                    adView.setHeadlineView(headline);
                    body.setText(nativeAd.getBody());
                    adView.setBodyView(body);
                    callToAction.setText(nativeAd.getCallToAction());
                    adView.setCallToActionView(callToAction);
                    if (nativeAd.getIcon() != null) {
                        icon.setImageDrawable(nativeAd.getIcon().getDrawable());
                        icon.setVisibility(View.VISIBLE);
                    } else {
                        icon.setVisibility(View.GONE);
                    }
                    adView.setIconView(icon);
                    if (showMedia && nativeAd.getMediaContent() != null) {
                        mediaView.setMediaContent(nativeAd.getMediaContent());
                        mediaView.setVisibility(View.VISIBLE);
                        adView.setMediaView(mediaView);
                    } else {
                        mediaView.setVisibility(View.GONE);
                    }
                    adView.setNativeAd(nativeAd);

                    placeholder.removeAllViews();
                    placeholder.addView(adView);
                    callback.onAdLoaded();
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.e(TAG, "Native ad failed to load: " + loadAdError.getMessage());
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public interface NativeAdCallback {
        void onAdLoaded();
    }
}
