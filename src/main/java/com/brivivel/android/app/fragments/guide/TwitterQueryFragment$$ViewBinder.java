/*
 * Wires a TwitterQueryFragment to its layout through ButterKnife's Finder. The base binder runs
 * first, then this one fills the empty-state TextView and sends list item clicks to the fragment's
 * onItemClick. Unbind clears only the TextView reference and leaves the list listener in place.
 */
package com.brivivel.android.app.fragments.guide;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brivivel.android.app.fragments.base.BaseQueryFragment$$ViewBinder;
import com.brivivel.confg1yg6x.R;

public class TwitterQueryFragment$$ViewBinder<T extends TwitterQueryFragment> extends BaseQueryFragment$$ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.empty_text, "field 'mEmptyTextView'");
    target.mEmptyTextView = (TextView) finder.castView(view, R.id.empty_text, "field 'mEmptyTextView'");
    // findRequiredView fails when the layout has no view with this id. The anonymous listener
    // keeps a reference to the target for as long as the list holds the listener.
    view = finder.findRequiredView(source, R.id.list, "method 'onItemClick'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(
          AdapterView<?> parent,
          View itemView,
          int position,
          long id
        ) {
          target.onItemClick(parent, itemView, position, id);
        }
      });
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);
    target.mEmptyTextView = null;
  }
}
