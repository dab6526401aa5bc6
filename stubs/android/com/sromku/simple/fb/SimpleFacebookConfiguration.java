/* Stand-in for simple-fb's configuration (Facebook sign-in, not rebuilt). */
package com.sromku.simple.fb;

import com.facebook.SessionLoginBehavior;

/**
 * Unlike simple-fb's builder, which keeps the namespace and login behavior in the configuration,
 * this stub ignores both.
 */
public class SimpleFacebookConfiguration {
    String appId;
    Permission[] permissions = new Permission[0];

    public static class Builder {
        private final SimpleFacebookConfiguration conf = new SimpleFacebookConfiguration();

        public Builder setAppId(String appId) { conf.appId = appId; return this; }

        public Builder setNamespace(String namespace) { return this; }

        public Builder setPermissions(Permission[] permissions) { conf.permissions = permissions; return this; }

        public Builder setLoginBehavior(SessionLoginBehavior behavior) { return this; }

        public SimpleFacebookConfiguration build() { return conf; }
    }
}
