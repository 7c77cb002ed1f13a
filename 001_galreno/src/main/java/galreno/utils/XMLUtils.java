package galreno.utils;

public class XMLUtils {

    /**
     * Escapes the five XML special characters, so the text can stand in element content or an
     * attribute.
     */
    public static String escapeString(String text) {
	// "&" goes first; otherwise "<" would end as "&amp;lt;". Null text throws.
	return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
		.replace("\"", "&quot;").replace("'", "&apos;");
    }
}
