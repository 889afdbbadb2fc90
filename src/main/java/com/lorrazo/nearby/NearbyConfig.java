package com.lorrazo.nearby;

/**
 * The nearby map's settings; it reads them from the app's config, so this holds none.
 */
public final class NearbyConfig {
}
