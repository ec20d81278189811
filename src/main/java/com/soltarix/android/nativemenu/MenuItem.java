/*
 * Mutable record for one menu node, filled in by MenuLoader: a title, its own action and its
 * parent's action that link nodes into a tree, a sort order, and lists for images, descriptions,
 * audio and in-app codes. A single state code decides the kind of node, and every node starts as a
 * header until a setState method changes it.
 */
package com.soltarix.android.nativemenu;

import java.util.ArrayList;

public final class MenuItem {
    public String title;
    public String parentAction;
    public String action;
    public int order;
    public String productCode;
    public String price;
    public ArrayList subItems;
    public ArrayList images;
    public ArrayList descriptions;
    public ArrayList audioUrls;
    public ArrayList audioTitles;
    public ArrayList inAppCodes;
    public int trackIndex; // Currently selected index, used by getCurrentAudioUrl()

    // 1000 header, 1001 category, 1002 in-app, 1003 registration, 1004 restore
    private int state = 1000;

    public MenuItem() {
        super();
        this.trackIndex = 0;
        this.subItems = new ArrayList();
        this.images = new ArrayList();
        this.descriptions = new ArrayList();
        this.audioUrls = new ArrayList();
        this.audioTitles = new ArrayList();
        this.inAppCodes = new ArrayList();
    }

    public boolean isVisible() {
        // Only headers and categories count as visible; in-app, registration and restore nodes
        // return false.
        if (this.state == 1000 || this.state == 1001) {
            return true;
        }
        return false;
    }

    public void setStateInApp() { this.state = 1002; }
    public void setStateRestore() { this.state = 1004; }
    public void setStateRegistration() { this.state = 1003; }
    public void setStateCategory() { this.state = 1001; }

    public boolean isHeader() { return this.state == 1000; }
    public boolean isCategory() { return this.state == 1001; }
    public boolean isRegistrationNeeded() { return this.state == 1003; }
    public boolean isRestore() { return this.state == 1004; }
    public boolean isInApp() { return this.state == 1002; }

    public String getDescription() {
        String description = "";
        // Descriptions are joined with <p> between them: ["a","b","c"] becomes "a<p>b<p>c", a
        // single entry comes back unchanged and an empty list gives "".
        for (int i = 0; i < this.descriptions.size() - 1; ++i) {
            description += this.descriptions.get(i) + "<p>";
        }

        if (!this.descriptions.isEmpty()) {
            description += this.descriptions.get(this.descriptions.size() - 1);
        }
        return description;
    }

    public String getCurrentAudioUrl() {
        // audioUrls and trackIndex must agree: an index outside the list throws
        // IndexOutOfBoundsException.
        return (String)this.audioUrls.get(this.trackIndex);
    }
}
