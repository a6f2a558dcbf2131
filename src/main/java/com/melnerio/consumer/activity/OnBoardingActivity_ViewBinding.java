/*
 * Binds the onboarding screen's views into an OnBoardingActivity and sends clicks on its three
 * buttons to one shared handler. The constructor finds each required view under the given root,
 * casts it to the field's type and stores it on the target. For the clickable views it also keeps
 * the view in a field of its own, so that unbind can later detach the listener. unbind undoes all
 * of this once: it clears the target's fields, then each kept view's listener, and it throws if it
 * is called again.
 */
package com.melnerio.consumer.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;

import com.dev.sacot41.scviewpager.DotsView;
import com.dev.sacot41.scviewpager.SCViewPager;
import com.melnerio.abm.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class OnBoardingActivity_ViewBinding implements Unbinder {
  public OnBoardingActivity target;

  public View viewSignUpWithEmail;

  public View viewSignUp;

  public View viewLater;

  /**
   * Each ButterKnife lookup throws if source has no view with that id or the view has the wrong
   * type. The layout must therefore contain all eight ids before the activity is bound.
   */
  public OnBoardingActivity_ViewBinding(final OnBoardingActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.sign_up_with_email, "field 'signUpWithEmail' and method 'onOnBoardingClickListener'");
    target.signUpWithEmail = Utils.castView(view, R.id.sign_up_with_email, "field 'signUpWithEmail'", Button.class);
    viewSignUpWithEmail = view;
    // The debouncing listener drops a repeat click that arrives before the last one is handled, so
    // a quick double tap calls the handler once. All three buttons share
    // onOnBoardingClickListener, so that method must tell them apart by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOnBoardingClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_up, "field 'signUp' and method 'onOnBoardingClickListener'");
    target.signUp = Utils.castView(view, R.id.sign_up, "field 'signUp'", Button.class);
    viewSignUp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOnBoardingClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.later, "field 'later' and method 'onOnBoardingClickListener'");
    target.later = Utils.castView(view, R.id.later, "field 'later'", ImageButton.class);
    viewLater = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOnBoardingClickListener(v);
      }
    });
    target.titleFirst = Utils.findRequiredViewAsType(source, R.id.title_first, "field 'titleFirst'", TextView.class);
    target.titleSecond = Utils.findRequiredViewAsType(source, R.id.title_second, "field 'titleSecond'", TextView.class);
    target.titleThird = Utils.findRequiredViewAsType(source, R.id.title_third, "field 'titleThird'", TextView.class);
    target.dots = Utils.findRequiredViewAsType(source, R.id.dots, "field 'dots'", DotsView.class);
    target.onboardViewPager = Utils.findRequiredViewAsType(source, R.id.onboard_viewPager, "field 'onboardViewPager'", SCViewPager.class);
  }

  @Override
  public void unbind() {
    OnBoardingActivity target = this.target;
    // target is set to null before anything else, so a second unbind hits this check and throws;
    // callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.signUpWithEmail = null;
    target.signUp = null;
    target.later = null;
    target.titleFirst = null;
    target.titleSecond = null;
    target.titleThird = null;
    target.dots = null;
    target.onboardViewPager = null;

    // The listeners are cleared because the anonymous handlers capture target, and leaving them
    // attached would keep the activity reachable from its views.
    viewSignUpWithEmail.setOnClickListener(null);
    viewSignUpWithEmail = null;
    viewSignUp.setOnClickListener(null);
    viewSignUp = null;
    viewLater.setOnClickListener(null);
    viewLater = null;
  }
}
