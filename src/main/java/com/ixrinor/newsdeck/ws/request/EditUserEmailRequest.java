/*
 * Sends a new email address for a user and emits null when the service answers. Nothing is changed
 * locally.
 */
package com.ixrinor.newsdeck.ws.request;

import com.ixrinor.newsdeck.ws.INewsDeckClient;
import com.ixrinor.newsdeck.ws.NewsDeckClient;

import rx.Observable;
import rx.functions.Func1;

public final class EditUserEmailRequest extends AbsRequest<Void> {

    private final long userId;
    private final String email;

    public EditUserEmailRequest(long userId, String email) {
        this.userId = userId;
        this.email = email;
    }

    @Override
    public Observable<Void> asObservable() {
        INewsDeckClient newsDeckClient = NewsDeckClient.getInstance();

        return newsDeckClient.editUserEmail(userId, email)
                .map(new Func1<Void, Void>() {
                    @Override
                    public Void call(Void response) {
                        // The emitted value is always null, so it carries no data.
                        return null;
                    }
                });
    }
}
