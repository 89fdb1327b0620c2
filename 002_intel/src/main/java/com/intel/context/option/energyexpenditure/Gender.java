package com.intel.context.option.energyexpenditure;

/**
 * Gender of the user, sent as u_gender.
 */
public enum Gender {
    MALE(1),
    FEMALE(0);

    public final int value;

    Gender(int value) {
        this.value = value;
    }
}
