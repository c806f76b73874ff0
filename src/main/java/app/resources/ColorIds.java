package app.resources;

/**
 * Color ids, all with type byte 0x06. For 0x7f060093 the packed Android id splits into package
 * 0x7f, type 0x06 and entry 0x0093. The fields are not final, so they are not constant expressions
 * and cannot label a switch case.
 */
public final class ColorIds
{
  public static int color_7f060093 = 0x7f060093;
  public static int color_7f060094 = 0x7f060094;
  public static int color_7f060095 = 0x7f060095;
  public static int color_7f060097 = 0x7f060097;
  public static int color_7f06009d = 0x7f06009d;
  public static int color_7f06009f = 0x7f06009f;
  public static int color_7f0604f8 = 0x7f0604f8;
  public static int color_7f060504 = 0x7f060504;
  public static int color_7f060558 = 0x7f060558;
  public static int color_7f060559 = 0x7f060559;
  public static int color_7f06057e = 0x7f06057e;
  public static int color_7f06057f = 0x7f06057f;
  public static int color_7f060581 = 0x7f060581;
  public static int color_7f0605f1 = 0x7f0605f1;
  public static int color_7f0605f2 = 0x7f0605f2;
  public static int color_7f0605f3 = 0x7f0605f3;
  public static int color_7f0605f5 = 0x7f0605f5;
  public static int color_7f0605f8 = 0x7f0605f8;
  public static int color_7f060600 = 0x7f060600;
  /**
   * The ids are not in ascending order here. Code reaches each one by field name, so declaration
   * order does not matter.
   */
  public static int color_7f060023 = 0x7f060023;
  public static int color_7f06003c = 0x7f06003c;
  public static int color_7f06006d = 0x7f06006d;
  public static int color_7f06006e = 0x7f06006e;
  public static int color_7f060072 = 0x7f060072;
  public static int color_7f060073 = 0x7f060073;
  public static int color_7f060075 = 0x7f060075;
  public static int color_7f060077 = 0x7f060077;
  public static int color_7f060078 = 0x7f060078;
  public static int color_7f060079 = 0x7f060079;
  public static int color_7f06007a = 0x7f06007a;
  public static int color_7f06007c = 0x7f06007c;
  public static int color_7f060080 = 0x7f060080;
  public static int color_7f060081 = 0x7f060081;
  public static int color_7f060082 = 0x7f060082;
  public static int color_7f060084 = 0x7f060084;
  public static int color_7f060086 = 0x7f060086;
  public static int color_7f060087 = 0x7f060087;
  public static int color_7f060088 = 0x7f060088;
  public static int color_7f06008a = 0x7f06008a;
  public static int color_7f06008b = 0x7f06008b;
  public static int color_7f06008d = 0x7f06008d;
  public static int color_7f06008e = 0x7f06008e;
  public static int color_7f06008f = 0x7f06008f;
  public static int color_7f060091 = 0x7f060091;
  public static int color_7f060092 = 0x7f060092;
}
