/* Stand-in for the outside expression library (net.renrolor.common.expression), which can't be had. */
package net.renrolor.common.expression;

import java.util.Random;

/** Data shared by every expression run. */
public class RunData {
    /** The random numbers of every expression. */
    public static final Random RANDOM = new Random();
}
