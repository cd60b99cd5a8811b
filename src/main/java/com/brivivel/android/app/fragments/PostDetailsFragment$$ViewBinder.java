/*
 * Binds a PostDetailsFragment's views to the post-details layout and releases them again. bind
 * looks up each view by id in source, casts it to the field's type and stores it on the target. It
 * also attaches a click listener that calls comment() and a text watcher that passes each edit to
 * updateSendButton, then loads a color list, a dimension and a drawable from resources. Required
 * views must exist in the layout. Optional ones can leave their fields null. unbind clears the
 * view fields that bind set, but not the resource fields.
 */
package com.brivivel.android.app.fragments;

import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivel.android.app.widget.AvatarsCirclesView;
import com.brivivel.confg1yg6x.R;

public class PostDetailsFragment$$ViewBinder<T extends com.brivivel.android.app.fragments.PostDetailsFragment> implements butterknife.ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;

    // The list, empty view and progress bar are required. The last string describes the field in
    // the error ButterKnife raises when the id is missing or the cast fails.
    target.listView = (ListView) finder.castView(view = (View) finder.findRequiredView(source, R.id.list, "field 'mListView'"), R.id.list, "field 'mListView'");

    target.emptyView = (View) finder.findRequiredView(source, R.id.empty, "field 'emptyView'");

    target.progressBar = (View) finder.findRequiredView(source, R.id.progress, "field 'mProgressBar'");

    // One lookup serves both the field and the listener, so the click handler sits on the same
    // view stored in sendButton.
    view = (View) finder.findRequiredView(source, R.id.sendButton, "field 'sendButton' and method 'comment'");
    target.sendButton = (ImageView) finder.castView(view, R.id.sendButton, "field 'sendButton'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View view
        ) {
          target.comment();
        }
      });

    view = (View) finder.findRequiredView(source, R.id.messageEditText, "field 'commentEditText' and method 'onTextChanged'");
    target.commentEditText = (EditText) finder.castView(view, R.id.messageEditText, "field 'commentEditText'");
    ((TextView) view).addTextChangedListener(
      new TextWatcher() {
        // afterTextChanged and beforeTextChanged do nothing; only onTextChanged reacts to edits.
        public void afterTextChanged(
          Editable s
        ) {
          return;
        }

        public void beforeTextChanged(
          CharSequence s, 
          int start, 
          int count, 
          int after
        ) {
          return;
        }

        public void onTextChanged(
          CharSequence s, 
          int start, 
          int before, 
          int count
        ) {
          // Every edit passes the whole current text, so the send button's enabled state follows
          // whether the field is empty.
          target.updateSendButton(s);
        }
      });

    view = finder.castView(
        ((View) finder.findRequiredView(source, R.id.add_comment_layout, "field 'mAddCommentView'")), 
        R.id.add_comment_layout, 
        "field 'mAddCommentView'");
    target.addCommentLayout = 
      (ViewGroup) view;

    // From here on, views are looked up as optional with a null description, so an id absent from
    // the layout can leave its field null instead of failing the bind.
    view = finder.castView(
        ((View) finder.findOptionalView(source, R.id.post_time_text_view, null)), 
        R.id.post_time_text_view, 
        "field 'mPostTimeTextView'");
    target.postTimeTextView = 
      (TextView) view;

    view = finder.castView(
        ((View) finder.findOptionalView(source, R.id.message_text_view, null)), 
        R.id.message_text_view, 
        "field 'messageTextView'");
    target.messageTextView = 
      (TextView) view;

    view = finder.castView(
        ((View) finder.findOptionalView(source, R.id.likeBadgesLayout, null)), 
        R.id.likeBadgesLayout, 
        "field 'likesLinearLayout'");
    target.likeBadgesView = 
      (AvatarsCirclesView) view;

    view = finder.castView(
        ((View) finder.findOptionalView(source, R.id.likeButton, null)), 
        R.id.likeButton, 
        "field 'likeButton'");
    target.likeButton = 
      (CheckedTextView) view;

    // badgeLayout and bookmarkButton are plain View fields, so no cast step is needed.
    view = (View) finder.findOptionalView(source, R.id.badge_layout, null);
    target.badgeLayout = view;

    view = finder.castView(
        ((View) finder.findOptionalView(source, R.id.photo_image_view, null)), 
        R.id.photo_image_view, 
        "field 'badgeIconImageView'");
    target.badgeIconImageView = 
      (ImageView) view;

    view = (View) finder.findOptionalView(source, R.id.bookmark_button, null);
    target.bookmarkButton = view;

    view = finder.castView(
        ((View) finder.findOptionalView(source, R.id.comments_count, null)), 
        R.id.comments_count, 
        "field 'mCommentsCount'");
    target.commentsCount = 
      (TextView) view;

    view = finder.castView(
        ((View) finder.findOptionalView(source, R.id.name_text_view, null)), 
        R.id.name_text_view, 
        "field 'badgeNameTextView'");
    target.badgeNameTextView = 
      (TextView) view;

    view = finder.castView(
        ((View) finder.findOptionalView(source, R.id.company_text_view, null)), 
        R.id.company_text_view, 
        "field 'badgeCompanyTextView'");
    target.badgeCompanyTextView = 
      (TextView) view;

    view = finder.castView(
        ((View) finder.findOptionalView(source, R.id.position_text_view, null)), 
        R.id.position_text_view, 
        "field 'badgePositionTextView'");
    target.badgePositionTextView = 
      (TextView) view;

    // Resources come from the context of source. sendIcon is stored untinted here, and marginSmall
    // is in pixels.
    Resources res = finder.getContext(source).getResources();
    target.sendButtonColors = res.getColorStateList(R.color.color_list_chat_send_button);
    target.marginSmall = res.getDimensionPixelSize(R.dimen.margin_small);
    target.sendIcon = res.getDrawable(R.drawable.ic_send);

  }

  /**
   * Nulls every view reference so the target holds no views after its layout is gone.
   * sendButtonColors, marginSmall and sendIcon keep their values.
   */
  @Override
  public void unbind(
    T target
  ) {
    target.listView = null;
    target.emptyView = null;
    target.progressBar = null;
    target.sendButton = null;
    target.commentEditText = null;
    target.addCommentLayout = null;
    target.postTimeTextView = null;
    target.messageTextView = null;
    target.likeBadgesView = null;
    target.likeButton = null;
    target.badgeLayout = null;
    target.badgeIconImageView = null;
    target.bookmarkButton = null;
    target.commentsCount = null;
    target.badgeNameTextView = null;
    target.badgeCompanyTextView = null;
    target.badgePositionTextView = null;
  }

}
