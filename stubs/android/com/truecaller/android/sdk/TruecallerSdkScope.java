// Stand-in for the Truecaller SDK's configuration (com.truecaller.android.sdk.TruecallerSdkScope),
// which no package registry serves. It keeps the callback; the styling options the app sets are
// accepted and ignored, since the Truecaller consent screen they style does not exist here.
package com.truecaller.android.sdk;

import android.content.Context;

public final class TruecallerSdkScope {
    final ITrueCallback callback;

    private TruecallerSdkScope(ITrueCallback callback) { this.callback = callback; }

    public static final class Builder {
        private final ITrueCallback callback;

        public Builder(Context context, ITrueCallback callback) { this.callback = callback; }

        public Builder consentMode(int v) { return this; }
        public Builder loginTextPrefix(int v) { return this; }
        public Builder loginTextSuffix(int v) { return this; }
        public Builder consentTitleOption(int v) { return this; }
        public Builder ctaTextPrefix(int v) { return this; }
        public Builder buttonShapeOptions(int v) { return this; }
        public Builder privacyPolicyUrl(String v) { return this; }
        public Builder termsOfServiceUrl(String v) { return this; }
        public Builder footerType(int v) { return this; }
        public Builder sdkOptions(int v) { return this; }
        public TruecallerSdkScope build() { return new TruecallerSdkScope(callback); }
    }
}
