package com.melnerio.consumer.activity;

import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.databinding.DataBindingUtil;

import com.melnerio.abm.R;
import com.melnerio.consumer.beans.facility.Facility;
import com.melnerio.consumer.beans.facility.FacilityReview;

import app.databinding.RatingBinding;
import app.databinding.ReviewsBinding;
import app.location.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Every review of a lot, opened from the lot screen's more-reviews button with the lot's bundle
 * under "facility"; the lot screen itself lists the first three. Each row is filled as the lot
 * screen fills its own: stars, author, text and date.
 */
public class ReviewsActivity extends MelnerioActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Facility facility = Facility.createFromBundle(getIntent().getBundleExtra("facility"));
        ReviewsBinding reviews = DataBindingUtil.setContentView(this, R.layout.reviews_layout);
        ToastUtils.setupActionBar(getSupportActionBar(), R.string.reviews, true);

        SimpleDateFormat inputDtFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        for (FacilityReview review : facility.reviews) {
            RatingBinding row = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.review, null, false);
            row.reviewsScore.setRating(review.stars);
            row.author.setText(review.author);
            row.description.setText(review.description);
            try {
                row.date.setText(outputDateFormat.format(inputDtFormat.parse(review.date)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            reviews.reviewsWrapper.addView(row.getRoot());
        }
    }
}
