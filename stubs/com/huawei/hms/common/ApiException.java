// Stand-in for Huawei HMS Core, which is not served; its account and payment services are not
// rebuilt here. Not the real library; see README "Stand-ins".
package com.huawei.hms.common;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
