// Stand-in for Huawei HMS Core, which is not served; its services are not rebuilt here. Not the
// real library; see README "Stand-ins". The SDK only looks this class up by name to tell that HMS
// is on the device.
package com.huawei.hms.api;

/**
 * Empty, unlike the real class, which offers isHuaweiMobileServicesAvailable.
 */
public class HuaweiApiAvailability {
}
