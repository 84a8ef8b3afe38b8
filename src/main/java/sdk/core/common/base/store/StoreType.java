package sdk.core.common.base.store;

/**
 * Store the app is distributed on.
 */
public enum StoreType {
    GOOGLE, HUAWEI
}
