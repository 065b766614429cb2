// Stand-in for GuideME's ExtensionPoint: a kind of extension a guide accepts.
package guideme.extensions;

public record ExtensionPoint<T extends Extension>(Class<T> extensionClass) {
}
