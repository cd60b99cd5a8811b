/*
 * Static helpers shared by the screens, with no state of their own except last-opened times kept
 * in the given SharedPreferences. Null-tolerant wrappers, a null-aware comparator and substring
 * matching serve list sorting and search filters. View helpers set text, visibility, toolbar
 * colour and scroll reactions, while guide helpers turn items into detail screens, booth rows,
 * note tags and share text. The document download links a progress dialog, an Rx download on the
 * io scheduler with results on the main thread, and an intent that opens the saved file.
 * eventOpened has to record times before sortEventsByLRU can order events by them.
 */
package com.brivivel.android.app.utils;

import com.brivivel.android.app.model.briefcase.notes.NoteBriefcase;
import com.brivivel.android.app.model.briefcase.notes.NoteTag;
import com.brivivel.android.app.model.briefcase.notes.ObjectTag;
import com.brivivel.android.app.model.features.items.BaseItem;
import com.brivivel.confg1yg6x.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.features.guide.page.ExhibitMapFeature;
import com.brivivel.android.app.model.features.items.Booth;
import com.brivivel.android.app.model.SocialNetwork;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.exceptions.ExplainedException;
import com.brivivel.android.app.model.features.items.SearchableItem;
import com.brivivel.android.app.providers.ReactiveDataFacade;

import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import com.github.clans.fab.FloatingActionMenu;

import butterknife.ButterKnife;
import com.androidsocialnetworks.lib.SocialNetworkManager;
import com.androidsocialnetworks.lib.SocialPerson;
import com.androidsocialnetworks.lib.impl.FacebookSocialNetwork;
import com.androidsocialnetworks.lib.impl.GooglePlusSocialNetwork;
import com.androidsocialnetworks.lib.impl.LinkedInSocialNetwork;
import com.androidsocialnetworks.lib.impl.TwitterSocialNetwork;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;
import timber.log.Timber;

/**
 * Small helpers shared by the screens.
 */
public class Utils {

    /** Runs the action; a NullPointerException inside it is ignored. */
    public static void nullSafe(Action0 action) {
        // Only a NullPointerException is caught and logged at debug level; any other exception
        // still reaches the caller.
        try {
            action.call();
        } catch (NullPointerException e) {
            Timber.d("nullSafe: %s", e.getMessage());
        }
    }

    /** The value, or null when reaching it hits a null. */
    public static <T> T nullSafe(Func0<T> func) {
        return nullSafe(func, null);
    }

    /** The value, or {@code defaultValue} when it is null or reaching it hits a null. */
    public static <T> T nullSafe(Func0<T> func, T defaultValue) {
        try {
            T value = func.call();
            // A null result and a NullPointerException inside func both give defaultValue, so
            // callers cannot tell them apart; with a non-null default the result is never null.
            return value != null ? value : defaultValue;
        } catch (NullPointerException e) {
            return defaultValue;
        }
    }

    public static <T> T nullSafeResult(Func0<T> func, T defaultValue) {
        return nullSafe(func, defaultValue);
    }

    public static String nullIfEmptyString(String s) {
        // TextUtils.isEmpty counts both null and a zero-length string as empty, so both map to
        // null; a string of spaces is kept.
        return TextUtils.isEmpty(s) ? null : s;
    }

    /** Removes the null elements in place. */
    public static <T> List<T> filterNotNull(List<T> list) {
        // The same list instance is changed through its iterator and returned, and a null list
        // comes back as null. When the list holds nulls it must support Iterator.remove.
        if (list != null) {
            for (Iterator<T> it = list.iterator(); it.hasNext(); ) {
                if (it.next() == null) {
                    it.remove();
                }
            }
        }
        return list;
    }

    public static <T> List<T> emptyIfNull(List<T> list) {
        // The list returned for null is the immutable empty list, so callers must not add to the
        // result.
        return list != null ? list : Collections.<T>emptyList();
    }

    /** Orders by the key; null keys come first. */
    @SuppressWarnings("unchecked")
    public static <T> Comparator<T> compareBy(Func1<T, ? extends Comparable> key) {
        // Both keys are computed on every comparison. With keys null and 5 the result is -1, so
        // null keys sort first in ascending order, and two null keys compare equal; non-null keys
        // use their natural compareTo.
        return (a, b) -> {
            Comparable ka = key.call(a);
            Comparable kb = key.call(b);
            if (ka == null || kb == null) {
                return ka == kb ? 0 : ka == null ? -1 : 1;
            }
            return ka.compareTo(kb);
        };
    }

    public static <T> Func2<T, T, Integer> compareFuncBy(Func1<T, ? extends Comparable> key) {
        // The same ordering is adapted to an Rx Func2, the form RxJava 1 operators such as
        // toSortedList take in place of a Comparator.
        Comparator<T> comparator = compareBy(key);
        return comparator::compare;
    }

    public static int dipToPixels(Context context, int dip) {
        // applyDimension scales by the display density and the cast truncates: 10 dip at density
        // 1.5 gives 15 px, while 3 dip gives 4.5 and becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }

    /** The colour darkened by a fifth, as the status bar under a toolbar of that colour. */
    public static int getStatusBarColor(int color, Context context) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the brightness channel is lowered: a value of 0.5 becomes 0.4, and hue and
        // saturation stay. Alpha is passed separately because HSV has no alpha channel.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /** Hex SHA-256 of the password (UTF-8). */
    public static String hashPassword(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(password.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x prints each signed byte as two lowercase hex digits, so a byte of -1 prints
                // as ff. The 32 digest bytes therefore always give 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this path is not expected to run; it is
            // rethrown unchecked so the method declares no checked exception.
            throw new IllegalStateException(e);
        }
    }

    public static void showAlert(Context context, String message) {
        showAlert(context, null, message);
    }

    public static void showAlert(Context context, String title, String message) {
        // The alert is skipped when the activity is finishing, because its window is going away;
        // contexts that are not activities are not checked.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // The OK button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Tells the user that something failed: the reason of an {@link ExplainedException}, else
     * {@code message}. The error is logged under {@code title}, a format for {@code args}.
     */
    public static void userError(Context context, Throwable error, String message, String title,
                                 Object... args) {
        // title is used as the log format string, so any % in it must match args.
        Timber.e(error, title, args);
        Throwable explained = error;
        // The loop walks the cause chain to the first ExplainedException. For example, an
        // IOException caused by an ExplainedException shows the latter's message, while a chain
        // without one shows message.
        while (explained != null && !(explained instanceof ExplainedException)) {
            explained = explained.getCause();
        }
        // With a null context the error is still logged, but no toast is shown.
        if (context != null) {
            Toast.makeText(context, explained != null ? explained.getMessage() : message,
                    Toast.LENGTH_LONG).show();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When there is no active network the call returns null, which counts as unavailable.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // view only supplies the window token, so any view attached to the same window works.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Shows the text, or hides the view when there is none. */
    public static void setValueOrHide(String value, TextView view) {
        // The text is set even when the view is hidden, so a null or empty value also clears the
        // old text.
        view.setText(value);
        view.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
    }

    /** Fills the field only when it is still empty. */
    public static void setValueIfEmpty(String value, TextView view) {
        // The field's current text is checked, not value, so text already there is never
        // overwritten; a null value on an empty field leaves it empty.
        if (TextUtils.isEmpty(view.getText())) {
            view.setText(value);
        }
    }

    public static Bundle fromStringPair(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    public static ButterKnife.Action<View> visibilityAction(final int visibility) {
        // The returned action ignores the index and gives every view ButterKnife passes it the
        // same visibility.
        return (view, index) -> view.setVisibility(visibility);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned directly rather than drawn into a new one.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, a ColorDrawable for example; they get a
        // 1x1 bitmap, since createBitmap rejects sizes below 1.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw paints within the drawable's bounds, so the bounds are set to the whole canvas
        // first.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /** A new empty file in the app's cache dir. */
    public static File cretateTmpFile(Context context) throws IOException {
        // createTempFile inserts a unique part between prefix and suffix and creates the file on
        // disk; the caller deletes it.
        return File.createTempFile("upload", ".tmp", context.getCacheDir());
    }

    public static String loadAssetTextAsString(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            // The \A delimiter matches only the start of input, so the first token is the whole
            // stream read as UTF-8. An empty asset has no token and gives "", while a missing or
            // unreadable asset gives null.
            java.util.Scanner scanner = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } catch (IOException e) {
            Timber.e(e, "can not read asset %s", name);
            return null;
        }
    }

    public static CharSequence getRelativeTimeSpanString(long time, Context context) {
        // The span is measured from now with minute granularity, so a time 90 seconds ago reads as
        // one minute ago.
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS);
    }

    /** The time of day in the device's 12/24-hour style, in the time's own zone. */
    public static String formatLocalTime(Context context, ZonedDateTime time) {
        if (time == null) {
            return null;
        }
        // The pattern is chosen on each call from the device setting: 13:05 prints as 13:05 in
        // 24-hour mode, and as 1:05 PM in 12-hour mode in an English locale. No zone conversion is
        // made.
        return time.format(DateTimeFormatter.ofPattern(
                DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a"));
    }

    /** Makes {@code text} inside the view's text clickable. */
    public static void clickify(TextView view, String text, Action0 onClick) {
        CharSequence all = view.getText();
        // Only the first occurrence of text becomes clickable; when text is absent the view is
        // left untouched.
        int start = all.toString().indexOf(text);
        if (start < 0) {
            return;
        }
        // Wrapping the existing CharSequence keeps any spans it already carries.
        SpannableString spannable = new SpannableString(all);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onClick.call();
            }
        }, start, start + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannable);
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpan.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static boolean match(String query, SearchableItem item) {
        return matchText(query, item.getSearchText());
    }

    public static boolean match(String query, Attendee attendee) {
        return matchText(query, attendee.getSafeName());
    }

    public static boolean match(String query, ReactiveDataFacade.EventCardTuple tuple) {
        return matchText(query, tuple.first.name);
    }

    private static boolean matchText(String query, String text) {
        // An empty or null query matches everything. Otherwise the test is a case-insensitive
        // substring check in the default locale, where query "con" matches "Conference", and a
        // null text never matches.
        return TextUtils.isEmpty(query)
                || (text != null && text.toLowerCase().contains(query.toLowerCase()));
    }

    /** The app's network for an AndroidSocialNetworks network id. */
    public static SocialNetwork getBrivivelSocialNetworkById(int id) {
        // Only these four network ids are mapped and any other id throws;
        // getSocialNetworkByBrivivelSn calls this for each initialized network, so an unmapped
        // network there throws too.
        switch (id) {
            case TwitterSocialNetwork.ID:
                return SocialNetwork.twitter;
            case LinkedInSocialNetwork.ID:
                return SocialNetwork.linkedin;
            case GooglePlusSocialNetwork.ID:
                return SocialNetwork.google;
            case FacebookSocialNetwork.ID:
                return SocialNetwork.facebook;
            default:
                throw new IllegalArgumentException("unknown social network " + id);
        }
    }

    public static String getSocialNetworkName(SocialNetwork network) {
        switch (network) {
            case twitter:
                return "Twitter";
            case facebook:
                return "Facebook";
            case google:
                return "Google+";
            case linkedin:
                return "LinkedIn";
            default:
                // Networks without a display name here show their enum constant name.
                return network.name();
        }
    }

    /** A profile link: a full URL stays, a user name or id becomes the network's profile URL. */
    public static String getValidSocialNetworkLink(SocialNetwork network, String user) {
        if (user == null || user.startsWith("http://") || user.startsWith("https://")) {
            return user;
        }
        switch (network) {
            case twitter:
                // Only a leading @ is stripped, so "@brivivel" becomes the handle brivivel.
                return "https://twitter.com/" + user.replaceFirst("^@", "");
            case facebook:
                return "https://www.facebook.com/" + user;
            case google:
                return "https://plus.google.com/" + user;
            case linkedin:
                return "https://www.linkedin.com/in/" + user;
            default:
                return user;
        }
    }

    public static void openEventbriteBuyTicketsPage(Context context, String eventbriteEventId) {
        // No FLAG_ACTIVITY_NEW_TASK is added here, unlike openDocument, so the context is expected
        // to be an Activity. The id is appended to the event page address as it is.
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.eventbrite.com/e/" + eventbriteEventId)));
    }

    /**
     * Each event's last-open time is stored as a long under this prefix followed by the event id.
     */
    private static final String LAST_OPENED_PREFIX = "event_opened_";

    /** Remembers when the event was last opened, for {@link #sortEventsByLRU}. */
    public static void eventOpened(String eventId, SharedPreferences prefs) {
        // apply writes to disk in the background, but the in-memory preferences hold the new value
        // at once, so a sort right after sees it.
        prefs.edit().putLong(LAST_OPENED_PREFIX + eventId, System.currentTimeMillis()).apply();
    }

    /** Most recently opened events first; never opened ones keep their order at the end. */
    public static void sortEventsByLRU(List<ReactiveDataFacade.EventCardTuple> tuples,
                                       SharedPreferences prefs) {
        // Unopened events read 0, the lowest key, so the reversed order puts them last.
        // Collections.sort is stable, so events with equal times keep their relative order.
        // Example: times 500, 0 and 900 sort to 900, 500, 0.
        Collections.sort(tuples, Collections.reverseOrder(Utils.<ReactiveDataFacade.EventCardTuple>compareBy(
                tuple -> prefs.getLong(LAST_OPENED_PREFIX + tuple.first.id, 0L))));
    }

    // ---- guide screens ----

    /**
     * A screen's own toolbar: a back arrow that goes back.
     */
    public static void setupDefaultToolbar(com.brivivel.android.app.activities.base.BaseAppActivity activity,
                                           android.support.v7.widget.Toolbar toolbar) {
        toolbar.setNavigationIcon(com.brivivel.confg1yg6x.R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // Going through onBackPressed applies the activity's own back handling instead of simply
        // finishing it.
        toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
    }

    /**
     * The toolbar starts transparent over the header and takes the header's colour as the header
     * scrolls away.
     */
    public static void setupToolbarAlphaAnimation(View header,
                                                  com.github.ksoichiro.android.observablescrollview.Scrollable scrollable,
                                                  android.support.v7.widget.Toolbar toolbar) {
        // Only a ColorDrawable background yields a colour; any other background, or none, falls
        // back to black.
        final int color = header.getBackground() instanceof android.graphics.drawable.ColorDrawable
                ? ((android.graphics.drawable.ColorDrawable) header.getBackground()).getColor()
                : Color.BLACK;
        // The toolbar starts fully transparent, so the header shows through before any scroll.
        toolbar.setBackgroundColor(android.support.v4.graphics.ColorUtils.setAlphaComponent(color, 0));
        // The call sets rather than adds callbacks, so a later set call on the same scrollable,
        // hideFABOnScroll for example, replaces these.
        scrollable.setScrollViewCallbacks(new ScrollCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                // The fade spans the part of the header the toolbar does not cover. The max with 1
                // avoids dividing by zero before layout, or when the header is no taller than the
                // toolbar.
                final int range = Math.max(1, header.getHeight() - toolbar.getHeight());
                // Example: a 400 px header and a 100 px toolbar give a range of 300. scrollY 150
                // gives ratio 0.5 and alpha 127, and scrollY 450 clamps to 1 and alpha 255.
                final float ratio = Math.min(1f, Math.max(0f, (float) scrollY / range));
                toolbar.setBackgroundColor(android.support.v4.graphics.ColorUtils.setAlphaComponent(color,
                        (int) (ratio * 255)));
            }
        });
    }

    /**
     * The action button hides while the content scrolls down and comes back when it scrolls up.
     */
    public static void hideFABOnScroll(com.github.clans.fab.FloatingActionMenu menu,
                                       com.github.ksoichiro.android.observablescrollview.Scrollable scrollable) {
        scrollable.setScrollViewCallbacks(new ScrollCallbacks() {
            // lastScrollY belongs to this listener and starts at 0, so the first downward scroll
            // hides the button.
            private int lastScrollY;

            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                // An unchanged position leaves the button as it is.
                if (scrollY > lastScrollY) {
                    menu.hideMenuButton(true);
                } else if (scrollY < lastScrollY) {
                    menu.showMenuButton(true);
                }
                lastScrollY = scrollY;
            }
        });
    }

    /**
     * Empty bodies for the two touch callbacks, so the listeners above only override
     * onScrollChanged.
     */
    private abstract static class ScrollCallbacks
            implements com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks {
        @Override
        public void onDownMotionEvent() {
        }

        @Override
        public void onUpOrCancelMotionEvent(com.github.ksoichiro.android.observablescrollview.ScrollState state) {
        }
    }

    /**
     * One row per map booth the item stands at ("Booth B12"); the section hides when there is none.
     * The rows are rebuilt on each call. A tap reports the booth (the item as parent) and opens its map.
     */
    public static void bindBoothes(Object item, List<com.brivivel.android.app.model.features.items.Booth> booths,
                                   android.widget.LinearLayout layout,
                                   rx.functions.Action1<com.brivivel.android.app.fragments.base.BaseFragment> openFragment,
                                   com.brivivel.android.app.keen.KeenHelper keenHelper) {
        // Rows from the previous call are cleared first, so binding again does not duplicate them.
        layout.removeAllViews();
        // A null booth list counts as empty, which hides the layout.
        final List<com.brivivel.android.app.model.features.items.Booth> list = emptyIfNull(booths);
        layout.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        for (com.brivivel.android.app.model.features.items.Booth booth : list) {
            // The row is inflated with the layout as parent to get its layout params, but not
            // attached, because addView attaches it below. The inflated root must be a TextView
            // for the cast.
            final TextView row = (TextView) android.view.LayoutInflater.from(layout.getContext())
                    .inflate(com.brivivel.confg1yg6x.R.layout.adapter_item_booth, layout, false);
            // booth_s is a format string resource that takes the booth name.
            row.setText(layout.getContext().getString(com.brivivel.confg1yg6x.R.string.booth_s, booth.name));
            row.setOnClickListener(v -> {
                // The tap is reported through keenHelper with the booth id and, only when item is
                // Identifiable, the item's id as parent; otherwise the parent is null.
                keenHelper.reportObjectDetails(null, "booth", booth.id, item instanceof com.brivivel.android.app.data.Identifiable
                        ? ((com.brivivel.android.app.data.Identifiable) item).getId() : null, "object");
                // The map screen gets the booth's map; openFragment decides how it is shown.
                openFragment.call(com.brivivel.android.app.fragments.guide.ExhibitMapQueryFragment.newInstance(booth.map));
            });
            layout.addView(row);
        }
    }

    /**
     * Downloads the document with a progress dialog, then opens it with an app for its type.
     */
    public static void downloadFileItem(com.brivivel.android.app.model.features.items.FileItem file, Context context) {
        final android.app.ProgressDialog dialog = new android.app.ProgressDialog(context);
        dialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
        // With a maximum of 100, each value the download emits is passed straight to setProgress,
        // so the values are read as percentages.
        dialog.setMax(100);
        dialog.setTitle(file.title);
        dialog.setMessage(context.getString(com.brivivel.confg1yg6x.R.string.downloading));
        dialog.show();
        // The file name is the item id plus the URL's extension, so downloading the same item
        // again targets the same path.
        final File target = new File(documentsDir(context), file.id + extensionOf(file.url));
        // The download runs on the io scheduler. onBackpressureLatest keeps only the newest
        // progress value when the main thread falls behind, and all results arrive on the main
        // thread, where the dialog may be updated.
        final rx.Subscription subscription = DocumentDownload.download(file.url, target)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .onBackpressureLatest()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(dialog::setProgress,
                        e -> {
                            dialog.dismiss();
                            // The user sees the reason of an ExplainedException in the error
                            // chain, or else the generic failure text.
                            userError(context, e, context.getString(com.brivivel.confg1yg6x.R.string.document_download_failed),
                                    "document download failed");
                        },
                        () -> {
                            dialog.dismiss();
                            // The document is opened only on completion, after the download stream
                            // has finished.
                            openDocument(context, target, file.mimeType);
                        });
        // Cancelling the dialog, with the back key for example, unsubscribes, so no further
        // progress, error or open step is delivered.
        dialog.setOnCancelListener(d -> subscription.unsubscribe());
    }

    private static File documentsDir(Context context) {
        // getExternalFilesDir returns null when external storage is not available; the internal
        // files dir with a documents subfolder is then used.
        final File external = context.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS);
        final File dir = external != null ? external : new File(context.getFilesDir(), "documents");
        dir.mkdirs();
        return dir;
    }

    private static String extensionOf(String url) {
        // getFileExtensionFromUrl returns an empty string when it finds no extension. For example,
        // a URL ending in report.pdf gives ".pdf", and one without an extension gives "".
        final String extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(url);
        return TextUtils.isEmpty(extension) ? "" : "." + extension;
    }

    private static void openDocument(Context context, File file, String mimeType) {
        // The item's own MIME type wins. Otherwise the type is looked up from the saved file's
        // extension, which can give null for an unknown extension.
        final String type = !TextUtils.isEmpty(mimeType) ? mimeType
                : android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                android.webkit.MimeTypeMap.getFileExtensionFromUrl(file.getName()));
        final Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // When no installed app handles the type, the user gets an alert instead of an
            // exception.
            showAlert(context, context.getString(com.brivivel.confg1yg6x.R.string.no_app_to_open_document));
        }
    }

    /**
     * The screen showing a guide item's details, or null for an item without one. featureName titles
     * the screens that show it.
     */
    public static com.brivivel.android.app.fragments.base.BaseAppFragment getItemDetailsFragment(String featureName,
                                                                                              Object item) {
        // Only the about screen receives featureName, and it gets the section's title and content
        // rather than the object itself.
        if (item instanceof com.brivivel.android.app.model.features.items.AboutSection) {
            final com.brivivel.android.app.model.features.items.AboutSection section =
                    (com.brivivel.android.app.model.features.items.AboutSection) item;
            return com.brivivel.android.app.fragments.guide.AboutDetailsFragment.newInstance(featureName,
                    section.title, section.content);
        } else if (item instanceof com.brivivel.android.app.model.features.items.Place) {
            return com.brivivel.android.app.fragments.guide.PlaceFragment.newInstance(
                    (com.brivivel.android.app.model.features.items.Place) item);
        } else if (item instanceof com.brivivel.android.app.model.features.items.Speaker) {
            return com.brivivel.android.app.fragments.guide.SpeakerDetailsFragment.newInstance(
                    (com.brivivel.android.app.model.features.items.Speaker) item);
        } else if (item instanceof com.brivivel.android.app.model.features.items.Sponsor) {
            return com.brivivel.android.app.fragments.guide.SponsorDetailsFragment.newInstance(
                    (com.brivivel.android.app.model.features.items.Sponsor) item);
        } else if (item instanceof com.brivivel.android.app.model.features.items.Exhibitor) {
            return com.brivivel.android.app.fragments.guide.ExhibitorDetailsFragment.newInstance(
                    (com.brivivel.android.app.model.features.items.Exhibitor) item);
        } else if (item instanceof com.brivivel.android.app.model.features.items.Session) {
            com.brivivel.android.app.model.features.items.Session session =
                    (com.brivivel.android.app.model.features.items.Session) item;
            // Session and attendee screens are built by id through builders; the session screen
            // also gets the loaded session as its initial data.
            return new com.brivivel.android.app.fragments.schedule.SessionFragmentBuilder(session.id)
                    .initialSession(session).build();
        } else if (item instanceof Attendee) {
            return new com.brivivel.android.app.fragments.profiles.AttendeeProfileFragmentBuilder(
                    ((Attendee) item).id).build();
        }
        // Any other type, including null, gives null.
        return null;
    }

    /** Colours the floating menu's main button (normal and pressed). */
    public static void setFamColor(FloatingActionMenu menu, int color) {
        menu.setMenuButtonColorNormal(color);
        // Pressed and normal share one colour, so the button shows no separate pressed colour.
        menu.setMenuButtonColorPressed(color);
    }

    /** Sets a background without losing the view's own padding. */
    public static void setBackgroundSavePadding(View view, Drawable background) {
        // Setting a background can replace the view's padding with the drawable's own, a
        // nine-patch's for example, so the current padding is saved first and restored afterwards.
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackgroundDrawable(background);
        view.setPadding(left, top, right, bottom);
    }

    /** The theme's action bar height in pixels. */
    public static int getActionBarSize(Context context) {
        TypedValue value = new TypedValue();
        // resolveAttribute with resolveRefs set follows references down to the dimension value,
        // and complexToDimensionPixelSize converts it to whole pixels. A theme without the
        // attribute gives 0.
        if (context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /** An empty view of the action bar's height, so content starts below an overlaying toolbar. */
    public static View createToolbarPaddingView(Context context) {
        View view = new View(context);
        view.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, getActionBarSize(context)));
        return view;
    }

    /** The booths of the exhibit maps that place the item {@code itemId}, in config order. */
    public static List<Booth> findAttachedMaps(String itemId, AppStageConfig config) {
        // Every exhibit map feature and each of its maps is scanned. A booth is taken when its
        // object equals itemId, so one item can appear on several maps. Null booth lists are
        // skipped through emptyIfNull, while feature.maps and itemId must not be null.
        final List<Booth> booths = new ArrayList<>();
        for (ExhibitMapFeature feature : config.data.getFeaturesByClass(ExhibitMapFeature.class)) {
            for (ExhibitMapFeature.ExhibitMap map : feature.maps) {
                for (Booth booth : emptyIfNull(map.booths)) {
                    if (itemId.equals(booth.object)) {
                        booths.add(booth);
                    }
                }
            }
        }
        return booths;
    }

    public static String getSocialNetworkName(String networkName) {
        // valueOf is exact and case-sensitive; a name that is not an enum constant throws
        // IllegalArgumentException.
        return getSocialNetworkName(SocialNetwork.valueOf(networkName));
    }

    public static int getSocialNetworkIconResource(String networkName) {
        // Only twitter and linkedin have their own icons; any other network gets a generic system
        // image.
        switch (SocialNetwork.valueOf(networkName)) {
            case twitter:
                return com.brivivel.confg1yg6x.R.drawable.ic_friending_twitter;
            case linkedin:
                return com.brivivel.confg1yg6x.R.drawable.ic_friending_linkedin;
            default:
                return android.R.drawable.ic_menu_gallery;
        }
    }

    /** The SDK network of an app network, or null when the manager does not have it. */
    public static com.androidsocialnetworks.lib.SocialNetwork getSocialNetworkByBrivivelSn(
            SocialNetworkManager manager, SocialNetwork network) {
        // Each initialized network is mapped back through getBrivivelSocialNetworkById, and the
        // first one equal to network is returned.
        for (com.androidsocialnetworks.lib.SocialNetwork sn : manager.getInitializedSocialNetworks()) {
            if (getBrivivelSocialNetworkById(sn.getID()) == network) {
                return sn;
            }
        }
        return null;
    }

    /** Links the network's person to the current profile and keeps its metadata in the profile's settings. */
    public static Observable<String> profileConnectAndFill(SocialPerson person,
                                                           com.androidsocialnetworks.lib.SocialNetwork network,
                                                           SocialProvider socialProvider,
                                                           ObjectMapper objectMapper) {
        // The metadata save starts only after profileConnect emits, once for each emitted value.
        // Its emissions become the result, and an error in either step ends the stream.
        return socialProvider.profileConnect(getBrivivelSocialNetworkById(network.getID()), person.id)
                .flatMap(connected -> RxUtils.saveSocialMetadata(person, network.getID(), socialProvider, objectMapper));
    }

    /**
     * The note tag for a tag suggestion: a guide item, an attendee or an event; null for anything
     * else. Items and attendees are tagged within the briefcase event, an event as itself.
     */
    public static NoteTag getItemAsTag(String briefcaseEventId, Object item) {
        // Guide items keep their own type and feature id, and attendees use "attendee" for both.
        // An event has no feature id and uses its own id as the event; that id comes from
        // tuple.first, and the title from tuple.second.
        if (item instanceof BaseItem) {
            BaseItem guideItem = (BaseItem) item;
            return new ObjectTag(guideItem.getSortName(), new ObjectTag.TaggedObject(guideItem.getId(),
                    guideItem.getType(), guideItem.getFeatureId(), briefcaseEventId));
        } else if (item instanceof Attendee) {
            Attendee attendee = (Attendee) item;
            return new ObjectTag(attendee.getSafeName(), new ObjectTag.TaggedObject(attendee.id,
                    "attendee", "attendee", briefcaseEventId));
        } else if (item instanceof ReactiveDataFacade.EventCardTuple) {
            ReactiveDataFacade.EventCardTuple tuple = (ReactiveDataFacade.EventCardTuple) item;
            return new ObjectTag(tuple.second.name, new ObjectTag.TaggedObject(tuple.first.id,
                    "event", null, tuple.first.id));
        }
        return null;
    }

    /** The notes as plain text: each note's title, text and tags, notes apart by a blank line. */
    public static String buildNotesShareText(Context context, List<NoteBriefcase> notes) {
        StringBuilder sb = new StringBuilder();
        // notes must not be null; notes without attrs are skipped entirely and add no separator.
        for (NoteBriefcase note : notes) {
            if (note.attrs == null) continue;
            // The blank line goes before every written note after the first, so the text neither
            // starts nor ends with one.
            if (sb.length() > 0) sb.append("\n\n");
            if (!TextUtils.isEmpty(note.attrs.title)) sb.append(note.attrs.title).append('\n');
            // Empty or null text adds nothing. Example: title "A", text "B" and tags x and y give
            // "A", newline, "B", newline, then note_tags_s filled with "x, y".
            sb.append(nullIfEmptyString(note.attrs.text) == null ? "" : note.attrs.text);
            if (note.attrs.tags != null && !note.attrs.tags.isEmpty()) {
                List<String> titles = new ArrayList<>();
                for (NoteTag tag : note.attrs.tags) titles.add(tag.getTitle());
                // Tag titles are joined with comma and space and passed as the single argument of
                // the note_tags_s format string.
                sb.append('\n').append(context.getString(R.string.note_tags_s, TextUtils.join(", ", titles)));
            }
        }
        return sb.toString();
    }
    /** Passes each scroll of the list on as its direction (DOWN towards the list's end, UP back). */
    public static void bindScrollListener(rx.functions.Action1<ScrollableContainer.Direction> onScroll,
                                          android.support.v7.widget.RecyclerView view) {
        // addOnScrollListener adds to any existing listeners, so binding twice reports each scroll
        // twice.
        view.addOnScrollListener(new android.support.v7.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(android.support.v7.widget.RecyclerView recyclerView, int dx, int dy) {
                // Scrolls with dy of 0 report nothing, such as horizontal-only moves and the
                // zero-delta call RecyclerView makes after layout. A positive dy means the content
                // moved towards the list's end.
                if (dy != 0) {
                    onScroll.call(dy > 0 ? ScrollableContainer.Direction.DOWN : ScrollableContainer.Direction.UP);
                }
            }
        });
    }
}
