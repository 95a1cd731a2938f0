package selection;

import media.TrackSet;

/** One track of a set, with the parameters it was selected under and its format support. */
public final class TrackInfo {
    public final int mediaIndex;
    public final TrackSet tracks;
    public final int trackIndex;
    public final SelectionParameters parameters;
    public final int formatSupport;

    public TrackInfo(int mediaIndex, TrackSet tracks, int trackIndex, SelectionParameters parameters, int formatSupport) {
        this.mediaIndex = mediaIndex;
        this.tracks = tracks;
        this.trackIndex = trackIndex;
        this.parameters = parameters;
        this.formatSupport = formatSupport;
    }
}
