/*
 * Stand-in for the natives of the engine library wave3 that EngineLink declares (Robolectric shadow):
 * commands and queries go to EngineStandIn, whose replies come back through onEngineMessage.
 */
package com.soltarix.android.enginelink;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

@Implements(EngineLink.class)
public class ShadowEngineLink {

    @RealObject
    private EngineLink link;

    @Implementation
    protected void nativeSendCommand(String message) {
        EngineStandIn.get().command(message, link::onEngineMessage);
    }

    @Implementation
    protected String nativeQuery(String message) {
        return EngineStandIn.get().query(message);
    }

    @Resetter
    public static void reset() {
        EngineStandIn.reset();
    }
}
