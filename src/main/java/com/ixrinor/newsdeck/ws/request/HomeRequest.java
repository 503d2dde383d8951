/*
 * Fetches the Home payload, saves it through HomeQuery and emits the same object.
 */
package com.ixrinor.newsdeck.ws.request;

import com.ixrinor.newsdeck.bo.ResponseData;
import com.ixrinor.newsdeck.bo.realm.Home;
import com.ixrinor.newsdeck.data.query.HomeQuery;
import com.ixrinor.newsdeck.ws.NewsDeckClient;

import rx.Observable;
import rx.functions.Func1;

public class HomeRequest extends AbsRequest<Home> {

    @Override
    public Observable<Home> asObservable() {

        return NewsDeckClient.getInstance()
            .getHome()
            .map(new Func1<ResponseData<Home>, Home>() {
                @Override
                public Home call(final ResponseData<Home> homeResponse) {
                    // The save comes before the return, so subscribers only receive a Home whose
                    // save did not throw.
                    HomeQuery.copyToRealmOrUpdate(homeResponse.data);
                    return homeResponse.data;
                }
            });
    }
}
