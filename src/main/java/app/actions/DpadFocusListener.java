/*
 * Key listener that moves D-pad focus to fixed neighbour views given at construction. Up, left and
 * right each jump to their view through requestFocusSafely; every other key is left to the default
 * handling.
 */
package app.actions;

import android.view.KeyEvent;
import android.view.View;

import app.screen.MainScreenUtils;

import com.welrevel.star.MainActivity;

public final class DpadFocusListener implements View.OnKeyListener {
   /**
    * A neighbour field may point at the view this listener is attached to. In that case the key is
    * consumed and no focus request is made.
    */
   public final View leftView;
   public final MainActivity activity;
   public final View rightView;
   public final View upView;

   public DpadFocusListener(View leftView, MainActivity activity, View rightView, View upView) {
      this.leftView = leftView;
      this.activity = activity;
      this.rightView = rightView;
      this.upView = upView;
   }

   @Override
   public final boolean onKey(View v, int keyCode, KeyEvent event) {
      // Only key-down is handled; key-up events pass through unconsumed.
      if (event.getAction() != KeyEvent.ACTION_DOWN) {
         return false;
      } else {
         MainActivity activity = this.activity;
         // Up, left and right are consumed; down and every other key return false.
         switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
               View target = this.upView;
               // The same-view check skips a needless focus request but still returns true, so the
               // system does not move focus on its own.
               if (target != v) {
                  MainScreenUtils.requestFocusSafely(activity, target);
               }
               break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
               target = this.leftView;
               if (target != v) {
                  MainScreenUtils.requestFocusSafely(activity, target);
               }
               break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
               target = this.rightView;
               if (target != v) {
                  MainScreenUtils.requestFocusSafely(activity, target);
               }
               break;
            default:
               return false;
         }

         return true;
      }
   }
}
