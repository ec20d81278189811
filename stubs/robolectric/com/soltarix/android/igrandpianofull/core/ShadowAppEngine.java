/*
 * Stand-in for AppEngine's natives in the engine library wave3 (Robolectric shadow). The content is
 * not encrypted here, so TweakData1/TweakData2 copy their file as it is; TweakSapa has nothing to do.
 */
package com.soltarix.android.igrandpianofull.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AppEngine.class)
public class ShadowAppEngine {

    @Implementation
    protected void TweakData1(String from, String to) {
        copy(from, to);
    }

    @Implementation
    protected void TweakData2(String from, String to) {
        copy(from, to);
    }

    @Implementation
    protected void TweakSapa(String contentDir) {
    }

    private static void copy(String from, String to) {
        try {
            Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // a missing source leaves no output, as a failed decryption would
        }
    }
}
