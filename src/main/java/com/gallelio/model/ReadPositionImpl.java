/*
 * A plain ReadPosition that can travel in a Parcel. The constructor sets identity and location,
 * and chapter progress is set afterwards. writeToParcel and CREATOR must handle the same seven
 * fields in the same order, or every later field is read wrong.
 */
package com.gallelio.model;

import android.os.Parcel;

public class ReadPositionImpl implements ReadPosition {

    private String bookId;
    private String chapterId;
    private String chapterHref;
    private int chapterIndex;
    /**
     * usingId and value have no accessors; they are only carried through the parcel round trip.
     */
    private boolean usingId;
    private String value;
    private double chapterProgress;

    /**
     * Leaves every field null, 0 or false, with progress at 0.
     */
    public ReadPositionImpl() {
    }

    public ReadPositionImpl(String bookId, String chapterId, String chapterHref, int chapterIndex, boolean usingId, String value) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.chapterHref = chapterHref;
        this.chapterIndex = chapterIndex;
        this.usingId = usingId;
        this.value = value;
    }

    @Override public String getBookId() { return bookId; }
    @Override public String getChapterId() { return chapterId; }
    @Override public String getChapterHref() { return chapterHref; }
    @Override public void setChapterHref(String chapterHref) { this.chapterHref = chapterHref; }
    @Override public int getChapterIndex() { return chapterIndex; }
    @Override public void setChapterIndex(int chapterIndex) { this.chapterIndex = chapterIndex; }
    @Override public double getChapterProgress() { return chapterProgress; }
    @Override public void setChapterProgress(double chapterProgress) { this.chapterProgress = chapterProgress; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookId);
        dest.writeString(chapterId);
        dest.writeString(chapterHref);
        dest.writeInt(chapterIndex);
        // The flag goes out as a single byte, 1 or 0, and createFromParcel treats only 1 as true.
        dest.writeByte((byte) (usingId ? 1 : 0));
        dest.writeString(value);
        dest.writeDouble(chapterProgress);
    }

    public static final Creator<ReadPositionImpl> CREATOR = new Creator<ReadPositionImpl>() {
        @Override
        public ReadPositionImpl createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads follow the write order: three
            // strings, the index, the flag byte, then value.
            ReadPositionImpl position = new ReadPositionImpl(in.readString(), in.readString(), in.readString(),
                    in.readInt(), in.readByte() == 1, in.readString());
            // Progress was written last, so it is read after the constructor's reads. The
            // constructor has no parameter for it.
            position.chapterProgress = in.readDouble();
            return position;
        }

        @Override
        public ReadPositionImpl[] newArray(int size) {
            return new ReadPositionImpl[size];
        }
    };
}
