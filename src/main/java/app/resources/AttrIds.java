/*
 * Holds int resource IDs as public static fields: first a run of literal hex values whose names
 * repeat their own value, then animation IDs copied from the imported R class when the class is
 * first initialized. Nothing here computes anything; callers read a field and pass the ID on.
 */
package app.resources;

import com.dx.show.R;

public final class AttrIds
{
  public static int attr_7f01001d = 0x7f01001d;
  public static int attr_7f010027 = 0x7f010027;
  public static int attr_7f010028 = 0x7f010028;
  public static int attr_7f010036 = 0x7f010036;
  public static int attr_7f010037 = 0x7f010037;
  public static int attr_7f01003b = 0x7f01003b;
  public static int attr_7f01003e = 0x7f01003e;
  public static int attr_7f010040 = 0x7f010040;
  public static int attr_7f010056 = 0x7f010056;
  public static int attr_7f010059 = 0x7f010059;
  public static int attr_7f01005c = 0x7f01005c;
  // Named resources
  public static int commentEnter = R.anim.comment_enter;
  /**
   * The field name does not follow the resource name here: ENTER reads R.anim.sheet_enter, so
   * search by resource name when tracing or renaming it.
   */
  public static int ENTER = R.anim.sheet_enter;
  public static int enterAnim = R.anim.enter_anim;
  public static int exitAnim = R.anim.exit_anim;
  public static int navBackEnter = R.anim.nav_back_enter;
  public static int navBackHold = R.anim.nav_back_hold;
  public static int navBackPopExit = R.anim.nav_back_pop_exit;
  public static int navForwardEnter = R.anim.nav_forward_enter;
  public static int navForwardExit = R.anim.nav_forward_exit;
  public static int navForwardPopEnter = R.anim.nav_forward_pop_enter;
  public static int navForwardPopExit = R.anim.nav_forward_pop_exit;
  public static int popExitAnim = R.anim.pop_exit_anim;
}
