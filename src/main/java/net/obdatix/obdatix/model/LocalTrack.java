/*
 * Plain data holder for one local track, with a nullable row id, music_id, title, file path and
 * duration in milliseconds, plus getters, setters and a no-argument constructor.
 */
package net.obdatix.obdatix.model;

/**
 * Row of the LOCAL_TRACK table: one song on the phone. duration is in ms.
 */
public class LocalTrack {
    /**
     * A Long object, so a track can be built without an id; music_id and duration are primitives
     * and cannot be null.
     */
    private Long id;
    private long music_id;
    private String title;
    private String path;
    private long duration;

    public LocalTrack(Long id, long music_id, String title, String path, long duration) {
        this.id = id;
        this.music_id = music_id;
        this.title = title;
        this.path = path;
        this.duration = duration;
    }

    /**
     * Leaves id, title and path null and music_id and duration 0 until the setters fill them.
     */
    public LocalTrack() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getMusic_id() {
        return this.music_id;
    }

    public void setMusic_id(long music_id) {
        this.music_id = music_id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
