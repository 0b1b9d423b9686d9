/*
 * Concatenates the given strings in order through one StringBuilder; a null element is appended as
 * the text "null".
 */
package app.core.util.text;

public class Strings {

    /**
     * 依次拼接字符串
     */
    public static String append(String... strings) {
        StringBuilder builder = new StringBuilder();
        for (String string : strings) {
            builder.append(string);
        }
        return builder.toString();
    }
}
