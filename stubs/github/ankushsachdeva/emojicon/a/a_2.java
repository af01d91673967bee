// Stand-in for the emoji popup library's emoji type (github.ankushsachdeva.emojicon, obfuscated a.a_2).
package github.ankushsachdeva.emojicon.a;

/**
 * One emoji, kept as the text it types.
 */
public class a_2 {

    private final String text;

    public a_2(int codePoint) {
        text = new String(Character.toChars(codePoint));
    }

    /**
     * The emoji's text.
     */
    public String a() {
        return text;
    }
}
