/*
 * Adapts MainScreens.loadCover to a two-argument callback. Each call casts its arguments to an
 * ImageView and a URL string, rejects nulls, and loads the cover through the bound receiver.
 * FunctionReferenceImpl holds that receiver along with the reference details passed to the
 * constructor.
 */
package app.actions;

import android.widget.ImageView;

import com.welrevel.star.MainActivity;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

/**
 * All three modes do the same thing: check both arguments and load the cover into the view. The
 * receiver is cast to MainActivity, so it must be one.
 */
public final class CoverLoadAction extends FunctionReferenceImpl implements Function2 {

    public final int mode;

    /**
     * Only the first six values reach FunctionReferenceImpl; mode is kept here to pick the switch
     * branch in invoke.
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
                // The casts run before the null checks. An argument of the wrong type therefore
                // fails with ClassCastException, while a null passes the cast and is rejected by
                // checkNotNullParameter under the name p0 or p1.
                final ImageView imageView = (ImageView)o;
                final String url = (String)o2;
                Intrinsics.checkNotNullParameter(imageView, s);
                Intrinsics.checkNotNullParameter(url, "p1");
                MainScreens.loadCover((MainActivity) this.receiver, imageView, url);
                return Unit.INSTANCE;
            }
            case 1: {
                final ImageView imageView = (ImageView)o;
                final String url = (String)o2;
                Intrinsics.checkNotNullParameter(imageView, s);
                Intrinsics.checkNotNullParameter(url, "p1");
                MainScreens.loadCover((MainActivity) this.receiver, imageView, url);
                return Unit.INSTANCE;
            }
            default: {
                final ImageView imageView = (ImageView)o;
                final String url = (String)o2;
                Intrinsics.checkNotNullParameter(imageView, s);
                Intrinsics.checkNotNullParameter(url, "p1");
                MainScreens.loadCover((MainActivity) this.receiver, imageView, url);
                return Unit.INSTANCE;
            }
        }
    }
}
