// Stand-in for GuideME's TagCompiler: turns the page's custom tags it names into document blocks.
package guideme.compiler;

import java.util.Set;

import guideme.document.block.LytBlockContainer;
import guideme.extensions.Extension;
import guideme.extensions.ExtensionPoint;
import guideme.libs.mdast.mdx.model.MdxJsxFlowElement;

public interface TagCompiler extends Extension {
    ExtensionPoint<TagCompiler> EXTENSION_POINT = new ExtensionPoint<>(TagCompiler.class);

    Set<String> getTagNames();

    default void compileBlockContext(PageCompiler compiler, LytBlockContainer parent, MdxJsxFlowElement el) {}
}
