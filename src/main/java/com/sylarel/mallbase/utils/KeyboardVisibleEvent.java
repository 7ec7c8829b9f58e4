/*
 * Carries one visibility flag, fixed at construction and read through the public field.
 */
package com.sylarel.mallbase.utils;

public class KeyboardVisibleEvent {
    public boolean isVisible;
    public KeyboardVisibleEvent(boolean isVisible){
        this.isVisible=isVisible;
    }
}
