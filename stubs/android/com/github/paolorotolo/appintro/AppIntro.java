// Stand-in for AppIntro (com.github.paolorotolo:appintro): the served 4.1.0 is built on the support
// library, which this AndroidX app can't take without Jetifier. A plain intro: the slides in a
// ViewPager, with skip, next and done buttons below them.
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity {

    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private Button skip;
    private Button next;
    private Button done;
    private boolean progressButtonEnabled = true;
    private boolean skipButtonShown = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            private int current;

            @Override
            public void onPageSelected(int position) {
                onSlideChanged(slides.get(current), slides.get(position));
                current = position;
                updateButtons();
            }
        });
        skip = button("SKIP", v -> onSkipPressed(currentSlide()));
        next = button("NEXT", v -> pager.setCurrentItem(pager.getCurrentItem() + 1));
        done = button("DONE", v -> onDonePressed(currentSlide()));

        LinearLayout bar = new LinearLayout(this);
        bar.addView(skip);
        bar.addView(next);
        bar.addView(done);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar);
        setContentView(root);
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private Fragment currentSlide() {
        return slides.isEmpty() ? null : slides.get(pager.getCurrentItem());
    }

    private void updateButtons() {
        boolean last = pager.getCurrentItem() == slides.size() - 1;
        skip.setVisibility(skipButtonShown ? View.VISIBLE : View.INVISIBLE);
        next.setVisibility(progressButtonEnabled && !last ? View.VISIBLE : View.GONE);
        done.setVisibility(progressButtonEnabled && last ? View.VISIBLE : View.GONE);
    }

    public void addSlide(Fragment slide) {
        slides.add(slide);
        pager.getAdapter().notifyDataSetChanged();
        updateButtons();
    }

    public void showSkipButton(boolean show) {
        skipButtonShown = show;
        updateButtons();
    }

    public void setDoneText(CharSequence text) {
        done.setText(text);
    }

    public void setProgressButtonEnabled(boolean enabled) {
        progressButtonEnabled = enabled;
        updateButtons();
    }

    /** The library vibrates on each button press when asked; this stand-in has no vibration to turn on. */
    public void setVibrate(boolean vibrate) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
    }
}
