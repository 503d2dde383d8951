/*
 * Builds the call from a private copy of the filter ids, and sends a lone 0 instead of an empty
 * list. The map step writes the response data through UserOptionQuery before emitting null, so
 * subscribers see only completion or error.
 */
package com.ixrinor.newsdeck.ws.request;

import com.ixrinor.newsdeck.bo.ResponseData;
import com.ixrinor.newsdeck.bo.realm.UserOptions;
import com.ixrinor.newsdeck.data.query.UserOptionQuery;
import com.ixrinor.newsdeck.ws.NewsDeckClient;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * API call to update the excluded filters of a user
 * and store the returned options.
 */
public final class UpdateMoreInfoUserRequest extends AbsRequest<Void> {
    private final long userId;
    /**
     * The constructor copies the caller's ids into this list, so later changes to the caller's
     * list don't alter the request.
     */
    private final List<Long> excludedFilters = new ArrayList<>();

    public UpdateMoreInfoUserRequest(long userId, List<Long> excludedFilters) {
        this.userId = userId;
        this.excludedFilters.addAll(excludedFilters);
    }

    @Override
    public Observable<Void> asObservable() {
        // The 0 goes into this request's own list. A second call to asObservable finds the list
        // non-empty and doesn't add another 0.
        if (excludedFilters.isEmpty()) {
            // send a single 0 when there are no excluded filters
            excludedFilters.add(0L);
        }

        Observable<ResponseData<UserOptions>> observable = NewsDeckClient.getInstance()
                .editMoreInfosUser(userId, excludedFilters);
        return observable.map(new Func1<ResponseData<UserOptions>, Void>() {
            @Override
            public Void call(ResponseData<UserOptions> responseData) {
                // Storage runs inside the map, so it happens only when a subscriber receives a
                // response, not when the observable is built.
                UserOptionQuery.copyToRealmOrUpdate(responseData.data);
                return null;
            }
        });
    }
}
