package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' connection result, which no registry here serves.
 */
public class ConnectionResult {
}
