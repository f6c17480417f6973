// Stand-in for the voice client SDK (package dk.galbemex): written from the project's callers only.
package dk.galbemex;

/** What the server tells about itself after login; the project reads none of it. */
public class ServerProperties {
}
