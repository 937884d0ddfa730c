/*
 * Binds the receiver_dialog layout to final fields: a RelativeLayout root with two RelativeLayout
 * rows, an RMSwitch and a TextView. inflate builds the tree and calls bind, which checks audio,
 * audio_switch, recording and recording_text in that order. bind builds the binding through the
 * private constructor only when all four are present. Any absent view ends in an exception rather
 * than a partly filled binding.
 */
package com.valtalix.anyscrn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rm.rmswitch.RMSwitch;
import com.valtalix.anyscrn.R;

public final class ReceiverDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout audio;

  /**
   * Declared as RMSwitch, so the view with ID audio_switch must be of that type, or the assignment
   * in bind throws ClassCastException.
   */
  @NonNull
  public final RMSwitch audioSwitch;

  @NonNull
  public final RelativeLayout recording;

  @NonNull
  public final TextView recordingText;

  private ReceiverDialogBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout audio,
      @NonNull RMSwitch audioSwitch, @NonNull RelativeLayout recording,
      @NonNull TextView recordingText) {
    this.rootView = rootView;
    this.audio = audio;
    this.audioSwitch = audioSwitch;
    this.recording = recording;
    this.recordingText = recordingText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attaching, so the tree is left detached.
   */
  @NonNull
  public static ReceiverDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiverDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater, so bind gets the inflated RelativeLayout rather
    // than the parent. attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.receiver_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceiverDialogBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out so the first missing view's ID is reported.
    int id;
    missingId: {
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

      id = R.id.recording;
      RelativeLayout recording = ViewBindings.findChildViewById(rootView, id);
      if (recording == null) {
        break missingId;
      }

      id = R.id.recording_text;
      TextView recordingText = ViewBindings.findChildViewById(rootView, id);
      if (recordingText == null) {
        break missingId;
      }

      // The root cast needs a RelativeLayout at the top of the layout.
      return new ReceiverDialogBinding((RelativeLayout) rootView, audio, audioSwitch, recording,
          recordingText);
    }
    // The lookup order decides which name is reported, for example "com.valtalix.anyscrn:id/audio"
    // before any later ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
