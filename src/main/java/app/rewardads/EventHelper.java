/*
 * Keeps a stored list of event names that have already been reported, so each event is counted
 * only once. The single instance loads the list from LocalStore as JSON when it is first created.
 * track checks the list and appends to it, and saveTrackedEvents writes the whole list back as
 * JSON under the same key after every addition. Names containing "dup" bypass the list and are
 * never stored.
 */
package app.rewardads;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import alralor.util.LocalStore;
import alralor.util.PnLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件统计
 */

public class EventHelper {

    /**
     * Created lazily by getInstance; the constructor reads storage, so the first call does the
     * storage read.
     */
    private static EventHelper instance;

    String logPrefix = "事件统计助手>> ";
    /**
     * Storage key shared by the constructor's load and by saveTrackedEvents; if it changes,
     * earlier records are no longer found and every event counts again.
     */
    private final String storageKey = "envent_tracked";
    private List trackedEvents;    // 已统计事件队列

    public static EventHelper getInstance() {
        if (instance == null) {
            synchronized (EventHelper.class) {
                if (instance == null) {
                    instance = new EventHelper();
                }
            }
        }
        return instance;
    }

    private EventHelper() {
        String storeValue = LocalStore.get(storageKey, "");
        PnLog.debug("AlraLor EventHelper", logPrefix + "历史统计事件: " + storeValue);
        try {
            // Parses a JSON array of strings. A parse failure is caught and leaves trackedEvents
            // unset, which the check below replaces with an empty list.
            trackedEvents = (new Gson()).fromJson(storeValue, new TypeToken<List<String>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
            PnLog.error("AlraLor EventHelper", logPrefix + "已统计事件的json串转换成List时发生异常！");
        }
        if (null == trackedEvents || trackedEvents.size() <= 0) {
            trackedEvents = new ArrayList();
            PnLog.debug("AlraLor EventHelper", logPrefix + "不存在历史统计事件。");
        } else {
            PnLog.debug("AlraLor EventHelper", logPrefix + "历史统计事件数量：" + trackedEvents.size());
        }
    }

    /**
     * 保存已统计事件队列
     */
    private void saveTrackedEvents() {
        // Nothing is written when the list is empty, so storage keeps its previous value; track
        // always adds an entry before calling this.
        if (null == trackedEvents || trackedEvents.size() == 0) {
            PnLog.debug("AlraLor EventHelper", logPrefix + "事件列表没有值, return");
            return;
        }
        Object trakedEventList = null;
        try {
            trakedEventList = (new Gson()).toJson(trackedEvents);
        } catch (Exception e) {
            e.printStackTrace();
            PnLog.error("AlraLor EventHelper", logPrefix + "保存已统计事件的List对象转换成json串时发生异常");
        }
        String saveString = "";
        try {
            if (null == trakedEventList) {
                PnLog.debug("AlraLor EventHelper", logPrefix + "trakedEventList to Object faild! ");
            } else {
                saveString = trakedEventList.toString();
                PnLog.debug("AlraLor EventHelper", logPrefix + "已统计的事件: " + saveString);
            }
        } catch (Exception e) {
            PnLog.error("AlraLor EventHelper", logPrefix + "trakedEventList to String faild! ");
        }
        PnLog.debug("AlraLor EventHelper", logPrefix + "SP存储已统计事件: " + saveString);
        // If JSON conversion failed, saveString stays empty and that empty value overwrites the
        // stored list.
        LocalStore.put(storageKey, saveString);
    }

    /**
     * 统计事件
     *         <ol>
     *         <li>如果事件名称包含dup，可重复统计</li>
     *         <li>事件已经统计过了，取消统计调用</li>
     *         <li>将统计名称加入已统计事件队列.</li>
     *         </ol>
     * @param eventName 事件名称
     * @return 已统计过时返回true
     */
    public boolean track(String eventName) {
        // A substring match, so for example "level_dup_2" is reported every time and never
        // recorded; this test runs before the duplicate check.
        if (eventName.contains("dup")){// 事件名称中包含dup的，表示可重复统计
            PnLog.debug("AlraLor EventHelper",logPrefix+"事件名称包含dup,可以重复统计。");
            return false;
        }
        // indexOf compares with equals, so matching is exact and case-sensitive; after
        // track("open") returns false once, the next track("open") returns true.
        if (trackedEvents != null && trackedEvents.indexOf(eventName) != -1) {
            PnLog.debug("AlraLor EventHelper", logPrefix + eventName + " 已统计过，取消统计。");
            return true;// 表示已经统计过的,不再统计
        }
        PnLog.debug("AlraLor EventHelper", logPrefix + "新增统计事件: " + eventName);
        trackedEvents.add(eventName);// 将统计名称加入已统计事件队列
        // The whole list is serialized again for each new event, so the cost of a save grows with
        // the number of distinct events.
        saveTrackedEvents();
        return false;
    }
}
