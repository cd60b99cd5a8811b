/*
 * The visible fields of a badge, with value equality across all ten of them. An empty string and
 * null count as the same, so a blank field from a form matches a missing one from the server.
 * hashCode covers the same fields.
 */
package com.brivivel.android.app.model.profile;

import com.brivivel.android.app.model.profile.tags.BadgeTag;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The visible content of a badge. Equal by value, so an edit can be told from no change.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BadgeAttributes {
    public String name;
    public String icon;
    public String company;
    public String position;
    public String phone;
    public String email;
    public String website;
    public String address;
    public String bio;
    public List<BadgeTag> tags;

    /**
     * Kept for Jackson, which needs a no-argument constructor to build the object.
     */
    public BadgeAttributes() {
    }

    public BadgeAttributes(String name, String icon, String company, String position, String phone,
                           String email, String website, String address, String bio, List<BadgeTag> tags) {
        this.name = name;
        this.icon = icon;
        this.company = company;
        this.position = position;
        this.phone = phone;
        this.email = email;
        this.website = website;
        this.address = address;
        this.bio = bio;
        this.tags = tags;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BadgeAttributes)) return false;
        BadgeAttributes that = (BadgeAttributes) o;
        // Each field is compared with eq. For example, phone "" on one side and null on the other
        // still compare equal, but an empty tags list does not equal null tags.
        return eq(name, that.name) && eq(icon, that.icon) && eq(company, that.company)
                && eq(position, that.position) && eq(phone, that.phone) && eq(email, that.email)
                && eq(website, that.website) && eq(address, that.address) && eq(bio, that.bio)
                && eq(tags, that.tags);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode hashes null as 0, and "".hashCode() is also 0, so any two values eq
        // calls equal get the same hash.
        return java.util.Arrays.hashCode(new Object[]{name, icon, company, position, phone, email,
                website, address, bio, tags});
    }

    /** An empty text (the form's) equals a missing one (the server's); both hash as 0. */
    private static boolean eq(Object a, Object b) {
        return a == null || "".equals(a) ? b == null || "".equals(b) : a.equals(b);
    }
}
