/*
 * Shows the attendees who carry one badge tag or, with no tag given, the list of all tags found on
 * attendees. A refresh of the attendee list is started in onCreate, and every list emitted by
 * getAttendeeAllUpdates while the view exists is scanned once to build both the tagged attendees
 * and the distinct tags. Exactly one of the two lists is visible, chosen by whether tagId is null.
 * Tapping a tag opens a new instance of this fragment for that tag, and tapping an attendee opens
 * that attendee's profile.
 */
package com.brivivel.android.app.fragments.guide.filter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivel.android.app.adapters.AttendeeAdapter;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.profiles.AttendeeProfileFragmentBuilder;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.profile.tags.BadgeTag;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.brivivel.android.app.widget.controller.BookmarkController;
import com.brivivel.confg1yg6x.R;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import timber.log.Timber;

/**
 * Attendees filtered by a badge tag. Without a tag it lists the tags the attendees carry; a tap
 * on one opens this list for that tag.
 */
@FragmentWithArgs
public class AttendeeFilteredListFragment extends BaseAppFragment implements AppStageInjectable {

    /**
     * Optional, so null is a valid state: it selects the tag chooser instead of the attendee list.
     */
    @Arg(required = false)
    String tagId;

    @Inject ReactiveDataFacade dataFacade;
    @Inject BookmarkController bookmarkController;

    private AttendeeAdapter attendeeAdapter;
    private ArrayAdapter<String> tagsAdapter;
    /**
     * Sorted copy of the distinct tags. Its order matches tagsAdapter row for row, which the tag
     * click handler relies on to map a row position back to a tag id.
     */
    private final List<BadgeTag> tags = new ArrayList<>();

    public static AttendeeFilteredListFragment newInstance(String tagId) {
        return new AttendeeFilteredListFragmentBuilder().tagId(tagId).build();
    }

    @Override
    public void injectMembers(AppStageComponent component) {
        component.inject(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_attendee_filtered_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attendeeAdapter = new AttendeeAdapter(getActivity(), bookmarkController);
        attendeeAdapter.setOnItemClickListener(attendee -> getBaseActivity().switchContent(
                AttendeeProfileFragmentBuilder.newAttendeeProfileFragment(attendee.id)));
        tagsAdapter = new ArrayAdapter<>(getActivity(), R.layout.adapter_item_tag, R.id.tag_name_text_view);
        // Subscribed only to start the update, with nop discarding its output. The attendees
        // themselves arrive through getAttendeeAllUpdates in onViewCreated.
        dataFacade.updateAttendeeAll().subscribe(RxUtils.nop());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        ListView tagsList = (ListView) view.findViewById(R.id.list);
        TextView titleText = (TextView) view.findViewById(R.id.filter_title_text);
        View emptyText = view.findViewById(R.id.empty_text);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(attendeeAdapter);
        tagsList.setAdapter(tagsAdapter);
        // A position is valid here only because tagsAdapter is always refilled from tags in the
        // same sorted order.
        tagsList.setOnItemClickListener((parent, row, position, id) ->
                getBaseActivity().switchContent(newInstance(tags.get(position).id)));
        // Visibility is fixed per instance, so a fragment shows either attendees or tags and never
        // switches between them.
        recyclerView.setVisibility(tagId == null ? View.GONE : View.VISIBLE);
        tagsList.setVisibility(tagId == null ? View.VISIBLE : View.GONE);

        // The subscription ends when the view is destroyed. Results go to the main thread because
        // the handler touches adapters and views, and null lists are dropped before that.
        addOnDestroyViewSubscription(dataFacade.getAttendeeAllUpdates()
                .filter(RxUtils.notNull)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(attendees -> {
                    // Keyed by id so a tag worn by many attendees is listed once. A later
                    // duplicate replaces the stored tag but keeps its first position.
                    Map<String, BadgeTag> tagsById = new LinkedHashMap<>();
                    List<Attendee> tagged = new ArrayList<>();
                    for (Attendee attendee : attendees) {
                        // Banned attendees, and attendees without a named badge or without a tag
                        // list, count for neither list.
                        if (attendee.isBanned() || attendee.badge == null || attendee.badge.attrs == null
                                || TextUtils.isEmpty(attendee.badge.attrs.name) || attendee.badge.attrs.tags == null) {
                            continue;
                        }
                        for (BadgeTag tag : attendee.badge.attrs.tags) {
                            tagsById.put(tag.id, tag);
                            // With tagId null, equals always returns false, so tagged stays empty
                            // in chooser mode.
                            if (tag.id.equals(tagId)) {
                                tagged.add(attendee);
                            }
                        }
                    }
                    // Case-insensitive name order, for example "bob" before "Carol", using
                    // getSafeName for both sides.
                    Collections.sort(tagged, (a, b) -> a.getSafeName().compareToIgnoreCase(b.getSafeName()));
                    attendeeAdapter.setItems(tagged);

                    tags.clear();
                    tags.addAll(tagsById.values());
                    Collections.sort(tags, (a, b) -> a.name.compareToIgnoreCase(b.name));
                    tagsAdapter.clear();
                    for (BadgeTag tag : tags) {
                        tagsAdapter.add(tag.name);
                    }

                    // If no attendee carries the requested tag, selected is null and the title is
                    // blank rather than failing.
                    BadgeTag selected = tagId == null ? null : tagsById.get(tagId);
                    titleText.setText(tagId == null ? getString(R.string.choose_a_tag)
                            : selected == null ? "" : selected.name);
                    // The empty message follows whichever list is shown: no tags at all in chooser
                    // mode, or no matching attendees when a tag is set.
                    emptyText.setVisibility((tagId == null ? tags.isEmpty() : tagged.isEmpty())
                            ? View.VISIBLE : View.GONE);
                }, e -> Timber.e(e, "can not filter attendees")));
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.people);
    }
}
