/*
 * Shows an attendee's phone, email, website, save-contact and social-network buttons on a profile
 * page, and wires each button to an action. onViewCreated takes the attendee and "is me" streams
 * from the parent fragment and combines them with the event's social settings. On every combined
 * emission, fillAttrsData sets which buttons are visible and what they open. setupSocialButton
 * then checks friend status for Twitter and LinkedIn and attaches a choice dialog. Choosing
 * connect runs connectAction, which adds the friend and then calls setupSocialButton again so the
 * button reflects the new state. isLinkedinRequestSend is shared between these two methods.
 */
package com.brivivel.android.app.fragments.profiles;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;

import com.androidsocialnetworks.lib.SocialNetworkManager;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.model.SocialNetwork;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.profile.BadgeAttributes;
import com.brivivel.android.app.model.profile.Profile;
import com.brivivel.android.app.model.requestademo.SocialSettings;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.FlowUtils;
import com.brivivel.android.app.utils.IntentUtils;
import com.brivivel.android.app.utils.Triple;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.SocialManagerUtils;
import com.brivivel.android.app.widget.ProfileSocialButton;
import com.brivivel.confg1yg6x.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import butterknife.Bind;

import org.apmem.tools.layouts.FlowLayout;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

import timber.log.Timber;

public class ProfileContactsFragment extends BaseAppFragment implements AppStageInjectable{
    @Bind(R.id.profile_phone_btn) ProfileSocialButton phoneButton;
    @Bind(R.id.profile_email_btn) ProfileSocialButton emailButton;
    @Bind(R.id.profile_website_btn) ProfileSocialButton websiteButton;
    @Bind(R.id.profile_twitter_btn) ProfileSocialButton twitterButton;
    @Bind(R.id.profile_linkedin_btn) ProfileSocialButton linkedinButton;
    @Bind(R.id.profile_google_btn) ProfileSocialButton googleButton;
    @Bind(R.id.profile_facebook_btn) ProfileSocialButton facebookButton;
    @Bind(R.id.contact_save_btn) ProfileSocialButton saveContactButton;
    @Bind(R.id.profile_contacts_layout) FlowLayout contactsLayout;

    /**
     * Iterated in fillAttrsData to collect the visible buttons, so its order decides which button
     * starts the second row.
     */
    protected List<View> fieldViews;

    @Inject SocialProvider socialProvider;
    @Inject ObjectMapper objectMapper;
    @Inject FlowUtils flowUtils;
    @Inject ReactiveDataFacade dataFacade;

    /**
     * Set once a LinkedIn add-friend call succeeds and never cleared here, so the LinkedIn button
     * stays checked even while the friend check still reports false.
     */
    private boolean isLinkedinRequestSend;
    /**
     * Its Twitter and LinkedIn networks are compared by identity with the network held in each
     * SocialActionBundle.
     */
    SocialNetworkManager socialNetworkManager;

    @Override
    public void injectMembers(AppStageComponent appStageComponent) {
        appStageComponent.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate so it already exists when onViewCreated creates the social button
        // bundles from it.
        socialNetworkManager = SocialManagerUtils.initializeSocialManager(ProfileContactsFragment.this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_profile_header_page_connect;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The parent fragment must implement AttendeeProfileHost; any other parent makes this cast
        // throw ClassCastException.
        AttendeeProfileHost parent = (AttendeeProfileHost)getParentFragment();
        setupSocialNetwors(parent.getAttendeeObservable(), parent.isMe());
    }

    /**
     * Runs again on every emission of the combined stream, so visibility, listeners and row breaks
     * are recomputed for each new attendee or settings value.
     */
    private void fillAttrsData(final BadgeAttributes attrs, Map<String, String> social, SocialSettings settings){
        setFieldVisibility(attrs.phone, phoneButton);
        phoneButton.setOnClickListener(view -> IntentUtils.showDialer(view.getContext(), attrs.phone));

        setFieldVisibility(attrs.email, emailButton);
        emailButton.setOnClickListener(view -> IntentUtils.sendEmail(view.getContext(), attrs.email));

        setFieldVisibility(attrs.website, websiteButton);
        websiteButton.setOnClickListener(view -> IntentUtils.openBrowser(view.getContext(), attrs.website));

        // A social button needs both its network enabled in settings and a non-empty id; for
        // example, a Twitter id with twitterConnections false leaves the button GONE.
        setFieldVisibility(social.get("twitter"), settings.twitterConnections, twitterButton);
        setFieldVisibility(social.get("linkedin"), settings.linkedinConnections, linkedinButton);
        setFieldVisibility(social.get("google"), settings.googleConnections, googleButton);
        setFieldVisibility(social.get("facebook"), settings.facebookConnections, facebookButton);

        // bind contacts data
        if(hasContactInfo(attrs)){
            saveContactButton.setVisibility(View.VISIBLE);
            saveContactButton.setOnClickListener(view -> {

                // ACTION_INSERT with the contacts content type asks the system to open a
                // new-contact editor prefilled with these extras.
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.NAME, attrs.name);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, attrs.phone);
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, attrs.email);
                intent.putExtra(ContactsContract.Intents.Insert.COMPANY, attrs.company);
                intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, attrs.position);
                intent.putExtra(ContactsContract.Intents.Insert.POSTAL, attrs.address);
                intent.putExtra(ContactsContract.Intents.Insert.NOTES, attrs.bio);

                final ArrayList<ContentValues> extras = new ArrayList<>(4);
                intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, extras);
                final ContentValues websiteRow = new ContentValues();
                // The website row is added here; the photo row follows once the icon has loaded.
                if(!TextUtils.isEmpty(attrs.website)){
                    websiteRow.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                    websiteRow.put(ContactsContract.CommonDataKinds.Website.DATA1, attrs.website);
                    extras.add(websiteRow);
                }
                // Captured at click time and reused by the Picasso callbacks, which start the
                // editor later.
                final Context context = getActivity();
                // With no icon the editor opens at once; otherwise it opens from the Picasso
                // callback on both success and failure, so a failed download only drops the photo.
                if(TextUtils.isEmpty(attrs.icon)){
                    context.startActivity(intent);
                } else {
                    // Stored in the field so the target stays reachable until Picasso calls back.
                    targetStrongRef = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // The editor takes the photo as a data row of JPEG bytes.
                            ByteArrayOutputStream photo = new ByteArrayOutputStream();
                            // Quality 90 on JPEG's 0 to 100 scale.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, photo);
                            final ContentValues photoRow = new ContentValues();
                            photoRow.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                            photoRow.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photo.toByteArray());
                            extras.add(photoRow);
                            intent.putExtra(ContactsContract.Intents.Insert.DATA, extras);
                            context.startActivity(intent);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            context.startActivity(intent);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    };
                    // Scaled down so the photo row stays well inside an intent's size limit.
                    Picasso.with(getActivity()).load(attrs.icon).resize(720, 720).centerInside().onlyScaleDown().into(targetStrongRef);
                }
            });
        } else {
            saveContactButton.setVisibility(View.GONE);
        }

        // start a new row after the middle field when more than four fields are visible
        ArrayList<View> visibleFields = new ArrayList<>(8);
        for(View fieldView : fieldViews){
            if(fieldView.getVisibility() == View.VISIBLE){
                visibleFields.add(fieldView);
            }
        }

        // For 5 visible buttons, itemIndex is 5/2+1 = 3, so the fourth button starts a new line
        // and the rows hold 3 and 2. For 6 buttons, index 4 gives rows of 4 and 2. With 4 or fewer
        // buttons, no break is set.
        if(visibleFields.size() > 4){
            int itemIndex = visibleFields.size()/2 + 1;
            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
                    FlowLayout.LayoutParams.WRAP_CONTENT,
                    FlowLayout.LayoutParams.WRAP_CONTENT);
            lp.setNewLine(true);
            visibleFields.get(itemIndex).setLayoutParams(lp);
            // Forces FlowLayout to measure again so the new-line flag takes effect.
            contactsLayout.requestLayout();
        }

    }

    /**
     * combineLatest emits only after all three sources have emitted at least once, and then again
     * whenever any of them emits a new value.
     */
    private void setupSocialNetwors(Observable<Attendee> attendeeObservable, Observable<Boolean> isMeObservable){
        Observable<Triple<Attendee, SocialSettings, Boolean>> attendeeSettingsObs =
                Observable.combineLatest(attendeeObservable, isMeObservable, dataFacade.getSocialSettings(),
                        (attendee, isMe, settings) -> Triple.create(attendee, settings, isMe));

        // Delivered on the main thread because the handler touches views; the subscription is
        // registered to end when the view is destroyed.
        addOnDestroyViewSubscription(attendeeSettingsObs.observeOn(AndroidSchedulers.mainThread()).subscribe(attendeeSettingsTriple -> {

            final Attendee item = attendeeSettingsTriple.first;
            final SocialSettings settings = attendeeSettingsTriple.second;
            final boolean isMe = attendeeSettingsTriple.third;

            fillAttrsData(item.badge.attrs, item.profile.social, settings);

            // Only Twitter and LinkedIn get a friend-check dialog; Facebook and Google buttons
            // open a browser directly.
            if(settings != null){
                final Map<String, String> social = item.profile.social;

                if(settings.twitterConnections){
                    // The final lambda opens the Twitter profile. It serves as the "show profile"
                    // dialog item and is the action passed to setupSocialButton.
                    setupSocialButton(item.badge.attrs.name, social.get("twitter"), twitterButton, isMe,
                            new SocialActionBundle("Twitter", getString(R.string.following),
                                    getString(R.string.follow), getString(R.string.follow_on_twitter),
                                    getString(R.string.show_twitter_profile), R.drawable.ic_friending_twitter_active,
                                    R.drawable.ic_friending_twitter, socialNetworkManager.getTwitterSocialNetwork()),
                            () -> {
                                 try {
                                     // twitter_metadata is parsed as a JSON string-to-string map
                                     // and its "nickname" entry is read; a parse failure or any
                                     // other exception is shown to the user as an open-profile
                                     // error.
                                     String userId = (String) ((Map) objectMapper.readValue(item.profile.settings.get("twitter_metadata"), objectMapper.getTypeFactory().constructMapType(HashMap.class, String.class, String.class))).get("nickname");
                                     Intent intent = new Intent(Intent.ACTION_VIEW);
                                     intent.setData(Uri.parse(Utils.getValidSocialNetworkLink(SocialNetwork.twitter, userId)));
                                     getActivity().startActivity(intent);
                                 } catch (Exception e) {
                                     Utils.userError(getActivity(),
                                             e, getString(R.string.can_not_open_profile_error), "twitter profile open error");
                                 }
                             });
                }
                if(settings.linkedinConnections){
                    setupSocialButton(item.badge.attrs.name, social.get("linkedin"), linkedinButton, isMe,
                            new SocialActionBundle("LinkedIn", getString(R.string.connected),
                                    getString(R.string.connect), getString(R.string.connect_on_linkedin),
                                    getString(R.string.show_linkedin_profile), R.drawable.ic_friending_linkedin_active,
                                    R.drawable.ic_friending_linkedin, socialNetworkManager.getLinkedInSocialNetwork()), () -> {
                                try {
                                    // The "profileURL" value from linkedin_metadata is used
                                    // directly as the URI to view.
                                    String url = (String) ((Map) objectMapper.readValue(item.profile.settings.get("linkedin_metadata"), objectMapper.getTypeFactory().constructMapType(HashMap.class, String.class, String.class))).get("profileURL");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    getActivity().startActivity(intent);
                                } catch (Exception e) {
                                    Utils.userError(getActivity(),
                                            e, getString(R.string.can_not_open_profile_error), "linkedin profile open error");
                                }
                            });
                }

                facebookButton.setOnClickListener(view -> {

                    String userId = social.get("facebook");
                    String url = Utils.getValidSocialNetworkLink(SocialNetwork.facebook, userId);
                    IntentUtils.openBrowser(getActivity(), url);
                });

                googleButton.setOnClickListener(view -> {

                    String url = "https://plus.google.com/u/0/" + social.get("google");
                    IntentUtils.openBrowser(getActivity(), url);
                });

            }

        }, e -> {
            // Errors are only logged; after an error the combined stream stops, so the buttons
            // keep their last state.
            Timber.e(e, "can not load attendee");
        }));
    }

    /**
     * When the network reports connected, this logs in and asks whether userId is a friend;
     * otherwise it emits false without any network call. A failed check emits nothing, so the
     * button keeps its previous state, including disabled after connectAction.
     */
    private void setupSocialButton(String name, String userId, ProfileSocialButton button, boolean isMe, SocialActionBundle bundle, Action0 postConectAction){
        addOnDestroyViewSubscription((bundle.socialNetwork.isConnected() ?
                SocialManagerUtils.loginObservable(bundle.socialNetwork).flatMap(o ->
                        SocialManagerUtils.checkFriendObservable(bundle.socialNetwork, userId)) :
                Observable.just(false))
                .doOnNext(o -> {Timber.d("already connected = %b", o);})
                .cache()
                .doOnError(throwable -> {
                    Timber.e(throwable, "isFriend request failed for sn %s", bundle.socialNetwork.getClass());
                })
                .onErrorResumeNext(Observable.empty()).subscribe((Boolean isFriend) -> {

            button.setEnabled(true);
            // && binds tighter than ||, so the button is checked when the user is a friend, or
            // when this is the LinkedIn button and a LinkedIn request was already sent.
            button.setChecked(isFriend || isLinkedinRequestSend && bundle.socialNetwork == socialNetworkManager.getLinkedInSocialNetwork());

            List<String> dialogContent = new ArrayList<>(2);
            // On the user's own profile, or for a friend, the dialog holds only the show-profile
            // item; otherwise it holds connect at position 0 and show profile at position 1.
            final boolean showConnect = !isMe && !isFriend;
            if(showConnect) dialogContent.add(bundle.connectText);
            dialogContent.add(bundle.showProfileText);

            // The dialog is built inside the action handed to flowUtils.loginedAction together
            // with the base activity.
            button.setOnClickListener((view) -> flowUtils.loginedAction(() -> {

                new AlertDialog.Builder(view.getContext())
                        .setTitle(bundle.dialogTitle)
                        .setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.select_dialog_item, dialogContent), (dialog, position) -> {

                            // Position 0 means connect only when showConnect is true; when it is
                            // false, the single item at position 0 runs the profile action
                            // instead.
                            if(showConnect && position != 1){
                                connectAction(name, button, bundle, postConectAction, userId, isMe);
                            } else {
                                postConectAction.call();
                            }

                        }).create().show();
            }, getBaseActivity()));
        }));
    }

    /**
     * Disables the button to block repeated taps, logs in, then adds the friend. The finallyDo
     * step re-runs setupSocialButton after either success or failure, so the button is re-enabled
     * only through a fresh friend check.
     */
    private void connectAction(String name, ProfileSocialButton button, SocialActionBundle bundle, Action0 postAddFriendAction, String snUserId, boolean isMe) {
        button.setEnabled(false);
        addOnDestroyViewSubscription(SocialManagerUtils.loginObservable(bundle.socialNetwork)
                .flatMap(integer -> SocialManagerUtils.addFirendObservable(bundle.socialNetwork, snUserId))
                .doOnNext(integer -> {
                    // Runs before observeOn, so it may run off the main thread; it only sets the
                    // flag that the later setupSocialButton reads.
                    if(bundle.socialNetwork == socialNetworkManager.getLinkedInSocialNetwork()){
                        isLinkedinRequestSend = true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .finallyDo(() -> setupSocialButton(name, snUserId, button, isMe, bundle, postAddFriendAction))
                .subscribe(integer -> {
                    // A successful add starts the network's check routine only while the fragment
                    // is still attached to an activity.
                    final FragmentActivity fa = getActivity();
                    // The fragment may be detached by now. The check routine is tied to
                    // addOnDestroySubscription rather than to the view, so it outlives a destroyed
                    // view.
                    if (fa != null) {
                        addOnDestroySubscription(SocialManagerUtils.startSNcheckRoutine(fa, bundle.socialNetwork, dataFacade, socialProvider, objectMapper));
                    }
                }, e -> {
                    // When the fragment is detached, both the alert and the error log are skipped.
                    final Activity activity = getActivity();
                    if (activity != null) {
                        Utils.showAlert(activity, activity.getString(R.string.connection_failed));
                        Timber.e(e, "can not add firent %s to SN %s", snUserId, bundle.socialNetwork);
                    }
                }));
    }

    /**
     * A null or empty field always hides the view, whatever additionalConditions is.
     */
    private static void setFieldVisibility(String field, boolean additionalConditions, View fieldView){
        fieldView.setVisibility(additionalConditions && !TextUtils.isEmpty(field) ? View.VISIBLE : View.GONE);
    }

    private static void setFieldVisibility(String field, View fieldView){
        setFieldVisibility(field, true, fieldView);
    }

    /**
     * True when at least one of phone, email or website is non-empty; this is the same test that
     * shows the save-contact button.
     */
    private static boolean hasContactInfo(BadgeAttributes attrs){
        return !TextUtils.isEmpty(attrs.phone) ||
                !TextUtils.isEmpty(attrs.email) ||
                !TextUtils.isEmpty(attrs.website);
    }

    /**
     * Lets a caller decide before creating the fragment whether it has anything to show. For
     * example, an attendee with only a Google id, while googleConnections is false and no phone,
     * email or website is set, returns false.
     */
    public static boolean canShowFragment(Attendee attendee, SocialSettings socialSettings){
        Profile profile = attendee.profile;
        BadgeAttributes attrs = attendee.badge.attrs;
        boolean hasSocialInfo =
                (!TextUtils.isEmpty(profile.social.get("twitter")) && socialSettings.twitterConnections)||
                (!TextUtils.isEmpty(profile.social.get("linkedin")) && socialSettings.linkedinConnections)||
                (!TextUtils.isEmpty(profile.social.get("google")) && socialSettings.googleConnections)||
                (!TextUtils.isEmpty(profile.social.get("facebook")) && socialSettings.facebookConnections);

        return hasContactInfo(attrs) || hasSocialInfo;
    }

    // Picasso keeps only a weak reference to its targets
    private Target targetStrongRef = null;

    /**
     * Groups one network's labels, icon resources and library network object; dialogTitle titles
     * the choice dialog, and connectText and showProfileText become its items.
     */
    private static class SocialActionBundle{
        final public String snName;
        final public String connectedText;
        final public String connectText;
        final public String dialogTitle;
        final public String showProfileText;
        final public int activeDrawableResId;
        final public int drawableResId;
        final public com.androidsocialnetworks.lib.SocialNetwork socialNetwork;

        SocialActionBundle(String snName,
                            String connectedText,
                            String connectText,
                            String dialogTitle,
                            String showProfileText,
                            int activeDrawableResId,
                            int drawableResId,
                            com.androidsocialnetworks.lib.SocialNetwork socialNetwork) {
            this.snName = snName;
            this.connectedText = connectedText;
            this.connectText = connectText;
            this.dialogTitle = dialogTitle;
            this.showProfileText = showProfileText;
            this.activeDrawableResId = activeDrawableResId;
            this.drawableResId = drawableResId;
            this.socialNetwork = socialNetwork;
        }
    }
}
