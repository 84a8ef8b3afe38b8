package sdk.core.common.base.services;

/**
 * Mobile services the app is built against: Google (GMS) or Huawei (HMS).
 */
public enum MobileServices {
    GMS, HMS
}
