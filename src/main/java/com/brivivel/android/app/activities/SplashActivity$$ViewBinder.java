/*
 * Binds the two splash views into a SplashActivity. bind looks each one up by id in source, fails
 * with the field name if it is missing, and casts it; unbind clears both fields.
 */
package com.brivivel.android.app.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brivivel.confg1yg6x.R;

public class SplashActivity$$ViewBinder<T extends com.brivivel.android.app.activities.SplashActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.splashImageView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.splash_image_view, "field 'splashImageView'"), R.id.splash_image_view, "field 'splashImageView'");
    target.loadingTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.loading_textview, "field 'loadingTextView'"), R.id.loading_textview, "field 'loadingTextView'");
  }

  /**
   * Nulling the fields drops the view references, so the target stops holding them once unbound.
   */
  @Override public void unbind(T target) {
    target.splashImageView = null;
    target.loadingTextView = null;
  }
}
