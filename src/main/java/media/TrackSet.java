package media;

/** A group of tracks. */
public final class TrackSet {
    public final int trackCount;

    public TrackSet(int trackCount) {
        this.trackCount = trackCount;
    }
}
