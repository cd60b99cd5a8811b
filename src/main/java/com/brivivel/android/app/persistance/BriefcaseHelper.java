/*
 * Keeps the user's briefcase records (follows, schedule entries, notification clears and other
 * Briefcase subtypes) as one JSON array in shared preferences under "local_briefcases", with
 * inMemoryCopy as the cached list that the synchronized methods read and write. Local changes go
 * through saveLocal, which stores the record and then uploads it through SocialProvider, recording
 * the returned rev or an empty one. sync pulls server records from the highest local rev on,
 * merges them with local ones by id and timestamp, stores the result and uploads each record whose
 * rev is empty. Readers query the cached list or subscribe to getBriefcaseObservable.
 */
package com.brivivel.android.app.persistance;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brivivel.android.app.dagger.AppStageScope;
import com.brivivel.android.app.dagger.annotations.ForApplication;
import com.brivivel.android.app.data.Bookmarkable;
import com.brivivel.android.app.model.briefcase.Briefcase;
import com.brivivel.android.app.model.briefcase.FollowBriefcase;
import com.brivivel.android.app.model.briefcase.NotificationClearBriefcase;
import com.brivivel.android.app.model.briefcase.ScheduleBriefcase;
import com.brivivel.android.app.model.features.items.Session;
import com.brivivel.android.app.model.notifications.Notification;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

@AppStageScope
public class BriefcaseHelper {
    @Inject
    @ForApplication
    SharedPreferences prefs;

    @Inject
    ObjectMapper mapper;

    @Inject
    SocialProvider socialProvider;

    /**
     * Null until the first load; loadFromStorage and sync replace it as a whole, saveLocal and
     * setRev change it in place, and saveToStorage writes all of it back.
     */
    private List<Briefcase> inMemoryCopy;

    @Inject
    public BriefcaseHelper() {
    }

    // On an id clash the briefcase with the newer timestamp wins; unmatched local ones are appended.
    private static List<Briefcase> merge(List<Briefcase> serverBriefcases,
                                        List<Briefcase> localBriefcases) {
        // Example: server [A ts 5, B ts 3] and local [A ts 7, C ts 1] give [A (local, ts 7), B,
        // C]; on equal timestamps the server copy wins because the test is strict.
        final List<Briefcase> out = new ArrayList<>();
        // Matches are removed from this copy, not from the caller's list, so whatever is left
        // afterwards is exactly the local-only briefcases.
        final List<Briefcase> diff = new ArrayList<>(localBriefcases);
        for (Briefcase b : serverBriefcases) {
            final String id = b.id;
            Briefcase winner = b;
            for (Briefcase local : diff) {
                if (local.id.equals(id)) {
                    if (b.timestamp < local.timestamp) {
                        winner = local;
                    }
                    // Removing during the for-each is followed at once by break, so iteration
                    // never continues over the changed list; each local briefcase matches at most
                    // one server one.
                    diff.remove(local);
                    break;
                }
            }
            out.add(winner);
        }
        out.addAll(diff);
        return out;
    }

    public synchronized void saveLocal(final Briefcase b) {
        // Reloads first so the edit lands on what storage currently holds, including anything sync
        // has stored since the cache was filled.
        loadFromStorage();
        int index1 = -1;
        for (int i = 0; i < inMemoryCopy.size(); i++) {
            Briefcase br = inMemoryCopy.get(i);
            if (br.id.equals(b.id)) {
                index1 = i;
                break;
            }
        }

        // Replacing by id means removal plus append, so an updated briefcase moves to the end of
        // the list.
        if (index1 != -1) {
            inMemoryCopy.remove(index1);
        }
        inMemoryCopy.add(b);

        // Stored before the upload, so the change is kept even if every attempt fails.
        saveToStorage();
        // The timeout sits before retry, so each of the three attempts (one plus two retries) gets
        // its own 10 seconds before the error handler runs.
        socialProvider.briefcaseSave(b)
            .timeout(10L, TimeUnit.SECONDS)
            .retry(2L)
            .subscribe(strings -> {
                // In the save response strings[1] is the rev; sync reads strings[0] as the id.
                b.rev = strings[1];
                // The listed briefcase with this id gets it, as a reload may have replaced b.
                setRev(b.id, b.rev);
            }, (e) -> {
                // A failed upload empties the rev, so sync uploads the change later.
                setRev(b.id, "");
            });
    }

    /**
     * Sets the rev on every cached briefcase with this id and rewrites storage; it holds the same
     * lock as the other cache users because it is called from the upload callbacks.
     */
    private synchronized void setRev(String id, String rev) {
        for (Briefcase br : inMemoryCopy) {
            if (br.id.equals(id)) br.rev = rev;
        }
        saveToStorage();
    }

    // Briefcases stored since the list was built (new ones, or newer copies) are merged into it,
    // so storing the list loses none of them.
    private synchronized void keepNewerSaves(List<Briefcase> list) {
        // The list is cleared and refilled rather than replaced, so callers that hold the list see
        // the merged result.
        final List<Briefcase> current = merge(list, loadFromStorage());
        list.clear();
        list.addAll(current);
    }

    public Observable<List<Briefcase>> sync() {
        final List<Briefcase> localBriefcases = loadFromStorage();

        // The largest rev by plain string order is the resume point; with no local briefcases
        // lastRev stays null and is passed on as is.
        String lastRev = null;
        if (localBriefcases != null && localBriefcases.size() != 0) {
            lastRev = Collections.max(localBriefcases, (o, o1) -> {
                return o.rev.compareTo(o1.rev);
            }).rev;
        }

        // All server pages are gathered into one list before merging; merge reads localBriefcases
        // but never changes it.
        return syncAllBriefcases(lastRev)
            .toList()
            .map(serverBriefcases -> merge(serverBriefcases, localBriefcases))
            .flatMap(merged -> {
                final List<Briefcase> unsaved = new ArrayList<>();
                synchronized (this) {
                    // keepNewerSaves rereads storage, so saves made while the server request ran
                    // are merged in before the cache and storage are overwritten.
                    keepNewerSaves(merged);
                    inMemoryCopy = merged;
                    saveToStorage();
                    for (Briefcase b : merged) {
                        // An empty rev marks a briefcase the server has not confirmed, such as a
                        // new one or one whose saveLocal upload failed.
                        if (TextUtils.isEmpty(b.rev)) unsaved.add(b);
                    }
                }
                // With nothing to upload the merged list is emitted at once; otherwise the uploads
                // run inside inTransaction, last() waits for the final one, and each response
                // writes the server id and rev into the same object held in merged.
                return unsaved.isEmpty()
                    ? Observable.just(merged)
                    : socialProvider.inTransaction(Observable.from(unsaved)
                        .flatMap(b -> socialProvider.briefcaseSave(b)
                            .doOnNext(strings -> {
                                String id = strings[0];
                                String rev = strings[1];
                                b.id = id;
                                b.rev = rev;
                            }))
                        .last())
                        .map(__ -> merged)
                        .doOnNext(res -> {
                            // Stored again so the new revs persist, with saves made during the
                            // upload merged in first.
                            synchronized (this) {
                                keepNewerSaves(res);
                                inMemoryCopy = res;
                                saveToStorage();
                            }
                        })
                        .onErrorReturn(err -> {
                            // On any upload error the merged list is still emitted but not stored
                            // again, so the briefcases left without a rev in storage are uploaded
                            // on a later sync.
                            Timber.e(err, "Can not save briefcase on server");
                            return merged;
                        });
            });
    }

    public Observable<List<Briefcase>> getBriefcaseObservable() {
        // concat makes the initial load come before any load triggered by a preference update, and
        // both loads run on the io scheduler.
        return
            Observable
                .concat(
                    Observable
                        .defer(() -> Observable.just(loadFromStorage()))
                        .subscribeOn(Schedulers.io()),
                    RxUtils.getSharedPrefUpdateObservable(prefs, "local_briefcases")
                        .observeOn(Schedulers.io())
                        .map(u -> loadFromStorage())
                )
                .map(RxUtils.emptyIfNull());
    }

    /**
     * Always parses afresh and replaces the cache; a missing key reads as "[]", giving an empty
     * list, and any parse failure is rethrown unchecked.
     */
    public synchronized List<Briefcase> loadFromStorage() {
        try {
            inMemoryCopy =
                mapper.readValue(
                    prefs.getString("local_briefcases", "[]"),
                    mapper.getTypeFactory().constructCollectionType(
                        ArrayList.class,
                        Briefcase.class
                    )
                );
            // filterNotNull is applied to the freshly parsed list before it is returned.
            Utils.filterNotNull(inMemoryCopy);

            return inMemoryCopy;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Loads only when nothing is cached and returns the cached list itself, so callers hold the
     * live list until a later load replaces it.
     */
    public synchronized List<Briefcase> getBriefcases() {
        if (inMemoryCopy == null) {
            inMemoryCopy = loadFromStorage();
        }
        return inMemoryCopy;
    }

    /**
     * isInstance also accepts subclasses of type.
     */
    public synchronized <T extends Briefcase> List<T> getBriefcasesByType(Class<T> type) {
        ArrayList<T> list = new ArrayList<>();
        for (Briefcase b : getBriefcases()) {
            if (type.isInstance(b)) list.add((T) b);
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends Briefcase> void forEach(Class<T> type, Action1<T> action) {
        for (Briefcase briefcase : getBriefcases()) {
            if (type.isInstance(briefcase)) action.call((T) briefcase);
        }
    }

    private synchronized void saveToStorage() {
        try {
            // apply() updates the preference in memory at once and writes it to disk in the
            // background.
            final String s = mapper.writeValueAsString(inMemoryCopy);
            prefs
                .edit()
                .putString("local_briefcases", s)
                .apply();
        } catch (JsonProcessingException e) {
            Timber.e(e, "problem saving local briefcases");
            throw new RuntimeException(e);
        }
    }

    public synchronized boolean isBookmarked(Bookmarkable b) {
        if (inMemoryCopy == null) inMemoryCopy = loadFromStorage();
        for (Briefcase b1 : inMemoryCopy) {
            if (b1 instanceof FollowBriefcase) {
                // Only FollowBriefcase entries count, and one whose hidden status is set does not
                // mark the item as bookmarked.
                if (b.getId().equals(((FollowBriefcase) b1).attrs.targetId) &&
                    !b1.hidden.status
                ) {
                    return true;
                }
            }
        }
        return false;
    }

    public void clearNotification(Notification notification) {
        // Goes through saveLocal, so the clear is stored and uploaded like any other change.
        saveLocal(
            new NotificationClearBriefcase(notification.getEvent(), notification.getId())
        );
    }

    public synchronized boolean isInMySchedule(Session session) {
        if (inMemoryCopy == null) {
            inMemoryCopy = loadFromStorage();
        }

        for (Briefcase briefcase : inMemoryCopy) {
            if (briefcase instanceof ScheduleBriefcase) {
                ScheduleBriefcase sb = (ScheduleBriefcase) briefcase;
                // A ScheduleBriefcase counts only when its session matches and it is not hidden.
                if (session.getId().equals(sb.attrs.session) && !briefcase.hidden.status) {
                    return true;
                }
            }
        }
        return false;
    }

    private Observable<Briefcase> syncAllBriefcases(String lastRev) {
        // Paging is left to RxUtils.loadAllfromLastRev, which gets the page fetch by rev and how
        // to read each briefcase's rev; null items are dropped from each response.
        return RxUtils.loadAllfromLastRev(
            lastRev,
            lastKnownRev -> socialProvider
                .briefcaseSync(lastKnownRev)
                .map(response -> Utils.filterNotNull(response.items)),
            b -> b.rev);
    }
}
