/*
 * Asks the shared client to reset the password for the stored email, and emits only the text
 * payload of the response instead of the whole wrapper.
 */
package com.ixrinor.newsdeck.ws.request;

import com.ixrinor.newsdeck.bo.ResponseData;
import com.ixrinor.newsdeck.ws.INewsDeckClient;
import com.ixrinor.newsdeck.ws.NewsDeckClient;

import rx.Observable;
import rx.functions.Func1;

public final class ResetPasswordRequest extends AbsRequest<String> {
    private String email;

    /**
     * The email is passed to the client as given; nothing here checks it for null or format.
     */
    public ResetPasswordRequest(String email) {
        this.email = email;
    }

    @Override
    public Observable<String> asObservable() {
        INewsDeckClient client = NewsDeckClient.getInstance();
        return client.resetPassword(email)
                .map(new Func1<ResponseData<String>, String>() {
                    @Override
                    public String call(ResponseData<String> response) {
                        // The wrapper is dropped, so subscribers get only the data field.
                        return response.data;
                    }
                });
    }
}
