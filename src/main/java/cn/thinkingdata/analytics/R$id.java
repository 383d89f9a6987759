/*
 * Declares fixed integer identifiers as named constants in a final class that only groups them.
 */
package cn.thinkingdata.analytics;

public final class R$id {
    /**
     * Being compile-time constants, these values get inlined into callers, so changing one
     * requires recompiling them.
     */
    public static final int thinking_analytics_tag_view_properties = 2131362840;
    public static final int thinking_analytics_tag_view_fragment_name = 2131362836;
    public static final int thinking_analytics_tag_view_id = 2131362837;
    public static final int thinking_analytics_tag_view_ignored = 2131362838;
    public static final int thinking_analytics_tag_view_onclick_timestamp = 2131362839;
    public static final int thinking_analytics_tag_view_value = 2131362841;

    /**
     * Private constructor blocks instantiation.
     */
    private R$id() {}
}
