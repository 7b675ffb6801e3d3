/*
 * Contact record whose fluent setters each return this, so calls can be chained. Equality and
 * hashCode use only id. Two contacts with the same id but different nicknames or plates therefore
 * count as equal, and two contacts with null ids are equal as well. This matters when contacts are
 * stored in sets or hash maps.
 */
package com.mivevik.dearcar.model;

public class ContactPojo implements Cloneable {
    private String id;
    /**
     * The string fields start empty, so a new contact returns "" rather than null for them; only
     * id starts as null.
     */
    private String originalNickName = "";
    private String nickName = "";
    private String plate = "";
    private String description = "";

    public String getId() {
        return id;
    }

    public ContactPojo setId(String id) {
        this.id = id;
        return this;
    }

    public String getOriginalNickName() {
        return originalNickName;
    }

    public ContactPojo setOriginalNickName(String originalNickName) {
        this.originalNickName = originalNickName;
        return this;
    }

    public String getNickName() {
        return nickName;
    }

    public ContactPojo setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public String getPlate() {
        return plate;
    }

    public ContactPojo setPlate(String plate) {
        this.plate = plate;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public ContactPojo setDescription(String description) {
        this.description = description;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContactPojo that = (ContactPojo) o;

        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public ContactPojo clone() throws CloneNotSupportedException {
        return (ContactPojo) super.clone();
    }
}
