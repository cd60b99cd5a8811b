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

    HoustonProvider houstonProvider();

    ReactiveDataFacade reactiveDataFacade();

    BriefcaseHelper briefcaseHelper();

    SocialProvider socialProvider();

    ChatController chatController();
    com.brivivel.android.app.widget.controller.RatingPanelController ratingPanelController();

    HoustonProvider getHoustonProvider();

    ReactiveDataFacade getReactiveDataFacade();

    BookmarkController bookmarkController();

    KeenHelper keenHelper();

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

    void inject(com.brivivel.android.app.fragments.guide.MapListFragment fragment);
    void inject(MentionsFragment fragment);
}
