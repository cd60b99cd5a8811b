/*
 * Shows a conversation with one other attendee's badge: a header with the opponent's name and
 * position, a reverse-ordered message list fed by the chat controller, a text field with a send
 * button, and a swipe refresh that loads older messages. Because the instance is retained,
 * onCreate sets up the controller and adapter once, while onViewCreated attaches them to each new
 * view and registers subscriptions that end with that view. onResume starts a ten-second refresh
 * that stops on pause. Read and clear markers are saved through the activity's briefcase helper.
 */
package com.brivivel.android.app.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivivel.android.app.adapters.ChatAdapter;
import com.brivivel.android.app.dagger.annotations.EventId;
import com.brivivel.android.app.dagger.annotations.IsSingle;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.profiles.AttendeeProfileFragmentBuilder;
import com.brivivel.android.app.fragments.settings.GeneralSettingsFragment;
import com.brivivel.android.app.gcm.GcmIntentService;
import com.brivivel.android.app.model.briefcase.ChatClearBriefcase;
import com.brivivel.android.app.model.briefcase.ChatReadBriefcase;
import com.brivivel.android.app.model.chat.Message;
import com.brivivel.android.app.model.profile.Badge;
import com.brivivel.android.app.model.profile.BadgeAttributes;
import com.brivivel.android.app.providers.ChatController;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.utils.AppMetadataHelper;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.brivivel.confg1yg6x.R;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.util.UtilityFunctions;
import rx.subscriptions.Subscriptions;

import timber.log.Timber;

@FragmentWithArgs
public class ChatFragment extends BaseAppFragment implements AppStageInjectable {

    //region BUILDER
    public static ChatFragment newInstance(String myBadgeId, Badge badge) {
        // The builder puts both values into the fragment's arguments bundle, from which the @Arg
        // fields are filled.
        return new ChatFragmentBuilder(badge, myBadgeId).build();
    }
    //endregion BUILDER

    //region VIEWS
    ViewGroup mOpponentBadgeLayout;
    TextView mOpponentNameTextView;
    TextView mOpponentPositionTextView;
    protected SwipeRefreshLayout mSwipeLayout;
    protected RecyclerView mRecyclerView;
    protected EditText messageEditText;
    protected View mEmptyView;
    protected ImageView sendButton;
    //endregion VIEWS

    //region INJECT FIELDS
    @android.support.annotation.Nullable
    @Inject @EventId String eventId;
    @Inject @IsSingle boolean singleMode;
    /**
     * Passed to the adapter and written into every read and clear marker this fragment saves.
     */
    @Arg String stageId;

    @Inject ReactiveDataFacade dataFacade;
    @Inject ChatController chatController;
    @Inject AppMetadataHelper appMetadataHelper;
    //endregion

    //region INSTANCE FIELDS
    @Arg Badge badge;
    //endregion INSTANCE FIELDS

    //region NON-INJECT FIELDS
    ChatAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Copied from badge.id in onCreate; it identifies the conversation for the controller, the
     * notification cancel, the saved markers and the attendee lookup.
     */
    private String mOponentBadgeId;
    private NotificationManager mNotificationManager;
    /**
     * Built once in onCreate and shared by the chat controller and the focus check in
     * onFocusChange.
     */
    private Observable<Boolean> mIsMessagingDiabledObservable;
    //endregion NON-INJECT FIELDS

    //region MESSAGNIG BUTTON FIELDS
    protected ColorStateList sendButtonColors;
    /**
     * Loaded by the binder, then replaced in onViewCreated by a tinted wrapper of itself.
     */
    protected Drawable sendIcon;
    //endregion MESSANNG BUTTON FIELDS

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_chat;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives configuration changes, so this method runs once while
        // onViewCreated runs for every new view; the adapter and controller setup therefore
        // outlive views.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // badge is a fragment argument and must be non-null here.
        mOponentBadgeId = badge.id;
        mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // emits whether the user has disabled messaging in the profile settings, read afresh for
        // each subscriber (the profile stream starts with the profile stored when it was made)
        mIsMessagingDiabledObservable = Observable.defer(dataFacade::getProfileUpdates)
          .map(profile -> {
            try {
                // A missing key gives null, which parseBoolean turns into false; only "true" in
                // any letter case yields true. A null settings map throws and is caught as false.
                return Boolean.parseBoolean(profile.settings.get("disable_messaging"));
            } catch (Exception ex) {
                return false;
            }
        }).onErrorReturn((error) -> false);
        // toBlocking().first() blocks the calling thread until the own-badge stream emits, and
        // throws if that stream completes without an item.
        chatController.setData(getActivity(), dataFacade.getMyBadgeUpdates().toBlocking().first(), mOponentBadgeId, mIsMessagingDiabledObservable);
        mAdapter = new ChatAdapter(getActivity(), stageId, chatController);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final BadgeAttributes attrs = badge.attrs;
        mOpponentNameTextView.setText(attrs.name);
        // For example position "Designer" and company "Studio" give "Designer @ Studio"; position
        // alone gives "Designer"; with neither the view is hidden.
        StringBuilder positionCompany = new StringBuilder();
        if (!TextUtils.isEmpty(attrs.position)) {
            positionCompany.append(attrs.position);
        }
        if (!TextUtils.isEmpty(attrs.company)) {
            if(positionCompany.length() != 0) {
                positionCompany.append(" @ ");
            }
            positionCompany.append(attrs.company);
        }
        if (positionCompany.length() > 0) {
            mOpponentPositionTextView.setText(positionCompany);
        } else {
            mOpponentPositionTextView.setVisibility(View.GONE);
        }
        mLayoutManager = new LinearLayoutManager(getActivity());
        // Reverse layout puts adapter position 0 at the bottom, so the newest message sits at
        // index 0 and the oldest at the end.
        mLayoutManager.setReverseLayout(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        int verticalDecorationHeight = Utils.dipToPixels(getActivity(), 8);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View itemView, RecyclerView parent, RecyclerView.State state) {
                // The 8dp gap is split into half above and half below each item, so neighbours end
                // up 8dp apart; for an odd pixel count integer division drops one pixel.
                outRect.top = verticalDecorationHeight / 2;
                outRect.bottom = verticalDecorationHeight / 2;
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // The retained adapter outlives the view, so each view's observer is removed with it.
        final RecyclerView.AdapterDataObserver insertScroller = new RecyclerView.AdapterDataObserver() {
            int viewItemHeight = -1;

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                // When an insert lands at the first visible position, the list is scrolled back by
                // one item height. The height is measured once, from the layout's child at index
                // positionStart + 1, and then cached; until such a child exists, nothing scrolls.
                if(mLayoutManager.findFirstVisibleItemPosition() == positionStart){
                    if(viewItemHeight == -1) {
                        View itemView = mLayoutManager.getChildAt(positionStart + 1);
                        if (itemView != null) {
                            viewItemHeight = itemView.getMeasuredHeight();
                        }
                    }
                    if (viewItemHeight != -1) {
                        mRecyclerView.scrollBy(0, -viewItemHeight);
                    }
                }
            }
        };
        mAdapter.registerAdapterDataObserver(insertScroller);
        addOnDestroyViewSubscription(Subscriptions.create(() -> mAdapter.unregisterAdapterDataObserver(insertScroller)));
        // The stream is subscribed twice: the first path swaps the adapter and marks messages read
        // only when the list differs from the previous one, while the second stops the refresh
        // spinner on every emission, unchanged or not.
        Observable<List<Message>> chatUpdatesObservable = chatController.chatUpdates();
        addOnDestroyViewSubscription(
          chatUpdatesObservable
            .doOnNext((messageList) -> Timber.d("new messages come, size = %d", messageList.size()))
            .distinctUntilChanged()
          .subscribe((messageList) -> {
              mAdapter.swap(messageList);
              markRead(messageList);
          }));
        addOnDestroyViewSubscription(
          chatUpdatesObservable.subscribe((messageList) -> mSwipeLayout.setRefreshing(false))
        );
        // notifyDataSetChanged has to run on the main thread; the emitted values themselves are
        // ignored.
        addOnDestroyViewSubscription(chatController.updateRequests.observeOn(AndroidSchedulers.mainThread())
          .subscribe(dummy -> mRecyclerView.getAdapter().notifyDataSetChanged()));
        mSwipeLayout.setOnRefreshListener(() -> {
            // The last adapter item is the oldest loaded message, and its id is the anchor for
            // loading older ones; null when the list is empty. The callback clears the spinner
            // even if no new list arrives.
            String lastMessageId = mAdapter.getItemCount() > 0 ?
              mAdapter.getItem(mAdapter.getItemCount() - 1).id : null;
            chatController.loadOlder(lastMessageId, () -> {
              mSwipeLayout.setRefreshing(false);
            });
        });
        mSwipeLayout.setColorSchemeResources(R.color.appearance_light_blue, R.color.appearance_green, R.color.appearance_yellow, R.color.appearance_red);
        // Tinting the wrapped drawable with the color state list lets the icon follow the button's
        // drawable state, such as enabled versus disabled.
        sendIcon = DrawableCompat.wrap(this.sendIcon);
        DrawableCompat.setTintList(sendIcon, this.sendButtonColors);
        sendButton.setImageDrawable(sendIcon);
        // Starts disabled; onTextChanged enables it once the field holds text.
        sendButton.setEnabled(false);
        // Because && binds tighter than ||, this holds in single mode or when item 0 exists and
        // belongs to eventId. The lookup takes the first full attendee list, finds the first
        // attendee with the opponent's badge id and drops the null default, so the header gets a
        // click listener only when a match exists.
        if(appMetadataHelper.isSingle() || mAdapter.getItemCount() > 0 && mAdapter.getItem(0).entry.event.equals(eventId)) {
            addOnDestroyViewSubscription(
              dataFacade.getAttendeeAllUpdates().first().flatMapIterable(UtilityFunctions.identity())
                .firstOrDefault(null, attendee -> attendee.badge.id.equals(mOponentBadgeId))
                .filter(RxUtils.notNull).observeOn(AndroidSchedulers.mainThread())
                .subscribe(attendee -> mOpponentBadgeLayout.setOnClickListener(v ->
                  getBaseActivity().switchContent(
                    new AttendeeProfileFragmentBuilder(attendee.id).build())
                ), error -> Timber.e(error, "can not find attendee for badge %s", mOponentBadgeId))
            );
        }
    }

    protected void onTextChanged(CharSequence text) {
        // Whitespace-only text also enables the button; send rejects it with a toast.
        sendButton.setEnabled(text.length() > 0);
    }

    protected void onFocusChange(boolean hasFocus) {
        // On gaining focus the setting is read once; only if messaging is disabled does it wait
        // for a non-null own badge and show a dialog offering that badge's general settings. The
        // subscription ends on pause.
        if (hasFocus) {
            addOnPauseSubscription(mIsMessagingDiabledObservable
              .take(1).filter(UtilityFunctions.identity())
              .flatMap(disabled -> dataFacade.getMyBadgeUpdates())
              .filter(RxUtils.notNull).observeOn(AndroidSchedulers.mainThread()).subscribe(badge -> {
                new AlertDialog.Builder(getActivity())
                  .setMessage(R.string.messaging_disabled_error_message)
                  .setNeutralButton(android.R.string.ok, null)
                  .setPositiveButton(R.string.enable, (dialog, which) ->
                    getBaseActivity()
                      .switchContent(GeneralSettingsFragment.newInstance(badge.id)))
                  .create()
                  .show();
            }));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fires at once and then every ten seconds until the fragment pauses.
        addOnPauseSubscription(
          Observable.timer(0L, 10L, TimeUnit.SECONDS)
            // the layout manager and the adapter are read on the main thread only
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(aLong -> {
                // findFirstVisibleItemPosition returns -1 when nothing is laid out; the clamp
                // turns that into 0.
                final int firstVisibleItemPosition = Math.max(0, mLayoutManager.findFirstVisibleItemPosition());
                final int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
                // Example: visible items 2 to 7 give pageSize 5, so the range reaches min(12,
                // count - 1). With 20 items lastId is the id of item 12 and firstId that of item
                // 2; with 10 items the range ends at the last item and lastId is null. An empty
                // adapter gives -1 and skips the update.
                final int pageSize = lastVisibleItemPosition - firstVisibleItemPosition;
                final int afterLastVisibleItemPosition =
                  Math.min(lastVisibleItemPosition + pageSize, mAdapter.getItemCount() - 1);
                if (firstVisibleItemPosition >= 0 && afterLastVisibleItemPosition >= firstVisibleItemPosition) {
                    String lastId = afterLastVisibleItemPosition == mAdapter.getItemCount() - 1 ?
                      null : mAdapter.getItem(afterLastVisibleItemPosition).id;
                    String firstId = mAdapter.getItem(firstVisibleItemPosition).id;
                    dataFacade.updateChat(lastId, firstId, -1);
                }
            })
        );
    }

    private void markRead(final List<Message> messageList) {
        // Marking read happens only while resumed, so lists that arrive during a pause are marked
        // read by the next emission after resume. The scan starts at index 0, the newest message,
        // and skips unsent messages that have no id yet.
        if(messageList.size() >= 1 && isResumed()) {
            String lastMsgId = null;
            for(Message msg : messageList) {
                if(msg.id != null) {
                    lastMsgId = msg.id;
                    break;
                }
            }
            if(lastMsgId != null) {
                // Removes the chat notification tagged with the opponent's badge id.
                mNotificationManager.cancel(mOponentBadgeId, GcmIntentService.CHAT_NOTIFICATION_ID);
                ChatReadBriefcase chatReadBriefcase = new ChatReadBriefcase(lastMsgId, mOponentBadgeId, stageId);
                getBaseActivity().getBriefcaseHelper().saveLocal(chatReadBriefcase);
            }
        }
    }

    public void send() {
        String messageText = messageEditText.getText().toString();
        // Trimming only decides emptiness; the untrimmed text is what gets sent.
        if (TextUtils.isEmpty(messageText.trim())) {
            Toast.makeText(getActivity(), getString(R.string.message_is_empty), Toast.LENGTH_SHORT).show();
        } else {
            chatController.send(messageText);
            // Clearing the field fires onTextChanged with empty text, which disables the send
            // button again.
            messageEditText.setText(null);
        }
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.conversation);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.chat, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.chat_clear) {
            // Without a delivered message nothing is saved. Otherwise the read and clear markers
            // are both stored for the newest delivered one (unsent ones have no id yet) before
            // the adapter is emptied locally.
            int newest = 0;
            while (newest < mAdapter.getItemCount() && mAdapter.getItem(newest).id == null) newest++;
            if (newest < mAdapter.getItemCount()) {
                Message message = mAdapter.getItem(newest);
                ChatReadBriefcase chatReadBriefcase = new ChatReadBriefcase(message.getId(), mOponentBadgeId, stageId);
                getBaseActivity().getBriefcaseHelper().saveLocal(chatReadBriefcase);
                ChatClearBriefcase chatClearBriefcase = new ChatClearBriefcase(mOponentBadgeId, message.id, stageId);
                getBaseActivity().getBriefcaseHelper().saveLocal(chatClearBriefcase);
                mAdapter.swap(Collections.emptyList());
            }
            return true;
        } else {
            // Any other menu item is handled by the base fragment.
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void injectMembers(AppStageComponent component) {
        // Fills the @Inject fields; onCreate reads dataFacade and chatController, so injection has
        // to be done by then.
        component.inject(this);
    }
}
