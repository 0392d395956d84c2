package com.badlogic.gdx.scenes.scene2d.ui;

/**
 * A label for text of several lines: line breaks in the text start new lines, and with wrap on the
 * text also breaks at the label width. Callers set the width before reading getPrefHeight.
 */
public class MultiLinedLabel extends Label {

    public MultiLinedLabel(CharSequence text, LabelStyle style) {
        super(text, style);
    }
}
