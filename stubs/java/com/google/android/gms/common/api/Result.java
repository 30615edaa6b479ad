// Stand-in for Google Play services' com.google.android.gms.common.api.Result:
// the outcome of a Google API call, carrying its Status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
