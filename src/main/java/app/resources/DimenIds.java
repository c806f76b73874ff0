package app.resources;

/**
 * Dimension ids, all with package byte 0x7f and type byte 0x07. Each field name repeats its value.
 * If a value is changed and the name is not, code that reads the field gets an id its name no
 * longer shows. If an id is missing from the app's compiled resource table, Android's Resources
 * lookups for it throw Resources.NotFoundException. Because the fields are static and not final,
 * an assignment anywhere changes the id for every later reader.
 */
public final class DimenIds
{
  /**
   * Worked split: 0x7f0700d7 is package 0x7f, type 0x07, entry 0xd7, which is 215 in decimal.
   */
  public static int dimen_7f0700d7 = 0x7f0700d7;
  /**
   * Low entries (0x7f0700xx) and high ones (0x7f0704xx to 0x7f0706xx) are mixed through the list.
   * Nothing depends on declaration order, so fields can be moved or sorted without changing any
   * value.
   */
  public static int dimen_7f070635 = 0x7f070635;
  public static int dimen_7f0700d8 = 0x7f0700d8;
  public static int dimen_7f070636 = 0x7f070636;
  public static int dimen_7f0700dc = 0x7f0700dc;
  public static int dimen_7f070637 = 0x7f070637;
  public static int dimen_7f0700de = 0x7f0700de;
  public static int dimen_7f070638 = 0x7f070638;
  public static int dimen_7f0700e2 = 0x7f0700e2;
  public static int dimen_7f0706a3 = 0x7f0706a3;
  public static int dimen_7f0700e3 = 0x7f0700e3;
  public static int dimen_7f0706a4 = 0x7f0706a4;
  public static int dimen_7f0700e4 = 0x7f0700e4;
  public static int dimen_7f0700e6 = 0x7f0700e6;
  public static int dimen_7f0700e8 = 0x7f0700e8;
  public static int dimen_7f0700ec = 0x7f0700ec;
  public static int dimen_7f0700ed = 0x7f0700ed;
  public static int dimen_7f0700f2 = 0x7f0700f2;
  public static int dimen_7f0700f3 = 0x7f0700f3;
  public static int dimen_7f0700f9 = 0x7f0700f9;
  public static int dimen_7f0700fc = 0x7f0700fc;
  public static int dimen_7f0700ff = 0x7f0700ff;
  public static int dimen_7f070105 = 0x7f070105;
  public static int dimen_7f070110 = 0x7f070110;
  public static int dimen_7f070111 = 0x7f070111;
  public static int dimen_7f07011a = 0x7f07011a;
  public static int dimen_7f07015f = 0x7f07015f;
  public static int dimen_7f07022c = 0x7f07022c;
  public static int dimen_7f070234 = 0x7f070234;
  public static int dimen_7f070235 = 0x7f070235;
  public static int dimen_7f0704eb = 0x7f0704eb;
  public static int dimen_7f0704ec = 0x7f0704ec;
  public static int dimen_7f070051 = 0x7f070051;
  public static int dimen_7f0704f4 = 0x7f0704f4;
  public static int dimen_7f070052 = 0x7f070052;
  public static int dimen_7f0704fa = 0x7f0704fa;
  public static int dimen_7f070053 = 0x7f070053;
  public static int dimen_7f0705cf = 0x7f0705cf;
  public static int dimen_7f07006e = 0x7f07006e;
  public static int dimen_7f0705d0 = 0x7f0705d0;
  public static int dimen_7f07006f = 0x7f07006f;
  public static int dimen_7f0705d4 = 0x7f0705d4;
  public static int dimen_7f070070 = 0x7f070070;
  public static int dimen_7f0705d5 = 0x7f0705d5;
  public static int dimen_7f070076 = 0x7f070076;
  public static int dimen_7f0705d6 = 0x7f0705d6;
  public static int dimen_7f07007d = 0x7f07007d;
  public static int dimen_7f0705d7 = 0x7f0705d7;
  public static int dimen_7f070086 = 0x7f070086;
  public static int dimen_7f0705d8 = 0x7f0705d8;
  public static int dimen_7f07008e = 0x7f07008e;
  public static int dimen_7f0705da = 0x7f0705da;
  public static int dimen_7f07009b = 0x7f07009b;
  public static int dimen_7f0705db = 0x7f0705db;
  public static int dimen_7f07009c = 0x7f07009c;
  public static int dimen_7f0705e5 = 0x7f0705e5;
  public static int dimen_7f0700a4 = 0x7f0700a4;
  public static int dimen_7f0705e6 = 0x7f0705e6;
  public static int dimen_7f0700ad = 0x7f0700ad;
  public static int dimen_7f0705e7 = 0x7f0705e7;
  public static int dimen_7f0700ae = 0x7f0700ae;
  public static int dimen_7f0705e8 = 0x7f0705e8;
  public static int dimen_7f0700b7 = 0x7f0700b7;
  public static int dimen_7f0705e9 = 0x7f0705e9;
  public static int dimen_7f0700b8 = 0x7f0700b8;
  public static int dimen_7f0705ea = 0x7f0705ea;
  public static int dimen_7f0700b9 = 0x7f0700b9;
  public static int dimen_7f0705eb = 0x7f0705eb;
  public static int dimen_7f0700c0 = 0x7f0700c0;
  public static int dimen_7f0705ec = 0x7f0705ec;
  public static int dimen_7f0700c7 = 0x7f0700c7;
  public static int dimen_7f0705ed = 0x7f0705ed;
  public static int dimen_7f0700c9 = 0x7f0700c9;
  public static int dimen_7f0705ee = 0x7f0705ee;
  public static int dimen_7f0700ca = 0x7f0700ca;
  public static int dimen_7f0705fb = 0x7f0705fb;
  public static int dimen_7f0700cd = 0x7f0700cd;
  public static int dimen_7f07060b = 0x7f07060b;
  public static int dimen_7f0700ce = 0x7f0700ce;
  public static int dimen_7f070632 = 0x7f070632;
  public static int dimen_7f0700d3 = 0x7f0700d3;
  public static int dimen_7f070633 = 0x7f070633;
  public static int dimen_7f0700d6 = 0x7f0700d6;
  public static int dimen_7f070634 = 0x7f070634;
}
