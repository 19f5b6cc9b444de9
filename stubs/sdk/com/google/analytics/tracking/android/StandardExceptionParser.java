// Stand-in for Google Analytics v3's StandardExceptionParser: a short description of a throwable,
// e.g. "IOException (@Foo:bar:12) {main}".
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

    /**
     * Both arguments are ignored here. The Analytics parser uses them to pick which stack frame to
     * describe, while this stub always takes the top frame.
     */
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    public String getDescription(String threadName, Throwable t) {
        String name = t == null ? "null" : t.getClass().getSimpleName();
        if (name.isEmpty()) { // anonymous class
            name = t.getClass().getName().substring(t.getClass().getName().lastIndexOf('.') + 1);
        }
        StringBuilder sb = new StringBuilder(name);
        StackTraceElement[] trace = t == null ? null : t.getStackTrace();
        if (trace != null && trace.length > 0) {
            StackTraceElement e = trace[0];
            String cls = e.getClassName();
            sb.append(" (@").append(cls.substring(cls.lastIndexOf('.') + 1)).append(':')
                    .append(e.getMethodName()).append(':').append(e.getLineNumber()).append(')');
        }
        if (threadName != null) {
            sb.append(" {").append(threadName).append('}');
        }
        return sb.toString();
    }
}
