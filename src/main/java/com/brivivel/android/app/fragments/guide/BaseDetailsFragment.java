/*
 * Base for the details screen of a guide item such as a speaker. The screen has a header pager
 * with an info page and an optional contacts page, plus a rating panel, a description, the
 * speaker's sessions, documents and attached map booths. onCreateView inflates the layout and both
 * header pages and binds their views. onViewCreated sets up the toolbar and scrolling, binds the
 * item at once when getItem has one, and rebinds it from loadItemData on every application config
 * emitted by houstonProvider. bindItem is the shared path that fills each section from the item
 * and hides any section with no data. Subclasses supply the item and its fields through the
 * abstract methods and the link hooks.
 */
package com.brivivel.android.app.fragments.guide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.brivivel.android.app.activities.ModalActivity;
import com.brivivel.android.app.adapters.guide.DocumentsAdapter;
import com.brivivel.android.app.adapters.guide.schedule.BaseSessionsAdapter;
import com.brivivel.android.app.adapters.guide.schedule.PersonalScheduleAdapter;
import com.brivivel.android.app.data.Bookmarkable;
import com.brivivel.android.app.data.Identifiable;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.schedule.SessionFragmentBuilder;
import com.brivivel.android.app.keen.KeenHelper;
import com.brivivel.android.app.model.SocialNetwork;
import com.brivivel.android.app.model.ads.AdsTarget;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.features.guide.ScheduleFeature;
import com.brivivel.android.app.model.features.items.Booth;
import com.brivivel.android.app.model.features.items.ContactItem;
import com.brivivel.android.app.model.features.items.Day;
import com.brivivel.android.app.model.features.items.FileItem;
import com.brivivel.android.app.model.features.items.Session;
import com.brivivel.android.app.model.features.items.Speaker;
import com.brivivel.android.app.providers.HoustonProvider;
import com.brivivel.android.app.utils.IntentUtils;
import com.brivivel.android.app.utils.MultipleListenerScrollable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.widget.RichTextView;
import com.brivivel.android.app.widget.controller.BookmarkController;
import com.brivivel.android.app.widget.controller.GuideActionFabController;
import com.brivivel.android.app.widget.controller.RatingPanelController;
import com.brivivel.android.app.widget.controller.SessionReminderController;
import com.brivivel.confg1yg6x.R;
import com.github.clans.fab.FloatingActionMenu;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Action1;

/**
 * The rating panel reads the item's id and type, and a session click reports the item's id.
 */
public abstract class BaseDetailsFragment<T extends Identifiable & AdsTarget & Parcelable>
        extends BaseAppFragment {

    protected ViewPager mTopViewPager;

    protected View mRatingLayout;

    protected TextView mDescriptionCategoryTextView;

    protected LinearLayout mSessionsLayout;

    protected TextView mSessionsCategoryTextView;

    protected CirclePageIndicator mViewPagerIndicator;

    protected LinearLayout mHeaderLayout;

    protected TextView mDocumentsCategoryTextView;

    protected LinearLayout mDocumentsLayout;

    protected FloatingActionMenu mMenuFab;

    protected Toolbar mToolbar;

    protected ObservableScrollView mScrollView;

    protected RichTextView mRichTextView;

    protected LinearLayout mMapsLayout;

    @Inject
    protected RatingPanelController ratingPanelController;

    @Inject
    protected SessionReminderController sessionReminderController;

    @Inject
    protected BookmarkController bookmarkController;

    @Inject
    protected GuideActionFabController guideActionFabController;

    @Inject
    protected HoustonProvider houstonProvider;

    @Inject
    protected KeenHelper keenHelper;

    /**
     * Created again in each onCreateView. bindItem switches its contacts page on or off.
     */
    protected DetailsPagerAdapter mDetailsPagerAdapter;

    /**
     * Both feature fields come from the latest loadItemData result. They stay null until the first
     * config emission and are passed to the rating panel as they are.
     */
    private String mFeatureId;
    private String mFeatureType;

    /**
     * Built once in onCreate and kept across views. setupSessionsForSpeakers refills it and copies
     * its rows into mSessionsLayout.
     */
    protected PersonalScheduleAdapter mPersonalScheduleAdapter;
    protected ContactsPageViewHolder mContactsPageViewHolder;
    /**
     * Unlike the contacts holder, this holder is created with the fragment and rebound to each new
     * info page in onCreateView.
     */
    protected InfoPageViewHolder mInfoPageViewHolder = new InfoPageViewHolder();

    /**
     * A subclass returns false to hide the rating layout instead of binding it.
     */
    protected boolean shouldShowRatingPanel() {
        return true;
    }

    /**
     * The social link hooks return null here, which leaves that button hidden. A subclass
     * overrides the hooks for the links its item has.
     */
    protected String getTwitterLink(T item) {
        return null;
    }

    protected String getGooglePlusLink(T item) {
        return null;
    }

    protected String getFacebookLink(T item) {
        return null;
    }

    protected String getLinkedInLink(T item) {
        return null;
    }

    /**
     * The layout carries its own toolbar, which onViewCreated sets up.
     */
    @Override
    public boolean hideSystemToolbar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPersonalScheduleAdapter = new PersonalScheduleAdapter(getActivity(),
                sessionReminderController);

        // A session click reports the session's feature id, type and id against the current item's
        // id. It then switches to that session's screen, passing the session object along with its
        // id.
        mPersonalScheduleAdapter.setSessionClickListener(
                (session, position) -> {
                    keenHelper.reportObjectDetails(
                            session.featureId,
                            session.type,
                            session.id,
                            getItem().getId(), "object");
                    getBaseActivity().switchContent(new SessionFragmentBuilder(session.id)
                            .initialSession(session)
                            .build());
                }
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both header pages are inflated with the pager as parent for their layout params but are
        // not attached. The adapter adds and removes them itself.
        final View rootView = inflater.inflate(R.layout.fragment_base_details, container, false);
        final ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
        final View infoPage = inflater.inflate(R.layout.page_speaker_info, pager, false);
        final View contactsPage = inflater.inflate(R.layout.layout_profile_header_page_connect, pager, false);
        mDetailsPagerAdapter = new DetailsPagerAdapter(infoPage, contactsPage);
        pager.setAdapter(mDetailsPagerAdapter);
        // The fragment's fields must be bound before setViewPager below reads mViewPagerIndicator.
        // The info page gets its own holder binding.
        ButterKnife.bind(this, rootView);
        ButterKnife.bind(mInfoPageViewHolder, infoPage);

        // Speakers get a circular frame and the speaker placeholder; every other item gets a
        // rounded rectangle and the wide placeholder. The placeholder stays when the item has no
        // photo.
        if(isSpeaker()){
            mInfoPageViewHolder.mPhotoImageView.setBackgroundResource(R.drawable.bg_speaker_circle_icon);
            mInfoPageViewHolder.mPhotoImageView.setImageResource(R.drawable.speaker_placeholder);
            mInfoPageViewHolder.mPhotoImageView.setOval(true);

        } else {
            mInfoPageViewHolder.mPhotoImageView.setBackgroundResource(R.drawable.bg_sponsor_round_rect_icon);
            mInfoPageViewHolder.mPhotoImageView.setImageResource(R.drawable.wide_guide_placeholder);
            mInfoPageViewHolder.mPhotoImageView.setOval(false);
        }
        // Three density-independent pixels of padding on each side, converted for this screen.
        final int logoPadding = Utils.dipToPixels(getActivity(), 3);

        mInfoPageViewHolder.mPhotoImageView.setPadding(logoPadding, logoPadding, logoPadding, logoPadding);
        mInfoPageViewHolder.mPhotoImageView.requestLayout();

        // The holder binds itself to the page in its constructor, so each new view gets a new
        // holder.
        mContactsPageViewHolder = new ContactsPageViewHolder(contactsPage);
        mViewPagerIndicator.setViewPager(pager);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mHeaderLayout.setBackgroundColor(getBaseActivity().getAppColor());
        Utils.setupDefaultToolbar(getBaseActivity(), mToolbar);

        // One wrapper is shared by the toolbar alpha animation and the FAB hiding below.
        final MultipleListenerScrollable multipleListenerScrollable =
                new MultipleListenerScrollable(mScrollView);

        Utils.setupToolbarAlphaAnimation(
                mHeaderLayout, multipleListenerScrollable, mToolbar);

        Utils.hideFABOnScroll(mMenuFab, multipleListenerScrollable);

        mToolbar.setTitle(getTitle(getActivity()));

        // The first bind uses a null config and fills what the item alone provides. The speaker
        // sessions section stays hidden until a config arrives, because bindItem needs one for it.
        final T item = getItem();
        if(item != null){
            bindItem(null, item);
        }

        // Each config emission reloads the item data, refreshes the rating panel, rebinds the item
        // and binds its booths, so the screen follows config changes. The subscription is
        // registered through addOnDestroyViewSubscription.
        addOnDestroyViewSubscription(
            houstonProvider.getApplicationConfig()
                .subscribe(config -> {
                    final ItemData<T> itemData = loadItemData(config);
                    // Both feature fields must be set before updateRatingPanel, which reads them.
                    mFeatureId = itemData.featureId;
                    mFeatureType = itemData.featureType;
                    updateRatingPanel();
                    bindItem(config, itemData.item);
                    // A tap on one of the item's attached booths opens it in a ModalActivity.
                    Utils.bindBoothes(itemData.item, itemData.attachedBoothes, mMapsLayout, o -> BaseDetailsFragment.this.startActivity(ModalActivity.intent(getBaseActivity(), o)), keenHelper);
                }));
    }

    @Override
    public void onResume() {
        super.onResume();

        // This can run before config has loaded, when mFeatureId and mFeatureType are still null.
        // Each call adds another subscription that ends with the view.
        // Without an item yet, the config callback binds the panel.
        if (getItem() != null) updateRatingPanel();
    }

    /**
     * Each call binds the panel afresh and registers a new subscription. When the panel is turned
     * off, only the layout is hidden. When it is shown, getItem must return an item, because its
     * id and type are read here.
     */
    private void updateRatingPanel() {
        if (shouldShowRatingPanel()) {
            addOnDestroyViewSubscription(
                    ratingPanelController.bind(mRatingLayout, getItem().getId(),
                            getItem().getType(), mFeatureId, mFeatureType, getBaseActivity()));
        } else {
            mRatingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * config is null on the item-only bind from onViewCreated. There it only decides whether
     * speaker sessions are shown.
     */
    private void bindItem(final AppStageConfig config, final T item){
        mInfoPageViewHolder.bindItem(item, getActivity(), isSpeaker());

        final String email = getEmail(item);
        final String phone = getPhone(item);
        final String website = getWebsite(item);

        final String twitter = getTwitterLink(item);
        final String googlePlus = getGooglePlusLink(item);
        final String facebook = getFacebookLink(item);
        final String linkedIn = getLinkedInLink(item);

        // Any one non-empty value shows the contacts page and the pager indicator. For example, an
        // item with only a phone number gets a two-page header with a single phone button.
        final boolean hasContacts = !TextUtils.isEmpty(email)
                || !TextUtils.isEmpty(phone)
                || !TextUtils.isEmpty(website)
                || !TextUtils.isEmpty(twitter)
                || !TextUtils.isEmpty(googlePlus)
                || !TextUtils.isEmpty(facebook)
                || !TextUtils.isEmpty(linkedIn);

        if (hasContacts) {
            mViewPagerIndicator.setVisibility(View.VISIBLE);

            setTextOrHide(email, mContactsPageViewHolder.mEmailButton);
            setTextOrHide(phone, mContactsPageViewHolder.mPhoneButton);
            setTextOrHide(website, mContactsPageViewHolder.mWebsiteButton);
            setTextOrHide(twitter, mContactsPageViewHolder.mTwitterButton);
            setTextOrHide(googlePlus, mContactsPageViewHolder.mGoogleButton);
            setTextOrHide(facebook, mContactsPageViewHolder.mFacebookButton);
            setTextOrHide(linkedIn, mContactsPageViewHolder.mLinkedInButton);

            // Capacity eight matches the eight buttons in allViews.
            final ArrayList<View> visibleViews = new ArrayList<>(8);
            // bindItem never sets the vcard button's visibility, so that button is counted
            // whenever it is visible.
            for (final View view : mContactsPageViewHolder.allViews) {
                if (view.getVisibility() == View.VISIBLE) {
                    visibleViews.add(view);
                }
            }

            // With more than four buttons, start a new row in the flow layout
            if (visibleViews.size() > 4) {
                // With five visible buttons, breakingIndex is 5 / 2 + 1 = 3, so three buttons stay
                // on the first row and the fourth starts the second. With eight it is 5, giving
                // rows of five and three.
                final int breakingIndex = (visibleViews.size() / 2) + 1;
                final FlowLayout.LayoutParams fillLayoutParams = new FlowLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                fillLayoutParams.setNewLine(true);

                // The new-line params replace whatever layout params the chosen button had.
                final View targetView = visibleViews.get(breakingIndex);
                targetView.setLayoutParams(fillLayoutParams);

                // The top padding becomes half the toolbar's minimum height, for example 56 px for
                // a 112 px minimum. The side and bottom padding keep their values.
                mContactsPageViewHolder.mFlowLayout.setPadding(mContactsPageViewHolder.mFlowLayout.getPaddingLeft(),
                        ViewCompat.getMinimumHeight(mToolbar) / 2,
                        mContactsPageViewHolder.mFlowLayout.getPaddingRight(),
                        mContactsPageViewHolder.mFlowLayout.getPaddingBottom());
                mContactsPageViewHolder.mFlowLayout.requestLayout();
            }

            // Each listener captures this bind's values, so a later bind replaces them with the
            // current item's values.
            mContactsPageViewHolder.mPhoneButton
                    .setOnClickListener(view -> IntentUtils.showDialer(view.getContext(), phone));
            mContactsPageViewHolder.mEmailButton
                    .setOnClickListener(view -> IntentUtils.sendEmail(view.getContext(), email));
            mContactsPageViewHolder.mWebsiteButton
                    .setOnClickListener(view -> IntentUtils.openBrowser(view.getContext(), website));

            // Social links pass through getValidSocialNetworkLink for their network before the
            // browser opens them.
            mContactsPageViewHolder.mTwitterButton
                    .setOnClickListener(view -> IntentUtils.openBrowser(view.getContext(),
                            Utils.getValidSocialNetworkLink(SocialNetwork.twitter, twitter)));
            mContactsPageViewHolder.mGoogleButton
                    .setOnClickListener(view -> IntentUtils.openBrowser(
                            view.getContext(), Utils.getValidSocialNetworkLink(SocialNetwork.google, googlePlus)));
            mContactsPageViewHolder.mFacebookButton
                    .setOnClickListener(view -> IntentUtils.openBrowser(view.getContext(), Utils.getValidSocialNetworkLink(SocialNetwork.facebook, facebook)));
            mContactsPageViewHolder.mLinkedInButton
                    .setOnClickListener(view -> IntentUtils.openBrowser(view.getContext(), Utils.getValidSocialNetworkLink(SocialNetwork.linkedin, linkedIn)));

            setContactButtonHint(twitter, mContactsPageViewHolder.mTwitterButton);
            setContactButtonHint(googlePlus, mContactsPageViewHolder.mGoogleButton);
            setContactButtonHint(facebook, mContactsPageViewHolder.mFacebookButton);
            setContactButtonHint(linkedIn, mContactsPageViewHolder.mLinkedInButton);
            setContactButtonHint(phone, mContactsPageViewHolder.mPhoneButton);
            setContactButtonHint(email, mContactsPageViewHolder.mEmailButton);
            setContactButtonHint(website, mContactsPageViewHolder.mWebsiteButton);

        } else {
            mViewPagerIndicator.setVisibility(View.GONE);
        }

        // Tells the pager whether page two exists; the adapter refreshes only when the answer
        // changes.
        mDetailsPagerAdapter.setHasSecondPage(hasContacts);

        String description = getDescription(item);
        // A description of only whitespace counts as empty, so "  " hides both the heading and the
        // text.
        if (TextUtils.isEmpty(description) || TextUtils.isEmpty(description.trim())) {
            mRichTextView.setVisibility(View.GONE);
            mDescriptionCategoryTextView.setVisibility(View.GONE);
        } else {
            mRichTextView.setVisibility(View.VISIBLE);
            mDescriptionCategoryTextView.setVisibility(View.VISIBLE);
            mRichTextView.setText(description);
        }

        // An item that can be bookmarked gets the bookmark and notes actions on the FAB.
        if (item instanceof Bookmarkable) {
            bindBookmarkButton((Bookmarkable) item);
        } else {
            final Session session = (Session) item;
        }

        // Sessions appear only for speakers, and only once a config is known.
        if (item instanceof Speaker && config != null) {
            setupSessionsForSpeakers(config, (Speaker) item);
        } else {
            mSessionsLayout.setVisibility(View.GONE);
            mSessionsCategoryTextView.setVisibility(View.GONE);
        }

        bindDocuments(item);

    }

    /**
     * The FAB binding is registered with addOnDestroyViewSubscription, like the rating panel.
     */
    protected void bindBookmarkButton(Bookmarkable bookmarkableItem){
        addOnDestroyViewSubscription(
                guideActionFabController.bindBookmarkAndNotesButton(bookmarkableItem, mMenuFab, getBaseActivity()));
    }

    /**
     * Old rows are removed first so that rebinding on each config does not stack duplicate rows. A
     * null or empty list hides both the heading and the section.
     */
    protected void bindDocuments(T item){
        List<FileItem> documents = getDocuments(item);

        mDocumentsLayout.removeAllViews();
        if (documents != null && !documents.isEmpty()) {
            mDocumentsCategoryTextView.setVisibility(View.VISIBLE);
            mDocumentsLayout.setVisibility(View.VISIBLE);

            // One holder serves every row: ButterKnife.bind points it at each new row before
            // bindDocumentView fills that row, so it refers to the current row only during that
            // loop step.
            final DocumentsAdapter.DocumentViewHolder viewHolder = new DocumentsAdapter.DocumentViewHolder();
            final LayoutInflater layoutInflater = LayoutInflater.from(mDocumentsLayout.getContext());
            for (FileItem file : getDocuments(item)) {
                final View itemView =
                        layoutInflater.inflate(R.layout.adapter_item_document, mDocumentsLayout, false);
                ButterKnife.bind(viewHolder, itemView);
                // The file view is reported on every bind of the item, including the item-only
                // bind and each config emission.
                keenHelper.reportFileView(file.id);
                DocumentsAdapter.bindDocumentView(viewHolder, file, mDocumentsLayout.getContext());
                itemView.setOnClickListener(v -> Utils.downloadFileItem(file, v.getContext()));

                mDocumentsLayout.addView(itemView);
            }

        } else {
            mDocumentsCategoryTextView.setVisibility(View.GONE);
            mDocumentsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears old rows, then lists the sessions, from all schedule features, whose speakers include
     * this speaker's id, in feature, day and session order. The list comes from in-memory config
     * data with no scheduler, so the rows are added before this method returns.
     */
    protected void setupSessionsForSpeakers(final AppStageConfig config,
                                            final Speaker item){

        mSessionsLayout.removeAllViews();

        if (hasSessions(config, item)) {
            mSessionsCategoryTextView.setVisibility(View.VISIBLE);
            mSessionsLayout.setVisibility(View.VISIBLE);

            Observable.from(config.data.features)
                    .ofType(ScheduleFeature.class)
                    .flatMapIterable(scheduleFeature ->
                            Utils.emptyIfNull(scheduleFeature.days))
                    .flatMapIterable(day ->
                            Utils.emptyIfNull(day.sessions))
                    .filter(session ->
                            session.speakers != null
                                    && session.speakers.contains(item.id))
                    .toList()
                    .subscribe(sessions -> {
                        mPersonalScheduleAdapter.setItems(sessions);

                        // Rows are made with the adapter's own create and bind methods but added
                        // to a plain LinearLayout, so every session view is inflated at once and
                        // none is recycled.
                        for (int i = 0; i < mPersonalScheduleAdapter.getItemCount(); i++) {
                            final BaseSessionsAdapter.SessionsAdapterViewHolder holder =
                                    mPersonalScheduleAdapter.onCreateViewHolder(mSessionsLayout,
                                            mPersonalScheduleAdapter.getItemViewType(i));
                            // The callback attaches the reminder controls to each row's view.
                            mPersonalScheduleAdapter.onBindViewHolder(holder, i, new Action1<Session>() {
                                @Override
                                public void call(Session session) {
                                    sessionReminderController.bind(session, holder.itemView, getBaseActivity());
                                }
                            });
                            mSessionsLayout.addView(holder.itemView);
                        }
                    }, throwable -> {
                        // Any error in the pipeline hides the whole sessions section.
                        mSessionsLayout.setVisibility(View.GONE);
                        mSessionsCategoryTextView.setVisibility(View.GONE);
                    });
        } else {
            mSessionsCategoryTextView.setVisibility(View.GONE);
            mSessionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true at the first session that names the speaker. It returns false when there is no
     * schedule feature or none of its sessions names the speaker.
     */
    private boolean hasSessions(final AppStageConfig config, final Speaker speaker) {
        for (final ScheduleFeature scheduleFeature : config.data.getFeaturesByClass(ScheduleFeature.class)) {
            for (final Day day : scheduleFeature.days) {
                for (final Session session : day.sessions) {
                    if (session.speakers != null && session.speakers.contains(speaker.id)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Only visibility is set from the text: null or empty hides the view, and the text itself is
     * not put on it.
     */
    protected static void setTextOrHide(final String text, final View view) {
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * A long press shows the raw value in a short toast. Returning true consumes the long press,
     * so no click follows it.
     */
    protected static void setContactButtonHint(final String value, final View button) {
        button.setOnLongClickListener(v -> {
            Toast.makeText(button.getContext(), value, Toast.LENGTH_SHORT).show();
            return true;
        });
    }

    /**
     * getTop is measured from the view's parent, so the offset is right when that parent is the
     * scroll view's content. For example, a heading at 900 px with a 168 px toolbar scrolls to
     * 732, which puts the heading just under the toolbar.
     */
    protected void scrollToView(final View view) {
        final int top = view.getTop();
        final int toolbarHeight = mToolbar.getHeight();
        mScrollView.smoothScrollTo(0, top - toolbarHeight);
    }

    /**
     * Decides the photo's shape and placeholder in onCreateView, and the placeholder used while a
     * photo loads.
     */
    protected abstract boolean isSpeaker();

    protected abstract String getDescription(T item);

    protected abstract List<FileItem> getDocuments(T item);

    protected abstract String getWebsite(T item);

    protected abstract String getPhone(T item);

    protected abstract String getEmail(T item);

    /**
     * Called on every config emission. The item it returns is used for that bind in place of
     * getItem's.
     */
    protected abstract ItemData<T> loadItemData(final AppStageConfig appStageConfig);

    /**
     * May return null; onViewCreated then skips the first bind and waits for the config. The
     * rating panel and session clicks read it directly.
     */
    protected abstract T getItem();

    /**
     * The header pages of a details screen: the info page, and the contacts page when there is one.
     */
    public static class DetailsPagerAdapter extends PagerAdapter {

        /**
         * Each page is one view reused for its position, so destroyItem must detach it before
         * instantiateItem can add it to the pager again.
         */
        private final View infoPage;
        private final View contactsPage;
        /**
         * False until bindItem reports contacts, so only the info page shows at first.
         */
        private boolean hasSecondPage;

        public DetailsPagerAdapter(View infoPage, View contactsPage) {
            this.infoPage = infoPage;
            this.contactsPage = contactsPage;
        }

        /**
         * Only a real change calls notifyDataSetChanged, so rebinding with the same result leaves
         * the pager alone.
         */
        public void setHasSecondPage(boolean hasSecondPage) {
            if (this.hasSecondPage != hasSecondPage) {
                this.hasSecondPage = hasSecondPage;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return hasSecondPage ? 2 : 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Any position other than 0 gets the contacts page; getCount limits that to position
            // 1.
            final View page = position == 0 ? infoPage : contactsPage;
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Once the second page is switched off, the contacts page returns POSITION_NONE, which
            // makes the pager remove it. The info page is kept in every case.
            return object == infoPage || (hasSecondPage && object == contactsPage) ? POSITION_UNCHANGED : POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages serve as their own keys.
            return view == object;
        }
    }

    /**
     * The first header page of a details screen: photo or logo, name, position and company. Bound with
     * ButterKnife.bind(holder, page).
     */
    public static class InfoPageViewHolder {
        RoundedImageView mPhotoImageView;
        TextView mNameTextView;
        TextView mPositionTextView;
        TextView mCompanyTextView;
        /**
         * Both values are filled by the holder's binder from resources, not from the item.
         */
        int avatarSize;
        Drawable placeholderDrawable;

        /**
         * The photo and name come only from a ContactItem, and the position and company only from
         * a Speaker. An item of neither type leaves all four null, which clears the name text.
         */
        public void bindItem(Object item, Context context, boolean isSpeaker) {
            String photo = null;
            String name = null;
            String position = null;
            String company = null;
            if (item instanceof ContactItem) {
                photo = ((ContactItem) item).image;
                name = ((ContactItem) item).name;
            }
            if (item instanceof Speaker) {
                position = ((Speaker) item).position;
                company = ((Speaker) item).company;
            }

            mNameTextView.setText(name);
            Utils.setValueOrHide(position, mPositionTextView);
            Utils.setValueOrHide(company, mCompanyTextView);

            // Without a photo, the placeholder set in onCreateView stays. Picasso resizes the
            // photo to an avatarSize square, and centerInside scales it to fit without cropping.
            if (!TextUtils.isEmpty(photo)) {
                Picasso.with(context)
                        .load(photo)
                        .resize(avatarSize, avatarSize)
                        .centerInside()
                        .placeholder(isSpeaker ? context.getResources().getDrawable(R.drawable.speaker_placeholder)
                                : placeholderDrawable)
                        .into(mPhotoImageView);
            }
        }
    }

    /**
     * The contacts header page of a details screen: call, mail, web and social buttons in a flow
     * layout.
     */
    public static class ContactsPageViewHolder {
        View mPhoneButton;
        View mEmailButton;
        View mWebsiteButton;
        View mTwitterButton;
        View mGoogleButton;
        View mFacebookButton;
        View mLinkedInButton;
        FlowLayout mFlowLayout;
        View[] allViews;

        /**
         * Binding happens at construction, so the page must contain every id the binder requires.
         */
        public ContactsPageViewHolder(View page) {
            ButterKnife.bind(this, page);
        }
    }

    /**
     * What a details screen takes from the config: the item as the config has it, its feature's id
     * and type, and the map booths it is attached to.
     */
    public static class ItemData<T> {
        /**
         * May differ from what getItem returns; this is the item bindItem shows after each config
         * emission.
         */
        public final T item;
        public final String featureId;
        public final String featureType;
        /**
         * Passed with the item to Utils.bindBoothes, which fills mMapsLayout.
         */
        public final List<Booth> attachedBoothes;

        public ItemData(T item, String featureId, String featureType, List<Booth> attachedBoothes) {
            this.item = item;
            this.featureId = featureId;
            this.featureType = featureType;
            this.attachedBoothes = attachedBoothes;
        }
    }
}
