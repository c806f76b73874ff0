package app.resources;

/**
 * Layout ids with type byte 0x0b; the two entries are consecutive.
 */
public final class LayoutIds
{
  public static int layout_7f0b004b = 0x7f0b004b;
  public static int layout_7f0b004c = 0x7f0b004c;
}
