/*
 * Measures the default font once, at class load: its line height and one wide character's width.
 */
import javax.microedition.lcdui.Font;

/**
 * Sizes of the default font.
 */
public final class TextMetrics
{
	public static int lineHeight = Font.getDefaultFont().getHeight();
	public static int charWidth = Font.getDefaultFont().charWidth('国');
}
