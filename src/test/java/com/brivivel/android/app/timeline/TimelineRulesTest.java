/*
 * Calls two static helpers directly, with no server round trip. TimeLineAgregator.filterHidden
 * runs on hand-built posts. MentionsHelper.findMentions runs on a SpannableStringBuilder whose
 * MentionSpans are set out of text order.
 */
package com.brivivel.android.app.timeline;

import com.brivivel.android.app.model.Hidden;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.timeline.UserTimelineContent;
import com.brivivel.android.app.providers.timeline.TimeLineAgregator;
import com.brivivel.android.app.utils.MentionsHelper;

import org.junit.Test;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Rules the timeline rests on: what hiding drops, and mentions kept in text order. */
public class TimelineRulesTest extends TimelineTestBase {

    /**
     * Builds a minimal post with only its id, owner id and hidden flag set.
     */
    private static UserTimelineContent post(String id, String ownerId, boolean hidden) {
        UserTimelineContent post = new UserTimelineContent();
        post.id = id;
        post.owner = new Attendee();
        post.owner.id = ownerId;
        post.hidden = new Hidden(hidden);
        return post;
    }

    @Test
    public void hiddenItemsAreDroppedButMineStay() {
        List<UserTimelineContent> items = Arrays.asList(post("3", "a2", true), post("2", "a1", true),
                post("1", "a2", false), post("0", "a3", false));
        // Trace: 3 is hidden and not a1's, so it is dropped. 2 is hidden but is a1's own, so it
        // stays. 1 is visible. 0 is visible in its own flag but marked hidden in the map, so it is
        // dropped. That leaves 2 and 1, in input order.
        List<UserTimelineContent> shown = TimeLineAgregator.filterHidden(items, "a1",
                Collections.singletonMap("0", true));
        assertEquals(2, shown.size());
        assertEquals("2", shown.get(0).id);
        assertEquals("1", shown.get(1).id);
    }

    @Test
    public void mentionsComeInTextOrder() {
        SpannableStringBuilder text = new SpannableStringBuilder("Ben Cole and Anna Berg");
        // The later span is set first, so the result must follow span start, not insertion order.
        // a2 at 0 to 8 comes before a1 at 13 to 22.
        text.setSpan(new MentionsHelper.MentionSpan("a1", 0), 13, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new MentionsHelper.MentionSpan("a2", 0), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        assertEquals("a2", MentionsHelper.findMentions(text).get(0).id);
        assertEquals("Anna Berg", MentionsHelper.findMentions(text).get(1).name);
    }
}
