/*
 * Wraps the shared client's logout call as an observable that emits the server response unchanged.
 */
package com.ixrinor.newsdeck.ws.request;

import com.ixrinor.newsdeck.bo.ResponseData;
import com.ixrinor.newsdeck.ws.INewsDeckClient;
import com.ixrinor.newsdeck.ws.NewsDeckClient;

import rx.Observable;
import rx.functions.Func1;

public class LogoutRequest extends AbsRequest<ResponseData> {
    @Override
    public Observable<ResponseData> asObservable() {
        INewsDeckClient client = NewsDeckClient.getInstance();
        return client.logout()
                .map(new Func1<ResponseData, ResponseData>() {
                    @Override
                    public ResponseData call(ResponseData responseData) {
                        return responseData;
                    }
                });
    }
}
