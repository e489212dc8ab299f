// Stand-in for the lzy ImagePicker library's picker screen (com.lzy.imagepicker.ui.ImageGridActivity):
// a grid of the images in the device's Pictures folder. In multi mode the taps select up to the
// limit and the button returns them; in single mode a tap returns the image, first through the
// crop view when cropping is on. With EXTRAS_TAKE_PICKERS it asks a camera app for a photo
// instead. Answers ImagePicker.RESULT_CODE_ITEMS with the ImageItems.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Lists image files, newest first, in a three-column grid and returns the chosen ImageItems with
 * RESULT_CODE_ITEMS. A single pick goes through the crop view first when cropping is on, and the
 * TAKE extra asks a camera app for a photo instead of showing the grid. The selection is kept in
 * this activity, not in ImagePicker as the library keeps it.
 */
public class ImageGridActivity extends Activity {
    public static final String EXTRAS_TAKE_PICKERS = "TAKE";
    private static final int REQUEST_CAMERA = 1001;

    private final ImagePicker picker = ImagePicker.getInstance();
    private final ArrayList<ImageItem> images = new ArrayList<>();
    private final ArrayList<ImageItem> selected = new ArrayList<>();
    private File cameraFile;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(EXTRAS_TAKE_PICKERS, false)) {
            takePicture();
            return;
        }
        // Only the files directly inside the public Pictures folder are read, not its subfolders,
        // unlike the library, which queries the MediaStore for images in every folder and lets the
        // user switch folders.
        loadImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        showGrid();
    }

    private void loadImages(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File f : files) {
            if (f.isFile() && f.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png|webp|gif)")) {
                images.add(item(f));
            }
        }
    }

    private static ImageItem item(File f) {
        ImageItem item = new ImageItem();
        item.name = f.getName();
        item.path = f.getAbsolutePath();
        item.size = f.length();
        item.addTime = f.lastModified();
        return item;
    }

    private void showGrid() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final GridView grid = new GridView(this);
        // No camera cell is offered here whatever isShowCamera returns, unlike the library's grid,
        // which puts one first when that setting is on.
        grid.setNumColumns(3);
        final int cell = getResources().getDisplayMetrics().widthPixels / 3;
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView iv = convertView != null ? (ImageView) convertView : new ImageView(ImageGridActivity.this);
                iv.setLayoutParams(new AbsListView.LayoutParams(cell, cell));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setPadding(6, 6, 6, 6);
                ImageItem item = images.get(position);
                iv.setBackgroundColor(selected.contains(item) ? Color.parseColor("#FF6A3C") : Color.TRANSPARENT);
                if (picker.getImageLoader() != null) {
                    picker.getImageLoader().displayImage(ImageGridActivity.this, item.path, iv, cell, cell);
                } else {
                    iv.setImageBitmap(decode(item.path, cell));
                }
                return iv;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onImageClick(images.get(position));
                ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        doneButton = new Button(this);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(selected);
            }
        });
        doneButton.setVisibility(picker.isMultiMode() ? View.VISIBLE : View.GONE);
        updateDoneButton();
        root.addView(doneButton);
        setContentView(root);
    }

    private void onImageClick(ImageItem item) {
        if (!picker.isMultiMode()) {
            selected.clear();
            selected.add(item);
            if (picker.isCrop()) {
                showCrop(item);
            } else {
                finishWith(selected);
            }
            return;
        }
        if (selected.contains(item)) {
            selected.remove(item);
        } else if (selected.size() >= picker.getSelectLimit()) {
            Toast.makeText(this, "最多选择" + picker.getSelectLimit() + "张图片", Toast.LENGTH_SHORT).show();
        } else {
            selected.add(item);
        }
        updateDoneButton();
    }

    private void updateDoneButton() {
        doneButton.setText("完成(" + selected.size() + "/" + picker.getSelectLimit() + ")");
        doneButton.setEnabled(!selected.isEmpty());
    }

    private void showCrop(ImageItem item) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final CropImageView cropView = new CropImageView(this);
        cropView.setFocus(picker.getStyle(), picker.getFocusWidth(), picker.getFocusHeight());
        cropView.setImageBitmap(decode(item.path, Math.max(picker.getOutPutX(), picker.getOutPutY()) * 2));
        root.addView(cropView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap cropped = cropView.getCropBitmap(picker.getOutPutX(), picker.getOutPutY());
                // The cut is always saved as a rectangular JPEG in the app cache, whatever the
                // style and isSaveRectangle say, unlike the library, which saves a circular cut
                // for the circle style unless isSaveRectangle is set.
                File out = new File(getCacheDir(), "crop/" + System.currentTimeMillis() + ".jpg");
                if (cropped != null && save(cropped, out)) {
                    ArrayList<ImageItem> result = new ArrayList<>();
                    result.add(item(out));
                    finishWith(result);
                } else {
                    Toast.makeText(ImageGridActivity.this, "图片裁剪失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        root.addView(done);
        setContentView(root);
    }

    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        if (resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()) {
            ImageItem item = item(cameraFile);
            if (!picker.isMultiMode() && picker.isCrop()) {
                selected.add(item);
                showCrop(item);
                return;
            }
            selected.add(item);
            finishWith(selected);
        } else {
            finish();
        }
    }

    private void finishWith(ArrayList<ImageItem> items) {
        Intent data = new Intent();
        data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items);
        setResult(ImagePicker.RESULT_CODE_ITEMS, data);
        finish();
    }

    private static Bitmap decode(String path, int maxSide) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (maxSide > 0 && Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    private static boolean save(Bitmap bitmap, File out) {
        out.getParentFile().mkdirs();
        try {
            OutputStream os = new FileOutputStream(out);
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
            } finally {
                os.close();
            }
        } catch (IOException e) {
            return false;
        }
    }
}
