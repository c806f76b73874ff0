/*
 * Holds a flat table of public static int identifiers: a long run of fields set from integer
 * literals, then a block of named fields copied from the string identifiers of the imported R
 * class. No methods are declared, so all the work happens in the static initializer. It runs the
 * field initializers in declaration order the first time any field of the class is read. No field
 * is final, so none is a compile-time constant. Every read goes through the class at run time and
 * sees whatever value the field holds at that moment, including any value assigned elsewhere after
 * initialization.
 */
package app.resources;

import com.dx.show.R;

/** Generated resource identifiers. */
public final class ResourceIds2 {
    /**
     * Uppercase single-letter group, resourceUpperA through resourceUpperZ. The literals rise in
     * declaration order but not by one each time, so a field's value cannot be worked out from its
     * letter's position. For example, resourceUpperA is 2132017876, yet resourceUpperZ,
     * twenty-five letters later, is 2132017905 rather than 2132017901. Anyone adding or
     * renumbering a field here must copy the exact value rather than extend the pattern.
     */
    public static int resourceUpperA = 2132017876;
    public static int resourceUpperB = 2132017877;
    public static int resourceUpperC = 2132017878;
    public static int resourceUpperD = 2132017879;
    /**
     * First skip in this group: resourceUpperD is 2132017879 and resourceUpperE is 2132017881. The
     * integer 2132017880 is assigned to no field in this class, so stepping from one field's value
     * to the next by adding one would land on a number that nothing here holds.
     */
    public static int resourceUpperE = 2132017881;
    public static int resourceUpperF = 2132017882;
    public static int resourceUpperG = 2132017883;
    public static int resourceUpperH = 2132017884;
    public static int resourceUpperI = 2132017885;
    public static int resourceUpperJ = 2132017886;
    public static int resourceUpperK = 2132017887;
    public static int resourceUpperL = 2132017888;
    public static int resourceUpperM = 2132017889;
    public static int resourceUpperN = 2132017890;
    public static int resourceUpperO = 2132017891;
    public static int resourceUpperP = 2132017892;
    public static int resourceUpperQ = 2132017893;
    public static int resourceUpperR = 2132017894;
    public static int resourceUpperS = 2132017895;
    /**
     * Second skip: resourceUpperS is 2132017895 and resourceUpperT is 2132017897. The same happens
     * twice more at the end of the group, where 2132017902 and 2132017904 are left out between
     * resourceUpperX, resourceUpperY and resourceUpperZ. Two is the largest step between
     * neighbours in this group.
     */
    public static int resourceUpperT = 2132017897;
    public static int resourceUpperU = 2132017898;
    public static int resourceUpperV = 2132017899;
    public static int resourceUpperW = 2132017900;
    public static int resourceUpperX = 2132017901;
    public static int resourceUpperY = 2132017903;
    /**
     * resourceUpperZ, at 2132017905, is the highest literal among the uppercase single letters.
     * The next higher value in the class is resourceLowerA0 at 2132017907, which is declared much
     * further down. Declaration order here therefore does not follow the numeric order of the
     * whole table, only the order inside each group.
     */
    public static int resourceUpperZ = 2132017905;


    /**
     * Lowercase single-letter group. Although it is declared after the uppercase letters, every
     * value here is smaller than all of theirs. The group ends at resourceLowerZ = 2132017875,
     * exactly one below resourceUpperA = 2132017876. Sorted by value, the two single-letter groups
     * form one rising run with the lowercase letters first. Within this group the literals also
     * rise in declaration order.
     */
    public static int resourceLowerA = 2132017767;
    /**
     * resourceLowerA is 2132017767 and resourceLowerB is 2132017769, so the group already skips an
     * integer at its second entry. Steps between neighbours here range from one up to jumps of
     * several dozen further down.
     */
    public static int resourceLowerB = 2132017769;
    public static int resourceLowerC = 2132017770;
    public static int resourceLowerD = 2132017771;
    public static int resourceLowerE = 2132017772;
    public static int resourceLowerF = 2132017773;
    public static int resourceLowerG = 2132017775;
    public static int resourceLowerH = 2132017776;
    public static int resourceLowerI = 2132017777;
    public static int resourceLowerJ = 2132017778;
    public static int resourceLowerK = 2132017779;
    /**
     * Between resourceLowerK (2132017779) and resourceLowerL (2132017785), five integers hold no
     * field. That is already wider than any step among the uppercase single letters.
     */
    public static int resourceLowerL = 2132017785;
    public static int resourceLowerM = 2132017786;
    public static int resourceLowerN = 2132017797;
    /**
     * resourceLowerN is 2132017797 and resourceLowerO is 2132017820, a step of 23. It is followed
     * closely by resourceLowerP at 2132017822.
     */
    public static int resourceLowerO = 2132017820;
    public static int resourceLowerP = 2132017822;
    /**
     * resourceLowerQ, at 2132017854, sits 32 above resourceLowerP (2132017822). That is the widest
     * step between neighbouring letters in the lowercase single-letter group.
     */
    public static int resourceLowerQ = 2132017854;
    public static int resourceLowerR = 2132017855;
    public static int resourceLowerS = 2132017860;
    public static int resourceLowerT = 2132017861;
    public static int resourceLowerU = 2132017862;
    public static int resourceLowerV = 2132017863;
    public static int resourceLowerW = 2132017866;
    public static int resourceLowerX = 2132017873;
    public static int resourceLowerY = 2132017874;
    /**
     * resourceLowerZ closes the group at 2132017875. Because that is one less than resourceUpperA,
     * no integer is left out between the end of the lowercase run and the start of the uppercase
     * run.
     */
    public static int resourceLowerZ = 2132017875;


    /**
     * Uppercase group with suffix 0, resourceUpperA0 to resourceUpperZ0, rising from 2132018045 to
     * 2132018074. Its 26 letters span only 30 integers, the tightest of the digit-suffixed groups.
     * Just below it in value is the lowercase column with suffix 0 (resourceLowerA0 to
     * resourceLowerZ0, declared near the end of the numeric block), whose last entry,
     * resourceLowerZ0, is 2132018043. In numeric order, each lowercase column comes just before
     * the uppercase group that shares its suffix.
     */
    public static int resourceUpperA0 = 2132018045;
    public static int resourceUpperB0 = 2132018046;
    public static int resourceUpperC0 = 2132018047;
    public static int resourceUpperD0 = 2132018048;
    public static int resourceUpperE0 = 2132018049;
    /**
     * resourceUpperE0 is 2132018049 and resourceUpperF0 is 2132018052, skipping two integers.
     * resourceUpperG0 (2132018053) to resourceUpperH0 (2132018056) skips two more. From
     * resourceUpperH0 onward the group climbs by exactly one per letter: H is the eighth letter
     * and Z the twenty-sixth, so 2132018056 plus 18 gives 2132018074.
     */
    public static int resourceUpperF0 = 2132018052;
    public static int resourceUpperG0 = 2132018053;
    public static int resourceUpperH0 = 2132018056;
    public static int resourceUpperI0 = 2132018057;
    public static int resourceUpperJ0 = 2132018058;
    public static int resourceUpperK0 = 2132018059;
    public static int resourceUpperL0 = 2132018060;
    public static int resourceUpperM0 = 2132018061;
    public static int resourceUpperN0 = 2132018062;
    public static int resourceUpperO0 = 2132018063;
    public static int resourceUpperP0 = 2132018064;
    public static int resourceUpperQ0 = 2132018065;
    public static int resourceUpperR0 = 2132018066;
    public static int resourceUpperS0 = 2132018067;
    public static int resourceUpperT0 = 2132018068;
    public static int resourceUpperU0 = 2132018069;
    public static int resourceUpperV0 = 2132018070;
    public static int resourceUpperW0 = 2132018071;
    public static int resourceUpperX0 = 2132018072;
    public static int resourceUpperY0 = 2132018073;
    /**
     * resourceUpperZ0 ends at 2132018074, and the very next integer, 2132018075, is
     * resourceLowerA1, the start of the lowercase column with suffix 1. This hand-off, from an
     * uppercase group to the next suffix's lowercase column, repeats through the whole table.
     */
    public static int resourceUpperZ0 = 2132018074;

    /**
     * Uppercase group with suffix 1, from resourceUpperA1 = 2132018116 to resourceUpperZ1 =
     * 2132018156, rising in declaration order. Below it in value is the suffix-1 lowercase column,
     * ending at resourceLowerZ1 = 2132018114. Above it is the suffix-2 lowercase column, starting
     * at resourceLowerA2 = 2132018158.
     */
    public static int resourceUpperA1 = 2132018116;
    /**
     * The group opens with a skip of three, from resourceUpperA1 at 2132018116 to resourceUpperB1
     * at 2132018120. Its widest step comes later, where resourceUpperH1 is 2132018129 and
     * resourceUpperI1 is 2132018135.
     */
    public static int resourceUpperB1 = 2132018120;
    public static int resourceUpperC1 = 2132018121;
    public static int resourceUpperD1 = 2132018122;
    public static int resourceUpperE1 = 2132018123;
    public static int resourceUpperF1 = 2132018125;
    public static int resourceUpperG1 = 2132018126;
    public static int resourceUpperH1 = 2132018129;
    public static int resourceUpperI1 = 2132018135;
    public static int resourceUpperJ1 = 2132018136;
    public static int resourceUpperK1 = 2132018137;
    public static int resourceUpperL1 = 2132018140;
    public static int resourceUpperM1 = 2132018141;
    public static int resourceUpperN1 = 2132018142;
    public static int resourceUpperO1 = 2132018145;
    public static int resourceUpperP1 = 2132018146;
    public static int resourceUpperQ1 = 2132018147;
    public static int resourceUpperR1 = 2132018148;
    public static int resourceUpperS1 = 2132018149;
    public static int resourceUpperT1 = 2132018150;
    public static int resourceUpperU1 = 2132018151;
    public static int resourceUpperV1 = 2132018152;
    public static int resourceUpperW1 = 2132018153;
    public static int resourceUpperX1 = 2132018154;
    public static int resourceUpperY1 = 2132018155;
    public static int resourceUpperZ1 = 2132018156;

    /**
     * Uppercase group with suffix 2, from 2132018187 to 2132018242. resourceUpperA2 is exactly one
     * above resourceLowerZ2 (2132018186), so the lowercase column and this group meet with no
     * integer left out. With suffix 0, by contrast, 2132018044 falls between them.
     */
    public static int resourceUpperA2 = 2132018187;
    public static int resourceUpperB2 = 2132018188;
    public static int resourceUpperC2 = 2132018189;
    public static int resourceUpperD2 = 2132018193;
    public static int resourceUpperE2 = 2132018194;
    public static int resourceUpperF2 = 2132018195;
    public static int resourceUpperG2 = 2132018196;
    public static int resourceUpperH2 = 2132018197;
    public static int resourceUpperI2 = 2132018198;
    public static int resourceUpperJ2 = 2132018199;
    public static int resourceUpperK2 = 2132018200;
    public static int resourceUpperL2 = 2132018201;
    public static int resourceUpperM2 = 2132018202;
    public static int resourceUpperN2 = 2132018203;
    public static int resourceUpperO2 = 2132018204;
    public static int resourceUpperP2 = 2132018205;
    public static int resourceUpperQ2 = 2132018206;
    public static int resourceUpperR2 = 2132018207;
    public static int resourceUpperS2 = 2132018208;
    public static int resourceUpperT2 = 2132018209;
    public static int resourceUpperU2 = 2132018210;
    /**
     * From resourceUpperA2 to resourceUpperU2 the values climb by one, apart from a step of four
     * at resourceUpperD2 (2132018193). The last five letters spread out: V2 through Z2 are
     * 2132018215, 2132018218, 2132018221, 2132018237 and 2132018242.
     */
    public static int resourceUpperV2 = 2132018215;
    public static int resourceUpperW2 = 2132018218;
    public static int resourceUpperX2 = 2132018221;
    public static int resourceUpperY2 = 2132018237;
    public static int resourceUpperZ2 = 2132018242;

    /**
     * Uppercase group with suffix 3, from 2132018277 to 2132018434. It begins one above
     * resourceLowerZ3 (2132018276), and it holds the widest internal step of the digit-suffixed
     * uppercase groups.
     */
    public static int resourceUpperA3 = 2132018277;
    public static int resourceUpperB3 = 2132018278;
    public static int resourceUpperC3 = 2132018282;
    public static int resourceUpperD3 = 2132018283;
    public static int resourceUpperE3 = 2132018284;
    public static int resourceUpperF3 = 2132018285;
    public static int resourceUpperG3 = 2132018288;
    /**
     * resourceUpperG3 is 2132018288 but resourceUpperH3 is 2132018399, a step of 111. No field
     * anywhere in the class takes a value between these two, so neighbours in the source can be
     * far apart in value.
     */
    public static int resourceUpperH3 = 2132018399;
    public static int resourceUpperI3 = 2132018405;
    public static int resourceUpperJ3 = 2132018406;
    public static int resourceUpperK3 = 2132018413;
    public static int resourceUpperL3 = 2132018417;
    public static int resourceUpperM3 = 2132018420;
    public static int resourceUpperN3 = 2132018421;
    public static int resourceUpperO3 = 2132018423;
    public static int resourceUpperP3 = 2132018424;
    public static int resourceUpperQ3 = 2132018425;
    public static int resourceUpperR3 = 2132018426;
    public static int resourceUpperS3 = 2132018427;
    public static int resourceUpperT3 = 2132018428;
    public static int resourceUpperU3 = 2132018429;
    public static int resourceUpperV3 = 2132018430;
    public static int resourceUpperW3 = 2132018431;
    public static int resourceUpperX3 = 2132018432;
    public static int resourceUpperY3 = 2132018433;
    /**
     * resourceUpperZ3 ends at 2132018434 and resourceLowerA4 is 2132018435. This group and the
     * suffix-4 lowercase column meet without an integer left out.
     */
    public static int resourceUpperZ3 = 2132018434;

    /**
     * Uppercase group with suffix 4, from 2132018687 to 2132018736, opening one above
     * resourceLowerZ4 (2132018686). Steps inside the group reach nine, between resourceUpperL4
     * (2132018708) and resourceUpperM4 (2132018717), and six between resourceUpperX4 (2132018729)
     * and resourceUpperY4 (2132018735).
     */
    public static int resourceUpperA4 = 2132018687;
    public static int resourceUpperB4 = 2132018688;
    public static int resourceUpperC4 = 2132018690;
    public static int resourceUpperD4 = 2132018691;
    public static int resourceUpperE4 = 2132018692;
    public static int resourceUpperF4 = 2132018693;
    public static int resourceUpperG4 = 2132018695;
    public static int resourceUpperH4 = 2132018700;
    public static int resourceUpperI4 = 2132018703;
    public static int resourceUpperJ4 = 2132018704;
    public static int resourceUpperK4 = 2132018705;
    public static int resourceUpperL4 = 2132018708;
    public static int resourceUpperM4 = 2132018717;
    public static int resourceUpperN4 = 2132018718;
    public static int resourceUpperO4 = 2132018719;
    public static int resourceUpperP4 = 2132018721;
    public static int resourceUpperQ4 = 2132018722;
    public static int resourceUpperR4 = 2132018723;
    public static int resourceUpperS4 = 2132018724;
    public static int resourceUpperT4 = 2132018725;
    public static int resourceUpperU4 = 2132018726;
    public static int resourceUpperV4 = 2132018727;
    public static int resourceUpperW4 = 2132018728;
    public static int resourceUpperX4 = 2132018729;
    public static int resourceUpperY4 = 2132018735;
    public static int resourceUpperZ4 = 2132018736;

    /**
     * Uppercase group with suffix 5, from 2132018794 to 2132018863, opening one above
     * resourceLowerZ5. resourceUpperA5 through resourceUpperM5 run without skips: M is the
     * thirteenth letter, so 2132018794 plus 12 gives 2132018806.
     */
    public static int resourceUpperA5 = 2132018794;
    public static int resourceUpperB5 = 2132018795;
    public static int resourceUpperC5 = 2132018796;
    public static int resourceUpperD5 = 2132018797;
    public static int resourceUpperE5 = 2132018798;
    public static int resourceUpperF5 = 2132018799;
    public static int resourceUpperG5 = 2132018800;
    public static int resourceUpperH5 = 2132018801;
    public static int resourceUpperI5 = 2132018802;
    public static int resourceUpperJ5 = 2132018803;
    public static int resourceUpperK5 = 2132018804;
    public static int resourceUpperL5 = 2132018805;
    public static int resourceUpperM5 = 2132018806;
    /**
     * resourceUpperN5 jumps to 2132018843 from resourceUpperM5 at 2132018806, a step of 37. The
     * middle letters are uneven, reaching resourceUpperS5 at 2132018854. Then resourceUpperT5 at
     * 2132018857 through resourceUpperZ5 at 2132018863 rise by one again.
     */
    public static int resourceUpperN5 = 2132018843;
    public static int resourceUpperO5 = 2132018844;
    public static int resourceUpperP5 = 2132018848;
    public static int resourceUpperQ5 = 2132018851;
    public static int resourceUpperR5 = 2132018853;
    public static int resourceUpperS5 = 2132018854;
    public static int resourceUpperT5 = 2132018857;
    public static int resourceUpperU5 = 2132018858;
    public static int resourceUpperV5 = 2132018859;
    public static int resourceUpperW5 = 2132018860;
    public static int resourceUpperX5 = 2132018861;
    public static int resourceUpperY5 = 2132018862;
    public static int resourceUpperZ5 = 2132018863;

    /**
     * Uppercase group with suffix 6, from 2132018898 to 2132018929, starting one above
     * resourceLowerZ6 (2132018897). Its 26 letters cover 32 integers. One skip comes early:
     * resourceUpperD6 is 2132018901 and resourceUpperE6 is 2132018903.
     */
    public static int resourceUpperA6 = 2132018898;
    public static int resourceUpperB6 = 2132018899;
    public static int resourceUpperC6 = 2132018900;
    public static int resourceUpperD6 = 2132018901;
    public static int resourceUpperE6 = 2132018903;
    public static int resourceUpperF6 = 2132018904;
    public static int resourceUpperG6 = 2132018905;
    public static int resourceUpperH6 = 2132018906;
    public static int resourceUpperI6 = 2132018907;
    public static int resourceUpperJ6 = 2132018908;
    public static int resourceUpperK6 = 2132018909;
    public static int resourceUpperL6 = 2132018910;
    public static int resourceUpperM6 = 2132018914;
    public static int resourceUpperN6 = 2132018915;
    public static int resourceUpperO6 = 2132018917;
    public static int resourceUpperP6 = 2132018918;
    public static int resourceUpperQ6 = 2132018919;
    public static int resourceUpperR6 = 2132018920;
    public static int resourceUpperS6 = 2132018921;
    public static int resourceUpperT6 = 2132018922;
    public static int resourceUpperU6 = 2132018923;
    public static int resourceUpperV6 = 2132018924;
    public static int resourceUpperW6 = 2132018925;
    public static int resourceUpperX6 = 2132018927;
    public static int resourceUpperY6 = 2132018928;
    public static int resourceUpperZ6 = 2132018929;

    /**
     * Uppercase group with suffix 7, from 2132018972 to 2132019008, opening one above
     * resourceLowerZ7 (2132018971). Values step mainly by one. The steps are two at B7, D7, I7,
     * J7, W7, X7 and Y7, and five into resourceUpperZ7.
     */
    public static int resourceUpperA7 = 2132018972;
    public static int resourceUpperB7 = 2132018974;
    public static int resourceUpperC7 = 2132018975;
    public static int resourceUpperD7 = 2132018977;
    public static int resourceUpperE7 = 2132018978;
    public static int resourceUpperF7 = 2132018979;
    public static int resourceUpperG7 = 2132018980;
    public static int resourceUpperH7 = 2132018981;
    public static int resourceUpperI7 = 2132018983;
    public static int resourceUpperJ7 = 2132018985;
    public static int resourceUpperK7 = 2132018986;
    public static int resourceUpperL7 = 2132018987;
    public static int resourceUpperM7 = 2132018988;
    public static int resourceUpperN7 = 2132018989;
    public static int resourceUpperO7 = 2132018990;
    public static int resourceUpperP7 = 2132018991;
    public static int resourceUpperQ7 = 2132018992;
    public static int resourceUpperR7 = 2132018993;
    public static int resourceUpperS7 = 2132018994;
    public static int resourceUpperT7 = 2132018995;
    public static int resourceUpperU7 = 2132018996;
    public static int resourceUpperV7 = 2132018997;
    public static int resourceUpperW7 = 2132018999;
    public static int resourceUpperX7 = 2132019001;
    public static int resourceUpperY7 = 2132019003;
    public static int resourceUpperZ7 = 2132019008;

    /**
     * Uppercase group with suffix 8, from 2132019073 to 2132019114, starting one above
     * resourceLowerZ8 (2132019072). The widest step is eight, from resourceUpperI8 (2132019086) to
     * resourceUpperJ8 (2132019094). From resourceUpperP8 (2132019104) to resourceUpperZ8 the
     * values rise by one per letter, ten steps in all.
     */
    public static int resourceUpperA8 = 2132019073;
    public static int resourceUpperB8 = 2132019077;
    public static int resourceUpperC8 = 2132019078;
    public static int resourceUpperD8 = 2132019079;
    public static int resourceUpperE8 = 2132019081;
    public static int resourceUpperF8 = 2132019082;
    public static int resourceUpperG8 = 2132019083;
    public static int resourceUpperH8 = 2132019085;
    public static int resourceUpperI8 = 2132019086;
    public static int resourceUpperJ8 = 2132019094;
    public static int resourceUpperK8 = 2132019095;
    public static int resourceUpperL8 = 2132019097;
    public static int resourceUpperM8 = 2132019098;
    public static int resourceUpperN8 = 2132019099;
    public static int resourceUpperO8 = 2132019101;
    public static int resourceUpperP8 = 2132019104;
    public static int resourceUpperQ8 = 2132019105;
    public static int resourceUpperR8 = 2132019106;
    public static int resourceUpperS8 = 2132019107;
    public static int resourceUpperT8 = 2132019108;
    public static int resourceUpperU8 = 2132019109;
    public static int resourceUpperV8 = 2132019110;
    public static int resourceUpperW8 = 2132019111;
    public static int resourceUpperX8 = 2132019112;
    public static int resourceUpperY8 = 2132019113;
    public static int resourceUpperZ8 = 2132019114;

    /**
     * Uppercase group with suffix 9, from 2132019150 to 2132019191, one above resourceLowerZ9
     * (2132019149). The step from resourceUpperD9 (2132019153) to resourceUpperE9 (2132019161) is
     * its widest, at eight.
     */
    public static int resourceUpperA9 = 2132019150;
    public static int resourceUpperB9 = 2132019151;
    public static int resourceUpperC9 = 2132019152;
    public static int resourceUpperD9 = 2132019153;
    public static int resourceUpperE9 = 2132019161;
    public static int resourceUpperF9 = 2132019162;
    public static int resourceUpperG9 = 2132019163;
    public static int resourceUpperH9 = 2132019164;
    public static int resourceUpperI9 = 2132019165;
    public static int resourceUpperJ9 = 2132019166;
    public static int resourceUpperK9 = 2132019169;
    public static int resourceUpperL9 = 2132019174;
    public static int resourceUpperM9 = 2132019175;
    public static int resourceUpperN9 = 2132019176;
    public static int resourceUpperO9 = 2132019177;
    public static int resourceUpperP9 = 2132019180;
    public static int resourceUpperQ9 = 2132019181;
    public static int resourceUpperR9 = 2132019182;
    public static int resourceUpperS9 = 2132019183;
    public static int resourceUpperT9 = 2132019184;
    public static int resourceUpperU9 = 2132019185;
    public static int resourceUpperV9 = 2132019186;
    public static int resourceUpperW9 = 2132019187;
    public static int resourceUpperX9 = 2132019189;
    public static int resourceUpperY9 = 2132019190;
    /**
     * resourceUpperZ9 ends at 2132019191, and resourceLowerAa at 2132019192 continues the table.
     * After the ten digit suffixes, the lowercase columns carry on with the letter suffixes a, b,
     * c and so on.
     */
    public static int resourceUpperZ9 = 2132019191;

    /**
     * From here on the uppercase groups take a second uppercase letter, A through J, as their
     * suffix instead of a digit. resourceUpperAA is therefore the first entry of the group after
     * suffix 9, not a repeat of resourceUpperA. This group spans 2132019253 to 2132019293 and
     * begins one above resourceLowerZa (2132019252), the lowercase column with suffix a.
     */
    public static int resourceUpperAA = 2132019253;
    public static int resourceUpperBA = 2132019254;
    public static int resourceUpperCA = 2132019255;
    public static int resourceUpperDA = 2132019256;
    public static int resourceUpperEA = 2132019257;
    public static int resourceUpperFA = 2132019258;
    public static int resourceUpperGA = 2132019259;
    public static int resourceUpperHA = 2132019261;
    public static int resourceUpperIA = 2132019262;
    public static int resourceUpperJA = 2132019264;
    public static int resourceUpperKA = 2132019265;
    public static int resourceUpperLA = 2132019266;
    public static int resourceUpperMA = 2132019267;
    public static int resourceUpperNA = 2132019268;
    public static int resourceUpperOA = 2132019269;
    public static int resourceUpperPA = 2132019270;
    public static int resourceUpperQA = 2132019271;
    public static int resourceUpperRA = 2132019272;
    public static int resourceUpperSA = 2132019273;
    public static int resourceUpperTA = 2132019274;
    public static int resourceUpperUA = 2132019275;
    /**
     * Up to resourceUpperUA at 2132019275 the group is nearly contiguous. The last five letters
     * then spread out to 2132019278, 2132019283, 2132019288, 2132019289 and 2132019293.
     */
    public static int resourceUpperVA = 2132019278;
    public static int resourceUpperWA = 2132019283;
    public static int resourceUpperXA = 2132019288;
    public static int resourceUpperYA = 2132019289;
    public static int resourceUpperZA = 2132019293;

    /**
     * Group with suffix B, from 2132019466 to 2132019522. The lowercase column with suffix b,
     * which precedes it in value, spans widely: from resourceLowerAb = 2132019300 to
     * resourceLowerZb = 2132019465, ending one below resourceUpperAB.
     */
    public static int resourceUpperAB = 2132019466;
    public static int resourceUpperBB = 2132019467;
    public static int resourceUpperCB = 2132019468;
    public static int resourceUpperDB = 2132019470;
    public static int resourceUpperEB = 2132019471;
    public static int resourceUpperFB = 2132019472;
    public static int resourceUpperGB = 2132019473;
    public static int resourceUpperHB = 2132019474;
    public static int resourceUpperIB = 2132019475;
    public static int resourceUpperJB = 2132019476;
    public static int resourceUpperKB = 2132019480;
    public static int resourceUpperLB = 2132019483;
    public static int resourceUpperMB = 2132019484;
    public static int resourceUpperNB = 2132019489;
    public static int resourceUpperOB = 2132019490;
    public static int resourceUpperPB = 2132019492;
    public static int resourceUpperQB = 2132019495;
    public static int resourceUpperRB = 2132019497;
    public static int resourceUpperSB = 2132019509;
    public static int resourceUpperTB = 2132019510;
    public static int resourceUpperUB = 2132019513;
    public static int resourceUpperVB = 2132019515;
    public static int resourceUpperWB = 2132019517;
    public static int resourceUpperXB = 2132019518;
    public static int resourceUpperYB = 2132019521;
    public static int resourceUpperZB = 2132019522;

    /**
     * Group with suffix C, from 2132019657 to 2132019705. It opens one above resourceLowerZc
     * (2132019656) and closes one below resourceLowerAd (2132019706). Its widest step is seven,
     * between resourceUpperTC (2132019692) and resourceUpperUC (2132019699).
     */
    public static int resourceUpperAC = 2132019657;
    public static int resourceUpperBC = 2132019658;
    public static int resourceUpperCC = 2132019659;
    public static int resourceUpperDC = 2132019660;
    public static int resourceUpperEC = 2132019661;
    public static int resourceUpperFC = 2132019662;
    public static int resourceUpperGC = 2132019663;
    public static int resourceUpperHC = 2132019666;
    public static int resourceUpperIC = 2132019671;
    public static int resourceUpperJC = 2132019674;
    public static int resourceUpperKC = 2132019675;
    public static int resourceUpperLC = 2132019676;
    public static int resourceUpperMC = 2132019677;
    public static int resourceUpperNC = 2132019682;
    public static int resourceUpperOC = 2132019684;
    public static int resourceUpperPC = 2132019686;
    public static int resourceUpperQC = 2132019689;
    public static int resourceUpperRC = 2132019690;
    public static int resourceUpperSC = 2132019691;
    public static int resourceUpperTC = 2132019692;
    public static int resourceUpperUC = 2132019699;
    public static int resourceUpperVC = 2132019700;
    public static int resourceUpperWC = 2132019702;
    public static int resourceUpperXC = 2132019703;
    public static int resourceUpperYC = 2132019704;
    public static int resourceUpperZC = 2132019705;

    /**
     * Group with suffix D, from 2132019736 to 2132019848, one above resourceLowerZd (2132019735).
     * Up to resourceUpperXD the steps stay at four or less.
     */
    public static int resourceUpperAD = 2132019736;
    public static int resourceUpperBD = 2132019737;
    public static int resourceUpperCD = 2132019738;
    public static int resourceUpperDD = 2132019739;
    public static int resourceUpperED = 2132019741;
    public static int resourceUpperFD = 2132019742;
    public static int resourceUpperGD = 2132019744;
    public static int resourceUpperHD = 2132019745;
    public static int resourceUpperID = 2132019746;
    public static int resourceUpperJD = 2132019747;
    public static int resourceUpperKD = 2132019748;
    public static int resourceUpperLD = 2132019749;
    public static int resourceUpperMD = 2132019750;
    public static int resourceUpperND = 2132019752;
    public static int resourceUpperOD = 2132019753;
    public static int resourceUpperPD = 2132019754;
    public static int resourceUpperQD = 2132019755;
    public static int resourceUpperRD = 2132019757;
    public static int resourceUpperSD = 2132019761;
    public static int resourceUpperTD = 2132019764;
    public static int resourceUpperUD = 2132019765;
    public static int resourceUpperVD = 2132019766;
    public static int resourceUpperWD = 2132019767;
    public static int resourceUpperXD = 2132019770;
    /**
     * resourceUpperXD is 2132019770 and resourceUpperYD is 2132019847, a step of 77. No field in
     * the class holds a value between them. resourceLowerAe, which starts the next lowercase
     * column, follows right after resourceUpperZD at 2132019849.
     */
    public static int resourceUpperYD = 2132019847;
    public static int resourceUpperZD = 2132019848;

    /**
     * Group with suffix E is the only uppercase group with no skips at all. It runs from
     * resourceUpperAE = 2132019930 to resourceUpperZE = 2132019955, one integer per letter. Here
     * alone, a field's value is 2132019930 plus the letter's zero-based position: resourceUpperME,
     * the thirteenth letter, is 2132019930 + 12 = 2132019942. Three integers lie between
     * resourceLowerZe (2132019926) and resourceUpperAE.
     */
    public static int resourceUpperAE = 2132019930;
    public static int resourceUpperBE = 2132019931;
    public static int resourceUpperCE = 2132019932;
    public static int resourceUpperDE = 2132019933;
    public static int resourceUpperEE = 2132019934;
    public static int resourceUpperFE = 2132019935;
    public static int resourceUpperGE = 2132019936;
    public static int resourceUpperHE = 2132019937;
    public static int resourceUpperIE = 2132019938;
    public static int resourceUpperJE = 2132019939;
    public static int resourceUpperKE = 2132019940;
    public static int resourceUpperLE = 2132019941;
    public static int resourceUpperME = 2132019942;
    public static int resourceUpperNE = 2132019943;
    public static int resourceUpperOE = 2132019944;
    public static int resourceUpperPE = 2132019945;
    public static int resourceUpperQE = 2132019946;
    public static int resourceUpperRE = 2132019947;
    public static int resourceUpperSE = 2132019948;
    public static int resourceUpperTE = 2132019949;
    public static int resourceUpperUE = 2132019950;
    public static int resourceUpperVE = 2132019951;
    public static int resourceUpperWE = 2132019952;
    public static int resourceUpperXE = 2132019953;
    public static int resourceUpperYE = 2132019954;
    /**
     * resourceUpperZE is 2132019955, and the next higher value in the class is resourceLowerAf at
     * 2132019956.
     */
    public static int resourceUpperZE = 2132019955;

    /**
     * Group with suffix F, from 2132019981 to 2132020041. resourceUpperAF through resourceUpperMF
     * climb by one, from 2132019981 to 2132019993. Then resourceUpperNF jumps by 31 to 2132020024,
     * and the rest step by one or two.
     */
    public static int resourceUpperAF = 2132019981;
    public static int resourceUpperBF = 2132019982;
    public static int resourceUpperCF = 2132019983;
    public static int resourceUpperDF = 2132019984;
    public static int resourceUpperEF = 2132019985;
    public static int resourceUpperFF = 2132019986;
    public static int resourceUpperGF = 2132019987;
    public static int resourceUpperHF = 2132019988;
    public static int resourceUpperIF = 2132019989;
    public static int resourceUpperJF = 2132019990;
    public static int resourceUpperKF = 2132019991;
    public static int resourceUpperLF = 2132019992;
    public static int resourceUpperMF = 2132019993;
    public static int resourceUpperNF = 2132020024;
    public static int resourceUpperOF = 2132020025;
    public static int resourceUpperPF = 2132020027;
    public static int resourceUpperQF = 2132020029;
    public static int resourceUpperRF = 2132020030;
    public static int resourceUpperSF = 2132020031;
    public static int resourceUpperTF = 2132020034;
    public static int resourceUpperUF = 2132020036;
    public static int resourceUpperVF = 2132020037;
    public static int resourceUpperWF = 2132020038;
    public static int resourceUpperXF = 2132020039;
    public static int resourceUpperYF = 2132020040;
    public static int resourceUpperZF = 2132020041;

    /**
     * Group with suffix G, from 2132020089 to 2132020133. Its widest step is from resourceUpperMG
     * (2132020110) to resourceUpperNG (2132020120). From resourceUpperNG to resourceUpperTG the
     * values rise by one.
     */
    public static int resourceUpperAG = 2132020089;
    public static int resourceUpperBG = 2132020091;
    public static int resourceUpperCG = 2132020092;
    public static int resourceUpperDG = 2132020093;
    public static int resourceUpperEG = 2132020094;
    public static int resourceUpperFG = 2132020096;
    public static int resourceUpperGG = 2132020101;
    public static int resourceUpperHG = 2132020103;
    public static int resourceUpperIG = 2132020105;
    public static int resourceUpperJG = 2132020106;
    public static int resourceUpperKG = 2132020107;
    public static int resourceUpperLG = 2132020108;
    public static int resourceUpperMG = 2132020110;
    public static int resourceUpperNG = 2132020120;
    public static int resourceUpperOG = 2132020121;
    public static int resourceUpperPG = 2132020122;
    public static int resourceUpperQG = 2132020123;
    public static int resourceUpperRG = 2132020124;
    public static int resourceUpperSG = 2132020125;
    public static int resourceUpperTG = 2132020126;
    public static int resourceUpperUG = 2132020128;
    public static int resourceUpperVG = 2132020129;
    public static int resourceUpperWG = 2132020130;
    public static int resourceUpperXG = 2132020131;
    public static int resourceUpperYG = 2132020132;
    public static int resourceUpperZG = 2132020133;

    /**
     * Group with suffix H, from 2132020198 to 2132020275. Its first half is sparse, with a step of
     * 26 between resourceUpperJH (2132020217) and resourceUpperKH (2132020243). From
     * resourceUpperNH onward it tightens to steps of one to three.
     */
    public static int resourceUpperAH = 2132020198;
    public static int resourceUpperBH = 2132020199;
    public static int resourceUpperCH = 2132020201;
    public static int resourceUpperDH = 2132020203;
    public static int resourceUpperEH = 2132020207;
    public static int resourceUpperFH = 2132020209;
    public static int resourceUpperGH = 2132020211;
    public static int resourceUpperHH = 2132020212;
    public static int resourceUpperIH = 2132020216;
    public static int resourceUpperJH = 2132020217;
    public static int resourceUpperKH = 2132020243;
    public static int resourceUpperLH = 2132020248;
    public static int resourceUpperMH = 2132020255;
    public static int resourceUpperNH = 2132020258;
    public static int resourceUpperOH = 2132020259;
    public static int resourceUpperPH = 2132020260;
    public static int resourceUpperQH = 2132020261;
    public static int resourceUpperRH = 2132020262;
    public static int resourceUpperSH = 2132020263;
    public static int resourceUpperTH = 2132020265;
    public static int resourceUpperUH = 2132020266;
    public static int resourceUpperVH = 2132020269;
    public static int resourceUpperWH = 2132020270;
    public static int resourceUpperXH = 2132020271;
    public static int resourceUpperYH = 2132020272;
    public static int resourceUpperZH = 2132020275;

    /**
     * Group with suffix I, from 2132020367 to 2132020616, a spread of 249, the widest among the
     * uppercase groups. resourceUpperAI lies two above resourceLowerZi (2132020365).
     */
    public static int resourceUpperAI = 2132020367;
    public static int resourceUpperBI = 2132020368;
    /**
     * resourceUpperBI is 2132020368 and resourceUpperCI is 2132020575, a step of 207. After that
     * the group settles into steps of one to five.
     */
    public static int resourceUpperCI = 2132020575;
    public static int resourceUpperDI = 2132020576;
    public static int resourceUpperEI = 2132020577;
    public static int resourceUpperFI = 2132020586;
    public static int resourceUpperGI = 2132020588;
    public static int resourceUpperHI = 2132020589;
    public static int resourceUpperII = 2132020590;
    public static int resourceUpperJI = 2132020591;
    public static int resourceUpperKI = 2132020592;
    public static int resourceUpperLI = 2132020593;
    public static int resourceUpperMI = 2132020594;
    public static int resourceUpperNI = 2132020595;
    public static int resourceUpperOI = 2132020597;
    public static int resourceUpperPI = 2132020598;
    public static int resourceUpperQI = 2132020602;
    public static int resourceUpperRI = 2132020603;
    public static int resourceUpperSI = 2132020604;
    public static int resourceUpperTI = 2132020605;
    public static int resourceUpperUI = 2132020606;
    public static int resourceUpperVI = 2132020607;
    public static int resourceUpperWI = 2132020609;
    public static int resourceUpperXI = 2132020614;
    public static int resourceUpperYI = 2132020615;
    public static int resourceUpperZI = 2132020616;

    /**
     * Group with suffix J, the last uppercase group, from 2132020648 to 2132020678.
     * resourceUpperAJ is one above resourceLowerZj (2132020647), and resourceUpperZJ is one below
     * resourceLowerAk (2132020679), so the group sits between the j and k lowercase columns.
     */
    public static int resourceUpperAJ = 2132020648;
    public static int resourceUpperBJ = 2132020649;
    public static int resourceUpperCJ = 2132020650;
    public static int resourceUpperDJ = 2132020651;
    public static int resourceUpperEJ = 2132020652;
    public static int resourceUpperFJ = 2132020655;
    public static int resourceUpperGJ = 2132020656;
    public static int resourceUpperHJ = 2132020657;
    public static int resourceUpperIJ = 2132020658;
    public static int resourceUpperJJ = 2132020659;
    public static int resourceUpperKJ = 2132020662;
    public static int resourceUpperLJ = 2132020663;
    public static int resourceUpperMJ = 2132020664;
    public static int resourceUpperNJ = 2132020665;
    public static int resourceUpperOJ = 2132020667;
    public static int resourceUpperPJ = 2132020668;
    public static int resourceUpperQJ = 2132020669;
    public static int resourceUpperRJ = 2132020670;
    public static int resourceUpperSJ = 2132020671;
    public static int resourceUpperTJ = 2132020672;
    public static int resourceUpperUJ = 2132020673;
    public static int resourceUpperVJ = 2132020674;
    public static int resourceUpperWJ = 2132020675;
    public static int resourceUpperXJ = 2132020676;
    public static int resourceUpperYJ = 2132020677;
    public static int resourceUpperZJ = 2132020678;

    /**
     * The lowercase groups from here on are keyed by a leading letter plus a one-character suffix:
     * the digits 0 to 9, then the letters a, b, c and so on, matching the uppercase suffix groups
     * above. Each field resourceLowerXs sits in column s, just below the uppercase group with that
     * suffix. For example, resourceLowerA3 = 2132018245 and resourceLowerZ3 = 2132018276 both come
     * before resourceUpperA3 = 2132018277. Within one lowercase group, the values therefore rise
     * from column to column.
     */
    public static int resourceLowerA0 = 2132017907;
    public static int resourceLowerA1 = 2132018075;
    public static int resourceLowerA2 = 2132018158;
    public static int resourceLowerA3 = 2132018245;
    public static int resourceLowerA4 = 2132018435;
    public static int resourceLowerA5 = 2132018737;
    public static int resourceLowerA6 = 2132018864;
    public static int resourceLowerA7 = 2132018930;
    public static int resourceLowerA8 = 2132019012;
    public static int resourceLowerA9 = 2132019117;
    /**
     * After suffix 9 the lowercase suffixes switch to letters. resourceLowerA9 = 2132019117 is
     * followed by resourceLowerAa = 2132019192, in the column that comes just before
     * resourceUpperAA (2132019253).
     */
    public static int resourceLowerAa = 2132019192;
    public static int resourceLowerAb = 2132019300;
    public static int resourceLowerAc = 2132019525;
    public static int resourceLowerAd = 2132019706;
    public static int resourceLowerAe = 2132019849;
    public static int resourceLowerAf = 2132019956;
    public static int resourceLowerAg = 2132020042;
    public static int resourceLowerAh = 2132020134;
    public static int resourceLowerAi = 2132020277;
    public static int resourceLowerAj = 2132020617;
    /**
     * Suffix k occurs only in the groups for letters A through G. resourceLowerAk, at 2132020679,
     * is one above resourceUpperZJ (2132020678). Because the uppercase suffix groups end at J, the
     * k entries are the highest values in the class.
     */
    public static int resourceLowerAk = 2132020679;

    /**
     * Group B follows group A's layout, from resourceLowerB0 = 2132017910 in column 0 to
     * resourceLowerBk = 2132020680 in column k. In every column, the B entry is above the A entry:
     * for suffix 0, A0 is 2132017907 and B0 is 2132017910.
     */
    public static int resourceLowerB0 = 2132017910;
    public static int resourceLowerB1 = 2132018076;
    public static int resourceLowerB2 = 2132018159;
    public static int resourceLowerB3 = 2132018246;
    public static int resourceLowerB4 = 2132018436;
    public static int resourceLowerB5 = 2132018738;
    public static int resourceLowerB6 = 2132018867;
    public static int resourceLowerB7 = 2132018932;
    public static int resourceLowerB8 = 2132019013;
    public static int resourceLowerB9 = 2132019118;
    public static int resourceLowerBa = 2132019193;
    public static int resourceLowerBb = 2132019301;
    public static int resourceLowerBc = 2132019533;
    public static int resourceLowerBd = 2132019708;
    public static int resourceLowerBe = 2132019850;
    public static int resourceLowerBf = 2132019957;
    public static int resourceLowerBg = 2132020043;
    public static int resourceLowerBh = 2132020136;
    public static int resourceLowerBi = 2132020278;
    public static int resourceLowerBj = 2132020618;
    public static int resourceLowerBk = 2132020680;

    /**
     * Group C. resourceLowerC0 is 2132017911, one above resourceLowerB0. Consecutive letters in a
     * column often differ by one, but not always: resourceLowerCc = 2132019542 is nine above
     * resourceLowerBc = 2132019533.
     */
    public static int resourceLowerC0 = 2132017911;
    public static int resourceLowerC1 = 2132018077;
    public static int resourceLowerC2 = 2132018160;
    public static int resourceLowerC3 = 2132018247;
    public static int resourceLowerC4 = 2132018437;
    public static int resourceLowerC5 = 2132018740;
    public static int resourceLowerC6 = 2132018868;
    public static int resourceLowerC7 = 2132018933;
    public static int resourceLowerC8 = 2132019017;
    public static int resourceLowerC9 = 2132019119;
    public static int resourceLowerCa = 2132019194;
    public static int resourceLowerCb = 2132019302;
    public static int resourceLowerCc = 2132019542;
    public static int resourceLowerCd = 2132019709;
    public static int resourceLowerCe = 2132019851;
    public static int resourceLowerCf = 2132019958;
    public static int resourceLowerCg = 2132020044;
    public static int resourceLowerCh = 2132020142;
    public static int resourceLowerCi = 2132020280;
    public static int resourceLowerCj = 2132020619;
    public static int resourceLowerCk = 2132020681;

    /**
     * Group D. The step from resourceLowerDa (2132019195) to resourceLowerDb (2132019312) crosses
     * the whole uppercase A-suffix group (2132019253 to 2132019293). Every lowercase group spans
     * the table this way: consecutive suffixes in one group are separated by a full uppercase
     * group.
     */
    public static int resourceLowerD0 = 2132017912;
    public static int resourceLowerD1 = 2132018078;
    public static int resourceLowerD2 = 2132018161;
    public static int resourceLowerD3 = 2132018248;
    public static int resourceLowerD4 = 2132018438;
    public static int resourceLowerD5 = 2132018741;
    public static int resourceLowerD6 = 2132018869;
    public static int resourceLowerD7 = 2132018936;
    public static int resourceLowerD8 = 2132019018;
    public static int resourceLowerD9 = 2132019120;
    public static int resourceLowerDa = 2132019195;
    public static int resourceLowerDb = 2132019312;
    public static int resourceLowerDc = 2132019547;
    public static int resourceLowerDd = 2132019710;
    public static int resourceLowerDe = 2132019852;
    public static int resourceLowerDf = 2132019959;
    public static int resourceLowerDg = 2132020045;
    public static int resourceLowerDh = 2132020143;
    public static int resourceLowerDi = 2132020281;
    public static int resourceLowerDj = 2132020620;
    public static int resourceLowerDk = 2132020682;

    /**
     * Group E. Between resourceLowerE4 (2132018439) and resourceLowerE5 (2132018756) lie the rest
     * of column 4 and the uppercase group with suffix 4 (2132018687 to 2132018736). The start of
     * column 5 also falls in that span, from resourceLowerA5 at 2132018737 to resourceLowerD5 at
     * 2132018741.
     */
    public static int resourceLowerE0 = 2132017913;
    public static int resourceLowerE1 = 2132018079;
    public static int resourceLowerE2 = 2132018162;
    public static int resourceLowerE3 = 2132018249;
    public static int resourceLowerE4 = 2132018439;
    public static int resourceLowerE5 = 2132018756;
    public static int resourceLowerE6 = 2132018870;
    public static int resourceLowerE7 = 2132018937;
    public static int resourceLowerE8 = 2132019021;
    public static int resourceLowerE9 = 2132019123;
    public static int resourceLowerEa = 2132019196;
    public static int resourceLowerEb = 2132019314;
    public static int resourceLowerEc = 2132019548;
    public static int resourceLowerEd = 2132019713;
    public static int resourceLowerEe = 2132019854;
    public static int resourceLowerEf = 2132019960;
    public static int resourceLowerEg = 2132020049;
    public static int resourceLowerEh = 2132020148;
    public static int resourceLowerEi = 2132020282;
    public static int resourceLowerEj = 2132020621;
    public static int resourceLowerEk = 2132020683;

    /**
     * Group F. resourceLowerFa is 2132019198 while resourceLowerEa is 2132019196, so 2132019197
     * falls inside column a without belonging to any field here.
     */
    public static int resourceLowerF0 = 2132017914;
    public static int resourceLowerF1 = 2132018080;
    public static int resourceLowerF2 = 2132018163;
    public static int resourceLowerF3 = 2132018250;
    public static int resourceLowerF4 = 2132018440;
    public static int resourceLowerF5 = 2132018757;
    public static int resourceLowerF6 = 2132018871;
    public static int resourceLowerF7 = 2132018938;
    public static int resourceLowerF8 = 2132019022;
    public static int resourceLowerF9 = 2132019124;
    public static int resourceLowerFa = 2132019198;
    public static int resourceLowerFb = 2132019317;
    public static int resourceLowerFc = 2132019550;
    public static int resourceLowerFd = 2132019714;
    public static int resourceLowerFe = 2132019856;
    public static int resourceLowerFf = 2132019961;
    public static int resourceLowerFg = 2132020052;
    public static int resourceLowerFh = 2132020150;
    public static int resourceLowerFi = 2132020288;
    public static int resourceLowerFj = 2132020623;
    public static int resourceLowerFk = 2132020684;

    /**
     * Group G, the last group whose suffixes reach k. resourceLowerGk = 2132020685 is the largest
     * literal in the class. Entries in one column can also be far apart: resourceLowerGc =
     * 2132019618 is 68 above resourceLowerFc at 2132019550.
     */
    public static int resourceLowerG0 = 2132017915;
    public static int resourceLowerG1 = 2132018083;
    public static int resourceLowerG2 = 2132018164;
    public static int resourceLowerG3 = 2132018251;
    public static int resourceLowerG4 = 2132018441;
    public static int resourceLowerG5 = 2132018761;
    public static int resourceLowerG6 = 2132018872;
    public static int resourceLowerG7 = 2132018939;
    public static int resourceLowerG8 = 2132019027;
    public static int resourceLowerG9 = 2132019125;
    public static int resourceLowerGa = 2132019205;
    public static int resourceLowerGb = 2132019319;
    public static int resourceLowerGc = 2132019618;
    public static int resourceLowerGd = 2132019715;
    public static int resourceLowerGe = 2132019857;
    public static int resourceLowerGf = 2132019962;
    public static int resourceLowerGg = 2132020055;
    public static int resourceLowerGh = 2132020151;
    public static int resourceLowerGi = 2132020289;
    public static int resourceLowerGj = 2132020624;
    public static int resourceLowerGk = 2132020685;

    /**
     * Group H stops at suffix j, with resourceLowerHj = 2132020626. There is no resourceLowerHk,
     * so a reference to that name would not compile.
     */
    public static int resourceLowerH0 = 2132017917;
    public static int resourceLowerH1 = 2132018084;
    public static int resourceLowerH2 = 2132018165;
    public static int resourceLowerH3 = 2132018252;
    public static int resourceLowerH4 = 2132018442;
    public static int resourceLowerH5 = 2132018762;
    public static int resourceLowerH6 = 2132018875;
    public static int resourceLowerH7 = 2132018940;
    public static int resourceLowerH8 = 2132019028;
    public static int resourceLowerH9 = 2132019126;
    public static int resourceLowerHa = 2132019207;
    public static int resourceLowerHb = 2132019325;
    public static int resourceLowerHc = 2132019633;
    public static int resourceLowerHd = 2132019716;
    public static int resourceLowerHe = 2132019858;
    public static int resourceLowerHf = 2132019963;
    public static int resourceLowerHg = 2132020057;
    public static int resourceLowerHh = 2132020152;
    public static int resourceLowerHi = 2132020290;
    public static int resourceLowerHj = 2132020626;

    /**
     * Group I. resourceLowerI0 = 2132017918 is one above resourceLowerH0 (2132017917), and like
     * its neighbours the group rises with each suffix. It has the fewest entries of any lowercase
     * group, as the letter suffixes show.
     */
    public static int resourceLowerI0 = 2132017918;
    public static int resourceLowerI1 = 2132018093;
    public static int resourceLowerI2 = 2132018166;
    public static int resourceLowerI3 = 2132018253;
    public static int resourceLowerI4 = 2132018443;
    public static int resourceLowerI5 = 2132018763;
    public static int resourceLowerI6 = 2132018876;
    public static int resourceLowerI7 = 2132018941;
    public static int resourceLowerI8 = 2132019029;
    public static int resourceLowerI9 = 2132019127;
    public static int resourceLowerIa = 2132019208;
    public static int resourceLowerIb = 2132019326;
    public static int resourceLowerIc = 2132019635;
    public static int resourceLowerId = 2132019717;
    public static int resourceLowerIe = 2132019860;
    public static int resourceLowerIg = 2132020058;
    public static int resourceLowerIh = 2132020153;
    public static int resourceLowerIi = 2132020297;
    public static int resourceLowerIj = 2132020627;

    /**
     * Group J and every following group through Z use suffixes 0 to 9 and a to j, twenty fields
     * each. Each of them ends with its j-column entry, for example resourceLowerJj = 2132020628.
     */
    public static int resourceLowerJ0 = 2132017919;
    public static int resourceLowerJ1 = 2132018094;
    public static int resourceLowerJ2 = 2132018167;
    public static int resourceLowerJ3 = 2132018254;
    public static int resourceLowerJ4 = 2132018444;
    public static int resourceLowerJ5 = 2132018765;

    public static int resourceLowerJ6 = 2132018877;
    public static int resourceLowerJ7 = 2132018943;
    public static int resourceLowerJ8 = 2132019030;
    public static int resourceLowerJ9 = 2132019128;
    public static int resourceLowerJa = 2132019212;
    public static int resourceLowerJb = 2132019327;
    public static int resourceLowerJc = 2132019636;
    public static int resourceLowerJd = 2132019718;
    public static int resourceLowerJe = 2132019862;
    public static int resourceLowerJf = 2132019964;
    public static int resourceLowerJg = 2132020061;
    public static int resourceLowerJh = 2132020154;
    public static int resourceLowerJi = 2132020302;
    public static int resourceLowerJj = 2132020628;

    /**
     * Group K. resourceLowerK0 is 2132017920, one above resourceLowerJ0. In column 4,
     * resourceLowerK4 (2132018445) and resourceLowerL4 (2132018446) continue a contiguous run that
     * starts at resourceLowerA4 = 2132018435.
     */
    public static int resourceLowerK0 = 2132017920;
    public static int resourceLowerK1 = 2132018095;
    public static int resourceLowerK2 = 2132018168;
    public static int resourceLowerK3 = 2132018255;
    public static int resourceLowerK4 = 2132018445;
    public static int resourceLowerK5 = 2132018766;
    public static int resourceLowerK6 = 2132018879;
    public static int resourceLowerK7 = 2132018944;
    public static int resourceLowerK8 = 2132019031;
    public static int resourceLowerK9 = 2132019129;
    public static int resourceLowerKa = 2132019214;
    public static int resourceLowerKb = 2132019328;
    public static int resourceLowerKc = 2132019641;
    public static int resourceLowerKd = 2132019719;
    public static int resourceLowerKe = 2132019863;
    public static int resourceLowerKf = 2132019965;
    public static int resourceLowerKg = 2132020062;
    public static int resourceLowerKh = 2132020155;
    public static int resourceLowerKi = 2132020303;
    public static int resourceLowerKj = 2132020631;

    public static int resourceLowerL0 = 2132017922;
    public static int resourceLowerL1 = 2132018096;
    public static int resourceLowerL2 = 2132018169;
    public static int resourceLowerL3 = 2132018256;
    public static int resourceLowerL4 = 2132018446;
    public static int resourceLowerL5 = 2132018770;
    public static int resourceLowerL6 = 2132018880;
    public static int resourceLowerL7 = 2132018946;
    public static int resourceLowerL8 = 2132019033;
    public static int resourceLowerL9 = 2132019132;
    public static int resourceLowerLa = 2132019216;
    public static int resourceLowerLb = 2132019329;
    public static int resourceLowerLc = 2132019642;
    public static int resourceLowerLd = 2132019720;
    public static int resourceLowerLe = 2132019868;
    public static int resourceLowerLf = 2132019966;
    public static int resourceLowerLg = 2132020071;
    public static int resourceLowerLh = 2132020156;
    public static int resourceLowerLi = 2132020304;
    public static int resourceLowerLj = 2132020632;

    public static int resourceLowerM0 = 2132017923;
    public static int resourceLowerM1 = 2132018097;
    public static int resourceLowerM2 = 2132018171;
    public static int resourceLowerM3 = 2132018257;
    /**
     * resourceLowerM4 is 2132018589, 143 above resourceLowerL4 (2132018446). That is the widest
     * step between neighbouring letters in column 4, which then runs by one to resourceLowerV4 at
     * 2132018598.
     */
    public static int resourceLowerM4 = 2132018589;
    public static int resourceLowerM5 = 2132018771;
    public static int resourceLowerM6 = 2132018882;
    public static int resourceLowerM7 = 2132018947;
    public static int resourceLowerM8 = 2132019037;
    public static int resourceLowerM9 = 2132019133;
    public static int resourceLowerMa = 2132019221;
    public static int resourceLowerMb = 2132019330;
    public static int resourceLowerMc = 2132019643;
    public static int resourceLowerMd = 2132019721;
    public static int resourceLowerMe = 2132019877;
    public static int resourceLowerMf = 2132019967;
    public static int resourceLowerMg = 2132020072;
    public static int resourceLowerMh = 2132020158;
    public static int resourceLowerMi = 2132020305;
    public static int resourceLowerMj = 2132020633;

    /**
     * resourceLowerN0 = 2132017959 is 36 above resourceLowerM0 (2132017923). Column 0 widens
     * further after it: resourceLowerO0 is 2132018012, 53 higher.
     */
    public static int resourceLowerN0 = 2132017959;
    public static int resourceLowerN1 = 2132018099;
    public static int resourceLowerN2 = 2132018172;
    public static int resourceLowerN3 = 2132018258;
    public static int resourceLowerN4 = 2132018590;
    public static int resourceLowerN5 = 2132018772;
    public static int resourceLowerN6 = 2132018885;
    public static int resourceLowerN7 = 2132018948;
    public static int resourceLowerN8 = 2132019040;
    public static int resourceLowerN9 = 2132019134;
    public static int resourceLowerNa = 2132019230;
    public static int resourceLowerNb = 2132019331;
    public static int resourceLowerNc = 2132019644;
    public static int resourceLowerNd = 2132019722;
    public static int resourceLowerNe = 2132019878;
    public static int resourceLowerNf = 2132019968;
    public static int resourceLowerNg = 2132020074;
    public static int resourceLowerNh = 2132020159;
    public static int resourceLowerNi = 2132020307;
    public static int resourceLowerNj = 2132020635;

    /**
     * Group O. From resourceLowerO0 (2132018012) onward, the remaining column-0 entries up to
     * resourceLowerZ0 (2132018043) step by between one and six.
     */
    public static int resourceLowerO0 = 2132018012;
    public static int resourceLowerO1 = 2132018101;
    public static int resourceLowerO2 = 2132018173;
    public static int resourceLowerO3 = 2132018259;
    public static int resourceLowerO4 = 2132018591;
    public static int resourceLowerO5 = 2132018773;
    public static int resourceLowerO6 = 2132018886;
    public static int resourceLowerO7 = 2132018949;
    public static int resourceLowerO8 = 2132019041;
    public static int resourceLowerO9 = 2132019135;
    public static int resourceLowerOa = 2132019231;
    public static int resourceLowerOb = 2132019334;
    public static int resourceLowerOc = 2132019645;
    public static int resourceLowerOd = 2132019723;
    public static int resourceLowerOe = 2132019879;
    public static int resourceLowerOf = 2132019969;
    public static int resourceLowerOg = 2132020075;
    public static int resourceLowerOh = 2132020165;
    public static int resourceLowerOi = 2132020310;
    public static int resourceLowerOj = 2132020636;

    public static int resourceLowerP0 = 2132018013;
    public static int resourceLowerP1 = 2132018102;
    public static int resourceLowerP2 = 2132018175;
    public static int resourceLowerP3 = 2132018261;
    public static int resourceLowerP4 = 2132018592;
    public static int resourceLowerP5 = 2132018774;
    public static int resourceLowerP6 = 2132018887;
    public static int resourceLowerP7 = 2132018950;
    public static int resourceLowerP8 = 2132019042;
    public static int resourceLowerP9 = 2132019136;
    public static int resourceLowerPa = 2132019232;
    public static int resourceLowerPb = 2132019337;
    public static int resourceLowerPc = 2132019646;
    public static int resourceLowerPd = 2132019724;
    public static int resourceLowerPe = 2132019882;
    public static int resourceLowerPf = 2132019970;
    public static int resourceLowerPg = 2132020076;
    public static int resourceLowerPh = 2132020169;
    public static int resourceLowerPi = 2132020311;
    public static int resourceLowerPj = 2132020637;

    public static int resourceLowerQ0 = 2132018019;
    public static int resourceLowerQ1 = 2132018103;
    public static int resourceLowerQ2 = 2132018177;
    public static int resourceLowerQ3 = 2132018262;
    public static int resourceLowerQ4 = 2132018593;
    public static int resourceLowerQ5 = 2132018775;
    public static int resourceLowerQ6 = 2132018888;
    public static int resourceLowerQ7 = 2132018955;
    public static int resourceLowerQ8 = 2132019044;
    public static int resourceLowerQ9 = 2132019137;
    public static int resourceLowerQa = 2132019233;
    public static int resourceLowerQb = 2132019339;
    public static int resourceLowerQc = 2132019647;
    public static int resourceLowerQd = 2132019725;
    public static int resourceLowerQe = 2132019896;
    public static int resourceLowerQf = 2132019971;
    public static int resourceLowerQg = 2132020077;
    public static int resourceLowerQh = 2132020179;
    public static int resourceLowerQi = 2132020313;
    public static int resourceLowerQj = 2132020638;

    public static int resourceLowerR0 = 2132018022;
    public static int resourceLowerR1 = 2132018104;
    public static int resourceLowerR2 = 2132018178;
    public static int resourceLowerR3 = 2132018263;
    public static int resourceLowerR4 = 2132018594;
    public static int resourceLowerR5 = 2132018776;
    public static int resourceLowerR6 = 2132018889;
    public static int resourceLowerR7 = 2132018956;
    public static int resourceLowerR8 = 2132019053;
    public static int resourceLowerR9 = 2132019138;
    public static int resourceLowerRa = 2132019234;
    public static int resourceLowerRb = 2132019341;
    public static int resourceLowerRc = 2132019648;
    public static int resourceLowerRd = 2132019726;
    public static int resourceLowerRe = 2132019897;
    public static int resourceLowerRf = 2132019972;
    public static int resourceLowerRg = 2132020078;
    public static int resourceLowerRh = 2132020186;
    public static int resourceLowerRi = 2132020314;
    public static int resourceLowerRj = 2132020639;

    public static int resourceLowerS0 = 2132018028;
    public static int resourceLowerS1 = 2132018106;
    public static int resourceLowerS2 = 2132018179;
    public static int resourceLowerS3 = 2132018265;
    public static int resourceLowerS4 = 2132018595;
    public static int resourceLowerS5 = 2132018782;
    public static int resourceLowerS6 = 2132018890;
    public static int resourceLowerS7 = 2132018958;
    public static int resourceLowerS8 = 2132019054;
    public static int resourceLowerS9 = 2132019139;
    public static int resourceLowerSa = 2132019240;
    public static int resourceLowerSb = 2132019342;
    public static int resourceLowerSc = 2132019649;
    public static int resourceLowerSd = 2132019727;
    public static int resourceLowerSe = 2132019898;
    public static int resourceLowerSf = 2132019973;
    public static int resourceLowerSg = 2132020079;
    public static int resourceLowerSh = 2132020187;
    public static int resourceLowerSi = 2132020315;
    public static int resourceLowerSj = 2132020640;

    public static int resourceLowerT0 = 2132018030;
    public static int resourceLowerT1 = 2132018107;
    public static int resourceLowerT2 = 2132018180;
    public static int resourceLowerT3 = 2132018268;
    public static int resourceLowerT4 = 2132018596;
    public static int resourceLowerT5 = 2132018783;
    public static int resourceLowerT6 = 2132018891;
    public static int resourceLowerT7 = 2132018964;
    public static int resourceLowerT8 = 2132019055;
    public static int resourceLowerT9 = 2132019141;
    public static int resourceLowerTa = 2132019242;
    public static int resourceLowerTb = 2132019346;
    public static int resourceLowerTc = 2132019650;
    public static int resourceLowerTd = 2132019728;
    public static int resourceLowerTe = 2132019911;
    public static int resourceLowerTf = 2132019974;
    public static int resourceLowerTg = 2132020081;
    public static int resourceLowerTh = 2132020188;
    public static int resourceLowerTi = 2132020316;
    public static int resourceLowerTj = 2132020641;

    public static int resourceLowerU0 = 2132018031;
    public static int resourceLowerU1 = 2132018108;
    public static int resourceLowerU2 = 2132018181;
    public static int resourceLowerU3 = 2132018270;
    public static int resourceLowerU4 = 2132018597;
    public static int resourceLowerU5 = 2132018785;
    public static int resourceLowerU6 = 2132018892;
    public static int resourceLowerU7 = 2132018965;
    public static int resourceLowerU8 = 2132019059;
    public static int resourceLowerU9 = 2132019142;
    public static int resourceLowerUa = 2132019243;
    public static int resourceLowerUb = 2132019348;
    public static int resourceLowerUc = 2132019651;
    public static int resourceLowerUd = 2132019729;
    public static int resourceLowerUe = 2132019912;
    public static int resourceLowerUf = 2132019975;
    public static int resourceLowerUg = 2132020082;
    public static int resourceLowerUh = 2132020189;
    public static int resourceLowerUi = 2132020317;
    public static int resourceLowerUj = 2132020642;

    public static int resourceLowerV0 = 2132018033;
    public static int resourceLowerV1 = 2132018109;
    public static int resourceLowerV2 = 2132018182;
    public static int resourceLowerV3 = 2132018272;
    public static int resourceLowerV4 = 2132018598;
    public static int resourceLowerV5 = 2132018786;
    public static int resourceLowerV6 = 2132018893;
    public static int resourceLowerV7 = 2132018966;
    public static int resourceLowerV8 = 2132019061;
    public static int resourceLowerV9 = 2132019143;
    public static int resourceLowerVa = 2132019247;
    public static int resourceLowerVb = 2132019350;
    public static int resourceLowerVc = 2132019652;
    public static int resourceLowerVd = 2132019731;
    public static int resourceLowerVe = 2132019913;
    public static int resourceLowerVf = 2132019976;
    public static int resourceLowerVg = 2132020083;
    public static int resourceLowerVh = 2132020190;
    public static int resourceLowerVi = 2132020318;
    public static int resourceLowerVj = 2132020643;

    public static int resourceLowerW0 = 2132018036;
    public static int resourceLowerW1 = 2132018111;
    public static int resourceLowerW2 = 2132018183;
    public static int resourceLowerW3 = 2132018273;
    /**
     * resourceLowerW4 = 2132018682 is 84 above resourceLowerV4 (2132018598). resourceLowerZ4, two
     * entries later in column order at 2132018686, is followed by resourceUpperA4 at 2132018687.
     */
    public static int resourceLowerW4 = 2132018682;
    public static int resourceLowerW5 = 2132018787;
    public static int resourceLowerW6 = 2132018894;
    public static int resourceLowerW7 = 2132018968;
    public static int resourceLowerW8 = 2132019064;
    public static int resourceLowerW9 = 2132019144;
    public static int resourceLowerWa = 2132019248;
    public static int resourceLowerWb = 2132019351;
    public static int resourceLowerWc = 2132019653;
    public static int resourceLowerWd = 2132019732;
    public static int resourceLowerWe = 2132019914;
    public static int resourceLowerWf = 2132019977;
    public static int resourceLowerWg = 2132020084;
    public static int resourceLowerWh = 2132020191;
    public static int resourceLowerWi = 2132020319;
    public static int resourceLowerWj = 2132020644;

    public static int resourceLowerX0 = 2132018039;
    public static int resourceLowerX1 = 2132018112;
    public static int resourceLowerX2 = 2132018184;
    public static int resourceLowerX3 = 2132018274;
    public static int resourceLowerX4 = 2132018683;
    public static int resourceLowerX5 = 2132018788;
    public static int resourceLowerX6 = 2132018895;
    public static int resourceLowerX7 = 2132018969;
    public static int resourceLowerX8 = 2132019070;
    public static int resourceLowerX9 = 2132019145;
    public static int resourceLowerXa = 2132019249;
    /**
     * resourceLowerXb = 2132019463 is 112 above resourceLowerWb (2132019351). Column b then ends
     * with resourceLowerZb at 2132019465, one below resourceUpperAB (2132019466).
     */
    public static int resourceLowerXb = 2132019463;
    public static int resourceLowerXc = 2132019654;
    public static int resourceLowerXd = 2132019733;
    public static int resourceLowerXe = 2132019922;
    public static int resourceLowerXf = 2132019978;
    public static int resourceLowerXg = 2132020086;
    public static int resourceLowerXh = 2132020192;
    public static int resourceLowerXi = 2132020322;
    public static int resourceLowerXj = 2132020645;

    public static int resourceLowerY0 = 2132018040;
    public static int resourceLowerY1 = 2132018113;
    public static int resourceLowerY2 = 2132018185;
    public static int resourceLowerY3 = 2132018275;
    public static int resourceLowerY4 = 2132018684;
    public static int resourceLowerY5 = 2132018791;
    public static int resourceLowerY6 = 2132018896;
    public static int resourceLowerY7 = 2132018970;
    public static int resourceLowerY8 = 2132019071;
    public static int resourceLowerY9 = 2132019146;
    public static int resourceLowerYa = 2132019250;
    public static int resourceLowerYb = 2132019464;
    public static int resourceLowerYc = 2132019655;
    public static int resourceLowerYd = 2132019734;
    public static int resourceLowerYe = 2132019924;
    public static int resourceLowerYf = 2132019979;
    public static int resourceLowerYg = 2132020087;
    public static int resourceLowerYh = 2132020196;
    /**
     * resourceLowerYi = 2132020363 is 41 above resourceLowerXi (2132020322), one of the wider
     * steps in column i.
     */
    public static int resourceLowerYi = 2132020363;
    public static int resourceLowerYj = 2132020646;

    /**
     * Group Z holds the last entry of each lowercase column from 0 to j, so each resourceLowerZs
     * sits just under the uppercase group with suffix s. For example, resourceLowerZ0 = 2132018043
     * sits under resourceUpperA0 = 2132018045, and resourceLowerZ5 = 2132018793 under
     * resourceUpperA5 = 2132018794.
     */
    public static int resourceLowerZ0 = 2132018043;
    public static int resourceLowerZ1 = 2132018114;
    public static int resourceLowerZ2 = 2132018186;
    public static int resourceLowerZ3 = 2132018276;
    public static int resourceLowerZ4 = 2132018686;
    public static int resourceLowerZ5 = 2132018793;
    public static int resourceLowerZ6 = 2132018897;
    public static int resourceLowerZ7 = 2132018971;
    public static int resourceLowerZ8 = 2132019072;
    public static int resourceLowerZ9 = 2132019149;
    public static int resourceLowerZa = 2132019252;
    public static int resourceLowerZb = 2132019465;
    public static int resourceLowerZc = 2132019656;
    public static int resourceLowerZd = 2132019735;
    public static int resourceLowerZe = 2132019926;
    public static int resourceLowerZf = 2132019980;
    public static int resourceLowerZg = 2132020088;
    public static int resourceLowerZh = 2132020197;
    public static int resourceLowerZi = 2132020365;
    /**
     * resourceLowerZj = 2132020647 is the last field set from a literal. Every field declared
     * after it takes its value from the imported R class instead of a number written here.
     */
    public static int resourceLowerZj = 2132020647;
    // Named resources
    public static int accountSecurityTitle = R.string.account_security_title;
    /**
     * Each named field copies an int from R's string identifiers once, when ResourceIds2 is
     * initialized. A later change to the R field would not reach the copy. Field names are mostly
     * the camel-case form of the resource name. The block is sorted by field name, comparing
     * characters in lower case: cancellingOrderButton precedes cancelOrderButton because l comes
     * before o after the shared prefix.
     */
    public static int allReadNotice = R.string.all_read_notice;
    public static int alreadyVerified = R.string.already_verified;
    public static int burnCountdownSeconds = R.string.burn_countdown_seconds;
    public static int burnReceivedImage = R.string.burn_received_image;
    public static int burnReceivedMessage = R.string.burn_received_message;
    public static int burnSentImage = R.string.burn_sent_image;
    public static int burnSentMessage = R.string.burn_sent_message;
    public static int burnViewed = R.string.burn_viewed;
    public static int businessCabin = R.string.business_cabin;
    public static int cabinPriceFormat = R.string.cabin_price_format;
    public static int cabinPriceUnavailable = R.string.cabin_price_unavailable;
    public static int cameraAndRecordAudioDenied = R.string.camera_and_record_audio_denied;
    public static int cameraAndRecordAudioRationale = R.string.camera_and_record_audio_rationale;
    public static int cameraDenied = R.string.camera_denied;
    public static int cameraRationale = R.string.camera_rationale;
    /**
     * cancel and dialogCancel read two distinct resources, cancel and dialog_cancel, so each holds
     * its own identifier and text can differ between them.
     */
    public static int cancel = R.string.cancel;
    public static int cancellingOrderButton = R.string.cancelling_order_button;
    public static int cancellingOrderNotice = R.string.cancelling_order_notice;
    public static int cancelOrderButton = R.string.cancel_order_button;
    public static int cancelOrderFailed = R.string.cancel_order_failed;
    public static int cancelOrderIdEmpty = R.string.cancel_order_id_empty;
    /**
     * The five captcha fields keep the underscore resource name unchanged as the field name,
     * unlike their camel-case neighbours. The naming style varies across this block, so the exact
     * spelling declared here must be used.
     */
    public static int captcha_activity_missing = R.string.captcha_activity_missing;
    public static int captcha_activity_unavailable = R.string.captcha_activity_unavailable;
    public static int captcha_aliyun_client_unsupported = R.string.captcha_aliyun_client_unsupported;
    public static int captcha_aliyun_failed = R.string.captcha_aliyun_failed;
    public static int captcha_strategy_unsupported = R.string.captcha_strategy_unsupported;
    public static int chatFileSendFailed = R.string.chat_file_send_failed;
    public static int chatSettingsTitle = R.string.chat_settings_title;
    public static int chatVideoRotatedHdrUnsupported = R.string.chat_video_rotated_hdr_unsupported;
    public static int chatVideoSendFailed = R.string.chat_video_send_failed;
    public static int chatVideoTooLong = R.string.chat_video_too_long;
    public static int clearCacheConfirm = R.string.clear_cache_confirm;
    public static int clearCacheDialogMessage = R.string.clear_cache_dialog_message;
    public static int clearCacheDialogTitle = R.string.clear_cache_dialog_title;
    public static int clearCacheTitle = R.string.clear_cache_title;
    public static int codeSent = R.string.code_sent;
    public static int codeShare = R.string.code_share;
    public static int collectFailedText = R.string.collect_failed_text;
    public static int confirmingPayButton = R.string.confirming_pay_button;
    public static int confirmPasswordPlaceholder = R.string.confirm_password_placeholder;
    public static int cover_pick_failed = R.string.cover_pick_failed;
    /**
     * create_live and creating_live keep underscore names, with createGroupMemberLimit between
     * them. Compared in lower case, the underscore after create sorts before the letter g, so
     * create_live comes first.
     */
    public static int create_live = R.string.create_live;
    public static int createGroupMemberLimit = R.string.create_group_member_limit;
    public static int creating_live = R.string.creating_live;
    public static int creating_live_hint = R.string.creating_live_hint;
    public static int dateWithWeekday = R.string.date_with_weekday;
    public static int defaultStatusTip = R.string.default_status_tip;
    public static int developerSettingsTitle = R.string.developer_settings_title;
    public static int dialogCancel = R.string.dialog_cancel;
    public static int discardDraftFailed = R.string.discard_draft_failed;
    public static int draft_checkout_failed_toast = R.string.draft_checkout_failed_toast;
    public static int draft_expired_toast = R.string.draft_expired_toast;
    /**
     * The three duration fields map one to one to duration_hours, duration_hours_minutes and
     * duration_minutes. Camel case turns back into underscores word by word, so HoursMinutes
     * becomes _hours_minutes.
     */
    public static int durationHours = R.string.duration_hours;
    public static int durationHoursMinutes = R.string.duration_hours_minutes;
    public static int durationMinutes = R.string.duration_minutes;
    public static int economyCabin = R.string.economy_cabin;
    public static int emptyContent = R.string.empty_content;
    public static int emptyStateErrorText = R.string.empty_state_error_text;
    public static int emptyStateNoDataText = R.string.empty_state_no_data_text;
    public static int emptyText = R.string.empty_text;
    public static int errorRetryText = R.string.error_retry_text;
    public static int flightDetailTitle = R.string.flight_detail_title;
    public static int flightInfoMissing = R.string.flight_info_missing;
    public static int flightListEmpty = R.string.flight_list_empty;
    public static int flightLoadFailed = R.string.flight_load_failed;
    public static int flightNameWithDate = R.string.flight_name_with_date;
    public static int flightNotFound = R.string.flight_not_found;
    public static int flightSearchInvalid = R.string.flight_search_invalid;
    /**
     * follow, followActionLabel, followActionText, followedActionText, followLabel, following and
     * followingLabel each read a separate resource. With near-identical names, the right field is
     * the one whose resource name on the right matches.
     */
    public static int follow = R.string.follow;
    public static int followActionLabel = R.string.follow_action_label;
    public static int followActionText = R.string.follow_action_text;
    public static int followedActionText = R.string.followed_action_text;
    public static int followersFormat = R.string.followers_format;
    public static int followFailed = R.string.follow_failed;
    public static int following = R.string.following;
    public static int followingLabel = R.string.following_label;
    public static int followLabel = R.string.follow_label;
    public static int forwardMergedTitle = R.string.forward_merged_title;
    public static int forwardSummaryLine = R.string.forward_summary_line;
    /**
     * The weekday fields are not declared together; the sort order scatters them. friday falls
     * among the f and g entries, monday among the m entries, and the rest appear at their own
     * alphabetical places down to wednesday at the end.
     */
    public static int friday = R.string.friday;
    public static int getCode = R.string.get_code;
    public static int getCodeAfterCountdown = R.string.get_code_after_countdown;
    public static int goToSettings = R.string.go_to_settings;
    public static int hintPleaseEnterCode = R.string.hint_please_enter_code;
    public static int hintPleaseEnterImageCode = R.string.hint_please_enter_image_code;
    public static int hintPleaseEnterPassword = R.string.hint_please_enter_password;
    public static int history_collapsed_label = R.string.history_collapsed_label;
    public static int history_expanded_label = R.string.history_expanded_label;
    public static int hls_playback_failed_retry = R.string.hls_playback_failed_retry;
    public static int idCardEmpty = R.string.id_card_empty;
    public static int idCardInvalid = R.string.id_card_invalid;
    public static int idCardUnder18 = R.string.id_card_under18;
    public static int identityUnverifiedLabel = R.string.identity_unverified_label;
    public static int identityVerificationTitle = R.string.identity_verification_title;
    public static int identityVerifiedLabel = R.string.identity_verified_label;
    public static int issueConfirmUnavailable = R.string.issue_confirm_unavailable;
    /**
     * The six life_flight_refund_rule fields keep their full underscore resource names. They sort
     * after issueConfirmUnavailable and before likeFailedText because life_ comes before like when
     * compared character by character.
     */
    public static int life_flight_refund_rule_change_label = R.string.life_flight_refund_rule_change_label;
    public static int life_flight_refund_rule_empty_hint = R.string.life_flight_refund_rule_empty_hint;
    public static int life_flight_refund_rule_endorse_label = R.string.life_flight_refund_rule_endorse_label;
    public static int life_flight_refund_rule_full_label = R.string.life_flight_refund_rule_full_label;
    public static int life_flight_refund_rule_refund_label = R.string.life_flight_refund_rule_refund_label;
    public static int life_flight_refund_rule_ticket_label = R.string.life_flight_refund_rule_ticket_label;
    public static int likeFailedText = R.string.like_failed_text;
    public static int likeSuffix = R.string.like_suffix;
    public static int limitedAccessImages = R.string.limited_access_images;
    public static int limitedAccessMedia = R.string.limited_access_media;
    public static int limitedAccessVideos = R.string.limited_access_videos;
    public static int live_pusher_error = R.string.live_pusher_error;
    public static int liveRoomsEmptyText = R.string.live_rooms_empty_text;
    public static int liveRoomsErrorText = R.string.live_rooms_error_text;
    public static int loadCoversFailed = R.string.load_covers_failed;
    public static int loadDetailFailed = R.string.load_detail_failed;
    public static int loadingStatus = R.string.loading_status;
    public static int loadProfileFailed = R.string.load_profile_failed;
    public static int locationAccessBlocked = R.string.location_access_blocked;
    public static int locationDenied = R.string.location_denied;
    public static int locationRationale = R.string.location_rationale;
    public static int logUploadConfirm = R.string.log_upload_confirm;
    public static int logUploadDialogMessage = R.string.log_upload_dialog_message;
    /**
     * mealCode999 maps to R.string.meal_code999: digits stay attached to the preceding word with
     * no underscore. idCardUnder18 maps to id_card_under18 and orderStatus10Label to
     * order_status10_label the same way.
     */
    public static int mealCode999 = R.string.meal_code999;
    public static int mealIncluded = R.string.meal_included;
    public static int mealNone = R.string.meal_none;
    public static int mentionUnavailable = R.string.mention_unavailable;
    public static int mergedForwardDefaultTitle = R.string.merged_forward_default_title;
    public static int mergedForwardEmpty = R.string.merged_forward_empty;
    public static int mergedForwardLoadFailed = R.string.merged_forward_load_failed;
    public static int microphoneDenied = R.string.microphone_denied;
    public static int microphoneRationale = R.string.microphone_rationale;
    public static int monday = R.string.monday;
    public static int msgAuthorizing = R.string.msg_authorizing;
    public static int msgPreparing = R.string.msg_preparing;
    public static int msgSigningIn = R.string.msg_signing_in;
    public static int mutualFollow = R.string.mutual_follow;
    public static int mutualFollowLabel = R.string.mutual_follow_label;
    public static int nicknameEmpty = R.string.nickname_empty;
    public static int noDetailTip = R.string.no_detail_tip;
    public static int noOrderStatus = R.string.no_order_status;
    public static int noPendingForwardRequest = R.string.no_pending_forward_request;
    public static int noTicket = R.string.no_ticket;
    public static int notificationSettingsTitle = R.string.notification_settings_title;
    public static int oneWay = R.string.one_way;
    public static int orderAll = R.string.order_all;
    public static int orderCompleted = R.string.order_completed;
    public static int orderDetail = R.string.order_detail;
    public static int orderIdEmpty = R.string.order_id_empty;
    public static int orderList = R.string.order_list;
    public static int orderPending = R.string.order_pending;
    /**
     * The order-status labels run orderStatus10Label, orderStatus11Label, and only then
     * orderStatus1Label. The order compares character by character, and the digit after
     * orderStatus1 sorts before the letter l of Label. The Tip fields for statuses 3, 5 and 9 sit
     * directly after their labels.
     */
    public static int orderStatus10Label = R.string.order_status10_label;
    public static int orderStatus11Label = R.string.order_status11_label;
    public static int orderStatus1Label = R.string.order_status1_label;
    public static int orderStatus2Label = R.string.order_status2_label;
    public static int orderStatus3Label = R.string.order_status3_label;
    public static int orderStatus3Tip = R.string.order_status3_tip;
    public static int orderStatus4Label = R.string.order_status4_label;
    public static int orderStatus5Label = R.string.order_status5_label;
    public static int orderStatus5Tip = R.string.order_status5_tip;
    public static int orderStatus6Label = R.string.order_status6_label;
    public static int orderStatus7Label = R.string.order_status7_label;
    public static int orderStatus8Label = R.string.order_status8_label;
    public static int orderStatus9Label = R.string.order_status9_label;
    public static int orderStatus9Tip = R.string.order_status9_tip;
    public static int orderStatusOtherLabel = R.string.order_status_other_label;
    public static int overlayPermissionDenied = R.string.overlay_permission_denied;
    public static int overlayPermissionPrompt = R.string.overlay_permission_prompt;
    public static int passwordChanged = R.string.password_changed;
    public static int passwordMismatchToast = R.string.password_mismatch_toast;
    public static int payConfirmFailed = R.string.pay_confirm_failed;
    public static int paymentSuccess = R.string.payment_success;
    public static int payNowButton = R.string.pay_now_button;
    public static int payUnavailable = R.string.pay_unavailable;
    public static int Pb = R.string.Pb;
    public static int permissionTitleImages = R.string.permission_title_images;
    public static int permissionTitleMedia = R.string.permission_title_media;
    public static int permissionTitleVideos = R.string.permission_title_videos;
    public static int priceFormat = R.string.price_format;
    public static int priceUnavailable = R.string.price_unavailable;
    public static int privacyPolicyTitle = R.string.privacy_policy_title;
    public static int publishPromotionPending = R.string.publish_promotion_pending;
    /**
     * Each push_emoji field maps to the resource of the identical name, from push_emoji_666 to
     * push_emoji_yawn. The two entries that begin with digits come first because digits sort
     * before letters.
     */
    public static int push_emoji_666 = R.string.push_emoji_666;
    public static int push_emoji_857 = R.string.push_emoji_857;
    public static int push_emoji_ai = R.string.push_emoji_ai;
    public static int push_emoji_amazed = R.string.push_emoji_amazed;
    public static int push_emoji_askance = R.string.push_emoji_askance;
    public static int push_emoji_bare_teeth = R.string.push_emoji_bare_teeth;
    public static int push_emoji_beer = R.string.push_emoji_beer;
    public static int push_emoji_bless = R.string.push_emoji_bless;
    public static int push_emoji_blink = R.string.push_emoji_blink;
    public static int push_emoji_bombs = R.string.push_emoji_bombs;
    public static int push_emoji_cake = R.string.push_emoji_cake;
    public static int push_emoji_celebrate = R.string.push_emoji_celebrate;
    public static int push_emoji_cheerful = R.string.push_emoji_cheerful;
    public static int push_emoji_coffee = R.string.push_emoji_coffee;
    public static int push_emoji_complacent = R.string.push_emoji_complacent;
    public static int push_emoji_convinced = R.string.push_emoji_convinced;
    public static int push_emoji_cow = R.string.push_emoji_cow;
    public static int push_emoji_daemon = R.string.push_emoji_daemon;
    public static int push_emoji_expect = R.string.push_emoji_expect;
    public static int push_emoji_fear = R.string.push_emoji_fear;
    public static int push_emoji_flare_up = R.string.push_emoji_flare_up;
    public static int push_emoji_flower = R.string.push_emoji_flower;
    public static int push_emoji_fool = R.string.push_emoji_fool;
    public static int push_emoji_fortune = R.string.push_emoji_fortune;
    public static int push_emoji_giggle = R.string.push_emoji_giggle;
    public static int push_emoji_guffaw = R.string.push_emoji_guffaw;
    public static int push_emoji_haha = R.string.push_emoji_haha;
    public static int push_emoji_heart = R.string.push_emoji_heart;
    public static int push_emoji_hehe = R.string.push_emoji_hehe;
    public static int push_emoji_kind_smile = R.string.push_emoji_kind_smile;
    public static int push_emoji_kiss = R.string.push_emoji_kiss;
    public static int push_emoji_knife = R.string.push_emoji_knife;
    public static int push_emoji_like = R.string.push_emoji_like;
    public static int push_emoji_lustful = R.string.push_emoji_lustful;
    public static int push_emoji_mask = R.string.push_emoji_mask;
    public static int push_emoji_monster = R.string.push_emoji_monster;
    public static int push_emoji_moon = R.string.push_emoji_moon;
    public static int push_emoji_ok = R.string.push_emoji_ok;
    public static int push_emoji_pig = R.string.push_emoji_pig;
    public static int push_emoji_prohibit = R.string.push_emoji_prohibit;
    public static int push_emoji_rage = R.string.push_emoji_rage;
    public static int push_emoji_red_packet = R.string.push_emoji_red_packet;
    public static int push_emoji_rich = R.string.push_emoji_rich;
    public static int push_emoji_shit = R.string.push_emoji_shit;
    public static int push_emoji_shut_up = R.string.push_emoji_shut_up;
    public static int push_emoji_sigh = R.string.push_emoji_sigh;
    public static int push_emoji_silent = R.string.push_emoji_silent;
    public static int push_emoji_silly = R.string.push_emoji_silly;
    public static int push_emoji_skull = R.string.push_emoji_skull;
    public static int push_emoji_smile = R.string.push_emoji_smile;
    public static int push_emoji_sorrow = R.string.push_emoji_sorrow;
    public static int push_emoji_speechless = R.string.push_emoji_speechless;
    public static int push_emoji_star = R.string.push_emoji_star;
    public static int push_emoji_stareyes = R.string.push_emoji_stareyes;
    public static int push_emoji_sun = R.string.push_emoji_sun;
    public static int push_emoji_surprised = R.string.push_emoji_surprised;
    public static int push_emoji_tact = R.string.push_emoji_tact;
    public static int push_emoji_tears_laugh = R.string.push_emoji_tears_laugh;
    public static int push_emoji_trapped = R.string.push_emoji_trapped;
    public static int push_emoji_wail = R.string.push_emoji_wail;
    public static int push_emoji_watermelon = R.string.push_emoji_watermelon;
    public static int push_emoji_yawn = R.string.push_emoji_yawn;
    public static int quoteFormat = R.string.quote_format;
    public static int Rb = R.string.Rb;
    public static int realNameEmpty = R.string.real_name_empty;
    public static int receiptRead = R.string.receipt_read;
    public static int receiptUnread = R.string.receipt_unread;
    public static int recordAudioDenied = R.string.record_audio_denied;
    public static int recordAudioRationale = R.string.record_audio_rationale;
    public static int recordButtonIdle = R.string.record_button_idle;
    public static int recordButtonRecording = R.string.record_button_recording;
    public static int recordingErrorMessage = R.string.recording_error_message;
    public static int recordingTooShortMessage = R.string.recording_too_short_message;
    public static int replySenderFormat = R.string.reply_sender_format;
    public static int roundTrip = R.string.round_trip;
    public static int saturday = R.string.saturday;
    public static int seatStatus2Tip = R.string.seat_status2_tip;
    public static int sendCodeCountdown = R.string.send_code_countdown;
    public static int shortVideoTabText = R.string.short_video_tab_text;
    public static int showIdFallbackLabel = R.string.show_id_fallback_label;
    /**
     * showIdFormat reads R.string.showIdFormat, a resource whose own name is already camel case.
     * showIdFallbackLabel and showIdLabel read show_id_fallback_label and show_id_label, so the
     * field name alone does not show which spelling the resource uses.
     */
    public static int showIdFormat = R.string.showIdFormat;
    public static int showIdLabel = R.string.show_id_label;
    public static int showPushRequiresPublic = R.string.show_push_requires_public;
    public static int signatureCounterFormat = R.string.signature_counter_format;
    public static int signatureTooLong = R.string.signature_too_long;
    public static int statusFailed = R.string.status_failed;
    public static int statusOther = R.string.status_other;
    public static int statusProcessing = R.string.status_processing;
    public static int statusTipPay = R.string.status_tip_pay;
    public static int statusTipPayBefore = R.string.status_tip_pay_before;
    public static int statusTipPolling = R.string.status_tip_polling;
    public static int statusUnavailable = R.string.status_unavailable;
    public static int subtitleDefault = R.string.subtitle_default;
    public static int sunday = R.string.sunday;
    public static int teenModeTitle = R.string.teen_mode_title;
    public static int thursday = R.string.thursday;
    public static int today = R.string.today;
    public static int tomorrow = R.string.tomorrow;
    public static int transcribingStatus = R.string.transcribing_status;
    public static int transcriptionEmptyMessage = R.string.transcription_empty_message;
    public static int transcriptionFailedMessage = R.string.transcription_failed_message;
    public static int tuesday = R.string.tuesday;
    public static int uncollectFailedText = R.string.uncollect_failed_text;
    public static int unlikeFailedText = R.string.unlike_failed_text;
    public static int unsupportedMessage = R.string.unsupported_message;
    public static int userAgreementTitle = R.string.user_agreement_title;
    public static int validateRefreshMessage = R.string.validate_refresh_message;
    public static int verifyNotPassed = R.string.verify_not_passed;
    public static int verifyStartFailed = R.string.verify_start_failed;
    public static int verifySuccess = R.string.verify_success;
    public static int versionTitle = R.string.version_title;
    public static int viewerCountFormat = R.string.viewer_count_format;
    public static int voiceDurationFormat = R.string.voice_duration_format;
    public static int voiceToTextEmpty = R.string.voice_to_text_empty;
    public static int voiceToTextFailed = R.string.voice_to_text_failed;
    public static int voiceToTextLoading = R.string.voice_to_text_loading;
    /**
     * wednesday is the last entry of the sorted named block. A new named field keeps that order
     * only if it goes at its sorted position rather than after this one.
     */
    public static int wednesday = R.string.wednesday;
}
