package app.actions;

import com.welrevel.star.MainActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import app.ui.ActivityUtils;
import kotlin.Unit;

/**
 * Defers a call to ActivityUtils.applyDependencies with the activity and the eight captured
 * view refs, and invoke() always returns Unit. The refs are passed in constructor order, so
 * reordering the constructor parameters changes which argument each one becomes.
 */
public final class DeferredAction implements Function0 {
    public final MainActivity activity;
    public final Ref.ObjectRef dependencyOne;
    public final Ref.ObjectRef dependencyTwo;
    public final Ref.ObjectRef dependencyThree;
    public final Ref.ObjectRef dependencyFour;
    public final Ref.ObjectRef dependencyFive;
    public final Ref.ObjectRef dependencySix;
    public final Ref.ObjectRef dependencySeven;
    public final Ref.ObjectRef dependencyEight;

    public DeferredAction(MainActivity activity, Ref.ObjectRef dependencyOne, Ref.ObjectRef dependencyTwo, Ref.ObjectRef dependencyThree, Ref.ObjectRef dependencyFour, Ref.ObjectRef dependencyFive, Ref.ObjectRef dependencySix, Ref.ObjectRef dependencySeven, Ref.ObjectRef dependencyEight) {
        this.activity = activity;
        this.dependencyOne = dependencyOne;
        this.dependencyTwo = dependencyTwo;
        this.dependencyThree = dependencyThree;
        this.dependencyFour = dependencyFour;
        this.dependencyFive = dependencyFive;
        this.dependencySix = dependencySix;
        this.dependencySeven = dependencySeven;
        this.dependencyEight = dependencyEight;
    }

    @Override
    public final Object invoke() {
        ActivityUtils.applyDependencies(this.activity, this.dependencyOne, this.dependencyTwo, this.dependencyThree, this.dependencyFour, this.dependencyFive, this.dependencySix, this.dependencySeven, this.dependencyEight);
        return Unit.INSTANCE;
    }
}
