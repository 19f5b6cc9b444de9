/*
 * Defines every built-in news source as an enum constant with a numeric id, short and long names,
 * option flags and one or more feed URLs. The option list drives the two boolean getters. NASA and
 * ESA are the only constants enabled by default, and SNSB is the only one that uses fallback
 * fetching. getSourceById maps a stored id back to its constant.
 */
package com.norrivo.sne.sources;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum Sources implements Source {
    /**
     * Ids are not consecutive and differ from ordinal(). getSourceById is the lookup from id to
     * constant.
     */
    NASA(1,
        "NASA",
        "National Aeronautics and Space Administration",
        Arrays.asList(Option.ENABLED_BY_DEFAULT),
        resolve("http://www.jpl.nasa.gov/multimedia/rss/news.xml"),
        resolve("http://www.nasa.gov/rss/dyn/breaking_news.rss")),

    ESA(10,
        "ESA",
        "European Space Agency",
        Arrays.asList(Option.ENABLED_BY_DEFAULT),
        resolve("http://www.esa.int/rssfeed/TopNews"),
        resolve("http://www.esa.int/rss/SEMFDZU7D7F.xml"),
        resolve("http://www.esa.int/rss/LAU.xml")),

    ROSCOSMOS(20,
        "ROSCOSMOS",
        "Russian Federal Space Agency (only in Russian)",
        resolve("http://www.federalspace.ru/rss/102/")),

    CNES(30,
        "CNES",
        "French National Center of Space Research",
        resolve("http://www.cnes.fr/rss/rss.php?id=21&id_profil=43&lng=en")),

    DLR(33,
        "DLR",
        "German Aerospace Center (no images)",
        resolve("http://feeds.feedburner.com/DLR_top_en")),

    SNSB(40,
        "SNSB",
        "Swedish National Space Board (only in Swedish)",
        Arrays.asList(Option.USE_FALLBACK),
        resolve("http://www.snsb.se/sv/Information/RSS/RSS-nyheter/")),

    UK(45,
        "UK Space Agency",
        "UK Space Agency (no images)",
        resolve("http://feeds.feedburner.com/ukspaceagency-news")),

    CANADA(50,
        "Canada Space Agency",
        "Canada Space Agency (no images)",
        resolve("http://www.asc-csa.gc.ca/rss/default_eng.xml")),

    SRON(60,
        "SRON",
        "Netherlands Institute for Space Research (only in Dutch)",
        resolve("http://www.sron.nl/press-releases-news-754?format=feed&type=rss")),

    NYT(1050,
        "NYT",
        "New York Times (no images)",
        resolve("http://rss.nytimes.com/services/xml/rss/nyt/Space.xml")),

    SPACE_COM(1100,
        "Space.com",
        "Space.com (no images, alot of news each day)",
        resolve("http://www.space.com/home/feed/site.xml")),

    HUBBLE_SITE(2050,
        "HubbleSite",
        "HubbleSite.com",
        resolve("http://hubblesite.org/newscenter/newscenter_rss.php")),

    /**
     * Entries from this source are kept even without getPublishedDate(), and they are dated with the current time
     * when fetched.
     */
    APOD(2100,
        "APOD",
        "Astronomy Picture of the Day",
        resolve("http://apod.nasa.gov/apod.rss"));

    /**
     * Only the enum's own constructors see these flags. Callers read them through
     * isEnabledByDefault and isFallbackFetchingEnabled.
     */
    private enum Option {
        ENABLED_BY_DEFAULT, USE_FALLBACK
    }

    private int id;
    private String name;
    private String longName;
    private List<Option> options;
    private List<URL> urls;

    Sources(int id, String name, String longName, URL... urls) {
        // Constants declared without an option list get an empty one, so both flag getters return
        // false for them.
        this(id, name, longName, Collections.<Option>emptyList(), urls);
    }

    Sources(int id, String name, String longName, List<Option> options, URL... urls) {
        this.id = id;
        this.name = name;
        this.longName = longName;
        this.options = options;
        // The URL list is read-only, so callers of getUrls cannot change a source's feeds.
        this.urls = Collections.unmodifiableList(Arrays.asList(urls));
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getLongName() {
        return longName;
    }

    @Override
    public List<URL> getUrls() {
        return urls;
    }

    @Override
    public boolean isEnabledByDefault() {
        return options.contains(Option.ENABLED_BY_DEFAULT);
    }

    @Override
    public boolean isFallbackFetchingEnabled() {
        return options.contains(Option.USE_FALLBACK);
    }

    /**
     * A malformed URL becomes a RuntimeException thrown while the enum constants are created, so
     * the whole enum would fail to initialize.
     */
    private static URL resolve(String urlString) {
        try {
            return new URL(urlString);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Scans all constants in turn and returns null when none has the id. For example,
     * getSourceById(2100) gives APOD, while getSourceById(2) gives null.
     */
    public static Source getSourceById(int id) {
        for (Source source : values()) {
            if (source.getId() == id) {
                return source;
            }
        }
        return null;
    }
}
