package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' API token (a host program these machines lack), under its
 * shortened name: it names the API that a client is built for.
 */
public final class a {
    private final String name;

    public a(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
