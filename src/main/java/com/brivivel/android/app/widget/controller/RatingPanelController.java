package com.brivivel.android.app.widget.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.model.rating.ItemRating;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.confg1yg6x.R;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

/**
 * Fills a details screen's rating panel: the user's stars and the average, read from the server;
 * touching the stars sends the user's rating.
 */
public class RatingPanelController {

    private final SocialProvider socialProvider;

    @Inject
    public RatingPanelController(SocialProvider socialProvider) {
        this.socialProvider = socialProvider;
    }

    /**
     * The panel goes inside ratingLayout (a ViewGroup); unsubscribing stops loading and sending.
     */
    public Subscription bind(View ratingLayout, String itemId, String itemType, String featureId,
                             String featureType, BaseAppActivity activity) {
        final ViewGroup container = (ViewGroup) ratingLayout;
        if (container.getChildCount() == 0) {
            LayoutInflater.from(activity).inflate(R.layout.layout_rating_panel, container, true);
        }
        container.setVisibility(View.VISIBLE);
        final RatingBar ratingBar = (RatingBar) container.findViewById(R.id.rating_bar);
        final TextView summary = (TextView) container.findViewById(R.id.rating_summary_text_view);

        final CompositeSubscription subscriptions = new CompositeSubscription();
        subscriptions.add(socialProvider.itemRating(itemId, itemType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rating -> show(rating, ratingBar, summary),
                        e -> Utils.userError(activity, e, activity.getString(R.string.unable_to_load_rating),
                                "rating load failed")));

        ratingBar.setOnRatingBarChangeListener((bar, stars, fromUser) -> {
            if (!fromUser) {
                return;
            }
            subscriptions.add(socialProvider.rateItem(itemId, itemType, featureId, featureType, (int) stars)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(rating -> show(rating, ratingBar, summary),
                            e -> Utils.userError(activity, e, activity.getString(R.string.unable_to_rate),
                                    "rating failed")));
        });
        subscriptions.add(Subscriptions.create(() -> ratingBar.setOnRatingBarChangeListener(null)));
        return subscriptions;
    }

    private static void show(ItemRating rating, RatingBar ratingBar, TextView summary) {
        ratingBar.setRating(rating.rating);
        summary.setText(summary.getResources().getQuantityString(R.plurals.rating_summary, rating.count,
                rating.average, rating.count));
    }
}
