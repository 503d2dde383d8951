/*
 * Fetches a user's options, saves them through UserOptionQuery and emits the excluded type filters
 * as plain Longs. Two map steps run in order: the first saves the options and pulls out the
 * RealmLong list, and the second copies each value into a new ArrayList.
 */
package com.ixrinor.newsdeck.ws.request;

import com.ixrinor.newsdeck.bo.ResponseData;
import com.ixrinor.newsdeck.bo.realm.RealmLong;
import com.ixrinor.newsdeck.bo.realm.UserOptions;
import com.ixrinor.newsdeck.data.query.UserOptionQuery;
import com.ixrinor.newsdeck.ws.NewsDeckClient;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public final class GetUserExcludedFiltersRequest extends AbsRequest<List<Long>>{

    private final long userId;

    public GetUserExcludedFiltersRequest(long userId) {
        this.userId = userId;
    }

    @Override
    public Observable<List<Long>> asObservable() {
        return NewsDeckClient.getInstance()
                .getUserOptions(userId)
                .map(new Func1<ResponseData<UserOptions>, List<RealmLong>>() {
                    @Override
                    public List<RealmLong> call(final ResponseData<UserOptions> response) {
                        UserOptions userOptions = response.data;
                        UserOptionQuery.copyToRealmOrUpdate(userOptions);
                        // The list is read from the response object, not from whatever the save
                        // call stored.
                        return response.data.getExcludedTypeFilters();
                    }
                })
                .map(new Func1<List<RealmLong>, List<Long>>() {
                    @Override
                    public List<Long> call(List<RealmLong> realmLongs) {
                        List<Long> filters = new ArrayList<Long>();
                        // Order is kept, so RealmLongs holding 3 and 7 become [3, 7]. An empty
                        // list gives an empty ArrayList, and a null list throws
                        // NullPointerException, which ends in onError.
                        for(RealmLong realmLong : realmLongs){
                            filters.add(realmLong.getValue());
                        }
                        return  filters;
                    }
                });
    }
}
