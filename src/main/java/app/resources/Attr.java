/*
 * Holds named int constants, most set inline and three set in the static block.
 */
package app.resources;

public abstract class Attr {
    /**
     * Left blank here and set in the static block, so, unlike the inline ones, it is not a
     * compile-time constant: other classes read it at run time and cannot use it as a switch case
     * label.
     */
    public static final int alpha;
    public static final int font = 2130903181;
    public static final int fontProviderAuthority = 2130903183;
    public static final int fontProviderCerts = 2130903184;
    public static final int fontProviderFetchStrategy = 2130903185;
    public static final int fontProviderFetchTimeout = 2130903186;
    public static final int fontProviderPackage = 2130903187;
    public static final int fontProviderQuery = 2130903188;
    public static final int fontProviderSystemFontFamily = 2130903189;
    public static final int fontStyle = 2130903190;
    public static final int fontVariationSettings = 2130903191;
    public static final int fontWeight = 2130903192;
    public static final int lStar;
    public static final int nestedScrollViewStyle;
    public static final int queryPatterns = 2130903264;
    public static final int shortcutMatchRequired = 2130903277;
    public static final int ttcIndex = 2130903343;

    static {
        alpha = 2130903084;
        lStar = 2130903211;
        nestedScrollViewStyle = 2130903246;
    }
}
