// Stand-in for the ad service's full screen ad callback: the stand-in shows no ad, so it is never called.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
}
