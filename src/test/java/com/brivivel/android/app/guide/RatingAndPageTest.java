/*
 * Tests the shared rating panel controller and two item detail screens in a ModalActivity set up
 * by GuideTestBase. The rating test binds the controller to bare FrameLayouts, so the panel's
 * visibility alone shows whether a type is rated: speaker, listed in the feedback settings from
 * setup, is shown and its rating is posted to the server, while sponsor stays hidden. It then
 * removes the server's settings and reloads the controller's private dataset through reflection,
 * to show that the stored settings still apply. The page test opens its screens through
 * Utils.getItemDetailsFragment by feature name.
 */
package com.brivivel.android.app.guide;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivivel.android.app.fragments.guide.AboutDetailsFragment;
import com.brivivel.android.app.fragments.guide.PlaceFragment;
import com.brivivel.android.app.model.features.items.AboutSection;
import com.brivivel.android.app.model.features.items.Place;
import com.brivivel.android.app.providers.datasets.FeedbackSettingsReactiveDataset;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.widget.controller.RatingPanelController;
import com.brivivel.confg1yg6x.R;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

/**
 * Rating a guide item (shown only for the types the feedback settings name); an About section and
 * a place open from their items.
 */
public class RatingAndPageTest extends GuideTestBase {

    @Test
    public void ratingIsReadAndSentForRatedTypesOnly() throws Exception {
        AboutSection section = new AboutSection();
        section.title = "Venue";
        section.content = "<p>Harbour Hall</p>";
        // Showing a screen sets activity, which the panels below use as their context and which
        // the bind calls take as their last argument.
        show(Utils.getItemDetailsFragment("About", section));
        RatingPanelController controller = stage(null).ratingPanelController();

        FrameLayout speakerPanel = new FrameLayout(activity);
        // The panel turns visible only after the feedback settings have loaded, hence the wait.
        controller.bind(speakerPanel, "s1", "speaker", "speakers", "feature-speakers", activity);
        waitUntil(() -> speakerPanel.getVisibility() == View.VISIBLE);
        RatingBar bar = (RatingBar) speakerPanel.findViewById(R.id.rating_bar);
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 4f, true);
        waitUntil(() -> server.state().at("/ratings/s_" + APP_ID + "/speaker:s1/anonymous").asInt() == 4);
        // Only the prefix of the summary is compared: an average of 4.0 from one rating, which
        // leaves the rest of the text free.
        waitUntil(() -> ((TextView) speakerPanel.findViewById(R.id.rating_summary_text_view)).getText()
                .toString().startsWith("4.0 (1 rating"));

        FrameLayout sponsorPanel = new FrameLayout(activity);
        controller.bind(sponsorPanel, "o1", "sponsor", "sponsors", "feature-sponsors", activity);
        // Sponsor is not among the rated types, so its panel goes GONE; the single entry under the
        // app's ratings shows that nothing was sent for o1.
        waitUntil(() -> sponsorPanel.getVisibility() == View.GONE);
        assertEquals(1, server.state().at("/ratings/s_" + APP_ID).size());

        // a failed reload of the settings keeps the stored ones
        server.state().update(root -> ((ObjectNode) root.get("feedbackSettings")).remove("s_" + APP_ID));
        // The field is private, so reflection reaches it to force a reload while the server holds
        // no settings for the app.
        Field dataset = RatingPanelController.class.getDeclaredField("feedbackSettingsDataset");
        dataset.setAccessible(true);
        // This update runs against the removed settings entry, so it is the failing reload; it is
        // awaited for one result.
        await(((FeedbackSettingsReactiveDataset) dataset.get(controller)).update(), 1);
        FrameLayout againPanel = new FrameLayout(activity);
        // A new panel for the same speaker still shows, with the earlier rating, so the stored
        // settings survived the failed reload.
        controller.bind(againPanel, "s1", "speaker", "speakers", "feature-speakers", activity);
        waitUntil(() -> againPanel.getVisibility() == View.VISIBLE && ((TextView) againPanel
                .findViewById(R.id.rating_summary_text_view)).getText().toString().startsWith("4.0 (1 rating"));
    }

    @Test
    public void aboutSectionAndPlaceShowTheirText() throws Exception {
        AboutSection section = new AboutSection();
        section.title = "Venue";
        section.content = "<p>Harbour Hall</p>";
        // The feature name given to Utils also becomes the action bar title.
        AboutDetailsFragment about = show(Utils.getItemDetailsFragment("About", section));
        assertEquals("Venue", ((TextView) about.getView().findViewById(R.id.title_text_view)).getText().toString());
        assertEquals("About", activity.getSupportActionBar().getTitle());

        Place place = new Place();
        place.name = "Main Hall";
        // show builds a new ModalActivity and stores it in activity, so the place screen runs
        // apart from the About one.
        PlaceFragment placeScreen = show(Utils.getItemDetailsFragment("Places", place));
        assertEquals("Main Hall", ((TextView) placeScreen.getView().findViewById(R.id.title_text_view)).getText().toString());
    }
}
