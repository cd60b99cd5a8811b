/*
 * Provides a fragment for editing a badge's contact fields, interest tags and photo. onCreate
 * builds a cached single-badge stream from the app config and the user's badge list (null for a
 * new badge), and seeds imageObservables with the badge's icon. onViewCreated combines that badge
 * with the server tag list to fill the form and build tag chips, and routes photo clicks to the
 * child ImagePickFragment. Picked images pass through showAndUploadImage into two BehaviorSubjects
 * whose newest inner stream PhotoSubscriber follows, caching the url in imageUrl and drawing it
 * with Picasso. collectFormData snapshots the form as BadgeAttributes paired with the loaded
 * badge, for saveBadge and the back-press check.
 */
package com.brivivel.android.app.fragments.settings;

import amazon.AmazonS3Tool;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.androidsocialnetworks.lib.SocialNetworkManager;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.ImagePickFragment;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.model.ProfileDataBundle;
import com.brivivel.android.app.model.exceptions.ExplainedException;
import com.brivivel.android.app.model.profile.Badge;
import com.brivivel.android.app.model.profile.BadgeAttributes;
import com.brivivel.android.app.model.profile.Profile;
import com.brivivel.android.app.model.profile.tags.BadgeTag;
import com.brivivel.android.app.providers.HoustonProvider;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.brivivel.android.app.utils.rx.SocialManagerUtils;
import com.brivivel.config.R;
import com.jakewharton.rxbinding.view.RxView;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import okio.BufferedSource;
import okio.Okio;

import org.apmem.tools.layouts.FlowLayout;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.internal.util.UtilityFunctions;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.Subscriptions;

import timber.log.Timber;

public class BadgePanelFragment extends BaseAppFragment
        implements ImagePickFragment.ImagePickerReceiver, AppStageInjectable {

    /**
     * Arguments key for the ProfileDataBundle whose name, position, company and iconUrl prefill a
     * new badge.
     */
    public static final String DATA = "data";

    private static final String IMAGE_PICKER_TAG = "IMAGE_PICKER_TAG";

    /**
     * Bundle keys under which onSaveInstanceState keeps the name, company and position text so
     * onViewCreated can restore them.
     */
    private static final String SAVE_STATE_NAME = "BadgePanelFragment.SAVE_STATE_NAME";
    private static final String SAVE_STATE_COMPANY = "BadgePanelFragment.SAVE_STATE_COMPANY";
    private static final String SAVE_STATE_POSITION = "BadgePanelFragment.SAVE_STATE_POSITION";
    @Bind(R.id.user_name_text_field) EditText nameInput;
    @Bind(R.id.user_company_text_field) EditText companyInput;
    @Bind(R.id.user_profile_position_text_field) EditText positionInput;
    @Bind(R.id.default_photo_container) ImageView photoView;
    @Bind(R.id.default_photo_container_layout) View containerView;
    @Bind(R.id.user_phone_text_field) EditText phoneInput;
    @Bind(R.id.user_email_text_field) EditText emailInput;
    @Bind(R.id.user_website_text_field) EditText websiteInput;
    @Bind(R.id.user_address_text_field) EditText addressInput;
    @Bind(R.id.user_bio_text_field) EditText bioInput;
    @Bind(R.id.badge_contact_title) TextView headerText;

    @Bind(R.id.user_profile_interests_container) View tagsContainer;
    @Bind(R.id.user_profile_interests_layout) FlowLayout tagsLayout;

    /**
     * Emits at most one badge: the user's badge whose id matches the badgeId argument, or null
     * when creating; cached so every subscriber shares one fetch.
     */
    private Observable<Badge> mBadgeObservable;

    @Inject SocialProvider socialProvider;
    @Inject ReactiveDataFacade dataFacade;
    @Inject HoustonProvider houstonProvider;
    @Inject OkHttpClient httpClient;

    private SocialNetworkManager mSocialNetworkManager;
    private Badge mBadge;
    /**
     * Tag id to the date it was selected; seeded from the badge's saved tags, toggled by the chip
     * clicks, and read by collectFormData to stamp addedAt.
     */
    private Map<String, Date> mSelectedTagsMap = new HashMap<>();
    /**
     * Visible server tags from the last updateSelectedTags call; empty until the tag list arrives,
     * so collectFormData returns no tags before then.
     */
    private List<BadgeTag> mAllTags = Collections.emptyList();
    /**
     * Each emitted inner observable yields an image url and switchOnNext readers follow only the
     * newest; holds the saved, uploaded or deleted image and is what saveBadge reads.
     */
    private BehaviorSubject<Observable<String>> imageObservables;
    /**
     * Local preview urls, shown while the upload runs; saveBadge never reads these.
     */
    private BehaviorSubject<Observable<String>> previewImageObservables = BehaviorSubject.create();
    private boolean mIsNewBadge;
    private boolean mIsSingle;
    /**
     * Set when loading fails or the user discards, so isBackPressIntercepted lets the back press
     * through.
     */
    private boolean isDataDiscarded;
    /**
     * Last url shown by PhotoSubscriber, which may be a local preview uri; null when no image is
     * shown.
     */
    String imageUrl;

    /**
     * Becomes true once the badge and the tag list have both arrived and the form has been filled.
     */
    private boolean mIsReady;

    public boolean isBadgeLoaded() {
        return mIsReady;
    }

    /**
     * Arguments for editing an existing badge; the non-null badgeId makes mIsNewBadge false.
     */
    public static BadgePanelFragment newInstance(String badgeId) {
        BadgePanelFragment fragment = new BadgePanelFragment();
        Bundle args = new Bundle();
        args.putString("badgeId", badgeId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Arguments for a new badge: no badgeId is set, so mIsNewBadge is true and the bundle prefills
     * the form.
     */
    public static BadgePanelFragment newInstance(ProfileDataBundle data) {
        BadgePanelFragment fragment = new BadgePanelFragment();
        Bundle args = new Bundle();
        args.putParcelable(DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    public BadgePanelFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept to pass into ImagePickFragment.requestImage on each photo click.
        mSocialNetworkManager = SocialManagerUtils.initializeSocialManager(this);

        // The picker is added only on a fresh create; after recreation the fragment manager
        // restores it under the same tag, where getImagePickFragment finds it.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(new ImagePickFragment(), IMAGE_PICKER_TAG)
                    .commit();
        }

        final String badgeId = getArguments().getString("badgeId");
        mIsNewBadge = (badgeId == null);
        // Neither factory here sets IS_SINGLE; getBoolean yields false when it is absent.
        mIsSingle = getArguments().getBoolean(EventBadgeSettingsFragment.IS_SINGLE);
        // Waits for the application config before choosing a source; an existing badge comes from
        // the first list of updateMyBadges, flattened and filtered by id. If no badge matches,
        // first() errors with NoSuchElementException, which the combineLatest error handler in
        // onViewCreated reports before closing.
        mBadgeObservable = houstonProvider
                .getApplicationConfig()
                .flatMap(config -> {
                    if (mIsNewBadge) {
                        // The null is a real emission, so combineLatest in onViewCreated still
                        // fires for a new badge.
                        return Observable.just((Badge) null);
                    } else {
                        return dataFacade
                                .updateMyBadges()
                                .first()
                                .flatMapIterable(UtilityFunctions.identity())
                                .filter(badge -> badge.id.equals(badgeId))
                                ;
                    }
                })
                .first()
                .cache()
                .observeOn(AndroidSchedulers.mainThread());

        // Starts with the badge icon, or the icon passed in the arguments for a new badge
        imageObservables = BehaviorSubject.create(mBadgeObservable
                .map(badge -> {
                    // Both conditions need mIsNewBadge, so mIsSingle alone never sends an existing
                    // badge here. Example: badgeId null makes mIsNewBadge true and the badge null,
                    // so the icon comes from the DATA bundle, or null without one.
                    if ((badge == null || mIsSingle) && mIsNewBadge) {
                        ProfileDataBundle data = getArguments().getParcelable(DATA);
                        return data != null ? data.iconUrl : null;
                    } else {
                        // An empty or null icon is then dropped by the filter and replaced by null
                        // via defaultIfEmpty, so on success the first inner stream emits one
                        // value, the icon or null.
                        return badge.attrs.icon;
                    }
                })
                .filter(icon -> !TextUtils.isEmpty(icon))
                .defaultIfEmpty(null));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only name, company and position are kept; each put is wrapped in Utils.nullSafe because
        // the bound views may be null once the view is gone.
        super.onSaveInstanceState(outState);
        Utils.nullSafe(() -> outState.putString(SAVE_STATE_NAME, nameInput.getText().toString()));
        Utils.nullSafe(() -> outState.putString(SAVE_STATE_COMPANY, companyInput.getText().toString()));
        Utils.nullSafe(() -> outState.putString(SAVE_STATE_POSITION, positionInput.getText().toString()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Caps the bio: text longer than 6000 characters is replaced by its first 5999, e.g.
        // pasting 6010 characters leaves 5999; setText re-enters onTextChanged with the shorter
        // text, which passes the check.
        bioInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 6000) {
                    bioInput.setText(s.subSequence(0, 5999));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The social panel is added only on first creation; on recreation the fragment manager
        // restores it.
        if (savedInstanceState == null) {
            SocialPanelFragment socialPanelFragment = SocialPanelFragment.newInstance();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.social_panel_container, socialPanelFragment)
                    .commit();
        }

        // These restored values are set before the badge loads; for a new badge the DATA bundle
        // then overwrites any non-null field, and for an existing one Utils.setValueIfEmpty
        // handles them.
        if (savedInstanceState != null) {
            nameInput.setText(savedInstanceState.getString(SAVE_STATE_NAME));
            companyInput.setText(savedInstanceState.getString(SAVE_STATE_COMPANY));
            positionInput.setText(savedInstanceState.getString(SAVE_STATE_POSITION));
        }

        // Server tags are sorted by createdAt so chips appear in creation order; the sort reorders
        // response.items in place.
        Observable<List<BadgeTag>> tagsList = socialProvider.badgeTagsList()
                .map(response -> {
                    Collections.sort(response.items, Utils.compareBy((BadgeTag tag) -> tag.createdAt));
                    return response.items;
                });

        // Fires only after both the badge and the tag list have emitted; a further tag list
        // emission would rerun the fill and rebuild the chips.
        addOnDestroyViewSubscription(Observable.combineLatest(
                mBadgeObservable,
                tagsList,
                Pair::new)

                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                            mBadge = pair.first;
                            List<BadgeTag> serverBadgesList = pair.second;

                            mIsReady = true;

                            // Same new-badge test as the icon in onCreate; bundle fields are
                            // written only when non-null, so a missing value leaves whatever text
                            // the field holds.
                            if ((mBadge == null || mIsSingle) && mIsNewBadge) {
                                ProfileDataBundle profileData = getArguments().getParcelable(DATA);
                                if (profileData != null) {
                                    if (profileData.name != null) {
                                        nameInput.setText(profileData.name);
                                    }

                                    if (profileData.position != null) {
                                        positionInput.setText(profileData.position);
                                    }

                                    if (profileData.company != null) {
                                        companyInput.setText(profileData.company);
                                    }
                                }
                            } else {
                                // Existing badge: each attribute goes through
                                // Utils.setValueIfEmpty, and saved tags seed mSelectedTagsMap with
                                // their original addedAt, so unchanged selections keep their dates
                                // on save.
                                BadgeAttributes attributes = mBadge.attrs;
                                Utils.setValueIfEmpty(attributes.name, nameInput);
                                Utils.setValueIfEmpty(attributes.company, companyInput);
                                Utils.setValueIfEmpty(attributes.position, positionInput);
                                Utils.setValueIfEmpty(attributes.phone, phoneInput);
                                Utils.setValueIfEmpty(attributes.email, emailInput);
                                Utils.setValueIfEmpty(attributes.website, websiteInput);
                                Utils.setValueIfEmpty(attributes.address, addressInput);
                                Utils.setValueIfEmpty(attributes.bio, bioInput);
                                if (attributes.tags != null) {
                                    for (BadgeTag tag : attributes.tags) {
                                        mSelectedTagsMap.put(tag.id, tag.addedAt);
                                    }
                                }
                            }


                            // Runs for both branches so the chips reflect the selection just
                            // loaded.
                            updateSelectedTags(serverBadgesList);

                        },
                        throwable -> {
                            // Marks the data discarded so closing the fragment is not held up by
                            // the unsaved-changes check.
                            isDataDiscarded = true;
                            Utils.userError(getActivity(),
                                    throwable,
                                    getString(R.string.can_not_load_badge_now),
                                    "badge fetching error");
                            closeFragment();
                        }));

        // Latest image url from either the saved/uploaded image or the local preview; empty becomes null
        Observable<String> imageLoad = Observable.switchOnNext(imageObservables
                .mergeWith(previewImageObservables)
                .map(observable -> observable.onErrorReturn(throwable -> null)))
                .map(s -> TextUtils.isEmpty(s) ? null : s)
                .publish()
                .refCount();

        // A click on the photo opens the image picker, telling it whether an image is already set
        addOnDestroyViewSubscription(dataFacade
                .getProfileUpdates()
                .switchMap(profile ->
                                RxView.clicks(photoView)
                                        .subscribeOn(AndroidSchedulers.mainThread())
                                        .map(click -> profile)
                )
                .withLatestFrom(
                        imageLoad.map(imageUrl -> !TextUtils.isEmpty(imageUrl)),
                        Pair::new
                )
                .subscribe(pair -> {
                    // The profile is the latest from getProfileUpdates, since switchMap rebinds
                    // the click stream on each update.
                    Profile profile = pair.first;
                    boolean hasImage = pair.second;

                    // hasImage is the latest imageLoad value seen by withLatestFrom; clicks before
                    // imageLoad first emits are dropped.
                    getImagePickFragment().requestImage(
                            profile,
                            mSocialNetworkManager,
                            getActivity(),
                            hasImage
                    );
                }, throwable -> Utils.userError(
                        getActivity(),
                        throwable,
                        getString(R.string.can_not_fetch_profile), "profile loading error"
                ))
        );

        // Cancels pending Picasso loads tagged with this fragment when the view is destroyed, so
        // no late bitmap reaches the unbound views.
        addOnDestroyViewSubscription(Subscriptions.create(() -> Picasso.with(getActivity()).cancelTag(this)));

        // Caches the url so that collectFormData can read the current image synchronously, and
        // shows the image; errors on this stream are ignored.
        addOnDestroyViewSubscription(imageLoad.subscribe(new PhotoSubscriber(this)));
    }

    /**
     * Keeps tags whose hidden status is not true (a null hidden counts as visible), stores them in
     * mAllTags, and rebuilds one checkable chip per tag, checked when its id is in
     * mSelectedTagsMap. toBlocking returns at once because Observable.from over a list emits
     * synchronously.
     */
    private void updateSelectedTags(List<BadgeTag> serverBadgesList) {

        Func1<BadgeTag, Boolean> visiblePredicate = tag -> !((tag.hidden != null) && tag.hidden.status);

        List<BadgeTag> allAvailableTags = Observable.from(serverBadgesList)
                .filter(visiblePredicate)
                .toList()
                .toBlocking()
                .single();

        mAllTags  = allAvailableTags;

        // Clearing first makes repeated calls replace the chips rather than append to them.
        tagsLayout.removeAllViews();

        tagsContainer.setVisibility(
                allAvailableTags.isEmpty()
                        ? View.GONE
                        : View.VISIBLE
        );

        LayoutInflater inflater = LayoutInflater.from(tagsLayout.getContext());

        for (final BadgeTag badgeTag : allAvailableTags) {

            // Selected ids that are hidden or gone from the server stay in the map but get no
            // chip, and collectFormData skips them because it walks mAllTags.
            final boolean checked = mSelectedTagsMap.get(badgeTag.id) != null;

            final CheckedTextView inflate = (CheckedTextView) inflater.inflate(R.layout.widget_profile_interest,
                    tagsLayout, false);

            inflate.setText(badgeTag.name);
            inflate.setChecked(checked);

            // The listener toggles the chip itself and records a fresh selection date, or forgets
            // it on uncheck, so re-checking a tag gives it a new addedAt.
            inflate.setOnClickListener(v -> {
                inflate.toggle();

                if (inflate.isChecked()) {
                    mSelectedTagsMap.put(badgeTag.id, new Date());
                } else {
                    mSelectedTagsMap.remove(badgeTag.id);
                }
            });

            tagsLayout.addView(inflate);
        }
    }

    /**
     * A null uri or one without a scheme only shows an alert. Otherwise the uri is pushed as a
     * preview first, then a cached download-and-S3-upload stream goes to imageObservables; cache
     * lets PhotoSubscriber and a later saveBadge share one upload. On upload failure an alert is
     * shown and imageLoad turns the error into null, resetting the photo.
     */
    private void showAndUploadImage(Uri imageUri) {
        if (imageUri == null || (imageUri.getScheme() == null)) {
            Utils.showAlert(getActivity(), getString(R.string.social_account_without_image_error));
        } else {
            previewImageObservables.onNext(Observable.just(imageUri.toString()));
            imageObservables.onNext(
                    downloadImage(imageUri)
                            .flatMap(bytes -> AmazonS3Tool.uploadImage(bytes, httpClient))
                            .map(url -> url)
                            .cache()
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnError(error -> Utils.showAlert(
                                    getActivity(),
                                    getString(R.string.sorry_image_loadin_error)
                            ))
            );
        }
    }

    /**
     * startsWith("http") sends both http and https uris through OkHttp; any other scheme is read
     * through the ContentResolver inside RxUtils.async. IO failures are rethrown as
     * RuntimeException so they reach the stream's onError; the caller has already ruled out a null
     * scheme.
     */
    private Observable<byte[]> downloadImage(Uri imageUri) {
        String scheme = imageUri.getScheme();
        if (scheme.startsWith("http")) {
            return RxUtils.fromOkCall(httpClient.newCall(new Request.Builder().url(imageUri.toString()).build()))
                    .map(response -> {
                        try {
                            // The whole body is read into memory, then closed.
                            byte[] bytes = response.body().bytes();
                            response.body().close();
                            return bytes;
                        } catch (IOException ex) {
                            throw new RuntimeException(ex);
                        }

                    });
        } else {
            return RxUtils.async(() -> {
                try (InputStream is = getActivity()
                            .getContentResolver()
                            .openInputStream(imageUri)) {
                    BufferedSource source = Okio.buffer(Okio.source(is));
                    return source.readByteArray();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        }
    }

    /**
     * Rejects a blank name with an ExplainedException before any network call, e.g. "   " trims to
     * empty. Otherwise waits for the first value of the current image stream, which for an upload
     * in flight is its finished url, then creates a badge when none was loaded or saves over the
     * loaded one using its id and rev.
     */
    protected Observable<String[]> saveBadge(Pair<BadgeAttributes, Badge> pair) {
        if (!TextUtils.isEmpty(pair.first.name)
                && !TextUtils.isEmpty(pair.first.name.trim())) {
            return Observable
                    .switchOnNext(imageObservables)
                    .first()
                    .flatMap(imageUrl -> {
                                // Replaces the icon collected from imageUrl, which may be a local
                                // preview uri, with the uploaded url or null.
                                pair.first.icon = imageUrl;
                                if (pair.second == null) {
                                    return socialProvider.badgeCreate(pair.first);
                                } else {
                                    return socialProvider.badgeSave(
                                            pair.second.id,
                                            pair.second.rev,
                                            pair.first);
                                }
                            }
                    );

        } else {
            return Observable.error(new ExplainedException("Profile is empty"));
        }
    }

    /**
     * Snapshots the form without validation; the icon is the url last shown, and tags follow
     * mAllTags order with addedAt copied from the map onto the shared BadgeTag objects. The pair's
     * second is the loaded badge, or null for a new badge or before loading finishes.
     */
    protected Pair<BadgeAttributes, Badge> collectFormData() {

        final String userName = nameInput.getText().toString();
        final String companyName = companyInput.getText().toString();
        final String userProfilePosition = positionInput.getText().toString();
        final String phone = phoneInput.getText().toString();
        final String email = emailInput.getText().toString();
        final String site = websiteInput.getText().toString();
        final String address = addressInput.getText().toString();
        final String bio = bioInput.getText().toString();
        final String img = imageUrl;
        final List<BadgeTag> selectedTags = new ArrayList<>(mSelectedTagsMap.size());

        final Map<String, Date> selectedTagsMap = mSelectedTagsMap;
        for (BadgeTag tag : mAllTags) {
            Date selectedDate = selectedTagsMap.get(tag.id);
            if (selectedDate != null) {
                tag.addedAt = selectedDate;
                selectedTags.add(tag);
            }
        }

        BadgeAttributes attributes = new BadgeAttributes(
                userName,
                img,
                companyName, userProfilePosition,
                phone, email, site, address, bio,
                selectedTags

        );

        return new Pair<>(attributes, mBadge);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_badge_settings;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the picker child, whatever its request code.
        getImagePickFragment().onActivityResult(requestCode, resultCode, data);
    }

    private ImagePickFragment getImagePickFragment() {
        // Finds the picker child added in onCreate by its tag.
        return (ImagePickFragment) getChildFragmentManager().findFragmentByTag(IMAGE_PICKER_TAG);
    }

    @Override
    public void onImageReceived(Uri imageUri) {
        showAndUploadImage(imageUri);
    }

    @Override
    public void onImageDelete() {
        // A null image flows through imageLoad to PhotoSubscriber, which shows the default icon,
        // and a following save stores a null icon.
        imageObservables.onNext(Observable.just(null));
    }

    @Override
    public void onImagePickError(Throwable e) {
        // A message containing "cancel" in any case counts as a user cancel and is only logged;
        // false is the fallback passed to Utils.nullSafe, so a null message also only logs.
        boolean showError = Utils.nullSafe(() -> !e.getMessage().toLowerCase().contains("cancel"), false);
        if (showError) {
            Utils.userError(getActivity(), e, getString(R.string.sorry_image_processing_error), "Image uploading failed");
        } else {
            Timber.e(e, "failed to receive image from image picker");
        }
    }

    @Override
    public void injectMembers(AppStageComponent component) {
        component.inject(this);
    }

    @Override
    public boolean isBackPressIntercepted() {
        // Intercepts unless data was discarded, when there is no loaded badge or
        // BadgeAttributes.equals finds the form differs from its attrs; a new badge is therefore
        // intercepted even with an untouched form.
        Pair<BadgeAttributes, Badge> formData = collectFormData();
        boolean badgeChanged = formData.second == null || !formData.first.equals(formData.second.attrs);
        boolean shouldInterceptBack = !isDataDiscarded && badgeChanged;
        if (shouldInterceptBack) {
            showDiscardChangesAlert(formData);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Save passes the snapshot to the parent, cast to EventBadgeSettingsFragment; Discard sets
     * isDataDiscarded before closing so the close is not intercepted again; the neutral button
     * only dismisses.
     */
    protected void showDiscardChangesAlert(Pair<BadgeAttributes, Badge> formData) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.want_to_save_changes));
        builder.setPositiveButton(getString(R.string.save), (dialog, which) -> {
            EventBadgeSettingsFragment parent = (EventBadgeSettingsFragment) getParentFragment();
            parent.submitBadge(BadgePanelFragment.this, formData);
        });
        builder.setNegativeButton(getString(R.string.discard), (dialog, which) -> {
            isDataDiscarded = true;
            closeFragment();
        });
        builder.setNeutralButton(android.R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Follows imageLoad: each url is stored in the fragment's imageUrl and loaded by Picasso into
     * a fresh PhotoTarget; completion and errors are ignored.
     */
    static class PhotoSubscriber extends Subscriber<String> {
        /**
         * Holds the newest target, since Picasso keeps targets only weakly and an unreferenced one
         * could be collected before the load finishes.
         */
        Target target;
        final BadgePanelFragment fragment;

        PhotoSubscriber(BadgePanelFragment badgePanelFragment) {
            this.fragment = badgePanelFragment;
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onNext(String url) {
            this.target = new PhotoTarget(this, url);
            this.fragment.imageUrl = url;
            // Cancelling by tag first stops an older url's load from landing after the newer one;
            // the current drawable becomes the placeholder so the old photo stays until the new
            // one arrives, and a failure shows the default icon.
            Picasso.with(this.fragment.getActivity()).cancelTag(this.fragment);
            Picasso.with(this.fragment.getActivity()).load(url).tag(this.fragment).placeholder(this.fragment.photoView.getDrawable()).error(R.drawable.bg_settings_icon).into(this.target);
        }
    }

    /**
     * Picasso target for the badge photo. Each callback also hides or shows containerView.
     */
    static class PhotoTarget implements Target {
        final PhotoSubscriber outer;
        final String url;

        PhotoTarget(PhotoSubscriber subscriber, String url) {
            this.outer = subscriber;
            this.url = url;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            // A loaded bitmap replaces the photo and hides containerView.
            this.outer.fragment.photoView.setImageBitmap(bitmap);
            this.outer.fragment.containerView.setVisibility(View.GONE);
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            // A failure shows the error drawable and makes containerView visible again.
            this.outer.fragment.photoView.setImageDrawable(drawable);
            this.outer.fragment.containerView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
            // A null url means no image, so the default icon is shown with containerView visible
            // instead of the placeholder.
            if (this.url == null) {
                this.outer.fragment.photoView.setImageResource(R.drawable.bg_settings_icon);
                this.outer.fragment.containerView.setVisibility(View.VISIBLE);
                return;
            }
            this.outer.fragment.photoView.setImageDrawable(drawable);
            this.outer.fragment.containerView.setVisibility(View.GONE);
        }
    }
}
