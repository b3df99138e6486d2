package net.ixritec.crowdfunding.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.InputStream;

/**
 * Picks the avatar: asks the camera or the gallery app for a picture, then turns the reply that
 * comes back through onActivityResult into a Bitmap.
 */
public class HeaderImgSelector {

    /**
     * These codes come back in onActivityResult; the activity must pass them on unchanged to
     * getResult.
     */
    private static final int REQUEST_IMAGE_GET = 0;
    private static final int REQUEST_IMAGE_CAPTURE = 1;

    private static HeaderImgSelector mInstance;

    public static synchronized HeaderImgSelector getInstance() {
        if (mInstance == null) {
            mInstance = new HeaderImgSelector();
        }
        return mInstance;
    }

    public void getImgFromCamera(Activity activity) {
        // Without EXTRA_OUTPUT the camera returns only a small thumbnail, not a full-size file.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        activity.startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
    }

    public void getImgFromAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any image type may be picked.
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_IMAGE_GET);
    }

    /**
     * The camera hands back a thumbnail in the "data" extra; the gallery hands back the picture's
     * uri. A cancelled pick, an empty reply or an unreadable picture give null.
     */
    public Bitmap getResult(int requestCode, int resultCode, Intent data, Activity activity) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            Bundle extras = data.getExtras();
            return extras == null ? null : (Bitmap) extras.get("data");
        }
        if (requestCode == REQUEST_IMAGE_GET) {
            Uri uri = data.getData();
            if (uri == null) {
                return null;
            }
            // The stream is closed either way. decodeStream loads the picture at full size and
            // gives null for data it cannot decode.
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Unknown request codes also end here with null.
        return null;
    }
}
