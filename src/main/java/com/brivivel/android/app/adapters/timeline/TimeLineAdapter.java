/*
 * Shows a mixed timeline of posts and photos, quick polls and ads, choosing each row's layout and
 * binding from the item's runtime type. Binding the last row sends a VIEWPORT request on the
 * inherited updateRequests stream. Tapping an option of an open poll sends the vote through
 * socialProvider, wrapped in flowUtils.loginedAction. A successful vote changes the poll entry in
 * place, records it in customStore, redraws the row and sends a POLLS request. The injected fields
 * are filled on the first vote, from the activity's stage component, and not when the adapter is
 * built.
 */
package com.brivivel.android.app.adapters.timeline;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.fragments.PostDetailsFragment;
import com.brivivel.android.app.fragments.profiles.AttendeeProfileFragmentBuilder;
import com.brivivel.android.app.model.ads.Advertisement;
import com.brivivel.android.app.data.Identifiable;
import com.brivivel.android.app.model.timeline.TimeLineItem;
import com.brivivel.android.app.model.timeline.UserTimelineContent;
import com.brivivel.android.app.model.timeline.quickpoll.QuickPollTimeLineItem;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.AvatarUtils;
import com.brivivel.android.app.utils.FlowUtils;
import com.brivivel.android.app.utils.MentionsHelper;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.confg1yg6x.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Timeline rows: posts, photos, quick polls (with voting) and ads.
 */
public class TimeLineAdapter extends BaseSocialContentAdapter<TimeLineAdapter.Holder> {

    /**
     * View type codes; getItemViewType produces them and onCreateViewHolder turns them back into
     * layouts, so the two must stay in step.
     */
    private static final int TYPE_POST = 0;
    private static final int TYPE_POLL = 1;
    private static final int TYPE_AD = 2;
    private static final int TYPE_OTHER = 3;

    /**
     * State the adapter and the aggregator share: my quick-poll votes (poll id → 1-based option),
     * kept so a list older than the vote still shows it.
     */
    public static class CustomStore {
        /**
         * ConcurrentHashMap accepts no null keys or values, so a vote can only be recorded for a
         * poll whose id is not null.
         */
        public final Map<String, Integer> pollVotes = new ConcurrentHashMap<>();
    }

    /**
     * Stays null until vote() runs the activity's stage component inject on this adapter.
     */
    @Inject SocialProvider socialProvider;
    @Inject FlowUtils flowUtils;

    private final SocialAdapterContainer container;
    /**
     * One store per adapter; getCustomStore hands out this same instance, so other code sees votes
     * as soon as they are put.
     */
    private final CustomStore customStore = new CustomStore();
    private final List<TimeLineItem> items = new ArrayList<>();
    /**
     * Only stored and returned here; no binding in this class reads it.
     */
    private String myAttendeeId;

    public TimeLineAdapter(SocialAdapterContainer container) {
        this.container = container;
    }

    public CustomStore getCustomStore() {
        return customStore;
    }

    public void setMyAttendeeId(String myAttendeeId) {
        this.myAttendeeId = myAttendeeId;
    }

    public String getMyAttendeeId() {
        return myAttendeeId;
    }

    /**
     * Takes timeline rows or the activity items of an attendee (posts and photos are both).
     */
    public void swap(List<? extends Identifiable> newItems) {
        // Every element must be a TimeLineItem or the cast throws; the old rows are cleared before
        // the new ones are copied in.
        items.clear();
        for (Identifiable item : newItems) {
            items.add((TimeLineItem) item);
        }
        notifyDataSetChanged();
    }

    public TimeLineItem getItem(int position) {
        return items.get(position);
    }

    public List<TimeLineItem> getItems() {
        // A copy, so callers can change the returned list without touching the adapter's rows.
        return new ArrayList<>(items);
    }

    @Override public int getItemCount() {
        return items.size();
    }

    @Override public int getItemViewType(int position) {
        // The checks run in the same order as in onBindViewHolder, so a row's layout and its
        // binding always match.
        TimeLineItem item = items.get(position);
        if (item instanceof QuickPollTimeLineItem) return TYPE_POLL;
        if (item instanceof UserTimelineContent) return TYPE_POST;
        if (item instanceof Advertisement) return TYPE_AD;
        return TYPE_OTHER;
    }

    @Override public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Anything that is not a poll, an ad or a post gets the "other" layout, and
        // onBindViewHolder binds nothing on it.
        int layout = viewType == TYPE_POLL ? R.layout.adapter_item_timeline_poll
                : viewType == TYPE_AD ? R.layout.adapter_item_timeline_ad
                : viewType == TYPE_POST ? R.layout.adapter_item_timeline_post
                : R.layout.adapter_item_timeline_other;
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        return new Holder(inflater.inflate(layout, parent, false));
    }

    @Override public void onBindViewHolder(Holder holder, int position) {
        TimeLineItem item = items.get(position);
        Context context = holder.itemView.getContext();
        if (item instanceof QuickPollTimeLineItem) {
            // The position is kept so that a vote from this row can redraw it later with
            // notifyItemChanged.
            bindPoll(holder, ((QuickPollTimeLineItem) item).entry, position);
        } else if (item instanceof UserTimelineContent) {
            bindPost(holder, (UserTimelineContent) item, context);
        } else if (item instanceof Advertisement) {
            bindAd(holder, (Advertisement) item, context);
        }
        // The end of the list came into view: the screen loads the next older page.
        if (position == items.size() - 1) {
            // Posted to the view's message queue so the request goes out after the current bind
            // pass, not while RecyclerView is still binding.
            holder.itemView.post(() -> updateRequests.onNext(UpdateRequest.VIEWPORT));
        }
    }

    private void bindPost(Holder holder, UserTimelineContent item, Context context) {
        BaseAppActivity activity = container.getBaseActivity();
        // Rows of the photo type show the photo view; the picture URL is the "image" entry of
        // attrs, if attrs is present.
        boolean photo = UserTimelineContent.TYPE_PHOTO.equals(item.type);
        String image = item.attrs == null ? null : item.attrs.get("image");
        // With no owner, the name, the avatar and their click listeners are not set in this call.
        if (item.owner != null) {
            holder.name.setText(item.owner.getSafeName());
            AvatarUtils.loadAvatarForAttendee(context, item.owner, holder.avatar,
                    context.getResources().getDimensionPixelSize(R.dimen.avatar_size));
            View.OnClickListener openOwner = v -> activity.switchContent(
                    new AttendeeProfileFragmentBuilder(item.owner.id).build());
            holder.avatar.setOnClickListener(openOwner);
            holder.name.setOnClickListener(openOwner);
        }
        // A missing creation date clears the time text.
        holder.time.setText(item.createdAt == null ? null
                : Utils.getRelativeTimeSpanString(item.createdAt.getTime(), context));
        String text = item.attrs == null ? null : item.attrs.get("text");
        // Empty or missing text hides the text view and clears it.
        holder.text.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        holder.text.setText(TextUtils.isEmpty(text) ? null : MentionsHelper.markMentions(text, item.attachments, activity));
        // LinkMovementMethod makes the mention spans from MentionsHelper respond to taps.
        holder.text.setMovementMethod(LinkMovementMethod.getInstance());
        holder.photo.setVisibility(photo ? View.VISIBLE : View.GONE);
        // The photo view stays visible for a photo row even when the URL is empty; Picasso is only
        // called with a non-empty URL.
        if (photo && !TextUtils.isEmpty(image)) {
            Picasso.with(context).load(image).into(holder.photo);
        }
        // getQuantityString picks the plural form from likesCount and also passes it as the format
        // argument, so 1 like and 5 likes use different strings.
        holder.likes.setText(context.getResources().getQuantityString(R.plurals.likes, item.likesCount, item.likesCount));
        holder.likes.setActivated(item.isLiked);
        holder.replies.setText(context.getString(R.string.comments_count, item.repliesCount));
        // The whole row opens the post details; the photo flag is passed along with the id.
        holder.itemView.setOnClickListener(v -> activity.switchContent(PostDetailsFragment.newInstance(item.id, photo)));
    }

    private void bindPoll(Holder holder, QuickPollTimeLineItem.Entry poll, int position) {
        Context context = holder.itemView.getContext();
        holder.question.setText(poll.question);
        // Holders are reused, so the option rows of the previous poll are removed first; without
        // this they would pile up.
        holder.options.removeAllViews();
        boolean showResults = poll.voted > 0 || !"open".equals(poll.status);
        int total = 0;
        // Sum of all option votes, the base for the percentages.
        for (QuickPollTimeLineItem.Option option : poll.options) total += option.votes;
        for (int i = 0; i < poll.options.size(); i++) {
            QuickPollTimeLineItem.Option option = poll.options.get(i);
            TextView row = (TextView) LayoutInflater.from(context)
                    .inflate(R.layout.adapter_item_poll_option, holder.options, false);
            if (showResults) {
                // For example, 1 vote out of 3 gives round(33.33) = 33; a total of 0 shows 0
                // instead of dividing.
                int percent = total == 0 ? 0 : Math.round(option.votes * 100f / total);
                row.setText(context.getString(R.string.poll_result, option.title, percent));
                // voted is 1-based and i 0-based, so option i is my choice when voted equals i +
                // 1.
                row.setActivated(poll.voted == i + 1);
            } else {
                // The 1-based number that ends up in poll.voted and in customStore.
                final int answer = i + 1;
                row.setText(option.title);
                row.setOnClickListener(v -> vote(poll, option, answer, position));
            }
            holder.options.addView(row);
        }
    }

    /**
     * Needs a container whose activity has a stage component; it is looked up on each vote.
     */
    private void vote(QuickPollTimeLineItem.Entry poll, QuickPollTimeLineItem.Option option, int answer, int position) {
        BaseAppActivity activity = container.getBaseActivity();
        // Injection happens here, on demand, the first time a vote is cast.
        if (socialProvider == null) {
            activity.getAppStageComponent().inject(this);
        }
        // Results come back on the main thread because the success handler changes the model and
        // redraws the adapter.
        flowUtils.loginedAction(() -> socialProvider.quickPollVote(poll.id, option.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The entry is changed in place, so the redraw shows the results at once, with
                    // my option counted once more, without reloading.
                    poll.voted = answer;
                    option.votes += 1;
                    // Kept so a later list that is older than this vote still shows it as voted.
                    customStore.pollVotes.put(poll.id, answer);
                    notifyItemChanged(position);
                    // Asks the screen to refresh poll data after the vote.
                    updateRequests.onNext(UpdateRequest.POLLS);
                }, e -> Utils.userError(activity, e, activity.getString(R.string.poll_vote_failed),
                        "vote failed")), activity);
    }

    private void bindAd(Holder holder, Advertisement ad, Context context) {
        holder.adTitle.setText(ad.title);
        holder.adText.setText(ad.text);
        // With no image URL the ad image view is not loaded in this call.
        if (!TextUtils.isEmpty(ad.image)) {
            Picasso.with(context).load(ad.image).into(holder.adImage);
        }
        // With no link the listener is cleared, so a reused row cannot open a previous ad's link.
        holder.itemView.setOnClickListener(TextUtils.isEmpty(ad.link) ? null
                : v -> context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.link))));
    }

    /**
     * One holder type for every layout; the views are looked up by id, any id missing from the
     * inflated layout leaves its field null, and each bind method touches only its own layout's
     * fields.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView time;
        final TextView text;
        final ImageView photo;
        final TextView likes;
        final TextView replies;
        final TextView question;
        final LinearLayout options;
        final ImageView adImage;
        final TextView adTitle;
        final TextView adText;

        Holder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.timeline_avatar);
            name = (TextView) view.findViewById(R.id.timeline_name);
            time = (TextView) view.findViewById(R.id.timeline_time);
            text = (TextView) view.findViewById(R.id.timeline_text);
            photo = (ImageView) view.findViewById(R.id.timeline_photo);
            likes = (TextView) view.findViewById(R.id.timeline_likes);
            replies = (TextView) view.findViewById(R.id.timeline_replies);
            question = (TextView) view.findViewById(R.id.poll_question);
            options = (LinearLayout) view.findViewById(R.id.poll_options);
            adImage = (ImageView) view.findViewById(R.id.ad_image);
            adTitle = (TextView) view.findViewById(R.id.ad_title);
            adText = (TextView) view.findViewById(R.id.ad_text);
        }
    }
}
