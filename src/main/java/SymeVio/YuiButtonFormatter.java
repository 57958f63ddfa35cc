/*
 * Generates markup for a button widget: CSS and script includes, followed by a script that builds
 * the button on DOM ready inside a holder div.
 */
package SymeVio;

public class YuiButtonFormatter implements Formatter {
    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | yuibutton(id[, label][, callback][, href])]' desc='Creates a button UI element.'>" +
                "<ns prefix=HTML             name=http://www.vendor.example/formatters/html />" +
                "<input name='id' desc='Unique Id for the button element.' required='true' default=''/>" +
                "<input name='label' desc='The optional label of the button.' default=''/>" +
                "<input name='callback' desc='The optional name of a JavaScript function to call on click.' default=''/>" +
                "<input name='href' desc='The optional destination of the button click event. If not specified a submit button is created.' default=''/>" +
                "<output desc='YUI button element.'/>"
                + "</rsb:info>";
    }


    @Override
    public String format(String[] attrs, String[] args) throws LdapException {
        String style = "";
        String label = "";
        String id = "";
        String type = "submit";
        String href = "";
        String callback = "";

        // The id is required; label, callback and href follow it in that order.
        if (args.length < 1) {
            throw new LdapException(StringUtils.nameOf(this), "YuiSplitButton Formatter requires an Id parameter.");
        }
        if (args.length > 0) {
            id = args[0];
        }
        if (args.length > 1) {
            label = args[1];
        }
        // A fourth argument turns the button into a link to that href; without it, the button is a
        // submit button.
        if (args.length > 3) {
            type = "link";
            href = args[3];
        }
        if (args.length > 2) {
            callback = args[2];
        }

        String includeCss = "/build/menu/assets/skins/sam/menu.css," +
                "/build/button/assets/skins/sam/button.css";
        String includeJs =
                "/build/yahoo-dom-event/yahoo-dom-event.js," +
                        "/build/container/container_core-min.js," +
                        "/build/menu/menu-min.js," +
                        "/build/element/element-min.js," +
                        "/build/button/button-min.js";

        // The resource includes come first, so the widget script can use the libraries it needs.
        String output
                = style +
                ResourceIncludes.include(includeCss,
                        "css") +
                ResourceIncludes.include(includeJs,
                        "javascript") +
                ResourceIncludes.include("clearBody",
                        "clearBody");

        StringBuffer includes = new StringBuffer();

        // The generated markup closes an open div before the script starts.
        includes.append("</div>\r\n");
        includes.append("<script>\r\n");
        includes.append("    YAHOO.util.Event.onDOMReady(function(){\r\n");
        includes.append("        var " + id + "Button = new YAHOO.widget.Button({\r\n");
        includes.append("            type: '" + type + "',\r\n");
        includes.append("            label: '" + label + "',\r\n");
        includes.append("            id: '" + id + "',\r\n");
        includes.append("            name: '" + id + "',\r\n");
        // A link button gets its href, while a submit button gets a value of the id followed by
        // "value". For id "save", this gives 'savevalue' and the container 'saveHolder'.
        if (type.toLowerCase().equals("link")) {
            includes.append(" href: '" + href + "',\r\n");
        } else {
            includes.append(" value: '" + id + "value',\r\n");
        }
        includes.append("container: '" + id + "Holder'\r\n");
        includes.append("});\r\n");
        // The click handler is attached only when a callback name was given.
        if (!StringUtils.isEmpty(callback)) {
            includes.append(id + "Button.on('click', '" + callback + "');\r\n");
        }
        includes.append("});\r\n");
        includes.append("</script>\r\n");
        // The holder div comes after the script, which still works because the script waits for
        // DOM ready before it looks up the container.
        includes.append("<div id='" + id + "Holder'></div>\r\n");

        return output + includes.toString();
    }
}
