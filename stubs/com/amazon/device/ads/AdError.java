// Stand-in for Amazon Publisher Services: a lost bid.
package com.amazon.device.ads;

public class AdError {
}
