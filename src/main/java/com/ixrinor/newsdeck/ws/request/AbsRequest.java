package com.ixrinor.newsdeck.ws.request;

import rx.Observable;

/**
 * Base class for web service requests exposed as an rx Observable
 */
public abstract class AbsRequest<T> {

    /**
     * Each subclass maps the raw NewsDeckClient response to the type T its callers receive.
     */
    public abstract Observable<T> asObservable();

}
