/*
 * Sends a user's birthday, title and city to the profile endpoint. The date is formatted as a
 * day-only string first, and null is emitted once the service answers.
 */
package com.ixrinor.newsdeck.ws.request;

import com.ixrinor.newsdeck.bo.realm.UserTitle;
import com.ixrinor.newsdeck.ws.INewsDeckClient;
import com.ixrinor.newsdeck.ws.NewsDeckClient;

import java.text.SimpleDateFormat;
import java.util.Date;

import rx.Observable;
import rx.functions.Func1;

public final class EditUserProfileRequest extends AbsRequest<Void> {

    /**
     * Each request owns its own SimpleDateFormat, which is not thread-safe. The pattern writes a
     * four-digit year, a two-digit month and a two-digit day joined by hyphens, in the device's
     * default time zone.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private final long userId;
    private final Date birthday;
    private final UserTitle title;
    private final String city;

    public EditUserProfileRequest(long userId, Date birthday, UserTitle title, String city) {
        this.userId = userId;
        this.birthday = birthday;
        this.title = title;
        this.city = city;
    }

    @Override
    public Observable<Void> asObservable() {
        INewsDeckClient newsDeckClient = NewsDeckClient.getInstance();

        // birthday and title must not be null: format(null) and title.getJsonValue() throw
        // NullPointerException when asObservable runs, before any Observable exists.
        return newsDeckClient.editUserProfile(userId, dateFormat.format(birthday), title.getJsonValue(), city)
                .map(new Func1<Void, Void>() {
                    @Override
                    public Void call(Void response) {
                        return null;
                    }
                });
    }
}
