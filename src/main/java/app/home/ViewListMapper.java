/*
 * Maps an Integer index to the View at that position in the given list, as a Function1 from index
 * to view. Every kind value performs the same lookup, so kind does not change the result. An index
 * outside the list throws IndexOutOfBoundsException.
 */
package app.home;

import android.view.View;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

public final class ViewListMapper implements Function1 {
    public final int kind;
    public final ArrayList views;

    public ViewListMapper(int kind, ArrayList views) {
        this.kind = kind;
        this.views = views;
    }

    @Override
    public final Object invoke(Object index) {
        switch (this.kind) {
            case 0:
                return (View) views.get(((Integer) index).intValue());
            case 1:
                return (View) views.get(((Integer) index).intValue());
            default:
                return (View) views.get(((Integer) index).intValue());
        }
    }
}
