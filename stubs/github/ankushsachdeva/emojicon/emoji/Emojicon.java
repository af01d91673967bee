// Stand-in for the emoji popup library's emoji type.
package github.ankushsachdeva.emojicon.emoji;

/**
 * One emoji, kept as the text it types.
 */
public class Emojicon {

    private final String text;

    public Emojicon(int codePoint) {
        text = new String(Character.toChars(codePoint));
    }

    /**
     * The emoji's text.
     */
    public String getEmoji() {
        return text;
    }
}
