/*
 * Calls the deleteAllAvatarUser endpoint for a user id and emits a single null once it answers.
 */
package com.ixrinor.newsdeck.ws.request;

import com.ixrinor.newsdeck.ws.INewsDeckClient;
import com.ixrinor.newsdeck.ws.NewsDeckClient;

import rx.Observable;
import rx.functions.Func1;

public final class DeleteAllAvatarUserRequest extends AbsRequest<Void> {

    private final long userId;

    public DeleteAllAvatarUserRequest(long userId) {
        this.userId = userId;
    }

    @Override
    public Observable<Void> asObservable() {
        INewsDeckClient newsDeckClient = NewsDeckClient.getInstance();

        return newsDeckClient.deleteAllAvatarUser(userId)
                .map(new Func1<Void, Void>() {
                    @Override
                    public Void call(Void response) {
                        // The result is always null, so subscribers should take onNext or
                        // onCompleted as the sign of success.
                        return null;
                    }
                });
    }
}
