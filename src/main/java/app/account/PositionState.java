package app.account;

/**
 * Where playback of a show resumes: the episode index and the position in it, in milliseconds.
 */
public final class PositionState {
    public final int index;
    public final long position;

    public PositionState(int index, long position) {
        this.index = index;
        this.position = position;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PositionState)) {
            return false;
        }
        PositionState that = (PositionState) other;
        return index == that.index && position == that.position;
    }

    @Override
    public final int hashCode() {
        return index * 31 + Long.hashCode(position);
    }

    @Override
    public final String toString() {
        return "ResumePoint(index=" + index + ", position=" + position + ")";
    }
}
