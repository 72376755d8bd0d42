// Stand-in for the ad SDK (an ad service is not rebuilt here).
package com.facebook.ads;

public interface Ad {
}
