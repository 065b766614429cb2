// Stand-in for GuideME's LytBlockContainer: a block holding child blocks in order.
package guideme.document.block;

import java.util.ArrayList;
import java.util.List;

import guideme.compiler.PageCompiler;
import guideme.libs.unist.UnistNode;

public abstract class LytBlockContainer extends LytBlock {
    private final List<LytBlock> children = new ArrayList<>();

    public void append(LytBlock block) { children.add(block); }

    public List<LytBlock> getChildren() { return List.copyOf(children); }

    /** Shows the error on the page in place of what could not be compiled. */
    public void appendError(PageCompiler compiler, String text, UnistNode node) {
        append(new LytParagraph(text, true));
    }
}
