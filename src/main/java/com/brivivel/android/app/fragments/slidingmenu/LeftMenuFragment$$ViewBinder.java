/*
 * Looks up each view of the left menu layout in the source, stores it in the matching field of a
 * LeftMenuFragment, and attaches click listeners that forward to the fragment's handler methods.
 * bind has to run before the fragment reads any of these view fields, because they are assigned
 * here. unbind sets them back to null so the fragment stops holding views once its view is gone.
 * findRequiredView takes a description string for its error when an id is not found, and castView
 * adds a cast to the field's declared type.
 */
package com.brivivel.android.app.fragments.slidingmenu;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import com.brivivel.config.R;

/**
 * Generic over T so the same binder serves LeftMenuFragment and its subclasses; it writes the
 * target's fields and calls its handlers directly, so those members must stay visible from this
 * package.
 */
public class LeftMenuFragment$$ViewBinder<T extends LeftMenuFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The single local view is reused for every lookup, so each field assignment and listener setup
   * has to follow its own lookup before the next one overwrites the variable; the listeners
   * capture target, not view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.menu_list_view, "field 'mMenuListView' and method 'onItemClick'");
    // The list gets an item-click listener rather than a plain click listener, and parent,
    // position and id are passed on unchanged so onItemClick can read the item from the list's own
    // adapter.
    target.menuListView = finder.castView(view, R.id.menu_list_view, "field 'mMenuListView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> parent,
          View clicked,
          int position,
          long id
        ) {
          target.onItemClick(parent, clicked, position, id);
        }
      });
    // Stored without castView because the field's type is plain View.
    view = finder.findRequiredView(source, R.id.create_account_panel, "field 'mCreateAccountLayout'");
    target.createAccountLayout = view;
    view = finder.findRequiredView(source, R.id.back_to_events_list_container, "field 'backToEventsView' and method 'onBackToEventsListClick'");
    target.backToEventsView = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clicked
        ) {
          target.onBackToEventsListClick();
        }
      });
    view = finder.findRequiredView(source, R.id.powered_by_brivivel_container, "field 'poweredByBrivivelContainer' and method 'onPoweredByBrivivelClick'");
    target.poweredByBrivivelContainer = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clicked
        ) {
          target.onPoweredByBrivivelClick();
        }
      });
    view = finder.findRequiredView(source, R.id.back_to_events_arrow, "field 'backToEventsArrow'");
    // castView checks the found view against the field's ImageView type before the assignment.
    target.backToEventsArrow = finder.castView(view, R.id.back_to_events_arrow, "field 'backToEventsArrow'");
    view = finder.findRequiredView(source, R.id.profile_container, "field 'profileContainer' and method 'onProfileClick'");
    target.profileContainer = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clicked
        ) {
          target.onProfileClick();
        }
      });
    view = finder.findRequiredView(source, R.id.search, "field 'searchView' and method 'onSeachClick'");
    target.searchView = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clicked
        ) {
          target.onSeachClick();
        }
      });
    view = finder.findRequiredView(source, R.id.powered_by_brivivel_info, "field 'poweredByBrivivelInfo'");
    target.poweredByBrivivelInfo = finder.castView(view, R.id.powered_by_brivivel_info, "field 'poweredByBrivivelInfo'");
    view = finder.findRequiredView(source, R.id.powered_by_brivivel, "field 'poweredByBrivivel'");
    target.poweredByBrivivel = finder.castView(view, R.id.powered_by_brivivel, "field 'poweredByBrivivel'");
    view = finder.findRequiredView(source, R.id.create_account_layout, "field 'createProfileButton' and method 'onProfileClicked'");
    // The create_account_layout id resolves to the button itself, and its click runs
    // showProfileOrLogin on the target.
    target.createProfileButton = finder.castView(view, R.id.create_account_layout, "field 'createProfileButton'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clicked
        ) {
          target.showProfileOrLogin();
        }
      });
    view = finder.findRequiredView(source, R.id.status_bar_padding_view, "field 'statusBarPaddingView'");
    target.statusBarPaddingView = view;
    view = finder.findRequiredView(source, R.id.left_menu_layout, "field 'rootLayout'");
    target.rootLayout = finder.castView(view, R.id.left_menu_layout, "field 'rootLayout'");
    // Resolved once through the source's context, so the fragment keeps a plain int colour rather
    // than a resource id.
    target.leftMenuBackground = finder.getContext(source).getResources().getColor(R.color.bg_left_menu);
  }

  /**
   * Only view references are cleared; leftMenuBackground is a primitive colour and holds no view.
   */
  @Override public void unbind(T target) {
    target.menuListView = null;
    target.createAccountLayout = null;
    target.backToEventsView = null;
    target.poweredByBrivivelContainer = null;
    target.backToEventsArrow = null;
    target.profileContainer = null;
    target.searchView = null;
    target.poweredByBrivivelInfo = null;
    target.poweredByBrivivel = null;
    target.createProfileButton = null;
    target.statusBarPaddingView = null;
    target.rootLayout = null;
  }
}
