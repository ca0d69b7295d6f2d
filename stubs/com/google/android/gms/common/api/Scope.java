// Stand-in for Google Play services' Scope: names a permission a GoogleApiClient asks for.
package com.google.android.gms.common.api;

public final class Scope {
}
