/*
 * Stand-in for the NewsDeck app's backend API, used for runs and tests on this machine: one user
 * account of the server's state, with its password, profile, avatars, bookmarks and options.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Account {

    /** An uploaded avatar picture, served back at mediaUrl + "avatar-" + id + ".jpg". */
    static final class Avatar {

        final long id;
        final byte[] bytes;
        final String contentType;

        Avatar(long id, byte[] bytes, String contentType) {
            this.id = id;
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    final long id;
    String username;
    String email;
    String title;
    LocalDate birthday;
    String city = "";
    final String origin;
    long fbid;
    long twid;
    long dateUpdate = System.currentTimeMillis();
    final Avatar[] avatars = new Avatar[3];
    /** Bookmarked article ids, in the order they were added. */
    final Set<Long> bookmarks = new LinkedHashSet<>();
    /** Excluded content-type ids. */
    final List<Long> excludedTypes = new ArrayList<>();
    private String salt;
    private String passwordHash;

    Account(long id, String username, String email, String origin) {
        this.id = id;
        this.username = username;
        this.email = email;
        this.origin = origin;
    }

    void setPassword(String password, SecureRandom random) {
        salt = Long.toHexString(random.nextLong());
        passwordHash = hash(salt + ":" + password);
    }

    /** False for accounts made by a social connect, which have no password. */
    boolean checkPassword(String password) {
        return passwordHash != null && password != null && passwordHash.equals(hash(salt + ":" + password));
    }

    private static String hash(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        final StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    void touch() {
        dateUpdate = System.currentTimeMillis();
    }

    /** The app's UserData; another member's e-mail is left out. */
    JsonObject userData(String mediaUrl, boolean own) {
        final JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("username", username);
        user.addProperty("email", own ? email : "");
        user.addProperty("title", title);
        user.add("birthday", Catalogue.date(birthday == null ? null
                : birthday.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()));
        user.addProperty("city", city);
        user.addProperty("origin", origin);
        user.addProperty("fbid", fbid);
        user.addProperty("twid", twid);
        user.add("dateUpdate", Catalogue.date(dateUpdate));
        user.addProperty("avatar", avatars[0] == null ? "" : mediaUrl + "avatar-" + avatars[0].id + ".jpg");
        return user;
    }

    /** The app's ProfileData: the user, avatar_1..3, bookmark count and bookmarked articles. */
    JsonObject profile(Catalogue catalogue, boolean own) {
        final JsonObject profile = new JsonObject();
        profile.addProperty("id", id);
        profile.addProperty("number_of_favorite", bookmarks.size());
        for (int k = 0; k < avatars.length; k++) {
            profile.add("avatar_" + (k + 1), avatar(k, catalogue.mediaUrl()));
        }
        profile.add("favorites", catalogue.articles(bookmarks));
        profile.add("user", userData(catalogue.mediaUrl(), own));
        return profile;
    }

    private JsonElement avatar(int k, String mediaUrl) {
        if (avatars[k] == null) {
            return JsonNull.INSTANCE;
        }
        final JsonObject avatar = new JsonObject();
        avatar.addProperty("id", avatars[k].id);
        avatar.addProperty("name", "img_" + (k + 1));
        avatar.addProperty("url", mediaUrl + "avatar-" + avatars[k].id + ".jpg");
        return avatar;
    }

    /** The app's UserOptions. */
    JsonObject options() {
        final JsonObject options = new JsonObject();
        options.addProperty("user_id", id);
        final JsonArray filters = new JsonArray();
        for (long type : excludedTypes) {
            filters.add(type);
        }
        options.add("user_content_types_filters", filters);
        return options;
    }
}
