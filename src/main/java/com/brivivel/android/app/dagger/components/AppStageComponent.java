/*
 * Declares one stage graph in AppStageScope, built on AppStageModule and on SystemComponent, from
 * which it can use only what SystemComponent lists. Objects bound in AppStageScope are made once
 * per instance of this component. Provision methods let code outside the graph fetch stage
 * objects; each inject method fills the @Inject fields of one class. An object must be injected
 * before its injected fields are read; TimeLineAdapter does this the first time a vote is cast.
 */
package com.brivivel.android.app.dagger.components;

import com.brivivel.android.app.fragments.MentionsFragment;
import com.brivivel.android.app.activities.FullScreenActivity;
import com.brivivel.android.app.activities.ModalActivity;
import com.brivivel.android.app.activities.ModalEventActivity;
import com.brivivel.android.app.dagger.AppStageModule;
import com.brivivel.android.app.dagger.AppStageScope;
import com.brivivel.android.app.fragments.EventPasswordFragment;
import com.brivivel.android.app.keen.KeenHelper;
import com.brivivel.android.app.persistance.BriefcaseHelper;
import com.brivivel.android.app.providers.ChatController;
import com.brivivel.android.app.providers.HoustonProvider;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.widget.controller.BookmarkController;

import com.brivivel.android.app.fragments.SocialButtonsFragment;
import com.brivivel.android.app.fragments.profile.ResetPasswordStep1Fragment;
import com.brivivel.android.app.fragments.profile.AddEmailFragment;
import com.brivivel.android.app.fragments.profile.ChangeEmailFragment;
import com.brivivel.android.app.fragments.profile.ChangePasswordFragment;
import com.brivivel.android.app.fragments.settings.NotificationSettingsFragment;
import com.brivivel.android.app.fragments.settings.SocialPanelFragment;
import dagger.Component;

/**
 * Graph of one app stage (the app, or one of its events). Each activity, service and fragment
 * that is injected from it has its own inject method.
 */
@AppStageScope
@Component(dependencies = SystemComponent.class, modules = AppStageModule.class)
public interface AppStageComponent {

    /**
     * Provision methods: code that has the component gets these objects without being injected
     * itself.
     */
    HoustonProvider houstonProvider();

    ReactiveDataFacade reactiveDataFacade();

    BriefcaseHelper briefcaseHelper();

    SocialProvider socialProvider();

    ChatController chatController();
    com.brivivel.android.app.widget.controller.RatingPanelController ratingPanelController();

    /**
     * getHoustonProvider resolves the same binding as houstonProvider.
     */
    HoustonProvider getHoustonProvider();

    /**
     * getReactiveDataFacade resolves the same binding as reactiveDataFacade.
     */
    ReactiveDataFacade getReactiveDataFacade();

    BookmarkController bookmarkController();

    KeenHelper keenHelper();

    com.brivivel.android.app.providers.timeline.LocalTimelineManager localTimelineManager();

    com.brivivel.android.app.providers.timeline.TimeLineAgregator timeLineAgregator();

    /**
     * Members injection follows the parameter's declared type, so a subclass passed here gets only
     * the fields that type and its supertypes declare; a new injected class needs its own method.
     */
    void inject(FullScreenActivity activity);

    void inject(ModalActivity activity);

    void inject(ModalEventActivity activity);

    void inject(EventPasswordFragment fragment);

    void inject(SocialButtonsFragment socialButtonsFragment);

    void inject(ResetPasswordStep1Fragment resetPasswordStep1Fragment);

    void inject(AddEmailFragment addEmailFragment);

    void inject(ChangeEmailFragment changeEmailFragment);

    void inject(ChangePasswordFragment changePasswordFragment);

    void inject(NotificationSettingsFragment notificationSettingsFragment);

    void inject(SocialPanelFragment socialPanelFragment);

    void inject(com.brivivel.android.app.fragments.guide.NewsQueryFragment fragment);

    void inject(com.brivivel.android.app.fragments.guide.TwitterQueryFragment fragment);

    void inject(com.brivivel.android.app.fragments.guide.MapListFragment fragment);
    void inject(MentionsFragment fragment);
    void inject(com.brivivel.android.app.activities.GuideActivity x);

    void inject(com.brivivel.android.app.activities.LogoutActivity x);

    void inject(com.brivivel.android.app.activities.MainActivity x);

    void inject(com.brivivel.android.app.activities.SplashActivity x);

    /**
     * TimeLineAdapter calls this from vote(), on demand, and not when it is built.
     */
    void inject(com.brivivel.android.app.adapters.timeline.TimeLineAdapter x);

    void inject(com.brivivel.android.app.fragments.AttendeeFragment x);

    void inject(com.brivivel.android.app.fragments.ChatFragment x);

    void inject(com.brivivel.android.app.fragments.EventCardFragment x);

    void inject(com.brivivel.android.app.fragments.EventCodeFragment x);

    void inject(com.brivivel.android.app.fragments.EventsListFragment x);

    void inject(com.brivivel.android.app.fragments.LikesListFragment x);

    void inject(com.brivivel.android.app.fragments.LoginFragment x);

    void inject(com.brivivel.android.app.fragments.PostDetailsFragment x);

    void inject(com.brivivel.android.app.fragments.TimeLineFragment x);

    void inject(com.brivivel.android.app.fragments.bookmarks.BookmarkByEventFragment x);

    void inject(com.brivivel.android.app.fragments.bookmarks.FeatureBookmarksFragment x);

    void inject(com.brivivel.android.app.fragments.create_post.SendMessageFragment x);

    void inject(com.brivivel.android.app.fragments.eventbrite.BarcodeScannerFragment x);

    void inject(com.brivivel.android.app.fragments.eventbrite.EventbriteLoginFragment x);

    void inject(com.brivivel.android.app.fragments.guide.AboutListFragment x);

    void inject(com.brivivel.android.app.fragments.guide.ExhibitorDetailsFragment x);

    void inject(com.brivivel.android.app.fragments.guide.ExhibitorsFragment x);

    void inject(com.brivivel.android.app.fragments.guide.GuideDashboardFragment x);

    void inject(com.brivivel.android.app.fragments.guide.SpeakerDetailsFragment x);

    void inject(com.brivivel.android.app.fragments.guide.SpeakersFragment x);

    void inject(com.brivivel.android.app.fragments.guide.SponsorDetailsFragment x);

    void inject(com.brivivel.android.app.fragments.guide.SponsorsFragment x);

    void inject(com.brivivel.android.app.fragments.guide.filter.AttendeeFilteredListFragment x);

    void inject(com.brivivel.android.app.fragments.note.AddTagFragment x);

    void inject(com.brivivel.android.app.fragments.note.NewNoteFragment x);

    void inject(com.brivivel.android.app.fragments.profile.SignupFragment x);

    void inject(com.brivivel.android.app.fragments.profiles.AttendeeProfileFragment x);

    void inject(com.brivivel.android.app.fragments.profiles.ProfileContactsFragment x);

    void inject(com.brivivel.android.app.fragments.profiles.ProfileInformationFragment x);

    void inject(com.brivivel.android.app.fragments.profiles.ProfileTagsFragment x);

    void inject(com.brivivel.android.app.fragments.schedule.DayFragment x);

    void inject(com.brivivel.android.app.fragments.schedule.MyScheduleFragment x);

    void inject(com.brivivel.android.app.fragments.schedule.SessionFragment x);

    void inject(com.brivivel.android.app.fragments.schedule.SessionPollsFragment x);

    void inject(com.brivivel.android.app.fragments.settings.BadgePanelFragment x);

    void inject(com.brivivel.android.app.fragments.settings.EventBadgeSettingsFragment x);

    void inject(com.brivivel.android.app.fragments.settings.GeneralSettingsFragment x);

    void inject(com.brivivel.android.app.fragments.slidingmenu.LeftMenuFragment x);

    void inject(com.brivivel.android.app.fragments.slidingmenu.NotificationCenterFragment x);

    void inject(com.brivivel.android.app.fragments.slidingmenu.SearchFragment x);

    /**
     * Services are injected from the stage graph too, not only screens.
     */
    void inject(com.brivivel.android.app.gcm.GcmIntentService x);
}
