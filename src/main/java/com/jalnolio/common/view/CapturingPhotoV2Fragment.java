/*
 * Lets the user pick photos from the album or take one with the camera through the ImagePicker
 * library, then hands the chosen file paths to the host activity. A Builder collects the options,
 * and build fills in crop-size defaults and checks them. newInstance stores the options in the
 * arguments Bundle, which initParam reads back in onCreate. In the two no-window modes onCreate
 * opens ImageGridActivity at once; in MODEL_HAVE_WINDOW an inflated sheet offers camera, album and
 * cancel. onCreateView pushes the options into the shared ImagePicker singleton, and
 * onActivityResult turns the returned items into ImageInfo objects for OnMediaListener before
 * popping the fragment.
 */
package com.jalnolio.common.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.R;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.jalnolio.common.bean.ImageInfo;
import com.jalnolio.common.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**新的拍照  使用插件开源*/
public class CapturingPhotoV2Fragment extends BaseFragment {

    /**
     * The three purpose values are only compared for equality. Any purpose other than
     * MODEL_HAVE_WINDOW gets an empty view, and only these two no-window values start a picker
     * from onCreate.
     */
    public static final int MODEL_NO_WINDOW_CAMERA = -3;    //直接调用相机，没有中间界面
    public static final int MODEL_NO_WINDOW_PHOTO = -4;    //直接相册，没有中间界面
    public static final int MODEL_HAVE_WINDOW = -5;
    /**
     * Read from the arguments in initParam, and also saved and restored across recreation.
     */
    private int purpose;
    /**
     * Shared by all Builder instances. build creates it when null, holds it while it fills
     * defaults and creates the fragment, then unlocks it and sets it to null.
     */
    private static ReentrantLock lock; //非线程安全

    /**
     * Both the album path and the direct camera path start ImageGridActivity with this code, so
     * onActivityResult handles them alike.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;
    /**
     * Items from the last picker result, as read from the result Intent.
     */
    private ArrayList<ImageItem> images;
    /**
     * inAlbum subtracts its size from selectLimit to get how many more images the picker may
     * return.
     */
    private ArrayList<ImageItem> selImageList = new ArrayList<ImageItem>(); //当前选中的图片集合

    /**
     * Carried across recreation through onSaveInstanceState and onCreate.
     */
    private File mPhotoFile;

    private TextView tvCamera, tvPhoto, tvCancel;
    private LinearLayout rootLayout;


    /**
     * initParam overwrites these field defaults in onCreate. style keeps RECTANGLE only when the
     * arguments hold no style.
     */
    CropImageView.Style style = CropImageView.Style.RECTANGLE;
    boolean isMultiMode = false;
    boolean isShowCamera = false;
    boolean isCrop = false;
    boolean isSaveRectangle = true;       //是否按矩形区域保存
    int selectLimit = 6;    //选中数量限制

    int focusWidth;       //裁剪框的宽度。单位像素（圆形自动取较小的值）
    int focusHeight;   //裁剪框的高度。单位像素（圆形自动取较小的值）
    int outPutX;          //裁剪保存宽度
    int outPutY;

    private OnMediaListener mListener;

    public interface OnMediaListener {

        /**
         * 媒体数据回调
         */
        void onMedia(List<ImageInfo> selectMediaList);
    }

    /**
     * The options travel in the arguments Bundle rather than in fields, so the framework keeps
     * them when it recreates the fragment.
     */
    public static CapturingPhotoV2Fragment newInstance(Builder builder) {
        CapturingPhotoV2Fragment fragment = new CapturingPhotoV2Fragment();
        Bundle b = createBundle(builder);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Each key here must match the key that initParam reads back. A key that does not match would
     * fall back to that method's default.
     */
    private static Bundle createBundle(Builder builder) {
        Bundle b = new Bundle();
        b.putInt("purpose", builder.purpose);
        b.putBoolean("isMultiMode", builder.isMultiMode);
        b.putBoolean("isShowCamera", builder.isShowCamera);
        b.putBoolean("isCrop", builder.isCrop);
        b.putBoolean("isSaveRectangle", builder.isSaveRectangle);
        b.putInt("selectLimit", builder.selectLimit);
        b.putInt("focusWidth", builder.focusWidth);
        b.putInt("focusHeight", builder.focusHeight);
        b.putInt("outPutX", builder.outPutX);
        b.putInt("outPutY", builder.outPutY);
        b.putSerializable("style", builder.style);
        return b;
    }


    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        try {
            // The host activity must implement OnMediaListener. Otherwise mListener stays null
            // and picked images are never delivered.
            mListener = (OnMediaListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initParam runs first, so the arguments set purpose before any saved state can replace
        // it.
        initParam();

        // Restoring mPhotoFile and purpose keeps them after the fragment is recreated.
        if (savedInstanceState != null) {
            purpose = savedInstanceState.getInt("purpose");
            mPhotoFile = (File) savedInstanceState.getSerializable("mPhotoFile");
        }

        // The picker opens only on first creation. After recreation savedInstanceState is
        // non-null, so a recreated fragment does not open a second picker.
        if (savedInstanceState == null && purpose == MODEL_NO_WINDOW_CAMERA) {
            inCamera();
        } else if (savedInstanceState == null && purpose == MODEL_NO_WINDOW_PHOTO) {
            inAlbum();
        }
    }

    private void initParam() {
        Bundle bundle = getArguments();
        // These defaults apply only to missing keys. createBundle always writes every key, so with
        // the Builder they never take effect.
        purpose = bundle.getInt("purpose");
        isMultiMode = bundle.getBoolean("isMultiMode", true);
        isShowCamera = bundle.getBoolean("isShowCamera", false);
        isCrop = bundle.getBoolean("isCrop", false);
        isSaveRectangle = bundle.getBoolean("isSaveRectangle", true);
        selectLimit = bundle.getInt("selectLimit");
        focusWidth = bundle.getInt("focusWidth");
        focusHeight = bundle.getInt("focusHeight");
        outPutX = bundle.getInt("outPutX");
        outPutY = bundle.getInt("outPutY");
        // Stored as a Serializable and null when the Builder had no style set, in which case the
        // RECTANGLE default stays.
        CropImageView.Style argStyle = (CropImageView.Style) bundle.getSerializable("style");
        if (argStyle != null) {
            style = argStyle;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the photo file reference survives recreation; onCreate reads both keys back.
        outState.putSerializable("mPhotoFile", mPhotoFile);
        outState.putInt("purpose", purpose);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        initImagePicker();   //先配置好相关参数

        View v;

        // The no-window modes need no UI, so an empty LinearLayout is returned while the picker
        // activity is in front.
        if (purpose != MODEL_HAVE_WINDOW) {
            v = new LinearLayout(getActivity());
        } else {
            // The views are looked up before init, which attaches the click handlers to them.
            v = inflater.inflate(R.layout.lib_view_get_photo, container, false);
            tvCamera = v.findViewById(R.id.tvCamera);
            tvPhoto = v.findViewById(R.id.tvPhoto);
            tvCancel = v.findViewById(R.id.tvCancel);
            rootLayout = v.findViewById(R.id.layout);
            init();
        }
        return v;
    }

    /**
     * ImagePicker is a singleton, so these settings are global, and each new view overwrites the
     * settings of any earlier fragment.
     */
    private void initImagePicker() {
        //初始化相册
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setMultiMode(isMultiMode);  //多选
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器

        // 显示相机
        imagePicker.setShowCamera(isShowCamera);
        //开启裁剪
        imagePicker.setCrop(isCrop);

        //--------参数-----------------------------
        //是否按矩形区域保存
        imagePicker.setSaveRectangle(isSaveRectangle);
        //选中数量限制
        imagePicker.setSelectLimit(selectLimit);
        //裁剪形状
        imagePicker.setStyle(style);

        //聚焦宽度
        imagePicker.setFocusWidth(focusWidth);
        //聚焦高度
        imagePicker.setFocusHeight(focusHeight);
        //保存宽度
        imagePicker.setOutPutX(outPutX);
        //保存高度
        imagePicker.setOutPutY(outPutY);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Cancel and a tap on the root layout both pop the fragment off the back stack, closing the
     * sheet without a result.
     */
    private void init() {
        tvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inCamera();
            }
        });

        tvPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inAlbum();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    //相册
    private void inAlbum() {
        // Example: with selectLimit 6 and two images already in selImageList, the picker allows 4
        // more; with an empty list it allows all 6.
        ImagePicker.getInstance().setSelectLimit(selectLimit - selImageList.size());
        Intent intent = new Intent(getActivity(), ImageGridActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SELECT);
    }

    //相机
    private void inCamera() {
        // Unlike inAlbum, this leaves the select limit as initImagePicker set it.
        Intent intent = new Intent(getActivity(), ImageGridActivity.class);
        intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true); // 是否是直接打开相机
        startActivityForResult(intent, REQUEST_CODE_SELECT);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_CODE_ITEMS carries picked items. For any other result code, such as a
        // cancel, the method goes straight to popping the back stack.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS){
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                // The extra holds a serialized ArrayList of ImageItem. Only each item's path is
                // copied into a new ImageInfo, so two returned items give two ImageInfo objects in
                // the same order.
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);

                List<ImageInfo> imageInfos=null;
                // When images or mListener is null, imageInfos stays null and the method returns
                // below without calling the listener.
                if(images!=null&&mListener!=null){
                    imageInfos=new ArrayList<ImageInfo>();
                    for (int i=0;i<images.size();i++) {
                        ImageInfo imageInfo=new ImageInfo();
                        imageInfo.path = images.get(i).path;
                        imageInfos.add(imageInfo);
                    }
                }
                // This early return also skips the back-stack pop at the end, so the fragment
                // stays in place when nothing usable came back.
                if(imageInfos==null|| imageInfos.size()==0){
                    return;
                }
                mListener.onMedia(imageInfos);
            }

        }



        // Reached after delivery or on a non-item result, and closes the fragment in every mode.
        getActivity().getSupportFragmentManager().popBackStack();
    }


    /**
     * Collects the options for newInstance. isMultiMode is derived from selectLimit and isCrop, so
     * the order of those calls decides it.
     */
    public static class Builder {

        /**
         * Left null unless style() is called; while it is null the fragment keeps its RECTANGLE
         * default.
         */
        private CropImageView.Style style;   // 矩形  圆形
        private boolean isMultiMode = true;          // 多选
        private boolean isShowCamera = false;      // 是否显示相机按钮
        private boolean isCrop = false;              // 不裁剪
        private boolean isSaveRectangle = true;       //是否按矩形区域保存
        private int selectLimit = 6;          //选中数量限制

        /**
         * Fixed at construction and compared with the fragment's MODEL_* constants.
         */
        private final int purpose;   // 目的 MODEL_NO_WINDOW_CAMERA 等

        private int focusWidth;       //裁剪框的宽度。单位像素（圆形自动取较小的值）
        private int focusHeight;   //裁剪框的高度。单位像素（圆形自动取较小的值）
        private int outPutX;          //裁剪保存宽度
        private int outPutY;      //裁剪保存高度


        /**
         * @param purpose MODEL_NO_WINDOW_CAMERA 等
         */
        public Builder(int purpose) {
            this.purpose = purpose;
        }

        /**
         * 照片选择数量控制
         *
         * @param val  必须大于0
         */

        public Builder selectLimit(int val) {
            // A zero or negative limit is rejected at once with IllegalStateException.
            if (val <= 0)
                throw new IllegalStateException("The value of Val is greater than 0");
            this.selectLimit = val;
            // Example: selectLimit(1) turns multi mode off, and selectLimit(3) turns it on, even
            // after an earlier isCrop(true).
            if (selectLimit > 1) {//大于1 就是多选
                isMultiMode(true);
            } else {
                isMultiMode(false);
            }
            return this;
        }


        /**
         * Private, so multi mode changes only through selectLimit and isCrop.
         */
        private Builder isMultiMode(boolean val) {
            this.isMultiMode = val;
            return this;
        }

        /**
         * 是否显示相机按钮
         */
        public Builder isShowCamera(boolean val) {
            this.isShowCamera = val;
            return this;
        }


        /**
         * 设置裁剪
         */
        public Builder isCrop(boolean val) {//设置了裁剪， 那必不能多选
            // Order matters. isCrop(true) followed by selectLimit(3) turns multi mode back on, and
            // build then throws. selectLimit(3) followed by isCrop(true) ends in single mode and
            // passes.
            if (val) {
                isMultiMode(false);
            }
            this.isCrop = val;
            return this;
        }

        /**
         * 区域保存
         *
         * @param val  true 矩形保存
         */
        public Builder isSaveRectangle(boolean val) {
            this.isSaveRectangle = val;
            return this;
        }


        /**
         * 选择形状
         *
         * @param val  圆形或者矩形
         */
        public Builder style(CropImageView.Style val) {
            this.style = val;
            return this;
        }

        /**
         * 裁剪窗口的宽高
         * widtj 为 裁剪框的宽度。单位像素（圆形自动取较小的值）
         * height  为 裁剪框的高度。单位像素（圆形自动取较小的值）
         */
        public Builder focusWH(int widtj, int height) {
            this.focusWidth = widtj;
            this.focusHeight = height;
            return this;
        }

        /**
         * 输出图片的宽高
         */
        public Builder outPutXY(int X, int Y) {
            this.outPutX = X;
            this.outPutY = Y;
            return this;
        }


        /**
         * 构建
         */
        public CapturingPhotoV2Fragment build(Activity activity) {
            if (lock == null) {
                lock = new ReentrantLock();
            }
            lock.lock();

            // If either focus size is zero, all four sizes are replaced, including any set through
            // outPutXY. Example: if Utils.getWindowWidth returns 1080, the crop box becomes 880 by
            // 880 and is saved at 880 by 880.
            if (this.focusWidth == 0 || this.focusHeight == 0) {

                int res = Utils.getWindowWidth(activity) - 200;  //窗口的宽
                int default_focusWidth = res;
                int default_focusHeight = res;
                int default_outPutX = res;//保存宽度
                int default_outPutY = res;
                this.focusWidth = default_focusWidth;
                this.focusHeight = default_focusHeight;
                this.outPutX = default_outPutX;
                this.outPutY = default_outPutY;
            }


            // Multi mode starts as true, so a Builder that calls isCrop(true) needs no selectLimit
            // call. Any later selectLimit above 1 makes this check throw.
            if (isCrop && isMultiMode) {
                throw new IllegalStateException("The two field cannot be true at the same time");
            }
            CapturingPhotoV2Fragment fragment = CapturingPhotoV2Fragment.newInstance(this);
            // style is also set directly on the instance; initParam sets it again from the
            // arguments in onCreate.
            if (style != null) {
                fragment.style = this.style;
            }
            lock.unlock();
            lock = null;
            return fragment;
        }
    }
}
