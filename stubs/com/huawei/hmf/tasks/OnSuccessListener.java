// Stand-in for Huawei HMS Core, which is not served; its account and payment services are not
// rebuilt here. Not the real library; see README "Stand-ins".
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
