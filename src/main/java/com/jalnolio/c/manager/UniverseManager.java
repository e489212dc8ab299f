/*
 * Keeps app-wide settings for the client as a lazily created singleton, mostly backed by the
 * default SharedPreferences plus a separate "OrderInfo" file. init() starts three server requests:
 * one fills the in-memory chief icon map, and two store raw filter JSON under VICINITY_FILTER and
 * FOREMAN_FILTER. The static getters getSearchFilter and getChiefScreen later parse that stored
 * JSON, or a built-in default if nothing has been stored yet. Other members turn a push
 * MessageAction into a screen launch, map area codes to city names, track whether the device token
 * was sent, and keep the last order contact details.
 */
package com.jalnolio.c.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jalnolio.c.entity.ChiefIcon;
import com.jalnolio.c.entity.ChiefScreen;
import com.jalnolio.c.entity.SysMessage;
import com.jalnolio.c.entity.UserInfo;
import com.jalnolio.c.entity.nearbyBuildingSiteFilter;
import com.jalnolio.c.model.City;
import com.jalnolio.c.model.MessageAction;
import com.jalnolio.c.qa.activity.QaDetailActivity;
import com.jalnolio.c.qa.activity.TopicDetailActivity;
import com.jalnolio.c.view.activity.WebActivity;
import com.jalnolio.c.view.decoration.activity.SignActivity;
import com.jalnolio.c.view.personal.activity.MsgDetailSystemActivity;
import com.jalnolio.common.AbstractManager;
import com.jalnolio.common.Config;
import com.jalnolio.hive.util.App;
import com.talmevan.engine.Callback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UniverseManager extends AbstractManager {
    private static UniverseManager INSTANCE;
    /**
     * Static and created when the class loads, so App.getContext() must already return a context
     * before any member of this class is first used; instance and static methods both use it.
     */
    private static SharedPreferences sp =
            PreferenceManager.getDefaultSharedPreferences(App.getContext());

    private UserInfo userInfo;
    final String YOUMENG_TOKEN = "YOUMENG_TOKEN";

    /** 显示招聘 */
    public static final int RECRUIT = 0;
    /** 显示合作 */
    public static final int COOPERATION = 1;
    /** 显示消遣 */
    public static final int PASTIME = 2;

    private UniverseManager() {
    }

    /**
     * Synchronized so that concurrent first calls share one instance instead of each creating its
     * own.
     */
    public static synchronized UniverseManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UniverseManager();
        }
        return INSTANCE;
    }

    /**
     * 根据MessageAction 的各属性进行相关应用逻辑的设置
     */
    public void handleMessageAction(final Context context, final MessageAction action, SysMessage msgDetail){

        // A null action is ignored, and nothing is opened.
        if(action == null){
            return;
        }
        userInfo = AccountManager.getInstance().getAccount();
        // Only "go_url" and "go_activity" open anything; "go_app" and any other value fall through
        // without effect.
        switch(action.after_open_type) {
            case "go_url":
                WebActivity.start(context, "", action.target_url);
                break;
            case "go_app":
                break;
            case "go_activity":
                // activity_type picks the screen, and every value not listed here falls into the
                // final else, which opens a fixed web page.
                if(action.activity_type.equals("activity_notice")){
                    MsgDetailSystemActivity.showActivity(context, msgDetail);
                } else if(action.activity_type.equals("confirm_contract")) {//签约
                    // The context is cast to Activity here, so the caller must pass an Activity
                    // when the action is a contract confirmation, or the cast throws
                    // ClassCastException.
                    SignActivity.showActivity((Activity) context, action.contract_id);
                } else if(action.activity_type.equals("question_detail")) {//问答
                    QaDetailActivity.start(context, action.question_id);
                } else if(action.activity_type.equals("topic_detail")) {//话题
                    // The topic screen also receives action.question_id, the same field the
                    // question screen uses.
                    TopicDetailActivity.start(context, action.question_id);
                } else {
                    String url = Config.WEB_SERVER_IP + "StaticPages/upgradeApp2.html";
                    // When Config.test_server is set, the page built from Config.WEB_SERVER_IP is
                    // replaced by the fixed test-host URL.
                    if (Config.test_server) {
                        url = "http://testmobile.example/StaticPages/upgradeApp2.html";
                    }
                    WebActivity.start(context, "", url);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取支持的城市，key:cityCode value:cityName
     */
    public static HashMap<String, String> getAllCities(){
        // A new map is built and the whole literal below is parsed on every call; callers such as
        // getLocalCity pay that cost each time.
        HashMap<String, String> cities = new HashMap<String, String>();
        JSONArray citiesArray = null;
        try {
            // Each array element is an object with exactly one key, the area code, whose value is
            // the city name.
            citiesArray = new JSONArray("[{\"010\":\"北京\"},{\"021\":\"上海\"},{\"022\":\"天津\"},{\"023\":\"重庆\"},{\"0551\":\"合肥\"},{\"0553\":\"芜湖\"},{\"0556\":\"安庆\"},{\"0552\":\"蚌埠\"},{\"0558\":\"亳州\"},{\"0565\":\"巢湖\"},{\"0566\":\"池州\"},{\"0550\":\"滁州\"},{\"1558\":\"阜阳\"},{\"0559\":\"黄山\"},{\"0561\":\"淮北\"},{\"0554\":\"淮南\"},{\"0564\":\"六安\"},{\"0555\":\"马鞍山\"},{\"0557\":\"宿州\"},{\"0562\":\"铜陵\"},{\"0563\":\"宣城\"},{\"0591\":\"福州\"},{\"0592\":\"厦门\"},{\"0595\":\"泉州\"},{\"0597\":\"龙岩\"},{\"0593\":\"宁德\"},{\"0599\":\"南平\"},{\"0594\":\"莆田\"},{\"0598\":\"三明\"},{\"0596\":\"漳州\"},{\"0931\":\"兰州\"},{\"0943\":\"白银\"},{\"0932\":\"定西\"},{\"0935\":\"金昌\"},{\"0937\":\"酒泉\"},{\"0933\":\"平凉\"},{\"0934\":\"庆阳\"},{\"1935\":\"武威\"},{\"0938\":\"天水\"},{\"0936\":\"张掖\"},{\"0941\":\"甘南\"},{\"1937\":\"嘉峪关\"},{\"0930\":\"临夏\"},{\"2935\":\"陇南\"},{\"020\":\"广州\"},{\"0755\":\"深圳\"},{\"0756\":\"珠海\"},{\"0769\":\"东莞\"},{\"0757\":\"佛山\"},{\"0752\":\"惠州\"},{\"0750\":\"江门\"},{\"0760\":\"中山\"},{\"0754\":\"汕头\"},{\"0759\":\"湛江\"},{\"0768\":\"潮州\"},{\"0762\":\"河源\"},{\"0663\":\"揭阳\"},{\"0668\":\"茂名\"},{\"0753\":\"梅州\"},{\"0763\":\"清远\"},{\"0751\":\"韶关\"},{\"0660\":\"汕尾\"},{\"0662\":\"阳江\"},{\"0766\":\"云浮\"},{\"0758\":\"肇庆\"},{\"0771\":\"南宁\"},{\"0779\":\"北海\"},{\"0770\":\"防城港\"},{\"0773\":\"桂林\"},{\"0772\":\"柳州\"},{\"1771\":\"崇左\"},{\"1772\":\"来宾\"},{\"0774\":\"梧州\"},{\"0778\":\"河池\"},{\"0775\":\"玉林\"},{\"1755\":\"贵港\"},{\"1774\":\"贺州\"},{\"0777\":\"钦州\"},{\"0776\":\"百色\"},{\"0851\":\"贵阳\"},{\"0853\":\"安顺\"},{\"0852\":\"遵义\"},{\"0858\":\"六盘水\"},{\"0857\":\"毕节\"},{\"0855\":\"黔东南\"},{\"0859\":\"黔西南\"},{\"0854\":\"黔南\"},{\"0856\":\"铜仁\"},{\"0898\":\"海口\"},{\"0899\":\"三亚\"},{\"0802\":\"白沙县\"},{\"0801\":\"保亭县\"},{\"0803\":\"昌江县\"},{\"0804\":\"澄迈县\"},{\"0806\":\"定安县\"},{\"0807\":\"东方\"},{\"2802\":\"乐东县\"},{\"1896\":\"临高县\"},{\"0809\":\"陵水县\"},{\"1894\":\"琼海\"},{\"1899\":\"琼中县\"},{\"1892\":\"屯昌县\"},{\"1898\":\"万宁\"},{\"1893\":\"文昌\"},{\"1897\":\"五指山\"},{\"0805\":\"儋州\"},{\"0311\":\"石家庄\"},{\"0312\":\"保定\"},{\"0314\":\"承德\"},{\"0310\":\"邯郸\"},{\"0315\":\"唐山\"},{\"0335\":\"秦皇岛\"},{\"0317\":\"沧州\"},{\"0318\":\"衡水\"},{\"0316\":\"廊坊\"},{\"0319\":\"邢台\"},{\"0313\":\"张家口\"},{\"0371\":\"郑州\"},{\"0379\":\"洛阳\"},{\"0378\":\"开封\"},{\"0374\":\"许昌\"},{\"0372\":\"安阳\"},{\"0375\":\"平顶山\"},{\"0392\":\"鹤壁\"},{\"0391\":\"焦作\"},{\"1391\":\"济源\"},{\"0395\":\"漯河\"},{\"0377\":\"南阳\"},{\"0393\":\"濮阳\"},{\"0398\":\"三门峡\"},{\"0370\":\"商丘\"},{\"0373\":\"新乡\"},{\"0376\":\"信阳\"},{\"0396\":\"驻马店\"},{\"0394\":\"周口\"},{\"0451\":\"哈尔滨\"},{\"0459\":\"大庆\"},{\"0452\":\"齐齐哈尔\"},{\"0454\":\"佳木斯\"},{\"0457\":\"大兴安岭\"},{\"0456\":\"黑河\"},{\"0468\":\"鹤岗\"},{\"0467\":\"鸡西\"},{\"0453\":\"牡丹江\"},{\"0464\":\"七台河\"},{\"0455\":\"绥化\"},{\"0469\":\"双鸭山\"},{\"0458\":\"伊春\"},{\"027\":\"武汉\"},{\"0710\":\"襄阳\"},{\"0719\":\"十堰\"},{\"0714\":\"黄石\"},{\"0711\":\"鄂州\"},{\"0718\":\"恩施\"},{\"0713\":\"黄冈\"},{\"0716\":\"荆州\"},{\"0724\":\"荆门\"},{\"0722\":\"随州\"},{\"0717\":\"宜昌\"},{\"1728\":\"天门\"},{\"2728\":\"潜江\"},{\"0728\":\"仙桃\"},{\"0712\":\"孝感\"},{\"0715\":\"咸宁\"},{\"1719\":\"神农架\"},{\"0731\":\"长沙\"},{\"0730\":\"岳阳\"},{\"0732\":\"湘潭\"},{\"0736\":\"常德\"},{\"0735\":\"郴州\"},{\"0734\":\"衡阳\"},{\"0745\":\"怀化\"},{\"0738\":\"娄底\"},{\"0739\":\"邵阳\"},{\"0737\":\"益阳\"},{\"0746\":\"永州\"},{\"0733\":\"株洲\"},{\"0744\":\"张家界\"},{\"0743\":\"湘西\"},{\"0431\":\"长春\"},{\"0432\":\"吉林\"},{\"1433\":\"延边\"},{\"0436\":\"白城\"},{\"0439\":\"白山\"},{\"0437\":\"辽源\"},{\"0434\":\"四平\"},{\"0438\":\"松原\"},{\"0435\":\"通化\"},{\"025\":\"南京\"},{\"0512\":\"苏州\"},{\"0519\":\"常州\"},{\"0518\":\"连云港\"},{\"0523\":\"泰州\"},{\"0510\":\"无锡\"},{\"0516\":\"徐州\"},{\"0514\":\"扬州\"},{\"0511\":\"镇江\"},{\"0517\":\"淮安\"},{\"0513\":\"南通\"},{\"0527\":\"宿迁\"},{\"0515\":\"盐城\"},{\"0791\":\"南昌\"},{\"0797\":\"赣州\"},{\"0792\":\"九江\"},{\"0798\":\"景德镇\"},{\"0796\":\"吉安\"},{\"0799\":\"萍乡\"},{\"0793\":\"上饶\"},{\"0790\":\"新余\"},{\"0795\":\"宜春\"},{\"0701\":\"鹰潭\"},{\"0794\":\"抚州\"},{\"024\":\"沈阳\"},{\"0411\":\"大连\"},{\"0412\":\"鞍山\"},{\"0415\":\"丹东\"},{\"0413\":\"抚顺\"},{\"0416\":\"锦州\"},{\"0417\":\"营口\"},{\"0414\":\"本溪\"},{\"0421\":\"朝阳\"},{\"0418\":\"阜新\"},{\"0429\":\"葫芦岛\"},{\"0419\":\"辽阳\"},{\"0427\":\"盘锦\"},{\"0410\":\"铁岭\"},{\"0471\":\"呼和浩特\"},{\"0472\":\"包头\"},{\"0476\":\"赤峰\"},{\"0477\":\"鄂尔多斯\"},{\"0474\":\"乌兰察布\"},{\"0473\":\"乌海\"},{\"0482\":\"兴安盟\"},{\"0470\":\"呼伦贝尔\"},{\"0475\":\"通辽\"},{\"0483\":\"阿拉善盟\"},{\"0478\":\"巴彦淖尔\"},{\"0479\":\"锡林郭勒\"},{\"0951\":\"银川\"},{\"0952\":\"石嘴山\"},{\"0954\":\"固原\"},{\"0953\":\"吴忠\"},{\"1953\":\"中卫\"},{\"0971\":\"西宁\"},{\"0973\":\"黄南\"},{\"0976\":\"玉树\"},{\"0975\":\"果洛\"},{\"0972\":\"海东\"},{\"0977\":\"海西\"},{\"0974\":\"海南\"},{\"0970\":\"海北\"},{\"0531\":\"济南\"},{\"0532\":\"青岛\"},{\"0631\":\"威海\"},{\"0535\":\"烟台\"},{\"0536\":\"潍坊\"},{\"0538\":\"泰安\"},{\"0543\":\"滨州\"},{\"0534\":\"德州\"},{\"0546\":\"东营\"},{\"0530\":\"菏泽\"},{\"0537\":\"济宁\"},{\"0635\":\"聊城\"},{\"0539\":\"临沂\"},{\"0634\":\"莱芜\"},{\"0633\":\"日照\"},{\"0533\":\"淄博\"},{\"0632\":\"枣庄\"},{\"0351\":\"太原\"},{\"0355\":\"长治\"},{\"0352\":\"大同\"},{\"0356\":\"晋城\"},{\"0354\":\"晋中\"},{\"0357\":\"临汾\"},{\"0358\":\"吕梁\"},{\"0349\":\"朔州\"},{\"0350\":\"忻州\"},{\"0359\":\"运城\"},{\"0353\":\"阳泉\"},{\"029\":\"西安\"},{\"0915\":\"安康\"},{\"0917\":\"宝鸡\"},{\"0916\":\"汉中\"},{\"0914\":\"商洛\"},{\"0919\":\"铜川\"},{\"0913\":\"渭南\"},{\"0910\":\"咸阳\"},{\"0911\":\"延安\"},{\"0912\":\"榆林\"},{\"028\":\"成都\"},{\"0816\":\"绵阳\"},{\"0832\":\"资阳\"},{\"0827\":\"巴中\"},{\"0838\":\"德阳\"},{\"0818\":\"达州\"},{\"0826\":\"广安\"},{\"0839\":\"广元\"},{\"0833\":\"乐山\"},{\"0830\":\"泸州\"},{\"1833\":\"眉山\"},{\"1832\":\"内江\"},{\"0817\":\"南充\"},{\"0812\":\"攀枝花\"},{\"0825\":\"遂宁\"},{\"0831\":\"宜宾\"},{\"0835\":\"雅安\"},{\"0813\":\"自贡\"},{\"0837\":\"阿坝\"},{\"0836\":\"甘孜\"},{\"0834\":\"凉山\"},{\"0891\":\"拉萨\"},{\"0892\":\"日喀则\"},{\"0897\":\"阿里\"},{\"0895\":\"昌都\"},{\"0894\":\"林芝\"},{\"0896\":\"那曲\"},{\"0893\":\"山南\"},{\"0991\":\"乌鲁木齐\"},{\"0993\":\"石河子\"},{\"0995\":\"吐鲁番\"},{\"0999\":\"伊犁\"},{\"0997\":\"阿克苏\"},{\"0906\":\"阿勒泰\"},{\"0996\":\"巴音\"},{\"0909\":\"博尔塔拉\"},{\"0994\":\"昌吉\"},{\"0902\":\"哈密\"},{\"0903\":\"和田\"},{\"0998\":\"喀什\"},{\"0990\":\"克拉玛依\"},{\"0908\":\"克孜勒\"},{\"0901\":\"塔城\"},{\"0871\":\"昆明\"},{\"0877\":\"玉溪\"},{\"0878\":\"楚雄\"},{\"0872\":\"大理\"},{\"0873\":\"红河\"},{\"0874\":\"曲靖\"},{\"0691\":\"西双版纳\"},{\"0870\":\"昭通\"},{\"0875\":\"保山\"},{\"0692\":\"德宏\"},{\"0887\":\"迪庆\"},{\"0888\":\"丽江\"},{\"0883\":\"临沧\"},{\"0886\":\"怒江\"},{\"0879\":\"普洱\"},{\"0876\":\"文山\"},{\"0571\":\"杭州\"},{\"0574\":\"宁波\"},{\"0573\":\"嘉兴\"},{\"0575\":\"绍兴\"},{\"0577\":\"温州\"},{\"0580\":\"舟山\"},{\"0572\":\"湖州\"},{\"0579\":\"金华\"},{\"0578\":\"丽水\"},{\"0576\":\"台州\"},{\"0570\":\"衢州\"},{\"1852\":\"香港\"},{\"1853\":\"澳门\"}]");
            int len = citiesArray.length();
            for(int i = 0; i < len; i++){
                JSONObject jsonObj = citiesArray.optJSONObject(i);
                // The loop relies on that one-key shape. For the element {"021": name},
                // keys().next() yields "021", and the map gets "021" mapped to name. If a code
                // appeared twice, the later entry would overwrite the earlier one.
                String key = jsonObj.keys().next();
                cities.put(key, jsonObj.optString(key));
            }
        } catch (JSONException e) {
            // A parse failure is only logged, and whatever entries were added before it are
            // returned.
            e.printStackTrace();
        }
        return cities;
    }

    //cityName, cityCode，创建城市对象
    public static City getLocalCity(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        String cityCode = preferences.getString("cityCode", "");
        City hotCity;
        // Nothing saved yet, so the fixed default city "010" is used.
        if(TextUtils.isEmpty(cityCode)) {
            hotCity = new City("010", "北京");
        } else {
            String cityName = UniverseManager.getAllCities().get(cityCode);
            // A saved code that getAllCities does not know also falls back to the default "010"
            // city instead of producing a City with an empty name.
            if(TextUtils.isEmpty(cityName)){
                hotCity = new City("010", "北京");
            } else {
                hotCity = new City(cityCode, cityName);
            }
        }
        return hotCity;
    }

    /**
     * Returns the codes stored under RECENT_CITY in their stored order; no write to that key
     * appears in this class.
     */
    public static ArrayList<String> getLatestCities() {
        ArrayList<String> cities = new ArrayList<>();
        String json = sp.getString("RECENT_CITY", "");
        try {
            // The empty default is not a valid JSON array, so org.json throws here; the exception
            // is swallowed and an empty list is returned. Malformed stored text behaves the same
            // way.
            JSONArray ja = new JSONArray(json);
            int l = ja.length();
            for (int i = 0; i < l; i++) {
                String cityCode = ja.optString(i);
                cities.add(cityCode);
            }
        } catch (JSONException e) {

        }
        return cities;
    }

    /**
     * Fetches the nearby-site filter definition and caches the raw response for getSearchFilter.
     * The parsed object passed to the callbacks is not used.
     */
    public void initVicinityFilter() {
        API.me()
                .nearbyBuildingSiteFilter()
                .go(new Callback.PrepareCallback<nearbyBuildingSiteFilter>() {
                    @Override
                    public boolean prepare(
                            String jsonString, nearbyBuildingSiteFilter nearbyBuildingSiteFilter) {
                        try {
                            // Parsing into a JSONObject first means only a valid JSON object is
                            // written back. A body that is not an object throws, the exception is
                            // ignored, and the previously cached value stays.
                            JSONObject jo = new JSONObject(jsonString);
                            // This local variable hides the static sp but refers to the same
                            // default preferences.
                            SharedPreferences sp = PreferenceManager
                                    .getDefaultSharedPreferences(App.getContext());
                            sp.edit().putString("VICINITY_FILTER", jo.toString()).apply();
                        } catch (Exception e) {
                        }
                        return false;
                    }

                    @Override
                    public void onFinish(nearbyBuildingSiteFilter nearbyBuildingSiteFilter) {

                    }

                    @Override
                    public void onError(int code, String message) {

                    }

                    @Override
                    public void onNetworkError(boolean timeout) {

                    }
                });
    }

    public static nearbyBuildingSiteFilter getSearchFilter() {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(App.getContext());
        String jsonString = sp.getString("VICINITY_FILTER", "");
        // Until initVicinityFilter has stored a response, the built-in default JSON is used. It
        // defines stage_filter, house_type_filter and sort_by entries.
        if (TextUtils.isEmpty(jsonString)) {
            jsonString = "{\"stage_filter\":[{\"name\":\"全部\",\"stage\":[]},{\"name\":\"签约\",\"stage\":[101000]},{\"name\":\"准备\",\"stage\":[102000]},{\"name\":\"拆改\",\"stage\":[103000]},{\"name\":\"水电\",\"stage\":[104000,201000]},{\"name\":\"中期\",\"stage\":[303000]},{\"name\":\"竣工\",\"stage\":[401000]}],\"house_type_filter\":[{\"name\":\"全部\",\"house_type\":0},{\"name\":\"一居\",\"house_type\":1},{\"name\":\"二居\",\"house_type\":2},{\"name\":\"三居\",\"house_type\":3},{\"name\":\"四居\",\"house_type\":4},{\"name\":\"开间\",\"house_type\":5},{\"name\":\"复式\",\"house_type\":6},{\"name\":\"跃层\",\"house_type\":7},{\"name\":\"别墅\",\"house_type\":8},{\"name\":\"loft\",\"house_type\":9},{\"name\":\"其他\",\"house_type\":10}],\"sort_by\":[{\"name\":\"离我最近\",\"type\":1},{\"name\":\"评论最多\",\"type\":2},{\"name\":\"参观最多\",\"type\":3}]}";
        }
        // Gson maps the stored or default JSON onto nearbyBuildingSiteFilter, so the stored shape
        // must match that class's fields.
        nearbyBuildingSiteFilter result = new Gson()
                .fromJson(jsonString, nearbyBuildingSiteFilter.class);
        return result;
    }

    /**
     * Same pattern as initVicinityFilter, but the response must be a JSON array and is stored
     * under FOREMAN_FILTER for getChiefScreen.
     */
    public void initForemanFilter() {
        API.me()
                .getChiefScreen()
                .go(new Callback.PrepareCallback<List<ChiefScreen>>() {
                    @Override
                    public boolean prepare(String jsonString, List<ChiefScreen> chiefScreens) {
                        JSONArray ja;
                        try {
                            // Invalid array text throws JSONException, which is logged, and the
                            // earlier cached value is kept.
                            ja = new JSONArray(jsonString);
                            SharedPreferences sp = PreferenceManager
                                    .getDefaultSharedPreferences(App.getContext());
                            sp.edit().putString("FOREMAN_FILTER", ja.toString()).apply();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }

                    @Override
                    public void onFinish(List<ChiefScreen> chiefScreens) {
                    }

                    @Override
                    public void onError(int code, String message) {
                    }

                    @Override
                    public void onNetworkError(boolean timeout) {
                    }
                });
    }

    /**
     * Reads the filter groups cached by initForemanFilter, or the built-in default when none are
     * cached. Each group has a title and a data list of id/title pairs.
     */
    public static List<ChiefScreen> getChiefScreen() {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(App.getContext());
        String jsonString = sp.getString("FOREMAN_FILTER", "");
        if (TextUtils.isEmpty(jsonString)) {
            jsonString = "[{\"title\": \"平台认证\",\"data\": [{\"id\": \"1001\",\"title\": \"优选工长\"},{\"id\": \"1002\",\"title\": \"认证工长\"}]},{\"title\": \"平台荣誉\",\"data\": [{\"id\": \"90\",\"title\": \"精英工长\"},{\"id\": \"91\",\"title\": \"状元工长\"},{\"id\": \"92\",\"title\": \"持证工长\"},{\"id\": \"93\",\"title\": \"年度好工长\"}]},{\"title\": \"平台保障\",\"data\": [{\"id\": \"1003\",\"title\": \"已缴纳保证金\"},{\"id\": \"1004\",\"title\": \"已购买人身意外险\"}]},{\"title\": \"工长籍贯\",\"data\": [{\"id\": \"25\",\"title\": \"安徽省\"},{\"id\": \"26\",\"title\": \"江苏省\"},{\"id\": \"27\",\"title\": \"湖北省\"},{\"id\": \"28\",\"title\": \"四川省\"},{\"id\": \"29\",\"title\": \"湖南省\"},{\"id\": \"31\",\"title\": \"广东省\"},{\"id\": \"32\",\"title\": \"浙江省\"},{\"id\": \"33\",\"title\": \"陕西省\"},{\"id\": \"34\",\"title\": \"内蒙古\"},{\"id\": \"35\",\"title\": \"福建省\"},{\"id\": \"36\",\"title\": \"黑龙江省\"},{\"id\": \"38\",\"title\": \"山西省\"},{\"id\": \"39\",\"title\": \"河北省\"},{\"id\": \"40\",\"title\": \"河南省\"},{\"id\": \"41\",\"title\": \"辽宁省\"},{\"id\": \"42\",\"title\": \"山东省\"},{\"id\": \"43\",\"title\": \"江西省\"},{\"id\": \"44\",\"title\": \"重庆市\"},{\"id\": \"46\",\"title\": \"天津市\"},{\"id\": \"47\",\"title\": \"贵州省\"},{\"id\": \"48\",\"title\": \"海南省\"},{\"id\": \"60\",\"title\": \"北京市\"},{\"id\": \"61\",\"title\": \"上海市\"},{\"id\": \"62\",\"title\": \"吉林省\"},{\"id\": \"64\",\"title\": \"甘肃省\"}]}]";
        }

        List<ChiefScreen> chiefScreens = new ArrayList<>();
        // The TypeToken carries the generic element type, which Gson needs in order to build
        // ChiefScreen objects instead of untyped maps.
        Type listType = new TypeToken<LinkedList<ChiefScreen>>(){}.getType();
        Gson gson = new Gson();
        LinkedList<ChiefScreen> users = gson.fromJson(jsonString, listType);
        // The LinkedList that Gson produces is copied into an ArrayList, so callers always receive
        // an ArrayList.
        for (ChiefScreen screens : users) {
            chiefScreens.add(screens);
        }
        return chiefScreens;
    }

    /**
     * Starts the icon, nearby-filter and foreman-filter requests in that order. Their results
     * reach the icon field and preferences only when the callbacks run.
     */
    public static void init() {
        UniverseManager.getInstance().initChiefIcon();
        UniverseManager.getInstance().initVicinityFilter();
        UniverseManager.getInstance().initForemanFilter();
    }

    /**
     * Sends the device token at most once per preferences store. The INIT_TOKEN flag is set only
     * in prepare, so a call that errors leaves the flag false and the next call sends again.
     */
    public void initToken(String token) {
        boolean is_default = sp.getBoolean("INIT_TOKEN", false);
        if (!is_default) {
            API.me()
                    .noLoginDeviceToken(token).go(new Callback.PrepareCallback<String>() {
                @Override
                public boolean prepare(String jsonString, String s) {
                    // Uses the static sp, the same default preferences that is read on the line
                    // above.
                    sp.edit()
                            .putBoolean("INIT_TOKEN", true)
                            .apply();
                    return false;
                }

                @Override
                public void onFinish(String s) {
                }

                @Override
                public void onError(int code, String message) {
                }

                @Override
                public void onNetworkError(boolean timeout) {
                }
            });
        }
    }

    /**
     * Returns the values in the fixed order name, cityName, mobile. Each is an empty string if
     * setOrderInfo has never stored it.
     */
    public String[] getOrderInfo() {
        String[] info = new String[]{
                App.getContext().getSharedPreferences("OrderInfo", Context.MODE_PRIVATE).getString("name", ""),
                App.getContext().getSharedPreferences("OrderInfo", Context.MODE_PRIVATE).getString("cityName", ""),
                App.getContext().getSharedPreferences("OrderInfo", Context.MODE_PRIVATE).getString("mobile", "")};
        return info;
    }

    /**
     * Writes all three values in one apply(); the keys match those read by getOrderInfo.
     */
    public void setOrderInfo(String name, String cityName, String mobile) {
        App.getContext().getSharedPreferences("OrderInfo", Context.MODE_PRIVATE)
                .edit()
                .putString("name", name)
                .putString("cityName", cityName)
                .putString("mobile", mobile).apply();
    }

    /**
     * Loads the chief icon map into the icon field. It is called from init() and again by
     * getChiefIcon whenever icon is still null.
     */
    private void initChiefIcon() {
        API.me()
                .getChiefIcon()
                .go(new Callback.JsonCallback<String>() {
                    @Override
                    public void onlyJson(String jsonString) {
                        String nStr = "";
                        try {
                            JSONObject result = new JSONObject(jsonString);
                            // chief_icon is read as a string and later parsed again as JSON, so
                            // the server sends the map as text inside the outer object. If the
                            // body fails to parse, nStr stays empty.
                            nStr = result.optString("chief_icon");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The previous icon is replaced before nStr is checked. An empty or
                        // missing value therefore leaves an empty map rather than null, and
                        // getChiefIcon then returns "" without requesting again.
                        icon = new ChiefIcon();
                        icon.chief_icon.clear();
                        if (TextUtils.isEmpty(nStr)) {
                            return;
                        }
                        Type type = new TypeToken<Map<String, String>>() {
                        }.getType();
                        // The text is parsed into a String-to-String map. For example, nStr
                        // {"a":"u"} gives chief_icon with a mapped to u, so getChiefIcon("a")
                        // returns "u".
                        icon.chief_icon = new GsonBuilder()
                                .enableComplexMapKeySerialization()
                                .create()
                                .fromJson(nStr, type);
                    }

                    @Override
                    public void onFinish(String s) {
                    }

                    @Override
                    public void onError(int code, String message) {
                    }

                    @Override
                    public void onNetworkError(boolean timeout) {
                    }
                });
    }

    /**
     * Null until the first initChiefIcon response arrives. It is written only in that callback and
     * read by getChiefIcon.
     */
    private ChiefIcon icon;

    /**
     * Looks up the icon value for type by comparing each key with equals, so a null type or an
     * unknown key returns "".
     */
    public String getChiefIcon(String type) {
        if (icon != null) {
            for (String keyString : icon.chief_icon.keySet()) {
                if (keyString.equals(type)) {
                    return icon.chief_icon.get(keyString);
                }
            }
        } else {
            // While no response has arrived, each call starts another request and returns ""
            // immediately; the value becomes available on later calls once the callback has set
            // icon.
            initChiefIcon();
        }
        return "";
    }

    private ReentrantLock accountLock = new ReentrantLock();

}
