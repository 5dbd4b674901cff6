/* Stand-in for the outside library net.renrolor.lib, which can't be had. */
package net.renrolor.lib;

import java.util.UUID;

/** A random, unique identifier. */
public class GUID {
    private final String value = UUID.randomUUID().toString().replace("-", "");

    @Override
    public String toString() {
        return value;
    }
}
