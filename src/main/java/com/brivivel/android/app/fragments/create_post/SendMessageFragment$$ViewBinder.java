/*
 * Forwards every checked-state change of the twitter, facebook and linked-in check boxes of a
 * SendMessageFragment to its socialButtonChanged, passing the box and its new state. bind first
 * lets the parent binder bind the shared post views, then looks up each box by id. The description
 * string given to findRequiredView names the method, so a missing view is reported by that name.
 * unbind only delegates to the parent, because no fields of the target are set here.
 */
package com.brivivel.android.app.fragments.create_post;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.ButterKnife;

import com.brivivel.confg1yg6x.R;

public class SendMessageFragment$$ViewBinder<T extends SendMessageFragment> extends BasePostFragment$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = (View) finder.findRequiredView(source, R.id.twitter_checkbox, "method 'socialButtonChanged'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton buttonView,
          boolean isChecked
        ) {
          // The listener receives a CompoundButton, and the cast to CheckBox only holds because
          // each of the three ids is a CheckBox in the layout.
          target.socialButtonChanged((CheckBox) buttonView, isChecked);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.facebook_checkbox, "method 'socialButtonChanged'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton buttonView,
          boolean isChecked
        ) {
          target.socialButtonChanged((CheckBox) buttonView, isChecked);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.linked_in_checkbox, "method 'socialButtonChanged'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton buttonView,
          boolean isChecked
        ) {
          target.socialButtonChanged((CheckBox) buttonView, isChecked);
        }
      });
  }

  @Override public void unbind(T target) {
    super.unbind(target);
  }
}
