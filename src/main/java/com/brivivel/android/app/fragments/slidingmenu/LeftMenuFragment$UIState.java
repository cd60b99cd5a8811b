package com.brivivel.android.app.fragments.slidingmenu;

/**
 * What the top of the left menu shows: the sign-up button, the complete-profile button, or the
 * profile with its badge.
 */
public enum LeftMenuFragment$UIState {
    NOT_LOGINED,
    COMPLETE_PROFILE,
    HAVE_BADGE
}
