package com.melnerio.consumer.activity;

import static com.melnerio.consumer.tools.Screens.lotFromLink;
import static com.melnerio.consumer.tools.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melnerio.abm.R;
import com.melnerio.consumer.tools.Screens;
import com.melnerio.consumer.tools.Waiting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.server.StubServer;

/** Reviewing a lot and reading its reviews, from the lot screen a link opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ReviewJobsTest {

    private StubServer server;

    @Before
    public void serverUp() throws Exception {
        server = StubServer.start();
        server.received.clear();
    }

    private static AddReviewActivity writeReview(ParkableDetailsActivity lot) {
        lot.findViewById(R.id.add_review).performClick();
        return open(AddReviewActivity.class, shadowOf(lot).getNextStartedActivity());
    }

    private static void post(AddReviewActivity review) {
        shadowOf(Looper.getMainLooper()).idle();
        review.postReview.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aGuestReviewsALotAndItsReviewsShowIt() throws Exception {
        AddReviewActivity review = writeReview(lotFromLink("7002"));
        review.firstNameEdit.setText("Lee");
        review.lastNameEdit.setText("Park");
        review.reviewScore.setRating(4);
        review.reviewEdit.setText("Wide spaces, easy exit.");
        post(review);
        Waiting.until(review::isFinishing);
        assertTrue(ShadowToast.showedToast(review.getString(R.string.thanks_for_review)));
        String sent = server.receivedAt("/review").get(0).body;
        assertTrue(sent, sent.contains("pk_lot=7002") && sent.contains("stars=4"));

        ParkableDetailsActivity again = lotFromLink("7002");
        again.findViewById(R.id.more_reviews).performClick();
        List<String> shown = Screens.texts(open(ReviewsActivity.class, shadowOf(again).getNextStartedActivity()));
        assertTrue(shown.toString(), shown.contains("Wide spaces, easy exit.") && shown.contains("Lee Park"));
    }

    @Test
    public void aReviewNeedsAGuestsNamesARatingAndText() throws Exception {
        AddReviewActivity review = writeReview(lotFromLink("7001"));
        post(review);
        assertEquals(review.getString(R.string.required_field), review.firstNameInputLayout.getError().toString());

        review.firstNameEdit.setText("Lee");
        review.lastNameEdit.setText("Park");
        post(review);
        // the lot screen behind may show its own toast too
        assertTrue(ShadowToast.showedToast(review.getString(R.string.need_rating)));

        review.reviewScore.setRating(3);
        post(review);
        assertTrue(ShadowToast.showedToast(review.getString(R.string.need_review)));
        assertTrue(server.receivedAt("/review").isEmpty());
    }
}
