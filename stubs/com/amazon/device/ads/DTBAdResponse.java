// Stand-in for Amazon Publisher Services: a won bid.
package com.amazon.device.ads;

public class DTBAdResponse {
}
