/*
 * Stand-in for the material-drawer library's DrawerProfile, which no registry serves.
 * The drawer's header: a background, a name and a description.
 */
package com.heinrichreimersoftware.materialdrawer.structure;

import android.graphics.drawable.Drawable;

/**
 * This stub stores no avatar, which the library's DrawerProfile also carries; only id, background,
 * name and description are kept.
 */
public class DrawerProfile {

    private long id;
    private Drawable background;
    private String name;
    private String description;

    public DrawerProfile setId(long id) {
        this.id = id;
        return this;
    }

    public long getId() {
        return id;
    }

    public DrawerProfile setBackground(Drawable background) {
        this.background = background;
        return this;
    }

    public Drawable getBackground() {
        return background;
    }

    public DrawerProfile setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public DrawerProfile setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getDescription() {
        return description;
    }
}
