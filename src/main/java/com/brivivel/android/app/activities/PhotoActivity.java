package com.brivivel.android.app.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceView;

import com.brivivel.confg1yg6x.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

/**
 * Takes a photo with the camera, or (with PARAM_CROP) cuts the square middle out of the image at
 * PARAM_CROP_URI; either way the JPEG file's path comes back in RESULT_IMAGE_PATH.
 */
public class PhotoActivity extends AppCompatActivity {

    public static final String PARAM_CROP = "PhotoActivity.PARAM_CROP";
    public static final String PARAM_CROP_URI = "PhotoActivity.PARAM_CROP_URI";
    public static final String RESULT_IMAGE_PATH = "PhotoActivity.RESULT_IMAGE_PATH";

    private Camera camera;
    private SurfaceView preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(PARAM_CROP, false)) {
            crop(getIntent().<Uri>getParcelableExtra(PARAM_CROP_URI));
            return;
        }
        setContentView(R.layout.activity_photo);
        preview = (SurfaceView) findViewById(R.id.camera_preview);
        findViewById(R.id.take_photo_button).setOnClickListener(v -> takePhoto());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (preview == null) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            Timber.e(e, "camera is not available");
            finishWith(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    private void takePhoto() {
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, (data, cam) -> {
            releaseCamera();
            try {
                File file = newImageFile();
                OutputStream out = new FileOutputStream(file);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
                finishWith(file);
            } catch (IOException e) {
                Timber.e(e, "can not save the photo");
                finishWith(null);
            }
        });
    }

    private void crop(Uri uri) {
        try {
            Bitmap source;
            InputStream in = getContentResolver().openInputStream(uri);
            try {
                source = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap square = Bitmap.createBitmap(source,
                    (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
            File file = newImageFile();
            OutputStream out = new FileOutputStream(file);
            try {
                square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            finishWith(file);
        } catch (Exception e) {
            Timber.e(e, "can not crop %s", uri);
            finishWith(null);
        }
    }

    private File newImageFile() {
        return new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
    }

    private void finishWith(File file) {
        if (file != null) {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_IMAGE_PATH, file.getAbsolutePath()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
