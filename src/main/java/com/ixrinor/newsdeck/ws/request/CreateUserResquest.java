/*
 * Registers a new account by sending a username, email, password and password confirmation, and
 * emits the UserData from the response.
 */
package com.ixrinor.newsdeck.ws.request;

import com.ixrinor.newsdeck.bo.ResponseData;
import com.ixrinor.newsdeck.bo.realm.UserData;
import com.ixrinor.newsdeck.ws.INewsDeckClient;
import com.ixrinor.newsdeck.ws.NewsDeckClient;

import rx.Observable;
import rx.functions.Func1;

public final class CreateUserResquest extends AbsRequest<UserData> {

    private String username;
    private String email;
    private String password;
    /**
     * Both passwords are sent as given, and nothing here checks that they match.
     */
    private String confirmPassword;

    public CreateUserResquest(String username, String email, String password, String confirmPassword) {
        this.username = username;
        this.email = email;
        this.password = password;
        this.confirmPassword = confirmPassword;
    }

    @Override
    public Observable<UserData> asObservable() {
        INewsDeckClient newsDeckClient = NewsDeckClient.getInstance();

        return newsDeckClient.createUser(username, email, password, confirmPassword)
                .map(new Func1<ResponseData<UserData>, UserData>() {
                    @Override
                    public UserData call(ResponseData<UserData> response) {
                        // The new user is not stored locally, and null is emitted when the
                        // envelope carries no data.
                        return response.data;
                    }
                });
    }
}
