/*
 * Catalogue of slideshow transition themes, where each constant supplies a display label, a
 * preview drawable resource and the ThemesMasking effects it applies. getTheme() builds a new list
 * on every call, so a caller may modify the result without touching any other caller's copy. The
 * one-argument getTheme ignores its argument in every constant and returns either an empty list or
 * null. The first constant mixes seventeen effects, and each of the other fourteen supplies one or
 * two.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.R;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.mask.ThemesMasking;

import java.util.ArrayList;

public enum THEMES {
    /**
     * The label is "Random" while the constant is Shine; getName returns the label, not the
     * constant name, so it gives "Random" here.
     */
    Shine("Random"){
        // Includes every effect used by the single-effect constants, plus SKEW_RIGHT_SPLIT and
        // SKEW_LEFT_SPLIT, which no other constant lists; CIRCLE_OUT, CROSS_OUT, DIAMOND_OUT and
        // both skew-merge effects are absent.
        public ArrayList<ThemesMasking.EFFECT> getTheme(){
            ArrayList<ThemesMasking.EFFECT> arrayList = new ArrayList<>();
            arrayList.add(ThemesMasking.EFFECT.CIRCLE_IN);
            arrayList.add(ThemesMasking.EFFECT.SQUARE_OUT);
            arrayList.add(ThemesMasking.EFFECT.HORIZONTAL_COLUMN_DOWNMASK);
            arrayList.add(ThemesMasking.EFFECT.OPEN_DOOR);
            arrayList.add(ThemesMasking.EFFECT.DIAMOND_IN);
            arrayList.add(ThemesMasking.EFFECT.PIN_WHEEL);
            arrayList.add(ThemesMasking.EFFECT.SKEW_RIGHT_SPLIT);
            arrayList.add(ThemesMasking.EFFECT.FOUR_TRIANGLE);
            arrayList.add(ThemesMasking.EFFECT.LEAF);
            arrayList.add(ThemesMasking.EFFECT.RECT_RANDOM);
            arrayList.add(ThemesMasking.EFFECT.CROSS_IN);
            arrayList.add(ThemesMasking.EFFECT.CIRCLE_LEFT_BOTTOM);
            arrayList.add(ThemesMasking.EFFECT.SQUARE_IN);
            arrayList.add(ThemesMasking.EFFECT.CIRCLE_RIGHT_BOTTOM);
            arrayList.add(ThemesMasking.EFFECT.SKEW_LEFT_SPLIT);
            arrayList.add(ThemesMasking.EFFECT.HORIZONTAL_RECT);
            arrayList.add(ThemesMasking.EFFECT.VERTICAL_RECT);
            return arrayList;
        }

        @Override
        public ArrayList<ThemesMasking.EFFECT> getTheme(ArrayList<ThemesMasking.EFFECT> effects) {
            return null;
        }


        @Override
        public int getThemeDrawable() {
            return R.drawable.random_theme;
        }
        public int getThemeMusic() {
            return R.raw.birthday1;
        }

    },

    /**
     * Single-effect theme: getTheme yields a one-element list holding PIN_WHEEL, and the same
     * pattern repeats for the other single-effect constants below.
     */
    PIN_WHEEL("Pin Wheel") {
        @Override
        public ArrayList<ThemesMasking.EFFECT> getTheme() {
            ArrayList<ThemesMasking.EFFECT> arrayList = new ArrayList<>();
            arrayList.add(ThemesMasking.EFFECT.PIN_WHEEL);
            return arrayList;
        }
        @Override
        public ArrayList<ThemesMasking.EFFECT> getTheme(ArrayList<ThemesMasking.EFFECT> effects) {
            return new ArrayList<>();
        }
        @Override
        public int getThemeDrawable() {
            return R.drawable.pin_wheel;
        }
    },
    /**
     * getName returns "Column Down" for this constant, and its effect list holds only
     * HORIZONTAL_COLUMN_DOWNMASK.
     */
    HORIZONTAL_COLUMN_DOWNMASK("Column Down") {
        @Override
        public ArrayList<ThemesMasking.EFFECT> getTheme() {
            ArrayList<ThemesMasking.EFFECT> arrayList = new ArrayList<>();
            arrayList.add(ThemesMasking.EFFECT.HORIZONTAL_COLUMN_DOWNMASK);
            return arrayList;
        }
        @Override
        public ArrayList<ThemesMasking.EFFECT> getTheme(ArrayList<ThemesMasking.EFFECT> effects) {
            return new ArrayList<>();
        }
        @Override
        public int getThemeDrawable() {
            return R.drawable.horizontal_column;
        }
    },
    /**
     * Paired theme: getTheme returns the in-effect and then the out-effect, a two-element list in
     * that order.
     */
    CIRCLE_IN("Circle In") {
        @Override
        public ArrayList<ThemesMasking.EFFECT> getTheme() {
            ArrayList<ThemesMasking.EFFECT> arrayList = new ArrayList<>();
            arrayList.add(ThemesMasking.EFFECT.CIRCLE_IN);
            arrayList.add(ThemesMasking.EFFECT.CIRCLE_OUT);
            return arrayList;
        }
        @Override
        public ArrayList<ThemesMasking.EFFECT> getTheme(ArrayList<ThemesMasking.EFFECT> effects) {
            return new ArrayList<>();
        }
        @Override
        public int getThemeDrawable() {
            return R.drawable.circle_in;
        }
    },
    OPEN_DOOR("Open Door") {
        @Override
        public ArrayList<ThemesMasking.EFFECT> getTheme() {
            ArrayList<ThemesMasking.EFFECT> arrayList = new ArrayList<>();
            arrayList.add(ThemesMasking.EFFECT.OPEN_DOOR);
            return arrayList;
        }
        @Override
        public ArrayList<ThemesMasking.EFFECT> getTheme(ArrayList<ThemesMasking.EFFECT> effects) {
            return new ArrayList<>();
        }
        @Override
        public int getThemeDrawable() {
            return R.drawable.open_door;
        }
    },
    /**
     * Single-effect theme whose one-argument getTheme returns null, matching Shine rather than the
     * other constants.
     */
    VERTICAL_RECT("Vertical Rect") {
        @Override
        public ArrayList<ThemesMasking.EFFECT> getTheme() {
            ArrayList<ThemesMasking.EFFECT> arrayList = new ArrayList<>();
            arrayList.add(ThemesMasking.EFFECT.VERTICAL_RECT);
            return arrayList;
        }
        @Override
        public ArrayList<ThemesMasking.EFFECT> getTheme(ArrayList<ThemesMasking.EFFECT> effects) {
            return null;
        }
        @Override
        public int getThemeDrawable() {
            return R.drawable.vertical_rect;
        }
    },
    LEAF("Leaf") {
        @Override
        public ArrayList<ThemesMasking.EFFECT> getTheme() {
            ArrayList<ThemesMasking.EFFECT> arrayList = new ArrayList<>();
            arrayList.add(ThemesMasking.EFFECT.LEAF);
            return arrayList;
        }
        @Override
        public ArrayList<ThemesMasking.EFFECT> getTheme(ArrayList<ThemesMasking.EFFECT> effects) {
            return new ArrayList<>();
        }
        @Override
        public int getThemeDrawable() {
            return R.drawable.leaf;
        }
    },
    /**
     * getTheme here is fixed: it always returns the one-element list holding RECT_RANDOM, and no
     * random choice is made in this enum.
     */
    RECT_RANDOM("Rect Random") {
        @Override
        public ArrayList<ThemesMasking.EFFECT> getTheme() {
            ArrayList<ThemesMasking.EFFECT> arrayList = new ArrayList<>();
            arrayList.add(ThemesMasking.EFFECT.RECT_RANDOM);
            return arrayList;
        }
        @Override
        public ArrayList<ThemesMasking.EFFECT> getTheme(ArrayList<ThemesMasking.EFFECT> effects) {
            return new ArrayList<>();
        }
        @Override
        public int getThemeDrawable() {
            return R.drawable.rect_random;
        }
    },
    /**
     * Paired theme listing CROSS_IN then CROSS_OUT; only CROSS_IN also appears in Shine's list.
     */
    CROSS_IN("Cross In") {
        @Override
        public ArrayList<ThemesMasking.EFFECT> getTheme() {
            ArrayList<ThemesMasking.EFFECT> arrayList = new ArrayList<>();
            arrayList.add(ThemesMasking.EFFECT.CROSS_IN);
            arrayList.add(ThemesMasking.EFFECT.CROSS_OUT);
            return arrayList;
        }
        @Override
        public ArrayList<ThemesMasking.EFFECT> getTheme(ArrayList<ThemesMasking.EFFECT> effects) {
            return new ArrayList<>();
        }
        @Override
        public int getThemeDrawable() {
            return R.drawable.cross_in;
        }
    },
    FOUR_TRIANGLE("Four Triangle") {
        @Override
        public ArrayList<ThemesMasking.EFFECT> getTheme() {
            ArrayList<ThemesMasking.EFFECT> arrayList = new ArrayList<>();
            arrayList.add(ThemesMasking.EFFECT.FOUR_TRIANGLE);
            return arrayList;
        }
        @Override
        public ArrayList<ThemesMasking.EFFECT> getTheme(ArrayList<ThemesMasking.EFFECT> effects) {
            return new ArrayList<>();
        }
        @Override
        public int getThemeDrawable() {
            return R.drawable.four_triangle;
        }
    },
    /**
     * Paired theme; SQUARE_IN and SQUARE_OUT both also appear in Shine's list, which puts
     * SQUARE_OUT before SQUARE_IN.
     */
    SQUARE_IN("Square In"){
        @Override
        public ArrayList<ThemesMasking.EFFECT> getTheme() {
            ArrayList<ThemesMasking.EFFECT> arrayList = new ArrayList<>();
            arrayList.add(ThemesMasking.EFFECT.SQUARE_IN);
            arrayList.add(ThemesMasking.EFFECT.SQUARE_OUT);
            return arrayList;
        }
        @Override
        public ArrayList<ThemesMasking.EFFECT> getTheme(ArrayList<ThemesMasking.EFFECT> effects) {
            return new ArrayList<>();
        }
        @Override
        public int getThemeDrawable() {
            return R.drawable.square_in;
        }
    },
    /**
     * Uses the two skew-merge effects, which differ from the skew-split effects in Shine; the
     * label names only the right-hand direction, but both directions are returned.
     */
    SKEW_RIGHT_MEARGE("Skew Right") {
        @Override
        public ArrayList<ThemesMasking.EFFECT> getTheme() {
            ArrayList<ThemesMasking.EFFECT> arrayList = new ArrayList<>();
            arrayList.add(ThemesMasking.EFFECT.SKEW_RIGHT_MEARGE);
            arrayList.add(ThemesMasking.EFFECT.SKEW_LEFT_MEARGE);
            return arrayList;
        }
        @Override
        public ArrayList<ThemesMasking.EFFECT> getTheme(ArrayList<ThemesMasking.EFFECT> effects) {
            return new ArrayList<>();
        }
        @Override
        public int getThemeDrawable() {
            return R.drawable.skew_right;
        }
    },
    /**
     * Paired theme of DIAMOND_IN then DIAMOND_OUT; its preview resource is the diamond_out
     * drawable.
     */
    DIAMOND_IN("Diamond In") {
        @Override
        public ArrayList<ThemesMasking.EFFECT> getTheme() {
            ArrayList<ThemesMasking.EFFECT> arrayList = new ArrayList<>();
            arrayList.add(ThemesMasking.EFFECT.DIAMOND_IN);
            arrayList.add(ThemesMasking.EFFECT.DIAMOND_OUT);
            return arrayList;
        }
        @Override
        public ArrayList<ThemesMasking.EFFECT> getTheme(ArrayList<ThemesMasking.EFFECT> effects) {
            return new ArrayList<>();
        }
        @Override
        public int getThemeDrawable() {
            return R.drawable.diamond_out;
        }
    },
    /**
     * Returns CIRCLE_RIGHT_BOTTOM before CIRCLE_LEFT_BOTTOM, whereas Shine lists the left one
     * earlier.
     */
    CIRCLE_RIGHT_BOTTOM("Circle Right") {
        @Override
        public ArrayList<ThemesMasking.EFFECT> getTheme() {
            ArrayList<ThemesMasking.EFFECT> arrayList = new ArrayList<>();
            arrayList.add(ThemesMasking.EFFECT.CIRCLE_RIGHT_BOTTOM);
            arrayList.add(ThemesMasking.EFFECT.CIRCLE_LEFT_BOTTOM);
            return arrayList;
        }
        @Override
        public ArrayList<ThemesMasking.EFFECT> getTheme(ArrayList<ThemesMasking.EFFECT> effects) {
            return new ArrayList<>();
        }
        @Override
        public int getThemeDrawable() {
            return R.drawable.circle_right;
        }
    },
    /**
     * Last constant; the semicolon after its body ends the constant list, so the shared field and
     * methods can follow.
     */
    HORIZONTAL_RECT("Horizon Rect") {

        @Override
        public ArrayList<ThemesMasking.EFFECT> getTheme() {
            ArrayList<ThemesMasking.EFFECT> arrayList = new ArrayList<>();
            arrayList.add(ThemesMasking.EFFECT.HORIZONTAL_RECT);
            return arrayList;
        }
        @Override
        public ArrayList<ThemesMasking.EFFECT> getTheme(ArrayList<ThemesMasking.EFFECT> effects) {
            return new ArrayList<>();
        }
        @Override
        public int getThemeDrawable() {
            return R.drawable.horizontal_rect;
        }
    };

    /**
     * Display label; its empty initializer is always replaced, because the only constructor
     * assigns the label passed by each constant.
     */
    String label = "";
    /**
     * Enum constructors run once per constant when the class initializes, so each label is set
     * exactly once before any getName call.
     */
    THEMES(String label){
        this.label = label;
    }
    /**
     * Each constant overrides this to build and return a fresh effect list; the base declaration
     * has no shared default.
     */
    public abstract ArrayList<ThemesMasking.EFFECT> getTheme();
    /**
     * Declared to take an effect list, but no constant reads the argument.
     */
    public abstract ArrayList<ThemesMasking.EFFECT> getTheme(ArrayList<ThemesMasking.EFFECT> arrayList);
    /**
     * Returns a drawable resource id, which callers must resolve through Android resources to get
     * an image.
     */
    public abstract int getThemeDrawable();
    /**
     * Returns the human-readable label, not name(), so Shine gives "Random" and SKEW_RIGHT_MEARGE
     * gives "Skew Right".
     */
    public String getName(){
        return this.label;
    }
}
