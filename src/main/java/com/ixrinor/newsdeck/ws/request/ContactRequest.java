/*
 * Posts a support message made of a sender name, email, subject and body, and passes the whole
 * ResponseData through.
 */
package com.ixrinor.newsdeck.ws.request;

import com.ixrinor.newsdeck.bo.ResponseData;
import com.ixrinor.newsdeck.ws.INewsDeckClient;
import com.ixrinor.newsdeck.ws.NewsDeckClient;

import rx.Observable;
import rx.functions.Func1;

public final class ContactRequest extends AbsRequest<ResponseData> {

    private String name;
    private String email;
    private String subject;
    private String message;

    public ContactRequest(String name, String email, String subject, String message) {
        this.name = name;
        this.email = email;
        this.subject = subject;
        this.message = message;
    }

    @Override
    public Observable<ResponseData> asObservable() {
        INewsDeckClient newsDeckClient = NewsDeckClient.getInstance();

        // The map is an identity step, so subscribers receive the whole envelope instead of just
        // its data field. Callers must read any status from the envelope themselves.
        return newsDeckClient.sendSupport(name, email, subject, message)
                .map(new Func1<ResponseData, ResponseData>() {
                    @Override
                    public ResponseData call(ResponseData response) {
                        return response;
                    }
                });
    }

}
