/*
 * Shows a four-page image walkthrough in a ViewPager with a dots indicator and a circular progress
 * bar that advances 25 points per page. Next moves forward one page; on the last page it closes
 * the screen. When the screen is launched with the showDone extra, closing first stores the HELP
 * flag in shared preferences and opens MainActivity. The done click handler follows the same close
 * path from any page.
 */
package com.valtalix.anyscrn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.valtalix.anyscrn.R;
import com.valtalix.anyscrn.ui.fragments.ImageFragment;
import com.valtalix.anyscrn.utils.Constant;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

public class HelpActivity extends AppCompatActivity {
    ViewPager viewPager;
    DotsIndicator dotsIndicator;
    View done;
    CircularProgressIndicator progress;
    View next;
    ImageView back;

    /**
     * Page drawables in display order. getCount follows this array's length, but the 25-per-page
     * progress and the last-page index 3 in the Next handler assume exactly four pages.
     */
    int[] images = new int[]{
            R.drawable.help_1,
            R.drawable.help_2,
            R.drawable.help_3,
            R.drawable.help_4
    };
    boolean showDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        viewPager = findViewById(R.id.viewPager);
        dotsIndicator = findViewById(R.id.dots_indicator);
        done = findViewById(R.id.done);
        next = findViewById(R.id.next);
        progress = findViewById(R.id.progress);

        viewPager.setAdapter(new MyPager(getSupportFragmentManager()));
        dotsIndicator.setViewPager(viewPager);
        // Defaults to false, in which case closing the walkthrough just finishes it without
        // marking help as seen.
        showDone = getIntent().getBooleanExtra("showDone", false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page index 0 shows 25 and index 3 shows 100. onPageSelected is not called for
                // the initial page, so the progress starts from its layout value.
                progress.setProgress((position + 1) * 25);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Index 3 is the last of the four pages, so Next acts as done there.
                    if (viewPager.getCurrentItem() == 3) {
                        if (showDone) {
                            // apply() writes asynchronously, so the flag may land after
                            // MainActivity starts.
                            getSharedPreferences(Constant.MySharedPref, MODE_PRIVATE)
                                    .edit()
                                    .putBoolean(Constant.HELP, true)
                                    .apply();
                            startActivity(new Intent(HelpActivity.this, MainActivity.class));
                        }
                        finish();
                    } else {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does the same close as Next on the last page, but is reachable from any page. It writes the
     * HELP flag asynchronously through apply() before MainActivity starts.
     */
    public void done(View view) {
        if (showDone) {
            getSharedPreferences(Constant.MySharedPref, MODE_PRIVATE)
                    .edit()
                    .putBoolean(Constant.HELP, true)
                    .apply();
            startActivity(new Intent(HelpActivity.this, MainActivity.class));
        }
        finish();
    }

    private class MyPager extends FragmentPagerAdapter {
        public MyPager(FragmentManager fm) {
            // Only the visible page's fragment reaches the resumed state. getItem builds each page
            // from its drawable id.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return ImageFragment.getInstance(images[position]);
        }

        @Override
        public int getCount() {
            return images.length;
        }
    }

    /**
     * Click handler that goes through the normal back handling, so it behaves like the system back
     * button.
     */
    public void back(View view) {
        onBackPressed();
    }
}
