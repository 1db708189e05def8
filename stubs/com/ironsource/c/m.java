/* Stand-in for the IronSource SDK (not to be had here), under the obfuscated names that com.support.ironsource calls:
 * a set of ad managers by instance id. */
package com.ironsource.c;

import java.util.HashMap;
import java.util.Map;

public class m {
    public final Map<String, ai> a = new HashMap<>();
}
