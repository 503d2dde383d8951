/*
 * Sends a new password and its confirmation for a user, and emits null once the service answers.
 */
package com.ixrinor.newsdeck.ws.request;

import com.ixrinor.newsdeck.ws.INewsDeckClient;
import com.ixrinor.newsdeck.ws.NewsDeckClient;

import rx.Observable;
import rx.functions.Func1;

public final class EditUserPasswordRequest extends AbsRequest<Void> {

    private final long userId;
    private final String password;
    private final String confirmPassword;

    /**
     * Both values are passed through unchanged, and any check that they match is left to the
     * server.
     */
    public EditUserPasswordRequest(long userId, String password, String confirmPassword) {
        this.userId = userId;
        this.password = password;
        this.confirmPassword = confirmPassword;
    }

    @Override
    public Observable<Void> asObservable() {
        INewsDeckClient newsDeckClient = NewsDeckClient.getInstance();

        return newsDeckClient.editUserPassword(userId, password, confirmPassword)
                .map(new Func1<Void, Void>() {
                    @Override
                    public Void call(Void response) {
                        // The emitted value is always null, so only the arrival of an event means
                        // anything.
                        return null;
                    }
                });
    }
}
