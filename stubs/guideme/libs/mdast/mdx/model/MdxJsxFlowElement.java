// Stand-in for GuideME's MdxJsxFlowElement: a custom tag on its own line of a page, with its attributes.
package guideme.libs.mdast.mdx.model;

import java.util.Map;

import guideme.libs.unist.UnistNode;

public record MdxJsxFlowElement(String name, Map<String, String> attributes) implements UnistNode {
    public String getAttributeString(String name, String defaultValue) {
        return attributes.getOrDefault(name, defaultValue);
    }
}
