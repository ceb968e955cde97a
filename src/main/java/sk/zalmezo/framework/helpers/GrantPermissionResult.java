/*
 * Pairs a RuntimePermissionUtils request code with whether that request succeeded; both are fixed
 * at construction and only read afterwards.
 */
package sk.zalmezo.framework.helpers;

/**
 * The outcome of one runtime permission request.
 */
public class GrantPermissionResult {
    private final RuntimePermissionUtils.RequestCode code;
    private final boolean success;

    public GrantPermissionResult(RuntimePermissionUtils.RequestCode code, boolean success) {
        this.code = code;
        this.success = success;
    }

    public RuntimePermissionUtils.RequestCode getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }
}
