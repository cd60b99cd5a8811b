/*
 * Binds the mention input and the attendee list of MentionsFragment. It forwards list item taps to
 * onItemClick with the tapped position and exit taps to onExitClick.
 */
package com.brivivel.android.app.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.brivivel.confg1yg6x.R;

public class MentionsFragment$$ViewBinder<T extends com.brivivel.android.app.fragments.MentionsFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mention, "field 'mMention'");
    target.mentionEditText = finder.castView(view, R.id.mention, "field 'mMention'");
    // One lookup serves both the field and the item listener. The view with the list id must be an
    // AdapterView or the cast fails. Only the position reaches the fragment; the id is dropped.
    view = finder.findRequiredView(source, R.id.list, "field 'mListView' and method 'onItemClick'");
    target.listView = finder.castView(view, R.id.list, "field 'mListView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> parent,
          View itemView,
          int position,
          long id
        ) {
          target.onItemClick(position);
        }
      });
    view = finder.findRequiredView(source, R.id.exit, "method 'onExitClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.onExitClick();
        }
      });
  }

  /**
   * Only the two view fields are cleared. The listeners stay on their views.
   */
  @Override public void unbind(T target) {
    target.mentionEditText = null;
    target.listView = null;
  }
}
