/*
 * Writes a user's profile into Realm while keeping the favorites it already had, and looks stored
 * profiles up by identifier. Both writers go through updateToRealm, which opens the default Realm,
 * runs one transaction and closes it. The readers instead use a Realm that the caller owns and
 * keeps open.
 */
package com.ixrinor.newsdeck.data.query;

import com.ixrinor.newsdeck.bo.realm.Article;
import com.ixrinor.newsdeck.bo.realm.ProfileData;
import com.ixrinor.newsdeck.bo.realm.UserData;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import rx.Observable;
import rx.functions.Func1;

public final class ProfileDataQuery {

    public static void copyToRealmOrUpdate(final ProfileData profileData) {
        updateToRealm(profileData, null);
    }

    /**
     * Favorites only grow here: the saved list is the union of the stored favorites and the given
     * ones, so a null list keeps the old favorites.
     */
    public static void updateToRealm(final ProfileData newProfile, final List<Article> favorites) {
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(favorites);

                long identifier = newProfile.getUserData().getIdentifier();
                final ProfileData currentProfile = findFirst(realm, identifier);

                // Copying the user's identifier onto the profile makes copyToRealmOrUpdate
                // overwrite the existing row instead of adding a second one.
                newProfile.setIdentifier(identifier);

                Comparator<Article> articleComparator = new Comparator<Article>() {
                    @Override
                    public int compare(Article first, Article second) {
                        return Long.compare(first.getIdentifier(), second.getIdentifier());
                    }
                };

                // Comparing by identifier sorts ascending and drops duplicates. Stored {3, 7} plus
                // new {5, 7} gives {3, 5, 7}, and the stored 7 is kept because a TreeSet ignores a
                // later equal element.
                Set<Article> favoritesData = new TreeSet<>(articleComparator);
                if (currentProfile != null) {
                    favoritesData.addAll(currentProfile.getFavorites());
                }

                if (favorites != null) {
                    favoritesData.addAll(favorites);
                }

                // A fresh list replaces any favorites the caller set, so only the merged set is
                // written.
                newProfile.setFavorites(new RealmList<Article>());
                newProfile.getFavorites().addAll(favoritesData);

                realm.copyToRealmOrUpdate(newProfile);
            }
        });
        realm.close();
    }

    private static void clearAll(Realm realm) {
        realm.delete(ProfileData.class);
        realm.delete(UserData.class);
    }

    /**
     * Emits the whole profile table on each change, skipping results that are not yet loaded or
     * are no longer valid.
     */
    public static Observable<RealmResults<ProfileData>> findAllAsync(Realm realm) {
        return realm.where(ProfileData.class)
                .findAllAsync()
                .asObservable()
                .filter(new Func1<RealmResults<ProfileData>, Boolean>() {
                    @Override
                    public Boolean call(RealmResults<ProfileData> profileData) {
                        return profileData.isLoaded() && profileData.isValid();
                    }
                });
    }

    public static ProfileData findFirst(Realm realm, long identifier) {
        return realm.where(ProfileData.class)
                .equalTo("identifier", identifier)
                .findFirst();
    }

    /**
     * Emits the first match on each change; an empty result emits nothing rather than null.
     */
    public static Observable<ProfileData> findFirstAsync(Realm realm, long identifier) {
        return realm.where(ProfileData.class)
                .equalTo("identifier", identifier)
                .findAllAsync()
                .asObservable()
                .filter(new Func1<RealmResults<ProfileData>, Boolean>() {
                    @Override
                    public Boolean call(RealmResults<ProfileData> profileDataList) {
                        return profileDataList.isLoaded();
                    }
                })
                .flatMap(new Func1<RealmResults<ProfileData>, Observable<ProfileData>>() {
                    @Override
                    public Observable<ProfileData> call(RealmResults<ProfileData> profileDataList) {
                        return profileDataList.isEmpty() ? Observable.<ProfileData>empty() : Observable.just(profileDataList.first());
                    }
                });
    }

    private ProfileDataQuery() {
    }

}
