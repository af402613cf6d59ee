/*
 * Three view kinds for View's viewType element, with NULL as its default.
 */
package cn.velbetia.android.widget.annotation;

public enum ViewType {
    NULL, TEXTVIEW, IMAGEVIEW
}
