/*
 * Turns media session commands into calls on CarMediaService, reading its mediaPlayer, prepared,
 * clips and currentIndex fields directly. Play resumes the existing player, falls back to a search
 * with a null query when no clips are loaded, or else starts the clip at currentIndex. Playing by
 * media id looks the clip up through a fresh ClipStore and queues only clips that share its slot.
 * Pause, stop, skip and seek hand off to the service with fixed arguments.
 */
package app.bubble;

import android.media.MediaPlayer;
import android.support.v4.media.session.MediaSessionCompat$Callback;

import com.renralio.car.CarMediaService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import text.IntParser;

public final class MediaSessionCallback extends MediaSessionCompat$Callback {

    public final CarMediaService service;

    public MediaSessionCallback(CarMediaService service) {
        super();
        this.service = service;
    }

    @Override
    public final void onPause() {
        CarMediaService self = this.service;
        self.stopPlayback(false);
    }

    @Override
    public final void onPlay() {
        CarMediaService self = this.service;
        MediaPlayer current = self.mediaPlayer;
        // A player that already exists is resumed rather than replaced, whatever clip it holds.
        if (current != null) {
            self.startPlayback(current);
            return;
        }
        List list = self.clips;
        if (list.isEmpty()) {
            CarMediaService.playFromSearch(self, null, "b\u1ea5m ph\u00e1t khi ch\u01b0a ch\u1ecdn clip");
            return;
        }
        ClipStore clipStore = new ClipStore(self);
        // currentIndex must be a valid position in clips, otherwise get throws
        // IndexOutOfBoundsException.
        Clip clip = (Clip) list.get(self.currentIndex);
        self.play(clipStore, list, clip, "b\u1ea5m ph\u00e1t l\u1ea1i");
    }

    @Override
    public final void onPlayFromMediaId(String str) {
        if (str != null) {
            // Parses the id after removing the "clip:" prefix, so "clip:42" yields 42. A null id,
            // or one for which toIntOrNull returns null, is ignored with no reply.
            Integer intOrNull = IntParser.toIntOrNull(IntParser.removePrefix(str, "clip:"));
            if (intOrNull != null) {
                int id = intOrNull.intValue();
                CarMediaService self = this.service;
                ClipStore repository = new ClipStore(self);
                List existing = GreetingUtils.existingClips(repository);
                Object match;
                Iterator it = existing.iterator();
                // Linear search for the first clip with the requested id; match ends as null when
                // the iterator runs out.
                while (true) {
                    if (!it.hasNext()) {
                        match = null;
                        break;
                    }
                    match = it.next();
                    if (((Clip) match).id == id) {
                        break;
                    }
                }
                Clip clickedClip = (Clip) match;
                if (clickedClip == null) {
                    self.reportSkip(repository, "Kh\u00f4ng c\u00f2n clip n\u00e0y, b\u1ea5m T\u1ea3i l\u1ea1i tr\u00ean \u0111i\u1ec7n tho\u1ea1i");
                    return;
                }
                // Chỉ phát các clip cùng slot với clip được chọn
                List slot = new ArrayList();
                // Keeps the order of existing, so the queue follows library order and always
                // contains clickedClip itself.
                for (Object obj : existing) {
                    if (((Clip) obj).slot.equals(clickedClip.slot)) {
                        slot.add(obj);
                    }
                }
                self.play(repository, slot, clickedClip, "b\u1ea5m tr\u00ean m\u00e0n xe");
            }
        }
    }

    @Override
    public final void onPlayFromSearch(String str) {
        CarMediaService carMediaService = this.service;
        // The raw query, possibly null, still goes to the service; only the reason text
        // substitutes an empty string.
        String query = str == null ? "" : str;
        String str2 = "gi\u1ecdng n\u00f3i \"" + query + '\"';
        CarMediaService.playFromSearch(carMediaService, str, str2);
    }

    @Override
    public final void onSeekTo(long position) {
        MediaPlayer it = this.service.mediaPlayer;
        if (it == null) {
            return;
        }
        // Seeking is attempted only when the service marks the player as prepared.
        if (!this.service.prepared) {
            it = null;
        }
        if (it != null) {
            try {
                // The long position is narrowed to int for MediaPlayer.seekTo. Afterwards, state 3
                // is reported while playing and 2 otherwise, even when seekTo throws.
                it.seekTo((int) position);
            } catch (Throwable error) {
            }
            CarMediaService self = this.service;
            self.updatePlaybackState(it.isPlaying() ? 3 : 2);
        }
    }

    @Override
    public final void onSkipToNext() {
        CarMediaService self = this.service;
        // Direction 1 moves forward; onSkipToPrevious passes -1 to the same method.
        CarMediaService.skipClip(1, self);
    }

    @Override
    public final void onSkipToPrevious() {
        CarMediaService self = this.service;
        CarMediaService.skipClip(-1, self);
    }

    @Override
    public final void onStop() {
        CarMediaService self = this.service;
        self.releasePlayer("b\u1ea5m d\u1eebng tr\u00ean m\u00e0n xe", false);
    }
}
