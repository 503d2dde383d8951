/*
 * Fetches the keyword list, saves it through KeywordQuery and emits the same list.
 */
package com.ixrinor.newsdeck.ws.request;

import com.ixrinor.newsdeck.bo.ResponseData;
import com.ixrinor.newsdeck.bo.realm.Keyword;
import com.ixrinor.newsdeck.data.query.KeywordQuery;
import com.ixrinor.newsdeck.ws.INewsDeckClient;
import com.ixrinor.newsdeck.ws.NewsDeckClient;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public final class KeywordRequest extends AbsRequest<List<Keyword>> {

    @Override
    public Observable<List<Keyword>> asObservable() {

        INewsDeckClient newsDeckClient = NewsDeckClient.getInstance();

         return newsDeckClient.getKeywords()
                .map(new Func1<ResponseData<List<Keyword>>, List<Keyword>>() {
                    @Override
                    public List<Keyword> call(final ResponseData<List<Keyword>> response) {

                        // The whole list is handed to KeywordQuery in one call before it is
                        // emitted. An exception thrown there reaches the subscriber as onError.
                        KeywordQuery.copyToRealmOrUpdate(response.data);
                        return response.data;
                    }
                });
    }
}
