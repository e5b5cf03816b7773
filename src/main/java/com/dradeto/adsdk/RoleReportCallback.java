/*
 * Result listener for role reports; IGNORED is a shared instance whose two methods do nothing.
 */
package com.dradeto.adsdk;

public interface RoleReportCallback {
    void onSuccess();

    void onFailed(String message);

    RoleReportCallback IGNORED = new RoleReportCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailed(String message) {
        }
    };
}
