/*
 * Connects the eight view fields of EventCardFragment to views found by id in the given source,
 * and clears them again. bind needs the inflated layout to exist; unbind sets every field back to
 * null so the fragment keeps no view references after it runs.
 */
package com.brivivel.android.app.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.brivivel.confg1yg6x.R;

public class EventCardFragment$$ViewBinder<T extends EventCardFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView throws, naming the quoted field, if the id is missing from the layout.
    // castView then casts to the field's type, so a wrong view type in the layout also fails here.
    target.description = finder.castView((View) finder.findRequiredView(source, R.id.rich_text_view, "field 'description'"), R.id.rich_text_view, "field 'description'");
    target.location = finder.castView((View) finder.findRequiredView(source, R.id.location, "field 'location'"), R.id.location, "field 'location'");
    target.venue = finder.castView((View) finder.findRequiredView(source, R.id.venue, "field 'venue'"), R.id.venue, "field 'venue'");
    target.checkInButton = finder.castView((View) finder.findRequiredView(source, R.id.check_in_button, "field 'mCheckInButton'"), R.id.check_in_button, "field 'mCheckInButton'");
    target.buyTicketsButton = finder.castView((View) finder.findRequiredView(source, R.id.buy_tickets, "field 'mBuyTicketsButton'"), R.id.buy_tickets, "field 'mBuyTicketsButton'");
    target.headerView = finder.castView((View) finder.findRequiredView(source, R.id.header_view, "field 'mHeaderView'"), R.id.header_view, "field 'mHeaderView'");
    target.mapView = finder.castView((View) finder.findRequiredView(source, R.id.map_view, "field 'mapView'"), R.id.map_view, "field 'mapView'");
    target.progressLayout = finder.castView((View) finder.findRequiredView(source, R.id.progress_layout, "field 'mProgressLayout'"), R.id.progress_layout, "field 'mProgressLayout'");
  }

  @Override
  public void unbind(T target) {
    target.description = null;
    target.location = null;
    target.venue = null;
    target.checkInButton = null;
    target.buyTicketsButton = null;
    target.headerView = null;
    target.mapView = null;
    target.progressLayout = null;
  }
}
