/*
 * Uploads a user's avatar images. Each bitmap is compressed to JPEG bytes and wrapped as an image
 * request body, and the list is padded with nulls up to three entries. The client call therefore
 * always gets three parts. The result is mapped to null, so subscribers learn only completion or
 * error.
 */
package com.ixrinor.newsdeck.ws.request;

import android.graphics.Bitmap;

import com.ixrinor.newsdeck.bo.PicturesWithIndex;
import com.ixrinor.newsdeck.ws.NewsDeckClient;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.functions.Func1;

public final class UpdateAvatarUserRequest extends AbsRequest<Void> {
    /**
     * The client call takes exactly this many image parts.
     */
    private final static int AVATAR_MAX_NUMBER = 3;
    private final long userId;
    private final List<PicturesWithIndex> avatars;

    public UpdateAvatarUserRequest(long userId, List<PicturesWithIndex> avatars) {
        this.userId = userId;
        this.avatars = avatars;
    }

    @Override
    public Observable<Void> asObservable() {
        List<RequestBody> parameters = new ArrayList<>();

        for (int i = 0; i < avatars.size(); i++) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Quality 100 asks for the highest JPEG quality; the whole encoded image is held in
            // memory.
            avatars.get(i).bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            byte[] byteArray = outputStream.toByteArray();
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpg"), byteArray);
            parameters.add(requestFile);
        }

        // Fill the remaining slots with empty parts
        if (avatars.size() < AVATAR_MAX_NUMBER) {
            // With one avatar, slots 1 and 2 become null, so get(1) and get(2) below still find an
            // entry.
            for (int i = avatars.size(); i < AVATAR_MAX_NUMBER; i++) {
                parameters.add(null);
            }
        }

        // Only the first three parts are passed to the client. Entries past the third, if any, are
        // compressed above but not sent.
        return NewsDeckClient.getInstance()
                .updateAvatarUser(userId, parameters.get(0), parameters.get(1), parameters.get(2))
                .map(new Func1<Void, Void>() {
                    // The emitted value is always null whatever the client returns.
                    @Override
                    public Void call(Void responseData) {
                        return null;
                    }
                });
    }
}
