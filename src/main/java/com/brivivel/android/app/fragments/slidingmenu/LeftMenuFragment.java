/*
 * Builds the sliding left menu: a list that merges feature rows taken from the application config
 * with, outside an event, the events the user is checked in to, above which a header area switches
 * between sign-up, complete-profile and badge profile. onViewCreated connects RxJava streams from
 * ReactiveDataFacade and HoustonProvider to the views that the view binder has already assigned,
 * tying each subscription to the life of the view or of the fragment. Taps reach onItemClick and
 * the click handlers, which mostly ask the host activity's switchContent to show another fragment
 * or start MainActivity. While the fragment is resumed, a listener on the app preferences
 * recolours the back-to-events bar when the app colour changes.
 */
package com.brivivel.android.app.fragments.slidingmenu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivel.android.app.activities.MainActivity;
import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.adapters.FeaturesAdapter;
import com.brivivel.android.app.adapters.MenuEventAdapter;
import com.brivivel.android.app.dagger.annotations.AppId;
import com.brivivel.android.app.dagger.annotations.EventId;
import com.brivivel.android.app.dagger.annotations.ForApplication;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.AttendeeFragment;
import com.brivivel.android.app.fragments.EventCodeFragment;
import com.brivivel.android.app.fragments.EventsListFragment;
import com.brivivel.android.app.fragments.PoweredByBrivivelFragment;
import com.brivivel.android.app.fragments.TimeLineFragment;
import com.brivivel.android.app.fragments.WebViewFeatureFragment;
import com.brivivel.android.app.fragments.base.AbstractFeatureFragment;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.base.BaseFragment;
import com.brivivel.android.app.fragments.guide.AboutDetailsFragment;
import com.brivivel.android.app.fragments.guide.AboutListFragment;
import com.brivivel.android.app.fragments.guide.ExhibitorsFragment;
import com.brivivel.android.app.fragments.guide.InteractiveMapFeatureFragmentBuilder;
import com.brivivel.android.app.fragments.guide.PagerFragment;
import com.brivivel.android.app.fragments.guide.SpeakersFragment;
import com.brivivel.android.app.fragments.guide.SponsorsFragment;
import com.brivivel.android.app.fragments.maps.MapFeatureFragmentBuilder;
import com.brivivel.android.app.fragments.profiles.AttendeeProfileFragment;
import com.brivivel.android.app.fragments.profiles.AttendeeProfileFragmentBuilder;
import com.brivivel.android.app.fragments.schedule.SchedulePagerFragmentBuilder;
import com.brivivel.android.app.fragments.settings.GeneralSettingsFragment;
import com.brivivel.android.app.keen.KeenHelper;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.events.Event;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.fake.EventCodeFeature;
import com.brivivel.android.app.model.features.fake.EventFeature;
import com.brivivel.android.app.model.features.fake.FakeAttnedeeFeature;
import com.brivivel.android.app.model.features.fake.TimeLineFeature;
import com.brivivel.android.app.model.features.guide.MapFeature;
import com.brivivel.android.app.model.features.guide.ScheduleFeature;
import com.brivivel.android.app.model.features.guide.WebViewFeature;
import com.brivivel.android.app.model.features.guide.list.AboutFeature;
import com.brivivel.android.app.model.features.guide.list.ExhibitorsFeature;
import com.brivivel.android.app.model.features.guide.list.SpeakersFeature;
import com.brivivel.android.app.model.features.guide.list.SponsorsFeature;
import com.brivivel.android.app.model.features.guide.page.ExhibitMapFeature;
import com.brivivel.android.app.model.features.guide.page.InteractiveMapFeature;
import com.brivivel.android.app.model.features.guide.page.NewsFeature;
import com.brivivel.android.app.model.features.guide.page.TwitterFeature;
import com.brivivel.android.app.model.features.items.AboutSection;
import com.brivivel.android.app.providers.HoustonProvider;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.providers.datasets.FeedbackSettingsReactiveDataset;
import com.brivivel.android.app.ui.Source;
import com.brivivel.android.app.utils.AppMetadataHelper;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.AvatarUtils;
import com.brivivel.android.app.utils.FlowUtils;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.brivivel.android.app.widget.BrivivelButton;
import com.brivivel.config.R;
import com.commonsware.cwac.merge.MergeAdapter;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * The injected fields are filled by injectMembers, and onCreate and onViewCreated dereference
 * them, so injection has to have happened before those callbacks run.
 */
public class LeftMenuFragment extends BaseAppFragment implements SharedPreferences.OnSharedPreferenceChangeListener, AppStageInjectable {

    /**
     * View fields are package-private so the binder in this package can assign them; they are null
     * between unbind and the next bind.
     */
    ListView menuListView;
    View createAccountLayout;
    View backToEventsView;
    View poweredByBrivivelContainer;
    ImageView backToEventsArrow;
    View profileContainer;
    View searchView;

    ImageView poweredByBrivivelInfo;
    ImageView poweredByBrivivel;

    BrivivelButton createProfileButton;

    View statusBarPaddingView;

    LinearLayout rootLayout;

    /**
     * Menu background colour set by the binder, used as the backdrop when the app colour is
     * blended in updateBackToEventsColor.
     */
    int leftMenuBackground;

    /**
     * Created in onViewCreated and placed first in the merged list, which lets onItemClick pass
     * merged positions straight to it.
     */
    private FeaturesAdapter mFeaturesAdapter;

    @Inject
    @AppId
    protected String appId;
    /**
     * Null when the fragment is not inside an event; that decides whether the back-to-events bar
     * and search entry are shown.
     */
    @Inject
    @Nullable
    @EventId
    protected String eventId;
    @Inject
    protected HoustonProvider houstonProvider;
    @Inject
    ReactiveDataFacade dataFacade;
    @Inject
    FeedbackSettingsReactiveDataset feedbackSettingsDataset;
    @Inject
    SocialProvider socialProvider;
    @Inject
    KeenHelper keenHelper;
    @Inject
    FlowUtils flowUtils;
    @Inject
    AppMetadataHelper appMetadataHelper;
    @Inject
    @ForApplication
    SharedPreferences sharedPreferences;

    public LeftMenuFragment() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_left_menu;
    }

    private View getHeader(String title, ViewGroup parent) {
        // Inflated with attachToRoot false because the merged adapter hands the header to the list
        // itself; the parent only supplies layout params.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View header = inflater.inflate(R.layout.adapter_item_feature_header, parent, false);
        ((TextView)header.findViewById(R.id.text)).setText(title);
        return header;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Refreshes whose results are discarded through nop; the views read the data through the
        // matching getters and update streams instead. Tied to fragment destruction, so they
        // outlive a view recreation.
        addOnDestroySubscription(dataFacade.updateCommonSettings().subscribe(RxUtils.nop()));
        addOnDestroySubscription(dataFacade.updateSocialSettings().subscribe(RxUtils.nop()));
        addOnDestroySubscription(feedbackSettingsDataset.update().subscribe(RxUtils.nop()));
    }

    private void updateBackToEventsColor() {
        // Sets the app colour's alpha to 200 of 255 and composites it over the menu background.
        // For example, opaque red 0xFFFF0000 over white 0xFFFFFFFF gives 0xFFFF3737, because each
        // channel becomes about 78% app colour and 22% background.
        int color = ColorUtils.compositeColors(
                ColorUtils.setAlphaComponent(getBaseActivity().getAppColor(), 200), leftMenuBackground);
        backToEventsView.setBackgroundColor(color);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets the colour as soon as the view exists; later changes come through
        // onSharedPreferenceChanged.
        updateBackToEventsColor();

        addOnDestroyViewSubscription(dataFacade.getCommonSettings()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commonSettings -> {
                    boolean shouldShowPoweredBy;
                    // Before common settings are available, a builder boolean resource decides
                    // whether the powered-by block shows.
                    if (commonSettings == null) {
                        shouldShowPoweredBy = getResources().getBoolean(R.bool.builder_show_powered_by);
                    } else {
                        shouldShowPoweredBy = commonSettings.showPoweredBy;
                    }

                    poweredByBrivivelContainer.setVisibility(shouldShowPoweredBy
                            ? View.VISIBLE
                            : View.GONE);
                }));

        // The merged adapter is only filled and attached once the application config arrives
        // below, so until then the list has no adapter.
        final MergeAdapter adapter = new MergeAdapter();
        mFeaturesAdapter = new FeaturesAdapter(getActivity());
        // setupFeatures subscribes at once, and the features adapter keeps whatever data arrives
        // even before it is attached.
        setupFeatures(mFeaturesAdapter);

        // sync profile
        addOnDestroyViewSubscription(dataFacade.updateProfile().subscribe(RxUtils.nop()));

        // Back-to-events shows only for a non-single app that is inside an event.
        boolean notSingleApp = !appMetadataHelper.isSingle();
        // For example, a multi-app build with no eventId hides the bar, and a single app hides it
        // whatever eventId is.
        boolean shouldShowBackToEvents = notSingleApp && eventId != null;
        backToEventsView.setVisibility(shouldShowBackToEvents ? View.VISIBLE : View.GONE);

        // Search shows in a single app or inside an event, so it is hidden only in the event list
        // of a multi-app build.
        searchView.setVisibility(appMetadataHelper.isSingle() || null != eventId? View.VISIBLE : View.GONE);

        // The stream starts with NOT_LOGINED, so the sign-up button shows before any profile is
        // emitted. Null profiles are filtered out, which means a later null does not switch the
        // header back. switchMap drops the previous badge stream on each new profile, and a badge
        // then maps to HAVE_BADGE while a null badge maps to COMPLETE_PROFILE.
        addOnDestroyViewSubscription(Observable.concat(Observable.just(UIState.NOT_LOGINED),
                dataFacade.getProfileUpdates()
                        .filter(profile -> profile != null)
                        .switchMap(profile -> dataFacade.getMyBadgeUpdates()
                                .map(badge -> badge != null ? UIState.HAVE_BADGE : UIState.COMPLETE_PROFILE)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::switchUIState));

        // first() makes the merged list structure be built once from the first config. Feature
        // rows still follow later configs through setupFeatures.
        addOnDestroyViewSubscription(houstonProvider.getApplicationConfig()
                .first()
                .subscribe(appStageConfig -> {
                    // Added before anything else, so feature rows take the top positions of the
                    // merged list.
                    adapter.addAdapter(mFeaturesAdapter);
                    // Outside an event, a header and the list of checked-in events follow the
                    // features.
                    if (!appStageConfig.data.isEventOrSingleEvent()) {
                        View header = getHeader(getString(R.string.your_events_checked_in), menuListView);
                        adapter.addView(header, false);
                        final MenuEventAdapter eventsAdapter = new MenuEventAdapter(
                                getActivity(),
                                eventTuple -> {
                                    // Tapping an event's leave control asks for confirmation,
                                    // naming the event from the tuple's second element.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage(getString(R.string.leaving_confirmation_question,
                                            eventTuple.second.name));
                                    builder.setNegativeButton(android.R.string.cancel, null);
                                    builder.setPositiveButton(android.R.string.ok, (dialog1, which) -> {
                                        // Without a network it only alerts; the progress dialog
                                        // and checkout start only when a network is available.
                                        if (!Utils.isNetworkAvailable(getActivity())) {
                                            Utils.showAlert(getActivity(), getString(R.string.alert),
                                                    getString(R.string.no_internet_connection));
                                        } else {
                                            final ProgressDialog dialog = ProgressDialog.show(getActivity(), getString(R.string.leaving),
                                                    getString(R.string.this_can_take_feq_seconds), true, true);
                                            // Checks out, reports the checkout, then reloads the
                                            // event tuple list, and the list subscription below
                                            // then shows the updated events. finallyDo closes the
                                            // progress dialog on success and on error. Tied to
                                            // fragment destruction rather than the view.
                                            addOnDestroySubscription(socialProvider.checkout(eventTuple.first.id)
                                                    .doOnNext(unused -> keenHelper.reportCheckout(eventTuple.first.id))
                                                    .flatMap(unused -> dataFacade.updateEventTuplesList())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .finallyDo(dialog::cancel)
                                                    .subscribe(checkoutResult -> {
                                                        Timber.d("%s checkout ok", eventTuple.first.id);
                                                    }, e -> Timber.e(e, "failed to checkout event %s", eventTuple.first.id)));
                                        }
                                    });
                                    builder.create().show();
                                });
                        adapter.addAdapter(eventsAdapter);
                        // The filtering runs on the io scheduler and keeps only tuples whose
                        // attendee exists and is checked in; a null list becomes empty through
                        // emptyIfNull.
                        addOnDestroyViewSubscription(dataFacade.getEventTuplesListUpdates()
                                .observeOn(Schedulers.io())
                                .flatMap(eventCardTuples -> Observable.from(Utils.emptyIfNull(eventCardTuples))
                                        .filter(inList -> {
                                            return inList.first.attendee != null && inList.first.attendee.checkedIn;
                                        })
                                        .toList())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(eventTuples -> {
                                    // With no checked-in events the header is hidden, and
                                    // setActive false leaves it out of the merged list.
                                    header.setVisibility(eventTuples.size() > 0 ? View.VISIBLE : View.GONE);
                                    adapter.setActive(header, eventTuples.size() > 0);
                                    // Sorts the list in place using the open history that
                                    // onItemClick records through Utils.eventOpened, then hands
                                    // the sorted list to the adapter.
                                    Utils.sortEventsByLRU(eventTuples, sharedPreferences);
                                    eventsAdapter.swap(eventTuples);
                                }));
                    }

                    // The profile views are looked up again on each badge emission. With a badge,
                    // the name, company (hidden when setValueOrHide decides so) and an avatar
                    // sized to the left_menu_avatar_size dimension are filled in, and the settings
                    // icon opens GeneralSettingsFragment for the badge id. Without a badge, the
                    // settings icon runs the login or complete-profile flow instead. Errors show
                    // an alert with their message.
                    addOnDestroyViewSubscription(dataFacade.getMyBadgeUpdates()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(badge -> {

                                final TextView badgeNameTextView = (TextView) profileContainer.findViewById(R.id.badge_name_text_view);
                                final TextView badgeCompanyTextView = (TextView) profileContainer.findViewById(R.id.badge_company_text_view);
                                final RoundedImageView avatarImageView = (RoundedImageView) profileContainer.findViewById(R.id.avatar_image_view);
                                final ImageView settingsImageView = (ImageView) profileContainer.findViewById(R.id.profile_settings_image_view);

                                if (badge != null) {

                                    badgeNameTextView.setText(badge.attrs.name);

                                    Utils.setValueOrHide(badge.attrs.company, badgeCompanyTextView);

                                    int thumbnailSize = getResources().getDimensionPixelSize(R.dimen.left_menu_avatar_size);
                                    AvatarUtils.loadAvatarForBadge(getActivity(), badge, avatarImageView, thumbnailSize);
                                    settingsImageView.setOnClickListener(v -> {
                                        if (!Utils.isNetworkAvailable(getActivity())) {
                                            Utils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.no_internet_connection));
                                        } else {
                                            getBaseActivity().switchContent(GeneralSettingsFragment.newInstance(badge.id), Source.LEFT_MENU, false);
                                        }

                                    });
                                } else {
                                    settingsImageView.setOnClickListener(v -> {
                                        if (!Utils.isNetworkAvailable(getActivity())) {
                                            Utils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.no_internet_connection));
                                        } else {
                                            addOnDestroyViewSubscription(flowUtils.loginOrCompleteProfileFragment()
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(fragment -> getBaseActivity().switchContent(fragment, Source.LEFT_MENU, false)));
                                        }
                                    });
                                }
                            }, throwable -> Utils.showAlert(getActivity(), throwable.getLocalizedMessage())));

                    // Single choice mode and the adapter are set only after the config is in,
                    // inside the first() callback.
                    menuListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    menuListView.setAdapter(adapter);
                }));

    }

    private void setupFeatures(FeaturesAdapter featuresAdapter) {
        // A single app never offers joining other events. Otherwise the stream starts with false,
        // then for each tuple list it emits true when at least one event is hidden and not
        // attended. For example, a list whose one tuple has visibility "hidden" and attended false
        // keeps that tuple, isEmpty gives false, and not turns it into true. nullSafe counts a
        // missing second element or visibility as not hidden.
        final Observable<Boolean> canJoinOtherEvents = appMetadataHelper.isSingle()
                ? Observable.just(false)
                : Observable.concat(
                Observable.just(false),
                dataFacade.getEventTuplesListUpdates()
                        .flatMap(eventCardTuples -> Observable.from(Utils.emptyIfNull(eventCardTuples))
                                .filter(eventCardTuple -> {
                                            final Boolean hidden = Utils
                                                    .nullSafe(() -> eventCardTuple.second.visibility.equals("hidden"), false);
                                    return hidden && !eventCardTuple.first.attended;
                                }
                                )
                                .isEmpty()
                                .map(RxUtils.not)));

        // combineLatest emits again whenever either the config or canJoin changes, and the
        // adapter's data is replaced each time.
        addOnDestroyViewSubscription(Observable.combineLatest(houstonProvider.getApplicationConfig(), canJoinOtherEvents, Pair::new)
                .observeOn(AndroidSchedulers.mainThread())
                .map(configPair -> {
                    final AppStageConfig config = configPair.first;
                    final Boolean canJoin = configPair.second;
                    List<Feature> features;
                    if (config.data.features != null) {
                        // Copies the config's list so the insertions below do not change the
                        // config object.
                        features = new ArrayList<>(config.data.features);
                    } else {
                        features = new ArrayList<>();
                    }

                    // Inside an event the result is [TimeLine, Attendee, config features...].
                    // Outside, with canJoin true, EventCode is put at 0 and then Event at 0,
                    // giving [Event, EventCode, config features...]; with canJoin false it is
                    // [Event, config features...].
                    if (config.data.isEventOrSingleEvent()) { // we are in event, so we should show
                        // timeline
                        features.add(0, new TimeLineFeature(getActivity()));
                        features.add(1, new FakeAttnedeeFeature(getActivity()));
                    } else {
                        if (canJoin) {
                            features.add(0, new EventCodeFeature(getActivity()));
                        }
                        features.add(0, new EventFeature(getActivity()));
                    }

                    return features;
                })
                .subscribe(featuresAdapter::setData));
    }

    /**
     * The item comes from the merged adapter, so it is a Feature, an event tuple, or a header
     * view. A header matches neither branch, so tapping it does nothing.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getAdapter().getItem(position) instanceof Feature) {
            Feature feature = (Feature) parent.getAdapter().getItem(position);
            try {
                // Any exception, including the IllegalStateException for an unmapped feature, is
                // shown as an alert, and the selection is then left unchanged.
                BaseFragment newFragment = getFeatureFragment(keenHelper, feature, getBaseActivity());
                getBaseActivity().switchContent(newFragment, Source.LEFT_MENU,true);
                // This is valid only because the features adapter is first in the merged list, so
                // merged and feature positions match.
                mFeaturesAdapter.setSelectedIndex(position);
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showAlert(getActivity(), "" + e.getLocalizedMessage());
            }
        } else if (parent.getAdapter().getItem(position) instanceof ReactiveDataFacade.EventCardTuple) {
            Event event = ((ReactiveDataFacade.EventCardTuple) parent.getAdapter().getItem(position)).first;
            // Records the open so the LRU sort of the event list reflects it, then starts
            // MainActivity for this app and event in a new task.
            Utils.eventOpened(event.id, sharedPreferences);
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseAppActivity.putArgs(intent, appId, event.id);
            startActivity(intent);
        }
    }

    /**
     * Static, with the activity passed in, so it can be used without a LeftMenuFragment instance.
     * Analytics are reported only for features with a non-empty type. Branches are tried in order,
     * so a feature that matches several instanceof checks gets the first matching one.
     */
    public static BaseFragment getFeatureFragment(KeenHelper keenHelper, Feature feature, BaseAppActivity baseActivity) {
        BaseAppFragment newFragment;
        if (!TextUtils.isEmpty(feature.type)) {
            keenHelper.reportFeature(feature);
        }
        if (feature instanceof ExhibitMapFeature) {
            newFragment = PagerFragment.newInstance(feature, true);
        } else if (feature instanceof InteractiveMapFeature) {
            newFragment = new InteractiveMapFeatureFragmentBuilder(feature.id, feature.name).build();
        } else if (feature instanceof MapFeature) {
            newFragment = MapFeatureFragmentBuilder.newMapFeatureFragment(feature.id,
                    feature.name);
        } else if (feature instanceof ExhibitorsFeature) { // show exhibitors
            newFragment = AbstractFeatureFragment.create((ExhibitorsFeature) feature,
                    ExhibitorsFragment.class, baseActivity);

        } else if (feature instanceof NewsFeature) { // show news
            newFragment = PagerFragment.newInstance(feature);

        } else if (feature instanceof ScheduleFeature) { // show schedule pager
            newFragment = SchedulePagerFragmentBuilder.newSchedulePagerFragment(feature.id, feature.name);

        } else if (feature instanceof SpeakersFeature) { // show speakers grid
            newFragment = AbstractFeatureFragment.create((SpeakersFeature) feature, SpeakersFragment.class, baseActivity);
        } else if (feature instanceof TwitterFeature) {
            newFragment = PagerFragment.newInstance(feature);

        } else if (feature instanceof TimeLineFeature) {
            newFragment = new TimeLineFragment();

        } else if (feature instanceof SponsorsFeature) {
            newFragment = AbstractFeatureFragment.create((SponsorsFeature) feature,
                    SponsorsFragment.class, baseActivity);
        } else if (feature instanceof AboutFeature) {
            AboutFeature aboutFeature = (AboutFeature) feature;
            // An About feature with exactly one section opens that section's details directly and
            // reports the view. Zero sections or more than one opens the list fragment.
            if (aboutFeature.sections.size() == 1) {
                AboutSection firstDetails = aboutFeature.sections.get(0);
                keenHelper.reportObjectDetails(feature.id, firstDetails.type, firstDetails.id, feature.id, "feature");
                newFragment = AboutDetailsFragment.newInstance(aboutFeature.name, firstDetails.title, firstDetails.content);
            } else {
                newFragment = AbstractFeatureFragment.create((AboutFeature) feature, AboutListFragment.class, baseActivity);
            }
        } else if (feature instanceof EventFeature) {
            newFragment = EventsListFragment.newInstance();
        } else if (feature instanceof FakeAttnedeeFeature) {
            newFragment = AttendeeFragment.newInstance();
        } else if (feature instanceof WebViewFeature) {
            newFragment = WebViewFeatureFragment.newInstance(feature.name,
                    Utils.nullSafe(() -> ((WebViewFeature) feature).webview.url));
        } else if (feature instanceof EventCodeFeature) {
            newFragment = EventCodeFragment.newInstance();
        } else {
            // Features with no branch throw; onItemClick catches this and alerts.
            throw new IllegalStateException("Can't find Fragment for this feature: " + feature);
        }
        return newFragment;
    }

    protected void showProfileOrLogin() {
        // flowUtils chooses the login fragment or the complete-profile fragment, and the choice is
        // shown from the main thread.
        addOnDestroyViewSubscription(flowUtils.loginOrCompleteProfileFragment()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fragment -> getBaseActivity().switchContent(fragment, Source.LEFT_MENU,false)));
    }

    public void onPoweredByBrivivelClick() {
        getBaseActivity().switchContent(PoweredByBrivivelFragment.newInstance(), Source.LEFT_MENU, false);
    }

    public void onBackToEventsListClick() {
        // CLEAR_TOP with SINGLE_TOP removes activities above an existing MainActivity and delivers
        // this intent to that instance, carrying the "clear" action.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setAction("clear");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Replaces the content with a new SearchFragment each time.
     */
    public void onSeachClick() {
        getBaseActivity().switchContent(new SearchFragment(), Source.LEFT_MENU, false);
    }

    public void onProfileClick() {
        // Uses only the first attendee emission; a null attendee is filtered out, so the tap then
        // does nothing.
        addOnDestroyViewSubscription(dataFacade.getMyAttendeeUpdates()
                .first()
                .filter(attendee -> attendee != null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(attendee -> {
                    final AttendeeProfileFragment fragment = new AttendeeProfileFragmentBuilder(attendee.id).build();
                    getBaseActivity().switchContent(fragment, Source.LEFT_MENU, false);
                }, throwable -> Utils.showAlert(getActivity(), throwable.getMessage())));
    }

    /**
     * COMPLETE_PROFILE differs from NOT_LOGINED only in the button text, and HAVE_BADGE leaves the
     * button text unchanged.
     */
    final void switchUIState(UIState state) {
        switch (state) {
            case NOT_LOGINED:
                createAccountLayout.setVisibility(View.VISIBLE);
                createProfileButton.setText(getString(R.string.sign_up));
                profileContainer.setVisibility(View.GONE);
                break;
            case COMPLETE_PROFILE:
                createProfileButton.setText(getString(R.string.complete_profile));
                createAccountLayout.setVisibility(View.VISIBLE);
                profileContainer.setVisibility(View.GONE);
                break;
            case HAVE_BADGE:
                createAccountLayout.setVisibility(View.GONE);
                profileContainer.setVisibility(View.VISIBLE);
                break;
        }

        // On Lollipop and later, the status-bar padding takes the background of the first visible
        // child of the root, starting from index 1. If no such child is visible, its background
        // stays as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (int i = 1; i < rootLayout.getChildCount(); i++) {
                View child = rootLayout.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    statusBarPaddingView.setBackgroundDrawable(child.getBackground());
                    break;
                }
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the "app_color" key recolours the bar; other keys are ignored.
        if (key.equals("app_color")) {
            updateBackToEventsColor();
        }
    }

    @Override
    public void injectMembers(AppStageComponent component) {
        component.inject(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on the activity's app preferences, not on the injected sharedPreferences, and
        // only while resumed.
        getBaseActivity().getAppSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause so no colour callback reaches the fragment while it is
        // paused.
        getBaseActivity().getAppSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    /**
     * What the top of the left menu shows: the sign-up button, the complete-profile button, or the
     * profile with its badge.
     */
    public enum UIState {
        /**
         * Also the first state the header stream emits, before any profile arrives.
         */
        NOT_LOGINED,
        COMPLETE_PROFILE,
        HAVE_BADGE
    }
}
