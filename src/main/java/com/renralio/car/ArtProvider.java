/*
 * Answers the car screen's file requests by drawing the clip's art again on every open. The last
 * path segment is read as the clip id, and ArtRenderer draws a 320-pixel square from the current
 * look. The PNG is then written to the cache and handed back read-only.
 */
package com.renralio.car;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.bubble.LookTheme;
import art.ArtRenderer;

/** Serves each clip's art, content://com.renralio.car.art/<clip id>, as a PNG that ArtRenderer draws. */
public final class ArtProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Integer clipId = text.IntParser.toIntOrNull(uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment());
        // When no clip id can be read, the open fails as file-not-found.
        if (clipId == null) throw new FileNotFoundException(uri.toString());
        // There is one cache file per clip id, overwritten on each open, so a changed look shows
        // up on the next fetch.
        File file = new File(getContext().getCacheDir(), "art-" + clipId + ".png");
        Bitmap art = ArtRenderer.renderBitmap(new LookTheme(getContext()), clipId, 320, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            art.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // Write errors become FileNotFoundException, the only checked exception openFile
            // declares.
            throw new FileNotFoundException(e.getMessage());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Only file reads are served; query and changes answer null or zero.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
