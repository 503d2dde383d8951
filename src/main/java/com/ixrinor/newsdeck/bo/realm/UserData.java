/*
 * Holds the user's personal details as mapped from JSON and persisted in Realm, keyed by the
 * numeric id. Only id carries a @SerializedName, so Gson matches every other field to a JSON key
 * spelled like the field. The title is stored as a raw string, and the titleEnum accessors convert
 * between that string and UserTitle instead of using the ignored field.
 */
package com.ixrinor.newsdeck.bo.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * Class that describes single RealmObject data for user main data
 *
 */
public class UserData extends RealmObject {

    //id of user
    @SerializedName("id")
    @PrimaryKey
    private long identifier;

    /**
     * The raw title string is what gets stored; any value is accepted, including ones UserTitle
     * does not know.
     */
    private String title;

    // not persisted; the enum is derived from title
    @Ignore
    private UserTitle titleEnum;

    private String origin;

    private String username;

    private Date birthday;

    private String email;

    /**
     * fbid and twid are plain longs, so a missing JSON value leaves them at 0 rather than null.
     */
    private long fbid;

    private long twid;

    private String city;

    private String area;

    private String country;

    private Date dateUpdate;

    private String avatar;

    public UserData() {
    }

    public long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(long identifier) {
        this.identifier = identifier;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFbid(long fbid) {
        this.fbid = fbid;
    }

    public void setTwid(long twid) {
        this.twid = twid;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDateUpdate(Date dateUpdate) {
        this.dateUpdate = dateUpdate;
    }

    public String getTitle() {
        return title;
    }

    public String getOrigin() {
        return origin;
    }

    public String getUsername() {
        return username;
    }

    public Date getBirthday() {
        return birthday;
    }

    public String getEmail() {
        return email;
    }

    public long getFbid() {
        return fbid;
    }

    public long getTwid() {
        return twid;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getCountry() {
        return country;
    }

    public Date getDateUpdate() {
        return dateUpdate;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Reads the stored string rather than titleEnum, so it follows the current title: "mrs" gives
     * MRS, while "Mrs", an unknown value or null gives null because the match is exact.
     */
    public UserTitle getTitleEnum() {
        return UserTitle.get(getTitle());
    }

    /**
     * Writes the enum's JSON value into title, so MISS stores "miss"; titleEnum is left untouched
     * and the argument must be non-null.
     */
    public void setTitleEnum(UserTitle title) {
        this.title = title.getJsonValue();
    }

    /**
     * Lists the persisted field names; titleEnum is absent because it is not stored.
     */
    public interface Attributes {
        String IDENTIFIER = "identifier";
        String TITLE = "title";
        String ORIGIN = "origin";
        String USERNAME = "username";
        String BIRTHDAY = "birthday";
        String EMAIL = "email";
        String FBID = "fbid";
        String TWID = "twid";
        String CITY = "city";
        String AREA = "area";
        String COUNTRY = "country";
        String DATE_UPDATE = "dateUpdate";
        String AVATAR = "avatar";
    }

}
