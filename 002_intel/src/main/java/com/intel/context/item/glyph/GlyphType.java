package com.intel.context.item.glyph;

/**
 * Glyphs drawn in the air. The order is that of the sensor hub gesture codes, so ordinal i is
 * code i and has bit i-1 in the option class mask.
 */
public enum GlyphType {
    NONE,
    NUMBER_ONE,
    NUMBER_TWO,
    NUMBER_THREE,
    NUMBER_FOUR,
    NUMBER_FIVE,
    NUMBER_SIX,
    NUMBER_SEVEN,
    NUMBER_EIGHT,
    NUMBER_NINE,
    NUMBER_ZERO,
    LETTER_A,
    LETTER_B,
    LETTER_C,
    LETTER_D,
    LETTER_E,
    LETTER_F
}
