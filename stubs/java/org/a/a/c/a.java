// Stand-in for the zip library's completion listener under the obfuscated name the code calls
// (org.a.a.c.a).
package org.a.a.c;

/**
 * Hears how a zip run ended.
 */
public interface a {

    /** Called once when the run ends: 0 when the output was written, another code when not. */
    void a(int code);
}
