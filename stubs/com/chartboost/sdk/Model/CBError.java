// Stand-in for Chartboost's CBError: the stand-in never fails to load, so no error exists.
package com.chartboost.sdk.Model;

public final class CBError {

    private CBError() {
    }

    public enum CBImpressionError {
    }
}
