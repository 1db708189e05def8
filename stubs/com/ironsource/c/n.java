/* Stand-in for the IronSource SDK (not to be had here), under the obfuscated names that com.support.ironsource calls:
 * an ad manager of another kind. */
package com.ironsource.c;

public class n extends ai {
}
