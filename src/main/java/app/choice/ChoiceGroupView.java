/*
 * Builds a vertical panel of labelled rows, where each row is either a group of equally wide
 * ChoiceItemView buttons or a single ValueSlider. addGroup and addSlider each build a horizontal
 * row, add it as a child and record that row's controls in rows, so the n-th call made defines row
 * index n. getChoiceViews reads a row back by that index. selectChoice uses it to mark at most one
 * button selected and to refresh each button's look and spoken description. Every size comes from
 * units.invoke, whose Number result is cast to an int.
 */
package app.choice;

import app.account.FunctionDispatch;

import app.catalog.CatalogUtil;
import app.dialog.ButtonStyles;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrevel.star.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import kotlin.collections.CollectionsKt;

/**
 * Vertical list of labelled rows. rows grows by one entry per addGroup or addSlider, so a
 * row's index is its order of addition.
 */
public final class ChoiceGroupView extends LinearLayout {

    /**
     * Context for every child view; ChoiceItemView also reads it through its ChoiceGroupView
     * argument.
     */
    public final Activity activity;

    /**
     * Called with a size number for every padding, width, height and margin in this class; its
     * Number result is used as the int value.
     */
    public final FunctionDispatch units;

    // One list of views per added row.
    public final ArrayList rows;

    /**
     * Takes a MainActivity but keeps it only as a plain Activity.
     */
    public ChoiceGroupView(MainActivity activity) {
        super(activity);
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
        this.units = new FunctionDispatch(4, this);
        this.rows = new ArrayList();
        setOrientation(LinearLayout.VERTICAL);
        // Clipping is turned off so children may draw outside their bounds without being cut.
        setClipChildren(false);
        setClipToPadding(false);
        // Background is a top-to-bottom gradient through three fixed colours.
        setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, -1728053248, -536870912}));
        setPadding(((Number) this.units.invoke(78)).intValue(), ((Number) this.units.invoke(24)).intValue(), ((Number) this.units.invoke(78)).intValue(), ((Number) this.units.invoke(18)).intValue());
    }

    /**
     * Each element of choices must be a ChoiceItem, or the cast throws ClassCastException. An
     * empty list still adds a row holding only the label and an empty entry in rows, so the
     * indices of later rows stay aligned with call order.
     */
    public final void addGroup(String title, List choices) {
        Activity activity = this.activity;
        LinearLayout row = CatalogUtil.horizontalLayout(activity);
        // Row clipping is turned off as on the panel, so a child can draw outside the row.
        row.setClipChildren(false);
        row.setClipToPadding(false);
        row.setPadding(0, ((Number) this.units.invoke(4)).intValue(), 0, ((Number) this.units.invoke(4)).intValue());
        TextView label = CatalogUtil.textView(activity, title, 18.0f, ButtonStyles.surfaceColor, true);
        // The label has a fixed 110 dp width so the controls of all
        // rows line up.
        label.setGravity(Gravity.CENTER_VERTICAL);
        // A title too long for the label is cut to one line ending in an ellipsis.
        label.setMaxLines(1);
        label.setEllipsize(TextUtils.TruncateAt.END);
        row.addView(label, new LinearLayout.LayoutParams(((Number) this.units.invoke(110)).intValue(), LinearLayout.LayoutParams.WRAP_CONTENT));
        ArrayList views = new ArrayList();
        Iterator it = choices.iterator();
        int index = 0;
        while (true) {
            if (it.hasNext()) {
                Object next = it.next();
                int nextIndex = index + 1;
                // index only turns negative on int overflow. Then throwIndexOverflow() runs and throwing
                // null raises NullPointerException.
                if (index >= 0) {
                    ChoiceItem choiceItem = (ChoiceItem) next;
                    ChoiceItemView choiceItemView = new ChoiceItemView(this, choiceItem);
                    views.add(choiceItemView);
                    // Width 0 with weight 1 splits the space left after the label evenly; in a
                    // 3-item group each button gets one third.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ((Number) this.units.invoke(52)).intValue());
                    layoutParams.weight = 1.0f;
                    // getLastIndex is size - 1, so every button but the last gets a right margin
                    // as a gap: with 3 choices, indices 0 and 1 get it and 2 does not.
                    if (index < CollectionsKt.getLastIndex(choices)) {
                        layoutParams.rightMargin = ((Number) this.units.invoke(8)).intValue();
                    }
                    row.addView(choiceItemView, layoutParams);
                    index = nextIndex;
                } else {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
            } else {
                // rows receives its own copy of the collected views.
                ArrayList rowViews = new ArrayList(views);
                this.rows.add(rowViews);
                addView(row);
                return;
            }
        }
    }

    /**
     * The label is set up the same way as in addGroup, and onChange goes to ValueSlider unchanged.
     * This row's entry in rows holds only the slider, so getChoiceViews returns an empty list for
     * its index and selectChoice changes nothing there.
     */
    public final void addSlider(String title, float min, float max, float value, kotlin.jvm.functions.Function1 onChange) {
        Activity activity = this.activity;
        LinearLayout row = CatalogUtil.horizontalLayout(activity);
        row.setClipChildren(false);
        row.setClipToPadding(false);
        row.setPadding(0, ((Number) this.units.invoke(4)).intValue(), 0, ((Number) this.units.invoke(4)).intValue());
        TextView label = CatalogUtil.textView(activity, title, 18.0f, ButtonStyles.surfaceColor, true);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setMaxLines(1);
        label.setEllipsize(TextUtils.TruncateAt.END);
        row.addView(label, new LinearLayout.LayoutParams(((Number) this.units.invoke(110)).intValue(), LinearLayout.LayoutParams.WRAP_CONTENT));
        ValueSlider slider = new ValueSlider(this.activity, title, min, max, value, onChange);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ((Number) this.units.invoke(52)).intValue());
        layoutParams.weight = 1.0f;
        row.addView(slider, layoutParams);
        ArrayList rowViews = new ArrayList(Arrays.asList(new View[]{slider}));
        this.rows.add(rowViews);
        addView(row);
    }

    /**
     * Keeps only ChoiceItemView entries. A null from getOrNull gives an empty list.
     */
    public final List getChoiceViews(int rowIndex) {
        ArrayList arrayList;
        // getOrNull yields null for an index below 0 or past the last row instead of throwing.
        List list = (List) CollectionsKt.getOrNull(this.rows, rowIndex);
        if (list == null) {
            arrayList = null;
        } else {
            arrayList = new ArrayList();
            for (Object obj : list) {
                if (obj instanceof ChoiceItemView) {
                    arrayList.add(obj);
                }
            }
        }
        if (arrayList == null) {
            return CollectionsKt.emptyList();
        }
        return arrayList;
    }

    /**
     * Sets selected to true only on the button whose position in the row equals selectedIndex, and
     * to false on all the others. A selectedIndex outside the row leaves every button unselected.
     * A row index with no buttons changes nothing.
     */
    public final void selectChoice(int rowIndex, int selectedIndex) {
        Iterator it = getChoiceViews(rowIndex).iterator();
        int index = 0;
        while (it.hasNext()) {
            int nextIndex = index + 1;
            if (index >= 0) {
                ChoiceItemView choiceItemView = (ChoiceItemView) it.next();
                choiceItemView.choice.selected = index == selectedIndex;
                choiceItemView.hasFocus();
                // The flag is written first because setSelectedState receives it and
                // updateContentDescription reads choice.selected to choose its suffix.
                choiceItemView.setSelectedState(choiceItemView.choice.selected);
                choiceItemView.updateStyle(choiceItemView.hasFocus());
                choiceItemView.updateContentDescription();
                index = nextIndex;
            } else {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
        }
    }
}
