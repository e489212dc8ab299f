/*
 * Lists floor area, wall area, floor perimeter and ceiling perimeter for the whole plan and for
 * each room of the FloorPlan held by SketchActivity. initViews adds one AreaItemView per room plus
 * one for the totals and scales the layout. calcuAllArea then fills child 0 with sums over all
 * rooms, and calcuSpecialArea fills children 1 to n with each room's own values. Each number is
 * rounded to at most two decimals and shown with its value part coloured green. With no plan or no
 * rooms, only a toast is shown and no rows are added.
 */
package com.teltedor.measure.view.draw;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseFragment;
import com.teltedor.measure.floorplan.FloorPlan;
import com.teltedor.measure.floorplan.Room;
import com.teltedor.measure.util.ViewScaler;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.widget.AreaItemView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class HouseAreaFragment extends BaseFragment {
    private String sketchData;
    private FloorPlan mDrawModel;
    private View view;
    private LinearLayout rootAreaLayout;


    /**
     * Sums the raw float values over all rooms and rounds only once at the end. The total can
     * therefore differ slightly from the sum of the rounded room figures.
     */
    private void calcuAllArea() {
        float totalArea = 0;// 总地面面积
        float totalWallArea = 0; // 总墙面面积
        float aTotalPerimeter = 0; // 总地面周长
        float topTotalPerimeter = 0; // 总顶面周长
        ArrayList<Room> roomList = mDrawModel.getRooms();
        for (Room room : roomList) {
            float area = mDrawModel.computeRoomArea(room);
            totalArea += area;
            // Wall area comes from computeRoomWallArea. The net length is shown as floor perimeter and
            // the gross length as ceiling perimeter.
            float wallArea = mDrawModel.computeRoomWallArea(room);
            totalWallArea += wallArea;
            float groundPer = mDrawModel.computeRoomNetLength(room);
            aTotalPerimeter += groundPer;
            float topPer = mDrawModel.computeRoomGrossLength(room);
            topTotalPerimeter += topPer;
        }
        // Locale.US forces a dot as the decimal separator so Float.parseFloat can read the string
        // back. Math.abs turns a negative sum such as -12.5 into 12.5, and the pattern #.## keeps
        // at most two decimals.
        DecimalFormat format =new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        String aArea = format.format(Math.abs(totalArea));
        String wArea = format.format(Math.abs(totalWallArea));
        String aLength = format.format(Math.abs(aTotalPerimeter));
        String tLength = format.format(Math.abs(topTotalPerimeter));

        // The values are parsed back to float before being joined into the labels, so
        // Float.toString prints them. For example, a total formatted as "7" is shown as 7.0.
        float totalAreaValue = Float.parseFloat(aArea);
        float wallAreaValue = Float.parseFloat(wArea);
        float aTotalPerimeterValue = Float.parseFloat(aLength);
        float tTotalPerimeterValue = Float.parseFloat(tLength);

        // Child 0 was added by initViews as the totals row, ahead of the per-room rows.
        AreaItemView totalAreaView = (AreaItemView) rootAreaLayout.getChildAt(0);
        totalAreaView.getmAreaTitle().setText("总面积");
        setTextViewColor(totalAreaView.getmAreaView(),"地面面积: "+totalAreaValue+"㎡");// 地面面积
        setTextViewColor(totalAreaView.getmWallAreaView(),"墙面面积: "+wallAreaValue+"㎡");
        setTextViewColor(totalAreaView.getmWallLengthView(),"地面周长: "+aTotalPerimeterValue+"m");
        setTextViewColor(totalAreaView.getmWallTopLengthView(),"顶面周长: "+tTotalPerimeterValue+"m");
    }

    private void calcuSpecialArea() {
        ArrayList<Room> roomList = mDrawModel.getRooms();
        // Room i is written to child i + 1 because child 0 holds the totals.
        for (int i = 0; i < roomList.size(); i++) {
            Room room = roomList.get(i);
            float totalArea = mDrawModel.computeRoomArea(room);// 地面面积
            float totalWallArea = mDrawModel.computeRoomWallArea(room);; // 墙面面积
            float aTotalPerimeter = mDrawModel.computeRoomNetLength(room); // 地面周长
            float topTotalPerimeter = mDrawModel.computeRoomGrossLength(room); // 顶面周长
            //取出转换格式，用于有效数字的转换
            DecimalFormat format =new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
            String aArea = format.format(Math.abs(totalArea));
            String wArea = format.format(Math.abs(totalWallArea));
            String aLength = format.format(Math.abs(aTotalPerimeter));
            String tLength = format.format(Math.abs(topTotalPerimeter));

            float totalAreaValue = Float.parseFloat(aArea);
            float wallAreaValue = Float.parseFloat(wArea);
            float aTotalPerimeterValue = Float.parseFloat(aLength);
            float tTotalPerimeterValue = Float.parseFloat(tLength);
            // initViews added rooms + 1 children, so each room index here has a matching row.
            AreaItemView areaItemView = (AreaItemView) rootAreaLayout.getChildAt(i + 1);
            areaItemView.getmAreaTitle().setText(room.funcName);
            setTextViewColor(areaItemView.getmAreaView(),"地面面积: "+totalAreaValue+"㎡");// 地面面积
            setTextViewColor(areaItemView.getmWallAreaView(),"墙面面积: "+wallAreaValue+"㎡");
            setTextViewColor(areaItemView.getmWallLengthView(),"地面周长: "+aTotalPerimeterValue+"m");
            setTextViewColor(areaItemView.getmWallTopLengthView(),"顶面周长: "+tTotalPerimeterValue+"m");
        }
    }

    private void initViews(View view) {
        // getContext is cast to SketchActivity, so this fragment can only be hosted by that
        // activity.
        mDrawModel = ((SketchActivity) getContext()).getDrawModel();
        if (mDrawModel != null && mDrawModel.getRooms().size() > 0) {
            rootAreaLayout = (LinearLayout) view.findViewById(R.id.ll_root_area);
            // The loop runs size() + 1 times. For example, 3 rooms give 4 rows, and the first of
            // them is for the totals.
            for (int i = 0; i < mDrawModel.getRooms().size() + 1; i++) {
                AreaItemView areaItemView = new AreaItemView(getContext());
                rootAreaLayout.addView(areaItemView);
            }
            // Scaling is applied after all rows exist and before their texts are filled.
            float factor = ScreenUtil.getScaleFactor(getContext());
            ViewScaler.scaleView(view.findViewById(R.id.ll_root_area), factor, 0);
            calcuAllArea();
            calcuSpecialArea();
        } else {
            Toast.makeText(getContext(), "没有成型的房间", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * 给textview 某部分字体加色
     */
    private void setTextViewColor(TextView textView, String text) {
        // Colours everything from index 6 to the end. Each caller's label is four characters, a
        // colon and a space, so index 6 is where the value starts: "地面面积: 12.5㎡" colours "12.5㎡".
        // Text shorter than six characters cannot be passed here.
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);  //这里是需要设置字体有多彩的String类型
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#46B363"));//后面代表颜色
        spannable.setSpan(colorSpan, 6, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable); //textview显示需要span

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field as well as being passed to initViews.
        view = inflater.inflate(R.layout.fragment_house_area, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
