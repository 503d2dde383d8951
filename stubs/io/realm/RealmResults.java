/* Stand-in for Realm 3.x's io.realm.RealmResults, written from the app's calls: the live, read-only
 * result of a query (re-run after every write), iterated over a snapshot, with first(), isLoaded(),
 * isValid(), deleteAllFromRealm() and asObservable(). */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.Subscriptions;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    /** The instance the query was made on; null for a query on a RealmList. */
    private final Realm realm;

    private final RealmQuery<E> query;

    private final String sortField;

    private final Sort sortOrder;

    private List<E> rows;

    private long version = -1;

    RealmResults(Realm realm, RealmQuery<E> query, String sortField, Sort sortOrder) {
        this.realm = realm;
        this.query = query;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
    }

    /** The rows, run again when the store has changed since the last run. */
    private List<E> rows() {
        Realm.LOCK.lock();
        try {
            if (this.version != Realm.version) {
                this.rows = this.query.evaluate(this.sortField, this.sortOrder);
                this.version = Realm.version;
            }
            return this.rows;
        } finally {
            Realm.LOCK.unlock();
        }
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    /** Iterates over the rows as they are now, so the loop may change the objects it goes through. */
    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(new ArrayList<>(rows())).iterator();
    }

    public E first() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return get(0);
    }

    /**
     * Always true here, because queries run at once, whereas Realm's async results report false
     * until they are loaded.
     */
    public boolean isLoaded() {
        return true;
    }

    /** False once the Realm instance these results came from is closed. */
    public boolean isValid() {
        return this.realm == null || !this.realm.isClosed();
    }

    /** Deletes every row of these results from the Realm, inside a write transaction. */
    public boolean deleteAllFromRealm() {
        List<E> gone = new ArrayList<>(rows());
        Realm.deleteRows(gone);
        return !gone.isEmpty();
    }

    /**
     * Emits these results at subscription, then again on the main looper after each commit that
     * changed the store, while their Realm is open. It never completes.
     */
    public Observable<RealmResults<E>> asObservable() {
        return Observable.create(new Observable.OnSubscribe<RealmResults<E>>() {
            @Override
            public void call(final Subscriber<? super RealmResults<E>> subscriber) {
                final Runnable listener = new Runnable() {
                    @Override
                    public void run() {
                        if (!isValid()) {
                            Realm.LISTENERS.remove(this);
                        } else if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(RealmResults.this);
                        }
                    }
                };
                Realm.LISTENERS.add(listener);
                subscriber.add(Subscriptions.create(() -> Realm.LISTENERS.remove(listener)));
                subscriber.onNext(RealmResults.this);
            }
        });
    }
}
