/*
 * Builds the four fixed source categories once, titling each through the given
 * CategoryNameProvider, and exposes them as a read-only list.
 */
package com.norrivo.sne.sources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SourceProvider {
    private final List<SourceCategory> sourceCategories;

    public SourceProvider(CategoryNameProvider nameProvider) {
        if (nameProvider == null) {
            throw new IllegalArgumentException("The name provider can not be null");
        }

        // Categories keep this insertion order, while the sources inside each are sorted by name.
        // The local group, for example, comes out as CNES, Canada Space Agency, DLR, ROSCOSMOS,
        // SNSB, SRON, UK Space Agency.
        List<SourceCategory> categories = new ArrayList<>();
        categories.add(new SourceCategory(nameProvider.getNameForSpaceAgencies(), Sources.NASA, Sources.ESA));
        categories.add(new SourceCategory(nameProvider.getNameForLocalSources(), Sources.ROSCOSMOS, Sources.CNES, Sources.DLR, Sources.SNSB, Sources.UK, Sources.CANADA, Sources.SRON));
        categories.add(new SourceCategory(nameProvider.getNameForNewsSites(), Sources.NYT, Sources.SPACE_COM));
        categories.add(new SourceCategory(nameProvider.getNameForOther(), Sources.HUBBLE_SITE, Sources.APOD));
        sourceCategories = Collections.unmodifiableList(categories);
    }

    public List<SourceCategory> getSourceCategories() {
        return sourceCategories;
    }
}
