/* Stand-in for the IronSource SDK (not to be had here), under the obfuscated names that com.support.ironsource calls:
 * the SDK's log, which hands each line to the listener in c. */
package com.ironsource.c.d;

public class c {
    public enum a_2 {API}

    public e c;

    public void a(a_2 level, String message, int code) {
        if (c != null) c.b(level, message, code);
    }

    public void a(a_2 level, String message, Throwable error) {
        a(level, message + ": " + error, 3);
    }
}
