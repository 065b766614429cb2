// Stand-in for GuideME's LytBlock: one block of a compiled guide page.
package guideme.document.block;

public abstract class LytBlock {
}
