package net.obdatix.obdatix.database;

/**
 * Row of the POSITION table: one studio mode (drawable key and label). The id is given by the
 * caller (0-8) and kept on insert.
 */
public class Position {
    private Long id;
    private String drawable;
    private String text;

    public Position(Long id, String drawable, String text) {
        this.id = id;
        this.drawable = drawable;
        this.text = text;
    }

    public Position() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDrawable() {
        return this.drawable;
    }

    public void setDrawable(String drawable) {
        this.drawable = drawable;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
