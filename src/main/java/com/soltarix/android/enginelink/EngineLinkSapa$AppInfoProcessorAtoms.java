/*
 * Links one live SapaProcessor to the SapaAppInfo it was created for and to its caller package; a
 * standalone processor keeps a null appInfo.
 */
package com.soltarix.android.enginelink;

import com.samsung.android.sdk.professionalaudio.SapaProcessor;
import com.samsung.android.sdk.professionalaudio.app.SapaAppInfo;

class EngineLinkSapa$AppInfoProcessorAtoms {

    public SapaAppInfo appInfo = null;
    private EngineLinkSapa owner;


    EngineLinkSapa$AppInfoProcessorAtoms(EngineLinkSapa owner) {
    this.owner = owner;
    }

    public SapaProcessor processor = null;
    public String callerPackage = null;
}
