/*
 * Builds a modal dialog stacked top to bottom: a title heading, a scrolling column of message
 * texts, an optional scrolling list of choice items and a right-aligned row of action buttons. The
 * constructor creates and nests every view once. Callers then add messages, items and buttons, and
 * finally call show(), which wraps the root layout in an AlertDialog, sizes its window and caps
 * the list height. Sizes come from dimens, whose Number results are truncated to Int.
 * contentHeight, written by addItems, is the link between the item list and both show() and
 * computeMaxHeight().
 */
package app.dialog

import app.account.FunctionDispatch
import app.actions.ActionRunner
import app.actions.ButtonAction
import app.actions.LogCallable
import app.actions.MainScreens
import app.actions.MultiActionTask
import app.media.ActionRunnable
import app.series.findFocusableView
import app.series.hasFocusableChild
import app.catalog.CatalogUtil

import android.app.Activity
import android.app.AlertDialog
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView

import java.util.ArrayList

/**
 * title is read only in init to build the heading; it is not kept as a property.
 */
class ActionSheet(
    @JvmField val activity: Activity,
    title: String
) {
    /**
     * Declared above init on purpose: Kotlin runs property initializers and init blocks in source
     * order, and init reads dimens, so moving it below would leave it unset there.
     */
    val dimens: FunctionDispatch = FunctionDispatch(6, this)
    val rootLayout: LinearLayout
    @JvmField val messageContainer: LinearLayout
    val messageScroll: ScrollView
    val scrollHolder: MeasuringFrameLayout
    @JvmField val listContainer: LinearLayout
    val listScroll: ScrollView
    val listFooter: FrameLayout
    val buttonRow: LinearLayout
    /**
     * Holds buttons in the order addButton was called; updateFocusLinks points the message area's
     * next-focus-down at the last one.
     */
    @JvmField val buttons: MutableList<ActionButton>
    /**
     * Null until the first show(); dismiss() does not clear it, so afterwards isShowing depends on
     * the dialog's own state.
     */
    var dialog: AlertDialog? = null
    var anchorView: View? = null
    /**
     * Stays 0 while no items were added; a positive value makes show() set an explicit list height
     * and computeMaxHeight() subtract it.
     */
    var contentHeight: Int = 0
    @JvmField var cancelable: Boolean = false
    @JvmField var dismissCallback: Function0<*>? = null
    // Whether the sheet's first focus may go to a focusable view inside the messages.
    @JvmField var restoreFocus: Boolean = true
    var style: ActionRunner? = null

    /**
     * Each call appends one button to the right end of buttonRow and records it in buttons; the
     * returned button lets callers adjust it further.
     */
    fun addButton(text: String, style: ButtonStyle, cancelable: Boolean, onClick: Function0<*>): ActionButton {
        val button: ActionButton = ActionButton(activity, text, ButtonSize.NORMAL, style, ButtonAction(cancelable, this, onClick, 2))
        val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The count is checked before adding, so only the second and later buttons get a
        // dimens(12) gap on their left.
        if (this.buttonRow.getChildCount() > 0) {
            params.leftMargin = (this.dimens.invoke(12) as Number).toInt()
        }
        this.buttonRow.addView(button, params)
        // Runs once, right after the first button, to space the row from the content above; the
        // cast holds because init added buttonRow with LinearLayout.LayoutParams.
        if (this.buttonRow.getChildCount() == 1) {
            (this.buttonRow.layoutParams as LinearLayout.LayoutParams).topMargin = (this.dimens.invoke(24) as Number).toInt()
        }
        this.buttons.add(button)
        return button
    }

    @JvmOverloads
    fun addSecondaryButton(text: String, cancelable: Boolean = false, onClick: Function0<*> = LogCallable(2)): ActionButton {
        return addButton(text, ButtonStyle.SECONDARY, cancelable, onClick)
    }

    /**
     * Adds one full-width selectable button per string; an empty list adds nothing, leaves
     * listScroll hidden and leaves contentHeight unchanged.
     */
    fun addItems(items: List<String>, selectIndex: Int, callback: Function1<*, *>) {
        var index: Int = 0
        items.forEach { result: String ->
            val nextIndex: Int = index + 1
            val btn: ActionButton = ActionButton(
                this.activity,
                result,
                ButtonSize.NORMAL,
                ButtonStyle.SECONDARY,
                MultiActionTask(index, 2, this, callback)
            )
            // A selectIndex outside the list, such as -1, leaves every item unselected and
            // unmarked.
            btn.setSelectedState(index == selectIndex)
            val stringBuilder: StringBuilder = StringBuilder()
            stringBuilder.append(result)
            // The selected item's accessibility description gets a suffix marking it as the
            // current choice, so a screen reader announces it.
            stringBuilder.append(if (index == selectIndex) "，当前选择" else "")
            btn.setContentDescription(stringBuilder.toString())
            val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            if (index > 0) {
                params.topMargin = (this.dimens.invoke(12) as Number).toInt()
            }
            this.listContainer.addView(btn, params)
            index = nextIndex
        }
        if (!items.isEmpty()) {
            this.listScroll.setVisibility(View.VISIBLE)
            (this.listFooter.layoutParams as LinearLayout.LayoutParams).topMargin = (this.dimens.invoke(16) as Number).toInt()
            val itemHeight: Int = (this.dimens.invoke(60) as Number).toInt()
            val margin: Int = (this.dimens.invoke(12) as Number).toInt()
            // Full height of the item list including the gaps between items and the outer spacing
            this.contentHeight = (this.dimens.invoke(12) as Number).toInt() * 2 + (itemHeight * items.size + margin * (items.size - 1))
        }
    }

    // Height left for the message area: half the screen minus the item list, but at least 18% of the screen
    fun computeMaxHeight(): Int {
        // The result is in pixels, since it starts from the display's heightPixels.
        val displayMetrics: DisplayMetrics = this.activity.getResources().getDisplayMetrics()
        val halfHeight: Int = (0.5f * displayMetrics.heightPixels).toInt()
        // Before show() gives the list an explicit height its params hold WRAP_CONTENT, which is
        // negative, so the list then counts as 0.
        val footerHeight: Int = if (this.contentHeight <= 0) {
            0
        } else {
            val height: Int = this.listFooter.getLayoutParams().height
            if (height < 0) 0 else height
        }
        // On a 2000-pixel screen: half is 1000; a 600-pixel list leaves 400, above the 360 floor,
        // while an 800-pixel list leaves 200, so 360 is returned.
        return Math.max(halfHeight - footerHeight, (displayMetrics.heightPixels * 0.18f).toInt())
    }

    val isShowing: Boolean
        get() {
            // False before the first show() as well as after the dialog is dismissed.
            return this.dialog != null && this.dialog!!.isShowing()
        }

    init {
        // Added to all four sides of the root padding, on top of dimens(24).
        val extraPadding: Int = CatalogUtil.dp(activity, 10)
        this.rootLayout = CatalogUtil.verticalLayout(activity).apply {
            setClipChildren(false)
            setClipToPadding(false)
            val contentPadding: Int = (dimens.invoke(24) as Number).toInt()
            // The heading, message container and button row each add 7 dp of side padding, so
            // subtracting it here keeps their content edges aligned at contentPadding plus
            // extraPadding.
            val horizontalPadding: Int = contentPadding - (dimens.invoke(7) as Number).toInt() + extraPadding
            val verticalPadding: Int = contentPadding + extraPadding
            setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        }
        this.messageContainer = CatalogUtil.verticalLayout(activity).apply {
            setClipChildren(false)
            setClipToPadding(false)
        }
        this.messageScroll = ScrollView(activity).apply {
            setVerticalScrollBarEnabled(false)
            setClipChildren(false)
            setClipToPadding(false)
        }
        // messageScroll fills this frame; the frame receives the sheet itself.
        this.scrollHolder = MeasuringFrameLayout(this).apply { 
            addView(this@ActionSheet.messageScroll, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        this.listContainer = CatalogUtil.verticalLayout(activity).apply {
            setClipChildren(false)
            setClipToPadding(false)
        }
        this.listScroll = ScrollView(activity).apply {
            setVerticalScrollBarEnabled(false)
            // addItems() shows the list only when there are items.
            setVisibility(View.GONE)
            CatalogUtil.styleScrollView(this)
        }
        // listFooter is the wrapper whose height show() caps and whose top margin addItems sets.
        this.listFooter = CatalogUtil.wrapInFrame(activity, this.listScroll)
        this.buttonRow = LinearLayout(activity).apply {
            setOrientation(LinearLayout.HORIZONTAL)
            // Keeps buttons right-aligned in left-to-right layouts.
            setGravity(Gravity.END or Gravity.CENTER_VERTICAL)
            setClipChildren(false)
            setClipToPadding(false)
        }
        this.buttons = ArrayList()
        val primaryTextColor: Int = ButtonStyles.primaryTextColor()
        val heading = CatalogUtil.textView(activity, title, 22.0f, MainScreens.withAlpha(0.84f, primaryTextColor), true)
        heading.setPadding(((this.dimens.invoke(7) as Number).toInt()), 0, ((this.dimens.invoke(7) as Number).toInt()), 0)
        this.rootLayout.addView(heading)
        this.messageContainer.setPadding(((this.dimens.invoke(7) as Number).toInt()), 0, ((this.dimens.invoke(7) as Number).toInt()), 0)
        this.messageScroll.addView(this.messageContainer)
        // These addView calls fix the vertical order: heading, messages, item list, buttons.
        this.rootLayout.addView(this.scrollHolder, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        this.listScroll.addView(this.listContainer)
        this.rootLayout.addView(this.listFooter, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        this.buttonRow.setPadding(((this.dimens.invoke(7) as Number).toInt()), 0, ((this.dimens.invoke(7) as Number).toInt()), 0)
        this.rootLayout.addView(this.buttonRow, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // Registered last, once messageContainer is already inside messageScroll and the root.
        this.messageContainer.addOnLayoutChangeListener(LayoutChangeListener(0, this))
    }

    /**
     * Each call adds one text below the previous ones; only texts after the first get a dimens(12)
     * top gap.
     */
    fun addMessage(message: String, textSize: Float, textColor: Int) {
        val text = CatalogUtil.textView(this.activity, message, textSize, textColor, false)
        text.setLineSpacing(((this.dimens.invoke(8) as Number).toInt().toFloat()), 1.0f)
        val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        if (this.messageContainer.getChildCount() > 0) {
            params.topMargin = (this.dimens.invoke(12) as Number).toInt()
        }
        this.messageContainer.addView(text, params)
    }

    fun show(anchor: View?, callback: Function0<*>) {
        // A second call while visible is ignored and keeps the first anchor and callback.
        if (this.isShowing) {
            return
        }
        this.anchorView = anchor
        this.dismissCallback = callback
        val displayMetrics: DisplayMetrics = this.activity.getResources().getDisplayMetrics()
        val newDialog: AlertDialog = AlertDialog.Builder(this.activity)
            .setView(this.rootLayout)
            .create()
        // The listener receives this exact dialog instance along with the anchor.
        newDialog.setOnDismissListener(DialogDismissListener(this, newDialog, anchor))
        // Stored before show() so isShowing already reports true while the dialog is appearing.
        this.dialog = newDialog
        newDialog.show()
        val dialogWindow: Window? = newDialog.getWindow()
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(ButtonStyles.createBackgroundWithDefaults(
                1.3f,
                ButtonStyles.theme.surfaceColor,
                24,
                10,
                0,
                0,
                224,
                BezelStyle.RAISED,
                this.activity
            ))
            // Next the width is set: on a 1920-pixel-wide screen 0.58 gives 1113 pixels, used
            // unless it falls outside dimens(420) to dimens(860).
            dialogWindow.setDimAmount(0.66f)
            // The width is 58% of the screen width, kept within 420 dp and 860 dp. The
            // height stays WRAP_CONTENT.
            dialogWindow.setLayout(
                (displayMetrics.widthPixels * 0.58f).toInt().coerceIn(
                    (this.dimens.invoke(420) as Number).toInt(),
                    (this.dimens.invoke(860) as Number).toInt()
                ),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        // Caps the list at half the screen height: on a 2000-pixel screen a 1200-pixel list is set
        // to 1000 and scrolls, while a 300-pixel list keeps 300.
        if (this.contentHeight > 0) {
            val maxHeight: Int = (displayMetrics.heightPixels * 0.5f).toInt()
            val params: ViewGroup.LayoutParams = this.listFooter.getLayoutParams()
            params.height = if (this.contentHeight > maxHeight) maxHeight else this.contentHeight
            this.listFooter.setLayoutParams(params)
        }
        // The runnable runs on the UI thread after show() returns, once the posted message is
        // handled.
        this.rootLayout.post(ActionRunnable(14, this))
    }

    fun dismiss() {
        // Does nothing before the first show(); dismissing triggers the listener installed in
        // show().
        if (this.dialog != null) {
            this.dialog!!.dismiss()
        }
    }

    /**
     * Uses size 16 and the secondary text color.
     */
    fun addDefaultMessage(message: String) {
        addMessage(message, 16.0f, ButtonStyles.secondaryTextColor())
    }

    // Links focus between the message area and the buttons; the scroll view itself takes focus
    // only when the message area has nothing focusable
    fun updateFocusLinks(enableFocus: Boolean) {
        // With enableFocus false the scroll view is made unfocusable and no focus ids are changed.
        val hasFocusable: Boolean = this.messageContainer.hasFocusableChild()
        val needsScroll: Boolean = enableFocus && !hasFocusable
        this.messageScroll.setFocusable(needsScroll)
        this.messageScroll.setFocusableInTouchMode(needsScroll)
        if (!enableFocus) {
            return
        }
        // A real id, not View.NO_ID, is needed so the buttons' next-focus-up ids can point at
        // this view.
        val scrollId: Int = if (this.messageScroll.getId() == View.NO_ID) {
            View.generateViewId()
        } else {
            this.messageScroll.getId()
        }
        this.messageScroll.setId(scrollId)
        var targetId: Int
        // Example: messages with only plain text make needsScroll true, so every button's
        // next-focus-up is the scroll view; a focusable view inside the messages takes that role
        // instead.
        val firstFocusable: View? = if (needsScroll) null else this.messageContainer.findFocusableView()
        targetId = if (firstFocusable != null) {
            firstFocusable.getId()
        } else {
            scrollId
        }
        var currentId: Int = if (needsScroll) scrollId else targetId
        this.buttons.forEach { button ->
            button.setNextFocusUpId(currentId)
        }
        val lastButton: ActionButton? = this.buttons.lastOrNull()
        // With no buttons, next-focus-down points back at the scroll view itself.
        currentId = if (lastButton != null) lastButton.getId() else scrollId
        this.messageScroll.setNextFocusDownId(currentId)
    }

    companion object {
        // Java's forms of addSecondaryButton and addDefaultMessage. mask is the Kotlin default
        // mask of the call: 8 leaves onClick at its default (no action), as does a null onClick.
        @JvmStatic
        fun `addSecondaryButton$default`(sheet: ActionSheet, text: String, onClick: Function0<*>?, mask: Int): ActionButton {
            // cancelable is always false on this path, whatever the mask.
            return sheet.addSecondaryButton(text, false, if (onClick == null || (mask and 8) != 0) LogCallable(2) else onClick)
        }

        @JvmStatic
        fun addDefaultMessage(sheet: ActionSheet, message: String) {
            sheet.addDefaultMessage(message)
        }
    }
}
