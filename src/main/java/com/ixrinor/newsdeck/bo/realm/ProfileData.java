/*
 * Maps a profile JSON payload through Gson and persists it in Realm, keyed by the numeric id. The
 * three avatar slots and the nested user are stored as linked objects, and favorites holds a list
 * of articles. The Attributes and Relationships constants repeat the Java field names so Realm
 * queries can refer to them by string.
 */
package com.ixrinor.newsdeck.bo.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ProfileData extends RealmObject {

    /**
     * Primary key, so Realm keeps only one ProfileData for each id value.
     */
    @SerializedName("id")
    @PrimaryKey
    private long identifier;

    /**
     * The count is read from JSON and stored as is; nothing here keeps it equal to the size of
     * favorites.
     */
    @SerializedName("number_of_favorite")
    private int numberOfFavorite;

    @SerializedName("avatar_1")
    private Avatar avatarFirst;

    @SerializedName("avatar_2")
    private Avatar avatarSecond;

    @SerializedName("avatar_3")
    private Avatar avatarThird;

    private RealmList<Article> favorites;

    @SerializedName("user")
    private UserData userData;

    public ProfileData() {
    }

    public long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(long identifier) {
        this.identifier = identifier;
    }

    public int getNumberOfFavorite() {
        return numberOfFavorite;
    }

    public void setNumberOfFavorite(int numberOfFavorite) {
        this.numberOfFavorite = numberOfFavorite;
    }

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    public RealmList<Article> getFavorites() {
        return favorites;
    }

    public void setFavorites(RealmList<Article> favorites) {
        this.favorites = favorites;
    }

    public Avatar getAvatarFirst() {
        return avatarFirst;
    }

    public void setAvatarFirst(Avatar avatarFirst) {
        this.avatarFirst = avatarFirst;
    }

    public Avatar getAvatarSecond() {
        return avatarSecond;
    }

    public void setAvatarSecond(Avatar avatarSecond) {
        this.avatarSecond = avatarSecond;
    }

    public Avatar getAvatarThird() {
        return avatarThird;
    }

    public void setAvatarThird(Avatar avatarThird) {
        this.avatarThird = avatarThird;
    }

    /**
     * Values must match the field names exactly; renaming a field without updating its constant
     * breaks string-based queries.
     */
    public interface Attributes {
        String IDENTIFIER = "identifier";
        String NUMBER_OF_FAVORITE = "numberOfFavorite";
    }

    public interface Relationships {
        String FAVORITES = "favorites";
        String AVATAR_FIRST = "avatarFirst";
        String AVATAR_SECOND = "avatarSecond";
        String AVATAR_THIRD = "avatarThird";
    }
}
