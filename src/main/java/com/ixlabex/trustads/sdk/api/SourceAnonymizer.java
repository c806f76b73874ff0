package com.ixlabex.trustads.sdk.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Host-facing renaming: upstream names in slot sources and surfaced errors become the
 * generic {@code Source1..Source6} placeholders (unknown names become {@code Source}).
 */
public final class SourceAnonymizer {

    private SourceAnonymizer() {
    }

    /** Host-safe label for an upstream source; null stays null, blank is returned trimmed. */
    public static String label(String source) {
        if (source == null) {
            return null;
        }
        String s = source.trim();
        if (s.isEmpty()) {
            return s;
        }
        // Already anonymized -> unchanged.
        if (s.regionMatches(true, 0, "Source", 0, 6)) {
            return s;
        }
        // Locale.US keeps upper-casing the same on every device locale, so matching against the
        // keys below does not depend on locale rules.
        switch (s.toUpperCase(java.util.Locale.US)) {
            case "CSJ":
                return "Source3";
            case "INTERNAL":
                return "Source1";
            case "FUYAO":
                return "Source2";
            case "MEDIATOM":
                return "Source4";
            case "GDT":
                return "Source5";
            case "MOCK":
                return "Source6";
            // Every other non-blank name collapses to the bare "Source", so different unknown
            // upstreams can no longer be told apart.
            default:
                return "Source";
        }
    }

    /**
     * This is null-safe equality. Two nulls count as equal.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Vendor/channel brand words replaced ANYWHERE in a message. Unlike {@link #label} (exact
     * upstream-key map) this also catches full vendor names such as {@code 穿山甲}.
     */
    private static final java.util.regex.Pattern[] BRAND_PATTERNS = new java.util.regex.Pattern[]{
            java.util.regex.Pattern.compile("(?i)fuyao"),
            java.util.regex.Pattern.compile("扶摇"),
            java.util.regex.Pattern.compile("(?i)\\bcsj\\b"),
            java.util.regex.Pattern.compile("穿山甲"),
            java.util.regex.Pattern.compile("(?i)pangle"),
            java.util.regex.Pattern.compile("(?i)\\binternal\\b"),
            java.util.regex.Pattern.compile("(?i)mediatom"),
            java.util.regex.Pattern.compile("亿典"),
            java.util.regex.Pattern.compile("(?i)\\bgdt\\b"),
            java.util.regex.Pattern.compile("优量汇")
    };

    public static String scrub(String message, String label) {
        if (message == null || message.isEmpty()) {
            return message;
        }
        // A null or empty label falls back to "Source". quoteReplacement makes '$' or '\' in a
        // label literal instead of a group reference.
        String replacement = (label == null || label.isEmpty()) ? "Source" : label;
        String out = message;
        // The patterns run in order on the running result. The word-boundary ones leave "csjx"
        // alone, but fuyao and mediatom are also replaced inside longer words.
        for (java.util.regex.Pattern pattern : BRAND_PATTERNS) {
            out = pattern.matcher(out).replaceAll(java.util.regex.Matcher.quoteReplacement(replacement));
        }
        return out;
    }

    /** Host-facing copy of a slot source: same rank, anonymized upstream name. */
    public static AdSource forHost(AdSource source) {
        if (source == null) {
            return null;
        }
        String label = label(source.getSource());
        // An unchanged name returns the same instance. A copy is made only when the label differs.
        if (label == null || label.equals(source.getSource())) {
            return source;
        }
        return new AdSource(label, source.getMediaId(), source.getSourceSlotId(),
                source.getPriority(), source.getTimeoutMs());
    }

    /**
     * A null or empty list comes back as the same instance. Otherwise the result is a new list in
     * the same order, and null elements stay null.
     */
    public static List<AdSource> forHost(List<AdSource> sources) {
        if (sources == null || sources.isEmpty()) {
            return sources;
        }
        List<AdSource> out = new ArrayList<AdSource>(sources.size());
        for (AdSource source : sources) {
            out.add(forHost(source));
        }
        return out;
    }

    /** Host-facing error: vendor brand scrubbed out of the whole message, Source label kept. */
    public static AdError forHost(AdError error) {
        if (error == null) {
            return null;
        }
        String label = label(error.getSource());
        String message = scrub(error.getMessage(), label);
        String sourceMessage = scrub(error.getSourceMessage(), label);
        // The original error is returned only if the label and both messages are unchanged.
        // Otherwise a copy keeps every other field.
        if (same(label, error.getSource()) && same(message, error.getMessage())
                && same(sourceMessage, error.getSourceMessage())) {
            return error;
        }
        return new AdError(error.getCode(), message, error.getStage(), label,
                error.getSourceCode(), sourceMessage, error.getRequestId(), error.getSessionId(),
                error.getCause());
    }

}
