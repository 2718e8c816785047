// Stand-in for the Google Mobile Ads AdSize: the one constant the app uses, BANNER (the
// standard small banner).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
