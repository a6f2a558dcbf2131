package com.melnerio.consumer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.dev.sacot41.scviewpager.DotsView;
import com.dev.sacot41.scviewpager.SCViewPager;
import com.melnerio.abm.R;

import app.parkings.ParkingPrefs;

/**
 * Shown on the first run: three pages of introduction, each with its title, and the ways in.
 */
public class OnBoardingActivity extends AppCompatActivity {

    public Button signUpWithEmail;
    public Button signUp;
    public ImageButton later;
    public TextView titleFirst;
    public TextView titleSecond;
    public TextView titleThird;
    public DotsView dots;
    public SCViewPager onboardViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        ButterKnife.bind(this);

        final TextView[] titles = {titleFirst, titleSecond, titleThird};
        dots.setNumberOfPage(titles.length);
        onboardViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        onboardViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                dots.selectDot(position);
                for (int i = 0; i < titles.length; i++) {
                    titles[i].setVisibility(i == position ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Every button ends the introduction, so it is not shown again; the sign-up ones open account
     * creation or the log-in screen.
     */
    public void onOnBoardingClickListener(View view) {
        ParkingPrefs.splashScreenShown = true;
        ParkingPrefs.savePreferences(this);
        if (view.getId() == R.id.sign_up_with_email) {
            startActivity(new Intent(this, CreateAccountActivity.class));
        } else if (view.getId() == R.id.sign_up) {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }
}
