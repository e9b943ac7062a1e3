/*
 * Queries MediaStore's external audio table for rows flagged as music, sorted by title, and turns
 * each row into a LocalTrack of id, title, file path and duration. The caller's Context supplies
 * the ContentResolver that runs the query.
 */
package net.obdatix.obdatix.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import net.obdatix.obdatix.model.LocalTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs on the phone, from MediaStore (needs READ_EXTERNAL_STORAGE).
 */
public class LocalMusic {

    private Context mContext;

    public LocalMusic(Context context) {
        mContext = context;
    }

    /**
     * Every audio file marked as music, by title; empty when there is none.
     */
    public List<LocalTrack> getLocalSongs() {
        List<LocalTrack> tracks = new ArrayList<>();
        // The projection order fixes the column indexes read in the loop: 0 id, 1 title, 2 file
        // path, 3 duration in milliseconds. The IS_MUSIC != "0" selection keeps only rows marked
        // as music.
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION},
                MediaStore.Audio.Media.IS_MUSIC + "!=?", new String[]{"0"},
                MediaStore.Audio.Media.TITLE);
        // ContentResolver.query can return null; the caller then gets the same empty list as when
        // there are no songs.
        if (cursor == null) {
            return tracks;
        }
        while (cursor.moveToNext()) {
            tracks.add(new LocalTrack(null, cursor.getLong(0), cursor.getString(1),
                    cursor.getString(2), cursor.getLong(3)));
        }
        cursor.close();
        return tracks;
    }
}
