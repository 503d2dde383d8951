/*
 * Stand-in for cwac-cam2's CameraActivity and its IntentBuilder, written from the app's calls
 * (util/ImageLoadingUtils.java: new CameraActivity.IntentBuilder(context).skipConfirm().to(file)
 * .zoomStyle(ZoomStyle.PINCH).updateMediaStore().build(); fragment/ProfileEditFragment.java reads
 * the result). There is no camera here: the activity "takes" a small plain picture (16x16, one
 * colour), writes it as a JPEG to the file given to to(...) (MediaStore.EXTRA_OUTPUT), answers
 * RESULT_OK with that file's Uri as data, and finishes. skipConfirm and zoomStyle have nothing to
 * set here: there is no preview.
 */
package com.commonsware.cwac.cam2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CameraActivity extends Activity {

    public static final String EXTRA_UPDATE_MEDIA_STORE = "cwac_cam2_update_media_store";

    public static class IntentBuilder {

        private final Intent intent;

        public IntentBuilder(Context context) {
            this.intent = new Intent(context, CameraActivity.class);
        }

        public IntentBuilder skipConfirm() {
            return this;
        }

        public IntentBuilder to(File file) {
            this.intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            return this;
        }

        public IntentBuilder zoomStyle(ZoomStyle zoomStyle) {
            return this;
        }

        public IntentBuilder updateMediaStore() {
            this.intent.putExtra(EXTRA_UPDATE_MEDIA_STORE, true);
            return this;
        }

        public Intent build() {
            return new Intent(this.intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bitmap picture = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(70, 130, 180));

        final Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        final File file = new File(output.getPath());
        file.getParentFile().mkdirs();
        try (OutputStream outputStream = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            if (getIntent().getBooleanExtra(EXTRA_UPDATE_MEDIA_STORE, false)) {
                MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
            }
            setResult(RESULT_OK, new Intent().setData(output));
        } catch (IOException exception) {
            Log.w("CameraActivity", "Cannot write the picture to " + file, exception);
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
