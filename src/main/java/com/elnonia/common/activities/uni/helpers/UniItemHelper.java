/*
 * Static helpers over lists of UniItem: lookup by name or group, random picks, edits to the
 * free-form flags string, positioning scaled by Settings ratios, generation of item sets differing
 * from a random reference in a fixed number of positions, and creation of rotated or flipped proxy
 * copies. fillRandomMultiItemList drives fillRecoursive, countDifferences and
 * fillVariationForIndexes, which all index one shuffled names list by position, so that list must
 * keep its order between them.
 */
package com.elnonia.common.activities.uni.helpers;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;

import com.elnonia.common.Settings;
import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.UniCompositeItem;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.special_uni_items.MatrixProxyItem;
import com.elnonia.common.helpers.ItemHelper;
import com.elnonia.common.helpers.StringHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public abstract class UniItemHelper {

    /**
     * Returns null when no item has the name and throws when several do, so callers get a unique
     * match or nothing.
     */
    public static UniItem getUniItemForName(List<UniItem> items, String name) {
        List<UniItem> namedItems = getUniItemsForName(items, name);

        if (namedItems.size() > 1) {
            throw new RuntimeException("More than one item was found for name '" + name + "'");
        }

        return namedItems.size() == 0 ? null : namedItems.get(0);
    }


    public static UniItem getRandomUniItemForName(List<UniItem> items, String name) {
        List<UniItem> namedItems = getUniItemsForName(items, name);
        // Math.random() is below 1, so size times random truncates to an index in 0..size-1, e.g.
        // 3 items and 0.7 give index 2.
        return namedItems.size() > 0 ? namedItems.get((int) (namedItems.size() * Math.random())) : null;
    }

    /**
     * A null list yields an empty result; matches keep the input order.
     */
    public static List<UniItem> getUniItemsForName(List<UniItem> items, String name) {
        List<UniItem> result = new LinkedList<UniItem>();
        if (items != null) {
            for (UniItem item : items) {
                if (StringHelper.equalsStrings(name, item.getName())) {
                    result.add(item);
                }
            }
            return result;
        }
        return result;
    }

    public static final String RELATIONAL_POSITION_TAG = "relational_position[";


    public static UniItem getRandomUniItemForGroup(List<UniItem> items, String groupName) {
        List<UniItem> foundedItems = getUniItemsForGroup(items, groupName);
        return foundedItems.size() == 0 ? null : foundedItems.get((int) (foundedItems.size() * Math.random()));
    }

    /**
     * Returns the first match in list order, or null; unlike getUniItemForName, several matches
     * are allowed.
     */
    public static UniItem getUniItemForGroup(List<UniItem> items, String groupName) {
        List<UniItem> foundedItems = getUniItemsForGroup(items, groupName);
        return foundedItems.size() == 0 ? null : foundedItems.get(0);
    }

    /**
     * items must not be null here.
     */
    public static List<UniItem> getUniItemsForGroup(List<UniItem> items, String groupName) {
        List<UniItem> result = new LinkedList<UniItem>();
        for (UniItem item : items) {
            if (StringHelper.equalsStrings(groupName, item.getGroup())) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Distinct names collected through a HashSet, so the result order is unspecified, and a single
     * null entry appears if any item has no name.
     */
    public static List<String> getUniItemsNames(List<UniItem> items) {
        Set<String> names = new HashSet<String>();
        for (UniItem item : items) {
            names.add(item.getName());
        }

        List<String> result = new LinkedList<String>();
        result.addAll(names);
        return result;
    }


    // Walks item combinations in random order, collecting those differing from the ethalon in exactly minDiffs positions
    public static void fillRecoursive(
            List<String> names,
            List<UniItem> items,
            List<int[]> variants,
            int currentNameIndex,
            int[] currentVariant,
            int[] ethalon,
            int minDiffs,
            int numResultVariants) {


        // Stops as soon as enough variants exist; checking on entry also ends every pending level
        // of the recursion.
        if (numResultVariants <= variants.size()) return;


        // Every name now has an index: keep a copy if it differs from ethalon in exactly minDiffs
        // positions. A copy is needed because currentVariant is overwritten as the search
        // backtracks.
        if (currentNameIndex == names.size()) {
            if (countDifferences(currentVariant, ethalon) == minDiffs) {
                int newPosition[] = new int[currentVariant.length];
                System.arraycopy(currentVariant, 0, newPosition, 0, currentVariant.length);
                variants.add(newPosition);
            }
            return;
        }

        String currentName = names.get(currentNameIndex);

        int currentVariationsSize = getUniItemsForName(items, currentName).size();
        // The order in which this name's item indexes are tried comes from
        // ItemHelper.getRandomItemIndexes.
        List<Integer> randomIndexes = ItemHelper.getRandomItemIndexes(currentVariationsSize);

        for (int currentModIndex = 0; currentModIndex < currentVariationsSize; currentModIndex++) {


            currentVariant[currentNameIndex] = randomIndexes.get(currentModIndex);
            fillRecoursive(names, items, variants, currentNameIndex + 1, currentVariant, ethalon, minDiffs, numResultVariants);

            // Checked after each child call so a filled result unwinds the loop at once instead of
            // trying the remaining alternatives.
            if (numResultVariants <= variants.size()) {
                return;
            }
        }
    }

    /**
     * Counts positions holding different indexes, e.g. [0,2,1] against [0,1,1] gives 1; variant2
     * must be at least as long as variant1.
     */
    private static int countDifferences(int[] variant1, int[] variant2) {

        int diffs = 0;
        for (int i = 0; i < variant1.length; i++) {
            if (variant1[i] != variant2[i]) {
                diffs++;
            }
        }

        return diffs;
    }


    /**
     * Synchronized on the class, so concurrent callers run one at a time. On success, adds the
     * random reference list followed by variants that each differ from it in exactly
     * minDifferences names.
     */
    public static synchronized void fillRandomMultiItemList(List<UniItem> items,
                                                            int minDifferences,
                                                            List<List<UniItem>> resultList,
                                                            int numResultLists) {


        if (items == null || items.size() == 0) {
            throw new RuntimeException("Unable to generate items for empty group");
        }

        List<String> names = getUniItemsNames(items);
        // Scratch variant that fillRecoursive overwrites; only copies of it are stored.
        int[] tmp = new int[names.size()];

        int[] ethalon = new int[names.size()];

        int numTests = 0;
        List<int[]> variants = new LinkedList<int[]>();
        // Up to 10 attempts, each with a new name order and a new random ethalon, since one
        // ethalon may admit too few variants; e.g. 2 names with 2 items each and minDifferences 2
        // admit only one variant.
        for (; numTests < 10; numTests++) {

            Log.d("test", "selecting multi item");
            Collections.shuffle(names);


            for (int i = 0; i < ethalon.length; i++) {
                List<UniItem> namedItems = getUniItemsForName(items, names.get(i));
                // Random index among the items named names.get(i), following the order just
                // shuffled.
                ethalon[i] = (int) (Math.random() * namedItems.size());
            }


            // Cleared so a failed attempt leaves no variants built against an earlier ethalon.
            variants.clear();
            fillRecoursive(names, items, variants, 0, tmp, ethalon, minDifferences, numResultLists - 1);
            if (variants.size() >= numResultLists - 1) {
                break;
            }
        }

        // numTests reaches 10 only when no attempt broke out of the loop.
        if (numTests >= 10) {
            throw new RuntimeException("Unable to find appropriate variants. items = " + items);
        }


        // The ethalon list goes first; with numResultLists of at least 1, resultList grows by
        // exactly numResultLists lists.
        resultList.add(fillVariationForIndexes(names, items, ethalon));
        for (int[] variant : variants) {
            resultList.add(fillVariationForIndexes(names, items, variant));
        }

    }


    /**
     * Turns an index array back into items: position i picks entry variant[i] among the items
     * named names.get(i), so names must be in the same order as when the indexes were drawn.
     */
    private static List<UniItem> fillVariationForIndexes(List<String> names,
                                                         List<UniItem> items,
                                                         int[] variant) {

        List<UniItem> resultList = new LinkedList<UniItem>();
        for (int index = 0; index < variant.length; index++) {
            String name = names.get(index);
            List<UniItem> currentVariation = getUniItemsForName(items, name);
            resultList.add(currentVariation.get(variant[index]));
        }

        return resultList;
    }


    /**
     * Substring test on the flags string, so raster would also match rasterize; null flags mean no
     * flag.
     */
    public static boolean hasFlag(UniItem item, String flag) {
        return (item.getFlags() == null) ? false : item.getFlags().contains(flag);
    }


    /**
     * Counts items present in one list but not the other, using equals; e.g. [A,B] and [B,C] give
     * 1 + 1 = 2. removeAll drops every equal occurrence, so duplicates of a shared item add
     * nothing.
     */
    public static int getNumRealDiffs(List<UniItem> left, List<UniItem> right) {
        List<UniItem> leftCopy = new LinkedList<UniItem>();
        leftCopy.addAll(left);
        List<UniItem> rightCopy = new LinkedList<UniItem>();
        rightCopy.addAll(right);

        leftCopy.removeAll(right);
        rightCopy.removeAll(left);

        return leftCopy.size() + rightCopy.size();
    }

    /**
     * Copies only name, group and flags; anything else the target holds is left untouched.
     */
    public static final void commonClone(UniItem from, UniItem to) {
        to.setName(from.getName());
        to.setGroup(from.getGroup());
        to.setFlags(from.getFlags());
    }

    /**
     * Reads the text between relational_position[ and ] in the flags and parses its first two
     * entries as integers x and y; does nothing when the tag is absent, and non-numeric values
     * throw NumberFormatException.
     */
    public static void applyRelationalMove(UniItem item, CommonSurfaceActivity activity) {
        if (UniItemHelper.hasFlag(item, RELATIONAL_POSITION_TAG)) {
            List<String> pair_xy = StringHelper.parseString(StringHelper.findProperty(item.getFlags(), RELATIONAL_POSITION_TAG, "]"));

            applyRelationalMove(
                    item,
                    activity,
                    Integer.parseInt(pair_xy.get(0)),
                    Integer.parseInt(pair_xy.get(1))
            );
        }
    }

    /**
     * Scales design coordinates by the activity's X and Y ratios and truncates, e.g. x 101 with
     * ratio 1.5 gives 151.5, moved to 151.
     */
    public static void applyRelationalMove(UniItem item, CommonSurfaceActivity activity, int x, int y) {
        item.moveTo(
                (int) (x * Settings.getTransformRatioX(activity)),
                (int) (y * Settings.getTransformRatioY(activity))
        );
    }

    /**
     * Centers every child on the scaled point rather than placing its corner there; e.g. a 40 by
     * 20 child with target (150,90) moves to (130,80). Halving an odd size drops the remainder.
     */
    public static void applyRelationalMove(UniCompositeItem compositeItem, CommonSurfaceActivity activity, int x0, int y0) {
        int x = (int) (x0 * Settings.getTransformRatioX(activity));
        int y = (int) (y0 * Settings.getTransformRatioY(activity));

        for (UniItem item : compositeItem.getUniItems()) {
            Rect rect = item.getRect();
            item.moveTo(x - rect.width() / 2, y - rect.height() / 2);
        }
    }


    public static UniItem getRandomElement(List<UniItem> elements) {
        return getRandomElement(elements, false);
    }

    /**
     * On an empty list, returns null unless checked is true, in which case it throws.
     */
    public static UniItem getRandomElement(List<UniItem> elements, boolean checked) {
        UniItem item;
        if (elements.size() == 0) {
            if (checked) {
                throw new RuntimeException("No one element was defined");
            }
            item = null;
        } else {
            item = elements.get((int) (Math.random() * elements.size()));
        }
        return item;
    }


    /**
     * Cuts out the existing order[...] entry and appends the new one at the end, e.g. flags a
     * order[2] with order 5 give a order[5]; null flags count as empty.
     */
    public static void setOrder(UniItem item, int order) {
        String flags = item.getFlags() == null ? "" : item.getFlags();
        String prevOrder = StringHelper.findProperty(flags, "order[", "]");
        flags = flags.replace("order[" + prevOrder + "]", "");
        flags = flags + "order[" + order + "]";
        item.setFlags(flags);
    }

    public static void removeFlag(UniItem item, String flag) {
        if (item.getFlags() != null) {
            // replaceAll reads flag as a regular expression, so characters such as [ or ( in it
            // act as regex syntax; every match is removed.
            item.setFlags(item.getFlags().replaceAll(flag, ""));
        }
    }

    /**
     * Appends the flag with no separator, and only when its text is not already a substring of the
     * flags; null flags start from empty.
     */
    public static void addFlag(UniItem item, String flag) {
        String flags = item.getFlags();
        if (flags == null || !flags.contains(flag)) {
            flags = (item.getFlags() == null) ? "" : item.getFlags();
            item.setFlags(flags + flag);
        }
    }


    /**
     * Supplies the wrapper that getModifiedItems configures; rotate and flip require it to return
     * a MatrixProxyItem and throw otherwise.
     */
    public static interface UniItemProxyCreator {
        UniItem getNewItem(UniItem item);
    }


    /**
     * Default creator used by the two-argument getModifiedItems.
     */
    public static UniItemProxyCreator matrixUniItemCreator = new UniItemProxyCreator() {
        @Override
        public UniItem getNewItem(UniItem item) {
            return new MatrixProxyItem(item, true);
        }
    };

    public static List<UniItem> getModifiedItems(List<UniItem> realItems,
                                                 List<UniItem> allModificators) {

        return getModifiedItems(realItems, allModificators, matrixUniItemCreator);
    }

    /**
     * For each modificator, reads its names and modificators properties from the flags; each real
     * item with a listed name gets one new proxy per listed modifier. The result holds only these
     * proxies, not the originals, and modifier names other than rotate and flip add nothing.
     */
    public static List<UniItem> getModifiedItems(List<UniItem> realItems,
                                                 List<UniItem> allModificators,
                                                 UniItemProxyCreator itemCreator) {

        List<UniItem> modifiedItems = new LinkedList<UniItem>();

        for (UniItem modificator : allModificators) {
            String flags = modificator.getFlags();

            List<String> usedNames = StringHelper.parseString(StringHelper.findProperty(flags, "names"));

            List<String> usedModificators = StringHelper.parseString(StringHelper.findProperty(flags, "modificators"));


            for (String name : usedNames) {
                List<UniItem> items = UniItemHelper.getUniItemsForName(realItems, name);

                for (UniItem item : items) {

                    for (String modif : usedModificators) {

                        // rotate(45) splits into name rotate and value 45.
                        String pair[] = getNameValuePair(modif, "(", ")");


                        if (pair[0].equals("rotate")) {
                            UniItem newItem = itemCreator.getNewItem(item);

                            if (newItem instanceof MatrixProxyItem) {
                                MatrixProxyItem proxyItem = (MatrixProxyItem) newItem;

                                float angle = Float.parseFloat(pair[1]);

                                Matrix matrix = new Matrix();
                                // Matrix.setRotate takes degrees, so rotate(90) gives a quarter
                                // turn about the origin.
                                matrix.setRotate(angle);

                                proxyItem.setMatrix(matrix);

                                modifiedItems.add(proxyItem);
                            } else {
                                throw new RuntimeException("'rotate' modificator is acceptable for MatrixProxyItem only");
                            }
                        } else if (pair[0].equals("flip")) {

                            UniItem newItem = itemCreator.getNewItem(item);

                            if (newItem instanceof MatrixProxyItem) {

                                MatrixProxyItem proxyItem = (MatrixProxyItem) newItem;

                                float sx = 1;
                                float sy = 1;

                                // flip(h) mirrors horizontally with scale (-1, 1), flip(v)
                                // vertically with (1, -1); any other value keeps the identity
                                // scale.
                                if ("h".equals(pair[1])) {
                                    sx = -1;
                                }

                                if ("v".equals(pair[1])) {
                                    sy = -1;
                                }

                                Matrix matrix = new Matrix();
                                matrix.setScale(sx, sy);

                                proxyItem.setMatrix(matrix);

                                modifiedItems.add(proxyItem);
                            } else {
                                throw new RuntimeException("'rotate' modificator is acceptable for MatrixProxyItem only");
                            }
                        }
                    }
                }
            }
        }

        return modifiedItems;
    }

    /**
     * Text before the first open marker is the name, and text after it up to the next close marker
     * is the value, or to the end when close is absent. Without an open marker, the name is empty
     * and the value runs from the start to the first close.
     */
    public static String[] getNameValuePair(String modif, String open, String close) {

        String[] result = {"", ""};

        int openIndex = modif.indexOf(open);

        if (openIndex >= 0) {
            result[0] = modif.substring(0, openIndex);
        }

        int closeIndex = modif.indexOf(close, openIndex);

        result[1] = (closeIndex < 0) ? modif.substring(openIndex + 1) : modif.substring(openIndex + 1, closeIndex);


        return result;
    }
}
