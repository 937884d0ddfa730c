/*
 * Each control starts from its stored value and writes back on every change, so nothing needs
 * saving on exit. The colour choice updates both the colour swatch and the size preview, and the
 * seekbar resizes the same preview, so the preview always shows the current size in the current
 * colour.
 */
package com.valtalix.anyscrn.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.valtalix.anyscrn.App;
import com.valtalix.anyscrn.R;
import com.valtalix.anyscrn.databinding.ActivitySettingBinding;
import com.valtalix.anyscrn.databinding.RateUsBinding;
import com.valtalix.anyscrn.utils.Constant;

/**
 * Settings: default microphone, pointer size and colour (with a live preview), the recordings
 * folder, privacy policy, rate us and share the app. Every choice is stored in
 * App.sharedPreferences as soon as it is made.
 */
public class SettingActivity extends AppCompatActivity {
    private ActivitySettingBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySettingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Parallel arrays: the dialog's index `which` picks the name and the colour at the same
        // position, so both must keep the same length and order.
        String[] colorNames = {"Accent", "Red", "Green", "Blue", "Yellow"};
        int[] colors = {ContextCompat.getColor(this, R.color.colorAccent), Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

        binding.back.setOnClickListener(v -> finish());

        // A missing key reads false, so the microphone is off by default.
        binding.audioSwitch.setChecked(App.sharedPreferences.getBoolean(Constant.AUDIO, false));
        // The switch has already toggled itself when its click listener runs; the row toggles it.
        binding.audioSwitch.setOnClickListener(v -> saveAudio());
        // setChecked does not fire the switch's click listener, so the row saves explicitly after
        // flipping.
        binding.audio.setOnClickListener(v -> {
            binding.audioSwitch.setChecked(!binding.audioSwitch.isChecked());
            saveAudio();
        });

        // The seekbar's progress is the pointer radius in dp.
        binding.seekbar.setProgress((int) App.sharedPreferences.getFloat(Constant.SIZE, 10F));
        // Set after setProgress, so the initial progress is not written back.
        binding.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The int progress is stored as a float, so saved sizes are whole dp; reading
                // casts back, e.g. 10.0 gives 10.
                App.sharedPreferences.edit().putFloat(Constant.SIZE, progress).apply();
                binding.sizeView.setSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // With no stored colour the accent colour is shown and used.
        showColor(App.sharedPreferences.getInt(Constant.COLOR, colors[0]));
        binding.color.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setTitle("Pointer color")
                .setItems(colorNames, (dialog, which) -> {
                    // The colour value itself is stored, not the index, so reordering the arrays
                    // leaves earlier choices unchanged.
                    App.sharedPreferences.edit().putInt(Constant.COLOR, colors[which]).apply();
                    showColor(colors[which]);
                })
                .show());

        binding.folder.setOnClickListener(v -> startActivity(new Intent(this, RecordingsActivity.class)));
        binding.privacy.setOnClickListener(v -> startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_url)))));
        binding.rateUs.setOnClickListener(v -> showRateUs());
        binding.share.setOnClickListener(v -> {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + ": "
                    + "https://play.google.com/store/apps/details?id=" + getPackageName());
            // The chooser lets the user pick the sharing app each time.
            startActivity(Intent.createChooser(sendIntent, "Share App"));
        });
    }

    private void saveAudio() {
        App.sharedPreferences.edit().putBoolean(Constant.AUDIO, binding.audioSwitch.isChecked()).apply();
    }

    private void showColor(int color) {
        binding.colorView.setColorFilter(color);
        binding.sizeView.setColor(color);
    }

    /**
     * Rate opens the store app, or the store's web page when no store app is installed.
     */
    private void showRateUs() {
        // Neither Later nor Never writes a preference, so the dialog appears again each time Rate
        // us is tapped.
        Dialog dialog = new Dialog(this);
        RateUsBinding rateUs = RateUsBinding.inflate(getLayoutInflater());
        dialog.setContentView(rateUs.getRoot());
        rateUs.later.setOnClickListener(v -> dialog.dismiss());
        rateUs.never.setOnClickListener(v -> dialog.dismiss());
        rateUs.rate.setOnClickListener(v -> {
            dialog.dismiss();
            try {
                // The market scheme is handled by a store app; with none installed startActivity
                // throws ActivityNotFoundException and the web page opens instead.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });
        dialog.show();
    }
}
