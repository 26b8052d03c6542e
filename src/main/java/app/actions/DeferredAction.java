package app.actions;

import com.welrevel.star.MainActivity;

import functions.Supplier2;
import runtime.RegexPattern;
import util.ActivityUtils;
import core.Unit;

/**
 * Defers a call to ActivityUtils.applyDependencies with the activity and the eight captured
 * patterns, and get() always returns Unit. The patterns are passed in constructor order, so
 * reordering the constructor parameters changes which argument each one becomes.
 */
public final class DeferredAction implements Supplier2 {
    public final MainActivity activity;
    public final RegexPattern dependencyOne;
    public final RegexPattern dependencyTwo;
    public final RegexPattern dependencyThree;
    public final RegexPattern dependencyFour;
    public final RegexPattern dependencyFive;
    public final RegexPattern dependencySix;
    public final RegexPattern dependencySeven;
    public final RegexPattern dependencyEight;

    public DeferredAction(MainActivity activity, RegexPattern dependencyOne, RegexPattern dependencyTwo, RegexPattern dependencyThree, RegexPattern dependencyFour, RegexPattern dependencyFive, RegexPattern dependencySix, RegexPattern dependencySeven, RegexPattern dependencyEight) {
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

    @Override // functions.Supplier2
    public final Object get() {
        RegexPattern regexPattern = this.dependencySeven;
        RegexPattern regexPattern2 = this.dependencyEight;
        ActivityUtils.applyDependencies(this.activity, this.dependencyOne, this.dependencyTwo, this.dependencyThree, this.dependencyFour, this.dependencyFive, this.dependencySix, regexPattern, regexPattern2);
        return Unit.INSTANCE;
    }
}
