package SymeVio;

/**
 * HTML that pulls in the YUI 2 resources of a page element.
 */
public final class ResourceIncludes {
    private ResourceIncludes() {
    }

    /**
     * css and javascript give a link or script element for each path of the comma list; clearBody
     * opens the element, in the YUI skin, that the caller closes with its own div end tag.
     */
    public static String include(String paths, String type) {
        // clearBody never reads paths, so paths may be null here. A null type throws
        // NullPointerException.
        if (type.equals("clearBody")) {
            return "<div class='yui-skin-sam'>\r\n";
        }
        StringBuilder html = new StringBuilder();
        // Paths are split on commas and trimmed. For example, "a.css, b.css" gives two link
        // elements. An empty string gives one element with an empty href.
        for (String path : paths.split(",")) {
            if (type.equals("css")) {
                html.append("<link rel='stylesheet' type='text/css' href='").append(path.trim()).append("'/>\r\n");
            } else if (type.equals("javascript")) {
                html.append("<script type='text/javascript' src='").append(path.trim()).append("'></script>\r\n");
            } else {
                // An unknown type throws on the first path, so no partial HTML is returned.
                throw new IllegalArgumentException("Unknown include type [" + type + "].");
            }
        }
        return html.toString();
    }
}
