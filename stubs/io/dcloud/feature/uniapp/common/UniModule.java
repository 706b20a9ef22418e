// Stand-in for the uni-app host API (the host is served by no registry): the base of a module.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

public class UniModule {
    protected UniSDKInstance mUniSDKInstance;

    /** How the host gives the module its instance. */
    public void setUniSDKInstance(UniSDKInstance instance) {
        mUniSDKInstance = instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
