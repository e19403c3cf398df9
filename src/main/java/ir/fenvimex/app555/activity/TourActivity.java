/*
 * Runs a three-page intro pager and, when the user skips or finishes it, records introSeen and
 * moves on to registration or the main screen. TourPagerAdapter supplies one LayoutFragment per
 * page. The page-change listener keeps the dot indicators and the skip, next and start buttons in
 * step with the selected page. setupIndicators builds as many dots as getCount returns, because
 * updateIndicators indexes them by page number. finishTour is the exit that writes introSeen;
 * leaving by back does not.
 */
package ir.fenvimex.app555.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.utility.GC;

import unnamed.LayoutFragment;
import unnamed.PrefsHelper;

public class TourActivity extends AppCompatActivity {

    ViewPager viewPager;
    PagerAdapter pagerAdapter;
    LinearLayout dotsContainer;
    Button skipButton;
    Button startButton;
    ImageButton nextButton;
    /**
     * Records which pager background was last set. The scroll callback fires on every frame of a
     * drag, so this flag lets it call setBackgroundColor only when the colour has to change.
     */
    boolean isBackgroundDefault = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar lets the tour layout draw beneath it. The flag is set before
        // setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.tour_layout);

        skipButton = findViewById(R.id.btn_skip);
        skipButton.setOnClickListener(this::onSkipClicked);

        nextButton = findViewById(R.id.btn_forward);
        nextButton.setOnClickListener(this::onNextClicked);

        startButton = findViewById(R.id.btn_start);
        startButton.setOnClickListener(this::onStartClicked);

        viewPager = findViewById(R.id.pager_intro);
        pagerAdapter = new TourPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicators(position);
                // Position 2 is the last page; there the start button takes the place of skip and
                // next.
                if (position == 2) {
                    skipButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                    startButton.setVisibility(View.VISIBLE);
                } else if (position < 2) {
                    skipButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    startButton.setVisibility(View.GONE);
                } else if (position == 3) {
                    finishTour();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (position == 2 && positionOffset > 0) {
                    if (isBackgroundDefault) {
                        viewPager.setBackgroundColor(Color.TRANSPARENT);
                        isBackgroundDefault = false;
                    }
                } else {
                    if (!isBackgroundDefault) {
                        viewPager.setBackgroundColor(TourActivity.this.getResources().getColor(android.support.v7.appcompat.R.color.primary_material_light));
                        isBackgroundDefault = true;
                    }
                }
            }
        });

        setupIndicators();
    }

    private void onSkipClicked(View view) {
        finishTour();
    }

    private void onNextClicked(View view) {
        // Moves forward one page with animation, and onPageSelected then updates the buttons and
        // dots. The next button is hidden on the last page, so it cannot move past it.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
    }

    private void onStartClicked(View view) {
        finishTour();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (viewPager != null) {
            // Removes the anonymous listener, which holds a reference to this activity, from the
            // pager.
            viewPager.clearOnPageChangeListeners();
        }
    }

    private void setupIndicators() {
        dotsContainer = findViewById(R.id.layout_indicators);

        float density = getResources().getDisplayMetrics().density;

        // Converts 5dp to pixels, rounded to the nearest whole pixel. Density 1.5 gives 7.5 + 0.5
        // = 8. Density 2.0 gives 10.5, which the cast cuts to 10.
        int pad = (int) ((5 * density) + 0.5f);
        // Must equal getCount and the 3 in updateIndicators. getChildAt assumes layout_indicators
        // holds only these dots, in page order.
        int totalCount = 3;

        for (int i = 0; i < totalCount; i++) {
            ImageView image = new ImageView(this);
            image.setImageResource(R.mipmap.ic_intro_indicator);
            image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            image.setAdjustViewBounds(true);
            image.setPadding(pad, 0, pad, 0);
            dotsContainer.addView(image);
        }
        // Page 0 is showing before any page-change event, so its dot is tinted here.
        updateIndicators(0);
    }

    private void updateIndicators(int currentItem) {
        // A position past the last dot is ignored rather than indexing a missing child.
        if (currentItem < 3) {
            for (int i = 0; i < 3; ++i) {
                ImageView dot = (ImageView) dotsContainer.getChildAt(i);
                if (i == currentItem) {
                    // The current page's dot takes the accent colour. The others get a transparent
                    // filter, which replaces any accent set by an earlier selection.
                    dot.setColorFilter(this.getResources().getColor(R.color.accent_material_light));
                } else {
                    dot.setColorFilter(this.getResources().getColor(android.R.color.transparent));
                }
            }
        }
    }

    private void finishTour() {
        // Uses the same default as the splash, so with no stored isFirst the tour leads to
        // registration.
        boolean isFirst = PrefsHelper.getBoolean2(GC.getInstance().getAppContext(), "isFirst", true);
        // Written before navigating, so the next splash skips the tour. Leaving by back from the
        // first page never reaches this, and the tour shows again on the next launch.
        PrefsHelper.putBoolean(GC.getInstance().getAppContext(), "introSeen", true);
        if (isFirst) {
            startActivity(new Intent(this, BaseActivity.class).putExtra("container", "register"));
            this.finish();
            this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            this.finish();
            this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the pages in reverse and leaves the activity only from the first page.
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    /**
     * FragmentStatePagerAdapter destroys the fragments of pages that go off screen and keeps only
     * their saved state.
     */
    class TourPagerAdapter extends FragmentStatePagerAdapter {
        TourPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 2 return null. getCount keeps the pager from asking for them.
            Fragment fragment = null;

            switch (position) {
                case 0:
                    fragment = LayoutFragment.newInstance(R.layout.first_intro_layout);
                    break;

                case 1:
                    fragment = LayoutFragment.newInstance(R.layout.second_intro_layout);
                    break;

                case 2:
                    fragment = LayoutFragment.newInstance(R.layout.third_intro_layout);
                    break;

            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

}
