/*
 * Holds three fixed integer ids, assigned once in a static initializer.
 */
package resource.ids;

public final class ResourceIds
{
    public static final int idFirst;
    public static final int idSecond;
    public static final int idThird;

    static
    {
        idFirst  = 2131689476;
        idSecond = 2131689718;
        idThird = 2131689730;
    }
}
