/*
 * Builds the quotation screen for the house record whose key is `no`. After the view appears, it
 * loads the service suits and the user's service catalogue, reads the saved house record and floor
 * plan, and builds one QuotationModel per plan room, plus four fixed trade rows when no quotation
 * was saved yet. Each row is shown as a QuoRoomItemView in mContentLayout, whose last child is
 * always the add-room row, so every loop over rows stops at childCount - 1. Results from the
 * add-room, room-service and settlement screens come back through onFragmentResult. Pressing back
 * rebuilds quoData from the rows and writes it as JSON to the house record on a new thread.
 */
package com.teltedor.measure.view.quotation;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.data.BaseDao;
import com.teltedor.measure.data.HouseLayoutEntity;
import com.teltedor.measure.floorplan.FloorPlan;
import com.teltedor.measure.floorplan.Room;
import com.teltedor.measure.network.QuoServiceManager;
import com.teltedor.measure.network.QuotationCalculator;
import com.teltedor.measure.ui.helper.CommonUtils;
import com.teltedor.measure.util.PreferenceHelper;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.util.ViewScaler;
import com.teltedor.measure.view.quotation.model.ChargeListData;
import com.teltedor.measure.view.quotation.model.QuoDataModel;
import com.teltedor.measure.view.quotation.model.ServiceModel;
import com.teltedor.measure.view.quotation.model.ServicesuitResp;
import com.teltedor.measure.view.quotation.widget.QuoRoomItemView;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class QuotationFragment extends SBaseFragment implements View.OnClickListener {

    /**
     * Request codes matched in onFragmentResult: the settlement screen returns discount, buyout
     * price and tax; the add-room screen returns areas and a room name; QUO_ROOM_ITEM results
     * carry add_data and roomId.
     */
    private static final int QUO_SETTLE_REQUEST = 3333;
    public static final int ADD_ROOM_CODE = 2222;
    public static final int QUO_ROOM_ITEM = 1111;
    /**
     * Holds the header and, once initContentView runs, the inflated room content layout, so it
     * must be a ViewGroup.
     */
    private ViewGroup rootView;
    /**
     * The add-room row, kept as the last child of mContentLayout.
     */
    private FrameLayout addLaout;
    private TextView mBackView, mTitleView, mRightView, mAddRoomView;
    private ImageView mFolderView;
    /**
     * Tag values stored on mFolderView to record which of the two folder states the rows are in.
     */
    private static final String OPEN_FLAG = "0";
    private static final String CLOSE_FLAG = "1";
    LinearLayout mContentLayout;
    /**
     * Key of the house record; settlement and saving do nothing while it is empty.
     */
    String no;
    /**
     * Quotation being edited; its details are rebuilt from the row views before settlement and
     * before each save.
     */
    QuoDataModel quoData;
    private QuotationCalculator mQuoCalculatePresenter;

    /**
     * Floor plan parsed from the house record; findPlanRoom and the calculator read rooms from it.
     */
    private FloorPlan mDrawModel;

    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment;
     * InitContentTask is posted to it.
     */
    private Handler mHandler = new Handler();
    Gson gson = new Gson();
    /**
     * Room-type suits and the full service catalogue, both loaded in initContentView before
     * initDataFromDB uses them.
     */
    private List<ServicesuitResp.ServiceSuit> mSuitDatas;
    private ArrayList<ServiceModel> mAllServiceModels;
    /**
     * Ids of saved quotation rows that must not be restored when the saved quotation is merged
     * with the plan.
     */
    private ArrayList<String> mDeleteIds;

    public QuotationFragment() {
    }

    public static QuotationFragment newInstance() {
        return new QuotationFragment();
    }

    /**
     * Arguments are set only for a non-empty number; otherwise the fragment has no arguments and
     * `no` stays null unless saved state supplies it.
     */
    public static QuotationFragment newInstance(String no) {
        QuotationFragment fragment = new QuotationFragment();
        if (!TextUtils.isEmpty(no)) {
            Bundle bundle = new Bundle();
            bundle.putString("no", no);
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    /**
     * The delete ids are stored only together with a non-empty number, so they are lost when `no`
     * is empty.
     */
    public static QuotationFragment newInstance(String no, ArrayList<String> deleteIds) {
        QuotationFragment fragment = new QuotationFragment();
        if (!TextUtils.isEmpty(no)) {
            Bundle bundle = new Bundle();
            bundle.putString("no", no);
            bundle.putStringArrayList("deleteId", deleteIds);
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, as the fragment framework attaches the returned view itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_quotation, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewCreated runs before this and may already have set `no` from the arguments; saved
        // state is used only when that left it empty.
        if (savedInstanceState != null && TextUtils.isEmpty(no)) {
            no = (String) savedInstanceState.get("no");
        }
        // Builds the room content 60 ms later on the handler rather than here, so it always runs
        // after initViews has set up the header.
        mHandler.postDelayed(new InitContentTask(this), 60);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments, when present, overwrite `no` on every view creation, and mDeleteIds is read
        // from the same bundle.
        Bundle bundle = getArguments();
        if (bundle != null) {
            no = bundle.getString("no");
            mDeleteIds = bundle.getStringArrayList("deleteId");
        }
        initViews();
    }

    @Override
    protected void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
    }

    private void initViews() {
        initHeadView();
    }

    private void initHeadView() {
        // Scales the header by the screen factor before its views are looked up.
        float scale = ScreenUtil.getScaleFactor(_mActivity);
        ViewScaler.scaleView(rootView.findViewById(R.id.quotation_header), scale, 0);
        mBackView = (TextView) rootView.findViewById(R.id.tv_quotation_back);
        mTitleView = (TextView) rootView.findViewById(R.id.quotation_head_title);
        mRightView = (TextView) rootView.findViewById(R.id.tv_quotation_right);
        mBackView.setOnClickListener(this);
        mRightView.setOnClickListener(this);

        mTitleView.setText("一键报价");
        mRightView.setText("结算");
        mRightView.setTextColor(Color.parseColor("#33b371"));
        mRightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        mFolderView = (ImageView) rootView.findViewById(R.id.folder_select_iv);
        mFolderView.setVisibility(View.VISIBLE);
        mFolderView.setOnClickListener(this);
        // The folder starts in the OPEN_FLAG state, so the first tap takes the first branch of
        // doFolderAction.
        mFolderView.setTag(OPEN_FLAG);
    }

    final void initContentView() {
        // Inflated with a null parent and then added to rootView, so the layout's root parameters
        // from XML are not applied.
        View childView = LayoutInflater.from(_mActivity).inflate(R.layout.quo_room_content_layout, null);
        rootView.addView(childView);
        mContentLayout = (LinearLayout) childView.findViewById(R.id.quo_room_content_layout);

        // Suits and catalogue must be loaded before addContent, because initDataFromDB picks room
        // services from them; the user id defaults to an empty string.
        QuoServiceManager quoServiceManager = new QuoServiceManager();
        mSuitDatas = quoServiceManager.loadServiceSuits();
        String userId = ScreenUtil.getConfigString(getContext(), "userId", "");
        mAllServiceModels = quoServiceManager.loadServices(userId);

        addContent();
    }

    private void addContent() {
        // Room rows are added first, then the add-room row is appended, which keeps it last.
        initDataFromDB();
        addLaout = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.quo_add_room, null);
        mAddRoomView = (TextView) addLaout.findViewById(R.id.quo_add_room_tv);
        mContentLayout.addView(addLaout);
        mAddRoomView.setOnClickListener(this);
    }

    private void doFolderAction() {
        // A null tag is treated like OPEN_FLAG: rows get true and the tag becomes CLOSE_FLAG; any
        // other tag gets false and goes back to OPEN_FLAG.
        String tag = (String) mFolderView.getTag();
        if (tag == null || OPEN_FLAG.equals(tag)) {
            mFolderView.setImageResource(R.mipmap.folder_close);
            // More than one child means at least one room row besides the add-room row; every
            // child before the last is cast to QuoRoomItemView.
            if (mContentLayout != null && mContentLayout.getChildCount() > 1) {
                int count = mContentLayout.getChildCount();
                for (int i = 0; i < count - 1; i++) {
                    QuoRoomItemView childAt = (QuoRoomItemView) mContentLayout.getChildAt(i);
                    childAt.showOrHideContent(true);
                }
            }
            mFolderView.setTag(CLOSE_FLAG);
        } else {
            mFolderView.setImageResource(R.mipmap.folder_open);
            if (mContentLayout != null && mContentLayout.getChildCount() > 1) {
                int count = mContentLayout.getChildCount();
                for (int i = 0; i < count - 1; i++) {
                    QuoRoomItemView childAt = (QuoRoomItemView) mContentLayout.getChildAt(i);
                    childAt.showOrHideContent(false);
                }
            }
            mFolderView.setTag(OPEN_FLAG);
        }
    }

    /**
     * Appends one row per detail in list order; a null model or an empty detail list adds nothing.
     * isTopLevel is passed straight to setDatas.
     */
    private void initContent(QuoDataModel quoData, boolean isTopLevel) {
        if (quoData == null) {
            return;
        }
        ArrayList<QuoDataModel.QuotationModel> details = quoData.details;
        if (details == null || details.size() <= 0) {
            return;
        }
        int size = details.size();
        for (int i = 0; i < size; i++) {
            QuoDataModel.QuotationModel quotationModel = details.get(i);
            QuoRoomItemView quoRoomItemView = new QuoRoomItemView(getActivity());
            mContentLayout.addView(quoRoomItemView);
            if (quotationModel.area_list == null) {
                // Missing areas become four zeros in the model as well as the header, so later
                // reads of area_list do not meet null.
                quotationModel.area_list = new float[]{0, 0, 0, 0};
                quoRoomItemView.setRoomHeadData(quotationModel.category, 0, 0, 0, 0);
            } else {
                quoRoomItemView.setRoomHeadData(quotationModel.category, quotationModel.area_list[0], quotationModel.area_list[1], quotationModel.area_list[2], quotationModel.area_list[3]);
            }
            quoRoomItemView.setDatas(quotationModel.services, isTopLevel);
            // The row's tag holds its model; onFragmentResult reads the id and category from it to
            // find the row to update.
            quoRoomItemView.setTag(quotationModel);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the number is kept; the quotation itself is rebuilt from the database when the
        // content is initialised again.
        outState.putString("no", no);
    }

    @Override
    public boolean onBackPressedSupport() {
        // The save thread is started before back is handled, so it runs while the fragment is
        // leaving.
        saveData();
        return super.onBackPressedSupport();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_quotation_back:
                _mActivity.onBackPressed();
                break;
            case R.id.tv_quotation_right:
                toSettlementFragment();
                break;
            case R.id.folder_select_iv:
                doFolderAction();
                break;
            case R.id.quo_add_room_tv:
                // The add-room screen returns its data through onFragmentResult under
                // ADD_ROOM_CODE.
                startForResult(SpecialRoomAddFragment.newInstance(), ADD_ROOM_CODE);
                break;
        }
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (requestCode == ADD_ROOM_CODE && resultCode == RESULT_OK && data != null) {
            // Each of the three area keys must hold a parseable number, since Float.parseFloat
            // throws otherwise. The areas go into area_list and the header in the order top,
            // bottom, wall, 0.
            float bottom = Float.parseFloat(data.getString("bottom", null));
            float top = Float.parseFloat(data.getString("top", null));
            float wall = Float.parseFloat(data.getString("wall", null));
            String room = data.getString("room", null);
            // With no quotation yet, an empty model and an empty FloorPlan are created so later
            // lookups in findPlanRoom have a plan to search.
            if (quoData == null) {
                quoData = new QuoDataModel();
                quoData.details = new ArrayList<>();
                mDrawModel = new FloorPlan();
            }
            // A manually added room gets a generated UUID as its id, so findPlanRoom never matches
            // it.
            QuoDataModel.QuotationModel quotationModel = quoData.new QuotationModel();
            quotationModel.id = CommonUtils.generateUuid();
            quotationModel.category = room;
            quotationModel.services = new ArrayList<>();
            quotationModel.area_list = new float[]{top, bottom, wall, 0f};
            quoData.details.add(quotationModel);
            QuoRoomItemView quoRoomItemView = new QuoRoomItemView(getActivity());
            quoRoomItemView.setDatas(quotationModel.services, true);
            quoRoomItemView.setTag(quotationModel);
            // The add-room row is removed and re-added so the new room lands just before it and it
            // stays last.
            mContentLayout.removeView(addLaout);
            mContentLayout.addView(quoRoomItemView);
            mContentLayout.addView(addLaout);
            quoRoomItemView.setRoomHeadData(room, top, bottom, wall, 0);
        } else if (requestCode == QUO_ROOM_ITEM && resultCode == RESULT_OK && data != null) {
            // Updates only the first row whose model id equals roomId; nothing happens when
            // add_data is null or empty or no room row exists.
            ArrayList<ServiceModel> add_data = (ArrayList<ServiceModel>) data.getSerializable("add_data");
            String roomCode = data.getString("roomId");
            if (add_data != null && add_data.size() > 0 && mContentLayout.getChildCount() > 1) {
                int count = mContentLayout.getChildCount();
                for (int i = 0; i < count - 1; i++) {
                    QuoRoomItemView childAt = (QuoRoomItemView) mContentLayout.getChildAt(i);
                    QuoDataModel.QuotationModel tag = (QuoDataModel.QuotationModel) childAt.getTag();
                    if (tag.id != null && tag.id.equals(roomCode)) {
                        // A plan room with that name counts services by its function name.
                        // Otherwise a category contained in the literal trade string counts with a
                        // null room, e.g. "水电" or "拆建" match but "主卧" does not. Any other row gets
                        // fillAreas from its model.
                        Room room1 = findPlanRoom(roomCode);
                        if (room1 != null) {
                            mQuoCalculatePresenter.calculateCounts(room1.funcName, add_data, room1, mDrawModel);
                        } else if ("水电安装其它拆建".contains(tag.category)) {
                            mQuoCalculatePresenter.calculateCounts(tag.category, add_data, room1, mDrawModel);
                        } else {
                            mQuoCalculatePresenter.fillAreas(tag, add_data);
                        }
                        // The row now shows the returned list in place of its previous services.
                        childAt.setDatas(add_data, true);
                        break;
                    }
                }
            }
        } else if (requestCode == QUO_SETTLE_REQUEST && resultCode == RESULT_OK && data != null) {
            // Only reached after toSettlementFragment, which starts settlement only when quoData
            // is non-null. A zero or missing discount is stored as 1f, a zero buyout price leaves
            // the old one, and tax changes only when present.
            float discount = data.getFloat("discount", 0);
            float buyoutPrice = data.getFloat("buyout_price", 0);
            ChargeListData.Discount tax = (ChargeListData.Discount) data.getSerializable("tax");
            if (discount != 0) {
                quoData.discount = discount;
            } else {
                quoData.discount = 1f;
            }
            if (buyoutPrice != 0) {
                quoData.buyout_price = buyoutPrice;
            }
            if (tax != null) {
                quoData.tax = tax;
            }
        }
    }

    /**
     * Linear search of the plan's rooms by name; plan-derived rows use the room name as their id,
     * so the match is by name. Returns null when nothing matches.
     */
    private Room findPlanRoom(String roomCode) {
        ArrayList<Room> rooms = mDrawModel.getRooms();
        if (rooms != null && rooms.size() > 0) {
            int size = rooms.size();
            for (int i = 0; i < size; i++) {
                Room room = rooms.get(i);
                if (room.name.equals(roomCode)) {
                    return room;
                }
            }
        }
        return null;
    }

    /**
     * Builds quoData from the house record matching `no`; with no record, nothing is added and
     * quoData stays null. A parsed saved quotation is merged with the plan rooms, otherwise rows
     * come from the plan alone.
     */
    private void initDataFromDB() {
        mQuoCalculatePresenter = new QuotationCalculator();
        BaseDao<HouseLayoutEntity> dao = new BaseDao<>();
        ArrayList<HouseLayoutEntity> layouts = (ArrayList<HouseLayoutEntity>) dao.queryByEq(HouseLayoutEntity.class, "no", no);
        int roomSize;
        if (layouts.size() > 0) {
            HouseLayoutEntity entity = layouts.get(0);
            String quotation_data = entity.getQuotationData();
            // quoData always starts empty; the saved JSON goes into a separate detailModel, and a
            // parse failure leaves it null and falls through to the fresh path.
            quoData = new QuoDataModel();
            quoData.details = new ArrayList<>();
            QuoDataModel detailModel = null;
            try {
                detailModel = gson.fromJson(quotation_data, QuoDataModel.class);
            } catch (Exception e) {

            }
            // A house whose details were never saved holds no plan yet: the drawing's own is quoted.
            mDrawModel = new FloorPlan(entity.getData() != null ? entity.getData()
                    : PreferenceHelper.getInstance().getString("sketch_data", ""));
            //如果有报价单
            if (detailModel != null) {
                // Plan rooms are visited in RoomNameComparator order, and each is matched to a
                // saved row whose id equals the room name.
                ArrayList<Room> rooms = mDrawModel.getRooms();
                sortRoomByName(rooms);
                //用于快速查找判断quoDetail里面有无此房间
                ArrayList<String> rids = new ArrayList<>();
                if (rooms != null && rooms.size() > 0) {
                    roomSize = rooms.size();
                    for (int i = 0; i < roomSize; i++) {
                        Room room = rooms.get(i);
                        int position = findQuoPositionByRoomId(room.name, detailModel);
                        String category = room.funcName;
                        // A room with no saved row gets a new row with suit services and areas
                        // {floor, floor, wall, 0}.
                        if (position == -1) {
                            QuoDataModel.QuotationModel quotationModel = quoData.new QuotationModel();
                            quotationModel.category = category;
                            quotationModel.id = room.name;
                            quotationModel.services = getServiceSuitByRoom(category);
                            mQuoCalculatePresenter.calculateCounts(category, quotationModel.services, room, mDrawModel);
                            quoData.details.add(quotationModel);
                            float[] roomArea = getRoomArea(mDrawModel, room);
                            quotationModel.area_list = new float[]{roomArea[0], roomArea[0], roomArea[1], 0};
                        } else {
                            QuoDataModel.QuotationModel quotationModel = detailModel.details.get(position);
                            //发现mDeleteIds已经包含了此id,则不对此房间进行替换
                            if (mDeleteIds == null || !mDeleteIds.contains(quotationModel.id)) {
                                // Digits are stripped from the room's current function name, e.g.
                                // "次卧2" becomes "次卧". If the saved category still contains that
                                // base, saved services are kept and only filled when null;
                                // otherwise the room changed type and its services are reloaded
                                // from the suit.
                                String matchingDigit = Pattern.compile("[0123456789]").matcher(category).replaceAll("")
                                        .trim();
                                if (quotationModel.category.contains(matchingDigit)) {
                                    quotationModel.category = category;
                                    if (quotationModel.services == null) {
                                        quotationModel.services = getServiceSuitByRoom(category);
                                        mQuoCalculatePresenter.calculateCounts(category, quotationModel.services, room, mDrawModel);
                                    }
                                } else {
                                    quotationModel.category = category;
                                    quotationModel.services = getServiceSuitByRoom(category);
                                    mQuoCalculatePresenter.calculateCounts(category, quotationModel.services, room, mDrawModel);
                                }

                                // Areas are recomputed from the current plan even for kept rows,
                                // and the category always takes the current function name.
                                float[] roomArea = getRoomArea(mDrawModel, room);
                                quotationModel.area_list = new float[]{roomArea[0], roomArea[0], roomArea[1], 0};
                                quoData.details.add(quotationModel);
                                rids.add(room.name);
                            }
                        }
                    }
                    // The remaining saved rows, not deleted and not merged with a room, are
                    // appended after the room rows in saved order.
                    for (int i = 0; i < detailModel.details.size(); i++) {
                        QuoDataModel.QuotationModel quotation = detailModel.details.get(i);
                        String id = quotation.id;
                        if ((mDeleteIds != null && (mDeleteIds.contains(id) || mDeleteIds.contains(id))) || rids.contains(quotation.id)) {
                            continue;
                        }
                        quoData.details.add(quotation);
                    }
                    // Rows are shown only when the plan has at least one room; the return keeps
                    // the fresh path from running as well.
                    initContent(quoData, true);
                }
                return;
            }
            //如果没有报价单
            ArrayList<Room> rooms = mDrawModel.getRooms();
            sortRoomByName(rooms);
            if (rooms != null && rooms.size() > 0) {
                Float[] funcAreas = new Float[rooms.size()];
                Float[] funcCircumferences = new Float[rooms.size()];
                roomSize = rooms.size();
                for (int i = 0; i < roomSize; i++) {
                    Room room = rooms.get(i);
                    QuoDataModel.QuotationModel quotationModel = quoData.new QuotationModel();
                    quotationModel.category = room.funcName;
                    quotationModel.id = room.name;
                    quotationModel.services = getServiceSuitByRoom(room.funcName);
                    mQuoCalculatePresenter.calculateCounts(room.funcName, quotationModel.services, room, mDrawModel);
                    quoData.details.add(quotationModel);
                    float area = mDrawModel.computeRoomArea(room);
                    float cost = mDrawModel.computeRoomWallArea(room);
                    // Locale.US keeps the dot separator that Float.parseFloat reads. Values round
                    // to at most two decimals, e.g. area -12.346 becomes abs 12.346, then "12.35",
                    // then 12.35.
                    DecimalFormat decimalFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
                    float areaf = Float.parseFloat(decimalFormat.format(Math.abs(area)));//format 返回的是字符串
                    float costf = Float.parseFloat(decimalFormat.format(Math.abs(cost)));//format 返回的是字符串
                    // Index 0 and index 1 both hold the floor area, and index 2 holds
                    // computeRoomWallArea.
                    quotationModel.area_list = new float[]{areaf, areaf, costf, 0};
                }
                // Trade rows have zero areas, take services from filterSuitServices and count with
                // a null room; the "拆建" row uses the "拆建瓦工" key for both calls.
                QuoDataModel.QuotationModel quotationModel = quoData.new QuotationModel();
                quotationModel.category = "水电";
                quotationModel.id = CommonUtils.generateUuid();
                quotationModel.services = new ArrayList<>();
                quotationModel.area_list = new float[]{0, 0, 0, 0};
                mQuoCalculatePresenter.filterSuitServices("水电", mAllServiceModels, quotationModel.services, mSuitDatas);
                mQuoCalculatePresenter.calculateCounts("水电", quotationModel.services, null, mDrawModel);
                quoData.details.add(quotationModel);
                quotationModel = quoData.new QuotationModel();
                quotationModel.category = "拆建";
                quotationModel.id = CommonUtils.generateUuid();
                quotationModel.services = new ArrayList<>();
                quotationModel.area_list = new float[]{0, 0, 0, 0};
                mQuoCalculatePresenter.filterSuitServices("拆建瓦工", mAllServiceModels, quotationModel.services, mSuitDatas);
                mQuoCalculatePresenter.calculateCounts("拆建瓦工", quotationModel.services, null, mDrawModel);
                quoData.details.add(quotationModel);
                quotationModel = quoData.new QuotationModel();
                quotationModel.category = "安装";
                quotationModel.id = CommonUtils.generateUuid();
                quotationModel.services = new ArrayList<>();
                quotationModel.area_list = new float[]{0, 0, 0, 0};
                mQuoCalculatePresenter.filterSuitServices("安装", mAllServiceModels, quotationModel.services, mSuitDatas);
                mQuoCalculatePresenter.calculateCounts("安装", quotationModel.services, null, mDrawModel);
                quoData.details.add(quotationModel);
                quotationModel = quoData.new QuotationModel();
                quotationModel.category = "其它";
                quotationModel.id = CommonUtils.generateUuid();
                quotationModel.services = new ArrayList<>();
                quotationModel.area_list = new float[]{0, 0, 0, 0};
                mQuoCalculatePresenter.filterSuitServices("其它", mAllServiceModels, quotationModel.services, mSuitDatas);
                mQuoCalculatePresenter.calculateCounts("其它", quotationModel.services, null, mDrawModel);
                quoData.details.add(quotationModel);
                initContent(quoData, true);
            }
        }
    }

    /**
     * Returns the index of the first saved detail whose id equals the room name, or -1;
     * detailModel.details must be non-null.
     */
    private int findQuoPositionByRoomId(String id, QuoDataModel detailModel) {
        int size = detailModel.details.size();
        for (int i = 0; i < size; i++) {
            if (id.equals(detailModel.details.get(i).id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns {floor area, wall area}, each made positive and rounded like the fresh path, e.g.
     * -8.004 gives 8.
     */
    private float[] getRoomArea(FloorPlan model, Room room) {
        float area = model.computeRoomArea(room);
        float cost = model.computeRoomWallArea(room);
        DecimalFormat decimalFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
        float areaf = Float.parseFloat(decimalFormat.format(Math.abs(area)));//format 返回的是字符串
        float costf = Float.parseFloat(decimalFormat.format(Math.abs(cost)));//format 返回的是字符串
        return new float[]{areaf, costf};
    }

    /**
     * Uses the first suit whose room_type is contained in the description and joins its service
     * numbers with dashes, e.g. ["A1","B2"] gives "A1-B2-". Catalogue models whose number appears
     * in that string are copied, stopping once the count equals the suit length. Returns null for
     * an empty description, unloaded data or no matching suit.
     */
    private ArrayList<ServiceModel> getServiceSuitByRoom(String description) {
        if (!TextUtils.isEmpty(description) && mSuitDatas != null && mAllServiceModels != null) {
            for (ServicesuitResp.ServiceSuit suit : mSuitDatas) {
                if (description.contains(suit.room_type)) {
                    String[] services = suit.services;
                    StringBuilder stringBuilder = new StringBuilder();
                    ArrayList<ServiceModel> models = new ArrayList<>();
                    for (int i = 0; i < services.length; i++) {
                        stringBuilder.append(services[i].toString()).append("-");
                    }
                    for (ServiceModel model : mAllServiceModels) {
                        if (stringBuilder.toString().contains(model.no)) {
                            models.add(model.copy());
                        }
                        if (models.size() == services.length) {
                            break;
                        }
                    }
                    return models;
                }
            }

        }
        return null;
    }

    private void toSettlementFragment() {
        //构造一份新的
        if (quoData != null && !TextUtils.isEmpty(no) && mContentLayout != null && mContentLayout.getChildCount() > 1) {
            //清空以前的报价
            quoData.details.clear();
            int childCount = mContentLayout.getChildCount();
            for (int i = 0; i < childCount - 1; i++) {
                QuoRoomItemView quoRoomItemView = (QuoRoomItemView) mContentLayout.getChildAt(i);
                quoData.details.add(quoRoomItemView.getData());
            }
            startForResult(SettlementFragment.newInstance(quoData, no), QUO_SETTLE_REQUEST);
        } else {
            Toast.makeText(getContext(), "暂无房间数据", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A new thread is started on each back press; writing happens in SaveQuotationTask.
     */
    private void saveData() {
        new Thread(new SaveQuotationTask(this)).start();
    }

    /**
     * Sorts in place; a null list is left alone.
     */
    private void sortRoomByName(ArrayList<Room> rooms) {
        if (rooms != null) {
            Collections.sort(rooms, new RoomNameComparator(this));
        }
    }

    /**
     * Runs initContentView on the handler; it keeps a strong reference to the fragment until it
     * runs.
     */
    private static class InitContentTask implements Runnable {
        final QuotationFragment fragment;


        InitContentTask(QuotationFragment quotationFragment) {
            fragment = quotationFragment;
        }

        public void run() {
            fragment.initContentView();
        }
    }

    /**
     * Removes digits from both function names, then compares their positions in a fixed ordering
     * string; a lower position sorts first. For example, "客厅1" becomes "客厅", which appears before
     * "主卧". A name missing from the string gets -1 and sorts before all listed names. Rooms with
     * the same base compare equal, and Collections.sort is stable, so they keep plan order.
     */
    private static class RoomNameComparator implements Comparator<Room> {
        final QuotationFragment fragment;


        RoomNameComparator(QuotationFragment quotationFragment) {
            fragment = quotationFragment;
        }

        public int compare(Room room1, Room room2) {
            String funcName1 = room1.funcName;
            String funcName2 = room2.funcName;
            String replaceName1 = funcName1.replaceAll("[0-9]", "");
            String replaceName2 = funcName2.replaceAll("[0-9]", "");
            return "门厅 客厅 餐厅 客餐厅 走廊 主卧 次卧 客卧书房 儿童房 老人房 阳台 露台 主卫 次卫 客卫 厨房 中厨 西厨 玄关储物间 保姆间 衣帽间 影音室 多功能室 入室花园 步入室衣柜 其它".indexOf(replaceName1) - "门厅 客厅 餐厅 客餐厅 走廊 主卧 次卧 客卧书房 儿童房 老人房 阳台 露台 主卫 次卫 客卫 厨房 中厨 西厨 玄关储物间 保姆间 衣帽间 影音室 多功能室 入室花园 步入室衣柜 其它".indexOf(replaceName2);
        }
    }

    /**
     * Runs on its own thread and follows the same guard and row rebuild as settlement. Null
     * service lists become empty lists before serialising, and the record is written only when the
     * JSON differs from what is stored.
     */
    private static class SaveQuotationTask implements Runnable {
        final QuotationFragment fragment;


        SaveQuotationTask(QuotationFragment quotationFragment) {
            fragment = quotationFragment;
        }

        public void run() {
            if (fragment.quoData != null && !TextUtils.isEmpty(fragment.no) && fragment.mContentLayout != null && fragment.mContentLayout.getChildCount() > 1) {
                fragment.quoData.details.clear();
                int count = fragment.mContentLayout.getChildCount();
                for (int i = 0; i < count - 1; i++) {
                    fragment.quoData.details.add(((QuoRoomItemView) fragment.mContentLayout.getChildAt(i)).getData());
                }
                try {
                    Iterator it = fragment.quoData.details.iterator();
                    while (it.hasNext()) {
                        QuoDataModel.QuotationModel quotation = (QuoDataModel.QuotationModel) it.next();
                        if (quotation.services == null) {
                            quotation.services = new ArrayList();
                        }
                    }
                } catch (Exception e) {
                }
                String jsonStr = fragment.gson.toJson(fragment.quoData);
                BaseDao<HouseLayoutEntity> dao = new BaseDao<>();
                ArrayList<HouseLayoutEntity> entities = (ArrayList<HouseLayoutEntity>) dao.queryByEq(HouseLayoutEntity.class, "no", fragment.no);
                if (entities != null && entities.size() > 0) {
                    if (!jsonStr.equals(entities.get(0).getQuotationData())) {
                        ContentValues cv = new ContentValues();
                        cv.put("quotation_data", jsonStr);
                        // The modify time uses the default locale and time zone in yyyyMMddHHmmss
                        // form, and yun_flag is reset to "0" on each write.
                        cv.put("modify_time", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())));
                        cv.put("yun_flag", "0");
                        // A negative update result is reported as a toast on the UI thread, only
                        // while the fragment still has an activity.
                        if (dao.updateWhere(HouseLayoutEntity.class, cv, "no", fragment.no) < 0) {
                            Activity activity = fragment.getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new SaveFailedToast(this));
                            }
                        }
                    }
                }
            }
        }

        /**
         * Shows the save-failure toast using the fragment reached through the save task that
         * posted it.
         */
        private static class SaveFailedToast implements Runnable {
            final SaveQuotationTask saveTask;


            SaveFailedToast(SaveQuotationTask task) {
                saveTask = task;
            }

            public void run() {
                Toast.makeText(saveTask.fragment.getContext(), "保存失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
