// Stand-in for the Google Mobile Ads SDK's InitializationStatus: an empty result, since no ad
// network adapters exist here.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
