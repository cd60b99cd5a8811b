/*
 * Composes a text or photo post and hands it to the local timeline manager, optionally shared to
 * the social networks whose check boxes are ticked. newInstance stores a photo Uri in the
 * arguments, and onCreate reads it into photoUri, which then picks the title, the preview
 * visibility and whether createPost or createPhoto is called. onViewCreated prefills hashtags once
 * and shows only the network boxes enabled in the social settings. Ticking a box starts a login,
 * and the box stays ticked only if it succeeds. The send menu item runs sendMessage, which maps
 * ticked boxes to networks by position 0, 1, 2, an order shared with getSocialNetworkByIndex.
 */
package com.brivivel.android.app.fragments.create_post;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.Toast;

import com.androidsocialnetworks.lib.SocialNetwork;
import com.androidsocialnetworks.lib.SocialNetworkManager;
import com.androidsocialnetworks.lib.impl.FacebookSocialNetwork;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.model.timeline.attachment.Mention;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.providers.timeline.LocalTimelineManager;
import com.brivivel.android.app.utils.FlowUtils;
import com.brivivel.android.app.utils.MentionsHelper;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.brivivel.android.app.utils.rx.SocialManagerUtils;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confg1yg6x.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class SendMessageFragment extends BasePostFragment {

    /**
     * Argument key for the photo Uri. A null value makes this a plain text message.
     */
    private static final String PARAM_PHOTO_URI = "SendMessageFragment.PARAM_PHOTO_URI";
    @Inject
    SocialProvider socialProvider;
    @Inject
    ObjectMapper objectMapper;
    @Inject
    LocalTimelineManager localTimelineManager;
    @Inject
    FlowUtils flowUtils;
    /**
     * Created in onViewCreated and null before that, which is why onActivityResult checks it.
     */
    private SocialNetworkManager mSocialNetworkManager;
    /**
     * Runs the delayed keyboard request. onPause clears everything queued on it.
     */
    private Handler mHandler = new Handler();
    /**
     * Keeps later emissions of the social settings from appending the hashtags a second time.
     */
    private boolean mHashTagsAdded = false;
    /**
     * True only while socialButtonChanged re-ticks a box after a successful login, so the listener
     * call that setChecked(true) causes is ignored.
     */
    private boolean mConfirming = false;

    public static SendMessageFragment newInstance(Uri uri) {
        Bundle args = new Bundle();
        args.putParcelable(PARAM_PHOTO_URI, uri);

        SendMessageFragment fragment = new SendMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle(Context context) {
        if (photoUri != null) {
            return context.getString(R.string.photo);
        } else {
            return context.getString(R.string.message);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        // getArguments is non-null only when the fragment was built through newInstance; otherwise
        // this line throws a NullPointerException.
        photoUri = args.getParcelable(PARAM_PHOTO_URI);

        // Runs after photoUri is read, because getTitle chooses between photo and message from it.
        getBaseActivity().setupTitle(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_send_message, menu);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        addSubscription(
                settingsProvider.getSocialSettings()
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter(RxUtils.notNull)
                        .subscribe(settings -> {
                            // Example: hashtags ["#news", "sale", ""] build " #news #sale". Tags
                            // that already start with # get a space, others get " #", and empty
                            // entries are skipped.
                            if (!mHashTagsAdded) {
                                List<String> hashtags = settings.hashtags;

                                StringBuilder sb = new StringBuilder();
                                for (String s : hashtags) {
                                    if (!TextUtils.isEmpty(s)) {
                                        sb.append(s.startsWith("#") ? ' ' : " #")
                                                .append(s);
                                    }
                                }
                                messageText.append(sb.toString());
                                // Puts the cursor back at the start, so typing goes before the
                                // appended hashtags.
                                messageText.setSelection(0);
                                mHashTagsAdded = true;
                            }

                            // Positions 0, 1 and 2 must match twitter, facebook and linkedin, the
                            // same order getSocialNetworkByIndex uses.
                            socialCheckBoxes.get(0).setVisibility(settings.twitterSharing ? View.VISIBLE : View.GONE);
                            socialCheckBoxes.get(1).setVisibility(settings.facebookSharing ? View.VISIBLE : View.GONE);
                            socialCheckBoxes.get(2).setVisibility(settings.linkedinSharing ? View.VISIBLE : View.GONE);
                        })
        );
        mSocialNetworkManager = SocialManagerUtils.initializeSocialManager(this);

        if (photoUri == null) {
            photoPreview.post(() -> photoPreview.setVisibility(View.GONE));
        } else {
            photoPreview.setVisibility(View.VISIBLE);
            // NO_CACHE skips the memory-cache lookup, so the image is decoded from the Uri each
            // time.
            Picasso.with(getActivity()).load(photoUri).fit().memoryPolicy(MemoryPolicy.NO_CACHE).into(photoPreview);
        }

        // Focuses the text and asks for the soft keyboard after 200 ms. The request is dropped if
        // onPause runs first.
        mHandler.postDelayed(() -> {
            messageText.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(messageText, InputMethodManager.SHOW_IMPLICIT);
        }, 200);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A null token removes every callback and message, including the pending keyboard request.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.send_send_send:
                sendMessage();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    public void sendMessage() {
        // Without a connection only an alert is shown and nothing is posted.
        if (!Utils.isNetworkAvailable(getActivity())) {
            Utils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.no_internet_connection));
        } else {
            addSubscription(flowUtils.loginedAction(() -> {

                        Editable text = messageText.getText();
                        // Trimmed, so whitespace alone counts as empty unless a photo is attached.
                        // Mentions are still found in the untrimmed Editable.
                        String message = text.toString().trim();

                        if (photoUri == null && TextUtils.isEmpty(message)) {
                            Toast.makeText(getActivity(), getString(R.string.message_is_empty), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // canSend is cleared before the post is built, so a second tap cannot
                        // create a duplicate. It is not reset here because the fragment closes
                        // afterwards.
                        if (canSend) {
                            canSend = false;

                            List<Mention> mentions = MentionsHelper.findMentions(text);

                            List<Mention> mentionList = new ArrayList<>(mentions);

                            List<SocialNetwork> socialNetworkList = new ArrayList<>();
                            // Example: with boxes 0 and 2 ticked, the list becomes [twitter
                            // network, linkedin network].
                            for (int i = 0; i < socialCheckBoxes.size(); i++) {
                                if (socialCheckBoxes.get(i).isChecked()) {
                                    socialNetworkList.add(getSocialNetworkByIndex(i));
                                }
                            }

                            if (photoUri == null) {
                                localTimelineManager.createPost(message, mentionList, socialNetworkList);
                            } else {
                                localTimelineManager.createPhoto(message, photoUri, mentionList, socialNetworkList);
                            }
                            // After closing, the options menu is rebuilt and the keyboard is
                            // hidden through the text field's window token.
                            closeFragment();
                            getBaseActivity().supportInvalidateOptionsMenu();
                            InputMethodManager imm = (InputMethodManager) getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(messageText.getWindowToken(), 0);
                        }
                    },
                    getBaseActivity()));
        }
    }

    protected void socialButtonChanged(CheckBox checkBox, boolean isChecked) {
        // Only a tick starts a login. Unticking, or the re-tick made during confirmation, passes
        // through with no action.
        if (isChecked && !mConfirming) {
            // indexOf gives -1 for a box outside the list, which maps to a null network.
            final SocialNetwork socialNetwork = getSocialNetworkByIndex(socialCheckBoxes.indexOf(checkBox));
            progressLayout.switchState(ProgressLayout.State.PROGRESS);
            // The box stays unchecked until the login to the network succeeds.
            checkBox.setChecked(false);
            addSubscription(SocialManagerUtils.loginObservable(socialNetwork)
                    .doOnTerminate(() -> {
                        progressLayout.switchState(ProgressLayout.State.CONTENT);

                        if (photoUri == null) {
                            // For a text message the preview is hidden again once the content
                            // state returns.
                            photoPreview.setVisibility(View.GONE);
                        }
                    })
                    .subscribe(socialInfo -> {
                        // Checking again also triggers the listener; mConfirming keeps that from
                        // starting another login.
                        mConfirming = true;
                        checkBox.setChecked(true);
                        mConfirming = false;

                        // After login, Facebook also gets a request for publish permissions.
                        if (socialNetwork instanceof FacebookSocialNetwork) {
                            ((FacebookSocialNetwork) socialNetwork).requestPublishPermissions();
                        }

                        // Starts the check routine for the newly connected network, using the
                        // settings and social providers.
                        subscribeTo(SocialManagerUtils.startSNcheckRoutine(getActivity(), socialNetwork, settingsProvider, socialProvider, objectMapper));
                    }, exception -> {
                        // On failure the box stays unticked, because it was cleared before the
                        // login started.
                        Toast.makeText(getActivity(), R.string.can_not_connect_to_sn, Toast.LENGTH_SHORT).show();
                        Timber.e(exception, "Can not connect to social network");
                    }));
        }
    }

    // Index order matches the twitter, facebook and linkedin check boxes.
    private SocialNetwork getSocialNetworkByIndex(int index) {
        // Any index other than 0, 1 or 2 returns null.
        SocialNetwork network = null;
        switch (index) {
            case 0:
                network = mSocialNetworkManager.getTwitterSocialNetwork();
                break;
            case 1:
                network = mSocialNetworkManager.getFacebookSocialNetwork();
                break;
            case 2:
                network = mSocialNetworkManager.getLinkedInSocialNetwork();
                break;
        }
        return network;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // call onActivityResult listener for SocialNetwork passing callback via SocialNetworkManager.
        if (mSocialNetworkManager != null) {
            // Forwards activity results to the manager so a social login it started can finish.
            // The null check covers results that arrive before onViewCreated.
            mSocialNetworkManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void injectMembers(AppStageComponent appStageComponent) {
        // Fills the @Inject fields from the app-stage component.
        appStageComponent.inject(this);
    }

}
