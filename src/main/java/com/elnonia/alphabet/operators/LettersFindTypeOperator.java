package com.elnonia.alphabet.operators;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.arrangers.UniItemLayout;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.activities.uni.helpers.UniItemHelper;
import com.elnonia.common.activities.uni.operators.UniOperatorWithCache;
import com.elnonia.common.helpers.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

// some elements should be attached to another ones by same type
public class LettersFindTypeOperator extends UniOperatorWithCache {
    private static final int LETTERS_COLOR = 0x00FF0000;
    private static final Paint GRAYSCALE_PAINT = new Paint();
    static {
        // Every RGB output channel is the mean of the input R, G and B, so all three are equal
        // and the image turns gray. Alpha passes through unchanged.
        ColorMatrix cm = new ColorMatrix(new float[]{
                1/3f, 1/3f, 1/3f, 0, 0,
                1/3f, 1/3f, 1/3f, 0, 0,
                1/3f, 1/3f, 1/3f, 0, 0,
                0, 0, 0, 1, 0,
                0, 0, 0, 0, 0,
                1, 0 });
        GRAYSCALE_PAINT.setColorFilter(new ColorMatrixColorFilter(cm));
    }

    /**
     * Pairs letters with colored place cards. A card's "letters" property lists the letter names
     * it accepts. Each color gets at most as many cards as the layout has places of that color.
     */
    @Override
    public List<UniItem> reArrangeItems(UniCanvas canvas, UniItemLayout layout) {
        layout.reset();
        List<UniItem> letters = getItemsForGroup("element");
        Collections.shuffle(letters);
        int numLettersOnScreen = layout.getTotalItems(LETTERS_COLOR);
        List<UniItem> places = getItemsForName("place");
        int placesSize = places.size();
        // сколько ячеек надо в каждой категории (связана с цветом)
        Map<Integer, List<UniItem>> cardsForLayout = new HashMap<Integer, List<UniItem>>();

        List<UniItem> lettersForLayout = new LinkedList<UniItem>();

        // сколько букв надо показать ИТОГО (всех)
        int startIndex = 0;
        // The loop stops when the LETTERS_COLOR places are full, or when a whole pass over the
        // places finds no card that can take a letter.
        for(;lettersForLayout.size() < numLettersOnScreen;) {
            UniItem letter = null;
            // перебираем все места по кругу, начиная со startIndex
            // для каждого места получаем его цвет, если карточек этого цвета достаточно, то переходим на следующую
            for (int i = 0; i < placesSize; i++) {
                // Advancing startIndex after every placement spreads letters across place types
                // rather than filling the first place's color first. With 3 places, the next
                // search starts one place further on.
                UniItem place = places.get((startIndex + i) % placesSize);
                // Every place needs a hex "color" flag; a missing or malformed one makes parseInt
                // throw.
                int color = Integer.parseInt(StringHelper.findProperty(place.getFlags(), "color"), 16);
                int numberPlacesOnScreen = layout.getTotalItems(color);
                List<UniItem> placedCards = cardsForLayout.get(color);
                if (placedCards == null) {
                    placedCards = new LinkedList<UniItem>();
                    cardsForLayout.put(color, placedCards);
                }
                // All places of this color are taken, so try the next place.
                if (numberPlacesOnScreen <= placedCards.size()) {
                    continue;
                } else {
                // если карточек не хватает, то ищем для нее любые буквы из доступных
                    List<String> letterTypes = StringHelper.parseString(StringHelper.findProperty(place.getFlags(), "letters"));
                    Collections.shuffle(letterTypes);
                    for (String letterName : letterTypes) {
                        List<UniItem> listLetters = UniItemHelper.getUniItemsForName(letters, letterName);
                        if (listLetters.size() > 0) {
                            letter = listLetters.get(0);
                            // Removing the letter from the pool means each letter is used once.
                            // get(0) takes the first remaining letter of that name in shuffled
                            // order.
                            letters.remove(letter);
                            break;
                        }
                    }
                    if (letter == null) {
                        continue;
                    } else {
                        lettersForLayout.add(letter);
                        letter.getBitmap();
                        letter.setPaint(GRAYSCALE_PAINT);
                        UniItemHelper.removeFlag(letter, "not_moved");
                        // Each card is a new cached copy of the place, regrouped as an element, so
                        // one place can supply several cards of its color.
                        UniItem card = getCachedUniItem(place);
                        card.setGroup("element");
                        UniItemHelper.addFlag(card, "do_not_drop");
                        card.getBitmap();
                        placedCards.add(card);
                        // сделали отображение с этой буквой, теперь ее нельзя использовать
                        UniItemHelper.removeFlag(letter, "buzy");
                        startIndex++;
                        break;
                    }
                }
            }
            if (letter == null) {
                break;
            }
        }
        List<UniItem> result = new ArrayList<UniItem>();
        // Cards go only onto places of their own color. HashMap order decides which color is laid
        // out first.
        for (Integer color : cardsForLayout.keySet()) {
            List<UniItem> cards = cardsForLayout.get(color);
            if (cards != null && cards.size() > 0) {
                result.addAll(layout.putItemsOnPlaces(color, cards));
            }
        }
        result.addAll(layout.putItemsOnPlaces(LETTERS_COLOR, lettersForLayout));
        layout.finalize(canvas);
        return result;
    }
}
