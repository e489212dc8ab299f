/*
 * Keeps the app-wide list of circle area configurations in one shared instance. It answers page
 * lookups, page tag matching, removal by id, and export of copies with the app package prefix
 * stripped, each under the private locker, while getEventInfos hands out the list itself. The
 * static getEventInfo builds a CircleAreaInfo whose attrs detail records the raw values and whose
 * filter detail holds what matching compares, with element xpaths normalized by getXpath according
 * to the CYConfig ID flags.
 */
package com.prilania.cysdk.beans;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;

import com.prilania.cysdk.appInfo.AppHelper;
import com.prilania.cysdk.circle.TagsLoadedListener;
import com.prilania.cysdk.collection.CYConfig;
import com.prilania.cysdk.collection.DeviceHelper;
import com.prilania.cysdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TagStore {

    public void setTagsLoadedListener(TagsLoadedListener listener) {
        this.tagsLoadedListener = listener;
    }

    private TagStore() {
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasLoadHistoryEvent() {
        return hasLoadHistoryEvents;
    }

    public static TagStore getInstance() {
        return instance;
    }

    public static TagStore instance = new TagStore();

    private TagsLoadedListener tagsLoadedListener;

    private final Object locker = new Object();
    private boolean loading = false;
    private boolean hasLoadHistoryEvents = false;

    /**
     * Appends go through locker, as do the reads and removals in this class.
     */
    private List<CircleAreaInfo> eventInfos = new ArrayList<>();

    /**
     * 获取已保存的数据列表
     */
    public List getEventInfos() {
        // Returns the live backing list, not a copy, and without taking locker, so callers see
        // later additions and removals.
        return eventInfos;
    }

    /**
     * 未加载过且不在加载中时，仅标记为已加载历史事件
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void loadHistoryEventWithNotLoad() {
        // Nothing in this class resets hasLoadHistoryEvents or sets loading, so after the first
        // call hasLoadHistoryEvent returns true.
        if (hasLoadHistoryEvents == false && loading == false) {
            hasLoadHistoryEvents = true;
        }
    }

    /**
     * Builds a detached CircleAreaInfo with platform "Android" that is not added to the store. For
     * an eventType other than "elem" or "page", attrs gets domain, path and query, and filter gets
     * only the domain.
     */
    public static CircleAreaInfo getEventInfo(String domain, String eventType, String path, String xpath,
                                              int index, String content, String indexSelector, String query, String href,
                                              CircleAreaDetail originDetail) {
        CircleAreaDetail tagInfo = new CircleAreaDetail();
        CircleAreaDetail mactherInfo = new CircleAreaDetail();
        tagInfo.domain = domain;
        mactherInfo.domain = tagInfo.domain;
        tagInfo.path = path;
        tagInfo.query = query;

        if (eventType.equals("elem")) {
            tagInfo.xpath = xpath;
            tagInfo.index = indexSelector;
            tagInfo.content = content;
            tagInfo.href = href;

            // Only the filter's xpath is normalized; attrs keeps the xpath exactly as given.
            mactherInfo.xpath = TagStore.getXpath(xpath);
            mactherInfo.content = content;
            mactherInfo.index = indexSelector;
            mactherInfo.href = href;
            /*如果是点击事件的话,matchInfo比较domain,path,query*/
            if(originDetail!=null) {
                // When originDetail is given, its domain, path and query replace the passed ones
                // in the filter, while attrs keeps the passed ones.
                mactherInfo.domain=originDetail.domain;
                mactherInfo.path=originDetail.path;
                mactherInfo.query=originDetail.query;
            }else{
                mactherInfo.path=path;
                mactherInfo.query=query;
            }

        } else if (eventType.equals("page")) {
            // For a page, the filter matches on domain, path and query only, with xpath, content
            // and index cleared.
            tagInfo.content = null;
            mactherInfo.path = path;
            mactherInfo.xpath = null;
            mactherInfo.content = null;
            mactherInfo.index = null;
            //page事件匹配query
            mactherInfo.query = query;
        }

        CircleAreaInfo eventInfo = new CircleAreaInfo();
        eventInfo.eventType = eventType;
        eventInfo.platform = "Android";
        eventInfo.attrs = tagInfo;
        eventInfo.filter = mactherInfo;
        return eventInfo;

    }

    /**
     * Changes the xpath only when CYConfig.USE_ID is set, keeping everything from the first "::"
     * onward as a suffix. With CIRCLE_USE_ID, the prefix is cut to start at its last '#' and given
     * a leading "*": "a/b#id1/c::x" gives "*#id1/c::x", and a prefix with no '#' is left as is.
     * Without CIRCLE_USE_ID, every match of AppHelper.matcher is removed from the prefix.
     */
    private static String getXpath(String oldXpath) {
        String xpath = oldXpath;
        if (CYConfig.USE_ID) {   //支持使用ID
            int position = xpath.indexOf("::");
            String xpath_clone = xpath;
            String suffixStr = "";
            if (position != -1) {
                xpath_clone = xpath.substring(0, position);
                suffixStr = xpath.substring(position);
            }
            if (CYConfig.CIRCLE_USE_ID) {   //入圈时 支持使用ID
                int index = xpath_clone.lastIndexOf('#');
                if (index != -1) {
                    xpath_clone = xpath_clone.substring(index);
                    xpath = "*" + xpath_clone + suffixStr;
                }
            } else {   //入圈时不支持使用ID
                xpath_clone = AppHelper.matcher.reset(xpath_clone).replaceAll("");
                xpath = xpath_clone + suffixStr;
            }
        }
        return xpath;
    }

    /**
     * 获取缓存数据
     */
    public List doCacheEventInfos() {
        // Only entries whose attrs.domain starts with this app's package name plus "::" are
        // copied, with that prefix cut off: for package "com.x", "com.x::Main" becomes "Main". The
        // filter domain is cut by the same length, without checking its prefix, when it is at
        // least that long.
        List listClone = new ArrayList();
        String appPackageNameSuffix = DeviceHelper.getInstance().getPackageName() + "::";
        synchronized (locker) {
        Iterator<CircleAreaInfo> ite = eventInfos.iterator();
        while (ite.hasNext()) {
            CircleAreaInfo eventInfo = ite.next();
            //只取本应用数据
            if (eventInfo.attrs.domain.startsWith(appPackageNameSuffix)) {
                CircleAreaInfo eventClone = eventInfo.clone();
                int index = 0;
                index = appPackageNameSuffix.length();
                eventClone.attrs.domain = eventClone.attrs.domain.substring(index);

                if (!TextUtils.isEmpty(eventClone.filter.domain) && eventClone.filter.domain.length() >= index) {
                    eventClone.filter.domain = eventClone.filter.domain.substring(index);
                }
                // A path or xpath holding "::" after its first character is cut past the first
                // "::": "Main::list" gives index 4, plus 2 is 6, leaving "list". The filter value
                // is cut at that offset only when it is strictly longer than it.
                index = eventClone.attrs.path.indexOf("::");
                if (index > 0) {
                    index += "::".length();
                    eventClone.attrs.path = eventClone.attrs.path.substring(index);

                    if (!TextUtils.isEmpty(eventClone.filter.path) && eventClone.filter.path.length() > index) {
                        eventClone.filter.path = eventClone.filter.path.substring(index);
                    }

                }
                if (!TextUtils.isEmpty(eventClone.attrs.xpath)) {
                    index = eventClone.attrs.xpath.indexOf("::");
                    if (index > 0) {
                        index += "::".length();
                        eventClone.attrs.xpath = eventClone.attrs.xpath.substring(index);

                        if (!TextUtils.isEmpty(eventClone.filter.xpath) && eventClone.filter.xpath.length() > index) {
                            eventClone.filter.xpath = eventClone.filter.xpath.substring(index);
                        }
                    }
                }
                listClone.add(eventClone);
            }
        }
        }
        return listClone;
    }

    /**
     * 新增数据
     *
     */
    public void addEventInfo(CircleAreaInfo eventInfo) {
        // No duplicate check is made, so adding the same entry twice stores it twice.
        synchronized (locker) {
            eventInfos.add(eventInfo);
        }
    }

    /**
     * 获页面事件
     *
     * @param path 页面路径
     * @param query 查询字段，可能为空
     */
    public CircleAreaInfo getPageEvent(final String domain, final String path, String query) {
        // A null query becomes "", so it matches stored entries whose query is "" but not entries
        // whose query is null.
        if (query == null) {
            query = "";
        }
        synchronized (locker) {
        Iterator<CircleAreaInfo> ite = eventInfos.iterator();
        while (ite.hasNext()) {
            CircleAreaInfo eventInfo = ite.next();
            if (
                    "page".equals(eventInfo.eventType) &&
                            "Android".equalsIgnoreCase(eventInfo.platform) &&
                            TextUtils.equals(eventInfo.attrs.domain, domain) &&
                            TextUtils.equals(eventInfo.attrs.path, path) &&
                            TextUtils.equals(eventInfo.attrs.query, query)
                    ) {
                return eventInfo;
            }
        }
        }
        //没有则创建，不保存
        return getEventInfo(domain, "page", path, null, 0, null, null, query,null,null);
    }

    /**
     * 寻找匹配到的入圈配置
     */
    public List getMatchedPageTags(final CircleAreaInfo eventInfo) {
        // The result starts with the given eventInfo itself, so it always has at least one
        // element. Stored page entries that are not equal to it by equal but pass checkEqual
        // follow in list order. This local list shadows the field, hence this.eventInfos below.
        ArrayList<CircleAreaInfo> eventInfos = new ArrayList<CircleAreaInfo>(1);
        eventInfos.add(eventInfo);
        synchronized (locker) {
        Iterator<CircleAreaInfo> ite = this.eventInfos.iterator();
        while (ite.hasNext()) {
            CircleAreaInfo event = ite.next();
            if (event != null && "page".equals(event.eventType) && !eventInfo.equal(event) && eventInfo.checkEqual(event)) {
                eventInfos.add(event);
                LogUtil.d("CYData.TagStore", "=======================getMatchedPageTags: " + event);
            }
        }
        }
        return eventInfos;
    }


    /**
     * 移除第一条id匹配的事件
     *
     */
    public  void removeEventWithOutId(String eventId) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        synchronized (locker) {
        Iterator<CircleAreaInfo> ite = eventInfos.iterator();
        while (ite.hasNext()) {
            CircleAreaInfo eventInfo = ite.next();
            if (TextUtils.equals(eventId, eventInfo.id)) {
                // Removing through the list rather than the iterator is followed at once by break,
                // so the iterator is never advanced after the change, which would throw
                // ConcurrentModificationException.
                eventInfos.remove(eventInfo);
                break;
            }
        }
        }
    }
}
