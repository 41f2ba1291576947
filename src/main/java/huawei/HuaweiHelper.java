/*
 * Decides whether Huawei-specific features should run. The HMS availability class must be loadable
 * and the app's channel string resource must read "true". Each check logs its outcome and turns
 * any failure into false instead of throwing.
 */
package huawei;

import android.os.Build;

import com.pn.sdk.R;

import alralor.app.PnApplication;
import alralor.util.PnLog;

public abstract class HuaweiHelper {
    public static boolean shouldUseHuawei() {
        PnLog.debug("AlraLor HuaweiHelper", "判断是否执行华为功能...");
        if (isHmsAvailable() && isHuaweiChannel()) {
            PnLog.debug("AlraLor HuaweiHelper", "设备支持华为系统&&华为渠道包");
            return true;
        }
        PnLog.debug("AlraLor HuaweiHelper", "设备厂商：" + Build.MANUFACTURER);
        return false;
    }

    /**
     * Only checks by reflection that the HMS class is on the classpath; it does not contact the
     * service.
     */
    private static boolean isHmsAvailable() {
        PnLog.debug("AlraLor HuaweiHelper", "isHmsAvailable...");
        try {
            Class.forName("com.huawei.hms.api.HuaweiApiAvailability");
            PnLog.debug("AlraLor HuaweiHelper", "存在华为代码com.huawei.hms.api.HuaweiApiAvailability");
            return true;
        } catch (ClassNotFoundException e) {
            PnLog.warn("AlraLor HuaweiHelper", "java.lang.ClassNotFoundException: com.huawei.hms.api.HuaweiApiAvailability");
            PnLog.warn("AlraLor HuaweiHelper", "华为服务不可用。");
            return false;
        }
    }

    private static boolean isHuaweiChannel() {
        try {
            String string = PnApplication.application.getString(R.string.pn_huawei_channnel);
            PnLog.debug("AlraLor HuaweiHelper", "pn_huawei_channnel: " + string);
            // An exact, case-sensitive match, so "TRUE" or "1" counts as not a Huawei channel.
            if (string.equals("true")) {
                PnLog.debug("AlraLor HuaweiHelper", "华为渠道");
                return true;
            }
        } catch (Throwable throwable) {
            PnLog.warn("AlraLor HuaweiHelper", "非华为渠道，忽略下面的日志输出");
            throwable.printStackTrace();
        }
        PnLog.debug("AlraLor HuaweiHelper", "非华为渠道");
        return false;
    }
}
