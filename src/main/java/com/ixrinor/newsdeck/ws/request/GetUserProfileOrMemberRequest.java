/*
 * Fetches profile data for a user id, using the own-profile endpoint for the signed-in user and
 * the member endpoint for anyone else. The result is keyed by the user's id, saved through
 * ProfileDataQuery and emitted.
 */
package com.ixrinor.newsdeck.ws.request;

import com.ixrinor.newsdeck.bo.ResponseData;
import com.ixrinor.newsdeck.bo.realm.ProfileData;
import com.ixrinor.newsdeck.data.query.ProfileDataQuery;
import com.ixrinor.newsdeck.manager.AuthManager;
import com.ixrinor.newsdeck.ws.INewsDeckClient;
import com.ixrinor.newsdeck.ws.NewsDeckClient;

import rx.Observable;
import rx.functions.Func1;

public final class GetUserProfileOrMemberRequest extends AbsRequest<ProfileData> {

    private final long userId;

    public GetUserProfileOrMemberRequest(long userId) {
        this.userId = userId;
    }

    @Override
    public Observable<ProfileData> asObservable() {

        INewsDeckClient newsDeckClient = NewsDeckClient.getInstance();

        // The endpoint is chosen once, when asObservable is called, from the user id held by
        // AuthManager at that moment.
        Observable<ResponseData<ProfileData>> profileObservable = AuthManager.getCurrentUserId() == userId
                ? newsDeckClient.getUserProfile(userId) : newsDeckClient.getUserMember(userId);

        return profileObservable.map(new Func1<ResponseData<ProfileData>, ProfileData>() {
            @Override
            public ProfileData call(final ResponseData<ProfileData> profileDataResponse) {
                ProfileData profile = profileDataResponse.data;
                // The profile's identifier is copied from its nested UserData before saving, so
                // the stored ProfileData shares the user's id. A missing data or userData field
                // throws NullPointerException, which reaches the subscriber as onError.
                profile.setIdentifier(profile.getUserData().getIdentifier());
                ProfileDataQuery.copyToRealmOrUpdate(profile);
                return profile;
            }
        });

    }
}
