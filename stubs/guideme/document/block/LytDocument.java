// Stand-in for GuideME's LytDocument: a compiled page, the root of its blocks.
package guideme.document.block;

public class LytDocument extends LytBlockContainer {
}
