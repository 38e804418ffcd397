// Part of the stand-in for Qiniu's short-video SDK (a jar with Android native libraries outside any registry):
// a built-in filter: one folder in assets/filters, with its thumbnail.
package com.qiniu.pili.droid.shortvideo;

/**
 * Only holds the name and asset path it was built with; nothing shown here reads the filter's
 * files.
 */
public class PLBuiltinFilter {
    private final String name;
    private final String assetFilePath;

    PLBuiltinFilter(String name, String assetFilePath) {
        this.name = name;
        this.assetFilePath = assetFilePath;
    }

    public String getName() {
        return name;
    }

    public String getAssetFilePath() {
        return assetFilePath;
    }
}
