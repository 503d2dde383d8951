/*
 * Maps the three user titles to the lowercase strings used in JSON.
 */
package com.ixrinor.newsdeck.bo.realm;

public enum UserTitle {

    MR("mr"), MRS("mrs"), MISS("miss");

    private String jsonValue;

    UserTitle(String jsonValue) {
        this.jsonValue = jsonValue;
    }

    public String getJsonValue() {
        return jsonValue;
    }

    /**
     * Scans the values in order with a case-sensitive match; an unknown or null input returns
     * null.
     */
    public static UserTitle get(final String jsonValue) {
        for (UserTitle title : UserTitle.values()) {
            if (title.getJsonValue().equals(jsonValue)) {
                return title;
            }
        }
        return null;
    }
}
