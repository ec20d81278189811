/*
 * Stand-in for SapaFeature of Samsung's professional-audio SDK, which no registry serves: the
 * device's audio features, as the audio service (the apa_jni library) reports them.
 */
package com.samsung.android.sdk.professionalaudio;

final class SapaFeature
{
    /** Builds nothing native, so it works before the library is loaded. */
    SapaFeature()
    {
    }

    final boolean isFeatureEnabled(int feature)
    {
        return SapaServiceInternal.native_isFeatureSupport(feature) == SapaServiceInternal.RETURN_SUPPORT;
    }
}
