/*
 * Gets one image from the camera or the system picker, can crop it to a square, and passes a
 * string from ImageUtil.getRotatedBitmap to an OnCapturingPhotoListener before popping the back
 * stack. newInstance stores two ints. purpose selects how capture starts: at once in onCreate
 * (MODEL_NO_WINDOW_CAMERA or MODEL_NO_WINDOW_PHOTO), or from a bottom panel with camera, gallery
 * and cancel buttons (MODEL_HAVE_WINDOW). model equal to MODEL_CUT sends results through a crop
 * activity. Each launched activity reports back through onActivityResult under ACTION_CAMERA,
 * ACTION_PHOTO or ACTION_CROP. The temporary files mPhotoFile and mCropFile are saved with the
 * instance state, so a result that arrives after recreation still finds them.
 */
package com.jalnolio.common.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.R;
import com.jalnolio.hive.util.CameraUtil;
import com.jalnolio.hive.util.ImageUtil;
import com.jalnolio.hive.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 拍照或从系统相册获取照片的Fragment
 */
public class CapturingPhotoFragment extends BaseFragment {

    /**
     * 直接帮你获得的时候，没有布局
     */
    public static final int MODEL_GET = -2;
    /**
     * 获取照片后裁剪
     */
    public static final int MODEL_CUT = -1;
    /**
     * 自己拍照
     */
    public static final int MODEL_NO_WINDOW_CAMERA = -3;
    /**
     * 展示底部图框
     */
    public static final int MODEL_HAVE_WINDOW = -5;
    /**
     * 系统相册
     */
    public static final int MODEL_NO_WINDOW_PHOTO = -4;
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to pick
     * the handling branch.
     */
    private static final int ACTION_CAMERA = 0;
    private static final int ACTION_PHOTO = 1;
    private static final int ACTION_CROP = 2;
    private OnCapturingPhotoListener mListener;
    /**
     * File the camera writes into through EXTRA_OUTPUT; deleted when the capture is cancelled.
     */
    private File mPhotoFile;
    /**
     * Crop output file, created just before the crop activity starts; deleted when cropping is
     * cancelled or no crop activity exists.
     */
    private File mCropFile;
    private TextView tvCamera;
    private TextView tvPhoto;
    private TextView tvCancel;
    /**
     * Read from the arguments or from saved state. Only a value of MODEL_CUT changes behaviour, by
     * routing results through cropping.
     */
    private int model;
    private LinearLayout rootLayout;
    /**
     * Selects the start mode: immediate camera, immediate picker, or the bottom panel layout.
     */
    private int purpose;

    /**
     * Both values are stored as arguments, which the fragment manager keeps when it recreates the
     * fragment; onCreate reads them back.
     */
    public static CapturingPhotoFragment newInstance(int model, int purpose) {
        CapturingPhotoFragment fragment = new CapturingPhotoFragment();
        Bundle args = new Bundle();
        args.putInt("model", model);
        args.putInt("purpose", purpose);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement the listener, the cast fails, the error is only
        // printed, and mListener keeps its previous value. A listener set through
        // setOnCapturingPhotoListener before attaching therefore survives, while a host that
        // implements the interface replaces it here.
        try {
            mListener = (OnCapturingPhotoListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        model = getArguments().getInt("model");
        purpose = getArguments().getInt("purpose");

        // On recreation the saved values replace the arguments. Returning here keeps the camera or
        // picker from being launched a second time for the same request.
        if (savedInstanceState != null) {
            model = savedInstanceState.getInt("model");
            purpose = savedInstanceState.getInt("purpose");
            mPhotoFile = (File) savedInstanceState.getSerializable("mPhotoFile");
            mCropFile = (File) savedInstanceState.getSerializable("mCropFile");
            return;
        }

        if (purpose == MODEL_NO_WINDOW_CAMERA) {
            // When no app handles the intent, nothing is launched and the fragment stays with its
            // empty view.
            if (CameraUtil.isIntentAvailable(getActivity(), MediaStore.ACTION_IMAGE_CAPTURE)) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                mPhotoFile = null;
                try {
                    mPhotoFile = CameraUtil.createImageFile();
                    // EXTRA_OUTPUT makes the camera write the full-size picture into mPhotoFile,
                    // so onActivityResult reads that file rather than the returned Intent.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
                    startActivityForResult(takePictureIntent, ACTION_CAMERA);
                } catch (IOException e) {
                    e.printStackTrace();
                    mPhotoFile = null;
                    if (getActivity() != null)
                        ToastUtil.showLongToast(getActivity(), "存储已满，不能拍照");
                }
            }
        } else if (purpose == MODEL_NO_WINDOW_PHOTO) {
            if (CameraUtil.isIntentAvailable(this.getActivity(), Intent.ACTION_PICK)) {
                Intent mRequestFileIntent;
                // From API 19 the document picker is used with a persistable grant; older versions
                // use ACTION_PICK. Either way the result returns under ACTION_PHOTO.
                if (Build.VERSION.SDK_INT >= 19) {
                    mRequestFileIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    mRequestFileIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                } else {
                    mRequestFileIntent = new Intent(Intent.ACTION_PICK);
                }
                mRequestFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mRequestFileIntent.setType("image/*");
                startActivityForResult(mRequestFileIntent, ACTION_PHOTO);
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The temporary files and both modes are saved so onCreate can restore them; File is
        // Serializable, so it fits in the Bundle.
        outState.putSerializable("mPhotoFile", mPhotoFile);
        outState.putSerializable("mCropFile", mCropFile);
        outState.putInt("model", model);
        outState.putInt("purpose", purpose);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        // Only MODEL_HAVE_WINDOW inflates a layout. Other purposes return an empty LinearLayout,
        // so the fragment adds nothing visible while the external activity runs.
        if (purpose != MODEL_HAVE_WINDOW) {
            view = new LinearLayout(getActivity());
        } else {
            view = inflater.inflate(R.layout.lib_view_get_photo, container, false);
            tvCamera = (TextView) view.findViewById(R.id.tvCamera);
            tvPhoto = (TextView) view.findViewById(R.id.tvPhoto);
            tvCancel = (TextView) view.findViewById(R.id.tvCancel);
            rootLayout = (LinearLayout) view.findViewById(R.id.layout);
            // init must run after the four views are found, because it attaches click listeners to
            // each of them.
            init();
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private void init() {
        tvCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same capture steps as the immediate camera path in onCreate, started here by the
                // panel's camera button.
                if (CameraUtil.isIntentAvailable(getActivity(), MediaStore.ACTION_IMAGE_CAPTURE)) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    mPhotoFile = null;

                    try {
                        mPhotoFile = CameraUtil.createImageFile();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
                        startActivityForResult(takePictureIntent, ACTION_CAMERA);
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (getActivity() != null)
                            ToastUtil.showLongToast(getActivity(), "存储已满，不能拍照");
                        mPhotoFile = null;
                    }
                }
            }
        });
        tvPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CameraUtil.isIntentAvailable(CapturingPhotoFragment.this.getActivity(), Intent.ACTION_PICK)) {
                    Intent mRequestFileIntent;

                    // Unlike the onCreate path, the document picker is used only above API 23, and
                    // CATEGORY_OPENABLE limits it to items that can be opened as streams.
                    if (Build.VERSION.SDK_INT > 23) {
                        mRequestFileIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        mRequestFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        mRequestFileIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    } else {
                        mRequestFileIntent = new Intent(Intent.ACTION_PICK);
                    }
                    mRequestFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mRequestFileIntent.setType("image/*");
                    startActivityForResult(mRequestFileIntent, ACTION_PHOTO);
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel and a tap on the outer layout both close the panel by popping the back
                // stack, and deliver nothing.
                CapturingPhotoFragment.this.getActivity()
                        .getSupportFragmentManager().popBackStack();
            }
        });
        rootLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CapturingPhotoFragment.this.getActivity()
                        .getSupportFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Asks the crop activity for a 1:1 cut scaled to outputX by outputY pixels and written as JPEG
     * into out. return-data false keeps the bitmap out of the result Intent. Without that
     * activity, startActivityForResult throws ActivityNotFoundException, which the callers catch.
     */
    private void cropImage(Uri uri, File out, int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        this.startActivityForResult(intent, ACTION_CROP);
    }

    // Without a crop activity the picture is delivered as it is, and the fragment pops itself.
    private void deliverUncropped(String path) {
        // The crop file created just before the failed launch is removed, so only the original
        // picture remains.
        if (mCropFile != null) {
            mCropFile.delete();
        }
        mCropFile = null;
        if (mListener != null) {
            mListener.onCapturingPhoto(ImageUtil.getRotatedBitmap(path));
        }
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Camera result: with MODEL_CUT the saved photo goes to the crop activity; otherwise
            // it is delivered directly.
            case ACTION_CAMERA:
                if (resultCode == Activity.RESULT_OK) {

                    if (model == MODEL_CUT) {
                        if ((mPhotoFile != null && mPhotoFile.exists())) {
                            try {
                                // createImageFile can throw IOException here. The generic handler
                                // below catches it, shows the storage toast and leaves the
                                // fragment in place.
                                mCropFile = CameraUtil.createImageFile();
                                cropImage(Uri.fromFile(mPhotoFile), mCropFile, 100, 100);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                // No crop activity exists, so the uncropped photo is delivered
                                // instead.
                                deliverUncropped(mPhotoFile.getAbsolutePath());
                            } catch (Exception e) {
                                if (getActivity() != null)
                                    ToastUtil.showLongToast(getActivity(), "存储已满，不能拍照");
                                mCropFile = null;
                                e.printStackTrace();
                            }
                        } else if (getActivity() != null)
                            ToastUtil.showLongToast(getActivity(), "存储已满，不能拍照");

                    } else {
                        // With no listener or no photo file, nothing is delivered and the fragment
                        // is not popped.
                        if(mListener != null && mPhotoFile != null && mPhotoFile.exists()){
                            mListener.onCapturingPhoto(ImageUtil.getRotatedBitmap(mPhotoFile.getAbsolutePath()));
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                } else {
                    // Cancelled or failed capture: the temporary file is removed before the
                    // fragment pops itself.
                    try {
                        if (mPhotoFile != null && mPhotoFile.exists()) {
                            mPhotoFile.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    getActivity().getSupportFragmentManager().popBackStack();
                }
                break;

            case ACTION_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    String uriString = data.getDataString();
                    String path = null;
                    if (!TextUtils.isEmpty(uriString)) {
                        try {
                            // '+' is escaped first because URLDecoder turns a bare '+' into a
                            // space. For example, a%20b+c becomes a%20b%2Bc and decodes to "a
                            // b+c", keeping the plus. If decoding throws, the undecoded string is
                            // kept.
                            uriString = URLDecoder.decode(uriString.replace("+", "%2B"), "UTF-8");
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                        Uri uri = Uri.parse(uriString);
                        if (uri != null) {
                            String uriText = uri.toString();
                            if (uriText.contains("file://")) {
                                path = uriText.substring("file://".length());
                            } else {
                                if (Build.VERSION.SDK_INT >= 19) {
                                    path = CameraUtil.getPath(getActivity(), uri);
                                } else {
                                    path = CameraUtil
                                            .getPathFromUri(getActivity(), uri);
                                }
                            }
                            // If no path could be resolved, the result is dropped and the fragment
                            // stays.
                            if (path != null) {
                                if (model == MODEL_CUT) {
                                    try {
                                        mCropFile = CameraUtil.createImageFile();
                                        cropImage(Uri.fromFile(new File(path)), mCropFile, 100, 100);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                        deliverUncropped(path);
                                    } catch (IOException e) {
                                        mCropFile = null;
                                        e.printStackTrace();
                                        if (getActivity() != null) {
                                            ToastUtil.showLongToast(getActivity(), "存储已满，不能拍照");
                                            getActivity().getSupportFragmentManager().popBackStack();
                                        }
                                    }
                                } else {
                                    if (mListener != null && path != null) {
                                        mListener.onCapturingPhoto(ImageUtil.getRotatedBitmap(path));
                                        getActivity().getSupportFragmentManager().popBackStack();
                                    }
                                }

                            }

                        }
                    }
                } else {
                    getActivity().getSupportFragmentManager().popBackStack();
                }

                break;
            case ACTION_CROP:
                // Cropping finished: mCropFile, which the crop activity wrote through
                // EXTRA_OUTPUT, is delivered.
                if (resultCode == Activity.RESULT_OK) {
                    if (mListener != null) {
                        mListener.onCapturingPhoto(ImageUtil.getRotatedBitmap(mCropFile.getAbsolutePath()));
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                } else {
                    // Cropping cancelled: the crop file is removed and nothing is delivered.
                    try {
                        if (mCropFile != null && mCropFile.exists()) {
                            mCropFile.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    getActivity().getSupportFragmentManager().popBackStack();
                }
                break;

        }
    }

    /**
     * Sets the listener directly; onAttach overwrites it when the host activity implements the
     * interface.
     */
    public void setOnCapturingPhotoListener(OnCapturingPhotoListener listener) {
        mListener = listener;
    }

    /**
     * Receives the string from ImageUtil.getRotatedBitmap for the chosen or cropped image, once
     * per delivered result, just before the fragment pops itself.
     */
    public interface OnCapturingPhotoListener {
        void onCapturingPhoto(String photo);
    }
}
