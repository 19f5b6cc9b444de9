/*
 * Describes one news source: its ids, display names, feed URLs, and fetch and default-enable
 * flags.
 */
package com.norrivo.sne.sources;

import java.net.URL;
import java.util.List;

public interface Source {
    int getId();
    String getName();
    String getLongName();
    List<URL> getUrls();
    boolean isEnabledByDefault();
    boolean isFallbackFetchingEnabled();
}
