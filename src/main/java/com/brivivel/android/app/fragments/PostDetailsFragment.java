/*
 * Shows one timeline post or photo thread with its replies, likes and author badge, and lets the
 * user add a comment, edit their own reply and like or unlike. The updates subject is a refresh
 * trigger: each emission makes mDetailsObservable switch to a fresh fetch, and that shared,
 * replayed result feeds three view subscriptions: content and reply list, author badge, and
 * like-button clicks. Posting, editing, liking and a matching local broadcast all push to updates
 * to reload the thread. editedPosition holds the reply under edit, or null, and decides which call
 * comment() makes. photoMode picks the photo fetch and skips the header and its views.
 */
package com.brivivel.android.app.fragments;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.brivivel.android.app.adapters.timeline.RepliesAdapter;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.profiles.AttendeeProfileFragmentBuilder;
import com.brivivel.android.app.keen.KeenHelper;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.profile.Badge;
import com.brivivel.android.app.model.profile.BadgeAttributes;
import com.brivivel.android.app.model.timeline.TimelineDetails;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.AvatarUtils;
import com.brivivel.android.app.utils.FlowUtils;
import com.brivivel.android.app.utils.MentionsHelper;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.brivivel.android.app.widget.AvatarsCirclesView;
import com.brivivel.confg1yg6x.R;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;
import com.jakewharton.rxbinding.view.RxView;

import java.util.ArrayList;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

import timber.log.Timber;

@FragmentWithArgs
public class PostDetailsFragment extends BaseAppFragment implements AppStageInjectable {

    ListView listView;

    View emptyView;

    View progressBar;

    ImageView sendButton;

    EditText commentEditText;

    ViewGroup addCommentLayout;

    ColorStateList sendButtonColors;
    Drawable sendIcon;

    int marginSmall;

    TextView postTimeTextView;

    TextView messageTextView;

    AvatarsCirclesView likeBadgesView;

    CheckedTextView likeButton;

    View badgeLayout;

    ImageView badgeIconImageView;

    View bookmarkButton;

    TextView commentsCount;

    TextView badgeNameTextView;

    TextView badgeCompanyTextView;

    TextView badgePositionTextView;

    /**
     * True selects the photo-thread fetch, leaves out the list header and its views, and gives the
     * screen the photo title.
     */
    @Arg
    boolean photoMode;

    @Inject SocialProvider socialProvider;
    @Inject ReactiveDataFacade dataFacade;
    @Inject KeenHelper keenHelper;
    @Inject FlowUtils flowUtils;

    @Arg
    String itemId;

    /**
     * Starts holding one null, so the first subscriber to mDetailsObservable triggers a fetch at
     * once. Each later onNext(null) refetches.
     */
    private final BehaviorSubject<Void> updates =
            BehaviorSubject.create((Void) null);

    /**
     * replay(1).refCount() shares one fetch among the view subscriptions and hands the latest
     * details to a subscriber that joins later. When the last one unsubscribes, the chain
     * disconnects. The next subscription re-subscribes to updates, whose held value starts a new
     * fetch.
     */
    private Observable<TimelineDetails> mDetailsObservable;

    /**
     * Null means the next send creates a new reply. A Reply value means the next send edits that
     * reply.
     */
    private BehaviorSubject<TimelineDetails.Reply> editedPosition =
            BehaviorSubject.create((TimelineDetails.Reply) null);

    /**
     * Stays null until the first attendee update arrives non-null. showReplyMenu uses it to offer
     * edits only on the user's own replies, and the comment field uses it to prompt login.
     */
    private String myAttendeeId = null;

    public static PostDetailsFragment newInstance(String id, boolean photoMode) {
        return new PostDetailsFragmentBuilder(id, photoMode).build();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_post_details;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        getBaseActivity().setupTitle(this);
        // Retaining the instance keeps the subjects, the built observable and myAttendeeId across
        // configuration changes, while views are rebuilt.
        setRetainInstance(true);

        // switchMap drops an in-flight fetch when a newer refresh arrives, so only the latest
        // thread reaches subscribers. Results are delivered on the main thread because the
        // subscribers touch views.
        mDetailsObservable = updates.switchMap(empty -> photoMode ? socialProvider.fetchTimelinePhotoThread(itemId)
                        : socialProvider.fetchTimelinePostThread(itemId))
                .replay(1).refCount().observeOn(AndroidSchedulers.mainThread());

        // first() takes only the first emission. If that emission is null, filter drops it and
        // myAttendeeId stays null for this fragment's life.
        addOnDestroySubscription(dataFacade.getMyAttendeeUpdates()
                .first().filter(RxUtils.notNull)
                .map(attendee -> attendee.id)
                .subscribe(attendeeId -> myAttendeeId = attendeeId));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_details, container, false);

        // Only posts get the header. In photo mode its views are not inflated, so every use of
        // them below sits behind a photoMode check or a null check.
        if (!photoMode) {
            ListView headerList = (ListView) view.findViewById(R.id.list);
            View headerView = inflater.inflate(R.layout.post_details_header, headerList, false);
            headerList.addHeaderView(headerView);
        }

        // Binding after the header is added lets ButterKnife find the header's views in the list.
        ButterKnife.bind(this, view);

        if (bookmarkButton != null) {
            bookmarkButton.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        commentEditText.setHint(R.string.add_a_comment);

        // Wrapping makes the icon tintable, and the color state list tints it by state. The button
        // starts disabled until text is typed.
        sendIcon = DrawableCompat.wrap(sendIcon);
        DrawableCompat.setTintList(sendIcon, sendButtonColors);
        sendButton.setImageDrawable(sendIcon);
        sendButton.setEnabled(false);

        progressBar.setVisibility(View.VISIBLE);
        // The layout can take focus ahead of its children, so the comment field is not the only
        // focus target inside it.
        addCommentLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        addCommentLayout.setFocusableInTouchMode(true);

        addOnDestroyViewSubscription(editedPosition.observeOn(AndroidSchedulers.mainThread()).subscribe(RxUtils.nop()));

        // A broadcast refreshes this thread only when its itemId extra equals this fragment's
        // itemId. A missing extra never matches because the comparison is made on this.itemId.
        addOnDestroyViewSubscription(RxUtils.fromLocalBroadcast(getActivity(),
                new IntentFilter("COM.BRIVIVEL.LIKE_REPLY_UPDATE"))
                .observeOn(Schedulers.computation())
                .subscribe(intent -> {
                    String itemId = intent.getStringExtra("itemId");
                    if (this.itemId.equals(itemId)) {
                        updates.onNext(null);
                    }
                })

        );

        // Runs on every emission, so the list, counts and likes are redrawn after each refresh.
        addOnDestroyViewSubscription(mDetailsObservable
                        .subscribe(details -> {
                            // Reports a content view for each arrival of details, refreshes
                            // included.
                            keenHelper.reportViewContentScreenOf(details.owner.id, details.id);

                            if (!photoMode) {
                                badgeLayout.setOnClickListener((viewClick) -> {
                                    getBaseActivity().switchContent(new AttendeeProfileFragmentBuilder(details.owner.id).build());
                                });

                                CharSequence highlighted =
                                        MentionsHelper.markMentions(
                                                details.attrs.get("text"),
                                                details.attachments, getBaseActivity());

                                messageTextView.setText(highlighted);
                                messageTextView.setMovementMethod(LinkMovementMethod.getInstance());

                                // like stuff
                                likeButton.setChecked(details.isLiked);

                                ArrayList<String> likesIDs = new ArrayList<>();
                                ArrayList<Badge> badges = new ArrayList<>();

                                // Hidden likes are skipped. badges and likesIDs stay
                                // index-aligned. For example, 3 likes with 1 hidden give 2 entries
                                // in each.
                                for (TimelineDetails.Like like : details.likes) {
                                    if (like.hidden.status) continue;
                                    badges.add(like.owner.badge);
                                    likesIDs.add(like.ownerId);
                                }

                                int likesCount = likesIDs.size();
                                // With 0 likes the button shows no text and no padding, so the
                                // icon is not offset. With 2 it shows "2" with marginSmall
                                // padding.
                                if (likesCount == 0) {
                                    likeButton.setText(null);
                                    likeButton.setCompoundDrawablePadding(0);
                                } else {
                                    likeButton.setText("" + likesCount);
                                    likeButton.setCompoundDrawablePadding(marginSmall);
                                }

                                likeBadgesView.setAvatarsBadges(badges);
                                // The click captures the likesIDs built for this emission, so the
                                // list opened always matches what is shown.
                                likeBadgesView.setOnClickListener(clicked -> {
                                    getBaseActivity().switchContent(new LikesListFragmentBuilder(photoMode, itemId, likesIDs).build());
                                });

                                postTimeTextView.setText(Utils.getRelativeTimeSpanString(details.createdAt.getTime(),
                                        getActivity()));

                                // Null replies count as 0. The count view is then hidden, though
                                // its text is still set.
                                int repliesCount = details.replies == null ? 0 : details.replies.size();
                                commentsCount.setVisibility(repliesCount > 0 ? View.VISIBLE : View.GONE);
                                commentsCount.setText(getString(R.string.comments_count, repliesCount));
                            }

                            // A new adapter is built on every refresh. A long press on a reply
                            // opens showReplyMenu with its position.
                            RepliesAdapter adapter = new RepliesAdapter(getActivity(), details.replies,
                                    new RepliesAdapter.ReplyEventListener() {
                                        @Override
                                        public void onReplyLongClick(int position, TimelineDetails.Reply reply) {
                                            showReplyMenu(position, reply);
                                        }
                                    }
                            );

                            // nullSafe yields false when replies is null, so the empty view shows
                            // in that case too.
                            boolean haveComments = Utils.nullSafe(() ->
                                    details.replies.size() > 0, false);
                            emptyView.setVisibility(haveComments ? View.GONE : View.VISIBLE);
                            listView.setHeaderDividersEnabled(haveComments);

                            progressBar.setVisibility(View.INVISIBLE);
                            listView.setAdapter(adapter);
                        },
                        e -> {
                            Utils.userError(getActivity(), e, getString(R.string.comments_loading_error),
                                    "like/dislike error");
                            closeFragment();
                        }));

        // Each new details switches to live updates for its owner. If that stream fails, the owner
        // embedded in the details is used once instead.
        addOnDestroyViewSubscription(mDetailsObservable
                .switchMap(d -> dataFacade.getAttendeeUpdates(d.owner.id).onErrorResumeNext(Observable.just(d.owner)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Attendee attendee) -> {
                    if (!photoMode) {
                        BadgeAttributes badgeAttr = attendee.badge.attrs;
                        AvatarUtils.loadAvatarForAttendee(getActivity(), attendee, badgeIconImageView,
                                getResources().getDimensionPixelSize(R.dimen.avatar_size));
                        Utils.setValueOrHide(badgeAttr.name, badgeNameTextView);
                        Utils.setValueOrHide(badgeAttr.company, badgeCompanyTextView);
                        Utils.setValueOrHide(badgeAttr.position, badgePositionTextView);
                    }
                }, e -> Timber.e(e, "can not set profile")));

        // The like button may be absent, so clicks are wired only when it exists.
        if (likeButton != null) {
            // switchMap replaces the click stream with each new details, so a click reads the
            // isLiked of the latest thread. True unlikes, and false likes with the signed-in
            // attendee's id.
            addOnDestroyViewSubscription(mDetailsObservable
                    .switchMap(d -> RxView.clicks(likeButton)
                            .map(s -> d.isLiked))
                    .subscribe(liked -> {
                        // Each successful like or unlike pushes to updates, so the refreshed
                        // details bring the new isLiked and count.
                        addOnDestroyViewSubscription(flowUtils.loginedAction(attendee -> {
                                    addOnDestroyViewSubscription(
                                            (liked ? socialProvider.unlike(itemId)
                                                    : socialProvider.like(itemId, attendee.id)
                                            ).subscribe(resp -> updates.onNext(null),
                                                    e -> Timber.e(e, "Not liked/unliked")));
                                },
                                getBaseActivity()));
                    }));
        }

        // Tapping the comment field before any attendee id is known starts the login flow with an
        // empty action.
        commentEditText.setOnClickListener(clicked -> {
            if (myAttendeeId == null) {
                addOnDestroyViewSubscription(flowUtils.loginedAction(() -> {}, getBaseActivity()));
            }
        });
    }

    @Override
    public String getTitle(Context context) {
        return photoMode ? context.getString(R.string.photo) : context.getString(R.string.message);
    }

    /**
     * Any character enables sending, including whitespace; comment() rejects whitespace-only text.
     */
    protected void updateSendButton(CharSequence text) {
        sendButton.setEnabled(text.length() > 0);
    }

    protected void comment() {
        String text = commentEditText.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            Toast.makeText(getActivity(), R.string.please_enter_your_comment, Toast.LENGTH_SHORT).show();
        } else {
            // Disabled while the request runs. Clearing the field after success keeps it disabled
            // through onTextChanged, and a failure only logs, so it stays disabled until the text
            // changes.
            sendButton.setEnabled(false);

            // editedPosition is a BehaviorSubject, so this returns its current value at once
            // without waiting.
            TimelineDetails.Reply editing = editedPosition.toBlocking().first();
            if (editing == null) {
                // A new reply goes through the login flow and uses the signed-in attendee's id.
                addOnDestroySubscription(flowUtils.loginedAction(attendee -> {
                            addOnDestroySubscription(socialProvider.replyTo(itemId, text, attendee.id).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(response -> {
                                        commentEditText.setText("");
                                        updates.onNext(null);
                                        Utils.hideKeyboard(getActivity(), commentEditText);
                                    }, e -> Timber.e(e, "Not commented")));
                        },
                        getBaseActivity()));
            } else {
                // An edit sends the reply's id and rev. After success, editedPosition is reset to
                // null, so the next send creates a new reply.
                addOnDestroySubscription(socialProvider.editReply(editing.id, editing.rev, text).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> {
                            commentEditText.setText("");
                            updates.onNext(null);
                            editedPosition.onNext(null);
                            Utils.hideKeyboard(getActivity(), commentEditText);
                        }, e -> Timber.e(e, "Not edited")));
            }
        }
    }

    final void showReplyMenu(final int position, final TimelineDetails.Reply reply) {
        // Only the user's own replies get a menu. While myAttendeeId is null, equals is false and
        // nothing opens.
        if (reply.ownerId.equals(myAttendeeId)) {
            new AlertDialog.Builder(getActivity(), R.style.MediumTextDialog)
                    .setItems(new String[]{getString(R.string.edit_reply)}, (dialog, which) -> {
                        // The menu has a single item, so index 0 is the edit action.
                        if (which == 0) {
                            // Setting editedPosition first makes the next comment() edit this
                            // reply. The cursor is placed at the end of its text.
                            editedPosition.onNext(reply);
                            commentEditText.setText(reply.text);
                            commentEditText.setSelection(commentEditText.getText().length());
                            // After 100 ms the field takes focus, the keyboard is shown and the
                            // list scrolls to the reply's position.
                            commentEditText.postDelayed(() -> {
                                commentEditText.requestFocus();
                                commentEditText.requestFocusFromTouch();
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(commentEditText, 0);
                                listView.setSelection(position);
                            }, 100);
                        }
                    })
                    .show();
        }
    }

    @Override
    public void injectMembers(AppStageComponent injector) {
        injector.inject(this);
    }

}
