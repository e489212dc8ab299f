/*
 * Shows an edit form for one quotation line: an existing material or service passed in the
 * arguments, or a new material when none is passed. onCreateView inflates the header and form and
 * stores the arguments. onActivityCreated then fills the form from that model and sets the allowed
 * price range, so the views exist before any data is shown. On commit, deliverData parses and
 * range-checks the price and writes unit, price and remarks into the model read from the
 * arguments. It returns that model with its two list indices as the fragment result, then closes
 * the screen.
 */
package com.teltedor.measure.view.quotation;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.util.ViewScaler;
import com.teltedor.measure.view.quotation.model.MaterialModel;
import com.teltedor.measure.view.quotation.model.ServiceModel;
import com.teltedor.measure.view.quotation.widget.UnitPoupWindow;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 添加报价项内容界面
 */
public class AddQuoItemFragment extends SBaseFragment implements View.OnClickListener {
    private static final String TAG = "AddQuoItemFragment";
    // 头部控件
    private TextView mBackView;
    private TextView mTitleView;
    private TextView mRightView;
    // 一级链表下标 二级链表下标
    private int index1, index2;

    // 内容界面控件
    private TextView mCategoryView; // 工项类别Text
    private TextView mNameView; // 名称 (服务)
    private EditText mEditNameView;// 名称(材料) 可编辑
    EditText mPriceView; // 价格
    TextView mUnitContent; // 单位内容
    private TextView mPriceDurtView; // 价格区间提示
    private FrameLayout mUnitLayout; // 单位布局
    private EditText mDecView; // 描述
    private Button mCommitBtn; // 提交按钮

    // 数据模型
    private Serializable mEditData;
    private ImageView mUnitArrow;
    /**
     * Allowed prices, set in onActivityCreated. The first and last entries act as the lower and
     * upper bounds, and an array shorter than two disables both the range check and the hint.
     */
    private float[] mPriceList;

    // fragment缓存view
    private View rootView;

    /**
     * Empty or non-numeric text in the price field is rejected with a message.
     */
    private void deliverData() {
        // 判断输入价格是否在区间内
        float inputPrice;
        try {
            inputPrice = Float.valueOf(mPriceView.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(getContext(), "请输入正确的价格！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Bounds are inclusive. With a price list {100, 150, 200}, both 100 and 200 pass, while
        // 99.5 or 250 show the out-of-range toast and keep the screen open.
        if (mPriceList.length >= 2
                && (inputPrice < mPriceList[0] || inputPrice > mPriceList[mPriceList.length - 1])) {
            Toast.makeText(getContext(), "您输入的价格超出价格区间！", Toast.LENGTH_SHORT).show();
        } else {
            Bundle bundle = new Bundle();
            // For a new material nothing is put in the bundle, so the caller receives RESULT_OK
            // with an empty bundle.
            if (mEditData != null) {
                // 选中的position值,哪一块的哪一个
                bundle.putInt("index1", index1);
                bundle.putInt("index2", index2);
                // 数据修改
                if (mEditData instanceof MaterialModel) {
                    ((MaterialModel) mEditData).setUnit(mUnitContent.getText().toString());
                    ((MaterialModel) mEditData).setPrice(inputPrice);
                    ((MaterialModel) mEditData).setRemarks(mDecView.getText().toString());
                } else if (mEditData instanceof ServiceModel) {
                    ((ServiceModel) mEditData).setUnit(mUnitContent.getText().toString());
                    // 处理成1位小数点
                    String decimalFormat = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US)).format(inputPrice);
                    // Locale.US forces a dot as the decimal separator, so parseFloat can read the
                    // text back. For example, 12.34 formats as "12.3" and 12.0 as "12". Only
                    // service prices are rounded this way; material prices are stored exactly as
                    // parsed.
                    float format = Float.parseFloat(decimalFormat);
                    ((ServiceModel) mEditData).setPrice(format);
                    ((ServiceModel) mEditData).setRemarks(mDecView.getText().toString());
                }
                // The edited model goes back under data, next to index1 and index2.
                bundle.putSerializable("data", mEditData);
            }
            setFramgentResult(Activity.RESULT_OK, bundle);
            _mActivity.onBackPressed();
        }
    }

    /**
     * 将float[]转为ArrayList
     *
     * @param priceList 传入的价格区间
     */
    private ArrayList<String> floatToStringArray(float[] priceList) {
        // For example, {100f, 150.5f} becomes ["100.0", "150.5"], the strings String.valueOf
        // produces for floats.
        ArrayList<String> pricesAsString = new ArrayList<String>();
        for (int i = 0; i < priceList.length; i++) { // 用for循环实现
            pricesAsString.add(String.valueOf(priceList[i]));
        }
        return pricesAsString;
    }

    /**
     * 初始化内容界面控件
     */
    private void initContentView() {
        // 先将layout inflate进来,然后在添加到父容器中
        View contentView = LayoutInflater.from(_mActivity).inflate(
                R.layout.layout_quo_add_item_content, null);
        ((ViewGroup) rootView).addView(contentView);

        // 初始化内容界面控件
        mCategoryView = (TextView) contentView.findViewById(R.id.add_quo_category_content);
        mNameView = (TextView) contentView.findViewById(R.id.add_quo_name_content);
        mPriceView = (EditText) contentView.findViewById(R.id.add_quo_price_content);
        mPriceDurtView = (TextView) contentView.findViewById(R.id.add_quo_price_duration);
        mUnitLayout = (FrameLayout) contentView.findViewById(R.id.add_quo_unit_layout);
        mUnitArrow = (ImageView) contentView.findViewById(R.id.add_quo_unit_img_select);
        mDecView = (EditText) contentView.findViewById(R.id.add_quo_content_desc);
        mCommitBtn = (Button) contentView.findViewById(R.id.add_quo_commit_btn);
        mEditNameView = (EditText) contentView.findViewById(R.id.add_quo_name_edit_content);
        mUnitContent = (TextView) contentView.findViewById(R.id.add_quo_unit_content);

        // 添加事件监听
        mUnitLayout.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);
    }

    /**
     * 初始化头部
     */
    private void initHeadView() {
        // 获取屏幕缩放比例
        float scaleFactor = ScreenUtil.getScaleFactor(_mActivity);
        // 缩放头部
        ViewScaler.scaleView(rootView.findViewById(R.id.quotation_header), scaleFactor, 0);

        mBackView = (TextView) rootView.findViewById(R.id.tv_quotation_back);
        mTitleView = (TextView) rootView.findViewById(R.id.quotation_head_title);
        mRightView = (TextView) rootView.findViewById(R.id.tv_quotation_right);
        // 添加监听
        mBackView.setOnClickListener(this);
        mRightView.setOnClickListener(this);

        mTitleView.setText("编辑");
        // The right header view is hidden, so committing goes through the form's button.
        mRightView.setVisibility(View.GONE);
    }

    /**
     * 初始化view的方法
     */
    private void initViews() {
        initHeadView();
        initContentView();
    }

    public static AddQuoItemFragment newInstance() {
        return new AddQuoItemFragment();
    }

    /**
     * 传入数据,初始化数据模型
     */
    public static AddQuoItemFragment newInstance(Object entity, int index1, int index2) {
        AddQuoItemFragment fragment = new AddQuoItemFragment();
        Bundle args = new Bundle();
        // An entity of any other type, or null, stores no data entry. The fragment then opens as a
        // new-material form.
        if (entity instanceof MaterialModel) {
            args.putSerializable("data", (MaterialModel) entity);
        } else if (entity instanceof ServiceModel) {
            args.putSerializable("data", (ServiceModel) entity);
        }
        args.putInt("index1", index1);
        args.putInt("index2", index2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 显示价格popWindow
     */
    private void showPricePopupWindow() {
        // 获取价格区间
        ArrayList<String> prices = floatToStringArray(mPriceList);
        // 创建一个ArrayAdapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_1, prices);
        // 创建延展的popupWindow,将ArrayAdapter传入进行数据装配
        UnitPoupWindow mUnitPoupWindow = new UnitPoupWindow(getContext(), adapter, 0);
        // 设置监听获取点击的数据
        mUnitPoupWindow.setItemSelectedListener(new UnitPoupWindow.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String data) {
                // The chosen price string replaces the field's text and is parsed only on commit.
                mPriceView.setText(data);
            }
        });
        // 将创建popupWindow作为这个EditText的延展组件进行显示
        mUnitPoupWindow.showAsDropDown(mPriceView, 0, 0.0f);
    }

    /**
     * 显示单位popWindow
     */
    private void showUnitPopupWindow() {
        // 创建一个ArrayAdapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_1,
                getActivity().getResources().getStringArray(R.array.unit_id_value));
        // 创建延展的popupWindow,将ArrayAdapter传入进行数据装配
        UnitPoupWindow mUnitPoupWindow = new UnitPoupWindow(getContext(), adapter, 0);
        // 设置监听获取点击的数据
        mUnitPoupWindow.setItemSelectedListener(new UnitPoupWindow.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String data) {
                // The chosen unit text is what deliverData later writes into the model.
                mUnitContent.setText(data);
            }
        });
        // 将创建popupWindow作为单位布局的延展组件进行显示
        mUnitPoupWindow.showAsDropDown(mUnitLayout, 0, 0.0f);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 数据填充
        if (mEditData != null) {
            if (mEditData instanceof MaterialModel) {
                mCategoryView.setText("材料");
                mNameView.setText(((MaterialModel) mEditData).name);
                mPriceView.setText(((MaterialModel) mEditData).price + "");
                mDecView.setText(((MaterialModel) mEditData).remarks);
                mUnitContent.setText(((MaterialModel) mEditData).unit);

                // 获取价格区间
                mPriceList = ((MaterialModel) mEditData).price_list;
            } else if (mEditData instanceof ServiceModel) {
                // A service shows its own subtype as the category, while a material always shows
                // 材料.
                mCategoryView.setText(((ServiceModel) mEditData).subtype);
                mNameView.setText(((ServiceModel) mEditData).name);
                mPriceView.setText(((ServiceModel) mEditData).price + "");
                mUnitContent.setText(((ServiceModel) mEditData).unit);
                mDecView.setText(((ServiceModel) mEditData).remarks);

                // 获取价格区间
                mPriceList = ((ServiceModel) mEditData).price_list;
            }
        } else {
            // For a new entry the name becomes editable and no price range applies.
            mCategoryView.setText("材料");
            mEditNameView.setVisibility(View.VISIBLE);
            mNameView.setVisibility(View.GONE);

            // An empty array rather than null lets deliverData and the hint below read its length.
            mPriceList = new float[0];
        }
        // 设置区间提示
        if (mPriceList.length >= 2) {
            mPriceDurtView.setText("价格区间：[" + mPriceList[0]
                    + "-" + mPriceList[mPriceList.length - 1] + "]");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_quotation_back: // 返回上一级
                _mActivity.onBackPressed();
                break;
            case R.id.add_quo_unit_layout: // 单位选择
                break;
            case R.id.add_quo_commit_btn: // 提交按钮
                deliverData();
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the shared quotation layout. initContentView then appends the form to it, which
        // requires rootView to be a ViewGroup.
        rootView = inflater.inflate(R.layout.fragment_quotation, container, false);

        initViews();
        // 获取传进来的数据模型
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Arguments are read after initViews. The views are filled from them later, in
            // onActivityCreated.
            mEditData = arguments.getSerializable("data");

            index1 = arguments.getInt("index1");
            index2 = arguments.getInt("index2");
        }

        return rootView;
    }
}
