/*
 * Sends a Facebook id, name and email to the facebookConnect endpoint and emits the UserData from
 * the response, without storing it.
 */
package com.ixrinor.newsdeck.ws.request;

import com.ixrinor.newsdeck.bo.ResponseData;
import com.ixrinor.newsdeck.bo.realm.UserData;
import com.ixrinor.newsdeck.ws.INewsDeckClient;
import com.ixrinor.newsdeck.ws.NewsDeckClient;

import rx.Observable;
import rx.functions.Func1;

public final class FacebookConnectRequest extends AbsRequest<UserData> {

    private final String id;
    private final String name;
    private final String email;

    public FacebookConnectRequest(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    @Override
    public Observable<UserData> asObservable() {
        INewsDeckClient newsDeckClient = NewsDeckClient.getInstance();

        return newsDeckClient.facebookConnect(id, name, email)
                .map(new Func1<ResponseData<UserData>, UserData>() {
                    @Override
                    public UserData call(ResponseData<UserData> response) {
                        // Emits null when the envelope carries no data.
                        return response.data;
                    }
                });
    }

}
