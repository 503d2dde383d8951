/*
 * Manages the pictures a user picks or takes before sending them. It builds a chooser intent for
 * the gallery or the camera, decodes a chosen URI into a downsampled bitmap, and keeps the
 * caller's picture list, its wrappers and the adapter in step. Every add, remove or rotate goes
 * through updatePicturesToSend, which sets the updated flag, renumbers each picture to its list
 * position and rebinds the adapter. The camera target file is chosen only when
 * createImagePickerIntent runs, so getOutputFileUri returns null before that.
 */
package com.ixrinor.newsdeck.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixrinor.newsdeck.R;
import com.ixrinor.newsdeck.bo.PicturesWithIndex;
import com.ixrinor.newsdeck.recycler.ImageRecycler;
import com.ixrinor.newsdeck.recycler.ProfileRecycler;
import com.commonsware.cwac.cam2.CameraActivity;
import com.commonsware.cwac.cam2.ZoomStyle;
import com.crashlytics.android.Crashlytics;
import com.smartnsoft.droid4me.log.AndroidLogger;
import com.smartnsoft.recyclerview.SmartRecyclerAdapter;
import com.smartnsoft.recyclerview.SmartRecyclerViewWrapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class ImageLoadingUtils {

    private final static AndroidLogger log = new AndroidLogger(ImageLoadingUtils.class.getSimpleName());

    /**
     * Becomes true on the first add, remove or rotate and stays true, since nothing in this class
     * clears it.
     */
    private boolean updatePictures = false;
    private Context context;

    /**
     * Target of the camera intent; it and outputFileUri are replaced on each call to
     * createImagePickerIntent.
     */
    private File file;
    private List<PicturesWithIndex> picturesToSend;
    private List<SmartRecyclerViewWrapper<?>> picturesWrappers;
    private SmartRecyclerAdapter picturesAdapter;
    private boolean isFromEditProfileFragment;
    private Uri outputFileUri;

    /**
     * The lists are held by reference and changed in place, so the caller sees every addition,
     * removal and renumbering.
     */
    public ImageLoadingUtils(Context context, final List<PicturesWithIndex> picturesToSend, final List<SmartRecyclerViewWrapper<?>> picturesWrappers, SmartRecyclerAdapter picturesAdapter, boolean isFromEditProfileFragment) {
        this.context = context;
        this.picturesToSend = picturesToSend;
        this.picturesWrappers = picturesWrappers;
        this.picturesAdapter = picturesAdapter;
        this.isFromEditProfileFragment = isFromEditProfileFragment;
    }

    /**
     * Leaves the picture list, wrappers and adapter unset, so such an instance serves decodeUri,
     * createImagePickerIntent and the getters, but not the list operations.
     */
    public ImageLoadingUtils(final Context context) {
        this.context = context;
    }

    /**
     * Calculates the power of two that will be used for retrieving the taken picture
     */
    private int getPowerOfTwoForSampleRatio(final double ratio) {
        // highestOneBit rounds the floored ratio down to a power of two, so 5.0 gives 4 and 3.0
        // gives 2; a ratio under 1 floors to 0, which maps to 1, meaning no reduction.
        final int k = Integer.highestOneBit((int) Math.floor(ratio));
        if (k == 0) {
            return 1;
        } else {
            return k;
        }
    }

    /**
     * Even when decoding fails and nothing is added, the list is still reindexed and rebound. A
     * file that is no image decodes to null and adds nothing either.
     */
    public void addPictures(Uri avatarUri) {
        try {
            final Bitmap avatar = decodeUri(avatarUri);
            if (avatar != null) {
                // Index 0 is temporary: updatePicturesToSend below renumbers the new picture to
                // its real place at the end of the list.
                picturesToSend.add(new PicturesWithIndex(0, avatar));
            }
        } catch (IOException e) {
            if (log.isWarnEnabled()) {
                log.warn("Cannot convert the image", e);
            }
            Crashlytics.logException(e);
        }
        updatePicturesToSend();
    }

    public void removePicture(int position) {
        // Later pictures shift down one place and are renumbered; an out-of-range position throws
        // from the list.
        picturesToSend.remove(position);
        updatePicturesToSend();
    }

    public Bitmap decodeUri(Uri selectedImage) throws IOException {
        Bitmap bitmap = null;
        if (selectedImage != null) {
            InputStream inputStream = context.getContentResolver().openInputStream(selectedImage);

            // Decode image size only
            final BitmapFactory.Options params = new BitmapFactory.Options();
            // This pass reads only the dimensions, without producing pixels, so the stream is
            // opened again below for the real decode.
            params.inJustDecodeBounds = true;
            params.inPreferredConfig = Bitmap.Config.RGB_565;
            params.inDither = true;
            BitmapFactory.decodeStream(inputStream, null, params);
            inputStream.close();

            // The dimensions stay -1 when the data cannot be read as an image, and null is then
            // returned.
            if (params.outWidth != -1 && params.outHeight != -1) {
                final int originalSize = (params.outHeight > params.outWidth) ? params.outHeight : params.outWidth;
                //Gets the ratio
                final double ratio = (originalSize > 512) ? (originalSize / 512) : 1.0;

                final BitmapFactory.Options imageOptions = new BitmapFactory.Options();
                imageOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
                imageOptions.inDither = true;
                imageOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

                inputStream = context.getContentResolver().openInputStream(selectedImage);
                bitmap = BitmapFactory.decodeStream(inputStream, null, imageOptions);
                inputStream.close();
            }
        }
        return bitmap;
    }

    public void bindPictures() {
        picturesWrappers.clear();
        for (PicturesWithIndex picturesWithIndex : picturesToSend) {
            picturesWrappers.add(new ImageRecycler.SubmissionPicturesWrapper(picturesWithIndex));
        }
        // The add-avatar tile is shown only in the edit-profile flow and only while fewer than
        // three pictures are held.
        if (picturesToSend.size() < 3 && isFromEditProfileFragment) {
            picturesWrappers.add(new ProfileRecycler.AddAvatarWrapper());
        }
        picturesAdapter.setWrappers(picturesWrappers);
    }

    public Intent createImagePickerIntent() {
        final File path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        final File root =
                new File(path, context.getString(R.string.applicationName));
        root.mkdirs();

        // Gets the file pointer for the location of the file to save the picture being taken
        final String fname = System.currentTimeMillis() + ".jpg";
        file = new File(root, fname);
        outputFileUri = Uri.fromFile(file);

        final Intent takePhotoIntent = new CameraActivity.IntentBuilder(context).skipConfirm().
                to(file).
                zoomStyle(ZoomStyle.PINCH).
                updateMediaStore().
                build();

        final Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickPhotoIntent.setType("image/*");
        // The gallery pick is the chooser's main intent, and the camera intent is added as an
        // extra initial choice, so both appear in one chooser.
        final Intent chooserIntent = Intent.createChooser(pickPhotoIntent, context.getString(R.string.choose_picture_type));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePhotoIntent});
        return chooserIntent;
    }

    public Uri getOutputFileUri() {
        return outputFileUri;
    }

    public boolean arePicturesUpdated(){
        return updatePictures;
    }

    public List<PicturesWithIndex> getPictureToSend() {
        return picturesToSend;
    }

    /**
     * The rotated copy takes the place of the picture, so its position stays.
     */
    public void rotateImage(int position){
        // Each call turns the picture another 90 degrees clockwise, so four calls restore the
        // original orientation.
        Matrix matrix = new Matrix();
        Bitmap source = picturesToSend.get(position).bitmap;
        matrix.postRotate(90);
        picturesToSend.set(position, new PicturesWithIndex(position, Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true)));
        updatePicturesToSend();
    }

    private void updatePicturesToSend(){
        updatePictures = true;
        // After position 1 is removed from three pictures, the remaining two carry indexes 0 and
        // 1.
        for(int i = 0; i < picturesToSend.size(); i++){
            picturesToSend.get(i).index = i;
        }
        bindPictures();
    }
}
