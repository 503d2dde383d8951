/*
 * Fetches the app configuration through the shared NewsDeckClient and emits only the data field of
 * the ResponseData envelope, without storing it.
 */
package com.ixrinor.newsdeck.ws.request;

import com.ixrinor.newsdeck.bo.ResponseData;
import com.ixrinor.newsdeck.bo.realm.ConfigApp;
import com.ixrinor.newsdeck.ws.INewsDeckClient;
import com.ixrinor.newsdeck.ws.NewsDeckClient;

import rx.Observable;
import rx.functions.Func1;

public final class AppConfigRequest extends AbsRequest<ConfigApp> {

    @Override
    public Observable<ConfigApp> asObservable() {
        INewsDeckClient newsDeckClient = NewsDeckClient.getInstance();

        return newsDeckClient.getAppConfig()
                .map(new Func1<ResponseData<ConfigApp>, ConfigApp>() {
                    @Override
                    public ConfigApp call(ResponseData<ConfigApp> response) {
                        // There is no null check here, so an envelope without data makes the
                        // Observable emit null.
                        return response.data;
                    }
                });
    }
}
