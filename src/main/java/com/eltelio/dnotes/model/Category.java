/*
 * Holds a category's row fields and moves them between components through Parcel; the copy
 * constructor and the Parcel constructor set the same six fields. writeToParcel and the Parcel
 * constructor must write and read the fields in the same order and types, because a Parcel carries
 * no field names. isNew treats an id of 0 as meaning no row yet, and differsFrom compares only the
 * fields the user edits.
 */
package com.eltelio.dnotes.model;

import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notes category. A category without a database id is new. hidden is 1 for a hidden category,
 * 0 for a visible one.
 */
public class Category implements Parcelable {

    private long id;
    private String uuid;
    private String title;
    private int color;
    private int hidden;
    private long timestamp;

    public Category() {
    }

    public Category(Category other) {
        this.id = other.id;
        this.uuid = other.uuid;
        this.title = other.title;
        this.color = other.color;
        this.hidden = other.hidden;
        this.timestamp = other.timestamp;
    }

    /**
     * This reads in exactly the order writeToParcel writes: long, string, string, int, int, long.
     */
    protected Category(Parcel in) {
        id = in.readLong();
        uuid = in.readString();
        title = in.readString();
        color = in.readInt();
        hidden = in.readInt();
        timestamp = in.readLong();
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(uuid);
        dest.writeString(title);
        dest.writeInt(color);
        dest.writeInt(hidden);
        dest.writeLong(timestamp);
    }

    /**
     * 0 is the default for a category made with the no-argument constructor, so such a category
     * counts as new until setId stores its row id.
     */
    public boolean isNew() {
        return id == 0;
    }

    /** True when a field the user edits (title, colour, hidden) differs from the other category. */
    public boolean differsFrom(Category other) {
        // id, uuid and timestamp are left out, so a copy that differs only in its timestamp is not
        // different. Titles are compared null-safely: null against null is equal, while null
        // against an empty title is not.
        return color != other.color
                || hidden != other.hidden
                || (title == null ? other.title != null : !title.equals(other.title));
    }

    /** The uuid as an SQL string literal. */
    public String getQuotedUuid() {
        // sqlEscapeString wraps the value in single quotes and doubles any quote inside it; for
        // example ab'c becomes 'ab''c', ready to use in a where clause.
        return DatabaseUtils.sqlEscapeString(uuid);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
