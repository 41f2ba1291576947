// Stand-in for Huawei HMS Core, which is not served; its account and payment services are not
// rebuilt here. Not the real library; see README "Stand-ins".
package com.huawei.hms.iap;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

public class IapApiException extends ApiException {
    private final Status status;

    public IapApiException(Status status) {
        super(status.getStatusCode(), status.getStatusMessage());
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
