/*
 * Shows the top page of an attendee profile: name, position, company and avatar, plus a message
 * button whose visibility follows the host's isMe flag. All data comes from the parent fragment,
 * which must implement AttendeeProfileHost. Its attendee stream is subscribed twice: once to fill
 * the views and once to route message clicks. A click runs through flowUtils.loginedAction, then
 * takes the current user's first attendee update to build a ChatFragment and switch to it. Every
 * subscription, including those made inside click handlers, is passed to
 * addOnDestroyViewSubscription.
 */
package com.brivivel.android.app.fragments.profiles;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.ChatFragment;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.profile.BadgeAttributes;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.AvatarUtils;
import com.brivivel.android.app.utils.FlowUtils;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.brivivel.confg1yg6x.R;
import com.jakewharton.rxbinding.view.RxView;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class ProfileInformationFragment extends BaseAppFragment implements AppStageInjectable {

    ImageView avatarImage;
    TextView nameText;
    TextView positionText;
    TextView companyText;
    TextView messageText;

    /**
     * Header avatar size in pixels. The view binder sets it from the header_avatar_size dimension,
     * and it is passed to AvatarUtils when the photo loads.
     */
    int avatarSize;

    /**
     * Filled by injectMembers; both are used only inside the message click handler.
     */
    @Inject ReactiveDataFacade dataFacade;
    @Inject FlowUtils flowUtils;

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_profile_header_page_info;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Throws ClassCastException if the parent fragment is not an AttendeeProfileHost. A null
        // parent, when the fragment is not nested, fails on the next line instead.
        final AttendeeProfileHost profileHost = (AttendeeProfileHost) getParentFragment();

        final Observable<Attendee> attendeeObservable = profileHost.getAttendeeObservable();

        {
            // Views are touched only after observeOn moves delivery to the main thread, whatever
            // thread the host emits on. Each emission refreshes the name, position, company and
            // avatar.
            final Subscription attendeeLoadSub = attendeeObservable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            attendee -> {
                                final BadgeAttributes attrs = attendee.badge.attrs;

                                Utils.setValueOrHide(attrs.name, nameText);
                                Utils.setValueOrHide(attrs.position, positionText);
                                Utils.setValueOrHide(attrs.company, companyText);

                                AvatarUtils.loadAvatarForAttendee(getActivity(), attendee, avatarImage, avatarSize);
                            },
                            throwable -> Timber.e(throwable, "can not load attendee"));

            addOnDestroyViewSubscription(attendeeLoadSub);
        }

        {
            // The isMe flag goes through RxUtils.not before reaching RxView.visibility, whose
            // action shows messageText for true and sets it GONE for false.
            final Subscription sendMessageSub = profileHost.isMe()
                    .map(RxUtils.not)
                    .subscribe(RxView.visibility(messageText));

            addOnDestroyViewSubscription(sendMessageSub);
        }

        {
            // clicks is subscribed on the main thread because RxBinding checks the UI thread when
            // subscribing. Each click emits the attendee it was paired with in flatMap.
            final Subscription messageClickSub = attendeeObservable
                    .flatMap(attendee ->
                            RxView.clicks(messageText)
                                    .subscribeOn(AndroidSchedulers.mainThread())
                                    .map(ignore -> attendee))
                    .subscribe(attendee -> {

                                // Opens the chat with this attendee once the user is logged in
                                final Subscription chatOpenSub = flowUtils.loginedAction(() -> {
                                    // first() takes a single update of the current user per run,
                                    // so each run builds at most one ChatFragment between that
                                    // user's badge id and this attendee's badge. If the stream
                                    // completes empty, first() errors and the error is logged.
                                    final Subscription getUpdatesSub = dataFacade.getMyAttendeeUpdates()
                                            .first()
                                            .map(user -> ChatFragment.newInstance(user.badge.id, attendee.badge))
                                            .subscribe(
                                                    fragment -> getBaseActivity().switchContent(fragment),
                                                    throwable -> Timber.e(throwable, "Can not open chat")
                                            );

                                    addOnDestroyViewSubscription(getUpdatesSub);
                                }, getBaseActivity());

                                addOnDestroyViewSubscription(chatOpenSub);

                            },
                            throwable -> Timber.e(throwable, "chat message click handler error"));


            addOnDestroyViewSubscription(messageClickSub);
        }
    }

    @Override
    public void injectMembers(AppStageComponent component) {
        component.inject(this);
    }
}
