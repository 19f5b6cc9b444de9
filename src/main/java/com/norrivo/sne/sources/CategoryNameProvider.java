/*
 * Supplies the display titles for the four source categories that SourceProvider builds.
 */
package com.norrivo.sne.sources;

public interface CategoryNameProvider {
    String getNameForSpaceAgencies();
    String getNameForLocalSources();
    String getNameForNewsSites();
    String getNameForOther();
}
