/*
 * Serializable message record whose sender and recipient are each named by a field/value pair.
 * Helpers split created_at into its date and time parts, parse the date part, and prefer display
 * names over raw values. Equality and hashCode use only id. The nick name is a separate value set
 * through a chained setter.
 */
package com.mivevik.dearcar.model;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@SuppressWarnings("unused")
public class MessageModel implements Serializable {

    public static final int UNREAD = 0;
    public static final int READ = 1;
    public int id;
    public String from_field;
    public String from_value;
    public String to_field;
    public String to_value;
    public String message;
    public String location;
    /**
     * Compare against the UNREAD and READ constants above.
     */
    public int read; // binary data mean unread (0) or read (1)
    public String created_at;
    public String to_display_name;
    public String from_display_name;
    public String profile_image_url;
    public String photo_url;
    public String from_register_id;
    public String to_register_id;

    private String nick_name;

    /**
     * Returns the time part of created_at.
     */
    public String getTime(){
        String[] time = created_at.split("\\s+");
        if (time != null) {
            if (time.length >= 2) {
                return time[1];
            } else {
                return "";
            }
        }

        return "";
    }

    /**
     * Returns the text before the first run of whitespace, or the whole string if there is none;
     * leading whitespace makes the result "".
     */
    public String getDate() {
        String[] time = created_at.split("\\s+");
        if (time != null) {
            if (time.length >= 1) {
                return time[0];
            } else {
                return "";
            }
        }

        return "";
    }

    /**
     * SimpleDateFormat.parse reads from the start and ignores trailing text, so a time part after
     * the date does not stop parsing. The resulting Calendar is set to midnight of that date.
     * Returns null when the text does not start with a yyyy-MM-dd date.
     */
    public Calendar getDateObject() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(dateFormat.parse(created_at));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return cal;
    }

    /**
     * Any non-null URL counts, including an empty string.
     */
    public boolean hasPhoto(){
        return photo_url != null;
    }

    /**
     * Uses the display name when it is non-empty; otherwise it falls back to the raw from_value.
     */
    public String getFromName() {
        return (from_display_name != null && !from_display_name.isEmpty()) ? from_display_name
                : from_value;
    }

    public String getToName() {
        return (to_display_name != null && !to_display_name.isEmpty()) ? to_display_name : to_value;
    }

    /**
     * Only id is compared, so two copies of a message with different read states are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MessageModel that = (MessageModel) o;

        return id == that.id;

    }

    @Override
    public int hashCode() {
        return id;
    }

    public String getNickName() {
        return nick_name;
    }

    public MessageModel setNickName(String nickName) {
        nick_name = nickName;
        return this;
    }
}
