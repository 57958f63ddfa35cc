/*
 * Builds a formatter that returns the current system date and time, formatted by an optional first
 * argument.
 */
package SymeVio;

public class DateFormatter2 extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        // Returns descriptor markup for the formatter; its title uses the lower-cased class name
        // from StringUtils.nameOf as the formatter name.
        StringBuilder info = new StringBuilder();

        info.append("<rsb:info title='[rss:attr | ");
        info.append(StringUtils.nameOf(this).toLowerCase());
        info.append("([outputformat])]' desc='Returns the current system date and time in the format specified by the parameter if one was provided.'>");
        info.append("<ns prefix='Date'           name=http://www.vendor.example/formatters/date />");
        info.append("<input name='outputformat' desc='The optional format specifier. Valid specifiers include d (short date pattern), D (long date pattern), f (long date/short time pattern), ");
        info.append("F (long date/time pattern), g (general short date/time pattern), G (general short date/long time pattern), r or R (RFC1123 pattern), s (sortable date/time pattern),");
        info.append(" t (short time pattern), T long time pattern), file (Windows file time), MM/dd/yy, etc.' default=' ' />");
        info.append("<output desc='The current system date formatted as specified.'/>");
        info.append("</rsb:info>");

        return info.toString();
    }

    @Override
    public String formatValue(String attr, String[] args) throws LdapException {
        // The attribute value is not used; format stays null when args is null or empty, and
        // SystemDate decides what that means.
        String format = null;

        if (args != null) {
            if (args.length > 0) {
                format = args[0];
            }
        }
        return SystemDate.getInstance().formatNow(format);
    }
}
