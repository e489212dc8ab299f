/*
 * Works out the quantity of each quotation item from floor-plan geometry. calculateCounts loads
 * one room's areas and opening totals into instance fields. It sets each item's count by type,
 * through a reflected getter or from the floor, wall or top area, then clears the fields, so calls
 * on one instance must not overlap. fillAreas copies stored areas instead, and filterSuitServices
 * picks a room type's listed services.
 */
package com.teltedor.measure.network;

import android.text.TextUtils;

import com.teltedor.measure.floorplan.FloorPlan;
import com.teltedor.measure.floorplan.Opening;
import com.teltedor.measure.floorplan.Room;
import com.teltedor.measure.floorplan.WallModel;
import com.teltedor.measure.view.quotation.model.QuoDataModel.QuotationModel;
import com.teltedor.measure.view.quotation.model.ServiceModel;
import com.teltedor.measure.view.quotation.model.ServicesuitResp.ServiceSuit;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class QuotationCalculator {

    //墙面积
    private float wallArea = 0f;
    //计算地面积
    private float floorArea = 0f;
    //计算顶面积
    private float topArea = 0f;

    private float extraArea = 0f;

    private float perimeter = 0f;
    private float totalCount = 0f;
    /**
     * Plan-wide sum of room areas, rounded to two decimals. resetAreas leaves it set, so
     * assignCounts reads the value from the latest calculateCounts.
     */
    private float totalPrice = 0f;
    private float totalCost;

    /**
     * Scratch result of accumulateGroup for one wall; accumulateTotals reads it before the next
     * call overwrites it.
     */
    float totalQuantity;

    float areaFor;

    public QuotationCalculator() {
    }

    //反射调用 "get" + 名称 的方法; 没有该方法时返回 -1, 调用出错时返回 0
    public float computeByName(String value, Room room, FloorPlan plan) {
        String func = "get" + value;
        float result = -1f;
        try {
            Method employmentGetter =
                    getClass().getDeclaredMethod(func, Room.class, FloorPlan.class);
            result = (Float) employmentGetter.invoke(this, room, plan);
        } catch (NoSuchMethodException e) {
            //没有对应方法, 保持 -1
        } catch (Throwable e) {
            result = 0f;
        }
        return result;
    }

    /**
     * Fallback quantity for an item priced per square metre: the current room's floor, wall or top
     * area, chosen by item.type. Any other unit or type gives 0.
     */
    private float areaForType(float count, ServiceModel item, Room room, FloorPlan plan) {
        float area = 0f;
        if (item.unit.equals("平米")) {
            if ("地面".equals(item.type)) {
                area = floorArea;
            } else if ("墙面".equals(item.type)) {
                area = wallArea;
            } else if ("顶面".equals(item.type)) {
                area = topArea;
            }
        }


        return area;
    }

    //计算报价条目数量
    public void calculateCounts(String category, ArrayList<ServiceModel> models, Room room, FloorPlan plan) {
        // An empty category, null models or null plan returns at once and leaves every item's
        // count as it was.
        if (TextUtils.isEmpty(category)) return;
        if (models == null) return;
        if (plan == null) return;
        // With a null room the area fields stay at zero, so area-priced items get 0, but
        // computeTotalPrice still runs over the whole plan.
        if (room != null) {
            setFloorArea(room, plan);
            setTopArea(room, plan);
            setPerimeter(room, plan);

            computeWallArea(room, plan);
            accumulateTotals(room, plan);
        }

        computeTotalPrice(plan);

        for (int i = 0; i < models.size(); i++) {
            ServiceModel item = models.get(i);
            float count;
            // The F kinds map to fixed getter names; for example, type "地面F1" calls
            // getBottomF1(room, plan).
            if ("地面F1".equals(item.type)) {
                count = computeByName("BottomF1", room, plan);
            } else if ("地面F2".equals(item.type)) {
                count = computeByName("BottomF2", room, plan);
            } else if ("地面F3".equals(item.type)) {
                count = computeByName("BottomF3", room, plan);
            } else if ("顶面F1".equals(item.type)) {
                count = computeByName("TopF1", room, plan);
            } else if ("墙面F1".equals(item.type)) {
                count = computeByName("WallF1", room, plan);
            } else if ("墙顶面F1".equals(item.type)) {
                count = computeByName("WallTopF1", room, plan);
            } else if ("其它F1".equals(item.type)) {
                count = computeByName("OtherF1", room, plan);
            } else if ("其它F2".equals(item.type)) {
                count = computeByName("OtherF2", room, plan);
            } else {
                if ("其它".equals(item.type)) {//自主收费
                    count = 0f;
                } else {
                    // Other types try the getter named "get" + type.
                    count = computeByName(item.type, room, plan);
                }
            }
            // Only -1 (no such getter, as for the F kinds above) falls back to the area lookup; a
            // getter that threw gives 0 and stays 0.
            if (count == -1f) {
                count = areaForType(count, item, room, plan);
            }
            item.count = count;
        }

        resetAreas();
    }

    //重置数据
    private void resetAreas() {
        wallArea = 0;
        floorArea = 0;
        topArea = 0;
        extraArea = 0;
        perimeter = 0f;
        totalCost = 0;
        totalCount = 0;

        cachedBottom = -1f;
        cachedTop = -1f;
    }

    /**
     * Sums height × distance over the room's walls and divides by 1,000,000. For example, two 2800
     * by 4000 walls give 22,400,000, stored as 22.4.
     */
    private void computeWallArea(Room room, FloorPlan plan) {
        float area = 0f;
        if (room != null && room.realityWalls != null && room.realityWalls.size() > 0) {
            ArrayList<WallModel> walls = room.realityWalls;
            area = 0f;
            for (WallModel wall : walls) {
                area += wall.height * wall.distance;
            }
        }
        wallArea = area / 1000000;
    }

    /**
     * Top and floor both take computeRoomArea, so the two areas are always equal.
     */
    private void setTopArea(Room room, FloorPlan plan) {
        topArea = plan.computeRoomArea(room);
    }

    private void setFloorArea(Room room, FloorPlan plan) {
        floorArea = plan.computeRoomArea(room);
    }

    private void setPerimeter(Room room, FloorPlan plan) {
        perimeter = plan.computeRoomGrossLength(room);
    }

    private void computeTotalPrice(FloorPlan plan) {
        // An empty plan skips the block, so totalPrice keeps the value from the previous call.
        if (plan != null && plan.getRooms().size() > 0) {
            totalPrice = 0f;
            for (Room item : plan.getRooms()) {
                totalPrice += plan.computeRoomArea(item);
            }
            // "#.##" keeps at most two decimals, so 20.756 becomes 20.76. US symbols give a dot
            // separator that Float.parseFloat can read in any locale.
            DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
            totalPrice = Float.parseFloat(df.format(Math.abs(totalPrice)));
        }
    }



    private void accumulateTotals(Room room, FloorPlan plan) {
        if (room != null && room.realityWalls != null && room.realityWalls.size() > 0) {
            ArrayList<WallModel> walls = room.realityWalls;
            for (WallModel item : walls) {
                accumulateGroup(plan, item);
                totalCost += areaFor;
                totalCount += totalQuantity;
            }
        }
    }

    private void accumulateGroup(FloorPlan plan, WallModel wall) {
        areaFor = 0f;
        totalQuantity = 0f;
        // Merges the openings named for the wall with those found on it; contains skips any
        // already in the group, so none counts twice.
        ArrayList<Opening> group = plan.groupsByName(wall.name);
        ArrayList<Opening> fixtures = plan.findFixturesOnWall(wall);
        for (Opening fixture : fixtures) {
            if (!group.contains(fixture)) {
                group.add(fixture);
            }
        }
        for (int i = 0; i < group.size(); i++) {
            Opening item = group.get(i);
            // Openings of type 1004 add to neither sum.
            if (item.openingType != 1004) {
                areaFor += item.height * item.width;
                // Only openings resting on the floor add their width, so a raised opening counts
                // in area but not in totalQuantity.
                if (item.offGroundHeight == 0) {
                    totalQuantity += item.width;
                }
            }
        }
        // For example, a 900 by 2100 floor-level opening gives areaFor 1,890,000 / 1,000,000 =
        // 1.89 and totalQuantity 900 / 1000 = 0.9.
        areaFor /= 1000000f;
        totalQuantity /= 1000f;
    }

    //报价条目自动填充
    public void fillAreas(QuotationModel model, ArrayList<ServiceModel> models) {
        if (models == null) return;
        if (model == null) return;
        // An area_list that is missing or has fewer than three entries zeroes every item and
        // stops.
        if (model.area_list == null || !(model.area_list.length >= 3)) {
            Iterator<ServiceModel> iterator = models.iterator();
            while (iterator.hasNext()) {
                iterator.next().count = 0f;
            }
            return;
        }
        // The index order is top, floor, wall: [0] goes to 顶面 items, [1] to 地面 and [2] to 墙面.
        // Items in any other unit or type get 0.
        float areas[] = model.area_list;
        for (ServiceModel item : models) {

            if (item.unit.equals("平米")) {
                if ("地面".equals(item.type)) {
                    item.count = areas[1];
                } else if ("墙面".equals(item.type)) {
                    item.count = areas[2];
                } else if ("顶面".equals(item.type)) {
                    item.count = areas[0];
                } else {
                    item.count = 0f;
                }
            } else {
                item.count = 0f;
            }
        }
    }

    //自定义自主收费数
    private void assignCounts(String title, ArrayList<ServiceModel> result) {

        // Under the title "其它", floor items priced per square metre take totalPrice; all other
        // items, and every item under other titles, get 0.
        if ("其它".equals(title)) {
            for (ServiceModel item : result) {
                if ("地面".equals(item.type) && "平米".equals(item.unit)) {
                    item.count = totalPrice;
                } else {
                    item.count = 0;
                }
            }
        } else {//其它收费项
            Iterator<ServiceModel> iterator = result.iterator();
            while (iterator.hasNext()) {
                iterator.next().count = 0f;
            }
        }
    }

    private float cachedBottom;
    private float cachedTop;


    public void filterSuitServices(String title, ArrayList<ServiceModel> services, ArrayList<ServiceModel> result, List<ServiceSuit> rooms) {
        if (result == null || services == null || rooms == null) return;
        if (TextUtils.isEmpty(title)) return;
        if (rooms == null || services == null) return;

        // Each suite whose room_type appears in the title clears result and refills it, so when
        // several match, only the last one's services remain.
        for (ServiceSuit room : rooms) {
            if (title.contains(room.room_type)) {
                String[] suits = room.services;
                StringBuilder builder = new StringBuilder();
                result.clear();
                for (int i = 0; i < suits.length; i++) {
                    String temp = suits[i].toString();
                    // Numbers are joined as "a-b-" and each service number is tested by substring,
                    // so "12" also matches a list holding "112".
                    builder.append(temp).append("-");
                }
                for (ServiceModel res : services) {
                    if (builder.toString().contains(res.no)) {
                        result.add(res.copy());
                    }
                    if (result.size() == suits.length) {
                        break;
                    }
                }
            }
        }

        // This runs even when no suite matched, and then sets counts on whatever result already
        // held.
        assignCounts(title, result);
    }

}
