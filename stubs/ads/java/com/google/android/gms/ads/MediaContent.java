// Stand-in for the mobile ads SDK's MediaContent: the media of a native ad (none is ever served).
package com.google.android.gms.ads;

public interface MediaContent {
}
