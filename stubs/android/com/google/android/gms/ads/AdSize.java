// Stand-in for the Google Mobile Ads AdSize: the one constant the app uses, under the name the
// app's code gives it (AdSize.m).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize m = new AdSize();

    private AdSize() {
    }
}
