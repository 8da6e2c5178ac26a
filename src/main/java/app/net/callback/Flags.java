/*
 * Four single-bit flag values, so they combine with bitwise OR, e.g. FLAG_SMALL | FLAG_MINIMAL is
 * 0x06.
 */
package app.net.callback;

public class Flags {

    public static final int FLAG_LARGE = 0x10;
    public static final int FLAG_MEDIUM = 0x08;
    public static final int FLAG_SMALL = 0x04;
    public static final int FLAG_MINIMAL = 0x02;
}
