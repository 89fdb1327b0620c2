package com.intel.context.option.energyexpenditure;

/**
 * 设置age的枚举值
 */
public enum Age {
    /**
     * Only value is sent; ADULT's 25 is the default age in EEOptionBuilder.
     */
    TEEN(15), /* adolescent */
    ADULT(25), /* 青年*/
    MIDDLE_AGED(35), /* 中年*/
    SENIOR(55), /* 老年*/
    OLD_SENIOR(70); /* 老龄 */

    public final int value;

    Age(int value) {
        this.value = value;
    }
}
