/*
 * Shows one schedule session: finds it by id in the application config, then fills the header,
 * time, place, description, track chips, speakers, documents and maps, and binds the rating panel
 * and bookmark menu. onViewCreated drives the one-time fill through a config subscription that is
 * dropped when the view is destroyed. onResume refreshes the rating panel and reloads the
 * session's polls to show or hide the polls panel and its unvoted-count badge. mFeatureId and
 * mFeatureType are shared state: they are set only when the config search finds the session and
 * are then passed to the rating panel. Section header clicks scroll to that header, and speaker or
 * document rows open details or downloads.
 */
package com.brivivel.android.app.fragments.schedule;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brivivel.android.app.activities.ModalActivity;
import com.brivivel.android.app.adapters.guide.DocumentsAdapter;
import com.brivivel.android.app.adapters.guide.SpeakersAdapter;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.guide.SpeakerDetailsFragment;
import com.brivivel.android.app.keen.KeenHelper;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.features.guide.ScheduleFeature;
import com.brivivel.android.app.model.features.guide.list.SpeakersFeature;
import com.brivivel.android.app.model.features.items.Booth;
import com.brivivel.android.app.model.features.items.Day;
import com.brivivel.android.app.model.features.items.FileItem;
import com.brivivel.android.app.model.features.items.Session;
import com.brivivel.android.app.model.features.items.Speaker;
import com.brivivel.android.app.model.features.items.Track;
import com.brivivel.android.app.model.timeline.quickpoll.QuickPollTimeLineItem;
import com.brivivel.android.app.providers.HoustonProvider;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.android.app.widget.RichTextView;
import com.brivivel.android.app.widget.controller.BookmarkController;
import com.brivivel.android.app.widget.controller.GuideActionFabController;
import com.brivivel.android.app.widget.controller.RatingPanelController;
import com.brivivel.confg1yg6x.R;
import com.github.clans.fab.FloatingActionMenu;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.apmem.tools.layouts.FlowLayout;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

@FragmentWithArgs
public class SessionFragment extends BaseAppFragment implements AppStageInjectable {

    /**
     * Badge cap: any unvoted count above this value is shown as "5+".
     */
    private static final int MAX_POLLS_BADGE_NUMBER = 5;

    /**
     * The view fields below are assigned by the generated view binder and nulled again on unbind,
     * so they are only valid while the view exists.
     */
    ProgressLayout progressLayout;

    FlowLayout tracksFlowLayout;

    TextView titleTextView;

    TextView timeSpanTextView;

    TextView placeTextView;

    RelativeLayout pollsLayout;

    TextView pollsNumberTextView;

    TextView descriptionCategoryTextView;

    TextView speakersCategoryTextView;

    LinearLayout speakersLayout;

    LinearLayout headerContainer;

    View ratingLayout;

    TextView documentsCategoryTextView;

    LinearLayout documentsLayout;

    FloatingActionMenu menuFab;

    RichTextView descriptionRichTextView;

    ObservableScrollView scrollView;

    LinearLayout mapsLayout;

    /**
     * The injected collaborators are filled by injectMembers through the stage component.
     */
    @Inject
    KeenHelper keenHelper;

    @Inject
    SocialProvider socialProvider;

    @Inject
    HoustonProvider houstonProvider;

    @Inject
    BookmarkController bookmarkController;

    @Inject
    RatingPanelController ratingPanelController;

    @Inject
    GuideActionFabController guideActionFabController;

    /**
     * Id matched against every session of every schedule day in the config; it also keys the polls
     * request and the rating panel.
     */
    @Arg
    String sessionId;
    /**
     * Both stay null until the config callback finds the session, so a rating panel bound before
     * that receives null feature values.
     */
    private String mFeatureId;
    private String mFeatureType;
    @Arg(required = false)
    Session initialSession;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_session;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.details);
    }

    @Override
    public void onViewCreated(View fragmentView, Bundle savedInstanceState) {
        super.onViewCreated(fragmentView, savedInstanceState);
        // The spinner stays up until the config callback switches to CONTENT, or to ERROR when the
        // session is missing.
        progressLayout.switchState(ProgressLayout.State.PROGRESS);

        final int color = getBaseActivity().getAppColor();
        final float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the V channel of HSV is scaled, so hue and saturation keep the app color; for
        // example, a value of 1.0 becomes 0.9, giving a slightly darker header.
        hsv[2] *= 0.9f; // decrease brightness
        headerContainer.setBackgroundColor(Color.HSVToColor(hsv));

        // Registered so the config subscription ends with the view; the callback writes to views
        // that must still exist.
        addOnDestroyViewSubscription(
                houstonProvider.getApplicationConfig()
                .subscribe(config -> {
                    Session session = null;
                    List<Booth> attachedMaps = Collections.emptyList();

                    final List<ScheduleFeature> featureList = config.data.getFeaturesByClass(ScheduleFeature.class);
                    // The label lets the innermost match leave all three loops at once, so the
                    // first schedule feature, day and session with this id wins and later
                    // duplicates are ignored.
                    loop:
                    for (ScheduleFeature scheduleFeature : featureList) {
                        for (Day day : scheduleFeature.days) {
                            for (Session daySession : day.sessions) {
                                if (daySession.id.equals(sessionId)) {
                                    mFeatureId = scheduleFeature.id;
                                    mFeatureType = scheduleFeature.type;
                                    session = daySession;
                                    // Maps are looked up only for the matched session and default
                                    // to an empty list otherwise.
                                    attachedMaps = Utils.findAttachedMaps(daySession.id, config);
                                    break loop;
                                }
                            }
                        }
                    }

                    // Without a match nothing else is bound and the error state replaces the
                    // spinner.
                    if (session == null) {
                        progressLayout.switchState(ProgressLayout.State.ERROR);
                        return;
                    }

                    final boolean sessionHasSpeakers = session != null && hasSpeakers(config);
                    final boolean sessionHasDocuments = hasDocuments(session);

                    // Called again here because mFeatureId and mFeatureType were only just set,
                    // while the call in onResume may have run before the config arrived.
                    updateRatingPanel();

                    String sessionStartTime = Utils.formatLocalTime(getActivity(), session.startTime);
                    String sessionEndTime = Utils.formatLocalTime(getActivity(), session.endTime);

                    Utils.setValueOrHide(session.title, titleTextView);
                    // Joins the two formatted local times as, for example, "10:00 → 11:00".
                    Utils.setValueOrHide(String.format("%s → %s",
                            sessionStartTime, sessionEndTime), timeSpanTextView);
                    Utils.setValueOrHide(session.location, placeTextView);

                    // A description made only of whitespace counts as empty, so both the header
                    // and the text are hidden for it.
                    if (TextUtils.isEmpty(session.description) || TextUtils.isEmpty(session.description.trim())) {
                        descriptionCategoryTextView.setVisibility(View.GONE);
                        descriptionRichTextView.setVisibility(View.GONE);
                    } else {
                        descriptionCategoryTextView.setVisibility(View.VISIBLE);
                        descriptionRichTextView.setVisibility(View.VISIBLE);
                        descriptionRichTextView.setText(session.description);
                    }

                    // Old chips are cleared first so that running this callback again does not
                    // duplicate them.
                    tracksFlowLayout.removeAllViews();

                    if (!session.hasTracks()) {
                        tracksFlowLayout.setVisibility(View.GONE);
                    } else {
                        tracksFlowLayout.setVisibility(View.VISIBLE);

                        final List<Track> tracks = session.getTrackList(getBaseActivity());
                        for (Track track : tracks) {
                            final TextView trackView = new TextView(tracksFlowLayout.getContext());
                            trackView.setText(track.title);
                            final int padding = getResources().getDimensionPixelSize(R.dimen.small_margin);
                            trackView.setPadding(padding, 0, padding, 0);
                            trackView.setCompoundDrawablePadding(padding);
                            // ARGB value: white with alpha 0xcc, which is about 80% opacity.
                            trackView.setTextColor(0xccffffff);
                            trackView.setGravity(Gravity.CENTER);

                            // Each chip gets a 10dp circle in the track's color, drawn to the left
                            // of its title.
                            ShapeDrawable circle = new ShapeDrawable(new OvalShape());
                            circle.getPaint().setColor(track.parseColor());
                            circle.getPaint().setAntiAlias(true);
                            circle.setIntrinsicWidth(Utils.dipToPixels(tracksFlowLayout.getContext(), 10));
                            circle.setIntrinsicHeight(Utils.dipToPixels(tracksFlowLayout.getContext(), 10));
                            trackView.setCompoundDrawablesWithIntrinsicBounds(circle, null, null, null);

                            tracksFlowLayout.addView(trackView);
                        }
                    }

                    speakersCategoryTextView.setVisibility(sessionHasSpeakers ? View.VISIBLE : View.GONE);
                    speakersLayout.setVisibility(sessionHasSpeakers ? View.VISIBLE : View.GONE);

                    if (sessionHasSpeakers) {
                        setupSpeakers(config);
                    }

                    documentsCategoryTextView.setVisibility(sessionHasDocuments ? View.VISIBLE : View.GONE);
                    documentsLayout.setVisibility(sessionHasDocuments ? View.VISIBLE : View.GONE);

                    if (sessionHasDocuments) {
                        setupDocuments(session.files);
                    }

                    // Each attached map or booth row is bound into mapsLayout; selecting one opens
                    // the fragment it supplies in a modal activity.
                    Utils.bindBoothes(session, attachedMaps,
                            mapsLayout, (fr) -> startActivity(ModalActivity.intent(getBaseActivity(), fr)),
                                    keenHelper);

                    // The bookmark and notes menu is bound to this session, and its subscription
                    // is tied to the view's lifetime.
                    addOnDestroyViewSubscription(guideActionFabController.bindBookmarkAndNotesButton(session,
                            menuFab, getBaseActivity()));

                    // Content is revealed only after every section has been filled.
                    progressLayout.switchState(ProgressLayout.State.CONTENT);

                })
        );
        // Runs outside the config callback, so the menu hides on scroll even while the session is
        // still loading.
        Utils.hideFABOnScroll(menuFab, scrollView);
    }

    /**
     * A single holder is reused for every row: ButterKnife.bind repoints it at each newly inflated
     * row before bindDocumentView fills that row. Clicking a row reports the file view and then
     * starts the download.
     */
    private void setupDocuments(List<FileItem> documents) {
        documentsLayout.removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        final DocumentsAdapter.DocumentViewHolder holder =
                new DocumentsAdapter.DocumentViewHolder();

        for(final FileItem document : documents) {
            final View convertView =
                inflater.inflate(R.layout.adapter_item_document, documentsLayout, false);

            ButterKnife.bind(holder, convertView);

            DocumentsAdapter.bindDocumentView(holder, document, getActivity());

            convertView.setOnClickListener((v) -> {
                keenHelper.reportFileView(document.id);
                Utils.downloadFileItem(document, getActivity());
            });

            documentsLayout.addView(convertView);
        }
    }

    /**
     * Rating and polls are refreshed on every resume, and the polls subscription is dropped on
     * pause so it never updates a paused screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        updateRatingPanel();

        // publish shares one pass over the response items between both branches. The branches
        // filter to open, non-hidden polls, then zip emits one pair: whether any such poll exists,
        // and how many of them have voted == 0. For example, three open polls with one already
        // voted give (true, 2).
        addOnPauseSubscription(socialProvider.pollsForSession(sessionId)
                .flatMap(response -> Observable.from(response.items).publish(itemsStream -> {
                    // Keep only open polls that are not hidden
                    final Observable<QuickPollTimeLineItem> timeLineItemsStream = itemsStream
                            .filter((QuickPollTimeLineItem item) ->
                                            (item.entry.hidden == null || !item.entry.hidden.status)
                                                    && "open".equals(item.entry.status));

                    // Combine streams to one
                    return Observable.zip(
                            timeLineItemsStream.isEmpty().map(RxUtils.not),
                            timeLineItemsStream
                                    .filter(item -> item.entry.voted == 0)
                                    .count(),
                            Pair::create);
                }))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(presentingAndUnvotedCountPair -> {
                    // first means at least one open, visible poll exists; second is the number of
                    // those not yet voted on.
                    final Boolean isPresentingNow = presentingAndUnvotedCountPair.first;
                    final int unvotedCount = presentingAndUnvotedCountPair.second;

                    pollsLayout.setVisibility(isPresentingNow ? View.VISIBLE : View.GONE);
                    if (isPresentingNow) {
                        // No badge is shown when every open poll has been voted on.
                        if (unvotedCount <= 0) {
                            pollsNumberTextView.setVisibility(View.GONE);
                        } else {
                            pollsNumberTextView.setVisibility(View.VISIBLE);
                        }

                        if (unvotedCount > 0) {
                            // For example, 3 unvoted polls show "3" and 7 show "5+".
                            final String badgeText = unvotedCount > MAX_POLLS_BADGE_NUMBER
                                    ? MAX_POLLS_BADGE_NUMBER + "+"
                                    : String.valueOf(unvotedCount);
                            pollsNumberTextView.setText(badgeText);
                        }
                    }
                }, e -> Timber.e(e, "fail to load polls for session")));
    }

    /**
     * Each call adds another subscription to the destroy-view list and binds the panel with type
     * "session" and the current feature values, which may still be null.
     */
    private void updateRatingPanel() {
        addOnDestroyViewSubscription(ratingPanelController.bind(ratingLayout, sessionId, "session",
                mFeatureId, mFeatureType, getBaseActivity()));
    }

    /**
     * Scans every speakers feature and keeps the speakers whose scheduleSessions list contains
     * this sessionId. Each kept speaker gets an inflated row in speakersLayout. Observable.from
     * over an in-memory list emits on the calling thread, so rows are added before the method
     * returns. An error hides the whole speakers section.
     */
    private void setupSpeakers(AppStageConfig config) {
        speakersLayout.removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(getActivity());

        Observable.from(config.data.features)
                .ofType(SpeakersFeature.class)
                .flatMapIterable(fr -> Utils.emptyIfNull(fr.speakers))
                .filter((Speaker speaker) -> speaker.scheduleSessions != null
                        && speaker.scheduleSessions.contains(sessionId))
                .subscribe(
                (final Speaker speaker) -> {
                    final View convertView =
                        inflater.inflate(R.layout.adapter_item_speaker, speakersLayout, false);

                    final SpeakersAdapter.SpeakerViewHolder speakerViewHolder =
                            new SpeakersAdapter.SpeakerViewHolder(convertView);

                    // The callback rebuilds the entire list from the same config, which works
                    // because setupSpeakers clears speakersLayout first.
                    SpeakersAdapter.bindSpeakerView(speakerViewHolder, speaker, getActivity(),
                            bookmarkController, () -> {
                        setupSpeakers(config);
                    });

                    // The details open is reported before switching to the speaker's screen.
                    convertView.setOnClickListener(v -> {
                        keenHelper.reportObjectDetails(speaker.featureId, speaker.type, speaker.id, sessionId, "object");
                        getBaseActivity().switchContent(SpeakerDetailsFragment.newInstance(speaker));
                    });
                    speakersLayout.addView(convertView);
                },
                (throwable) -> {
                    speakersLayout.setVisibility(View.GONE);
                    speakersCategoryTextView.setVisibility(View.GONE);
                });
    }

    /**
     * Uses the same test as setupSpeakers and returns true at the first match. Speakers features
     * with a null speaker list are skipped.
     */
    private boolean hasSpeakers(AppStageConfig config) {
        for(SpeakersFeature speakersFeature : config.data.getFeaturesByClass(SpeakersFeature.class)) {
            if(speakersFeature.speakers == null) {
                continue;
            }

            for(Speaker speaker : speakersFeature.speakers) {
                if(speaker.scheduleSessions != null &&
                        speaker.scheduleSessions.contains(sessionId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null file list and an empty one both count as no documents.
     */
    private boolean hasDocuments(Session session) {
        return session.files != null && !session.files.isEmpty();
    }

    /**
     * Called by the polls panel click set up in the view binder.
     */
    protected void openPolls() {
        getBaseActivity().switchContent(SessionPollsFragment
                .newInstance(sessionId));
    }

    /**
     * Called by the section header clicks. x stays 0, and y is the header's top edge within its
     * parent.
     */
    protected void scrollToView(View view) {
        scrollView.smoothScrollTo(0, view.getTop());
    }

    @Override
    public void injectMembers(AppStageComponent appStageComponent) {
        appStageComponent.inject(this);
    }

}
