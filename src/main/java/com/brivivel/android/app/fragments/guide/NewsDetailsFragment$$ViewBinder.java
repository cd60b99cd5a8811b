/*
 * Looks up the web view and the time and title text views by id in the source, and stores each in
 * the fragment after casting it to the field type. unbind sets all three fields back to null. A
 * missing view fails with the quoted field description.
 */
package com.brivivel.android.app.fragments.guide;

import android.view.View;

import butterknife.ButterKnife;

import com.brivivel.confg1yg6x.R;

public class NewsDetailsFragment$$ViewBinder<T extends com.brivivel.android.app.fragments.guide.NewsDetailsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.web_view, "field 'mWebView'");
    target.webView = finder.castView(view, R.id.web_view, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.time_text_view, "field 'mTime'");
    target.timeTextView = finder.castView(view, R.id.time_text_view, "field 'mTime'");
    view = finder.findRequiredView(source, R.id.title_text_view, "field 'mTitle'");
    target.titleTextView = finder.castView(view, R.id.title_text_view, "field 'mTitle'");
  }

  /**
   * Dropping the references lets the fragment avoid holding views after its view is destroyed.
   */
  @Override public void unbind(T target) {
    target.webView = null;
    target.timeTextView = null;
    target.titleTextView = null;
  }
}
