/* Stand-in for Google Play services' CameraUpdate (no registry here serves it): the stand-in map has no camera. */
package com.google.android.gms.maps;

/**
 * Carries no camera change in this stub.
 */
public class CameraUpdate {
}
