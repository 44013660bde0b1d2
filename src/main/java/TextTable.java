/*
 * Reads a UTF-8 resource into a static array, one entry per line, so a text's index is its line
 * number; get returns an entry and format fills its %-digit marks from an argument array. load has
 * to run before get or format, which both read the array it sets.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * The game's texts: a UTF-8 file with one text a line, the line number being the index. In
 * format, %0 to %9 stand for the arguments.
 */
public class TextTable {
    private static String[] texts;

    public static void load(String name) throws Exception {
        InputStream in = App.instance.getClass().getResourceAsStream(name);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1)
            bytes.write(b);
        in.close();
        String all = new String(bytes.toByteArray(), "UTF-8");
        Vector lines = new Vector();
        int start = 0, end;
        // Splits on '\n' alone: a final newline adds no empty entry, and any text after the last
        // newline becomes one more entry.
        while ((end = all.indexOf('\n', start)) != -1) {
            lines.addElement(all.substring(start, end));
            start = end + 1;
        }
        if (start < all.length())
            lines.addElement(all.substring(start));
        texts = new String[lines.size()];
        lines.copyInto(texts);
    }

    public static String get(int index) {
        return texts[index];
    }

    public static String format(int index, String[] args) {
        String text = get(index);
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A '%' before a digit takes that argument, so "%1 pts" with args {"x", "500"} gives
            // "500 pts"; a '%' at the end or before a non-digit is copied as it stands.
            if (c == '%' && i + 1 < text.length() && Character.isDigit(text.charAt(i + 1)))
                out.append(args[text.charAt(++i) - '0']);
            else
                out.append(c);
        }
        return out.toString();
    }
}
