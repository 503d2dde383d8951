/*
 * Sends a login and password to the authenticate endpoint and emits the UserData from the response
 * envelope. Nothing is stored locally.
 */
package com.ixrinor.newsdeck.ws.request;

import com.ixrinor.newsdeck.bo.ResponseData;
import com.ixrinor.newsdeck.bo.realm.UserData;
import com.ixrinor.newsdeck.ws.INewsDeckClient;
import com.ixrinor.newsdeck.ws.NewsDeckClient;

import rx.Observable;
import rx.functions.Func1;

public final class AuthenticateRequest extends AbsRequest<UserData> {

    /**
     * Both credentials are kept for the life of the request and passed to the client unchanged.
     */
    private final String login;
    private final String password;

    public AuthenticateRequest(String login, String password) {
        this.login = login;
        this.password = password;
    }

    @Override
    public Observable<UserData> asObservable() {

        INewsDeckClient newsDeckClient = NewsDeckClient.getInstance();

        return newsDeckClient.authenticate(login, password)
                .map(new Func1<ResponseData<UserData>, UserData>() {
                    @Override
                    public UserData call(ResponseData<UserData> response) {
                        // Emits null when the envelope carries no data.
                        return response.data;
                    }
                });
    }
}
