// Stand-in for GuideME's PageCompiler: reads a page's markdown (front matter dropped) into paragraphs and, for each self-closing <Tag a="v"/>, calls the guide's tag compiler for it; an unknown tag becomes an error block.
package guideme.compiler;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import guideme.Guide;
import guideme.document.block.LytDocument;
import guideme.document.block.LytParagraph;
import guideme.libs.mdast.mdx.model.MdxJsxFlowElement;

import net.minecraft.resources.ResourceLocation;

public final class PageCompiler {
    /**
     * Only self-closing tags with a capitalised name and double-quoted attributes are found; all
     * other markdown, such as headings, lists, links or tags with children, stays as plain
     * paragraph text, unlike GuideME, which parses full markdown and MDX.
     */
    private static final Pattern TAG = Pattern.compile("<([A-Z][A-Za-z0-9]*)((?:\\s+[A-Za-z_][\\w:-]*=\"[^\"]*\")*)\\s*/>");
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Za-z_][\\w:-]*)=\"([^\"]*)\"");

    private final Guide guide;
    private final ResourceLocation pageId;

    private PageCompiler(Guide guide, ResourceLocation pageId) {
        this.guide = guide;
        this.pageId = pageId;
    }

    public ResourceLocation getPageId() { return pageId; }

    public static LytDocument compile(Guide guide, ResourceLocation pageId, String source) {
        PageCompiler compiler = new PageCompiler(guide, pageId);
        LytDocument document = new LytDocument();
        String text = source.startsWith("---") ? source.substring(Math.max(3, source.indexOf("\n---", 3) + 4)) : source;
        Matcher m = TAG.matcher(text);
        int at = 0;
        while (m.find()) {
            compiler.paragraphs(document, text.substring(at, m.start()));
            Map<String, String> attributes = new LinkedHashMap<>();
            Matcher a = ATTRIBUTE.matcher(m.group(2));
            while (a.find()) attributes.put(a.group(1), a.group(2));
            MdxJsxFlowElement element = new MdxJsxFlowElement(m.group(1), attributes);
            TagCompiler tag = guide.getExtensions(TagCompiler.EXTENSION_POINT).stream()
                    .filter(t -> t.getTagNames().contains(element.name())).findFirst().orElse(null);
            if (tag == null) document.appendError(compiler, "Unhandled MDX element " + element.name(), element);
            else tag.compileBlockContext(compiler, document, element);
            at = m.end();
        }
        compiler.paragraphs(document, text.substring(at));
        return document;
    }

    private void paragraphs(LytDocument document, String text) {
        for (String paragraph : text.split("\\n\\s*\\n")) {
            if (!paragraph.isBlank()) document.append(new LytParagraph(paragraph.trim(), false));
        }
    }
}
