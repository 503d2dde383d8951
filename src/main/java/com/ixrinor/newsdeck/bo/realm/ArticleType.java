/*
 * Maps fifteen article categories to the stored numbers 1 through 15 for Article's long type
 * column.
 */
package com.ixrinor.newsdeck.bo.realm;

public enum ArticleType {

    NEWS(1),

    SPORT(2),

    BUSINESS(3),

    HIGHTECH(4),

    PEOPLE(5),

    BUZZ(6),

    PLANET(7),

    MEDIA(8),

    WOMAN(9),

    WORLD(10),

    POLITICS(11),

    CULTURE(12),

    SOCIETY(13),

    SCIENCE(14),

    REGIONS(15);


    private int value;

    ArticleType (int value) {
        this.value = value;
    }

    public int getValue () {
        return value;
    }


    /**
     * Compares each int value with the long argument by widening it. For example, 7 gives PLANET,
     * and anything unmatched, such as 0, returns NEWS.
     */
    public static ArticleType get (long value) {
        ArticleType[] items = values();

        for (ArticleType item : items) {
            if (item.getValue() == value) {
                return item;
            }
        }

        return NEWS;
    }
}
