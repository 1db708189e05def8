/* Stand-in for the IronSource SDK (not to be had here), under the obfuscated names that com.support.ironsource calls:
 * the log listener. */
package com.ironsource.c.d;

public interface e {
    void b(c.a_2 level, String message, int code);
}
