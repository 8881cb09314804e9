/*
 * A bottom sheet asks for a star rating, then sends the user either to a store review or to a
 * feedback mail. The rating listener swaps the emoji animation and texts and stores the value in
 * userRate; the button's click listener reads userRate to pick the route. Ratings of 4 or 5 use
 * the Play in-app review flow when the "rate_app_mode" preference is "1", otherwise they open the
 * store listing. All other values open a mail chooser. Each route records through Photoshare that
 * feedback was given, except the in-app review route, which records it only when the review
 * request succeeds. Each route dismisses the sheet. The ReviewManager is held statically and is
 * set by the constructor or onAttach.
 */
package com.bramerel.sharekit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRatingBar;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

public class CustomFeedbackDialog extends BottomSheetDialogFragment {
    public AppCompatRatingBar ratingBar;
    public AppCompatButton rateButton;
    public LottieAnimationView animationView;
    public TextView subtitleView,titleView;
    public SharedPreferences sharedPreferences;
    /**
     * Read once per view creation; a missing key defaults to "1", which selects the in-app review
     * flow.
     */
    public   String rateAppMode;
    public Context context;
    /**
     * Stays 0 until the user touches the bar, so pressing the button without rating falls to the
     * mail branch.
     */
    private float userRate = 0;
    /**
     * Static, so every instance shares one manager and the most recently created instance's
     * manager replaces the previous one.
     */
    private static ReviewManager reviewManager;

    // Package of the Gmail app used to send the feedback mail
    public final String EMAIL = "com.google.android.gm";

    public CustomFeedbackDialog(Context context) {
        this.context = context;
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        CustomFeedbackDialog.reviewManager = ReviewManagerFactory.create(context);
    }

    /**
     * Used when the system recreates the sheet, e.g. after a rotation; onAttach then supplies the
     * context.
     */
    public CustomFeedbackDialog() {
    }

    /**
     * Fills the fields only when the no-argument constructor left them empty, so a context passed
     * to the other constructor is kept.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (this.context == null) {
            this.context = context;
            this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            CustomFeedbackDialog.reviewManager = ReviewManagerFactory.create(context);
        }
    }

    private void animateImage(LottieAnimationView view) {
        view.loop(true);
        view.playAnimation();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.feedback_custom_dialog, container, false);

        this.animationView = view.findViewById(R.id.ratingImg);
        this.ratingBar = view.findViewById(R.id.ratingBar);
        this.rateButton = view.findViewById(R.id.rateNowBtn);
        this.subtitleView = view.findViewById(R.id.subtitle);
        this.titleView = view.findViewById(R.id.title);

        rateAppMode = sharedPreferences.getString("rate_app_mode", "1");

        // The button keeps the unselected background until the first rating change switches it to
        // the blue one.
        rateButton.setBackgroundResource(R.drawable.round_un_select);


        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                // The branches are upper bounds checked in order, so a value falls into the first
                // band it fits. For example, 2.5 fails <= 1 and <= 2 and lands in the <= 3 band,
                // showing emoji3 with the apology text. Bands up to 3 ask for suggestions, while 4
                // and 5 thank the user and point to the store.
                if (rating <= 1) {
                    animationView.setAnimation(R.raw.emoji1);
                    animationView.loop(true);
                    animationView.animate();
                    rateButton.setBackgroundResource(R.drawable.round_back_blue_10);
                    subtitleView.setText("We're sorry to hear you,Please share your thoughts and suggestions with us.");
                    titleView.setText("Oh No!");
                    rateButton.setText("Rate Now");

                } else if (rating <= 2) {

                    animationView.setAnimation(R.raw.emoji2);
                    animationView.loop(true);
                    animationView.animate();
                    rateButton.setBackgroundResource(R.drawable.round_back_blue_10);

                    titleView.setText("Oh No!");
                    subtitleView.setText("We're sorry to hear you,Please share your thoughts and suggestions with us.");
                    rateButton.setText("Rate Now");

                } else if (rating <= 3) {
                    animationView.setAnimation(R.raw.emoji3);
                    animationView.loop(true);
                    animationView.animate();
                    rateButton.setBackgroundResource(R.drawable.round_back_blue_10);
                    titleView.setText("Oh No!");
                    subtitleView.setText("We're sorry to hear you,Please share your thoughts and suggestions with us.");
                    rateButton.setText("Rate Now");


                } else if (rating <= 4) {
                    animationView.setAnimation(R.raw.emoji4);
                    animationView.loop(true);
                    animationView.animate();
                    rateButton.setBackgroundResource(R.drawable.round_back_blue_10);

                    titleView.setText("We loved to hear from you!");
                    subtitleView.setText("Thanks for your valuable feedback.");
                    rateButton.setText("Rate on Google play");


                } else if (rating <= 5) {
                    rateButton.setBackgroundResource(R.drawable.round_back_blue_10);
                    animationView.setAnimation(R.raw.emoji5);
                    animationView.loop(true);
                    animationView.animate();

                    titleView.setText("We loved to hear from you!");
                    subtitleView.setText("Thanks for your valuable feedback.");
                    rateButton.setText("Rate on Google play");

                }

                // Loops and plays whichever animation the branch selected; if no branch matched,
                // the previous animation replays.
                animateImage(animationView);
                userRate = rating;

            }
        });


        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exact float comparison, so only exactly 4 or 5 takes the store path; a value
                // such as 4.5, or 0 before any rating, goes to mail.
                if (userRate == 5 || userRate == 4) {
                    if (rateAppMode.equals("1")){
                        // The request is asynchronous. The flow launches only if it succeeds, and
                        // it needs the stored context to be an Activity, because the cast fails
                        // otherwise.
                        CustomFeedbackDialog.getReviewManager().requestReviewFlow().addOnCompleteListener((Task<ReviewInfo> task) -> {
                            if (task.isSuccessful()) {
                                Log.e("TAG", "Task is successful");
                                // We can get the ReviewInfo object
                                Photoshare.updateFeedBackGivenPreference(context, true);
                                ReviewInfo reviewInfo = task.getResult();
                                CustomFeedbackDialog.getReviewManager().launchReviewFlow((Activity) context, reviewInfo).addOnCompleteListener(flow -> {
                                    // The flow has finished.
                                });
                            }

                        });

                        // Runs right after the request is queued, without waiting for the review
                        // flow to finish.
                        CustomFeedbackDialog.this.dismiss();

                    } else {
                        Photoshare.updateFeedBackGivenPreference(context, true);
                        // Tries the store app's market URI first and falls back to the web listing
                        // when no app handles it.
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.selfie_camera")));
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.selfie_camera")));
                        }
                        CustomFeedbackDialog.this.dismiss();
                    }
                } else {
                    // Builds a mail with preset recipients, subject and body. setPackage limits
                    // the chooser to the mail app named in EMAIL.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Selfie Camera");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Give us feedback");
                    emailIntent.putExtra(Intent.EXTRA_CC, new String[]{"cc@mail.example"});
                    emailIntent.setType("text/html");
                    emailIntent.setPackage(EMAIL);
                    context.startActivity(Intent.createChooser(emailIntent, "Send mail"));
                    // Feedback is recorded as soon as the chooser is shown, whether or not a mail
                    // is actually sent.
                    Photoshare.updateFeedBackGivenPreference(context, true);
                    CustomFeedbackDialog.this.dismiss();
                }
            }
        });
        return view;
    }


    /**
     * Returns the shared static manager, which is null until an instance has been built or
     * attached.
     */
    public static ReviewManager getReviewManager() {
        return reviewManager;
    }
}
