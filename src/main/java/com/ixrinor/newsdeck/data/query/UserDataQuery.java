/*
 * Looks up stored user data by identifier, either once or through Realm-backed observables that
 * emit on every change, and saves a user in its own transaction on the default Realm.
 */
package com.ixrinor.newsdeck.data.query;

import com.ixrinor.newsdeck.bo.realm.UserData;

import io.realm.Realm;
import io.realm.RealmResults;

import rx.Observable;
import rx.functions.Func1;

public final class UserDataQuery {

    /**
     * Emits the full user table each time it changes, once the async query has loaded.
     */
    public static Observable<RealmResults<UserData>> findAllAsync(Realm realm) {
        return realm.where(UserData.class)
                .findAllAsync()
                .asObservable()
                .filter(new Func1<RealmResults<UserData>, Boolean>() {
                    @Override
                    public Boolean call(RealmResults<UserData> userData) {
                        return userData.isLoaded();
                    }
                });
    }

    public static UserData findFirst(Realm realm, long identifier) {
        return realm.where(UserData.class)
                .equalTo("identifier", identifier)
                .findFirst();
    }

    /**
     * Emits the first user with this identifier on each change; while the results are empty
     * nothing is emitted, so subscribers never receive a null value.
     */
    public static Observable<UserData> findFirstAsync(Realm realm, long identifier) {
        return realm.where(UserData.class)
                .equalTo("identifier", identifier)
                .findAllAsync()
                .asObservable()
                .filter(new Func1<RealmResults<UserData>, Boolean>() {
                    @Override
                    public Boolean call(RealmResults<UserData> userDataList) {
                        return userDataList.isLoaded();
                    }
                })
                .flatMap(new Func1<RealmResults<UserData>, Observable<UserData>>() {
                    @Override
                    public Observable<UserData> call(RealmResults<UserData> userDataList) {
                        return userDataList.isEmpty() ? Observable.<UserData>empty() : Observable.just(userDataList.first());
                    }
                });
    }

    /**
     * Opens and closes the default Realm around one transaction; a stored user with the same
     * primary key is overwritten rather than duplicated.
     */
    public static void copyToRealmOrUpdate(final UserData user) {
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(user);
            }
        });
        realm.close();
    }

    private UserDataQuery() {

    }

}
