// Stand-in for GuideME's UnistNode: a node of the parsed page.
package guideme.libs.unist;

public interface UnistNode {
}
