package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' API token (a host program these machines lack): the API that
 * a client is built for.
 */
public final class Api {
}
