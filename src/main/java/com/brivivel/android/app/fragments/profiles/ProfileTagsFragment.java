/*
 * Shows the second profile page: bio, an address row and a flow of tag chips, each chip opening a
 * list of attendees filtered by that tag. Views are bound in onCreateView and unbound in
 * onDestroyView. Between those, onViewCreated subscribes to the parent AttendeeProfileHost's
 * attendee stream and rebuilds the page on every emission. canShowFragment checks the same three
 * fields to decide, from an attendee alone, whether this page has anything to show.
 */
package com.brivivel.android.app.fragments.profiles;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.guide.filter.AttendeeFilteredListFragment;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.profile.BadgeAttributes;
import com.brivivel.android.app.model.profile.tags.BadgeTag;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.confg1yg6x.R;

import java.util.Collections;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class ProfileTagsFragment extends BaseAppFragment implements AppStageInjectable {

    TextView locationText;
    TextView bioText;
    FlowLayout tagsLayout;
    LinearLayout addressLayout;


    @Override
    protected int getLayoutResId() {
        return R.layout.layout_profile_header_page_tags;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final AttendeeProfileHost profileHost = (AttendeeProfileHost) getParentFragment();

        final Subscription loadSub = profileHost.getAttendeeObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        attendee -> {
                            final BadgeAttributes attrs = attendee.badge.attrs;

                            Utils.setValueOrHide(attrs.bio, bioText);
                            // The row is hidden for a null or empty address, and text is written
                            // only when there is one, so a hidden row keeps whatever text it had
                            // before.
                            addressLayout.setVisibility(TextUtils.isEmpty(attrs.address) ? View.GONE : View.VISIBLE);
                            if (!TextUtils.isEmpty(attrs.address)) {
                                locationText.setText(attrs.address);
                            }

                            final List<BadgeTag> tags = attrs.tags;

                            // Cleared first so that a later emission of the attendee replaces the
                            // chips instead of appending a second set.
                            tagsLayout.removeAllViews();
                            final LayoutInflater inflater = LayoutInflater.from(view.getContext());

                            if (tags != null) {
                                // Sorts the attendee's own tag list in place by addedAt through
                                // Utils.compareBy. A null list leaves the layout empty.
                                Collections.sort(tags, Utils.compareBy(badgetag -> badgetag.addedAt));

                                for (final BadgeTag tag : tags) {
                                    // Inflated with attachToRoot false so the chip gets the flow
                                    // layout's params but is added explicitly below. The cast and
                                    // getChildAt(0) require view_badge_tag to be a LinearLayout
                                    // whose first child is a TextView.
                                    final LinearLayout tagViewLayout = (LinearLayout) inflater.inflate(R.layout.view_badge_tag, tagsLayout, false);
                                    final TextView tagNameView = (TextView) tagViewLayout.getChildAt(0);
                                    tagNameView.setText(tag.name);

                                    // The click reports the tag id through getKeenHelper() before
                                    // switching content to the filtered attendee list for that
                                    // same id.
                                    tagNameView.setOnClickListener(ignore -> {
                                        getBaseActivity().getKeenHelper().reportTagSearch(tag.id);
                                        getBaseActivity().switchContent(AttendeeFilteredListFragment.newInstance(tag.id));
                                    });

                                    tagsLayout.addView(tagViewLayout);
                                }
                            }
                        },
                        throwable -> Timber.e(throwable, "can not load attendee"));

        addOnDestroyViewSubscription(loadSub);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ButterKnife.unbind(this);
    }

    public static boolean canShowFragment(Attendee attendee) {
        BadgeAttributes attrs = attendee.badge.attrs;

        // && binds tighter than ||, so the tags test is a single term: the result is true if
        // address or bio is non-empty, or if tags is non-null and non-empty. For example, an empty
        // address, a null bio and an empty tag list give false.
        return !TextUtils.isEmpty(attrs.address) || !TextUtils.isEmpty(attrs.bio)
                || attrs.tags != null && !attrs.tags.isEmpty();
    }

    @Override
    public void injectMembers(AppStageComponent component) {
        component.inject(this);
    }
}
