// Stand-in for GuideME's LytParagraph: a paragraph of page text (or an error shown on the page).
package guideme.document.block;

public class LytParagraph extends LytBlock {
    private final String text;
    private final boolean error;

    public LytParagraph(String text, boolean error) {
        this.text = text;
        this.error = error;
    }

    public String getText() { return text; }
    public boolean isError() { return error; }
}
