/*
 * Models an area on the packing surface, either occupied by an image (id is -1 when none) or free,
 * with an optional rotation flag, an area weight and child lists of free and full rectangles, each
 * created on first add. Ordering through compareTo reads static criteria shared by every instance,
 * so every sort uses whatever setCompareCriteria last stored.
 */
package lorbeno;

import java.util.ArrayList;

/**
 * Trieda reprezentuje vyplnenu aj volnu cast plochy. Umoznuje zaradenie do stromu a vypocet priesecnikov.
 * Poradie zoradenia definuje metoda setCompareCriteria.
 *
 */
public class SpaceRect implements Comparable<SpaceRect> {

    public int x;
    public int y;
    public int width;
    public int height;
    boolean inner;
    boolean rotated;
    ArrayList<SpaceRect> free;
    ArrayList<SpaceRect> full;
    public int id;
    /**
     * Area as a float, set only by calcWight; it stays 0 when either side is 0.
     */
    float weightCoef;

    public SpaceRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        inner = false;
        free = null;
        full = null;
        id = -1;
        this.calcWight();
        rotated = false;
    }

    /**
     * Obdlznik danych rozmerov s id obrazka na pozicii 0,0.
     *
     * @param width
     * @param height
     * @param id
     */
    public SpaceRect(int width, int height, int id) {
        this(0, 0, width, height);
        this.id = id;
    }

    public void calcWight() {
        if (width == 0 || height == 0) {
            return;
        }
        // Example: 30 by 20 gives 600.0; the product is computed in int before the float
        // conversion.
        float coef = width * height;

        weightCoef = coef;
    }

    /**
     * s is stored by reference and moved to (x, y).
     */
    public void addFreeSpaceRect(SpaceRect s, int x, int y) {
        if (free == null) {
            free = new ArrayList<>();
        }
        free.add(s);
        s.x = x;
        s.y = y;
    }

    public void addFullSpaceRect(SpaceRect s, int x, int y) {
        if (full == null) {
            full = new ArrayList<>();
        }
        full.add(s);
        s.x = x;
        s.y = y;
    }
    /**
     * Prienik predpoklada kladne sirky a vysky.
     *
     * @param s
     * @return
     */
    public boolean interaction(SpaceRect s) {
        // Edges are inclusive, so rectangles that only touch count. Example: (0,0,10,10) and
        // (10,0,5,5) give true because 10 <= 0 + 10.
        if ((s.x <= (x + width)) && ((s.x + s.width) >= x) && (s.y <= (y + height)) && ((s.y + s.height) >= y)) {
            return true;
        }
        return false;
    }

    /**
     * Compares geometry only, ignoring id and rotation; it overloads rather than overrides
     * Object.equals, so collection methods such as contains still compare identity.
     */
    public boolean equals(SpaceRect s) {
        if ((s.x == x) && (s.y == y) && (s.width == width) && (s.height == height)) {
            return true;
        }
        return false;
    }

    /**
     * Je tento obdlznik ulozeny vnutri s?
     *
     * @param s
     * @return
     */
    public boolean isSubRect(SpaceRect s) {
        // Inclusive bounds, so a rectangle counts as a sub-rectangle of itself.
        if ((s.x <= x) && (s.y <= y)
                && ((s.x + s.width) >= (x + width)) && ((s.y + s.height) >= (y + height))) {
            return true;
        }
        return false;
    }

    public ArrayList<SpaceRect> getFull() {
        return full;
    }

    public ArrayList<SpaceRect> getFree() {
        return free;
    }

    public void rotate() {
        // A square is never flagged as rotated.
        if (height == width) {
            return;
        }
        rotated = !rotated;
        int tmp = width;
        width = height;
        height = tmp;
    }

    public boolean isRotated() {
        return rotated;
    }

    /**
     * Deep copy: both child lists are cloned element by element, recursively.
     */
    @Override
    public SpaceRect clone() {
        SpaceRect t = new SpaceRect(x, y, width, height);
        t.inner = inner;
        t.id = id;
        t.weightCoef = weightCoef;
        t.rotated = rotated;

        if (full != null) {
            ArrayList<SpaceRect> tf = new ArrayList<>();
            for (int i = 0; i < full.size(); i++) {
                tf.add(full.get(i).clone());
            }
            t.full = tf;
        }

        if (free != null) {
            ArrayList<SpaceRect> tf = new ArrayList<>();
            for (int i = 0; i < free.size(); i++) {
                tf.add(free.get(i).clone());
            }
            t.free = tf;
        }
        return t;
    }

    /*COMPARE*/
    public static final int SORT_NO_SORT = 0;
    public static final int SORT_X = 1;
    public static final int SORT_Y = 2;
    public static final int SORT_WIDTH = 3;
    public static final int SORT_HEIGHT = 4;
    public static final int SORT_WEIGHT = 5;
    public static final int SORT_ID = 6;
    public static final int SORT_INNER = 7;
    /**
     * ORDER_ASC and NO_ORDER are both false; only true reverses a criterion.
     */
    public static final boolean ORDER_ASC = false;
    public static final boolean ORDER_DES = true;
    public static final boolean NO_ORDER = false;

    /**
     * Initially all zeros, meaning no sort and ascending, so compareTo returns 0 until criteria
     * are set.
     */
    static int[] sortCriteria = new int[3];
    static boolean[] sortOrder = new boolean[3];

    /**
     * Nastavenie parametrov zoradenia.
     *
     * @param sort0 hlavne zoradenie
     * @param order0 poradie hlavneho zoradenia
     * @param sort1 vedlajsie zoradenie
     * @param order1 poradie vedlajsie o zoradenia
     * @param sort2 vedlajsie zoradenie
     * @param order2 poradie vedlajsie o zoradenia
     */
    public static void setCompareCriteria(
            int sort0,
            boolean order0,
            int sort1,
            boolean order1,
            int sort2,
            boolean order2) {
        sortCriteria[0] = sort0;
        sortCriteria[1] = sort1;
        sortCriteria[2] = sort2;
        sortOrder[0] = order0;
        sortOrder[1] = order1;
        sortOrder[2] = order2;
    }

    @Override
    public int compareTo(SpaceRect o2) {
        int result = 0;
        int v1, v2, addVal;
        // Criteria 0, 1 and 2 weigh 4, 2 and 1; since 4 > 2 + 1, the primary criterion decides
        // whenever it differs.
        int j = 4;
        for (int i = 0; i < 3; i++) {
            switch (sortCriteria[i]) {
                case SORT_NO_SORT:
                    v1 = 0;
                    v2 = 0;
                    break;
                case SORT_ID:
                    v1 = id;
                    v2 = o2.id;
                    break;
                case SORT_HEIGHT:
                    v1 = height;
                    v2 = o2.height;
                    break;
                case SORT_WIDTH:
                    v1 = width;
                    v2 = o2.width;
                    break;
                case SORT_X:
                    v1 = x;
                    v2 = o2.x;
                    break;
                case SORT_Y:
                    v1 = y;
                    v2 = o2.y;
                    break;
                case SORT_WEIGHT:
                    // Truncated to int; areas of whole-number sides lose nothing.
                    v1 = (int) weightCoef;
                    v2 = (int) o2.weightCoef;
                    break;
                case SORT_INNER:
                    v1 = inner ? 1 : 0;
                    v2 = o2.inner ? 1 : 0;
                    break;
                // An unknown criterion code acts like no sort.
                default:
                    v1 = 0;
                    v2 = 0;
            }
            // Example: primary equal (0), secondary v1 > v2 (+2), tertiary v1 < v2 (-1) give 1, so
            // this rectangle sorts after o2.
            addVal = v1 > v2 ? j : (v1 < v2 ? -j : 0);

            // Descending negates only this criterion's contribution.
            if (sortOrder[i]) {
                addVal = -addVal;
            }
            result += addVal;
            j >>= 1;
        }
        return result;
    }
}
