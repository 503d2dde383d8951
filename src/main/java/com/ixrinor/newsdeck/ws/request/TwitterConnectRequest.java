/*
 * Sends a Twitter account's id, name and email through the shared client, and emits the user data
 * from the response rather than the response wrapper.
 */
package com.ixrinor.newsdeck.ws.request;

import com.ixrinor.newsdeck.bo.ResponseData;
import com.ixrinor.newsdeck.bo.realm.UserData;
import com.ixrinor.newsdeck.ws.INewsDeckClient;
import com.ixrinor.newsdeck.ws.NewsDeckClient;

import rx.Observable;
import rx.functions.Func1;

public class TwitterConnectRequest extends AbsRequest<UserData> {
    private final long id;
    private final String name;
    private final String email;

    /**
     * The values are stored as given and passed to the client unchanged each time asObservable is
     * called.
     */
    public TwitterConnectRequest(long id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    @Override
    public Observable<UserData> asObservable() {
        INewsDeckClient client = NewsDeckClient.getInstance();
        return client.twitterConnect(id, name, email)
                .map(new Func1<ResponseData<UserData>, UserData>() {
                    @Override
                    public UserData call(ResponseData<UserData> responseData) {
                        // Only the data field reaches subscribers; the response wrapper is
                        // dropped.
                        return responseData.data;
                    }
                });
    }
}
