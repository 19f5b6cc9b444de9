/*
 * Orders sources by String.compareTo on their names, which is case-sensitive, so "CNES" sorts
 * before "Canada Space Agency".
 */
package com.norrivo.sne.sources;

import java.util.Comparator;

public class SourceComparators {
    public static final Comparator<Source> BY_NAME = new Comparator<Source>() {
        @Override
        public int compare(Source first, Source second) {
            return first.getName().compareTo(second.getName());
        }
    };
}
