// Stand-in for the CSJ ad SDK: the init settings (nothing here reads them).
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    public static class Builder {

        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allow) {
            return this;
        }

        public Builder titleBarTheme(int theme) {
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            return this;
        }

        /**
         * Every setter ignores its value, so the built config holds none, unlike the SDK's.
         */
        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
