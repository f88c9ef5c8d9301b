/*
 * Maps an ad type number to a product name, read from names at the number plus two.
 */
package com.evrazo.aos_zena2d_sdk;

final class ProductNames {
    public static final String[] names ={
        "INVALID", "FIRST", "BANNER", "INTERSTITIAL", "VIDEO", "LAST"
    };

    public static String getProductName(int adId) {
        return names[2 + adId];
    }
}
