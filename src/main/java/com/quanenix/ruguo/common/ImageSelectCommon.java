package com.quanenix.ruguo.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

import com.quanenix.lib.croper.CropImage;
import com.quanenix.ruguo.R;

/**
 * Picture source choice shared by the screens that take a picture (comment photos, avatar). The
 * answer comes to the activity's onActivityResult: 2449 for the camera (the picture is written to
 * CropImage's capture file), 2450 for the album (the picked uri); CropImage.getPickImageResultUri
 * reads either.
 */
public class ImageSelectCommon {

    public static final int REQUEST_CAMERA = 2449;
    public static final int REQUEST_ALBUM = 2450;

    /** Asks camera or album, then starts the chosen one for a result. */
    public static void showDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
            .setItems(R.array.picture_sources, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, CropImage.getCaptureImageOutputUri(activity));
                        activity.startActivityForResult(intent, REQUEST_CAMERA);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        activity.startActivityForResult(intent, REQUEST_ALBUM);
                    }
                }
            })
            .setNegativeButton(R.string.cancel, null)
            .show();
    }
}
