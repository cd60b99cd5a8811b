/*
 * Finds the four network buttons and makes each one pass its library network ID to the parent
 * fragment. It then follows the app's social settings and shows or hides each button from its own
 * flag, applying every emission again. An error from the settings hides this fragment's whole
 * view. The parent fragment must implement SocialButtonsListener, because each click casts it to
 * that type.
 */
package com.brivivel.android.app.fragments;

import android.os.Bundle;
import android.view.View;

import com.androidsocialnetworks.lib.impl.FacebookSocialNetwork;
import com.androidsocialnetworks.lib.impl.GooglePlusSocialNetwork;
import com.androidsocialnetworks.lib.impl.LinkedInSocialNetwork;
import com.androidsocialnetworks.lib.impl.TwitterSocialNetwork;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.confg1yg6x.R;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;

/**
 * One button per social network whose login the app's social settings allow; a tap is passed to
 * the parent fragment, which runs the login.
 */
public class SocialButtonsFragment extends BaseAppFragment implements AppStageInjectable {

    /**
     * The int is the social library's network ID, such as TwitterSocialNetwork.ID.
     */
    public interface SocialButtonsListener {
        void onSocialButtonClicked(int socialProviderId);
    }

    @Inject
    ReactiveDataFacade dataFacade;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_social_buttons;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Until the first settings arrive, the buttons keep the visibility given in the layout.
        final View twitter = setupButton(view, R.id.twitter_login_button, TwitterSocialNetwork.ID);
        final View facebook = setupButton(view, R.id.facebook_login_button, FacebookSocialNetwork.ID);
        final View google = setupButton(view, R.id.google_login_button, GooglePlusSocialNetwork.ID);
        final View linkedin = setupButton(view, R.id.linkedin_login_button, LinkedInSocialNetwork.ID);
        addOnDestroyViewSubscription(dataFacade.getSocialSettings()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(settings -> {
                    twitter.setVisibility(settings.twitterLogin ? View.VISIBLE : View.GONE);
                    facebook.setVisibility(settings.facebookLogin ? View.VISIBLE : View.GONE);
                    google.setVisibility(settings.googleLogin ? View.VISIBLE : View.GONE);
                    linkedin.setVisibility(settings.linkedinLogin ? View.VISIBLE : View.GONE);
                }, throwable -> view.setVisibility(View.GONE)));
    }

    /**
     * Returns the button so the settings callback can switch its visibility; the parent fragment
     * is looked up at click time, not at setup.
     */
    private View setupButton(View root, int buttonId, int socialProviderId) {
        View button = root.findViewById(buttonId);
        button.setOnClickListener(v ->
                ((SocialButtonsListener) getParentFragment()).onSocialButtonClicked(socialProviderId));
        return button;
    }

    @Override
    public void injectMembers(AppStageComponent component) {
        // Fills dataFacade before onViewCreated subscribes to it.
        component.inject(this);
    }
}
