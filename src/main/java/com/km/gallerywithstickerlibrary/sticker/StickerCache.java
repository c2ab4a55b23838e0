/*
 * Static caches shared across the process: the category list, and a list of one-entry maps from
 * category name to that category's stickers.
 */
package com.km.gallerywithstickerlibrary.sticker;

import java.util.ArrayList;
import java.util.HashMap;

public class StickerCache {
    public static ArrayList<StickerCategory> categories = new ArrayList<StickerCategory>();
    public static ArrayList<HashMap<String, ArrayList<Sticker>>> selectionCache = new ArrayList<HashMap<String, ArrayList<Sticker>>>();

}
