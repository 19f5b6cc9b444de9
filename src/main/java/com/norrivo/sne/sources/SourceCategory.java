/*
 * Holds a titled group of sources, kept sorted by name and read-only.
 */
package com.norrivo.sne.sources;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SourceCategory {
    private final String title;
    private final List<Source> sources;

    SourceCategory(String title, Source... sources) {
        this.title = title;
        // Arrays.asList wraps the varargs array itself, so sorting the list sorts that array in
        // place before it is wrapped read-only.
        List<Source> sourceList = Arrays.asList(sources);
        Collections.sort(sourceList, SourceComparators.BY_NAME);
        this.sources = Collections.unmodifiableList(sourceList);
    }

    public String getTitle() {
        return title;
    }

    public List<Source> getSources() {
        return sources;
    }
}
