// Stand-in for the Facebook Audience Network ad type (the SDK is not served here).
package com.facebook.ads;

public interface Ad {
}
