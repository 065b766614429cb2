// Stand-in for GuideME's Extension: something a guide is extended with at an extension point.
package guideme.extensions;

public interface Extension {
}
