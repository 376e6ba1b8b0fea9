/*
 * Pairs a text string with up to three spans: a text appearance span, a foreground color span and
 * an optional style span. The three-argument constructor leaves textStyle null. Fields are set
 * only through the constructors and read through the getters.
 */
package com.pelvero.connect.models;

import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;

public class SpanTextModel {
     String text;
     TextAppearanceSpan textAppearanceSpan;
     ForegroundColorSpan foregroundColorSpan;
     StyleSpan textStyle;

    public ForegroundColorSpan getForegroundColorSpan() {
        return foregroundColorSpan;
    }

    public SpanTextModel(String text, TextAppearanceSpan textAppearanceSpan, ForegroundColorSpan foregroundColorSpan) {
        this.text = text;
        this.textAppearanceSpan = textAppearanceSpan;
        this.foregroundColorSpan = foregroundColorSpan;
    }

    /**
     * Use this form to add a StyleSpan; the other fields are set just as the three-argument
     * constructor sets them.
     */
    public SpanTextModel(String text, TextAppearanceSpan textAppearanceSpan, ForegroundColorSpan foregroundColorSpan, StyleSpan textStyle) {
        this.text = text;
        this.textAppearanceSpan = textAppearanceSpan;
        this.foregroundColorSpan = foregroundColorSpan;
        this.textStyle = textStyle;
    }

    public StyleSpan getTextStyle() {
        return textStyle;
    }

    public String getText() {
        return text;
    }

    public TextAppearanceSpan getTextAppearanceSpan() {
        return textAppearanceSpan;
    }

}
