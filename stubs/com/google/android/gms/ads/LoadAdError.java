// Stand-in for the ad service's load error: what every ad load of the stand-in reports.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
