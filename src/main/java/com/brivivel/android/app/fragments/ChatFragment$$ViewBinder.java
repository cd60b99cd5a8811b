/*
 * Binds a ChatFragment's view fields to views found in its layout and attaches listeners that pass
 * focus changes, text edits and send-button clicks to the fragment's own methods. It also loads
 * the send button's color list and icon from resources. bind has to run once the layout exists and
 * before the fragment touches these fields; unbind clears them again.
 */
package com.brivivel.android.app.fragments;

import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.brivivel.confg1yg6x.R;

public class ChatFragment$$ViewBinder<T extends ChatFragment> implements ViewBinder<T> {
    @Override public void bind(final Finder finder, final T target, Object source) {
        View view;
        // Each findRequiredView call looks the id up in source and fails with the quoted
        // description if no such view exists; castView then casts the view to the field's type.
        target.mOpponentBadgeLayout = finder.castView((View) finder.findRequiredView(source, R.id.badge_layout, "field 'mOpponentBadgeLayout'"), R.id.badge_layout, "field 'mOpponentBadgeLayout'");
        target.mOpponentNameTextView = finder.castView((View) finder.findRequiredView(source, R.id.opponent_name_text_view, "field 'mOpponentNameTextView'"), R.id.opponent_name_text_view, "field 'mOpponentNameTextView'");
        target.mOpponentPositionTextView = finder.castView((View) finder.findRequiredView(source, R.id.opponent_position_text_view, "field 'mOpponentPositionTextView'"), R.id.opponent_position_text_view, "field 'mOpponentPositionTextView'");
        target.mSwipeLayout = finder.castView((View) finder.findRequiredView(source, R.id.swipe_layout, "field 'mSwipeLayout'"), R.id.swipe_layout, "field 'mSwipeLayout'");
        target.mRecyclerView = finder.castView((View) finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'"), R.id.recycler_view, "field 'mRecyclerView'");
        // One lookup serves the field and both listeners, so the view is kept in a local for the
        // listener calls that follow.
        view = finder.findRequiredView(source, R.id.messageEditText, "field 'messageEditText', method 'onFocusChange', and method 'onTextChanged'");
        target.messageEditText = finder.castView(view, R.id.messageEditText, "field 'messageEditText'");
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View focusedView, boolean hasFocus) {
                target.onFocusChange(hasFocus);
            }
        });
        ((TextView)view).addTextChangedListener(new TextWatcher() {
            // Only onTextChanged is passed on to the fragment; the other two TextWatcher callbacks
            // are left empty.
            @Override public void afterTextChanged(Editable editable) { }
            @Override public void beforeTextChanged(CharSequence text, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence text, int start, int before, int count) {
                target.onTextChanged(text);
            }
        });
        // mEmptyView is declared as a plain View, so it is assigned without a cast.
        target.mEmptyView = finder.findRequiredView(source, R.id.empty_text, "field 'mEmptyView'");
        view = finder.findRequiredView(source, R.id.sendButton, "field 'sendButton' and method 'send'");
        target.sendButton = finder.castView(view, R.id.sendButton, "field 'sendButton'");
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override public void onClick(
                            View clickedView
                    ) {
                        target.send();
                    }
                });
        // Resources are taken from the context of source, and the color list and drawable are
        // loaded once per bind.
        Resources res = finder.getContext(source).getResources();
        target.sendButtonColors = res.getColorStateList(R.color.color_list_chat_send_button);
        target.sendIcon = res.getDrawable(R.drawable.ic_send);
    }
    @Override public void unbind(T target) {
        // Only the view references are cleared; sendButtonColors and sendIcon keep their values,
        // and the listeners set in bind stay on the views.
        target.mOpponentBadgeLayout = null;
        target.mOpponentNameTextView = null;
        target.mOpponentPositionTextView = null;
        target.mSwipeLayout = null;
        target.mRecyclerView = null;
        target.messageEditText = null;
        target.mEmptyView = null;
        target.sendButton = null;
    }
}
