/*
 * Lists the user's notifications and opens them on tap. onCreate builds the row adapter and starts
 * an update through the data facade. onViewCreated attaches the list and subscribes to the
 * facade's notification stream, replacing the rows with each non-null list on the main thread.
 * Pull-to-refresh starts another update and stops the spinner once it ends. A tap clears that
 * notification through the briefcase helper, then either opens the story's post in a modal event
 * activity or shows the text as an announcement alert.
 */
package com.brivivel.android.app.fragments.slidingmenu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivel.android.app.activities.ModalEventActivity;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.PostDetailsFragment;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.model.attendee.AbstractStory;
import com.brivivel.android.app.model.attendee.MentionStory;
import com.brivivel.android.app.model.notifications.Notification;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.brivivel.confg1yg6x.R;

import java.util.List;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import timber.log.Timber;

/**
 * My notifications, newest first. A tap marks one cleared and opens what it is about: the post of
 * a like, reply or mention, or the text of an announcement.
 */
public class NotificationCenterFragment extends BaseAppFragment implements AppStageInjectable {

    /**
     * Filled by injectMembers; onCreate already calls it, so injection must happen before then.
     */
    @Inject ReactiveDataFacade dataFacade;

    /**
     * Created in onCreate rather than per view, so it outlives view rebuilds and keeps its rows
     * between them.
     */
    private ArrayAdapter<Notification> adapter;

    public static NotificationCenterFragment newInstance() {
        return new NotificationCenterFragment();
    }

    /**
     * The intent that shows the post a story is about: a mention points at the post through its
     * target, the other stories through their object.
     */
    public static Intent handleAbstractStoryClick(Context context, AbstractStory story, String appId) {
        // For a like or reply story the post is entry.object; for a mention it is entry.target.
        AbstractStory.Ref post = story instanceof MentionStory ? story.entry.target : story.entry.object;
        // The second argument is true only when the ref's type is exactly "photo"; writing the
        // literal first means a null type gives false and not an exception.
        PostDetailsFragment fragment = PostDetailsFragment.newInstance(post.id, "photo".equals(post.type));
        return ModalEventActivity.intent(context, appId, story.getEvent(), fragment);
    }

    @Override
    public void injectMembers(AppStageComponent component) {
        component.inject(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_notification_center;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base ArrayAdapter inflates the row and fills notification_text itself; getView then
        // overwrites that text and sets the time.
        adapter = new ArrayAdapter<Notification>(getActivity(), R.layout.adapter_item_notification, R.id.notification_text) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base call reuses convertView when one is given, so rows are recycled.
                View view = super.getView(position, convertView, parent);
                // A null createdAt sets the time text to null, so a recycled row does not keep the
                // time of an earlier notification.
                Notification notification = getItem(position);
                ((TextView) view.findViewById(R.id.notification_text)).setText(notification.text);
                ((TextView) view.findViewById(R.id.notification_time)).setText(notification.createdAt == null ? null
                        : Utils.getRelativeTimeSpanString(notification.createdAt.getTime(), getContext()));
                return view;
            }
        };
        // The result is ignored here; the rows come only through getNotifications, subscribed in
        // onViewCreated.
        dataFacade.updateNotifications().subscribe(RxUtils.nop());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView list = (ListView) view.findViewById(R.id.list);
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        // The empty text shows whenever the adapter has no rows.
        list.setEmptyView(view.findViewById(R.id.empty_text));
        list.setAdapter(adapter);
        // The list has no header rows, so the click position indexes the adapter directly.
        list.setOnItemClickListener((parent, row, position, id) -> open(adapter.getItem(position)));

        // Null lists are dropped before showNotifications, and adapter changes are moved to the
        // main thread.
        addOnDestroyViewSubscription(dataFacade.getNotifications()
                .filter(RxUtils.notNull)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showNotifications, e -> Timber.e(e, "can not load notifications")));

        // materialize turns a value, an error or completion into a plain item, and first takes the
        // earliest of them, so the spinner stops in every case and an error never reaches the
        // subscriber as an error.
        swipeLayout.setOnRefreshListener(() -> addOnDestroyViewSubscription(dataFacade.updateNotifications()
                .observeOn(AndroidSchedulers.mainThread())
                .materialize()
                .first()
                .subscribe(n -> swipeLayout.setRefreshing(false))));
    }

    private void showNotifications(List<Notification> notifications) {
        // clear followed by addAll replaces the rows rather than adding to them.
        adapter.clear();
        adapter.addAll(notifications);
    }

    void open(Notification notification) {
        // The notification is cleared before either branch runs, whichever kind it is.
        getBaseActivity().getBriefcaseHelper().clearNotification(notification);
        if (notification instanceof AbstractStory) {
            // Stories open their post; any other Notification is shown as an announcement.
            startActivity(handleAbstractStoryClick(getActivity(), (AbstractStory) notification, getBaseActivity().appId));
        } else {
            Utils.showAlert(getActivity(), getString(R.string.announcement_title), notification.text);
        }
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.notification_center_title);
    }
}
