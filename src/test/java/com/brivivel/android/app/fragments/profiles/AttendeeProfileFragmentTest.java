package com.brivivel.android.app.fragments.profiles;

import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;

import com.brivivel.android.app.fragments.PeopleTestBase;

import com.brivivel.android.app.utils.Utils;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 and 3: an attendee's profile, its pages and activity; contacting the attendee. */
public class AttendeeProfileFragmentTest extends PeopleTestBase {

    private <F extends Fragment> F page(AttendeeProfileFragment profile, Class<F> type) {
        // null until the pager has added its first page
        for (Fragment f : Utils.emptyIfNull(profile.getChildFragmentManager().getFragments())) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void showsInfoTagsAndContactsPagesAndTheActivity() throws Exception {
        login("anna@example.com", "secret1");
        // the event's attendee list is known before a profile opens (the people list loads it)
        await(stage("e1").reactiveDataFacade().updateAttendeeAll(), 1);
        AttendeeProfileFragment profile = open("e1", new AttendeeProfileFragmentBuilder("a2").build());

        waitUntil(() -> profile.mPagerAdapter.getCount() == 3);
        // header, placeholder, then Ben's four posts
        waitUntil(() -> profile.recyclerView.getAdapter().getItemCount() == 2 + 4);
        assertEquals("Ben Cole", profile.toolbar.getTitle().toString());
        assertFalse(profile.toolbar.getMenu().findItem(1).isVisible());
        waitUntil(() -> page(profile, ProfileInformationFragment.class) != null
                && "Ben Cole".equals(page(profile, ProfileInformationFragment.class).nameText.getText().toString()));
    }

    @Test
    public void myOwnProfileOffersSettings() throws Exception {
        login("anna@example.com", "secret1");
        // the event's attendee list is known before a profile opens (the people list loads it)
        await(stage("e1").reactiveDataFacade().updateAttendeeAll(), 1);
        AttendeeProfileFragment profile = open("e1", new AttendeeProfileFragmentBuilder("a1").build());

        waitUntil(() -> profile.toolbar.getMenu().findItem(1).isVisible());
    }

    @Test
    public void contactsPageCallsMailsAndSavesTheContact() throws Exception {
        login("anna@example.com", "secret1");
        // the event's attendee list is known before a profile opens (the people list loads it)
        await(stage("e1").reactiveDataFacade().updateAttendeeAll(), 1);
        AttendeeProfileFragment profile = open("e1", new AttendeeProfileFragmentBuilder("a2").build());
        waitUntil(() -> profile.mPagerAdapter.getCount() == 3);
        ((android.support.v4.view.ViewPager) profile.recyclerView.findViewById(com.brivivel.confg1yg6x.R.id.pager)).setCurrentItem(2);
        waitUntil(() -> page(profile, ProfileContactsFragment.class) != null
                && page(profile, ProfileContactsFragment.class).phoneButton.getVisibility() == android.view.View.VISIBLE);
        ProfileContactsFragment contacts = page(profile, ProfileContactsFragment.class);

        contacts.phoneButton.performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertTrue(dial.getData().toString().contains("555"));

        contacts.emailButton.performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertTrue(String.valueOf(mail.getData()).contains("ben@example.com") || String.valueOf(mail.getExtras()).contains("ben@example.com"));

        contacts.saveContactButton.performClick();
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Ben Cole", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("Contoso", insert.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
    }
}
