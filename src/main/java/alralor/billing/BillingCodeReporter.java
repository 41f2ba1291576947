/*
 * Turns a billing result code into its name and logs both under the billing manager's tag.
 */
package alralor.billing;

import alralor.util.PnLog;

/**
 * Reports each purchase-update result code, with its Play Billing name, to the SDK log.
 */
public abstract class BillingCodeReporter {
    /** the names of the codes -1 to 8 */
    private static final String[] NAMES = {"SERVICE_DISCONNECTED", "OK", "USER_CANCELED", "SERVICE_UNAVAILABLE",
            "BILLING_UNAVAILABLE", "ITEM_UNAVAILABLE", "DEVELOPER_ERROR", "ERROR", "ITEM_ALREADY_OWNED", "ITEM_NOT_OWNED"};

    static String name(int code) {
        // Codes -1 to 8 map with an offset of one, so 7 reads NAMES[8], ITEM_ALREADY_OWNED. The
        // codes -3, -2 and 12 have their own names, and anything else, such as 9, is UNKNOWN.
        if (code >= -1 && code <= 8) {
            return NAMES[code + 1];
        }
        return code == -3 ? "SERVICE_TIMEOUT" : code == -2 ? "FEATURE_NOT_SUPPORTED" : code == 12 ? "NETWORK_ERROR" : "UNKNOWN";
    }

    public static void report(int code) {
        PnLog.info(BillingManager.TAG, "purchase update result: " + code + " " + name(code));
    }
}
