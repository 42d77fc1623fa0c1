/*
 * Gallery entry for a pack identified by webName. title and subtitle look the pack up through
 * PackDataSource on each call and return an empty string when no pack matches.
 */
package net.evneza.instapoker.model;

import android.content.Context;

import net.evneza.instapoker.DataSources.PackDataSource;

public class PackEntry extends GalleryEntry {

    public String webName;

    public Context context;

    public PackEntry(Context context) {
        this.context = context;
    }

    /**
     * Creates a new PackDataSource from the stored context on every call.
     */
    public PackModel findPack() {
        return new PackDataSource(context).getPackByWebName(webName);
    }

    public String subtitle() {
        PackModel pack = findPack();
        if (pack != null) {
            return pack.packAuthor;
        }
        return "";
    }

    public String title() {
        PackModel pack = findPack();
        if (pack != null) {
            return pack.title;
        }
        return "";
    }

    public enum MenuType {
        MY_PACKS_MODE, STORE_MODE, BONUS_MODE
    }
}
