/*
 * Fetches a user's options, saves them through UserOptionQuery and emits only the identifier of
 * the options object.
 */
package com.ixrinor.newsdeck.ws.request;

import com.ixrinor.newsdeck.bo.ResponseData;
import com.ixrinor.newsdeck.bo.realm.UserOptions;
import com.ixrinor.newsdeck.data.query.UserOptionQuery;
import com.ixrinor.newsdeck.ws.NewsDeckClient;

import rx.Observable;
import rx.functions.Func1;

public final class GetUserOptionsRequest extends AbsRequest<Long> {

    private final long userId;

    public GetUserOptionsRequest(long userId) {
        this.userId = userId;
    }

    @Override
    public Observable<Long> asObservable() {
        return NewsDeckClient.getInstance()
                .getUserOptions(userId)
                .map(new Func1<ResponseData<UserOptions>, Long>() {
                    @Override
                    public Long call(final ResponseData<UserOptions> response) {
                        UserOptions userOptions = response.data;
                        UserOptionQuery.copyToRealmOrUpdate(userOptions);
                        // The identifier is read from the response object after the save.
                        // Subscribers get the id, not the options, and a response without data
                        // fails here with NullPointerException.
                        return response.data.getIdentifier();
                    }
                });
    }

}
