package shared.utils;

import java.awt.Color;

/**
 * Stand-in for the maker's shared library (shared.utils.ConvertUtils): colours to and from text.
 */
public class ConvertUtils {

	/**
	 * "r,g,b" to a colour; null when the text is not three numbers.
	 */
	public static Color GetColor(String rgb) {
		try {
			String[] parts = rgb.split(",");
			return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
		} catch (Exception exc) {
			return null;
		}
	}

	public static String GetColorAsStr(Color color) {
		return color.getRed() + "," + color.getGreen() + "," + color.getBlue();
	}

	/**
	 * A colour name of java.awt.Color (RED, lightGray, ...) or "r,g,b"; null when unreadable.
	 */
	public static Color GetGenExcelColor(String colour) {
		if (colour == null)
			return null;
		try {
			return (Color) Color.class.getField(colour.trim()).get(null);
		} catch (Exception exc) {
			return GetColor(colour);
		}
	}
}
