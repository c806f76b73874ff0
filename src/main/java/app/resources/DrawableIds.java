package app.resources;

/**
 * Drawable ids, all with package byte 0x7f and type byte 0x08. There are 200 fields. Their entries
 * run from 0x01b6 up to 0x0727, which leaves room for 1394 entry numbers. The set is therefore
 * sparse, and a number between two listed entries says nothing about whether such a drawable
 * exists. Each field is named after its own value, and the name is the only thing tying a reader
 * to the id. The fields are static and not final, so they are not compile-time constants: javac
 * does not inline them, a switch cannot use them as case labels, and an assignment to one changes
 * what every later reader sees. An id that is not in the app's compiled resource table makes
 * Android's Resources and Context drawable lookups throw Resources.NotFoundException.
 */
public final class DrawableIds
{
  /**
   * Worked split: 0x7f080215 is package 0x7f, type 0x08, entry 0x0215, which is 533 in decimal.
   * The type byte is the same in every field of this class, so an id with any other type byte does
   * not belong here.
   */
  public static int drawable_7f080215 = 0x7f080215;
  public static int drawable_7f080535 = 0x7f080535;
  public static int drawable_7f08060f = 0x7f08060f;
  public static int drawable_7f080716 = 0x7f080716;
  public static int drawable_7f080216 = 0x7f080216;
  public static int drawable_7f080536 = 0x7f080536;
  public static int drawable_7f080613 = 0x7f080613;
  public static int drawable_7f080717 = 0x7f080717;
  public static int drawable_7f08021c = 0x7f08021c;
  public static int drawable_7f080537 = 0x7f080537;
  public static int drawable_7f080617 = 0x7f080617;
  public static int drawable_7f080718 = 0x7f080718;
  public static int drawable_7f080221 = 0x7f080221;
  public static int drawable_7f080538 = 0x7f080538;
  public static int drawable_7f080618 = 0x7f080618;
  public static int drawable_7f080719 = 0x7f080719;
  public static int drawable_7f080227 = 0x7f080227;
  public static int drawable_7f080539 = 0x7f080539;
  public static int drawable_7f080619 = 0x7f080619;
  public static int drawable_7f08071a = 0x7f08071a;
  public static int drawable_7f080232 = 0x7f080232;
  public static int drawable_7f08053a = 0x7f08053a;
  public static int drawable_7f080698 = 0x7f080698;
  public static int drawable_7f08071b = 0x7f08071b;
  public static int drawable_7f080236 = 0x7f080236;
  public static int drawable_7f08053b = 0x7f08053b;
  public static int drawable_7f0806e2 = 0x7f0806e2;
  public static int drawable_7f08071c = 0x7f08071c;
  public static int drawable_7f080237 = 0x7f080237;
  public static int drawable_7f08053c = 0x7f08053c;
  public static int drawable_7f0806e3 = 0x7f0806e3;
  public static int drawable_7f08071d = 0x7f08071d;
  public static int drawable_7f080240 = 0x7f080240;
  public static int drawable_7f08053d = 0x7f08053d;
  public static int drawable_7f0806ea = 0x7f0806ea;
  public static int drawable_7f08071e = 0x7f08071e;
  public static int drawable_7f080242 = 0x7f080242;
  public static int drawable_7f08053e = 0x7f08053e;
  public static int drawable_7f0806eb = 0x7f0806eb;
  public static int drawable_7f08071f = 0x7f08071f;
  public static int drawable_7f080255 = 0x7f080255;
  public static int drawable_7f080541 = 0x7f080541;
  public static int drawable_7f0806ec = 0x7f0806ec;
  public static int drawable_7f080720 = 0x7f080720;
  public static int drawable_7f080279 = 0x7f080279;
  public static int drawable_7f080542 = 0x7f080542;
  public static int drawable_7f0806ed = 0x7f0806ed;
  public static int drawable_7f080721 = 0x7f080721;
  public static int drawable_7f08027e = 0x7f08027e;
  public static int drawable_7f080544 = 0x7f080544;
  public static int drawable_7f0806ee = 0x7f0806ee;
  public static int drawable_7f080722 = 0x7f080722;
  public static int drawable_7f080281 = 0x7f080281;
  public static int drawable_7f080545 = 0x7f080545;
  public static int drawable_7f0806ef = 0x7f0806ef;
  public static int drawable_7f080723 = 0x7f080723;
  public static int drawable_7f080283 = 0x7f080283;
  public static int drawable_7f080546 = 0x7f080546;
  public static int drawable_7f0806f0 = 0x7f0806f0;
  public static int drawable_7f080724 = 0x7f080724;
  public static int drawable_7f080284 = 0x7f080284;
  public static int drawable_7f080547 = 0x7f080547;
  public static int drawable_7f0806f1 = 0x7f0806f1;
  public static int drawable_7f080725 = 0x7f080725;
  public static int drawable_7f080287 = 0x7f080287;
  public static int drawable_7f080548 = 0x7f080548;
  public static int drawable_7f0806f2 = 0x7f0806f2;
  public static int drawable_7f080726 = 0x7f080726;
  public static int drawable_7f080288 = 0x7f080288;
  public static int drawable_7f080549 = 0x7f080549;
  public static int drawable_7f0806f3 = 0x7f0806f3;
  /**
   * 0x7f080727 is the highest drawable id in the class. After it the 0x7f0807xx run stops, and the
   * list keeps interleaving only the lower ranges.
   */
  public static int drawable_7f080727 = 0x7f080727;
  public static int drawable_7f080289 = 0x7f080289;
  public static int drawable_7f080554 = 0x7f080554;
  public static int drawable_7f0806f4 = 0x7f0806f4;
  public static int drawable_7f08028a = 0x7f08028a;
  public static int drawable_7f080556 = 0x7f080556;
  public static int drawable_7f0806f5 = 0x7f0806f5;
  public static int drawable_7f08029d = 0x7f08029d;
  public static int drawable_7f080557 = 0x7f080557;
  public static int drawable_7f0806f6 = 0x7f0806f6;
  public static int drawable_7f0802ae = 0x7f0802ae;
  public static int drawable_7f08055c = 0x7f08055c;
  public static int drawable_7f0806f7 = 0x7f0806f7;
  public static int drawable_7f0802af = 0x7f0802af;
  public static int drawable_7f080564 = 0x7f080564;
  public static int drawable_7f0806f8 = 0x7f0806f8;
  public static int drawable_7f0802b3 = 0x7f0802b3;
  public static int drawable_7f08058d = 0x7f08058d;
  public static int drawable_7f0806f9 = 0x7f0806f9;
  public static int drawable_7f0802b4 = 0x7f0802b4;
  public static int drawable_7f08058e = 0x7f08058e;
  public static int drawable_7f0806fa = 0x7f0806fa;
  public static int drawable_7f0802c7 = 0x7f0802c7;
  public static int drawable_7f08058f = 0x7f08058f;
  public static int drawable_7f0806fb = 0x7f0806fb;
  /**
   * 0x7f0801b6, the lowest drawable id in the class, first appears here, far down the list. This
   * confirms the declarations follow no numeric order. A lookup that needs the smallest or largest
   * id has to scan every field, because position gives no hint.
   */
  public static int drawable_7f0801b6 = 0x7f0801b6;
  public static int drawable_7f0802ce = 0x7f0802ce;
  public static int drawable_7f080591 = 0x7f080591;
  public static int drawable_7f0806fc = 0x7f0806fc;
  public static int drawable_7f0801b7 = 0x7f0801b7;
  public static int drawable_7f0802cf = 0x7f0802cf;
  public static int drawable_7f080592 = 0x7f080592;
  public static int drawable_7f0806fd = 0x7f0806fd;
  public static int drawable_7f0801b9 = 0x7f0801b9;
  public static int drawable_7f0802ed = 0x7f0802ed;
  public static int drawable_7f080597 = 0x7f080597;
  public static int drawable_7f0806fe = 0x7f0806fe;
  public static int drawable_7f0801bd = 0x7f0801bd;
  public static int drawable_7f0802f0 = 0x7f0802f0;
  public static int drawable_7f080598 = 0x7f080598;
  public static int drawable_7f0806ff = 0x7f0806ff;
  public static int drawable_7f0801be = 0x7f0801be;
  public static int drawable_7f0802f7 = 0x7f0802f7;
  public static int drawable_7f08059b = 0x7f08059b;
  public static int drawable_7f080700 = 0x7f080700;
  public static int drawable_7f0801bf = 0x7f0801bf;
  public static int drawable_7f0804b7 = 0x7f0804b7;
  public static int drawable_7f08059c = 0x7f08059c;
  public static int drawable_7f080701 = 0x7f080701;
  public static int drawable_7f0801c0 = 0x7f0801c0;
  public static int drawable_7f0804b8 = 0x7f0804b8;
  public static int drawable_7f08059d = 0x7f08059d;
  public static int drawable_7f080702 = 0x7f080702;
  public static int drawable_7f0801c7 = 0x7f0801c7;
  public static int drawable_7f0804b9 = 0x7f0804b9;
  public static int drawable_7f08059e = 0x7f08059e;
  public static int drawable_7f080703 = 0x7f080703;
  public static int drawable_7f0801c8 = 0x7f0801c8;
  public static int drawable_7f0804ba = 0x7f0804ba;
  public static int drawable_7f08059f = 0x7f08059f;
  public static int drawable_7f080704 = 0x7f080704;
  public static int drawable_7f0801d3 = 0x7f0801d3;
  public static int drawable_7f0804cd = 0x7f0804cd;
  public static int drawable_7f0805ba = 0x7f0805ba;
  public static int drawable_7f080705 = 0x7f080705;
  public static int drawable_7f0801dc = 0x7f0801dc;
  public static int drawable_7f0804d5 = 0x7f0804d5;
  public static int drawable_7f0805bb = 0x7f0805bb;
  public static int drawable_7f080706 = 0x7f080706;
  public static int drawable_7f0801dd = 0x7f0801dd;
  public static int drawable_7f0804d6 = 0x7f0804d6;
  public static int drawable_7f0805c8 = 0x7f0805c8;
  public static int drawable_7f080707 = 0x7f080707;
  public static int drawable_7f0801e3 = 0x7f0801e3;
  public static int drawable_7f0804d7 = 0x7f0804d7;
  public static int drawable_7f0805d1 = 0x7f0805d1;
  public static int drawable_7f080708 = 0x7f080708;
  public static int drawable_7f0801e7 = 0x7f0801e7;
  public static int drawable_7f0804f3 = 0x7f0804f3;
  public static int drawable_7f0805d2 = 0x7f0805d2;
  public static int drawable_7f080709 = 0x7f080709;
  public static int drawable_7f0801e8 = 0x7f0801e8;
  public static int drawable_7f0804f4 = 0x7f0804f4;
  public static int drawable_7f0805d3 = 0x7f0805d3;
  public static int drawable_7f08070a = 0x7f08070a;
  public static int drawable_7f0801ed = 0x7f0801ed;
  public static int drawable_7f0804f9 = 0x7f0804f9;
  public static int drawable_7f0805d7 = 0x7f0805d7;
  public static int drawable_7f08070b = 0x7f08070b;
  public static int drawable_7f0801ee = 0x7f0801ee;
  public static int drawable_7f0804fa = 0x7f0804fa;
  public static int drawable_7f0805e5 = 0x7f0805e5;
  public static int drawable_7f08070c = 0x7f08070c;
  public static int drawable_7f0801f8 = 0x7f0801f8;
  public static int drawable_7f080501 = 0x7f080501;
  public static int drawable_7f0805ed = 0x7f0805ed;
  public static int drawable_7f08070d = 0x7f08070d;
  public static int drawable_7f0801fd = 0x7f0801fd;
  public static int drawable_7f080508 = 0x7f080508;
  public static int drawable_7f0805ee = 0x7f0805ee;
  public static int drawable_7f08070e = 0x7f08070e;
  public static int drawable_7f0801fe = 0x7f0801fe;
  public static int drawable_7f080515 = 0x7f080515;
  public static int drawable_7f0805ef = 0x7f0805ef;
  public static int drawable_7f08070f = 0x7f08070f;
  public static int drawable_7f0801ff = 0x7f0801ff;
  public static int drawable_7f080518 = 0x7f080518;
  public static int drawable_7f0805f5 = 0x7f0805f5;
  public static int drawable_7f080710 = 0x7f080710;
  public static int drawable_7f080202 = 0x7f080202;
  public static int drawable_7f080519 = 0x7f080519;
  public static int drawable_7f0805f6 = 0x7f0805f6;
  public static int drawable_7f080711 = 0x7f080711;
  public static int drawable_7f080203 = 0x7f080203;
  public static int drawable_7f080529 = 0x7f080529;
  public static int drawable_7f0805f7 = 0x7f0805f7;
  public static int drawable_7f080712 = 0x7f080712;
  public static int drawable_7f080208 = 0x7f080208;
  public static int drawable_7f08052a = 0x7f08052a;
  public static int drawable_7f0805f8 = 0x7f0805f8;
  public static int drawable_7f080713 = 0x7f080713;
  public static int drawable_7f080209 = 0x7f080209;
  public static int drawable_7f08052d = 0x7f08052d;
  public static int drawable_7f0805fb = 0x7f0805fb;
  public static int drawable_7f080714 = 0x7f080714;
  public static int drawable_7f08020c = 0x7f08020c;
  public static int drawable_7f08052e = 0x7f08052e;
  public static int drawable_7f0805fc = 0x7f0805fc;
  public static int drawable_7f080715 = 0x7f080715;
}
