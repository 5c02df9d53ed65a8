// Stand-in for the AppLovin MAX SDK: why a load or show failed.
package com.applovin.mediation;

public class MaxError {
}
