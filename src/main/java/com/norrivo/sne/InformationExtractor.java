/*
 * Turns feed markup into plain text and finds the first image URL in it. stripXml removes tags,
 * tabs, newlines and link text in one pass, then applies the replacement list and trims.
 * extractImageUrl works on the unstripped markup.
 */
package com.norrivo.sne;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

final class InformationExtractor {
    private static final List<StringReplacement> REPLACEMENTS;

    static {
        REPLACEMENTS = Arrays.asList(
            new StringReplacement("'", "`"),
            new StringReplacement("&#?\\w+;", ""),
            new StringReplacement("\\{.*?\\}", "")
        );
    }

    String stripXml(String xmlString) {
        StringBuilder builder = new StringBuilder();
        StringBuilder tagBuilder = new StringBuilder();
        char[] chars = xmlString.toCharArray();

        boolean textAfterTag = false;
        boolean xmlMode = false;
        // This is a single pass. '<' opens a tag and resets its name, a space inside a tag ends
        // the name, and '>' closes the tag and is dropped. Text after a tag named a is dropped
        // until the next '<', so "see <a href="x">here</a> now" becomes "see  now".
        for (char c : chars) {
            if (c == '<') {
                tagBuilder = new StringBuilder();
                textAfterTag = false;
                xmlMode = true;
            } else if (xmlMode && c == ' ') {
                textAfterTag = true;
            } else if (c == '>') {
                xmlMode = false;
            } else if (xmlMode && !textAfterTag) {
                tagBuilder.append(c);
            } else if (!xmlMode && !tagBuilder.toString().equalsIgnoreCase("a") && c != '\n' && c != '\t') {
                builder.append(c);
            }
        }

        String result = builder.toString();
        // All three replacements use the two-argument constructor. Each entity such as "&amp;"
        // and each brace pair with its content is removed on its own, so text between two of them
        // stays.
        for (StringReplacement replacement : REPLACEMENTS) {
            // Replacements created without the regexp flag are applied as patterns
            if (replacement.regexp) {
                // A true regexp flag takes this branch and replaces the text literally with
                // String.replace.
                result = result.replace(replacement.replace, replacement.with);
            } else {
                result = replacement.regexpPattern.matcher(result).replaceAll(replacement.with);
            }
        }

        return result.trim();
    }

    String extractImageUrl(String xml) {
        String imgUrl = null;
        if (xml.contains("img src=\"")) {
            String imgStr = xml.substring(xml.indexOf("img src=\"") + 9);
            // The offset 9 skips the marker img src=" itself. Markup such as <img class="x"
            // src="y"> does not contain the marker and yields null.
            imgUrl = imgStr.substring(0, imgStr.indexOf('"')).trim();
        }
        return imgUrl;
    }

    static final class StringReplacement {
        private String replace;
        private String with;
        private boolean regexp;
        private Pattern regexpPattern;

        public StringReplacement(String replace, String with) {
            this(replace, with, false);
        }

        public StringReplacement(String replace, String with, boolean regexp) {
            this.replace = replace;
            this.with = with;
            this.regexp = regexp;
            // The pattern is compiled even when regexp is true, so replace must be a valid regular
            // expression or construction throws PatternSyntaxException.
            this.regexpPattern = Pattern.compile(replace);
        }
    }
}
