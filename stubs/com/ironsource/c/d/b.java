/* Stand-in for the IronSource SDK (not to be had here), under the obfuscated names that com.support.ironsource calls:
 * an error: message a, code b. */
package com.ironsource.c.d;

public class b {
    public final String a;
    public final int b;

    public b(int code, String message) {
        this.a = message;
        this.b = code;
    }
}
