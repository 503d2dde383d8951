/*
 * Fetches one page of articles that match a timeline configuration and caches the first page. The
 * configuration's date bounds are turned into text and the search term is lowercased before the
 * client call. The response then passes through a map step that writes page 1 through
 * TimelineQuery. It emits the response unchanged, so callers still see the meta block with the
 * data.
 */
package com.ixrinor.newsdeck.ws.request;

import com.ixrinor.newsdeck.bo.ResponseData;
import com.ixrinor.newsdeck.bo.TimelineConfiguration;
import com.ixrinor.newsdeck.bo.realm.Article;
import com.ixrinor.newsdeck.data.query.TimelineQuery;
import com.ixrinor.newsdeck.util.DateTimeUtils;
import com.ixrinor.newsdeck.ws.NewsDeckClient;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class TimelineRequest extends AbsRequest<ResponseData<List<Article>>> {
    private final TimelineConfiguration configuration;
    private final int page;
    private final int count;

    public TimelineRequest(int page, int count, TimelineConfiguration configuration) {
        this.page = page;
        this.count = count;
        this.configuration = configuration;
    }

    @Override
    public Observable<ResponseData<List<Article>>> asObservable() {
        // A null bound stays null, so the client gets no value for it. Otherwise it is formatted
        // as year-month-day with 24-hour time, such as 2000-01-31 13:05:00.
        String beforeStr = null;
        if (configuration.before != null) {
            beforeStr = DateTimeUtils.stringFromDate("yyyy-MM-dd HH:mm:ss", configuration.before);
        }
        String afterStr = null;
        if (configuration.after != null) {
            afterStr = DateTimeUtils.stringFromDate("yyyy-MM-dd HH:mm:ss", configuration.after);
        }
        // A null search stays null; any other search text is lowercased before it is sent.
        return NewsDeckClient.getInstance()
                .getArticles(
                        page, count,
                        configuration.statuses,
                        configuration.keywords,
                        beforeStr,
                        afterStr,
                        configuration.orderBy,
                        configuration.search != null ? configuration.search.toLowerCase() : null)
                .map(new Func1<ResponseData<List<Article>>, ResponseData<List<Article>>>() {
                    @Override
                    public ResponseData<List<Article>> call(ResponseData<List<Article>> responseData) {
                        // The page number is read from the response meta, not from the requested
                        // page. Only a response reporting page 1 is stored, together with the
                        // configuration it was fetched for.
                        if (responseData.meta.page == 1) {
                            TimelineQuery.copyToRealmOrUpdate(configuration, responseData.data);
                        }
                        return responseData;
                    }
                });
    }
}
