/* Stand-in for the IronSource SDK (not to be had here), under the obfuscated names that com.support.ironsource calls:
 * a set of ad managers by instance id, with a second set in b. */
package com.ironsource.c;

import java.util.HashMap;
import java.util.Map;

public class o extends m {
    public final Map<String, ai> b = new HashMap<>();
}
