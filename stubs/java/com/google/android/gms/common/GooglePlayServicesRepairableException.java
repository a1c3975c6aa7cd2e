// Stand-in for Google Play services (com.google.android.gms.common): Play services need a repair
// by the user (the stand-in services never do).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
