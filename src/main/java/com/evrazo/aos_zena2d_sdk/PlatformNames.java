/*
 * Maps a platform number to its name by reading names at the number plus two, so 1 gives "AOS".
 */
package com.evrazo.aos_zena2d_sdk;

final class PlatformNames {
    public static final String[] names = {
        "INVALID", "FIRST", "IOS", "AOS", "LAST"
    };

    public static String getPlatformName(int platform) {
        return names[2 + platform];
    }
}
