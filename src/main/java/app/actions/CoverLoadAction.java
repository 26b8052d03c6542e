package app.actions;

import android.widget.ImageView;

import com.welrevel.star.MainActivity;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

/**
 * All three modes do the same thing: check both arguments and load the cover into the view. e is
 * cast to MainActivity, so the receiver must be one.
 */
public final class CoverLoadAction extends FunctionReferenceImpl implements Function2 {

    public final int mode;

    /**
     * Every argument except mode goes to the superclass. mode does not change behavior.
     */
    public CoverLoadAction(final int arity, final Object receiver, final Class owner, final String name, final String signature, final int flags, final int extraFlags, final int mode) {
        super(arity, receiver, owner, name, signature, flags);
        this.mode = mode;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final int mode = this.mode;
        final String s = "p0";
        switch (mode) {
            case 2: {
                final ImageView imageView = (ImageView)o;
                final String s3 = (String)o2;
                Intrinsics.checkNotNullParameter(imageView, s);
                Intrinsics.checkNotNullParameter(s3, "p1");
                MainScreens.loadCover((MainActivity) this.receiver, imageView, s3);
                return Unit.INSTANCE;
            }
            case 1: {
                final ImageView imageView2 = (ImageView)o;
                final String s4 = (String)o2;
                Intrinsics.checkNotNullParameter(imageView2, s);
                Intrinsics.checkNotNullParameter(s4, "p1");
                MainScreens.loadCover((MainActivity) this.receiver, imageView2, s4);
                return Unit.INSTANCE;
            }
            default: {
                final ImageView imageView3 = (ImageView)o;
                final String s5 = (String)o2;
                Intrinsics.checkNotNullParameter(imageView3, s);
                Intrinsics.checkNotNullParameter(s5, "p1");
                MainScreens.loadCover((MainActivity) this.receiver, imageView3, s5);
                return Unit.INSTANCE;
            }
        }
    }
}
