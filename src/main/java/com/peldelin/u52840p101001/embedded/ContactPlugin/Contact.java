/*
 * Plain holder for one contact row: the type is fixed at construction, and the rest is set in one
 * setContact call.
 */
package com.peldelin.u52840p101001.embedded.ContactPlugin;

/**
 * <p>
 * Один контакт: тип (0 контакт, 1 телефон, 2 e-mail, 3 сайт, 4 карта), заголовок, описание и координаты.
 *
 */
public class Contact {
    private int mType = 0;
    private String mTitle = "";
    private String mDescription = "";
    /**
     * Coordinates are whole millionths of a degree. ContactPlugin divides them by 1E6 for the geo
     * link, so 55755800 becomes 55.7558.
     */
    private int mLatitude = 0;
    private int mLongitude = 0;

    public Contact(int type) {
        mType = type;
    }

    public void setContact(String title, String description, int latitude, int longitude) {
        mTitle = title;
        mDescription = description;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public int getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getLatitude() {
        return mLatitude;
    }

    public int getLongitude() {
        return mLongitude;
    }
}
