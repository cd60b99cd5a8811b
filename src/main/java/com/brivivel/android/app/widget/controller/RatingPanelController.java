/*
 * Inflates the rating panel once into its container and ties the panel's visibility to the stage's
 * feedback settings stream. Each time rating becomes enabled, it fetches the item's rating from
 * SocialProvider. User touches on the stars send a rating, and the ItemRating that comes back is
 * shown. The returned CompositeSubscription is also stored as the container's tag, so a later bind
 * of the same container cancels the earlier one's loads, sends and listener.
 */
package com.brivivel.android.app.widget.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.model.rating.ItemRating;
import com.brivivel.android.app.model.requestademo.FeedbackSettings;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.providers.datasets.FeedbackSettingsReactiveDataset;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.confg1yg6x.R;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

/**
 * Fills a details screen's rating panel, when the stage's feedback settings allow rating: the
 * user's stars and the average, read from the server; touching the stars sends the user's rating.
 */
public class RatingPanelController {

    private final SocialProvider socialProvider;
    private final FeedbackSettingsReactiveDataset feedbackSettingsDataset;

    @Inject
    public RatingPanelController(SocialProvider socialProvider,
                                 FeedbackSettingsReactiveDataset feedbackSettingsDataset) {
        this.socialProvider = socialProvider;
        this.feedbackSettingsDataset = feedbackSettingsDataset;
    }

    /**
     * Rating is on when the stage's feedback settings enable it for this item type (no type list
     * means every type).
     */
    static boolean isRatingEnabled(FeedbackSettings settings, String itemType) {
        // Examples: with enabled and types ["session"], item type "exhibitor" gives false and
        // "session" gives true. With types null or empty, every item type gives true. Null
        // settings give false.
        return settings != null && settings.enabled
                && (settings.types == null || settings.types.isEmpty() || settings.types.contains(itemType));
    }

    /**
     * The panel goes inside ratingLayout (a ViewGroup) and shows only while the feedback settings
     * enable rating; unsubscribing stops loading and sending.
     */
    public Subscription bind(View ratingLayout, String itemId, String itemType, String featureId,
                             String featureType, BaseAppActivity activity) {
        final ViewGroup container = (ViewGroup) ratingLayout;
        // The layout is inflated only on the first bind, and later binds reuse the same RatingBar
        // and summary views.
        if (container.getChildCount() == 0) {
            LayoutInflater.from(activity).inflate(R.layout.layout_rating_panel, container, true);
        }
        final RatingBar ratingBar = (RatingBar) container.findViewById(R.id.rating_bar);
        final TextView summary = (TextView) container.findViewById(R.id.rating_summary_text_view);

        final CompositeSubscription subscriptions = new CompositeSubscription();
        // A new binding of the same panel replaces the earlier one.
        final Object previous = container.getTag(R.id.rating_layout);
        // Without this, an older binding would keep updating the panel and sending ratings
        // alongside the new one.
        if (previous instanceof Subscription) {
            ((Subscription) previous).unsubscribe();
        }
        container.setTag(R.id.rating_layout, subscriptions);
        // distinctUntilChanged stops settings updates that keep the same on/off result from
        // refetching. flatMap fetches again each time rating turns on. An error reaches
        // Utils.userError and ends this stream, so later settings changes are no longer followed.
        subscriptions.add(feedbackSettingsDataset.getUpdates()
                .map(settings -> isRatingEnabled(settings, itemType))
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(enabled -> container.setVisibility(enabled ? View.VISIBLE : View.GONE))
                .filter(enabled -> enabled)
                .flatMap(enabled -> socialProvider.itemRating(itemId, itemType))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rating -> show(rating, ratingBar, summary),
                        e -> Utils.userError(activity, e, activity.getString(R.string.unable_to_load_rating),
                                "rating load failed")));

        ratingBar.setOnRatingBarChangeListener((bar, stars, fromUser) -> {
            // show() calls setRating from code, which fires this listener with fromUser false.
            // Returning here keeps a displayed rating from being sent back.
            if (!fromUser) {
                return;
            }
            // The cast truncates, so 3.5 stars is sent as 3. Each send is added to the composite,
            // so unsubscribing cancels sends that are still in flight.
            subscriptions.add(socialProvider.rateItem(itemId, itemType, featureId, featureType, (int) stars)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(rating -> show(rating, ratingBar, summary),
                            e -> Utils.userError(activity, e, activity.getString(R.string.unable_to_rate),
                                    "rating failed")));
        });
        // Clearing the listener on unsubscribe stops a replaced binding from sending ratings.
        subscriptions.add(Subscriptions.create(() -> ratingBar.setOnRatingBarChangeListener(null)));
        return subscriptions;
    }

    private static void show(ItemRating rating, RatingBar ratingBar, TextView summary) {
        ratingBar.setRating(rating.rating);
        // rating.count picks the plural form and is also the second format argument, after
        // average. For example, count 1 selects the "one" form.
        summary.setText(summary.getResources().getQuantityString(R.plurals.rating_summary, rating.count,
                rating.average, rating.count));
    }
}
